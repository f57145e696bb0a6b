package app.timetable.ui;

import android.widget.CompoundButton;
import android.widget.Switch;

/**
 * Stores the inverted switch state as day 7's disabled flag and resyncs the switch.
 */
public final class WeekendTimeSwitchListener implements CompoundButton.OnCheckedChangeListener {
    public final TimetableSettingsDialogFragment settingsDialog;
    public final Switch weekendTimeSwitch;

    public WeekendTimeSwitchListener(TimetableSettingsDialogFragment settingsDialog, Switch weekendTimeSwitch) {
        this.settingsDialog = settingsDialog;
        this.weekendTimeSwitch = weekendTimeSwitch;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The daysChanged flag is raised before the write and is never lowered here.
        settingsDialog.daysChanged = true;
        // A checked switch means the day is enabled, so disabled stores the inverse.
        TimetableManager.instance.weeks.get(7).disabled = !isChecked;
        // Detached while setChecked runs so the resync does not re-enter, then reattached as
        // vskSwitchListener.
        weekendTimeSwitch.setOnCheckedChangeListener(null);
        weekendTimeSwitch.setChecked(!TimetableManager.instance.weeks.get(7).disabled);
        weekendTimeSwitch.setOnCheckedChangeListener(settingsDialog.vskSwitchListener);
    }
}
