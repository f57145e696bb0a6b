/*
 * Binds the lessons of one day to list rows in one of two modes. With template null it reads
 * TimetableManager.instance.weeks at dayIndex and wires the row's editable parts to click
 * listeners built with this adapter; with template set it shows that DaySchedule read-only, hiding
 * the edit button and attaching no click listeners. Live rows are numbered per section around the
 * day's divider, rows in both modes are greyed outside skipBeforeId..skipAfterId, and a second
 * time pair shows when present. Theme colours and tinted icons are resolved once in the
 * constructor and reused for every row.
 */
package app.timetable.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valbetor.callschedule.R;

public class TimetableAdapter extends BaseAdapter {

    /**
     * Caches a row's child views so recycled rows skip findViewById; it is stored as the row
     * view's tag.
     */
    public class ViewHolder {

        public LinearLayout timeLayout;

        public TextView timeStart;
        public TextView timeEnd;

        public LinearLayout dividerLayout;
        public ImageView dividerUp;
        public ImageView dividerDown;
        public ImageView dividerRemove;

        public LinearLayout time2Group;
        public TextView time2Start;
        public TextView time2End;
        public ImageView editButton;
        public ImageView afterButton;
        public ImageView beforeButton;
        public TextView indexText;
        public TextView nameText;
        public TextView cabText;
        public TextView teacherText;
        public TextView notesText;

        public LinearLayout titleLayout;
    }

    public Context context;
    public final LayoutInflater inflater;
    /**
     * Null selects live mode over manager.weeks, non-null the read-only preview. Time-cell
     * backgrounds are cleared only when a row is inflated in preview mode, so rows recycled across
     * a mode change keep their earlier setup.
     */
    public DaySchedule template;
    public ScheduleFragment owner;
    public EditLessonDialog editDialog;
    public TimeSlotPickerDialog timeDialog;
    /**
     * Index into manager.weeks, used only while template is null.
     */
    public int dayIndex = 0;

    /**
     * titleColor and titleAlpha are the normal and greyed text colours; the two panel drawables
     * pair with them as time-cell backgrounds.
     */
    public int titleColor;
    public int titleAlpha;

    public Drawable panelBackground;
    public Drawable panelBackgroundAlpha;

    public Drawable editAlphaIcon;
    public Drawable editIcon;

    public Drawable upIcon;
    public Drawable downArrowIcon;
    public Drawable closeIcon;

    public Drawable forwardIcon;
    public Drawable downIcon;

    /**
     * Attached to the time cells, layouts and edit button only when a row is first inflated, so
     * setTouchListener must be called before rows are created for it to reach them.
     */
    public View.OnTouchListener touchListener;

    public TimetableAdapter(Context context) {
        this.context = context;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        notifyDataSetChanged();

        TimetableManager manager = TimetableManager.instance;

        // Theme values are read once here, so a theme change after construction shows only in a
        // newly built adapter.
        titleColor = manager.themeHelper.getThemeColor(R.attr.color_title);
        panelBackground = manager.themeHelper.getThemeDrawable(R.attr.panel_background);

        titleAlpha = manager.themeHelper.getThemeColor(R.attr.color_title_alpha);
        panelBackgroundAlpha = manager.themeHelper.getThemeDrawable(R.attr.panel_background_alpha);

        // Every icon is tinted with the same timelist tint colour through
        // EditLessonDialog.getTintedDrawable.
        int color = manager.themeHelper.getThemeColor(R.attr.color_tint_timelist);
        editAlphaIcon = EditLessonDialog.getTintedDrawable(manager.activity, R.drawable.edit_alpha, color);
        editIcon = EditLessonDialog.getTintedDrawable(manager.activity, R.drawable.edit, color);

        upIcon = EditLessonDialog.getTintedDrawable(manager.activity, R.drawable.up_arrow, color);
        downArrowIcon = EditLessonDialog.getTintedDrawable(manager.activity, R.drawable.down_arrow, color);
        closeIcon = EditLessonDialog.getTintedDrawable(manager.activity, R.drawable.close2, color);

        forwardIcon = EditLessonDialog.getTintedDrawable(manager.activity, R.drawable.forward, color);
        downIcon = EditLessonDialog.getTintedDrawable(manager.activity, R.drawable.down, color);
    }

    public void setTouchListener(View.OnTouchListener listener) {
        this.touchListener = listener;
    }

