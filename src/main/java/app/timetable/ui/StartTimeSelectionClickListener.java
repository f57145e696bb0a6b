package app.timetable.ui;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

import com.valbetor.callschedule.R;

/**
 * Toggles the tapped lesson as the day's "time to" lesson (skipBeforeId) and shows the resulting time message.
 */
public final class StartTimeSelectionClickListener implements View.OnClickListener {
    public final TimetableAdapter adapter;

    public StartTimeSelectionClickListener(TimetableAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View view) {
        // The tag holds the day index first, then the lesson index.
        int[] cellIndex = (int[]) view.getTag();
        TimetableManager timetable = TimetableManager.instance;

        DaySchedule day = timetable.weeks.get(cellIndex[0]);
        // Tapping the lesson that is already the "time to" lesson clears the mark to -1.
        if (day.skipBeforeId == cellIndex[1]) {
            day.skipBeforeId = -1;
        } else {
            day.skipBeforeId = cellIndex[1];
        }

        // A time-to after the skip-after moves skipAfterId onto the new time-to.
        if (((day.skipBeforeId != -1) & (day.skipAfterId != -1)) && (day.skipBeforeId > day.skipAfterId)) {
            day.skipAfterId = day.skipBeforeId;
        }

        timetable.storage.saveWeeklyTimetable();
        adapter.notifyDataSetChanged();
        timetable.updateCurrentLesson();

        // Lesson times are minutes of the day; the first one decides which message is shown.
        int[] time = timetable.weeks.get(cellIndex[0]).lessons.get(cellIndex[1]).times;
        // No message appears when no "time to" lesson is set.
        if (((timetable.lessonIndex != -1) & (timetable.weeks.get(cellIndex[0]).skipBeforeId != -1))) {
            if (timetable.nextEventMinute <= time[0]) {
                Toast.makeText(adapter.context, adapter.context.getString(R.string.time_to_title, timetable.lostMessage, timetable.remainingText), Toast.LENGTH_LONG).show();
                return;
            }
            Toast.makeText(adapter.context, adapter.context.getString(R.string.smaltime_to_title, timetable.lostMessage), Toast.LENGTH_LONG).show();
        } else if (((timetable.lessonIndex == -1) & (timetable.weeks.get(cellIndex[0]).skipBeforeId != -1))) {
            Toast.makeText(adapter.context, adapter.context.getString(R.string.notime_to_title), Toast.LENGTH_LONG).show();
        }
    }
}
