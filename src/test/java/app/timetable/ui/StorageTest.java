/*
 * Checks that the app's storage layer round-trips settings, the weekly timetable and the rating
 * counter across an activity restart, and that it reads older file layouts. Each test calls
 * AppDay.reset() first and then works on the shared TimetableManager.instance through its storage
 * object, so the tests depend on that reset. Files are written by hand into the cache, internal or
 * external folder. Then either a load method is called directly or the activity is started again,
 * and the test asserts on the manager's week list and fields. The last test drives TSActivity with
 * the MAIN_TAB extra and checks which pager page is shown.
 */
package app.timetable.ui;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;

import androidx.viewpager2.widget.ViewPager2;

import com.valbetor.callschedule.R;
import com.valbetor.callschedule.TSActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileWriter;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class StorageTest {
    /**
     * Taken from TimetableManager.instance after AppDay.reset(), so each test uses the instance
     * that is current once the reset has run.
     */
    private TimetableManager m;

    @Before
    public void day() {
        AppDay.reset();
        m = TimetableManager.instance;
    }

    /**
     * mkdirs comes first so that FileWriter can create the file inside folders that do not exist
     * yet. An existing file with the same name is overwritten.
     */
    private static void write(File dir, String name, String text) throws Exception {
        dir.mkdirs();
        try (FileWriter w = new FileWriter(new File(dir, name))) {
            w.write(text);
        }
    }

    @Test
    public void settingsTimetableAndRatingSurviveARestart() {
        ActivityController<TSActivity> c = AppDay.start();
        m.weeks.get(2).lessons.add(AppDay.lesson("Химия", "Иванов", "101", 480, 515, 525, 560));
        m.weeks.get(2).dividerIndex = 0;
        m.weeks.get(4).disabled = true;
        m.storage.eduType = 1;
        m.storage.bellEnabled = true;
        m.alertMinutes = 7;
        m.storage.ratingRunCount = 12;
        // All three save calls run before the restart; the assertions after the restart only pass
        // if each of these files is read back.
        m.storage.saveSettings();
        m.storage.saveWeeklyTimetable();
        m.storage.saveRating();
        assertTrue(new File(m.storage.cacheDir, "settings.js").exists());
        assertTrue(new File(m.storage.internalDir, "weekly_timetable.js").exists());
        // The first activity is fully torn down so that AppDay.start() below goes through loading
        // again rather than reusing live state.
        c.pause().stop().destroy();

        AppDay.reset();
        // Set to a different value before restarting, so the expected 7 can only come from the
        // saved settings file.
        m.alertMinutes = 5;
        AppDay.start();
        Lesson l = m.weeks.get(2).lessons.get(0);
        assertEquals("Иванов", l.teacher);
        assertEquals("101", l.room);
        assertEquals(4, l.times.length);
        assertEquals(0, m.weeks.get(2).dividerIndex);
        assertTrue(m.weeks.get(4).disabled);
        assertEquals(1, m.storage.eduType);
        // titleStyle is never set in this test; the expected 1 follows from the loaded eduType of
        // 1.
        assertEquals(1, m.titleStyle);
        assertTrue(m.storage.bellEnabled);
        assertEquals(7, m.alertMinutes);
        // 12 was saved and 13 is expected, so one restart adds exactly one run to the counter.
        assertEquals(13, m.storage.ratingRunCount);
    }

    @Test
    public void versionOneTimetableLoadsWithItsMarksFromSettings() throws Exception {
        AppDay.start();
        File dir = m.storage.cacheDir;
        String day = "[{\"title\":\"A\",\"cab\":\"1\",\"teacher\":\"T\",\"arr\":[480,520]},"
                + "{\"title\":\"B\",\"cab\":\"2\",\"teacher\":\"U\",\"arr\":[530,570]}]";
        write(dir, "timetable.js", "{\"TimeList\":" + day + ",\"TimeListPN\":" + day + ",\"TimeListVT\":[],"
                + "\"TimeListSR\":[],\"TimeListCHT\":[],\"TimeListPT\":[],\"TimeListSB\":[],\"TimeListVSK\":[]}");
        // Each value is a comma-separated list with one entry per day. "1,0" gives day 0 a
        // skipBeforeId of 1 and day 1 a value of 0. "-1,1" gives day 1 a dividerIndex of 1.
        write(dir, "settings.js", "{\"SkipTimeBeforeId\":\"1,0\",\"DividerIndex\":\"-1,1\"}");
        m.storage.loadWeeklyTimetable(dir);
        assertEquals(2, m.weeks.get(1).lessons.size());
        assertEquals("U", m.weeks.get(1).lessons.get(1).teacher);
        assertEquals(1, m.weeks.get(0).skipBeforeId);
        assertEquals(1, m.weeks.get(1).dividerIndex);
        // The settings file has no skip-after key, so day 0 is expected to fall back to -1.
        assertEquals(-1, m.weeks.get(0).skipAfterId);
        assertTrue(m.weeks.get(2).lessons.isEmpty());
    }

    @Test
    public void firstFolderHoldingTheFilesIsReadAndOldTemplatesStillLoad() throws Exception {
        File root = Environment.getExternalStorageDirectory();
        write(new File(root, "callschedule"), "settings.js", "{\"edu_type\":0,\"schedule_type\":1,\"time_zone\":0,"
                + "\"notify_time\":4,\"notification\":true,\"notify_sound\":false,\"bell\":false,\"bell_vibro\":false}");
        AppDay.start();
        // The settings file sits under "callschedule", yet externalDir is expected to resolve to
        // "classtimetable", while notify_time 4 is still picked up from the first file.
        assertEquals(new File(root, "classtimetable"), m.storage.externalDir);
        assertEquals(4, m.alertMinutes);
        write(m.storage.externalDir, "settings.js", "{\"edu_type\":1,\"schedule_type\":0,\"time_zone\":0,"
                + "\"notify_time\":3,\"notification\":true,\"notify_sound\":false,\"bell\":false,\"bell_vibro\":false}");
        write(m.storage.internalDir, "settings.js", "{\"edu_type\":0,\"schedule_type\":1,\"time_zone\":0,"
                + "\"notify_time\":9,\"notification\":false,\"notify_sound\":false,\"bell\":false,\"bell_vibro\":false}");
        // bound is cleared before start() is called again. The expected eduType 1 and 3 minutes
        // come from the external file, not from the internal one's 9.
        m.bound = false;
        m.start();
        assertEquals(1, m.storage.eduType);
        assertEquals(3, m.alertMinutes);

        // This is the older template list layout: a "list" of entries, each holding a title and
        // one "arr" of lessons whose own "arr" holds minute times.
        write(m.storage.internalDir, "mytemplates.js", "{\"list\":[{\"title\":\"Old\",\"arr\":[{\"title\":\"\","
                + "\"cab\":\"\",\"teacher\":\"\",\"arr\":[480,525]}]}]}");
        m.storage.loadTemplates();
        assertEquals(1, m.entries.size());
        assertEquals("Old", m.entries.get(0).title);
        assertEquals(525, m.entries.get(0).days.get(0).lessons.get(0).times[1]);
    }

    @Test
    public void mainTabExtraOpensTheMainOrSchedulePage() {
        Intent intent = new Intent().putExtra("MAIN_TAB", 1);
        ActivityController<TSActivity> c = Robolectric.buildActivity(TSActivity.class, intent).setup();
        ViewPager2 pager = c.get().findViewById(R.id.pager);
        // The page switch for the first intent is expected only after the main looper has run for
        // a while. The later newIntent calls are checked at once.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(1, pager.getCurrentItem());
        c.newIntent(new Intent().putExtra("MAIN_TAB", 0));
        assertEquals(0, pager.getCurrentItem());
        c.newIntent(new Intent().putExtra("MAIN_TAB", 1));
        assertEquals(1, pager.getCurrentItem());
        assertFalse(m.weeks.isEmpty());
    }
}
