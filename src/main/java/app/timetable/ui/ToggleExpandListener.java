package app.timetable.ui;

import android.view.View;

import com.valbetor.callschedule.R;

/**
 * When notesShown is true the notes are hidden with a down arrow, otherwise shown with an up arrow.
 * The flag then flips.
 */
public final class ToggleExpandListener implements android.view.View.OnClickListener {
    public final EditLessonDialog dialog;
    public ToggleExpandListener(EditLessonDialog d) { this.dialog = d; }

    @Override
    public final void onClick(View v) {
        EditLessonDialog dlg = dialog;
        if (dlg.notesShown) {
            dlg.proIcon.setImageResource(R.drawable.down_arrow);
            dlg.notesInput.setVisibility(View.GONE);
        } else {
            dlg.proIcon.setImageResource(R.drawable.up_arrow);
            dlg.notesInput.setVisibility(View.VISIBLE);
        }
        dlg.notesShown = !dlg.notesShown;
    }
}
