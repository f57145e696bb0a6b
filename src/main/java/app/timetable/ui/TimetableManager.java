/*
 * Holds the app's timetable state in one shared instance, works out from the clock which lesson
 * and which boundary of it comes next, and sends that state to three home-screen widget types, app
 * broadcasts and a pre-bell notification. attach must store a context before start, which loads
 * the timetable, settings and rating files, creates the theme helper, binds the player and timer
 * services and sets up the notification channel. updateCurrentLesson picks the day slot and the
 * first lesson with a boundary still ahead, and fills lessonIndex, partIndex and nextEventMinute.
 * tick turns those fields into countdown text, raises the alarm at alertMinutes and plays the bell
 * once the boundary is reached, then moves on to the next boundary. The widget updaters read only
 * these shared fields. release undoes the bindings that start made.
 */
package app.timetable.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.RemoteViews;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.app.NotificationCompat;

import app.flashlight.TorchController;

import com.valbetor.callschedule.R;
import com.valbetor.classtimetable.library.Widget;
import com.valbetor.classtimetable.library.WigetListService;
import com.valbetor.classtimetable.service.PlayerService;
import com.valbetor.classtimetable.service.TimerService;

import java.io.File;
import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;

public class TimetableManager {
    public static View.OnClickListener clickListener;
    @SuppressLint("StaticFieldLeak")
    public static final TimetableManager instance = new TimetableManager();
    /**
     * Registered by startTimerService and unregistered and nulled by stopTimerService. Null means
     * no receiver is currently registered.
     */
    public TimeChangeReceiver timeReceiver;
    public Context context;
    /**
     * Created by tick in the final minute before a boundary and signalled through its
     * stopRequested flag. tick creates a new thread only while this field is null.
     */
    public TickThread tickThread;
    public PlayerService playerService;
    /**
     * Set when PlayerService connects, and cleared on disconnect and in release.
     */
    public PlayerService.LocalBinder binder;
    /**
     * Non-null only after a successful connection to PlayerService. tick uses it to start the
     * bell, so no bell can play before the asynchronous bind completes.
     */
    public MediaControllerCompat mediaController;
    public MediaControllerCompat.Callback mediaCallback;
    public ServiceConnection serviceConnection;
    /**
     * The callbacks of this connection are empty. The binding only uses BIND_AUTO_CREATE to create
     * TimerService and keep it alive while bound.
     */
    public ServiceConnection timerConnection;
    public NotificationManager notificationManager;
    public ScheduleStorage storage;
    public ThemeManager themeHelper;
    public Class<?> mainActivityClass;
    public boolean active = false;
    /**
     * A Handler built with no looper argument uses the looper of the thread that constructs the
     * shared instance. tick posts an UpdateRunnable to it.
     */
    public Handler handler = new Handler();
    public ArrayList<ScheduleTemplate> entries = new ArrayList<>();
    /**
     * Eight day slots. When weekMode is 0, slot 0 serves Monday to Friday. Otherwise slots 1 to 6
     * are Monday to Saturday. Slot 7 is always Sunday.
     */
    public ArrayList<DaySchedule> weeks = new ArrayList<>(Arrays.asList(new DaySchedule(), new DaySchedule(), new DaySchedule(),
            new DaySchedule(), new DaySchedule(), new DaySchedule(), new DaySchedule(), new DaySchedule()));
    public boolean ready = true;
    public String[] callScheduleLinks = new String[]{
            "market://details?id=com.valbetor.callschedule",
            "https://play.google.com/store/apps/details?id=com.valbetor.callschedule"
    };
    public String[] proLinks = new String[]{
            "market://details?id=com.valbetor.classtimetable.pro",
            "https://play.google.com/store/apps/details?id=com.valbetor.classtimetable.pro"
    };
    public Activity activity = null;
    /**
     * Holds the formatted time of the next boundary while a lesson is pending, and the
     * run_app_title string after stopTimerService. When it is empty, the widgets show
     * getStatusText instead.
     */
    public String lostMessage = "";
    /**
     * The countdown shown on the widgets, for example "05" followed by the minutes string. When it
     * is empty, the widgets use their idle layout.
     */
    public String remainingText = "";
    public int pendingCount = 0;
    /**
     * Position of the pending lesson in the current day's list. The value -1 means no lesson is
     * pending.
     */
    public int lessonIndex = -1;
    /**
     * Selects which entry of the lesson's times array comes next. The widgets label parts 0 and 2
     * as starts and parts 1 and 3 as ends. Parts 2 and 3 exist only for lessons with more than two
     * times.
     */
    public int partIndex = -1;
    /**
     * Minute of the day of times[partIndex] for the pending lesson, or -1 when no lesson is
     * pending.
     */
    public int nextEventMinute = -1;
    public int dayIndex = 0;
    /**
     * A value of 0 selects the title_para and no_edu_par strings. Any other value selects the
     * title_urok and no_edu_urok strings.
     */
    public int titleStyle = 0;
    /**
     * A value of 0 makes Monday to Friday share slot 0. Any other value gives each day its own
     * slot.
     */
    public int weekMode = 1;
    /**
     * Minutes added to every clock reading. For example, 14:05 with an offset of 3 gives 848. The
     * sum is not wrapped, so 23:59 plus 5 gives 1444.
     */
    public int timeOffset = 0;
    /**
     * How many minutes before the next boundary tick raises the alarm notification.
     */
    public int alertMinutes = 5;
    /**
     * Minutes since midnight plus timeOffset. It is set by updateCurrentMinute and by
     * TimeChangeReceiver; tick and updateCurrentLesson only read it.
     */
    public int currentMinute = 0;
    /**
     * Used both as the notification channel's vibration pattern and as the pattern for the torch
     * vibration in showAlarm.
     */
    public long[] vibratePattern = {0L, 2000L};
    /**
     * Filled by start: index 0 is the shared weekday label, 1 to 6 hold Monday to Saturday, and 7
     * holds Sunday, matching the slots of weeks.
     */
    public String[] weekdayNames = {"", "", "", "", "", "", "", ""};
    public int delayCount = 0;
    public long[] alarmPattern = {500L, 6000L};
    public int silentCount = 0;
    public String tabName = "Main";
    public final Handler uiHandler = new Handler();
    /**
     * Set at the start of start and cleared at the end of release, so that each of them does its
     * work once per cycle.
     */
    public boolean bound = false;
    /**
     * Chooses between the 12-hour and 24-hour output of formatTime. It is refreshed in start and
     * on every time-change broadcast.
     */
    public boolean is24Hour = true;
    public String titleText = "";
    /**
     * Every alarm uses this one id, so a new alarm replaces the notification still showing from
     * the previous one.
     */
    public int notificationId = 101;
    /**
     * Stops showAlarm from firing twice for the same boundary. updateCurrentLesson resets it
     * whenever it picks a lesson.
     */
    public boolean alarmShown = false;

