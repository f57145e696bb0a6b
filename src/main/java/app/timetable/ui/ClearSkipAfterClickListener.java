/*
 * On click, clears the day's skipAfterId in the shared TimetableManager, saves, redraws the list
 * and recomputes the current lesson.
 */
package app.timetable.ui;

import android.view.View;

/**
 * Clears the "skip after" mark of the selected day.
 */
public final class ClearSkipAfterClickListener implements View.OnClickListener {
    /**
     * Supplies dayIndex, which picks the day in TimetableManager.instance.weeks, and is the list
     * redrawn after the change.
     */
    public final TimetableAdapter adapter;

    public ClearSkipAfterClickListener(TimetableAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View view) {
        TimetableManager timetable = TimetableManager.instance;
        // -1 marks no last counted lesson. The save comes first, then the list refresh and the
        // current-lesson update.
        timetable.weeks.get(adapter.dayIndex).skipAfterId = -1;
        timetable.storage.saveWeeklyTimetable();
        adapter.notifyDataSetChanged();
        timetable.updateCurrentLesson();
    }
}