    @Override
    public int getCount() {
        // The count is the size of the current list, copied to an array only to take its length;
        // in live mode weeks.get(dayIndex) is looked up on every call.
        final Lesson[] list;
        if (template == null) {
            DaySchedule schedule = TimetableManager.instance.weeks.get(dayIndex);
            list = schedule.lessons.toArray(new Lesson[0]);
        } else {
            list = template.lessons.toArray(new Lesson[0]);
        }

        return list.length;
    }

    @Override
    public Lesson getItem(int position) {
        // Positions outside 0..count-1 give null rather than throwing; getView then returns the
        // row without binding lesson data.
        if (position < 0 || position >= getCount())
            return null;

        if (template == null) {
            DaySchedule schedule = TimetableManager.instance.weeks.get(dayIndex);
            return schedule.lessons.get(position);
        } else {
            return template.lessons.get(position);
        }
    }

    /**
     * Only switches which day is read; it does not call notifyDataSetChanged, so the rows change
     * once the caller refreshes the list.
     */
    public void setDayIndex(final int index) {
        dayIndex = index;
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids move when lessons are inserted or removed.
        return position;
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        View view;

        // A new row is inflated only when there is nothing to recycle; in both cases the holder is
        // taken from the view's tag below.
        if (convertView == null) {

            view = inflater.inflate(R.layout.time_item, null);
            holder = new ViewHolder();

            // Touch listeners are set here only, not on rebind, so a recycled row keeps the
            // listener it was created with.
            holder.timeStart = view.findViewById(R.id.time_start);
            holder.timeStart.setOnTouchListener(touchListener);
            holder.timeEnd = view.findViewById(R.id.time_end);
            holder.timeEnd.setOnTouchListener(touchListener);
            holder.timeLayout = view.findViewById(R.id.time_layout);
            holder.timeLayout.setOnTouchListener(touchListener);
            holder.dividerLayout = view.findViewById(R.id.divider_layout);
            holder.dividerLayout.setOnTouchListener(touchListener);
            holder.dividerUp = view.findViewById(R.id.divider_up);
            holder.dividerDown = view.findViewById(R.id.divider_down);
            holder.dividerRemove = view.findViewById(R.id.divider_remove);

            holder.time2Start = view.findViewById(R.id.time2_start);
            holder.time2Start.setOnTouchListener(touchListener);
            holder.time2End = view.findViewById(R.id.time2_end);
            holder.time2End.setOnTouchListener(touchListener);
            holder.time2Group = view.findViewById(R.id.time2_group);

            holder.indexText = view.findViewById(R.id.index);
            holder.editButton = view.findViewById(R.id.edit);
            holder.editButton.setOnTouchListener(touchListener);
            holder.beforeButton = view.findViewById(R.id.before);
            holder.afterButton = view.findViewById(R.id.after);

            holder.nameText = view.findViewById(R.id.name);
            holder.cabText = view.findViewById(R.id.cab);
            holder.teacherText = view.findViewById(R.id.teacher);
            holder.notesText = view.findViewById(R.id.notes);

            holder.titleLayout = view.findViewById(R.id.title_layout);

            // In preview mode the time cells lose their background at creation, since the preview
            // greying below changes only text colour.
            if (template != null) {
                try {
                    holder.timeStart.setBackgroundResource(0);
                    holder.timeEnd.setBackgroundResource(0);
                    holder.time2Start.setBackgroundResource(0);
                    holder.time2End.setBackgroundResource(0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            view.setTag(holder);
        } else {
            view = convertView;
        }

        // Any exception while binding is printed and the row is returned as bound so far.
        try {

            holder = (ViewHolder) view.getTag();

            final int num = position + 1;

            // Rows alternate backgrounds by 1-based number: position 0 (num 1) gets the up colour,
            // position 1 (num 2) the down colour. A new tinted drawable is made on every bind.
            if (num % 2 != 0) {
                TimetableManager manager = TimetableManager.instance;
                holder.timeLayout.setBackground(EditLessonDialog.getTintedDrawable(manager.activity, R.drawable.item_background, manager.themeHelper.getThemeColor(R.attr.color_item_background_up)));
            } else {
                TimetableManager manager = TimetableManager.instance;
                holder.timeLayout.setBackground(EditLessonDialog.getTintedDrawable(manager.activity, R.drawable.item_background, manager.themeHelper.getThemeColor(R.attr.color_item_background_down)));
            }

            // getItem checks the bounds again; a null entry returns the row with only its
            // background set.
            final Lesson entry = getItem(position);
            if (entry == null)
                return view;

            // region TITLE NUMBER
            String title;
            // Numbering restarts at the divider: with dividerIndex 3, positions 0..2 read 1..3 and
            // positions 3 and 4 read 1 and 2. A dividerIndex of -1 means no divider.
            if (template == null) {
                TimetableManager manager = TimetableManager.instance;
                int num1 = position;
                if (manager.weeks.get(dayIndex).dividerIndex != -1 && position >= manager.weeks.get(dayIndex).dividerIndex)
                    num1 = num1 - manager.weeks.get(dayIndex).dividerIndex;

                int number = num1 + 1;
                // Numbers 1 to 12 use their own string resources; 13 and above fall back to plain
                // digits, such as "13".
                switch (number) {
                    case 1:
                        title = context.getString(R.string.num_1);
                        break;
                    case 2:
                        title = context.getString(R.string.num_2);
                        break;
                    case 3:
                        title = context.getString(R.string.num_3);
                        break;
                    case 4:
                        title = context.getString(R.string.num_4);
                        break;
                    case 5:
                        title = context.getString(R.string.num_5);
                        break;
                    case 6:
                        title = context.getString(R.string.num_6);
                        break;
                    case 7:
                        title = context.getString(R.string.num_7);
                        break;
                    case 8:
                        title = context.getString(R.string.num_8);
                        break;
                    case 9:
                        title = context.getString(R.string.num_9);
                        break;
                    case 10:
                        title = context.getString(R.string.num_10);
                        break;
                    case 11:
                        title = context.getString(R.string.num_11);
                        break;
                    case 12:
                        title = context.getString(R.string.num_12);
                        break;
                    default:
                        title = number + "";
                        break;
                }

                // titleStyle 0 wraps the number in title_para; any other value uses title_urok.
                if (manager.titleStyle == 0) {
                    title = context.getString(R.string.title_para, title);
                } else {
                    title = context.getString(R.string.title_urok, title);
                }
            } else {
                // Preview rows show no number and start with the title layout hidden.
                title = "";
                holder.titleLayout.setVisibility(View.GONE);
            }

            holder.indexText.setText(title);
            // endregion

            // region NAME

            if (entry.title == null || entry.title.isEmpty()) {
                holder.nameText.setVisibility(View.GONE);
                holder.nameText.setText("");
            } else {
                // A non-empty name brings the title layout back even in preview mode, so preview
                // rows show a name but no number.
                if (holder.titleLayout.getVisibility() == View.GONE) {
                    holder.titleLayout.setVisibility(View.VISIBLE);
                }

                holder.nameText.setVisibility(View.VISIBLE);
                holder.nameText.setText(entry.title);
            }
            // endregion

            final DaySchedule schedule;
            // The same DaySchedule that getItem reads, used below for divider and skip bounds.
            if (TimetableAdapter.this.template == null) {
                schedule = TimetableManager.instance.weeks.get(dayIndex);
            } else {
                schedule = TimetableAdapter.this.template;
            }

            // region Divider

            if (template == null) {
                // The divider row is the one whose position equals dividerIndex; a dividerIndex of
                // -1 matches no row.
                final boolean hasDividerIndex = schedule.dividerIndex == position;
                if (hasDividerIndex) {
                    holder.dividerLayout.setVisibility(View.VISIBLE);

                    TimetableManager manager = TimetableManager.instance;
                    // divider background
                    holder.dividerLayout.setBackground(EditLessonDialog.getTintedDrawable(manager.activity, R.drawable.divider_background, manager.themeHelper.getThemeColor(R.attr.color_divider_background)));

                    // Up is hidden when the divider sits on position 1, and down when it sits on
                    // the last row; a divider at position 0 still shows up.
                    if (position - 1 == 0) {
                        holder.dividerUp.setVisibility(View.INVISIBLE);
                    } else {
                        holder.dividerUp.setVisibility(View.VISIBLE);
                    }
                    if (getCount() - 1 == position) {
                        holder.dividerDown.setVisibility(View.INVISIBLE);
                    } else {
                        holder.dividerDown.setVisibility(View.VISIBLE);
                    }

                    // divider listeners
                    holder.dividerUp.setOnClickListener(new DividerUpClickListener(TimetableAdapter.this));

                    // A new listener object is created on every bind, each given this adapter.
                    holder.dividerDown.setOnClickListener(new DividerDownClickListener(TimetableAdapter.this));
                    holder.dividerRemove.setOnClickListener(new DividerRemoveClickListener(TimetableAdapter.this));

                } else {
                    holder.dividerLayout.setVisibility(View.GONE);
                }
            } else {
                // In preview the divider is shown with none of its controls.
                final boolean hasDividerIndex = schedule.dividerIndex == position;
                if (hasDividerIndex) {
                    holder.dividerLayout.setVisibility(View.VISIBLE);

                    holder.dividerUp.setVisibility(View.INVISIBLE);
                    holder.dividerDown.setVisibility(View.INVISIBLE);
                    holder.dividerRemove.setVisibility(View.INVISIBLE);
                } else {
                    holder.dividerLayout.setVisibility(View.GONE);
                }
            }

            // endregion

            // region cabinet and teacher

            final String cab = context.getString(R.string.title_cab, entry.room);
            if (entry.room == null || entry.room.isEmpty()) {
                holder.cabText.setText("");
            } else {
                holder.cabText.setText(cab);
            }

            final String teacher = context.getString(R.string.title_teacher, entry.teacher);
            if (entry.teacher == null || entry.teacher.isEmpty()) {
                holder.teacherText.setText("");
            } else {
                holder.teacherText.setText(teacher);
            }

            // region events

            if ((entry.teacher != null && !entry.teacher.isEmpty()) || (entry.room != null && !entry.room.isEmpty())) {
                holder.teacherText.setVisibility(View.VISIBLE);
                holder.cabText.setVisibility(View.VISIBLE);
            } else {
                holder.teacherText.setVisibility(View.GONE);
                holder.cabText.setVisibility(View.GONE);
            }

            // endregion

            // endregion

            // region TIME START 1

            final String timeStart1 = entry.formatTime(entry.times[0]);

            holder.timeStart.setText(timeStart1);
            // Content descriptions use the 1-based num, not the divider-relative number shown in
            // the title.
            holder.timeStart.setContentDescription(context.getString(R.string.title_time_start_desc, num));

            if (template == null) {
                // The tag pairs the slot in times (0 here, 1, 2 and 3 for the other cells) with
                // the row position, for the click listener to read back.
                holder.timeStart.setTag(new int[]{0, position});
                holder.timeStart.setOnClickListener(new StartTimePickerClickListener(TimetableAdapter.this));
            }

            // endregion

            // region TIME END 1

            final String timeEnd1 = entry.formatTime(entry.times[1]);
            holder.timeEnd.setText(timeEnd1);
            holder.timeEnd.setContentDescription(context.getString(R.string.title_time_end, num));
            if (template == null) {
                holder.timeEnd.setTag(new int[]{1, position});
                holder.timeEnd.setOnClickListener(new EndTimePickerClickListener(TimetableAdapter.this));

                // The edit button's tag is the bare position, boxed as an Integer.
                holder.editButton.setTag(position);
                holder.editButton.setOnClickListener(new EditLessonClickListener(TimetableAdapter.this));
                holder.editButton.setContentDescription(context.getString(R.string.title_edit_desc, num));

                holder.afterButton.setOnClickListener(new ClearSkipAfterClickListener(TimetableAdapter.this));
                // The whole time layout is tagged with the day index and position instead of a
                // time slot.
                holder.timeLayout.setTag(new int[]{dayIndex, position});
                holder.timeLayout.setOnClickListener(new StartTimeSelectionClickListener(TimetableAdapter.this));

                // Icons are reassigned on each live bind; the before and after buttons get their
                // icons only in live mode.
                holder.dividerUp.setImageDrawable(upIcon);
                holder.dividerDown.setImageDrawable(downArrowIcon);
                holder.dividerRemove.setImageDrawable(closeIcon);
                holder.afterButton.setImageDrawable(downIcon);
                holder.beforeButton.setImageDrawable(forwardIcon);

                // A row is greyed when it lies outside skipBeforeId..skipAfterId, where skipAfterId -1
                // means no upper bound. With start 1 and end 4, positions 0 and 5 onward are grey.
                final boolean grayedOut = schedule.skipBeforeId > position || (schedule.skipAfterId != -1 && position > schedule.skipAfterId);
                if (grayedOut) {
                    holder.indexText.setTextColor(titleAlpha);
                    holder.nameText.setTextColor(titleAlpha);
                    holder.cabText.setTextColor(titleAlpha);
                    holder.teacherText.setTextColor(titleAlpha);
                    holder.notesText.setTextColor(titleAlpha);
                    holder.timeStart.setTextColor(titleAlpha);
                    holder.timeStart.setBackground(panelBackgroundAlpha);
                    holder.timeEnd.setTextColor(titleAlpha);
                    holder.timeEnd.setBackground(panelBackgroundAlpha);
                    holder.time2Start.setTextColor(titleAlpha);
                    holder.time2Start.setBackground(panelBackgroundAlpha);
                    holder.time2End.setTextColor(titleAlpha);
                    holder.time2End.setBackground(panelBackgroundAlpha);
                    holder.editButton.setImageDrawable(editAlphaIcon);
                } else {
                    holder.indexText.setTextColor(titleColor);
                    holder.nameText.setTextColor(titleColor);
                    holder.cabText.setTextColor(titleColor);
                    holder.teacherText.setTextColor(titleColor);
                    holder.notesText.setTextColor(titleColor);
                    holder.timeStart.setTextColor(titleColor);
                    holder.timeStart.setBackground(panelBackground);
                    holder.timeEnd.setTextColor(titleColor);
                    holder.timeEnd.setBackground(panelBackground);
                    holder.time2Start.setTextColor(titleColor);
                    holder.time2Start.setBackground(panelBackground);
                    holder.time2End.setTextColor(titleColor);
                    holder.time2End.setBackground(panelBackground);
                    holder.editButton.setImageDrawable(editIcon);
                }
            } else {
                // Preview hides the edit button and greys only the number and time text, leaving
                // name, room, teacher and notes colours and all backgrounds as they were.
                holder.editButton.setVisibility(View.GONE);

                // Same greying rule as live mode: with skipBeforeId 2 and skipAfterId -1,
                // positions 0 and 1 are greyed and the rest are not.
                final boolean grayedOut = schedule.skipBeforeId > position || (schedule.skipAfterId != -1 && position > schedule.skipAfterId);
                if (grayedOut) {
                    holder.indexText.setTextColor(titleAlpha);
                    holder.timeStart.setTextColor(titleAlpha);
                    holder.timeEnd.setTextColor(titleAlpha);
                    holder.time2Start.setTextColor(titleAlpha);
                    holder.time2End.setTextColor(titleAlpha);
                } else {
                    holder.indexText.setTextColor(titleColor);
                    holder.timeStart.setTextColor(titleColor);
                    holder.timeEnd.setTextColor(titleColor);
                    holder.time2Start.setTextColor(titleColor);
                    holder.time2End.setTextColor(titleColor);
                }
            }


            // The before button marks only the skipBeforeId row and the after button only the
            // skipAfterId row. Before stays INVISIBLE to keep its space, while after is GONE and
            // collapses.
            if (schedule.skipBeforeId == position) {
                holder.beforeButton.setVisibility(View.VISIBLE);
            } else {
                holder.beforeButton.setVisibility(View.INVISIBLE);
            }

            if (schedule.skipAfterId == position) {
                holder.afterButton.setVisibility(View.VISIBLE);
            } else {
                holder.afterButton.setVisibility(View.GONE);
            }

            // endregion

            // region TIME 2

            if (entry.times.length > 2) {
                holder.time2Group.setVisibility(View.VISIBLE);
                holder.time2Start.setText(entry.formatTime(entry.times[2]));
                if (template == null) {
                    holder.time2Start.setTag(new int[]{2, position});
                    holder.time2Start.setOnClickListener(new TimePickClickListener(TimetableAdapter.this));
                }

                holder.time2End.setText(entry.formatTime(entry.times[3]));
                if (template == null) {
                    holder.time2End.setTag(new int[]{3, position});
                    holder.time2End.setOnClickListener(new SecondEndTimePickerClickListener(TimetableAdapter.this));
                }
            } else {
                // Lessons with only one pair hide the whole second-time group.
                holder.time2Group.setVisibility(View.GONE);
            }

            // endregion
        } catch (Exception e) {
            e.printStackTrace();
        }

        return view;
    }
}
