/*
 * Edits one time of one lesson through a system time picker. showTimePicker records which day,
 * lesson and time slot to edit, along with its minute value, and then shows the dialog.
 * onCreateDialog turns the minute value into hours and minutes, taking saved state back if the
 * dialog was recreated. onTimeSet writes the new value, sorts that lesson's times and then the
 * day's lessons, saves, broadcasts a refresh and recomputes the current lesson.
 */
package app.timetable.ui;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.widget.TimePicker;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import java.util.Collections;
import java.util.Comparator;

public class TimeSlotPickerDialog extends DialogFragment implements TimePickerDialog.OnTimeSetListener {
    /**
     * Minutes since midnight for the time being edited; entryIndex is the lesson's position and
     * timeIndex the slot in its times array.
     */
    public int minutesOfDay;
    public int entryIndex;
    public int timeIndex;
    public int dayIndex = 0;

    /**
     * Loads the selected time and shows this dialog.
     */
    public void showTimePicker(FragmentManager manager, int dayIndex, String tag, int timeIndex, int entryIndex) {
        this.dayIndex = dayIndex;
        // The starting value is read before show(), so the indexes must be valid at this point or
        // this line throws.
        this.minutesOfDay = TimetableManager.instance.weeks.get(dayIndex).lessons.get(entryIndex).times[timeIndex];
        this.entryIndex = entryIndex;
        this.timeIndex = timeIndex;
        this.show(manager, tag);
    }

    /**
     * The keys must match those read back in onCreateDialog.
     */
    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("minutesOfDay", minutesOfDay);
        outState.putInt("entryIndex", entryIndex);
        outState.putInt("timeIndex", timeIndex);
        outState.putInt("dayIndex", dayIndex);
    }

    @Override
    public Dialog onCreateDialog(Bundle bundle) {
        // A dialog recreated after rotation or a process restore takes back the time it was
        // opened for.
        if (bundle != null && bundle.containsKey("entryIndex")) {
            minutesOfDay = bundle.getInt("minutesOfDay");
            entryIndex = bundle.getInt("entryIndex");
            timeIndex = bundle.getInt("timeIndex");
            dayIndex = bundle.getInt("dayIndex");
        }
        // For example, 615 minutes becomes hours 10 and minutes 15.
        int hours = this.minutesOfDay / 60;
        int remainder = this.minutesOfDay % 60;
        return new TimePickerDialog(getActivity(), this, hours, remainder, DateFormat.is24HourFormat(getActivity()));
    }

    @Override
    public void onTimeSet(TimePicker view, int hours, int minutes) {
        try {
            int sorted = 0;
            DaySchedule day = TimetableManager.instance.weeks.get(this.dayIndex);
            int[] times = day.lessons.get(this.entryIndex).times;

            // The chosen time is written first and the array is sorted afterwards, so a start set
            // later than the end swaps places. For example, {540, 585} with slot 0 set to 600 ends
            // as {585, 600}.
            times[this.timeIndex] = (hours * 60) + minutes;
            int length = times.length;
            int pass = 0;
            // Bubble sort the lesson's times in ascending order
            while (sorted == 0) {
                sorted = 1;
                pass++;
                // Each pass moves the largest remaining value to the end, so the range shrinks by
                // one per pass. With one time or none, the loop body never runs and sorted stays
                // 1.
                for (int index = 0; index < (length - pass); index++) {
                    if (times[index] > times[index + 1]) {
                        int swap = times[index];
                        times[index] = times[index + 1];
                        times[index + 1] = swap;
                        sorted = 0;
                    }
                }
            }
            day.lessons.get(this.entryIndex).times = times;
            // Lessons are reordered by their last time, so after this the same entryIndex may
            // point to a different lesson.
            Collections.sort(day.lessons, new Comparator<Lesson>() {
                @Override
                public int compare(Lesson lesson, Lesson lesson2) {
                    return Integer.valueOf(lesson.times[lesson.times.length - 1]).compareTo(lesson2.times[lesson2.times.length - 1]);
                }
            });
            TimetableManager.instance.storage.saveWeeklyTimetable();
            Intent intent = new Intent("com.valbetor.classtimetable.library.SETTINGSCHANGED_EVENT");
            intent.putExtra("update_list", "");
            getActivity().sendBroadcast(intent);
            TimetableManager.instance.updateCurrentLesson();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
