/*
 * Checks the main page and the manager's title, remaining-time and status text as the clock moves
 * through a day built with AppDay. Each test resets the app day, fills every day with lessons
 * given as start and end minutes of the day, and moves the clock with AppDay.at. Manager fields
 * such as the hour format or the title style are set before the AppDay.at call whose result should
 * show them.
 */
package app.timetable.ui;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import com.valbetor.callschedule.R;
import com.valbetor.callschedule.TSActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainPageTest {
    private TimetableManager m;

    @Before
    public void day() {
        AppDay.reset();
        m = TimetableManager.instance;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void mainPageShowsTheCurrentLessonAndThenTheDaysStatus() {
        TSActivity a = AppDay.start().get();
        AppDay.everyDay(AppDay.lesson("", "Иванов", "101", 480, 560), AppDay.lesson("Физика", "", "", 570, 650));
        m.storage.notificationEnabled = false;
        m.is24Hour = true;
        // Minute 510 falls inside the 480 to 560 lesson, so the page shows its end, 560, as 09:20,
        // with 50 minutes left.
        AppDay.at(510);
        View page = a.pagerAdapter.createFragment(0).getView();
        assertEquals("1 пара", text(page, R.id.title_lesson));
        assertEquals("09:20", text(page, R.id.time_end));
        assertEquals("50мин", text(page, R.id.time_left));
        assertEquals("Иванов", text(page, R.id.teacher));
        assertEquals("101", text(page, R.id.cab));
        assertEquals(View.GONE, page.findViewById(R.id.timestart_layout).getVisibility());

        m.is24Hour = false;
        // At 565, between lessons, the page shows the next lesson's 570 start in 12-hour form, and
        // that lesson's empty room and teacher hide the info row.
        AppDay.at(565);
        assertEquals("Физика", text(page, R.id.title_lesson));
        assertEquals("09:30 AM", text(page, R.id.time_start));
        assertEquals(View.GONE, page.findViewById(R.id.lesson_info_layout).getVisibility());

        AppDay.at(700);
        assertEquals(a.getString(R.string.no_edu_par), text(page, R.id.time_left));
        assertEquals(View.INVISIBLE, page.findViewById(R.id.title_lesson).getVisibility());
    }

    @Test
    public void titlesNumberFromTheDividerAndFollowThePartOfASplitLesson() {
        AppDay.start();
        AppDay.everyDay(AppDay.lesson("", "", "", 480, 515, 525, 560), AppDay.lesson("", "", "", 570, 650),
                AppDay.lesson("", "", "", 660, 700));
        // Divider index 1 makes lesson numbering restart at the second lesson.
        for (DaySchedule d : m.weeks) d.dividerIndex = 1;
        // Minute 520 is in the gap between the two parts of the split first lesson, so the next
        // event is the second part at 525.
        AppDay.at(520);
        assertEquals(2, m.partIndex);
        assertEquals(525, m.nextEventMinute);
        assertEquals("Начало второй части: 1 пара", m.titleText);
        AppDay.at(600);
        assertEquals("1 пара", m.titleText);
        m.titleStyle = 1;
        // The third lesson ends at 700, which leaves 20 minutes, and counted from the divider it
        // is number 2. At 400 the first start is 80 minutes away, so the text includes hours.
        AppDay.at(680);
        assertEquals("2 урок", m.titleText);
        assertEquals("20мин", m.remainingText);
        AppDay.at(400);
        assertEquals("01ч 20мин", m.remainingText);
    }

    @Test
    public void countedRangeSkipsLessonsBeforeTimeToAndAfterSkipAfter() {
        AppDay.start();
        AppDay.everyDay(AppDay.lesson("A", "", "", 480, 520), AppDay.lesson("B", "", "", 530, 570),
                AppDay.lesson("C", "", "", 580, 620));
        for (DaySchedule d : m.weeks) {
            d.skipBeforeId = 1;
            d.skipAfterId = 1;
        }
        // Skip indexes of 1 leave A out before the day and C after it. At 400 the current lesson
        // is B, and at 575, after B ends at 570, there is no current lesson.
        AppDay.at(400);
        assertEquals(1, m.lessonIndex);
        AppDay.at(575);
        assertEquals(-1, m.lessonIndex);
    }

    @Test
    public void statusTextNamesTheEmptyOrDisabledDayPerWeekMode() {
        AppDay.start();
        m.weekMode = 1;
        m.dayIndex = 3;
        assertEquals(m.context.getString(R.string.no_edu_insr), m.getStatusText());
        m.weeks.get(3).lessons.add(AppDay.lesson("", "", "", 480, 520));
        m.weeks.get(3).disabled = true;
        assertEquals(m.context.getString(R.string.no_edu_insr), m.getStatusText());
        m.weeks.get(3).disabled = false;
        m.nextEventMinute = -1;
        m.titleStyle = 1;
        assertEquals(m.context.getString(R.string.no_edu_urok), m.getStatusText());
        m.weekMode = 0;
        m.dayIndex = 0;
        assertEquals(m.context.getString(R.string.no_edu_week), m.getStatusText());
        m.dayIndex = 7;
        assertEquals(m.context.getString(R.string.no_edu_invsk), m.getStatusText());
    }
}
