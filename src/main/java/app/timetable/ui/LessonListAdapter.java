/*
 * Supplies an AdapterView with schedule templates, each row showing the template title and a short
 * text preview of its lesson times per day. getCount and getItem read allItems while filter is
 * empty and filteredItems otherwise, so both lists must describe the same rows whenever filter
 * changes. getView reuses recycled rows through a ViewHolder tag, alternates two tinted
 * backgrounds, and tags the view and edit buttons with the row position so their listeners can
 * find the item.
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
import android.widget.TextView;

import com.valbetor.callschedule.R;

import java.util.ArrayList;

public class LessonListAdapter extends BaseAdapter {

    /**
     * Caches a row's child views so a recycled row skips findViewById; stored as the row view's
     * tag.
     */
    public class ViewHolder {
        public TextView timeText;
        public TextView secondTimeText;
        public TextView titleText;
        public ImageView viewButton;
        public ImageView editButton;
    }

    public ArrayList<ScheduleTemplate> allItems = new ArrayList<>();
    /**
     * Read whenever filter is non-empty; this class only reads it.
     */
    public ArrayList<ScheduleTemplate> filteredItems = new ArrayList<>();
    public boolean showEditButtons;
    public Context context;
    public final LayoutInflater inflater;
    public Drawable oddRowBackground;
    public Drawable evenRowBackground;
    public TemplateEditDialog editDialog;
    public String filter = "";
    /**
     * Shared by every row's view button; read on each getView, so a listener set later reaches
     * only rows bound after that.
     */
    public View.OnClickListener itemClickListener;

    public ScheduleTemplate getItem(int position) {
        ScheduleTemplate item;
        // Any non-empty filter switches to filteredItems, even when that list is empty, so a
        // filter matching nothing yields zero rows.
        if (filter.equals(""))
            item = allItems.get(position);
        else
            item = filteredItems.get(position);

        return item;
    }

    public void setItemClickListener(View.OnClickListener listener) {
        itemClickListener = listener;
    }

    public LessonListAdapter(Context c) {
        context = c;
        inflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        int tint_up = TimetableManager.instance.themeHelper.getThemeColor(R.attr.color_item_background_up);
        int tint_down = TimetableManager.instance.themeHelper.getThemeColor(R.attr.color_item_background_down);

        // Both backgrounds come from one drawable resource tinted with the up and down theme
        // colors; getTintedDrawable mutates each, so the two tints stay separate. They load
        // through TimetableManager's activity rather than c.
        oddRowBackground = EditLessonDialog.getTintedDrawable(TimetableManager.instance.activity, R.drawable.item_background, tint_up);
        evenRowBackground = EditLessonDialog.getTintedDrawable(TimetableManager.instance.activity, R.drawable.item_background, tint_down);

        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        if (filter.equals(""))
            return allItems.size();
        else
            return filteredItems.size();
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so they change whenever the list or the filter changes.
        return position;
    }

    @SuppressLint("StringFormatMatches")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        if (convertView == null) {
            view = inflater.inflate(R.layout.template_item, null);

            ViewHolder holder = new ViewHolder();
            holder.timeText = view.findViewById(R.id.time);
            holder.secondTimeText = view.findViewById(R.id.time2);
            holder.titleText = view.findViewById(R.id.title);
            holder.viewButton = view.findViewById(R.id.view);
            holder.editButton = view.findViewById(R.id.edit);

            view.setTag(holder);
        } else {
            view = convertView;
        }

        try {
            // position + 1 is odd for positions 0, 2, 4 and so on, so the first row counts as row
            // 1 and gets oddRowBackground.
            if ((position + 1) % 2 != 0) {
                view.setBackground(oddRowBackground);
            } else {
                view.setBackground(evenRowBackground);
            }

            ViewHolder holder = (ViewHolder) view.getTag();

            if (holder != null) {
                ScheduleTemplate template = getItem(position);
                // A recycled row still holds its previous texts and second-line visibility, so
                // both are reset before filling.
                holder.secondTimeText.setVisibility(View.GONE);
                holder.timeText.setText("");
                holder.secondTimeText.setText("");

                // Walks days 0 to 7 of the template; day 0 gets no header line, each other day is
                // prefixed with its weekdayNames entry.
                for (short d = 0; d < 8; d++) {
                    if (template.days.get(d).lessons.size() != 0) {

                        StringBuilder schedule = new StringBuilder();
                        if(d > 0){
                            schedule = new StringBuilder(TimetableManager.instance.weekdayNames[d] + "\n");
                        }
                        for (int l = 0; l < template.days.get(d).lessons.size(); l++) {
                            Lesson lesson = template.days.get(d).lessons.get(l);

                            // Example: times [480, 560] print as the two formatted times joined by
                            // " - ", then two spaces and a newline.
                            if (lesson.times.length == 2) { // обычный урок: начало и конец
                                for (int i = 0; i < lesson.times.length; i++) {
                                    schedule.append(lesson.formatTime(lesson.times[i]));
                                    if (lesson.times.length - 1 != i) {
                                        schedule.append(" - ");
                                    }
                                }
                                schedule.append("  \n");
                            } else if (lesson.times.length > 2) {
                                // Split lessons print as two bracketed ranges, built from times 0
                                // and 1 and times 2 and 3.
                                schedule.append("(").append(lesson.formatTime(lesson.times[0])).append("-").append(lesson.formatTime(lesson.times[1])).append(") - (").append(lesson.formatTime(lesson.times[2])).append("-").append(lesson.formatTime(lesson.times[3])).append(")\n");
                            }

                            // Stops after the fifth lesson, so a day previews at most five lines;
                            // "..." is appended after every day whatever its length.
                            if(l == 4){
                                break;
                            }
                        }
                        // The first day with lessons fills timeText; when timeText no longer
                        // equals the empty string, the next such day fills secondTimeText and the
                        // loop ends, so at most two days are previewed.
                        schedule.append("...");if (!holder.timeText.getText().equals("")) { // если первый день уже выведен
                            holder.secondTimeText.setVisibility(View.VISIBLE);
                            holder.secondTimeText.setText(schedule.toString());
                            break;
                        } else {
                            holder.timeText.setText(schedule.toString());
                        }
                    }
                }

                // Position tags let the shared listeners map a click back to getItem.
                holder.viewButton.setTag(position);
                holder.viewButton.setContentDescription(context.getString(R.string.view_title, template.title));
                holder.viewButton.setOnClickListener(itemClickListener);
                if (showEditButtons) {
                    holder.editButton.setVisibility(View.VISIBLE);
                    holder.editButton.setTag(position);
                    holder.editButton.setContentDescription(context.getString(R.string.view_title, template.title));
                    // A new TemplateEditClickListener, given this adapter, is created on every
                    // bind.
                    holder.editButton.setOnClickListener(new TemplateEditClickListener(LessonListAdapter.this));
                } else {
                    holder.editButton.setVisibility(View.GONE);
                }
                holder.titleText.setText(template.title);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return view;
    }

}
