/*
 * Decrements the divider index of the adapter's day, then saves, broadcasts the tick and redraws,
 * in the same order as the down listener.
 */
package app.timetable.ui;

import android.view.View;

/**
 * Moves the selected day's divider one lesson up and refreshes the list.
 */
public final class DividerUpClickListener implements View.OnClickListener {
    public final TimetableAdapter adapter;

    public DividerUpClickListener(TimetableAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View view) {
        // Example: a dividerIndex of 3 becomes 2 after one click, and the day's lessons and other
        // indexes stay as they are.
        TimetableManager timetable = TimetableManager.instance;
        // Nothing bounds the divider here, so 0 drops to -1, the value reset code uses for unset.
        timetable.weeks.get(adapter.dayIndex).dividerIndex = timetable.weeks.get(adapter.dayIndex).dividerIndex - 1;
        timetable.storage.saveWeeklyTimetable();
        timetable.broadcastTimeTick();
        adapter.notifyDataSetChanged();
    }
}
