/*
 * Builds the rows of a collection widget from one day in TimetableManager.instance.weeks, chosen
 * by dayIndex. The constructor copies that day's lessons unfiltered and reads theme colours if a
 * themeHelper exists. onDataSetChanged reads the colours again and rebuilds items, dropping
 * lessons outside the skip range and stamping each kept lesson with its slotIndex. getViewAt then
 * styles one row per item: alternating tint, a number counted from slotIndex relative to the day's
 * divider, and the title, room, teacher and one or two time ranges. The colour fields and items
 * are shared state, so each row reflects the last rebuild.
 */
package app.timetable.ui;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.valbetor.callschedule.R;

import java.util.ArrayList;

/**
 * Supplies the rows of the schedule widget for TimetableManager.instance.dayIndex.
 */
public class ScheduleWidgetFactory implements RemoteViewsService.RemoteViewsFactory {
    public Context context;
    /**
     * Holds one lesson per widget row. It is filled by the constructor and cleared and refilled on
     * each onDataSetChanged.
     */
    public ArrayList<Lesson> items = new ArrayList<>();
    /**
     * Each theme value stays 0 until a themeHelper has been read.
     */
    public int itemBackgroundUp = 0;
    public int itemBackgroundDown = 0;
    public int panelBackground = 0;
    public int textColor = 0;
    public int dividerBackground = 0;

    public ScheduleWidgetFactory(Context context) {
        this.context = context;
        // The constructor copies lessons without the skip filter and leaves slotIndex untouched;
        // onDataSetChanged applies both.
        if (TimetableManager.instance.weeks != null && TimetableManager.instance.weeks.size() > 0) {
            items.addAll(TimetableManager.instance.weeks.get(TimetableManager.instance.dayIndex).lessons);
        }
        // With no theme helper every colour and the panel resource stay 0.
        if(TimetableManager.instance.themeHelper == null) return;
        itemBackgroundUp = TimetableManager.instance.themeHelper.getThemeColor(R.attr.color_item_background_up);
        itemBackgroundDown = TimetableManager.instance.themeHelper.getThemeColor(R.attr.color_item_background_down);
        textColor = TimetableManager.instance.themeHelper.getThemeColor(R.attr.color_text);
        panelBackground = TimetableManager.instance.themeHelper.getThemeResourceId(R.attr.panel_background);
        dividerBackground = TimetableManager.instance.themeHelper.getThemeColor(R.attr.color_divider_background);
    }

