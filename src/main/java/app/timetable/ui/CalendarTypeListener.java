/*
 * Records the calendar type picked in a radio group as 0 or 1 in the shared TimetableManager
 * storage. It then shows only the matching switch and sets it from whether week entry 7 is
 * enabled. Finally it saves the settings and broadcasts a settings-changed intent through the
 * owning fragment's activity.
 */
package app.timetable.ui;

import android.content.Intent;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.Switch;

import androidx.fragment.app.Fragment;

import com.valbetor.callschedule.R;

public final class CalendarTypeListener implements RadioGroup.OnCheckedChangeListener
{
	public final Switch standardSwitch;
	public final Switch gregorianSwitch;
	public final TimetableSettingsDialogFragment owner;

	public CalendarTypeListener(TimetableSettingsDialogFragment owner, Switch standardSwitch, Switch gregorianSwitch)
	{
		this.owner = owner;
		this.standardSwitch = standardSwitch;
		this.gregorianSwitch = gregorianSwitch;
	}

	@Override
	public final void onCheckedChanged(RadioGroup group, int checkedId)
	{
		// Held as a plain Fragment so the broadcast can reach the host activity through
		// getActivity.
		Fragment fragment = this.owner;
		// An id that matches neither button leaves calendarType as it was, but the switches are
		// still refreshed and the settings saved again.
		if (checkedId == R.id.rStandartCalendar)
		{
			TimetableManager.instance.storage.calendarType = 0;
		}
		if (checkedId == R.id.rGregorianCalendar)
		{
			TimetableManager.instance.storage.calendarType = 1;
		}
		TimetableManager appState = TimetableManager.instance;
		// Only the switch for the current type stays visible, and it
		// shows whether day 7 is enabled.
		if (appState.storage.calendarType == 1)
		{
			standardSwitch.setVisibility(View.GONE);
			gregorianSwitch.setVisibility(View.VISIBLE);
		}
		else
		{
			standardSwitch.setVisibility(View.VISIBLE);
			gregorianSwitch.setVisibility(View.GONE);
		}
		int calendarType = appState.storage.calendarType;
		if (calendarType == 1)
		{
			gregorianSwitch.setChecked(!appState.weeks.get(7).disabled);
		}
		else
		{
			standardSwitch.setChecked(!appState.weeks.get(7).disabled);
		}
		appState.storage.saveSettings();
		Intent intent = new Intent("com.valbetor.classtimetable.library.SETTINGSCHANGED_EVENT");
		intent.putExtra("calendar_\u0441hanged", "Changed");
		// A detached fragment has no activity, so no broadcast is sent, although the new type is
		// already saved.
		if (fragment.getActivity() != null)
		{
			fragment.getActivity().sendBroadcast(intent);
		}
	}
}
