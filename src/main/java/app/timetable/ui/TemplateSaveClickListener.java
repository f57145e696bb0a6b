/*
 * Applies the activity's selected template to the timetable. It then saves, broadcasts a list
 * refresh, recomputes the current lesson, and returns from the chooser to the template layout. If
 * any step throws, the rest are skipped and the chooser stays visible.
 */
package app.timetable.ui;

import android.content.Intent;
import android.view.View;

import com.valbetor.classtimetable.library.TemplateActivity;

public class TemplateSaveClickListener implements View.OnClickListener {

    public final TemplateActivity activity;

    public TemplateSaveClickListener(TemplateActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        try {
            // Apply the chosen template
            if (activity.hasMultipleDays) {
                TimetableManager timetable = TimetableManager.instance;
                timetable.weeks.clear();
                timetable.weeks.addAll(activity.selectedSchedule.days);
            }
            else {
                TimetableManager timetable = TimetableManager.instance;
                // In single-day mode only the lessons of the day at tabIndex are replaced, by the
                // lessons of template day 0. That day's skip markers, divider and title are kept.
                timetable.weeks.get(activity.tabIndex).lessons.clear();
                timetable.weeks.get(activity.tabIndex).lessons.addAll(activity.selectedSchedule.days.get(0).lessons);
            }
            TimetableManager timetable = TimetableManager.instance;
            timetable.storage.saveWeeklyTimetable();
            // Reload lesson list
            Intent updateIntent = new Intent("com.valbetor.classtimetable.library.SETTINGSCHANGED_EVENT");
            updateIntent.putExtra("update_list", "");
            activity.sendBroadcast(updateIntent);
            // Update ui
            timetable.updateCurrentLesson();
            // The layout swap comes last, so it runs only after a successful apply.
            activity.chooserLayout.setVisibility(View.GONE);
            activity.templateLayout.setVisibility(View.VISIBLE);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
}