    @Override
    public void onCreate() {
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    @SuppressWarnings("deprecation")
    public RemoteViews getViewAt(int index) {
        RemoteViews view = new RemoteViews(context.getPackageName(), R.layout.time_item_widget);
        try {
            // This alternates the row tint. Index 0 gives (0+1)%2 = 1, the up colour; index 1
            // gives 0, the down colour.
            switch ((index + 1) % 2) {
                case 0:
                    view.setInt(R.id.item_background, "setColorFilter", itemBackgroundDown);
                    break;
                case 1:
                default:
                    view.setInt(R.id.item_background, "setColorFilter", itemBackgroundUp);
                    break;
            }

            view.setTextColor(R.id.divider, textColor);
            view.setTextColor(R.id.index, textColor);
            view.setTextColor(R.id.name, textColor);
            view.setTextColor(R.id.cab, textColor);
            view.setTextColor(R.id.teacher, textColor);
            view.setTextColor(R.id.time_start, textColor);
            view.setInt(R.id.time_start, "setBackgroundResource", panelBackground);
            view.setTextColor(R.id.time_end, textColor);
            view.setInt(R.id.time_end, "setBackgroundResource", panelBackground);

            view.setTextColor(R.id.time2_start, textColor);
            view.setInt(R.id.time2_start, "setBackgroundResource", panelBackground);
            view.setTextColor(R.id.time2_end, textColor);
            view.setInt(R.id.time2_end, "setBackgroundResource", panelBackground);

            view.setTextColor(R.id.notes, textColor);

            final Lesson data = items.get(index);
            // A null lesson still returns the row with its colours set but no text.
            if (data == null) return view;
            String name = "";
            // Numbering restarts after the divider. Example: dividerIndex 4, slotIndex 6 gives
            // number 2, which shows num_3. A dividerIndex of -1 means no restart.
            int number = (TimetableManager.instance.weeks.get(TimetableManager.instance.dayIndex).dividerIndex != -1 && data.slotIndex >= TimetableManager.instance.weeks.get(TimetableManager.instance.dayIndex).dividerIndex) ?
                    data.slotIndex - TimetableManager.instance.weeks.get(TimetableManager.instance.dayIndex).dividerIndex :
                    data.slotIndex;
            switch (number + 1) {
                case 1: {
                    name = context.getString(R.string.num_1);
                    break;
                }
                case 2: {
                    name = context.getString(R.string.num_2);
                    break;
                }
                case 3: {
                    name = context.getString(R.string.num_3);
                    break;
                }
                case 4: {
                    name = context.getString(R.string.num_4);
                    break;
                }
                case 5: {
                    name = context.getString(R.string.num_5);
                    break;
                }
                case 6: {
                    name = context.getString(R.string.num_6);
                    break;
                }
                case 7: {
                    name = context.getString(R.string.num_7);
                    break;
                }
                case 8: {
                    name = context.getString(R.string.num_8);
                    break;
                }
                case 9: {
                    name = context.getString(R.string.num_9);
                    break;
                }
                case 10: {
                    name = context.getString(R.string.num_10);
                    break;
                }
                case 11: {
                    name = context.getString(R.string.num_11);
                    break;
                }
                case 12: {
                    name = context.getString(R.string.num_12);
                    break;
                }
                // Only numbers 1–12 come from string resources. Beyond that the widget position
                // (index + 1) is used, not number.
                default: {
                    name = (index + 1) + "";
                    break;
                }
            }
            // A titleStyle of 0 picks the title_para format and any other value picks title_urok;
            // both receive the number string.
            if (TimetableManager.instance.titleStyle == 0) {
                view.setTextViewText(R.id.index, context.getString(R.string.title_para, name));
            } else {
                view.setTextViewText(R.id.index, context.getString(R.string.title_urok, name));
            }

            // The title line is hidden and blanked when the title is null or empty.
            if (data.title != null && !data.title.isEmpty()) {
                view.setViewVisibility(R.id.name, View.VISIBLE);
                view.setTextViewText(R.id.name, data.title);
            } else {
                view.setViewVisibility(R.id.name, View.GONE);
                view.setTextViewText(R.id.name, "");
            }

            // R.id.cab shows data.room and R.id.teacher shows data.teacher. Both views become
            // visible when either value is present.
            if (data.room != null && !data.room.isEmpty()) {
                view.setTextViewText(R.id.cab, context.getString(R.string.title_cab, data.room));
            } else {
                view.setTextViewText(R.id.cab, "");
            }

            if (data.teacher != null && !data.teacher.isEmpty()) {
                view.setTextViewText(R.id.teacher, context.getString(R.string.title_teacher,  data.teacher));
            } else {
                view.setTextViewText(R.id.teacher, "");
            }

            // Compared with the lesson's own position (slotIndex), as the numbering is.
            if (TimetableManager.instance.weeks.get(TimetableManager.instance.dayIndex).dividerIndex == data.slotIndex) {
                view.setViewVisibility(R.id.divider_layout, View.VISIBLE);
                view.setInt(R.id.divider_background, "setColorFilter", dividerBackground);
            } else {
                view.setViewVisibility(R.id.divider_layout, View.GONE);
            }

            if ((data.teacher != null && !data.teacher.isEmpty()) || (data.room != null && !data.room.isEmpty())) {
                view.setViewVisibility(R.id.teacher, View.VISIBLE);
                view.setViewVisibility(R.id.cab, View.VISIBLE);
            } else {
                view.setViewVisibility(R.id.teacher, View.GONE);
                view.setViewVisibility(R.id.cab, View.GONE);
            }

            // Indices 0 and 1 are read for every lesson as the first start and end times.
            view.setTextViewText(R.id.time_start, data.formatTime(data.times[0]));
            view.setTextViewText(R.id.time_end, data.formatTime(data.times[1]));

            // Any length above two is taken as a second range, read from indices 2 and 3.
            if (data.times.length > 2) {
                view.setViewVisibility(R.id.time2_group, View.VISIBLE);
                view.setTextViewText(R.id.time2_start, data.formatTime(data.times[2]));
                view.setTextViewText(R.id.time2_end, data.formatTime(data.times[3]));
            } else {
                view.setViewVisibility(R.id.time2_group, View.GONE);
            }

            // Every row sends the same extra, EXTRA_ITEM = 0. It is merged into the widget's click
            // template when time_layout is tapped.
            Intent fillInIntent = new Intent();
            fillInIntent.putExtra("EXTRA_ITEM", 0);
            view.setOnClickFillInIntent(R.id.time_layout, fillInIntent);

        } catch (Exception e) {
            // An exception is only printed, and the partly styled view is still returned.
            e.printStackTrace();
        }
        return view;
    }

    @Override
    public RemoteViews getLoadingView() {
        // Returning null makes the widget host use its default loading view.
        return null;
    }

    @Override
    public int getViewTypeCount() {
        // All rows share the single time_item_widget layout.
        return 1;
    }

    @Override
    public long getItemId(int index) {
        // Each row's id is its position in items.
        return index;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public void onDataSetChanged() {
        try {
            // Unlike the constructor, this has no null check on themeHelper. A failure here jumps
            // to the catch before items.clear(), so the previous list stays shown.
            itemBackgroundUp = TimetableManager.instance.themeHelper.getThemeColor(R.attr.color_item_background_up);
            itemBackgroundDown = TimetableManager.instance.themeHelper.getThemeColor(R.attr.color_item_background_down);
            textColor = TimetableManager.instance.themeHelper.getThemeColor(R.attr.color_text);
            panelBackground = TimetableManager.instance.themeHelper.getThemeResourceId(R.attr.panel_background);
            dividerBackground = TimetableManager.instance.themeHelper.getThemeColor(R.attr.color_divider_background);
            items.clear();
            // For example, skipBeforeId 2 and skipAfterId 5 keep only lessons 2 to 5. A value of
            // -1 turns that bound off.
            int hideBefore = TimetableManager.instance.weeks.get(TimetableManager.instance.dayIndex).skipBeforeId;
            int hideAfter = TimetableManager.instance.weeks.get(TimetableManager.instance.dayIndex).skipAfterId;
            ArrayList<Lesson> lessons = TimetableManager.instance.weeks.get(TimetableManager.instance.dayIndex).lessons;
            for (int i = 0; i < lessons.size(); i++) {
                if (hideBefore != -1 & hideBefore > i) {
                    continue;
                } else if (hideAfter != -1 & hideAfter < i) {
                    continue;
                }
                Lesson data = lessons.get(i);
                // The shared Lesson is given its original position, so numbering in getViewAt
                // stays right when leading slots are hidden.
                data.slotIndex = i;
                items.add(data);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
