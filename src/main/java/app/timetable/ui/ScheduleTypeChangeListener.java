/*
 * Reacts to the schedule-type radio group. It sets the manager's weekMode from the checked id,
 * shows either the single weekdays switch or the five per-day switches, recomputes the current
 * lesson, saves the mode through storage, and broadcasts a settings change. Unlike the click
 * listeners nearby, nothing here is wrapped in a try.
 */
package app.timetable.ui;

import android.content.Intent;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.Switch;

import com.valbetor.callschedule.R;

/**
 * Persists the selected schedule type and updates which switches are visible.
 */
public final class ScheduleTypeChangeListener implements RadioGroup.OnCheckedChangeListener {
    public final TimetableSettingsDialogFragment settingsDialog;
    public final Switch weekdaysSwitch;
    public final Switch mondaySwitch;
    public final Switch tuesdaySwitch;
    public final Switch wednesdaySwitch;
    public final Switch thursdaySwitch;
    public final Switch fridaySwitch;

    public ScheduleTypeChangeListener(TimetableSettingsDialogFragment settingsDialog, Switch weekdaysSwitch, Switch mondaySwitch, Switch tuesdaySwitch, Switch wednesdaySwitch, Switch thursdaySwitch, Switch fridaySwitch) {
        this.settingsDialog = settingsDialog;
        this.weekdaysSwitch = weekdaysSwitch;
        this.mondaySwitch = mondaySwitch;
        this.tuesdaySwitch = tuesdaySwitch;
        this.wednesdaySwitch = wednesdaySwitch;
        this.thursdaySwitch = thursdaySwitch;
        this.fridaySwitch = fridaySwitch;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int id) {

        // An id matching neither option leaves weekMode as it was, but the visibility refresh,
        // save and broadcast still run.
        if (id == R.id.rOneOnWeekdays) {
            TimetableManager.instance.weekMode = 0;
        }
        if (id == R.id.rDayofWeek) {
            TimetableManager.instance.weekMode = 1;
        }
        TimetableManager timetable = TimetableManager.instance;
        // Only mode 0 shows the combined switch; any other value shows the per-day switches.
        if (timetable.weekMode == 0) {
            weekdaysSwitch.setVisibility(View.VISIBLE);
            mondaySwitch.setVisibility(View.GONE);
            tuesdaySwitch.setVisibility(View.GONE);
            wednesdaySwitch.setVisibility(View.GONE);
            thursdaySwitch.setVisibility(View.GONE);
            fridaySwitch.setVisibility(View.GONE);
        } else {
            weekdaysSwitch.setVisibility(View.GONE);
            mondaySwitch.setVisibility(View.VISIBLE);
            tuesdaySwitch.setVisibility(View.VISIBLE);
            wednesdaySwitch.setVisibility(View.VISIBLE);
            thursdaySwitch.setVisibility(View.VISIBLE);
            fridaySwitch.setVisibility(View.VISIBLE);
        }

        timetable.updateCurrentLesson();

        ScheduleStorage storage = timetable.storage;
        // storage's own field is set before saveSettings() is called, so the new mode is in place
        // when the save runs.
        storage.scheduleType = timetable.weekMode;
        storage.saveSettings();

        Intent intent = new Intent("com.valbetor.classtimetable.library.SETTINGSCHANGED_EVENT");
        // This broadcast carries the schedule_type extra, while the clear and reset listeners send
        // update_list.
        intent.putExtra("schedule_type", "");
        if (settingsDialog.getActivity() != null) {
            settingsDialog.getActivity().sendBroadcast(intent);
        }
    }
}
