/*
 * A plain data holder that listeners and the manager read and write in place; with no methods of
 * its own, it leaves keeping the index fields within lessons to the code that sets them.
 */
package app.timetable.ui;

import java.util.ArrayList;

/**
 * One day's lessons with its on/off flag, divider and counted range. Index fields are -1 when
 * unset; ScheduleStorage stores them under "Disable", "DividerIndex", "SkipTimeBeforeId" and
 * "SkipTimeAfterId".
 */
public class DaySchedule {
    /**
     * Starts empty rather than null, so callers can clear and add to it without a check.
     */
    public ArrayList<Lesson> lessons = new ArrayList<>();
    public boolean disabled = false;
    /**
     * Numbering restarts and the divider shows at this lesson.
     */
    public int dividerIndex = -1;
    /**
     * The "time to" lesson: the first lesson counted.
     */
    public int skipBeforeId = -1;
    /**
     * The last lesson counted.
     */
    public int skipAfterId = -1;
    /**
     * Display title; not stored.
     */
    public String title;
}
