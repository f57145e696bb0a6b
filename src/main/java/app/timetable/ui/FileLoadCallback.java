/*
 * Reacts to a file picked in the picker dialog by loading it as a schedule template through
 * manager.storage and copying its day data into the shared TimetableManager.instance.weeks list.
 * owner supplies the mode: with loadAll every one of the 8 day slots is rewritten, otherwise only
 * the slot at owner.scheduleIndex. After a copy the weekly timetable is saved, the current lesson
 * recomputed and SettingsChangedRunnable posted, in that order. A file whose extension is not ct
 * gets an error toast and changes nothing.
 */
package app.timetable.ui;

import android.os.Handler;
import android.widget.Toast;

import com.valbetor.callschedule.R;

import java.io.File;

/**
 * Applies a chosen .ct file to the weekly schedule. owner.loadAll chooses between replacing all
 * days and replacing only owner.scheduleIndex.
 */
public final class FileLoadCallback implements FilePickerDialogFragment.OnFileSelectedListener {

    /**
     * Read when the file is picked, not at construction, so loadAll and scheduleIndex reflect the
     * dialog's state at that moment.
     */
    public final TimetableSettingsDialogFragment owner;

    public FileLoadCallback(final TimetableSettingsDialogFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onFileSelected(final File file) {
        String name = file.getName();
        // Takes the text after the last dot; a name with no dot makes lastIndexOf return -1, so
        // the whole name is compared.
        String extension = name.substring(name.lastIndexOf(".") + 1);
        if (extension.equals("ct")) {
            final TimetableManager manager = TimetableManager.instance;
            final ScheduleTemplate template = manager.storage.loadGroup(file.getName(), file.getParentFile());
            // A null template leaves the schedule untouched and shows no message.
            if (template != null) {
                if (owner.loadAll) {
                    // Each of the 8 slots gets the template's lessons, skip bounds, divider,
                    // disabled flag and title, so both lists need at least 8 days. addAll copies
                    // references, so the Lesson objects are shared with the template.
                    for (int w = 0; w < 8; w++) {
                        manager.weeks.get(w).lessons.clear();
                        manager.weeks.get(w).lessons.addAll(template.days.get(w).lessons);
                        manager.weeks.get(w).skipBeforeId = template.days.get(w).skipBeforeId;
                        manager.weeks.get(w).skipAfterId = template.days.get(w).skipAfterId;
                        manager.weeks.get(w).dividerIndex = template.days.get(w).dividerIndex;
                        manager.weeks.get(w).disabled = template.days.get(w).disabled;
                        manager.weeks.get(w).title = template.days.get(w).title;
                    }
                } else {
                    manager.weeks.get(owner.scheduleIndex).lessons.clear();
                    // a file holding only the first day is applied to the selected day
                    if (template.days.get(0).lessons.size() > 0 && template.days.get(1).lessons.size() == 0 && template.days.get(2).lessons.size() == 0 && template.days.get(3).lessons.size() == 0 && template.days.get(4).lessons.size() == 0 && template.days.get(5).lessons.size() == 0 && template.days.get(6).lessons.size() == 0 && template.days.get(7).lessons.size() == 0) {
                        manager.weeks.get(owner.scheduleIndex).lessons.addAll(template.days.get(0).lessons);
                        manager.weeks.get(owner.scheduleIndex).skipBeforeId = template.days.get(0).skipBeforeId;
                        manager.weeks.get(owner.scheduleIndex).skipAfterId = template.days.get(0).skipAfterId;
                        manager.weeks.get(owner.scheduleIndex).dividerIndex = template.days.get(0).dividerIndex;
                        manager.weeks.get(owner.scheduleIndex).disabled = template.days.get(0).disabled;
                        manager.weeks.get(owner.scheduleIndex).title = template.days.get(0).title;
                    } else {
                        // Otherwise the slot takes the template's day at the same index: with
                        // scheduleIndex 3, file day 3 replaces week day 3.
                        manager.weeks.get(owner.scheduleIndex).lessons.addAll(template.days.get(owner.scheduleIndex).lessons);
                        manager.weeks.get(owner.scheduleIndex).skipBeforeId = template.days.get(owner.scheduleIndex).skipBeforeId;
                        manager.weeks.get(owner.scheduleIndex).skipAfterId = template.days.get(owner.scheduleIndex).skipAfterId;
                        manager.weeks.get(owner.scheduleIndex).dividerIndex = template.days.get(owner.scheduleIndex).dividerIndex;
                        manager.weeks.get(owner.scheduleIndex).disabled = template.days.get(owner.scheduleIndex).disabled;
                        manager.weeks.get(owner.scheduleIndex).title = template.days.get(owner.scheduleIndex).title;
                    }
                }

                manager.storage.saveWeeklyTimetable();
                manager.updateCurrentLesson();
                // Runs 700 ms later on the calling thread's looper, after the save and recompute
                // above.
                new Handler().postDelayed(SettingsChangedRunnable.instance, 700);
            }
        } else {
            Toast.makeText(TimetableManager.instance.activity, R.string.title_error, Toast.LENGTH_SHORT).show();
        }
    }
}