    /**
     * Does nothing unless start has run. The unbind calls use the same context field that start
     * bound with. Afterwards storage and themeHelper are null, so start must run again before
     * showAlarm, refreshTimetableTitle or the widget updaters can work.
     */
    public void release() {
        if (!bound)
            return;
        // Deleting the channel here pairs with its creation in start, and both use the same
        // channel id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            notificationManager.deleteNotificationChannel("notification_channel");
        binder = null;
        if (mediaController != null) {
            mediaController.unregisterCallback(mediaCallback);
            mediaController = null;
        }
        context.unbindService(serviceConnection);
        context.unbindService(timerConnection);
        bound = false;
        storage = null;
        themeHelper = null;
    }

    public void start() {
        if (bound)
            return;
        // The flag is set before any work, so a second call to start returns at once instead of
        // binding the services twice.
        bound = true;
        // currentMinute is filled before any loader or service callback can read it.
        updateCurrentMinute();
        is24Hour = DateFormat.is24HourFormat(context);
        // The short weekday array is indexed by the Calendar day constants: index 0 is unused, 1
        // is Sunday and 7 is Saturday.
        String[] days = DateFormatSymbols.getInstance(Locale.getDefault()).getShortWeekdays();
        // Sunday goes last, Monday to Saturday fill slots 1 to 6
        weekdayNames[7] = days[1];
        System.arraycopy(days, 2, weekdayNames, 1, 6);
        // Slot 0 gets the combined weekday label used for the shared Monday-to-Friday slot of
        // weekMode 0.
        weekdayNames[0] = context.getString(R.string.title_weekdays);
        storage = new ScheduleStorage(context);
        // The directories are searched in the order external, cache, internal. The first directory
        // holding either timetable file is loaded. If no directory holds one, no timetable is
        // loaded here.
        File timetableFile = new File(storage.externalDir, "timetable.js");
        File weeklyFile = new File(storage.externalDir, "weekly_timetable.js");
        if (timetableFile.exists() || weeklyFile.exists()) {
            storage.loadWeeklyTimetable(storage.externalDir);
        } else {
            timetableFile = new File(storage.cacheDir, "timetable.js");
            weeklyFile = new File(storage.cacheDir, "weekly_timetable.js");
            if (timetableFile.exists() || weeklyFile.exists()) {
                storage.loadWeeklyTimetable(storage.cacheDir);
            } else {
                timetableFile = new File(storage.internalDir, "timetable.js");
                weeklyFile = new File(storage.internalDir, "weekly_timetable.js");
                if (timetableFile.exists() || weeklyFile.exists()) {
                    storage.loadWeeklyTimetable(storage.internalDir);
                }
            }
        }
        // The settings file is searched in the same order, reusing the same File variable.
        timetableFile = new File(storage.externalDir, "settings.js");
        if (timetableFile.exists())
            storage.loadSettings(storage.externalDir);
        else {
            timetableFile = new File(storage.cacheDir, "settings.js");
            if (timetableFile.exists())
                storage.loadSettings(storage.cacheDir);
            else {
                timetableFile = new File(storage.internalDir, "settings.js");
                if (timetableFile.exists())
                    storage.loadSettings(storage.internalDir);
            }
        }
        // The rating loader runs even when its file is missing
        if (!(new File(storage.externalDir, "raiting.js").exists() & storage.loadRating(storage.externalDir))
                && !(new File(storage.cacheDir, "raiting.js").exists() & storage.loadRating(storage.cacheDir))
                && new File(storage.internalDir, "raiting.js").exists()) {
            storage.loadRating(storage.internalDir);
        }
        themeHelper = new ThemeManager(context);
        // Runs after the loaders, so storage.themeIndex holds whatever they read.
        themeHelper.applyTheme(instance.storage.themeIndex);
        // Turns every playback state change into a broadcast. STATE_PLAYING adds the extra Play =
        // 1, and any other state, such as paused, adds Stop = 1. A null state sends nothing.
        mediaCallback = new MediaControllerCompat.Callback() {
            @Override
            public void onPlaybackStateChanged(PlaybackStateCompat state) {
                if (state == null)
                    return;
                boolean playing = state.getState() == PlaybackStateCompat.STATE_PLAYING;
                Intent intent = new Intent("com.valbetor.classtimetable.library.BELL_EVENT");
                if (playing)
                    intent.putExtra("Play", 1);
                else
                    intent.putExtra("Stop", 1);
                context.sendBroadcast(intent);
            }
        };
        // The callback is registered and then called once with the current playback state, so
        // listeners learn the initial state at once. If any step throws, mediaController and
        // playerService are left null, and tick then skips the bell. binder stays set in that
        // case.
        serviceConnection = new ServiceConnection() {

            @Override
            public void onServiceConnected(ComponentName className, IBinder service) {
                binder = (PlayerService.LocalBinder) service;
                try {
                    mediaController = new MediaControllerCompat(context, binder.getService().mediaSession.getSessionToken());
                    mediaController.registerCallback(mediaCallback);
                    mediaCallback.onPlaybackStateChanged(mediaController.getPlaybackState());
                    // playerService is assigned only after the controller setup has succeeded.
                    playerService = ((PlayerService.LocalBinder) service).getService();
                } catch (Exception e) {
                    mediaController = null;
                    playerService = null;
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName arg0) {
                binder = null;
                if (mediaController != null) {
                    mediaController.unregisterCallback(mediaCallback);
                    mediaController = null;
                }
            }
        };
        Intent intent = new Intent(context, PlayerService.class);
        // The bind completes asynchronously, so mediaController is still null when start returns.
        context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The channel has high importance, vibrates with vibratePattern and has no sound, because
        // showAlarm plays the sound itself through the torch controller. Its id must match the one
        // used by the builder in showAlarm and the deletion in release.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel("notification_channel",
                    context.getString(R.string.notify_title), NotificationManager.IMPORTANCE_HIGH);
            channel.setVibrationPattern(vibratePattern);
            channel.enableVibration(true);
            channel.setSound(null, null);
            channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            notificationManager.createNotificationChannel(channel);
        }
        timerConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            }

            @Override
            public void onServiceDisconnected(ComponentName componentName) {
            }
        };
        // The bind itself is what keeps TimerService alive while start's binding lasts.
        Intent timerIntent = new Intent(context, TimerService.class);
        context.bindService(timerIntent, timerConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Does nothing unless storage.dirty is set, and this method does not clear the flag. For an
     * empty day it writes the status text into the list widget's title. It then makes the first
     * widget instance reload its list data. Exceptions are printed and swallowed.
     */
    public void refreshTimetableTitle() {
        if (!storage.dirty)
            return;
        try {
            AppWidgetManager mgr = AppWidgetManager.getInstance(context);
            ComponentName appWidget = new ComponentName(context, Widget.Widget4x2_Timetable.class);
            int[] appWidgetIds = mgr.getAppWidgetIds(appWidget);
            if (appWidgetIds.length == 0)
                return;
            if (weeks.get(dayIndex).lessons.size() == 0) {
                RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.widgetlayout4x2_timetable);
                remoteViews.setTextViewText(R.id.title, getStatusText());
                mgr.updateAppWidget(appWidget, remoteViews);
            }
            // Only appWidgetIds[0] is told that its list data changed.
            mgr.notifyAppWidgetViewDataChanged(appWidgetIds[0], R.id.listView1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @SuppressLint("DefaultLocale")
    public String formatTime(int timeMinutes) {
        int hours = timeMinutes / 60;
        int minute = timeMinutes % 60;
        if (!is24Hour) {
            boolean isPM = hours >= 12;
            return String.format("%02d:%02d %s", (hours == 12 || hours == 0) ? 12 : hours % 12, minute, isPM ? "PM" : "AM");
        }
        return String.format("%02d", hours) + ":" + String.format("%02d", minute);
    }

    /**
     * Returns true as soon as any of the three widget providers has a placed instance. It returns
     * false when none has one, or when AppWidgetManager throws.
     */
    public boolean hasWidgets() {
        try {
            AppWidgetManager mgr = AppWidgetManager.getInstance(context);
            ComponentName appWidget = new ComponentName(context,
                    Widget.Widget4x1.class);
            int[] appWidgetIds = mgr.getAppWidgetIds(appWidget);
            if (appWidgetIds.length != 0)
                return true;
            appWidget = new ComponentName(context,
                    Widget.Widget4x2.class);
            appWidgetIds = mgr.getAppWidgetIds(appWidget);
            if (appWidgetIds.length != 0)
                return true;
            appWidget = new ComponentName(context,
                    Widget.Widget4x2_Timetable.class);
            appWidgetIds = mgr.getAppWidgetIds(appWidget);
            return appWidgetIds.length != 0;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Runs at most once per boundary. alarmShown is set only after every step has succeeded, so an
     * exception leaves it false and the next call tries again. themeHelper and storage must be
     * non-null, which means start has run and release has not.
     */
    public void showAlarm() {
        if (alarmShown)
            return;
        try {
            String packageName = context.getPackageName();
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            // When the screen is off, it is lit for 5000 ms. A wake lock acquired with a timeout
            // releases itself when the timeout ends.
            if (!pm.isScreenOn()) {
                PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP
                        | PowerManager.ON_AFTER_RELEASE, packageName + ":Notify_WakeUp");
                wl.acquire(5000);
            }
            Intent intent = new Intent(context, mainActivityClass);
            // Request code 0 with FLAG_CANCEL_CURRENT cancels any earlier matching PendingIntent
            // before creating this one.
            @SuppressLint("UnspecifiedImmutableFlag") PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, "notification_channel");
            mBuilder.setContentIntent(contentIntent)
                    .setSmallIcon(R.drawable.ic_notification)
                    .setColor(instance.themeHelper.getThemeColor(R.attr.color_main))
                    .setContentTitle(context.getString(R.string.notification_short))
                    .setContentText(context.getString(R.string.notification_title, Integer.valueOf(alertMinutes)))
                    .setTicker(context.getString(R.string.notification_short))
                    .setWhen(System.currentTimeMillis())
                    .setAutoCancel(true)
                    .setGroup(context.getPackageName())
                    .setPriority(NotificationCompat.PRIORITY_HIGH)
                    .setOnlyAlertOnce(true)
                    .setSound(null)
                    .setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
            Notification notification = mBuilder.build();
            notificationManager.notify(notificationId, notification);
            // A new TorchController is created on each call, set up with storage.playerType.
            TorchController torch = new TorchController(context, storage.playerType);
            torch.stateListener = new PlayerStateListener(this, torch);
            ScheduleStorage settings = storage;
            // With notifySound on, the flash, vibration and sound are all started with the true
            // argument. Otherwise the flash and vibration get false and no sound is loaded.
            if (settings.notifySound) {
                if (settings.notifyFlash)
                    torch.startFlash(true, true);
                torch.vibrate(vibratePattern, true);
                // An empty alertSound selects the bundled alert.mp3 asset; any other value is
                // parsed as the sound's URI.
                Uri alarmUri = storage.alertSound.isEmpty() ? Uri.parse("asset:///alert.mp3") : Uri.parse(storage.alertSound);
                if (torch.isPlaying()) {
                    torch.stop();
                }
                // The source is loaded and played only if stop has brought the player out of the
                // playing state.
                if (!torch.isPlaying()) {
                    torch.loadSource(alarmUri);
                    torch.play();
                }
            } else {
                if (settings.notifyFlash)
                    torch.startFlash(true, false);
                torch.vibrate(vibratePattern, false);
            }
            alarmShown = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The night mode is set before TimerService starts. The theme index comes from themeManager
     * itself, not from storage. For example, with 3 themes and themeIndex 5 the index is treated
     * as 1, which gives MODE_NIGHT_NO.
     */
    public void startTimerService() {
        ThemeManager themeManager = instance.themeHelper;
        if (themeManager != null) {
            // Theme 0 is dark; an index past the theme list falls back to theme 1
            if ((themeManager.themeIndex >= themeManager.themeIds.size() ? 1 : themeManager.themeIndex) == 0)
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
            else
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        }
        Intent startIntent = new Intent(context, TimerService.class);
        startIntent.setAction("com.valbetor.classtimetable.library.startforeground");
        // The startforeground action is sent in the intent that starts TimerService.
        context.startService(startIntent);
        // The receiver is kept in timeReceiver because stopTimerService needs that reference to
        // unregister it.
        timeReceiver = new TimeChangeReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_TIME_CHANGED);
        intentFilter.addAction(Intent.ACTION_DATE_CHANGED);
        intentFilter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
        context.registerReceiver(timeReceiver, intentFilter);
    }

    /**
     * After stopping the service and the receiver, it drops the pending lesson and sets
     * lostMessage to run_app_title with an empty remainingText. Both small widgets then take their
     * idle branch and show that message.
     */
    public void stopTimerService() {
        Intent stopIntent = new Intent(context, TimerService.class);
        stopIntent.setAction("com.valbetor.classtimetable.library.stopforeground");
        context.stopService(stopIntent);
        if (timeReceiver != null) {
            context.unregisterReceiver(timeReceiver);
            timeReceiver = null;
        }
        try {
            // Only the flag is set here. The tickThread field keeps the old thread object.
            if (tickThread != null)
                tickThread.stopRequested = true;
            lessonIndex = -1;
            nextEventMinute = -1;
            lostMessage = context.getString(R.string.run_app_title);
            remainingText = "";
            updateWidget4x1();
            updateWidget4x2();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The application context outlives any activity, so the shared instance can keep it for as
     * long as the process runs.
     */
    public void attach(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * On a day with lessons, it returns the no-lessons-left string only once nextEventMinute is
     * -1, and "" while a boundary is still pending. On an empty or disabled day it returns the
     * string for the slot. For example, with weekMode 1 an empty Tuesday (slot 2) gives
     * no_edu_invt. In weekMode 0, slots other than 0, 6 and 7 return "".
     */
    public String getStatusText() {
        if (weeks.get(dayIndex).lessons.size() != 0 && !weeks.get(dayIndex).disabled) {
            if (nextEventMinute == -1) {
                return titleStyle == 0 ? context.getString(R.string.no_edu_par) : context.getString(R.string.no_edu_urok);
            }
        } else if (weekMode == 0) {
            if (dayIndex == 0)
                return context.getString(R.string.no_edu_week);
            else if (dayIndex == 6)
                return context.getString(R.string.no_edu_insb);
            else if (dayIndex == 7)
                return context.getString(R.string.no_edu_invsk);
        } else {
            switch (dayIndex) {
                case 0:
                    return context.getString(R.string.no_edu_week);
                case 1:
                    return context.getString(R.string.no_edu_inpn);
                case 2:
                    return context.getString(R.string.no_edu_invt);
                case 3:
                    return context.getString(R.string.no_edu_insr);
                case 4:
                    return context.getString(R.string.no_edu_incht);
                case 5:
                    return context.getString(R.string.no_edu_inpt);
                case 6:
                    return context.getString(R.string.no_edu_insb);
                case 7:
                    return context.getString(R.string.no_edu_invsk);
                default:
                    break;
            }
        }
        return "";
    }

    /**
     * For example, 08:30 with timeOffset 0 gives 510.
     */
    public void updateCurrentMinute() {
        Calendar calendar = Calendar.getInstance(Locale.getDefault());
        currentMinute = (calendar.get(Calendar.HOUR_OF_DAY)) * 60 + (calendar.get(Calendar.MINUTE)) + timeOffset;
    }

    /**
     * updateTitle runs first so that the receivers and both small widgets see the current
     * titleText. Two broadcasts are sent: NEWTIME_EVENT and time_tick_event.
     */
    public void broadcastTimeTick() {
        updateTitle();
        Intent intent = new Intent("com.valbetor.classtimetable.library.NEWTIME_EVENT");
        context.sendBroadcast(intent);
        Intent intent2 = new Intent("com.valbetor.classtimetable.library.time_tick_event");
        context.sendBroadcast(intent2);
        updateWidget4x1();
        updateWidget4x2();
    }

    /**
     * Returns early when no 4x1 widget is placed. The active layout needs remainingText to be
     * non-empty and lessonIndex to be set. If partIndex is outside the cases of the switch, the
     * time text is left as the layout had it. All exceptions, for example from a null themeHelper
     * after release, are printed and swallowed.
     */
    public void updateWidget4x1() {
        try {
            AppWidgetManager mgr = AppWidgetManager.getInstance(context);
            ComponentName appWidget = new ComponentName(context, Widget.Widget4x1.class);
            int[] appWidgetIds = mgr.getAppWidgetIds(appWidget);
            if (appWidgetIds.length == 0)
                return;
            RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.widgetlayout4x1);
            remoteViews.setInt(R.id.contentContainer4x1,
                    "setBackgroundResource",
                    themeHelper.getThemeResourceId(R.attr.widget_background));
            if (!remainingText.equals("") && instance.lessonIndex != -1) {
                // Lessons with four times use parts 0 and 2 as starts and parts 1 and 3 as ends.
                // Lessons with two times have only parts 0 and 1.
                if (instance.weeks.get(instance.dayIndex).lessons.get(instance.lessonIndex).times.length > 2) {
                    switch (instance.partIndex) {
                        case 0:
                            remoteViews.setTextViewText(R.id.time, context.getString(R.string.title_start) + " " + instance.formatTime(instance.weeks.get(instance.dayIndex).lessons.get(instance.lessonIndex).times[0]));
                            break;
                        case 1:
                            remoteViews.setTextViewText(R.id.time, context.getString(R.string.title_end) + " " + instance.formatTime(instance.weeks.get(instance.dayIndex).lessons.get(instance.lessonIndex).times[1]));
                            break;
                        case 2:
                            remoteViews.setTextViewText(R.id.time, context.getString(R.string.title_start) + " " + instance.formatTime(instance.weeks.get(instance.dayIndex).lessons.get(instance.lessonIndex).times[2]));
                            break;
                        case 3:
                            remoteViews.setTextViewText(R.id.time, context.getString(R.string.title_end) + " " + instance.formatTime(instance.weeks.get(instance.dayIndex).lessons.get(instance.lessonIndex).times[3]));
                            break;
                    }
                } else {
                    switch (instance.partIndex) {
                        case 0:
                            remoteViews.setTextViewText(R.id.time, context.getString(R.string.title_start) + " " + instance.formatTime(instance.weeks.get(instance.dayIndex).lessons.get(instance.lessonIndex).times[0]));
                            break;
                        case 1:
                            remoteViews.setTextViewText(R.id.time, context.getString(R.string.title_end) + " " + instance.formatTime(instance.weeks.get(instance.dayIndex).lessons.get(instance.lessonIndex).times[1]));
                            break;
                    }
                }
                remoteViews.setViewVisibility(R.id.title_remaining, View.VISIBLE);
                remoteViews.setViewVisibility(R.id.title_layout, View.VISIBLE);
                remoteViews.setTextViewText(R.id.title, titleText);
                remoteViews.setTextViewText(R.id.timelost, remainingText);
                remoteViews.setViewVisibility(R.id.title, View.VISIBLE);
                // The divider appears once the pending lesson is at or past the day's
                // dividerIndex. A dividerIndex of -1 never shows it.
                int splitIndex = weeks.get(dayIndex).dividerIndex;
                if (splitIndex != -1 && lessonIndex >= splitIndex)
                    remoteViews.setViewVisibility(R.id.divider, View.VISIBLE);
                else
                    remoteViews.setViewVisibility(R.id.divider, View.GONE);
            } else {
                remoteViews.setTextViewText(R.id.timelost, lostMessage.isEmpty() ? getStatusText() : lostMessage);
                remoteViews.setViewVisibility(R.id.title_layout, View.GONE);
                remoteViews.setViewVisibility(R.id.title_remaining, View.GONE);
                remoteViews.setViewVisibility(R.id.divider, View.GONE);
            }

            Intent notificationIntent = new Intent(context, mainActivityClass);
            notificationIntent.putExtra("MAIN_TAB", 0);
            // PendingIntents with the same request code are told apart by their action, not their
            // extras. A distinct action per widget therefore keeps the widgets' click intents
            // separate. FLAG_UPDATE_CURRENT replaces the extras of an existing match.
            notificationIntent.setAction(context.getPackageName() + "WIDGET_ACTION1");
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            remoteViews.setOnClickPendingIntent(R.id.contentContainer4x1, pendingIntent);
            mgr.updateAppWidget(appWidget, remoteViews);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Works like updateWidget4x1 and adds a lesson panel with the teacher and room. Both panels
     * get the themed background.
     */
    public void updateWidget4x2() {
        try {
            AppWidgetManager mgr = AppWidgetManager.getInstance(context);
            ComponentName appWidget = new ComponentName(context, Widget.Widget4x2.class);
            int[] appWidgetIds = mgr.getAppWidgetIds(appWidget);
            if (appWidgetIds.length == 0)
                return;
            RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.widgetlayout4x2);
            remoteViews.setInt(R.id.time_layout,
                    "setBackgroundResource",
                    themeHelper.getThemeResourceId(R.attr.widget_background));
            remoteViews.setInt(R.id.lesson_layout,
                    "setBackgroundResource",
                    themeHelper.getThemeResourceId(R.attr.widget_background));
            if (!remainingText.equals("") && instance.lessonIndex != -1) {
                if (instance.weeks.get(instance.dayIndex).lessons.get(instance.lessonIndex).times.length > 2) {
                    switch (instance.partIndex) {
                        case 0:
                            remoteViews.setTextViewText(R.id.time, context.getString(R.string.title_start) + " " + instance.formatTime(instance.weeks.get(instance.dayIndex).lessons.get(instance.lessonIndex).times[0]));
                            break;
                        case 1:
                            remoteViews.setTextViewText(R.id.time, context.getString(R.string.title_end) + " " + instance.formatTime(instance.weeks.get(instance.dayIndex).lessons.get(instance.lessonIndex).times[1]));
                            break;
                        case 2:
                            remoteViews.setTextViewText(R.id.time, context.getString(R.string.title_start) + " " + instance.formatTime(instance.weeks.get(instance.dayIndex).lessons.get(instance.lessonIndex).times[2]));
                            break;
                        case 3:
                            remoteViews.setTextViewText(R.id.time, context.getString(R.string.title_end) + " " + instance.formatTime(instance.weeks.get(instance.dayIndex).lessons.get(instance.lessonIndex).times[3]));
                            break;
                    }
                } else {
                    switch (instance.partIndex) {
                        case 0:
                            remoteViews.setTextViewText(R.id.time, context.getString(R.string.title_start) + " " + instance.formatTime(instance.weeks.get(instance.dayIndex).lessons.get(instance.lessonIndex).times[0]));
                            break;
                        case 1:
                            remoteViews.setTextViewText(R.id.time, context.getString(R.string.title_end) + " " + instance.formatTime(instance.weeks.get(instance.dayIndex).lessons.get(instance.lessonIndex).times[1]));
                            break;
                    }
                }
                remoteViews.setViewVisibility(R.id.title_remaining, View.VISIBLE);
                remoteViews.setViewVisibility(R.id.title_layout, View.VISIBLE);
                remoteViews.setTextViewText(R.id.title, titleText);
                remoteViews.setTextViewText(R.id.timelost, remainingText);
                remoteViews.setViewVisibility(R.id.title, View.VISIBLE);
                int splitIndex = weeks.get(dayIndex).dividerIndex;
                if (splitIndex != -1 && lessonIndex >= splitIndex)
                    remoteViews.setViewVisibility(R.id.divider, View.VISIBLE);
                else
                    remoteViews.setViewVisibility(R.id.divider, View.GONE);
                // Errors in the lesson panel are caught here without printing, so the time and
                // title views already set are still pushed to the widget.
                try {
                    Lesson lesson = weeks.get(dayIndex).lessons.get(lessonIndex);
                    // The lesson panel is hidden when the lesson has no teacher, room or note
                    if ((lesson.teacher == null || lesson.teacher.isEmpty())
                            && (lesson.room == null || lesson.room.isEmpty())
                            && (lesson.note == null || lesson.note.isEmpty())) {
                        remoteViews.setViewVisibility(R.id.lesson_layout, View.GONE);
                    } else {
                        remoteViews.setViewVisibility(R.id.lesson_layout, View.VISIBLE);
                        if (lesson.teacher != null && !lesson.teacher.isEmpty()) {
                            remoteViews.setTextViewText(R.id.teacher, lesson.teacher);
                            remoteViews.setViewVisibility(R.id.teacher_layout, View.VISIBLE);
                        } else {
                            remoteViews.setViewVisibility(R.id.teacher_layout, View.GONE);
                        }
                        if (lesson.room != null && !lesson.room.isEmpty()) {
                            remoteViews.setTextViewText(R.id.cab, lesson.room);
                            remoteViews.setViewVisibility(R.id.cab_layout, View.VISIBLE);
                        } else {
                            remoteViews.setViewVisibility(R.id.cab_layout, View.GONE);
                        }
                    }
                } catch (Exception e) {
                    e.fillInStackTrace();
                }
            } else {
                remoteViews.setTextViewText(R.id.timelost, lostMessage.isEmpty() ? getStatusText() : lostMessage);
                remoteViews.setViewVisibility(R.id.title_layout, View.GONE);
                remoteViews.setViewVisibility(R.id.lesson_layout, View.GONE);
                remoteViews.setViewVisibility(R.id.title_remaining, View.GONE);
                remoteViews.setViewVisibility(R.id.divider, View.GONE);
            }

            Intent notificationIntent = new Intent(context, mainActivityClass);
            notificationIntent.putExtra("MAIN_TAB", 0);
            notificationIntent.setAction(context.getPackageName() + "WIDGET_ACTION2");
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            remoteViews.setOnClickPendingIntent(R.id.contentContainer4x2, pendingIntent);
            mgr.updateAppWidget(appWidget, remoteViews);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets up the timetable list widget. Its list is fed by WigetListService for the first widget
     * instance, and the title serves as the empty view. Clicks on list items go as a broadcast to
     * the widget provider, and clicks on the container open the main activity on tab 1.
     */
    public void updateListWidget() {
        try {
            AppWidgetManager mgr = AppWidgetManager.getInstance(context);
            ComponentName appWidget = new ComponentName(context, Widget.Widget4x2_Timetable.class);
            int[] appWidgetIds = mgr.getAppWidgetIds(appWidget);
            if (appWidgetIds.length == 0)
                return;
            RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.widgetlayout4x2_timetable);
            remoteViews.setInt(R.id.contentContainer,
                    "setBackgroundResource",
                    themeHelper.getThemeResourceId(R.attr.panel_background));
            remoteViews.setTextColor(R.id.title, instance.themeHelper.getThemeColor(R.attr.color_text));
            Intent intent = new Intent(context, WigetListService.class);
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetIds[0]);
            intent.putExtra("HELLO", "WORLD");
            // Intent equality ignores extras, so the intent's own URI is copied into its data.
            // This makes intents with different extras count as distinct.
            intent.setData(Uri.parse(intent.toUri(Intent.URI_INTENT_SCHEME)));
            remoteViews.setRemoteAdapter(R.id.listView1, intent);
            remoteViews.setEmptyView(R.id.listView1, R.id.title);
            // On an empty day the title gets the status text and is pushed once here, then pushed
            // again with the rest of the views below.
            if (weeks.get(dayIndex).lessons.size() == 0) {
                remoteViews.setTextViewText(R.id.title, getStatusText());
                mgr.updateAppWidget(appWidget, remoteViews);
            }
            Intent notificationIntent1 = new Intent(context, Widget.Widget4x2_Timetable.class);
            notificationIntent1.putExtra("MAIN_TAB", 1);
            notificationIntent1.setAction(context.getPackageName() + "WIDGET_ACTION3");
            notificationIntent1.setData(Uri.parse(notificationIntent1.toUri(Intent.URI_INTENT_SCHEME)));
            // Clicked list items fill in this template, and the result is broadcast to the
            // Widget4x2_Timetable provider.
            remoteViews.setPendingIntentTemplate(R.id.listView1, PendingIntent.getBroadcast(context, 0, notificationIntent1, PendingIntent.FLAG_UPDATE_CURRENT));
            Intent notificationIntent2 = new Intent(context, mainActivityClass);
            notificationIntent2.putExtra("MAIN_TAB", 1);
            notificationIntent2.setAction(context.getPackageName() + "WIDGET_ACTION4");
            PendingIntent pendingIntent2 = PendingIntent.getActivity(context, 0, notificationIntent2, PendingIntent.FLAG_UPDATE_CURRENT);
            remoteViews.setOnClickPendingIntent(R.id.contentContainer, pendingIntent2);
            mgr.updateAppWidget(appWidget, remoteViews);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads currentMinute but never updates it, so the caller must have refreshed it. It updates
     * the countdown, raises the alarm and switches between minute and second tracking. At or after
     * the boundary it rings the bell and moves on to the next boundary. Exceptions are printed and
     * swallowed.
     */
    @SuppressLint("DefaultLocale")
    public void tick() {
        try {
            int lessonIndex = this.lessonIndex;
            // Shortly after midnight with no lesson pending the day is recalculated
            if (lessonIndex == -1 & (currentMinute >= 0 & currentMinute <= 2)) {
                updateCurrentLesson();
                return;
            }
            if (lessonIndex != -1) {
                if (currentMinute < nextEventMinute) {
                    lostMessage = formatTime(nextEventMinute);
                    // For example, nextEventMinute 600 and currentMinute 535 leave 65 minutes,
                    // which gives 1 hour and 5 minutes: "01", the hour string, then "05" and the
                    // minutes string.
                    int minutesLeft = nextEventMinute - currentMinute;
                    int hours = minutesLeft / 60;
                    int minutes = minutesLeft % 60;
                    if (hours != 0) {
                        remainingText = String.format("%02d", hours) + context.getString(R.string.hour) + " " + String.format("%02d", minutes) + context.getString(R.string.minutes);
                    } else {
                        remainingText = String.format("%02d", minutes) + context.getString(R.string.minutes);
                    }
                    // The alarm fires only on a tick where exactly alertMinutes remain. If no tick
                    // lands on that minute, there is no alarm for that boundary.
                    if (storage.notificationEnabled && minutesLeft == alertMinutes) {
                        showAlarm();
                    }
                    // Outside the final minute any running seconds thread is told to stop. At
                    // exactly one minute left a new one is started, but only if the field is null.
                    if (minutesLeft != 1) {
                        try {
                            if (tickThread != null)
                                tickThread.stopRequested = true;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        // In the last minute before a bell the seconds are tracked by a thread
                        try {
                            if (tickThread == null) {
                                tickThread = new TickThread(new SecondsTicker(this));
                                tickThread.stopRequested = false;
                                tickThread.start();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    // The boundary has been reached or passed. The bell plays only if it is
                    // enabled and the player service is connected. updateCurrentLesson then
                    // chooses the next boundary and refreshes the countdown.
                    if (storage.bellEnabled) {
                        try {
                            if (mediaController != null)
                                mediaController.getTransportControls().play();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    updateCurrentLesson();
                }
                // time_tick_event is sent only while a lesson is pending.
                Intent intent = new Intent("com.valbetor.classtimetable.library.time_tick_event");
                context.sendBroadcast(intent);
            }
            handler.post(new UpdateRunnable(this));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the real weekday, not timeOffset, to choose the day slot. It then selects the pending
     * lesson and boundary, broadcasts NEWTIME_EVENT and, if a lesson was found, runs tick to fill
     * the countdown. Exceptions are printed and swallowed.
     */
    public void updateCurrentLesson() {
        try {
            // Calendar numbers the days from 1 for Sunday to 7 for Saturday. For example,
            // Wednesday (4) maps to slot 0 in weekMode 0 and to slot 3 otherwise.
            int dayOfWeek = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
            int previousDayIndex = this.dayIndex;
            if (weekMode == 0) {
                if (dayOfWeek >= 2 & dayOfWeek <= 6) this.dayIndex = 0;
                else if (dayOfWeek == 7) this.dayIndex = 6;
                else if (dayOfWeek == 1) this.dayIndex = 7;
            } else {
                switch (dayOfWeek) {
                    case 1:
                        this.dayIndex = 7;
                        break;
                    case 2:
                        this.dayIndex = 1;
                        break;
                    case 3:
                        this.dayIndex = 2;
                        break;
                    case 4:
                        this.dayIndex = 3;
                        break;
                    case 5:
                        this.dayIndex = 4;
                        break;
                    case 6:
                        this.dayIndex = 5;
                        break;
                    case 7:
                        this.dayIndex = 6;
                        break;
                    default:
                        break;
                }
            }
            // A change of day marks storage as dirty so that refreshTimetableTitle redraws the
            // list widget for the new day.
            if (previousDayIndex != this.dayIndex) {
                storage.dirty = true;
                refreshTimetableTitle();
            }

            ArrayList<Lesson> lessons = weeks.get(this.dayIndex).lessons;
            if (lessons.size() != 0 && !weeks.get(this.dayIndex).disabled) {
                // Only lessons from skipBeforeId to skipAfterId inclusive are considered, and -1
                // turns either bound off. For example, skipBeforeId 1 and skipAfterId 3 leave lessons
                // 1 to 3.
                int startPosition = weeks.get(this.dayIndex).skipBeforeId;
                int breakPosition = weeks.get(this.dayIndex).skipAfterId;
                // alarmShown and partIndex are reset because a new boundary is about to be chosen.
                alarmShown = false;
                partIndex = -1;
                int lessonIndex = -1;
                for (int i = 0; i < lessons.size(); i++) {
                    if (startPosition != -1 & startPosition > i) continue;
                    if (breakPosition != -1 & breakPosition < i) continue;
                    // Chooses the first lesson in range that has any boundary later than now, with
                    // each lesson's times assumed to be ascending. The check on times.length
                    // guards the reads of times[2] and times[3]. For example, with times {540,
                    // 585, 595, 640} at minute 590, the lesson is chosen because 590 < 595.
                    if (currentMinute < lessons.get(i).times[0] |
                            currentMinute < lessons.get(i).times[1] |
                            (lessons.get(i).times.length > 2 &&
                                    (currentMinute < lessons.get(i).times[2] |
                                            currentMinute < lessons.get(i).times[3]))) {
                        lessonIndex = i;
                        break;
                    }
                }
                if (lessonIndex != -1) {
                    this.lessonIndex = lessonIndex;
                    // This chain repeats the loop's test, so some branch always matches and
                    // partIndex is at least 0 before it is used below. In the example above it
                    // becomes 2, and nextEventMinute becomes 595.
                    if (currentMinute < lessons.get(lessonIndex).times[0])
                        this.partIndex = 0;
                    else if (currentMinute < lessons.get(lessonIndex).times[1])
                        this.partIndex = 1;
                    else if (lessons.get(lessonIndex).times.length > 2) {
                        if (currentMinute < lessons.get(lessonIndex).times[2])
                            this.partIndex = 2;
                        else if (currentMinute < lessons.get(lessonIndex).times[3])
                            this.partIndex = 3;
                    }
                    nextEventMinute = lessons.get(lessonIndex).times[partIndex];
                    // When the lesson is chosen exactly alertMinutes before its boundary, the
                    // alarm is marked as already shown. For example, with alertMinutes 5, a
                    // boundary at 600 and minute 595, the following tick skips showAlarm.
                    if (storage.notificationEnabled && currentMinute == nextEventMinute - alertMinutes)
                        alarmShown = true;
                    updateTitle();
                } else {
                    // With every lesson over, nextEventMinute is -1, so getStatusText returns its
                    // no-lessons-left string.
                    this.lessonIndex = -1;
                    nextEventMinute = -1;
                    lostMessage = "";
                    remainingText = "";
                }
                Intent intent = new Intent("com.valbetor.classtimetable.library.NEWTIME_EVENT");
                context.sendBroadcast(intent);
                // Tests the local lessonIndex, which is still -1 when the search found nothing.
                if (lessonIndex != -1)
                    tick();
                return;
            }
            // An empty or disabled day clears the pending state in the same way as a day with all
            // its lessons over.
            this.lessonIndex = -1;
            nextEventMinute = -1;
            lostMessage = "";
            remainingText = "";
            Intent intent = new Intent("com.valbetor.classtimetable.library.NEWTIME_EVENT");
            context.sendBroadcast(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds titleText from the pending lesson. A lesson with a title uses that title, and one
     * without uses its number. For lessons with four times, part 1 is wrapped in title_end_part
     * and part 2 in title_start_part. A lessonIndex of -1 gives an empty title.
     */
    public void updateTitle() {
        if (lessonIndex == -1) {
            titleText = "";
            return;
        }
        String title = weeks.get(dayIndex).lessons.get(this.lessonIndex).title;
        int times = weeks.get(dayIndex).lessons.get(this.lessonIndex).times.length;
        if (title != null && !title.isEmpty()) {
            if (times > 2)
                switch (partIndex) {
                    case 0:
                        titleText = title;
                        break;
                    case 1:
                        titleText = context.getString(R.string.title_end_part, title);
                        break;
                    case 2:
                        titleText = context.getString(R.string.title_start_part, title);
                        break;
                    case 3:
                        titleText = title;
                        break;
                }
            else
                switch (partIndex) {
                    case 0:
                        titleText = title;
                        break;
                    case 1:
                        titleText = title;
                        break;
                }
        } else {
            int lessonIndex = this.lessonIndex;
            int splitIndex = weeks.get(dayIndex).dividerIndex;
            // Lessons after the split are numbered from one again
            String number;
            // For example, with dividerIndex 4 and lessonIndex 5 the number is 5 - 4 + 1 = 2, so
            // num_2 is used. Without a divider, lessonIndex 12 falls to the default case and gives
            // "13".
            switch ((splitIndex != -1 && lessonIndex >= splitIndex ? lessonIndex - splitIndex : lessonIndex) + 1) {
                case 1:
                    number = context.getString(R.string.num_1);
                    break;
                case 2:
                    number = context.getString(R.string.num_2);
                    break;
                case 3:
                    number = context.getString(R.string.num_3);
                    break;
                case 4:
                    number = context.getString(R.string.num_4);
                    break;
                case 5:
                    number = context.getString(R.string.num_5);
                    break;
                case 6:
                    number = context.getString(R.string.num_6);
                    break;
                case 7:
                    number = context.getString(R.string.num_7);
                    break;
                case 8:
                    number = context.getString(R.string.num_8);
                    break;
                case 9:
                    number = context.getString(R.string.num_9);
                    break;
                case 10:
                    number = context.getString(R.string.num_10);
                    break;
                case 11:
                    number = context.getString(R.string.num_11);
                    break;
                case 12:
                    number = context.getString(R.string.num_12);
                    break;
                default:
                    number = "" + (this.lessonIndex + 1);
                    break;
            }
            if (titleStyle == 0) {
                if (times > 2)
                    switch (partIndex) {
                        case 0:
                            titleText = context.getString(R.string.title_para, number);
                            break;
                        case 1:
                            titleText = context.getString(R.string.title_end_part, context.getString(R.string.title_para, number));
                            break;
                        case 2:
                            titleText = context.getString(R.string.title_start_part, context.getString(R.string.title_para, number));
                            break;
                        case 3:
                            titleText = context.getString(R.string.title_para, number);
                            break;
                    }
                else
                    switch (partIndex) {
                        case 0:
                            titleText = context.getString(R.string.title_para, number);
                            break;
                        case 1:
                            titleText = context.getString(R.string.title_para, number);
                            break;
                    }
            } else {
                // With a non-zero titleStyle only parts 0 and 1 assign titleText, so for parts 2
                // and 3 titleText keeps its previous value.
                switch (partIndex) {
                    case 0:
                        titleText = context.getString(R.string.title_urok, number);
                        break;
                    case 1:
                        titleText = context.getString(R.string.title_urok, number);
                        break;
                }
            }
        }
    }

    /**
     * A thread that carries a stopRequested flag. This class only sets that flag and never
     * interrupts or joins the thread.
     */
    public static class TickThread extends Thread {
        public boolean stopRequested = false;

        public TickThread(Runnable target) {
            super(target);
        }
    }

    /**
     * An inner class, so it writes the enclosing instance's fields directly. It registers for
     * time, date and time-zone changes.
     */
    public class TimeChangeReceiver extends BroadcastReceiver {
        @SuppressLint("DefaultLocale")
        @Override
        public void onReceive(Context context, Intent intent) {
            Calendar calendar = Calendar.getInstance(Locale.getDefault());

            int hours = calendar.get(Calendar.HOUR_OF_DAY);
            int minute = calendar.get(Calendar.MINUTE);
            int minute_now = hours * 60 + minute;

            // The minute is recomputed here because a clock change makes the stored currentMinute
            // stale.
            currentMinute = minute_now + timeOffset;

            String action = intent.getAction();
            try {
                if (tickThread != null)
                    tickThread.stopRequested = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
            is24Hour = DateFormat.is24HourFormat(context);
            // A date or time-zone change only picks the lesson again. A change of the clock time
            // also runs tick, so the countdown text is rebuilt at once.
            if (Intent.ACTION_DATE_CHANGED.equals(action) | Intent.ACTION_TIMEZONE_CHANGED.equals(action)) {
                updateCurrentLesson();
            } else if (Intent.ACTION_TIME_CHANGED.equals(action)) {
                updateCurrentLesson();
                tick();
            }
        }
    }
}
