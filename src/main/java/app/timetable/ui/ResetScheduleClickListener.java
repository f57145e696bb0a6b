/*
 * Empties the schedule at the dialog's scheduleIndex. It clears the lessons, resets the skip
 * markers and divider to -1, and marks the day enabled. The change is then saved, a
 * settings-changed broadcast asks for a list refresh, and the current lesson is recomputed. The
 * dialog is dismissed even on failure.
 */
package app.timetable.ui;

import android.content.Intent;
import android.view.View;

/**
 * Resets the selected schedule to its empty state.
 */
public final class ResetScheduleClickListener implements View.OnClickListener {
    public final TimetableSettingsDialogFragment settingsDialog;

    public ResetScheduleClickListener(TimetableSettingsDialogFragment settingsDialog) {
        this.settingsDialog = settingsDialog;
    }

    @Override
    public void onClick(View view) {
        try {
            TimetableManager timetable = TimetableManager.instance;
            // Unlike the clear-all listener, this acts even on a disabled day and leaves its title
            // untouched. An index out of range throws; the exception is caught, nothing is saved,
            // and the dialog is dismissed.
            timetable.weeks.get(settingsDialog.scheduleIndex).lessons.clear();
            timetable.weeks.get(settingsDialog.scheduleIndex).skipAfterId = -1;
            timetable.weeks.get(settingsDialog.scheduleIndex).skipBeforeId = -1;
            timetable.weeks.get(settingsDialog.scheduleIndex).dividerIndex = -1;
            timetable.weeks.get(settingsDialog.scheduleIndex).disabled = false;
            timetable.storage.saveWeeklyTimetable();

            Intent intent = new Intent("com.valbetor.classtimetable.library.SETTINGSCHANGED_EVENT");
            intent.putExtra("update_list", "");
            // The broadcast is skipped if the fragment is already detached.
            if (settingsDialog.getActivity() != null) {
                settingsDialog.getActivity().sendBroadcast(intent);
            }
            timetable.updateCurrentLesson();
        } catch (Exception e) {
            e.printStackTrace();
        }
        settingsDialog.dismissAllowingStateLoss();
    }
}
