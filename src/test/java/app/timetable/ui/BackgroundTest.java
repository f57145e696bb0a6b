/*
 * Robolectric tests of the app's background timing. They cover the timer service's minute ticks
 * and notification, the service timer's wake lock and screen-off alarm, the lesson alert with its
 * sound, vibration and torch, the recompute after clock and date changes, and the per-second
 * thread of a lesson's last minute. Each test starts from AppDay.reset and a launched activity,
 * and sets the clock through timeOffset or currentMinute.
 */
package app.timetable.ui;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.PowerManager;
import android.os.Vibrator;

import app.flashlight.TorchController;

import com.valbetor.callschedule.R;
import com.valbetor.classtimetable.service.TimerService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class BackgroundTest {
    private TimetableManager m;
    private Application app;

    /**
     * Runs before each test, and reset comes first so the activity starts over a clean manager.
     */
    @Before
    public void day() {
        AppDay.reset();
        m = TimetableManager.instance;
        app = RuntimeEnvironment.getApplication();
        AppDay.start();
    }

    /** The offset that makes the real clock read the given minute, as the time-zone setting does. */
    private static int offsetFor(int minute) {
        // Example: at 14:05 the real clock reads 845, so offsetFor(550) returns -295 and the
        // shifted clock reads 550, which is 9:10.
        Calendar c = Calendar.getInstance();
        return minute - (c.get(Calendar.HOUR_OF_DAY) * 60 + c.get(Calendar.MINUTE));
    }

    @Test
    public void timerServiceTicksTheCountdownAndShowsItsNotification() {
        AppDay.everyDay(AppDay.lesson("Химия", "", "", 600, 680));
        // With timerType 0, the service registers a time-tick receiver, which the assert below
        // checks; the service timer in the next test has none.
        m.storage.timerType = 0;
        m.storage.timerNotification = true;
        m.storage.notificationEnabled = false;
        ServiceController<TimerService> sc = Robolectric.buildService(TimerService.class).create();
        TimerService service = sc.get();
        assertNotNull(service.timeTickReceiver);
        m.timeOffset = offsetFor(550);
        m.updateCurrentMinute();
        m.updateCurrentLesson();
        // At 550, 50 minutes remain until the lesson starts at 600.
        assertEquals("50мин", m.remainingText);

        m.timeOffset = offsetFor(560);
        // The tick goes through the service's receiver, which reads the clock at the new offset:
        // at 560, 40 minutes remain and the next event is still the start at 600.
        app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        shadowOf(getMainLooper()).idle();
        assertEquals(600, m.nextEventMinute);
        assertEquals("40мин", m.remainingText);
        // With timerNotification on, the tick also puts the service in the foreground with a
        // notification.
        assertTrue(service.foregroundStarted);
        assertNotNull(shadowOf(service).getLastForegroundNotification());

        m.storage.timerNotification = false;
        // Once the setting is off, updateNotification takes the service out of the foreground.
        service.updateNotification();
        assertFalse(service.foregroundStarted);

        // A normal start comes first, and then the stopforeground action makes the service stop
        // itself.
        sc.startCommand(0, 1);
        service.onStartCommand(new Intent("com.valbetor.classtimetable.library.stopforeground"), 0, 2);
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void serviceTimerHoldsAWakeLockAndEnergySavingSetsOneAlarmWhenTheScreenGoesOff() {
        AppDay.everyDay(AppDay.lesson("", "", "", 600, 680));
        // timerType 1 holds a wake lock instead of a tick receiver while energy saving is off.
        m.storage.timerType = 1;
        m.storage.timerEnergySaving = false;
        TimerService service = Robolectric.buildService(TimerService.class).create().get();
        assertNull(service.timeTickReceiver);
        PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
        assertTrue(lock != null && lock.isHeld());

        m.storage.timerEnergySaving = true;
        // The changetimer action makes the service reread the settings, and with energy saving now
        // on, the wake lock is released.
        service.onStartCommand(new Intent("com.valbetor.classtimetable.library.changetimer"), 0, 1);
        assertFalse(lock.isHeld());
        // Energy saving then follows the screen: screen-off schedules exactly one alarm and
        // screen-on cancels it.
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(getMainLooper()).idle();
        AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        assertEquals(1, shadowOf(am).getScheduledAlarms().size());
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        shadowOf(getMainLooper()).idle();
        assertEquals(0, shadowOf(am).getScheduledAlarms().size());
    }

    @Test
    public void alertPostsOnceVibratesAndRefusesTheTorchWithoutCameraPermission() {
        AppDay.everyDay(AppDay.lesson("", "", "", 600, 680));
        m.storage.notificationEnabled = true;
        m.storage.notifySound = true;
        m.storage.notifyFlash = true;
        // With a five-minute alert before the 600 start, the alert falls at 595, so at 594 nothing
        // is posted yet.
        m.alertMinutes = 5;
        AppDay.at(594);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(0, shadowOf(nm).size());
        m.currentMinute = 595;
        // tick is called directly, as a minute tick would call it, after currentMinute has moved
        // to the alert minute.
        m.tick();
        assertEquals(1, shadowOf(nm).size());
        assertNotNull(shadowOf(nm).getNotification(m.notificationId));
        assertTrue(m.alarmShown);
        assertTrue(shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
        // No camera permission has been granted yet, so the torch request shows the
        // camera-permission toast instead.
        assertEquals(app.getString(R.string.toast_camera_permission), ShadowToast.getTextOfLatestToast());

        nm.cancelAll();
        // alarmShown stays set, so a second tick in the same minute posts nothing even after the
        // notification is cleared.
        m.tick();
        assertEquals(0, shadowOf(nm).size());

        // The controller is tried alone with type 1: first without permission, then with the
        // permission and one back camera that has a flash, and at that point startFlash starts its
        // flash thread.
        TorchController torch = new TorchController(app, 1);
        torch.startFlash(true, true);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        CameraCharacteristics flash = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(flash).set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_BACK);
        shadowOf(flash).set(CameraCharacteristics.FLASH_INFO_AVAILABLE, true);
        shadowOf((CameraManager) app.getSystemService(Context.CAMERA_SERVICE)).addCamera("0", flash);
        torch.startFlash(true, true);
        assertNotNull(torch.flashThread);
        // Ends the flash that was begun above.
        torch.resetActive();
    }

    @Test
    public void clockChangesRecomputeAndMidnightRecomputesTheDay() throws Exception {
        AppDay.everyDay(AppDay.lesson("", "", "", 600, 680));
        m.storage.notificationEnabled = false;
        m.startTimerService();
        m.timeOffset = offsetFor(620);
        m.currentMinute = -5; // the minute before the clock was set
        app.sendBroadcast(new Intent(Intent.ACTION_TIME_CHANGED));
        shadowOf(getMainLooper()).idle();
        // 620 falls inside the 600–680 lesson, which the manager marks with partIndex 1, and the
        // next event is the end at 680.
        assertEquals(1, m.partIndex);
        assertEquals(680, m.nextEventMinute);

        m.lessonIndex = -1;
        m.nextEventMinute = -1;
        m.currentMinute = 1;
        // Minute 1 is just after midnight, and the tick, starting from cleared fields, finds the
        // first lesson with its 600 start as the next event.
        m.tick();
        assertEquals(0, m.lessonIndex);
        assertEquals(600, m.nextEventMinute);

        TimeZone zone = TimeZone.getDefault();
        try {
            m.timeOffset = 0;
            m.currentMinute = -5;
            while (Calendar.getInstance().get(Calendar.SECOND) >= 57) Thread.sleep(200);
            // The signs in Etc zone names are inverted: Etc/GMT+12 is twelve hours behind UTC, and
            // Etc/GMT-12 is twelve hours ahead.
            TimeZone.setDefault(TimeZone.getTimeZone("Etc/GMT+12"));
            app.sendBroadcast(new Intent(Intent.ACTION_TIME_CHANGED));
            shadowOf(getMainLooper()).idle();
            int today = m.dayIndex;
            // The same clock time a day later, as when the date is set by hand.
            TimeZone.setDefault(TimeZone.getTimeZone("Etc/GMT-12"));
            app.sendBroadcast(new Intent(Intent.ACTION_TIME_CHANGED));
            shadowOf(getMainLooper()).idle();
            // Example: day 7 gives 7 % 7 + 1 = 1, and day 3 gives 4, so the expected index wraps
            // from the last day back to the first.
            assertEquals(today % 7 + 1, m.dayIndex);
        } finally {
            // The default zone is restored even when an assert fails, so later tests see the real
            // zone.
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void lastMinuteCountsSecondsUntilItIsAskedToStop() throws Exception {
        AppDay.everyDay(AppDay.lesson("", "", "", 600, 680));
        m.storage.notificationEnabled = false;
        // The thread ends by itself in the clock's last second, so that second is waited out.
        while (Calendar.getInstance().get(Calendar.SECOND) >= 57) Thread.sleep(200);
        // At 599, one minute before the 600 start, the manager runs a TickThread that counts
        // seconds.
        AppDay.at(599);
        TimetableManager.TickThread thread = m.tickThread;
        assertNotNull(thread);
        // stopRequested asks the thread to end, and join waits up to three seconds; after that the
        // thread must be gone and the manager's field cleared.
        thread.stopRequested = true;
        thread.join(3000);
        assertFalse(thread.isAlive());
        assertNull(m.tickThread);
        // The last text shown counts seconds and ends with the string resource for a second.
        assertTrue(m.remainingText.endsWith(app.getString(R.string.second)));
    }
}
