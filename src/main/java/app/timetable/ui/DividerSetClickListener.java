/*
 * Used from the lesson edit dialog: puts the divider of the dialog's day at the dialog's lesson,
 * tells listeners through the tick and the SETTINGSCHANGED_EVENT broadcast, and then closes the
 * dialog.
 */
package app.timetable.ui;

import android.content.Intent;
import android.view.View;

// Ставит разделитель на урок диалога и закрывает диалог.
public final class DividerSetClickListener implements android.view.View.OnClickListener {
    public final EditLessonDialog dialog;
    public DividerSetClickListener(EditLessonDialog d) { this.dialog = d; }

    @Override
    public final void onClick(View v) {
        EditLessonDialog dlg = dialog;
    	try {
                // Stores the dialog's lessonIndex as the day's dividerIndex, saves, then triggers
                // broadcastTimeTick and the settings broadcast. The dialog closes even if a step
                // throws.
                TimetableManager.instance.weeks.get(dlg.weekDay).dividerIndex = dlg.lessonIndex;
                TimetableManager.instance.storage.saveWeeklyTimetable();
                TimetableManager.instance.broadcastTimeTick();
                Intent i = new Intent("com.valbetor.classtimetable.library.SETTINGSCHANGED_EVENT");
                // The key marks the broadcast, and its value is left empty.
                i.putExtra("update_list", "");
                // getActivity returns null for a detached dialog, and the exception that follows
                // is caught like any other.
                dlg.getActivity().sendBroadcast(i);
            } catch (Exception exc) { exc.printStackTrace(); }
            dlg.dismissAllowingStateLoss();
    }
}
