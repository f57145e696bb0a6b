/*
 * Test helper that puts the shared TimetableManager into a known state, fills every day slot with
 * the given lessons, starts the main activity under Robolectric and moves the clock. The tests
 * call reset before start and put their lessons in after it.
 */
package app.timetable.ui;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import androidx.core.content.FileProvider;
import androidx.viewpager2.widget.ViewPager2;

import com.valbetor.callschedule.R;
import com.valbetor.callschedule.TSActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

/**
 * Test helper: a fresh manager for each test and a user's day of lessons on every day slot.
 */
public final class AppDay {
    private AppDay() {
    }

    /** Forgets what an earlier test left in the shared manager. */
    public static void reset() {
        TimetableManager m = TimetableManager.instance;
        m.bound = false;
        m.active = false;
        m.tickThread = null;
        m.playerService = null;
        m.mediaController = null;
        m.timeOffset = 0;
        // -1 is the unset value for both the lesson index and the next event minute.
        m.lessonIndex = -1;
        m.nextEventMinute = -1;
        m.alarmShown = false;
        m.lostMessage = "";
        m.remainingText = "";
        m.is24Hour = true;
        m.entries.clear();
        // FileProvider keeps the folders of the first test that used it; each test has its own.
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
        // Eight slots are made, and everyDay fills every one of them.
        m.weeks = new ArrayList<>(Arrays.asList(new DaySchedule(), new DaySchedule(), new DaySchedule(),
                new DaySchedule(), new DaySchedule(), new DaySchedule(), new DaySchedule(), new DaySchedule()));
    }

    /**
     * times takes the lesson's minute values in order; for example, 600, 680 is a lesson from
     * 10:00 to 11:20. The varargs array is stored exactly as passed.
     */
    public static Lesson lesson(String title, String teacher, String room, int... times) {
        Lesson l = new Lesson();
        l.title = title;
        l.teacher = teacher;
        l.room = room;
        l.times = times;
        return l;
    }

    /** Puts the lessons on every day slot, so today has them whatever day it is. */
    public static void everyDay(Lesson... lessons) {
        for (DaySchedule day : TimetableManager.instance.weeks) {
            day.lessons.clear();
            // The same Lesson objects are shared by all the days, so changing one lesson changes
            // it on every day.
            day.lessons.addAll(Arrays.asList(lessons));
        }
    }

    public static ActivityController<TSActivity> start() {
        // setup drives the activity through create, start and resume, and idling the main looper
        // then runs the work posted during that.
        ActivityController<TSActivity> c = Robolectric.buildActivity(TSActivity.class).setup();
        shadowOf(getMainLooper()).idle();
        return c;
    }

    /** Shows the schedule page of a started app, with alerts off and a 24-hour clock. */
    public static ScheduleFragment schedulePage(TSActivity a) {
        ((ViewPager2) a.findViewById(R.id.pager)).setCurrentItem(1, false);
        shadowOf(getMainLooper()).idle();
        TimetableManager.instance.storage.notificationEnabled = false;
        TimetableManager.instance.is24Hour = true;
        return (ScheduleFragment) a.pagerAdapter.createFragment(1);
    }

    /** Sets the clock minute the way a tick sees it and recomputes the lesson. */
    public static void at(int minute) {
        // Example: at(594) with a lesson at 600 leaves the manager six minutes before that
        // lesson's start. The idle then runs the main-thread work the recompute posted.
        TimetableManager.instance.currentMinute = minute;
        TimetableManager.instance.updateCurrentLesson();
        shadowOf(getMainLooper()).idle();
    }
}
