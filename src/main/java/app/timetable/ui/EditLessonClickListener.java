/*
 * Opens the shared lesson edit dialog for a tapped row: the row's tag gives the lesson, the
 * adapter gives the day, and the dialog is shown on the activity held by TimetableManager.
 */
package app.timetable.ui;

import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

/**
 * Opens a dialog allowing the editing of the selected lesson.
 */
public final class EditLessonClickListener implements View.OnClickListener {
    public final TimetableAdapter adapter;

    public EditLessonClickListener(TimetableAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View view) {
        // This tag is a boxed Integer lesson index, not the int[] used by the time pickers.
        int i = (Integer) view.getTag();
        // Created on first use and kept on the adapter, so every row of the day shares one dialog
        // instance.
        if (adapter.editDialog == null) {
            adapter.editDialog = new EditLessonDialog();
        }
        // One edit dialog is reused, so an attached copy is dismissed before it is shown again.
        if (adapter.editDialog.isAdded()) {
            adapter.editDialog.dismissAllowingStateLoss();
        }
        EditLessonDialog dialog = adapter.editDialog;
        dialog.weekDay = adapter.dayIndex;
        // The flag is reset on every click because the reused dialog may have been opened
        // read-only elsewhere.
        dialog.readOnly = false;
        // The cast needs the manager's activity to be a FragmentActivity, and all the dialog
        // fields are set before show is called.
        FragmentManager supportFragmentManager = ((FragmentActivity) TimetableManager.instance.activity).getSupportFragmentManager();
        dialog.lessonIndex = i;
        // The time picker listener uses the same DIALOG_TIME tag.
        dialog.show(supportFragmentManager, "DIALOG_TIME");
    }
}
