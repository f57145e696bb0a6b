/*
 * Removes the divider of the adapter's day by writing -1, the unset value DaySchedule uses, and
 * persists the week.
 */
package app.timetable.ui;

import android.view.View;

// Сбрасывает dividerIndex дня на -1, сохраняет расписание и обновляет список.
public final class DividerRemoveClickListener implements android.view.View.OnClickListener {
    /**
     * Supplies dayIndex to pick the day, and is the list notified only after the save.
     */
    public final TimetableAdapter adapter;
    public DividerRemoveClickListener(TimetableAdapter a) { this.adapter = a; }

    @Override
    public final void onClick(View v) {
        // Clears the day's dividerIndex, saves, triggers broadcastTimeTick, then redraws the list.
        // There is no try block, so an exception here reaches the caller.
        TimetableManager.instance.weeks.get(adapter.dayIndex).dividerIndex = -1;
        TimetableManager.instance.storage.saveWeeklyTimetable();
        TimetableManager.instance.broadcastTimeTick();
        adapter.notifyDataSetChanged();
    }
}
