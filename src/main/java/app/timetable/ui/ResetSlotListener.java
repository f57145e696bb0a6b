package app.timetable.ui;

import android.view.View;

// Сбрасывает lessonIndex дня на -1, сохраняет расписание и обновляет список.
public final class ResetSlotListener implements android.view.View.OnClickListener {
    public final TimetableAdapter adapter;
    public ResetSlotListener(TimetableAdapter a) { this.adapter = a; }

    @Override
    public final void onClick(View v) {
        // Clears the day's lessonIndex, saves, triggers broadcastTimeTick, then redraws the list.
        // There is no try block, so an exception here reaches the caller.
        TimetableManager.instance.weeks.get(adapter.dayIndex).dividerIndex = -1;
        TimetableManager.instance.storage.saveWeeklyTimetable();
        TimetableManager.instance.broadcastTimeTick();
        adapter.notifyDataSetChanged();
    }
}
