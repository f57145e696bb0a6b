/*
 * Moves the divider of the adapter's day one lesson down on each click.
 */
package app.timetable.ui;

import android.view.View;

public final class DividerDownClickListener implements View.OnClickListener
{
	public final TimetableAdapter adapter;

	public DividerDownClickListener(TimetableAdapter adapter)
	{
		this.adapter = adapter;
	}

	@Override
	public final void onClick(View view)
	{
		// Example: a divider at 2 moves to 3 after one click, and an unset -1 moves to 0.
		TimetableManager appState = TimetableManager.instance;
		// Each click moves the divider of the adapter's day one step further, then saves,
		// broadcasts and redraws in that order.
		appState.weeks.get(adapter.dayIndex).dividerIndex += 1;
		appState.storage.saveWeeklyTimetable();
		appState.broadcastTimeTick();
		adapter.notifyDataSetChanged();
	}
}
