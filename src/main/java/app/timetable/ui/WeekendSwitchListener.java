/*
 * Mirrors the weekend switch into the disabled flag of day 7 and marks the dialog's days as
 * changed. The switch is then reset to match the stored flag while its listener is detached, and
 * the dialog's beforeSwitchListener is attached afterward.
 */
package app.timetable.ui;

import android.widget.CompoundButton;
import android.widget.Switch;

/**
 * Stores the inverted switch state as day 7's disabled flag and resyncs the switch.
 */
public final class WeekendSwitchListener implements CompoundButton.OnCheckedChangeListener {
    public final TimetableSettingsDialogFragment settingsDialog;
    public final Switch weekendSwitch;

    public WeekendSwitchListener(TimetableSettingsDialogFragment settingsDialog, Switch weekendSwitch) {
        this.settingsDialog = settingsDialog;
        this.weekendSwitch = weekendSwitch;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // A checked switch enables the day, and an unchecked one disables it.
        TimetableManager.instance.weeks.get(7).disabled = !isChecked;
        settingsDialog.daysChanged = true;
        // Detaching first keeps setChecked from calling back into a listener while the switch is
        // being reset.
        weekendSwitch.setOnCheckedChangeListener(null);
        weekendSwitch.setChecked(!TimetableManager.instance.weeks.get(7).disabled);
        weekendSwitch.setOnCheckedChangeListener(settingsDialog.beforeSwitchListener);
    }
}
