/*
 * Pairs a title with a list of eight DaySchedule objects; each instance starts with its own fresh
 * days.
 */
package app.timetable.ui;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * A titled set of eight day schedules.
 */
public class ScheduleTemplate {
    public ArrayList<DaySchedule> days = new ArrayList<>(Arrays.asList(new DaySchedule(), new DaySchedule(),
            new DaySchedule(), new DaySchedule(), new DaySchedule(), new DaySchedule(), new DaySchedule(), new DaySchedule()));

    public String title;
}
