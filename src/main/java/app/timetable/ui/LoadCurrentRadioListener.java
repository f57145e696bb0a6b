package app.timetable.ui;

import android.widget.RadioGroup;

import com.valbetor.callschedule.R;

/**
 * Sets the dialog's loading flag unless the load-current option is checked.
 */
public final class LoadCurrentRadioListener implements RadioGroup.OnCheckedChangeListener {
    public final TimetableSettingsDialogFragment settingsDialog;

    public LoadCurrentRadioListener(TimetableSettingsDialogFragment settingsDialog) {
        this.settingsDialog = settingsDialog;
    }

    @Override
    public void onCheckedChanged(RadioGroup radiogroup, int id) {
        // Any id other than rLoadCurrent, including -1 when the group is cleared, sets loadAll.
        settingsDialog.loadAll = id != R.id.rLoadCurrent;
    }
}
