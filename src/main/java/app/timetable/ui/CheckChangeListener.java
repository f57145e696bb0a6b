package app.timetable.ui;

import android.widget.CompoundButton;

/**
 * Any check change only sets the owner's daysChanged flag. The new checked state is not read.
 */
public final class CheckChangeListener implements android.widget.CompoundButton.OnCheckedChangeListener {
    public final TimetableSettingsDialogFragment owner;
    public CheckChangeListener(TimetableSettingsDialogFragment o) { this.owner = o; }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        owner.daysChanged = true;
    }
}
