package app.timetable.ui;

import android.view.View;

/**
 * Decrements the count of the selected day and refreshes the list.
 */
public final class DecrementCountClickListener implements View.OnClickListener {
    public final TimetableAdapter adapter;

    public DecrementCountClickListener(TimetableAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View view) {
        TimetableManager timetable = TimetableManager.instance;
        // Nothing bounds the count here, so 0 drops to -1, the value reset code uses for unset.
        timetable.weeks.get(adapter.dayIndex).dividerIndex = timetable.weeks.get(adapter.dayIndex).dividerIndex - 1;
        timetable.storage.saveWeeklyTimetable();
        timetable.broadcastTimeTick();
        adapter.notifyDataSetChanged();
    }
}
