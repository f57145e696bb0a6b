/*
 * Handles the clear-all button in the settings dialog. The dialog's scheduleType picks which days
 * of TimetableManager.instance.weeks are emptied, and days flagged disabled are skipped. The
 * change is then saved, a settings-changed broadcast tells listeners to refresh the list, and the
 * current lesson is recomputed. The dialog is dismissed whether or not any of this throws.
 */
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
        try {
            // Type 0 clears day 0 and days 6 and 7. Any other type clears days 1 through 7 and
            // leaves day 0 alone. Both branches read index 7, so weeks must hold at least eight
            // entries; otherwise the IndexOutOfBoundsException is caught and nothing is saved.
            if (settingsDialog.scheduleType == 0) {
                if (!TimetableManager.instance.weeks.get(0).disabled) {
                    TimetableManager.instance.weeks.get(0).lessons.clear();
                    TimetableManager.instance.weeks.get(0).skipAfterId = -1;
                    TimetableManager.instance.weeks.get(0).skipBeforeId = -1;
                    TimetableManager.instance.weeks.get(0).dividerIndex = -1;
                    TimetableManager.instance.weeks.get(0).disabled = false;
                    TimetableManager.instance.weeks.get(0).title = "";
                }
                // The bounds 6 and 8 give exactly two passes, for indexes 6 and 7.
                for (int weekDay = 6; weekDay < 8; weekDay++) {
                    if (!TimetableManager.instance.weeks.get(weekDay).disabled) {
                        TimetableManager.instance.weeks.get(weekDay).lessons.clear();
                        TimetableManager.instance.weeks.get(weekDay).skipAfterId = -1;
                        TimetableManager.instance.weeks.get(weekDay).skipBeforeId = -1;
                        TimetableManager.instance.weeks.get(weekDay).dividerIndex = -1;
                        TimetableManager.instance.weeks.get(weekDay).disabled = false;
                        TimetableManager.instance.weeks.get(weekDay).title = "";
                    }
                }
            } else {
                // This runs seven passes, for indexes 1 to 7.
                for (int weekDay = 1; weekDay < 8; weekDay++) {
                    if (!TimetableManager.instance.weeks.get(weekDay).disabled) {
                        TimetableManager.instance.weeks.get(weekDay).lessons.clear();
                        TimetableManager.instance.weeks.get(weekDay).skipAfterId = -1;
                        TimetableManager.instance.weeks.get(weekDay).skipBeforeId = -1;
                        TimetableManager.instance.weeks.get(weekDay).dividerIndex = -1;
                        TimetableManager.instance.weeks.get(weekDay).disabled = false;
                        TimetableManager.instance.weeks.get(weekDay).title = "";
                    }
                }
            }
            // Saving, broadcasting and the lesson update all come after the edits. An exception in
            // any of them skips the steps that follow, but the dismiss below still runs.
            TimetableManager.instance.storage.saveWeeklyTimetable();
            Intent intent = new Intent("com.valbetor.classtimetable.library.SETTINGSCHANGED_EVENT");
            intent.putExtra("update_list", "");
            // getActivity() returns null once the fragment is detached; the broadcast is then
            // dropped, but the save has already happened.
            if (settingsDialog.getActivity() != null) {
                settingsDialog.getActivity().sendBroadcast(intent);
            }
            TimetableManager.instance.updateCurrentLesson();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // This sits outside the try, so the dialog closes even when the clear fails.
        settingsDialog.dismissAllowingStateLoss();
    }
}
