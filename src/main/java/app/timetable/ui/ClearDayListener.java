package app.timetable.ui;

import android.content.Intent;
import android.view.View;

// Очищает уроки выбранного дня, сохраняет расписание и рассылает уведомление об изменении.
public final class ClearDayListener implements android.view.View.OnClickListener {
    /**
     * Holds the dialog whose weekDay selects the day to clear.
     */
    public final EditLessonDialog dialog;
    public ClearDayListener(EditLessonDialog d) { this.dialog = d; }

    @Override
    public final void onClick(View v) {
        EditLessonDialog dlg = dialog;
        // Any failure is only logged. The dialog is dismissed after the try block either way.
        try {
            TimetableManager.instance.weeks.get(dlg.weekDay).lessons.clear();
            // skipBeforeId goes back to -1 together with the clear, so it cannot point into the
            // now empty list.
            TimetableManager.instance.weeks.get(dlg.weekDay).skipBeforeId = -1;
            TimetableManager.instance.storage.saveWeeklyTimetable();
            TimetableManager.instance.storage.saveSettings();
            // MainActivity's SettingsChangeReceiver listens for this action. It reacts only to
            // viewpager_type and ignores update_list.
            Intent i = new Intent("com.valbetor.classtimetable.library.SETTINGSCHANGED_EVENT");
            i.putExtra("update_list", "");
            dlg.getActivity().sendBroadcast(i);
            TimetableManager.instance.updateCurrentLesson();
        }
        catch (Exception e) { e.printStackTrace(); }
        dlg.dismissAllowingStateLoss();
    }
}
