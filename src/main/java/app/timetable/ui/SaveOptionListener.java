/*
 * Keeps the settings dialog's saveAll flag in step with its radio group. Choosing rSaveCurrent
 * sets it false, and any other button sets it true.
 */
package app.timetable.ui;

import android.widget.RadioGroup;

import com.valbetor.callschedule.R;

public final class SaveOptionListener implements RadioGroup.OnCheckedChangeListener {
    public final TimetableSettingsDialogFragment dialog;

    @Override
    public final void onCheckedChanged(RadioGroup group, int checkedId) {
        dialog.saveAll = checkedId != R.id.rSaveCurrent;
    }

    public SaveOptionListener(TimetableSettingsDialogFragment dialog) {
        super();
        this.dialog = dialog;
    }
}
