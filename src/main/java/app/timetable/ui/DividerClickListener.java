package app.timetable.ui;

import android.view.View;

public final class DividerClickListener implements View.OnClickListener
{
	public final TimeTableAdapter adapter;

	public DividerClickListener(TimeTableAdapter adapter)
	{
		this.adapter = adapter;
	}

	@Override
	public final void onClick(View view)
	{
		final TimeTableAdapter adapter = this.adapter;
		adapter.getClass();
		AppState appState = AppState.instance;
		// Each click moves the divider of the adapter's day one step further, then saves,
		// broadcasts and redraws in that order.
		appState.weeks.get(adapter.dayIndex).dividerIndex += 1;
		appState.storage.saveWeeklyTimetable();
		appState.broadcastTimeTick();
		adapter.notifyDataSetChanged();
	}
}
