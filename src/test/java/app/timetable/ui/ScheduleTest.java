/*
 * Exercises the schedule page against the manager's week list: its day tabs, lesson rows and add
 * button, the lesson edit dialog, the time picker, the settings dialog and file loading. The
 * set-up method resets the app day, starts the activity and opens the schedule page. day() reads
 * the selected tab's tag, which is the week-list index the page edits. Dialogs opened by clicks
 * are shown through fragment transactions, so the main looper is idled before their views are
 * read.
 */
package app.timetable.ui;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.valbetor.callschedule.R;
import com.valbetor.callschedule.TSActivity;
import com.valbetor.classtimetable.components.CustomTabLayout;
import com.valbetor.classtimetable.library.TemplateActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileWriter;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ScheduleTest {
    private TimetableManager m;
    private TSActivity a;
    private ScheduleFragment page;

    @Before
    public void schedulePage() {
        AppDay.reset();
        m = TimetableManager.instance;
        a = AppDay.start().get();
        page = AppDay.schedulePage(a);
    }

    /**
     * The day is the selected tab's tag, not its position. The last tab test checks that the
     * adapter uses the same value.
     */
    private int day() {
        return ((CustomTabLayout) page.getView().findViewById(R.id.tabs)).getTabTag(page.tabLayout.getSelectedTabPosition());
    }

    /**
     * Builds a new row view from the page's adapter with no view to reuse, so each call shows the
     * lesson data as it is at that moment.
     */
    private View row(int position) {
        ListView list = page.getView().findViewById(R.id.listView1);
        return page.adapter.getView(position, null, list);
    }

    /**
     * Clicks the row's edit button and idles the looper so the dialog's view exists before it is
     * returned. Callers then click one button, and that button acts on this row's lesson.
     */
    private EditLessonDialog openEdit(int position) {
        row(position).findViewById(R.id.edit).performClick();
        shadowOf(getMainLooper()).idle();
        EditLessonDialog d = page.adapter.editDialog;
        assertNotNull(d.getView());
        return d;
    }

    @Test
    public void addButtonAppendsAfterTheLastLessonUpToMidnight() {
        // On an empty day the first press gives 480 to 560. Each later press appends after the
        // last lesson: in the first style a 90-minute lesson 10 minutes later (570 to 660). With
        // title style 1 it is a 45-minute lesson 5 minutes after the split lesson ends at 660 (665
        // to 710).
        int d = day();
        View plus = page.getView().findViewById(R.id.bAddString2);
        plus.performClick();
        plus.performClick();
        assertArrayEquals(new int[]{480, 560}, m.weeks.get(d).lessons.get(0).times);
        assertArrayEquals(new int[]{570, 660}, m.weeks.get(d).lessons.get(1).times);
        m.weeks.get(d).lessons.get(1).times = new int[]{570, 610, 620, 660};
        m.titleStyle = 1;
        plus.performClick();
        assertArrayEquals(new int[]{665, 710}, m.weeks.get(d).lessons.get(2).times);
        // A lesson ending at 1400 leaves no room for another 5 + 45 minutes before 1440, so this
        // press adds nothing.
        m.weeks.get(d).lessons.get(2).times = new int[]{1300, 1400};
        plus.performClick();
        assertEquals(3, m.weeks.get(d).lessons.size());
        shadowOf(getMainLooper()).idle();
        assertEquals(View.VISIBLE, page.getView().findViewById(R.id.listView1).getVisibility());
    }

    @Test
    public void editDialogSavesFieldsSplitsAndCombines() {
        int d = day();
        m.weeks.get(d).lessons.add(AppDay.lesson("", "", "", 480, 560));
        EditLessonDialog dialog = openEdit(0);
        ((EditText) dialog.getView().findViewById(R.id.etlesson)).setText("Химия");
        ((EditText) dialog.getView().findViewById(R.id.etcab)).setText("101");
        ((EditText) dialog.getView().findViewById(R.id.etteacher)).setText("Иванов");
        dialog.getView().findViewById(R.id.ok).performClick();
        Lesson l = m.weeks.get(d).lessons.get(0);
        assertEquals("Химия", l.title);
        assertEquals("101", l.room);
        assertEquals("Иванов", l.teacher);
        View r = row(0);
        assertEquals(a.getString(R.string.title_cab, "101"), ((TextView) r.findViewById(R.id.cab)).getText().toString());
        assertEquals(a.getString(R.string.title_teacher, "Иванов"), ((TextView) r.findViewById(R.id.teacher)).getText().toString());

        // Combine toggles the first lesson between one span and two parts with a 10-minute break
        // (480 to 515 and 525 to 560). Add inserts 570 to 660 after it, and remove drops the first
        // lesson.
        openEdit(0).getView().findViewById(R.id.dialog_combine).performClick();
        assertArrayEquals(new int[]{480, 515, 525, 560}, m.weeks.get(d).lessons.get(0).times);
        openEdit(0).getView().findViewById(R.id.dialog_add).performClick();
        assertArrayEquals(new int[]{570, 660}, m.weeks.get(d).lessons.get(1).times);
        openEdit(0).getView().findViewById(R.id.dialog_combine).performClick();
        assertArrayEquals(new int[]{480, 560}, m.weeks.get(d).lessons.get(0).times);
        openEdit(0).getView().findViewById(R.id.dialog_remove).performClick();
        assertEquals(1, m.weeks.get(d).lessons.size());
        assertArrayEquals(new int[]{570, 660}, m.weeks.get(d).lessons.get(0).times);
    }

    @Test
    public void timeToAndSkipAfterStayOrderedAndTheDividerMoves() {
        int d = day();
        m.weeks.get(d).lessons.add(AppDay.lesson("", "", "", 480, 520));
        m.weeks.get(d).lessons.add(AppDay.lesson("", "", "", 530, 570));
        m.weeks.get(d).lessons.add(AppDay.lesson("", "", "", 580, 620));
        // Skip-after on row 2 and time-to on row 1 set the day's two indexes. Skip-after on row 0
        // must still leave time-to at or before skip-after.
        openEdit(2).getView().findViewById(R.id.dialog_skiplesson).performClick();
        assertEquals(2, m.weeks.get(d).skipAfterId);
        openEdit(1).getView().findViewById(R.id.dialog_timeto).performClick();
        assertEquals(1, m.weeks.get(d).skipBeforeId);
        openEdit(0).getView().findViewById(R.id.dialog_skiplesson).performClick();
        assertTrue(m.weeks.get(d).skipBeforeId <= m.weeks.get(d).skipAfterId);
        openEdit(1).getView().findViewById(R.id.divider_button).performClick();
        assertEquals(1, m.weeks.get(d).dividerIndex);

        // A dialog built by hand with readOnly set hides the time-to and divider controls.
        EditLessonDialog viewOnly = new EditLessonDialog();
        viewOnly.weekDay = d;
        viewOnly.lessonIndex = 1;
        viewOnly.readOnly = true;
        viewOnly.show(a.getSupportFragmentManager(), "view");
        shadowOf(getMainLooper()).idle();
        assertNotEquals(View.VISIBLE, viewOnly.getView().findViewById(R.id.timeto_group).getVisibility());
        assertNotEquals(View.VISIBLE, viewOnly.getView().findViewById(R.id.divider_group).getVisibility());
    }

    @Test
    public void tappingARowTogglesTimeToWithItsToast() {
        int d = day();
        m.weeks.get(d).lessons.add(AppDay.lesson("", "", "", 480, 520));
        m.weeks.get(d).lessons.add(AppDay.lesson("", "", "", 530, 570));
        // Minute 400 is before both lessons. Tapping a row's time area sets its time-to index and
        // shows a toast, and a second tap sets the index back to -1.
        m.currentMinute = 400;
        row(1).findViewById(R.id.time_layout).performClick();
        assertEquals(1, m.weeks.get(d).skipBeforeId);
        assertNotNull(ShadowToast.getTextOfLatestToast());
        row(1).findViewById(R.id.time_layout).performClick();
        assertEquals(-1, m.weeks.get(d).skipBeforeId);
    }

    @Test
    public void pickedTimeKeepsTimesAndLessonsSorted() {
        int d = day();
        m.weeks.get(d).lessons.add(AppDay.lesson("A", "", "", 480, 520));
        m.weeks.get(d).lessons.add(AppDay.lesson("B", "", "", 530, 570));
        // Tapping row 0's end time opens the picker at that end, minute 520.
        row(0).findViewById(R.id.time_end).performClick();
        shadowOf(getMainLooper()).idle();
        TimeSlotPickerDialog picker = page.adapter.timeDialog;
        assertNotNull(picker);
        assertEquals(520, picker.minutesOfDay);
        // 10:00 is minute 600. A now ends at 600, after B's 570, so the list reorders with B first
        // and A's times become 480 to 600.
        picker.onTimeSet(null, 10, 0);
        assertEquals("B", m.weeks.get(d).lessons.get(0).title);
        assertArrayEquals(new int[]{480, 600}, m.weeks.get(d).lessons.get(1).times);

        row(0).findViewById(R.id.time_end).performClick();
        shadowOf(getMainLooper()).idle();
        // Recreating the activity checks that an open picker, found in the new activity's fragment
        // manager, keeps its minute and still edits the right lesson. 9:50 becomes 590 on B, which
        // stays ahead of A.
        a.recreate();
        shadowOf(getMainLooper()).idle();
        TimeSlotPickerDialog restored = null;
        for (Fragment f : ((TSActivity) m.activity).getSupportFragmentManager().getFragments())
            if (f instanceof TimeSlotPickerDialog) restored = (TimeSlotPickerDialog) f;
        assertEquals(570, restored.minutesOfDay);
        restored.onTimeSet(null, 9, 50);
        assertArrayEquals(new int[]{530, 590}, m.weeks.get(d).lessons.get(0).times);
        assertArrayEquals(new int[]{480, 600}, m.weeks.get(d).lessons.get(1).times);
    }

    @Test
    public void settingsDialogRefusesToTurnEveryDayOff() {
        page.getView().findViewById(R.id.btimetable_settings).performClick();
        shadowOf(getMainLooper()).idle();
        TimetableSettingsDialogFragment s = page.settingsDialog;
        View v = s.getView();
        int[] ids = {R.id.swVskBefore, R.id.swWeekdays, R.id.swPn, R.id.swVt, R.id.swSr, R.id.swCht, R.id.swPt,
                R.id.swSb, R.id.swVsk};
        // All day switches are turned off, and saving must still leave at least one day on.
        for (int id : ids) ((android.widget.Switch) v.findViewById(id)).setChecked(false);
        v.findViewById(R.id.ok).performClick();
        boolean anyOn = false;
        for (DaySchedule day : m.weeks) anyOn |= !day.disabled;
        assertTrue(anyOn);
        ((android.widget.Switch) v.findViewById(R.id.swSb)).setChecked(true);
        v.findViewById(R.id.ok).performClick();
        assertFalse(m.weeks.get(6).disabled);
        // Resetting and restarting the manager checks that the day flags were stored and not only
        // held in memory.
        AppDay.reset();
        m.start();
        assertTrue(m.weeks.get(1).disabled);
        assertFalse(m.weeks.get(6).disabled);
    }

    /**
     * A down at x 300 and an up at x 100 ten milliseconds later form a leftward swipe. Idling 100
     * ms lets the resulting tab change run.
     */
    private static void swipe(View v) {
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 300, 100, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 100, 100, 0));
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    @Test
    public void tabsFollowWeekModeAndDisabledDaysAndASwipeMovesToTheNextVisibleTab() {
        CustomTabLayout tabs = page.tabLayout;
        // Week mode 0, with day 6 disabled and only day 0 holding a lesson. The settings-changed
        // broadcast with schedule_type refreshes the tab strip, after which tab 1 stays visible
        // and tabs 2 and 7 are hidden.
        m.weekMode = 0;
        m.weeks.get(6).disabled = true;
        m.weeks.get(0).lessons.add(AppDay.lesson("", "", "", 480, 520));
        tabs.getTabAt(1).select();
        a.sendBroadcast(new Intent("com.valbetor.classtimetable.library.SETTINGSCHANGED_EVENT").putExtra("schedule_type", ""));
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(tabs.isTabVisible(1));
        assertFalse(tabs.isTabVisible(2));
        assertFalse(tabs.isTabVisible(7));

        // With pager type 1 and its broadcast, a swipe on a row or on the page's container moves
        // to the next visible tab that findAdjacentTab reports.
        m.storage.viewpagerType = 1;
        a.sendBroadcast(new Intent("com.valbetor.classtimetable.library.SETTINGSCHANGED_EVENT").putExtra("viewpager_type", ""));
        shadowOf(getMainLooper()).idle();
        int next = page.findAdjacentTab(true, 1);
        ListView list = page.getView().findViewById(R.id.listView1);
        swipe(list.getChildAt(0).findViewById(R.id.time_layout));
        assertEquals(next, tabs.getSelectedTabPosition());
        assertTrue(next != 1 && tabs.isTabVisible(next));
        swipe((View) page.getView().getParent());
        assertEquals(page.findAdjacentTab(true, next), tabs.getSelectedTabPosition());

        // After refreshList the adapter's day must match the selected tab's tag, even with the
        // manager's day index set to another value.
        m.dayIndex = 6;
        page.refreshList();
        assertEquals(day(), page.adapter.dayIndex);
    }

    @Test
    public void loadedFileFillsTheCurrentDayAndAWrongFileIsRefused() throws Exception {
        // The file holds a title and a list of lessons, each with a title, cab, teacher and times
        // array. Loaded with importAll off, it fills only the day given by currentSlot.
        File ct = new File(a.getCacheDir(), "week.ct");
        try (FileWriter w = new FileWriter(ct)) {
            w.write("{\"title\":\"T\",\"arr\":[{\"title\":\"A\",\"cab\":\"\",\"teacher\":\"\",\"arr\":[500,540]}]}");
        }
        a.currentSlot = 3;
        a.importAll = false;
        a.onActivityResult(1235, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(ct)));
        assertEquals(1, m.weeks.get(3).lessons.size());
        assertArrayEquals(new int[]{500, 540}, m.weeks.get(3).lessons.get(0).times);

        // A missing file with another extension ends in the error toast.
        a.onActivityResult(1235, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File(a.getCacheDir(), "week.txt"))));
        assertEquals(a.getString(R.string.title_error), ShadowToast.getTextOfLatestToast());

        File txt = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "week.txt");
        txt.getParentFile().mkdirs();
        txt.createNewFile();
        ShadowToast.reset();
        page.getView().findViewById(R.id.bDownload).performClick();
        shadowOf(getMainLooper()).idle();
        FragmentManager fm = page.settingsDialog.getParentFragmentManager();
        // The platform version is forced to 18 only while the load button is clicked, and the
        // finally block sets it to 35 even if the click throws, so the change does not outlast the
        // click.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 18);
        try {
            page.settingsDialog.getView().findViewById(R.id.load).performClick();
            shadowOf(getMainLooper()).idle();
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 35);
        }
        FilePickerDialogFragment picker = (FilePickerDialogFragment) fm.findFragmentByTag("");
        // A directory that does not exist still gives exactly one entry. Opening the real folder
        // and clicking the empty .txt file ends in the error toast.
        picker.loadDirectory(new File(txt.getParentFile(), "unreadable").getPath());
        assertEquals(1, picker.entryPaths.size());
        picker.loadDirectory(txt.getParent());
        int at = picker.entryPaths.indexOf(txt.getPath());
        picker.fileListView.performItemClick(null, at, at);
        assertEquals(a.getString(R.string.title_error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void settingsDialogRemovesTheDayAndSavesItAsATemplate() {
        int d = day();
        m.weeks.get(d).lessons.add(AppDay.lesson("A", "", "", 480, 520));
        page.getView().findViewById(R.id.btimetable_settings).performClick();
        shadowOf(getMainLooper()).idle();
        TimetableSettingsDialogFragment s = page.settingsDialog;
        // Tab 1 of the settings dialog saves the day as a template. OK starts an activity carrying
        // the name under the save extra, and starting that activity adds an entry with that title
        // that holds the day's one lesson.
        s.tabLayout.getTabAt(1).select();
        ((EditText) s.getView().findViewById(R.id.name2)).setText("Мой день");
        s.getView().findViewById(R.id.ok).performClick();
        Intent save = shadowOf(a).getNextStartedActivity();
        assertEquals("Мой день", save.getStringExtra("save"));
        TemplateActivity templates = Robolectric.buildActivity(TemplateActivity.class, save).setup().get();
        assertEquals("Мой день", m.entries.get(m.entries.size() - 1).title);
        assertEquals(1, m.entries.get(m.entries.size() - 1).days.get(0).lessons.size());
        templates.finish();

        // The remove button opens the settings dialog with its third tab shown, and remove_current
        // clears the day's lessons.
        page.getView().findViewById(R.id.bRemove).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals(View.VISIBLE, page.settingsDialog.getView().findViewById(R.id.tab3).getVisibility());
        page.settingsDialog.getView().findViewById(R.id.remove_current).performClick();
        assertTrue(m.weeks.get(d).lessons.isEmpty());
    }
}
