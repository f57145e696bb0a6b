package app.timetable.ui;

import android.content.Intent;
import android.view.View;

/**
 * Clears the enabled days that belong to the current schedule type.
 */
public final class ClearAllDaysClickListener implements View.OnClickListener {
    public final TimetableSettingsDialogFragment settingsDialog;

    public ClearAllDaysClickListener(TimetableSettingsDialogFragment settingsDialog) {
        this.settingsDialog = settingsDialog;
    }

    @Override
    public void onClick(View view) {
        TimetableSettingsDialogFragment settingsDialog = this.settingsDialog;
        try {
            // Type 0 clears day 0 and days 6 and 7, leaving 1 to 5 untouched. Any other type
            // clears days 1 to 7 and leaves day 0.
            if (settingsDialog.pendingType == 0) {
                // Disabled days are skipped and keep their lessons, indices and title.
                if (!TimetableManager.instance.weeks.get(0).disabled) {
                    TimetableManager.instance.weeks.get(0).lessons.clear();
                    TimetableManager.instance.weeks.get(0).endIndex = -1;
                    TimetableManager.instance.weeks.get(0).startIndex = -1;
                    TimetableManager.instance.weeks.get(0).count = -1;
                    TimetableManager.instance.weeks.get(0).disabled = false;
                    TimetableManager.instance.weeks.get(0).title = "";
                }
                for (int weekDay = 6; weekDay < 8; weekDay++) {
                    if (!TimetableManager.instance.weeks.get(weekDay).disabled) {
                        TimetableManager.instance.weeks.get(weekDay).lessons.clear();
                        TimetableManager.instance.weeks.get(weekDay).endIndex = -1;
                        TimetableManager.instance.weeks.get(weekDay).startIndex = -1;
                        TimetableManager.instance.weeks.get(weekDay).count = -1;
                        TimetableManager.instance.weeks.get(weekDay).disabled = false;
                        TimetableManager.instance.weeks.get(weekDay).title = "";
                    }
                }
            } else {
                // The loop bound of 8 assumes the week list holds at least eight days.
                for (int weekDay = 1; weekDay < 8; weekDay++) {
                    if (!TimetableManager.instance.weeks.get(weekDay).disabled) {
                        TimetableManager.instance.weeks.get(weekDay).lessons.clear();
                        TimetableManager.instance.weeks.get(weekDay).endIndex = -1;
                        TimetableManager.instance.weeks.get(weekDay).startIndex = -1;
                        TimetableManager.instance.weeks.get(weekDay).count = -1;
                        TimetableManager.instance.weeks.get(weekDay).disabled = false;
                        TimetableManager.instance.weeks.get(weekDay).title = "";
                    }
                }
            }
            // One save covers all the days cleared above.
            TimetableManager.instance.storage.saveWeeklyTimetable();
            Intent intent = new Intent("com.valbetor.classtimetable.library.SETTINGSCHANGED_EVENT");
            intent.putExtra("update_list", "");
            if (settingsDialog.getLifecycleActivity() != null) {
                settingsDialog.getLifecycleActivity().sendBroadcast(intent);
            }
            TimetableManager.instance.updateCurrentLesson();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs even when clearing threw, so the dialog always closes.
        settingsDialog.dismissAllowingStateLoss();
    }
}
