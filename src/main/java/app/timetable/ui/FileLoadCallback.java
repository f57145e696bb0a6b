package app.timetable.ui;

import android.os.Handler;
import android.widget.Toast;

import com.valbetor.callschedule.R;

import java.io.File;

/**
 * Applies a chosen .ct file to the weekly schedule. owner.isLoading chooses between replacing all
 * days and replacing only owner.scheduleIndex.
 */
public final class FileLoadCallback implements FilePickerDialogFragment.OnFileSelectedListener {

    public final TimetableSettingsDialogFragment owner;

    public FileLoadCallback(final TimetableSettingsDialogFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onFileSelected(final File mFile) {
        mFile.toString();
        String filebuff = mFile.getName();
        // The extension is the text after the last dot, so "week.backup.ct" gives "ct". The check
        // is case-sensitive, so ".CT" is rejected.
        filebuff = filebuff.substring(filebuff.lastIndexOf(".") + 1);
        if (filebuff.equals("ct") == true) {
            final TimetableManager manager = TimetableManager.instance;
            final ScheduleTemplate template = manager.storage.loadTemplate(mFile.getName(), mFile.getParentFile());
            // A file that fails to load changes nothing and shows no message. Only a wrong
            // extension shows the error toast.
            if (template != null) {
                if (owner.isLoading) {
                    // Both weeks and template.days are assumed to hold 8 days. The slot objects
                    // are added by reference, so they are shared with the loaded template.
                    for (int w = 0; w < 8; w++) {
                        manager.weeks.get(w).slots.clear();
                        manager.weeks.get(w).slots.addAll(template.days.get(w).slots);
                        manager.weeks.get(w).startIndex = template.days.get(w).startIndex;
                        manager.weeks.get(w).endIndex = template.days.get(w).endIndex;
                        manager.weeks.get(w).dividerIndex = template.days.get(w).dividerIndex;
                        manager.weeks.get(w).mode = template.days.get(w).mode;
                        manager.weeks.get(w).name = template.days.get(w).name;
                    }
                } else {
                    // The selected day is cleared first. Either branch below then fills it from a
                    // single day of the file.
                    manager.weeks.get(owner.scheduleIndex).slots.clear();
                    // a file holding only the first day is applied to the selected day
                    if (template.days.get(0).slots.size() > 0 && template.days.get(1).slots.size() == 0 && template.days.get(2).slots.size() == 0 && template.days.get(3).slots.size() == 0 && template.days.get(4).slots.size() == 0 && template.days.get(5).slots.size() == 0 && template.days.get(6).slots.size() == 0 && template.days.get(7).slots.size() == 0) {
                        // Example: a file with only day 0 filled, loaded while day 3 is selected,
                        // fills day 3.
                        manager.weeks.get(owner.scheduleIndex).slots.addAll(template.days.get(0).slots);
                        manager.weeks.get(owner.scheduleIndex).startIndex = template.days.get(0).startIndex;
                        manager.weeks.get(owner.scheduleIndex).endIndex = template.days.get(0).endIndex;
                        manager.weeks.get(owner.scheduleIndex).dividerIndex = template.days.get(0).dividerIndex;
                        manager.weeks.get(owner.scheduleIndex).mode = template.days.get(0).mode;
                        manager.weeks.get(owner.scheduleIndex).name = template.days.get(0).name;
                    } else {
                        manager.weeks.get(owner.scheduleIndex).slots.addAll(template.days.get(owner.scheduleIndex).slots);
                        manager.weeks.get(owner.scheduleIndex).startIndex = template.days.get(owner.scheduleIndex).startIndex;
                        manager.weeks.get(owner.scheduleIndex).endIndex = template.days.get(owner.scheduleIndex).endIndex;
                        manager.weeks.get(owner.scheduleIndex).dividerIndex = template.days.get(owner.scheduleIndex).dividerIndex;
                        manager.weeks.get(owner.scheduleIndex).mode = template.days.get(owner.scheduleIndex).mode;
                        manager.weeks.get(owner.scheduleIndex).name = template.days.get(owner.scheduleIndex).name;
                    }
                }

                // Saved before refresh. The settings runnable runs 700 ms later on the current
                // thread's looper.
                manager.storage.saveSchedules();
                manager.refresh();
                new Handler().postDelayed(SettingsChangedRunnable.instance, 700);
            }
        } else {
            Toast.makeText(owner.getLifecycleActivity(), R.string.title_error, Toast.LENGTH_SHORT).show();
        }
    }
}
