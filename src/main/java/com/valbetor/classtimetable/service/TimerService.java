/*
 * Keeps a timetable countdown current and shows it in an ongoing notification. Each minute
 * refreshLesson advances the shared TimetableManager.instance and rebuilds the notification. The
 * minute beat comes from one of three sources, chosen by restartTimer from the stored settings:
 * the system ACTION_TIME_TICK broadcast, a handler loop aligned to whole minutes, or, with energy
 * saving on and the screen off, a chain of exact alarms that restart this service at the next
 * event minute. ScreenReceiver switches between the handler loop and the alarm chain.
 * onStartCommand dispatches the control actions, including the alarm deliveries.
 */
package com.valbetor.classtimetable.service;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.view.View;
import android.widget.RemoteViews;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.valbetor.callschedule.R;

import app.timetable.ui.TimetableManager;
import app.timetable.ui.Lesson;

import java.util.Calendar;
import java.util.Locale;

public class TimerService extends Service {
    /**
     * Binder сервиса
     * */
    public TimerBinder binder;

    /**
     * Менеджер пробуждения. Нужен для использования постоянного таймера
     * */
    public PowerManager powerManager;
    public String tag = "TimerService";

    /**
     * Partial wake lock held with no timeout, only while the handler loop runs without energy
     * saving; released by restartTimer and onDestroy.
     */
    public PowerManager.WakeLock wakeLock;

    /**
     * Обработчик. Требуется для работы постоянного таймера
     * */
    public final Handler handler = new Handler();

    /**
     * Статус уведомления
     * True - уведомление показано (сервис в foreground)
     * False - уведомление скрыто */
    public boolean foregroundStarted = false;

    /** Приёмник изменения времени */
    public NewTimeReceiver newTimeReceiver = new NewTimeReceiver();

    /** ID канала уведомлений */
    public String channelId = "timer_channel";
    /** ID уведомления */
    public int notificationId = 4;


    /**
     * Приёмник состояния экрана. Нужен, чтобы отключать таймер при постоянном таймере
     * */
    public ScreenReceiver screenReceiver = null;

    /**
     * Takes effect only for a bound manager, a non-zero timerType and energy saving on; then the
     * handler loop runs while the screen is on and the alarm chain runs while it is off.
     */
    public class ScreenReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The settings are read from storage, so nothing is done until the manager is bound.
            if (!TimetableManager.instance.bound || intent.getAction() == null) {
                return;
            }
            if (TimetableManager.instance.storage.timerType == 0) {
                return;
            }
            if (!TimetableManager.instance.storage.timerEnergySaving) {
                return;
            }

            // Stopped for both actions, so screen off leaves only the alarm, and screen on never
            // ends up with two queued ticks.
            handler.removeCallbacks(tickRunnable);

            if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
                cancelMinuteAlarm(getApplicationContext());
                refreshLesson(TimerService.this);

                // Refreshes at once, because the alarm was skipped while the screen was on, then
                // waits to the next whole minute: at 12:30:45.500 the delay is 14500 ms.
                handler.postDelayed(tickRunnable, 60000 - (System.currentTimeMillis() % 60000));
            } else if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
                // No handler tick stays queued, so the alarm set for the next event minute is the
                // only wake-up while the screen is off.
                scheduleNextMinuteAlarm(getApplicationContext());
            }
        }
    }

    /**
     * Приёмник изменения времени каждую минуту. Нужен, чтобы постоянно обновлять интерфейс
     * */
    public TimeTickReceiver timeTickReceiver;

    /**
     * Used only when timerType is 0; registered and replaced by restartTimer.
     */
    public class TimeTickReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            refreshLesson(TimerService.this);
        }

    }

    /**
     * Таймер. Срабатывает каждуб минуту. Отличается от TimeTickReceiver при постоянном таймере
     * */
    public final Runnable tickRunnable = new Runnable() {
        @Override
        public void run() {
            // Returns without posting again, so the loop stops until restartTimer or a screen-on
            // event posts it anew.
            if (TimetableManager.instance.storage == null) {
                return;
            }

            refreshLesson(TimerService.this);
            // The delay is always between 1 and 60000 ms; exactly on a minute boundary it waits a
            // full 60000 ms.
            handler.postDelayed(this, 60000 - (System.currentTimeMillis() % 60000));
        }

    };

    /**
     * The notification is rebuilt last, after both manager calls, so it reads the manager state
     * they leave behind.
     */
    public static void refreshLesson(TimerService timerService) {
        TimetableManager.instance.updateCurrentMinute();

        TimetableManager.instance.tick();

        timerService.updateNotification();
    }

    /**
     * Tears down the previous beat source (wake lock and alarm) before setting up the one the
     * current settings select, so calling it again on a settings change never doubles a source.
     */
    @SuppressLint("WakelockTimeout")
    public void restartTimer() {
        if (wakeLock != null) {
            wakeLock.release();
            wakeLock = null;
        }
        cancelMinuteAlarm(getApplicationContext());

        // When the manager is not bound the storage cannot be read, so only the teardown above
        // happens.
        if (!TimetableManager.instance.bound) {
            return;
        }
        if (TimetableManager.instance.storage.timerType == 0) {
            handler.removeCallbacks(tickRunnable);

            // A receiver already registered is removed first, so repeated calls leave exactly one
            // ACTION_TIME_TICK registration.
            if (timeTickReceiver != null) {
                unregisterReceiver(timeTickReceiver);
            }
            timeTickReceiver = new TimeTickReceiver();
            registerReceiver(timeTickReceiver, new IntentFilter(Intent.ACTION_TIME_TICK));
        } else {
            // Without energy saving the CPU is kept awake so the handler loop keeps firing when
            // the screen is off.
            if (!TimetableManager.instance.storage.timerEnergySaving) {
                powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
                wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "TimerService: WakeLock");
                wakeLock.acquire();
            }

            // Switching away from timer type 0 must drop the system tick receiver, or both sources
            // would call refreshLesson.
            if (timeTickReceiver != null) {
                unregisterReceiver(timeTickReceiver);
                timeTickReceiver = null;
            }

            handler.removeCallbacks(tickRunnable);
            handler.postDelayed(tickRunnable, 60000 - (System.currentTimeMillis() % 60000));
        }
    }

    /**
     * Cancels the alarm that scheduleNextMinuteAlarm set, which ends its chain.
     */
    public static void cancelMinuteAlarm(Context context) {
        // The PendingIntent matches the one scheduleNextMinuteAlarm creates (same component,
        // action and request code 0), so cancel removes that alarm.
        Intent intent = new Intent(context, TimerService.class);
        intent.setAction("com.valbetor.classtimetable.library.time_tick_event");
        ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).cancel(PendingIntent.getService(context, 0, intent, 0));
    }

    /**
     * Sets one exact alarm for the next event minute, not for the next minute; each delivery in
     * onStartCommand calls this again, which forms the chain.
     */
    public static void scheduleNextMinuteAlarm(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, TimerService.class);
        intent.setAction("com.valbetor.classtimetable.library.time_tick_event");
        PendingIntent pi = PendingIntent.getService(context, 0, intent, 0);
        // Any pending alarm is cleared first, so only one alarm of the chain is ever pending.
        alarmManager.cancel(pi);

        // The milliseconds left until the next whole minute. At 10:15:20.000 it is 40000.
        long millisToNextMinute = 60000 - (System.currentTimeMillis() % 60000);

        Calendar calendar = Calendar.getInstance(Locale.getDefault());
        int currentMinutes = calendar.get(Calendar.HOUR_OF_DAY) * 60 + calendar.get(Calendar.MINUTE);
        // The manager's timeOffset is added to the clock reading, so both sides of the subtraction
        // below are in the same shifted time.
        currentMinutes += TimetableManager.instance.timeOffset;

        // With no next event (-1) the target is 24 * 60, the end of the day.
        int nextEvent = TimetableManager.instance.nextEventMinute != -1 ? TimetableManager.instance.nextEventMinute : 24 * 60;

        // The whole minutes left are reduced by one and the time to the next minute boundary is
        // added, so the alarm lands on the event minute itself: at 09:15:20 with nextEvent 600,
        // (600 - 555) * 60000 - 60000 + 40000 = 2680000 ms, which is 10:00:00.
        long wakeUpTime = ((nextEvent - currentMinutes) * 60000L) - 60000 + millisToNextMinute;

        int apiLevel = Build.VERSION.SDK_INT;

        // Picks the most exact wake-up call the running API level offers; on M and above
        // setExactAndAllowWhileIdle also fires in Doze.
        if (apiLevel >= Build.VERSION_CODES.M) {
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + wakeUpTime, pi);
        } else if (apiLevel >= Build.VERSION_CODES.LOLLIPOP) {
            alarmManager.setAlarmClock(new AlarmManager.AlarmClockInfo(System.currentTimeMillis() + wakeUpTime, pi), pi);
        } else if (apiLevel >= Build.VERSION_CODES.KITKAT) {
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + wakeUpTime, pi);
        } else {
            alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + wakeUpTime, pi);
        }
    }

    /**
     * Carries no methods; onBind returns it so clients can bind to the service.
     */
    public class TimerBinder extends Binder {
    }

    /**
     * Triggered by the app's NEWTIME_EVENT broadcast; rebuilds the notification after 100 ms on
     * the handler rather than inside onReceive.
     */
    public class NewTimeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            handler.postDelayed( () ->
                    updateNotification()
            , 100);
        }
    }

    /**
     * Two separate try blocks fill the custom view, so an exception in the header part, such as an
     * out-of-range day or lesson index, still lets the lesson details and the notification itself
     * be built.
     */
    public final Notification buildNotification() {
        Intent intent = new Intent(this, TimetableManager.instance.mainActivityClass);
        // FLAG_CANCEL_CURRENT replaces any earlier PendingIntent with request code 1, so tapping
        // always opens mainActivityClass with this intent.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 1, intent, PendingIntent.FLAG_CANCEL_CURRENT);

        RemoteViews remoteView = new RemoteViews(getPackageName(), R.layout.notification_timer);

        // Вывод текста заголовка
        try {
            // Вывод ползунка
            remoteView.setInt(R.id.divider, "setColorFilter", TimetableManager.instance.themeHelper.getThemeColor(R.attr.color_red));

            // Третье и четвёртое время есть только у урока из двух частей
            boolean hasSecondPart = TimetableManager.instance.weeks.get(TimetableManager.instance.dayIndex).lessons.get(TimetableManager.instance.lessonIndex).times.length > 2;
            // partIndex selects which entry of times is shown: 0 and 2 as a start, 1 and 3 as an
            // end. For 2 and 3 with no more than two times nothing is set, and the view keeps its
            // layout text.
            switch (TimetableManager.instance.partIndex) {
                case 0 -> {
                    String text = getString(R.string.title_start) + " ";
                    text += TimetableManager.instance.formatTime(TimetableManager.instance.weeks.get(TimetableManager.instance.dayIndex).lessons.get(TimetableManager.instance.lessonIndex).times[0]);
                    remoteView.setTextViewText(R.id.time, text);
                }

                case 1 -> {
                    String text = getString(R.string.title_end) + " ";
                    text += TimetableManager.instance.formatTime(TimetableManager.instance.weeks.get(TimetableManager.instance.dayIndex).lessons.get(TimetableManager.instance.lessonIndex).times[1]);
                    remoteView.setTextViewText(R.id.time, text);
                }

                case 2 -> {
                    if (hasSecondPart) {
                        String text = getString(R.string.title_start) + " ";
                        text += TimetableManager.instance.formatTime(TimetableManager.instance.weeks.get(TimetableManager.instance.dayIndex).lessons.get(TimetableManager.instance.lessonIndex).times[2]);
                        remoteView.setTextViewText(R.id.time, text);
                    }
                }

                case 3 -> {
                    if (hasSecondPart) {
                        String text = getString(R.string.title_end) + " ";
                        text += TimetableManager.instance.formatTime(TimetableManager.instance.weeks.get(TimetableManager.instance.dayIndex).lessons.get(TimetableManager.instance.lessonIndex).times[3]);
                        remoteView.setTextViewText(R.id.time, text);
                    }
                }
            }

            remoteView.setTextViewText(R.id.timelost, TimetableManager.instance.remainingText);
            remoteView.setTextViewText(R.id.title, TimetableManager.instance.titleText);

            // Вывод ползунка
            if (TimetableManager.instance.weeks.get(TimetableManager.instance.dayIndex).dividerIndex != -1 && TimetableManager.instance.lessonIndex >= TimetableManager.instance.weeks.get(TimetableManager.instance.dayIndex).dividerIndex) {
                // Shown when the day has a dividerIndex and the current lesson is at or after it:
                // dividerIndex 3 and lessonIndex 4 show it, and -1 always hides it.
                remoteView.setViewVisibility(R.id.divider, View.VISIBLE);
            } else {
                remoteView.setViewVisibility(R.id.divider, View.GONE);
            }
        } catch (Exception e) {
            // The exception is swallowed so the notification is still returned.
            e.fillInStackTrace();
        }

        // Вывод данных об уроке
        try {
            Lesson lesson = TimetableManager.instance.weeks.get(TimetableManager.instance.dayIndex).lessons.get(TimetableManager.instance.lessonIndex);

            // The block is hidden only when teacher, room and note are all null or empty; a lesson
            // with just a note keeps it visible with both the teacher and room rows gone.
            if ((lesson.teacher == null || lesson.teacher.isEmpty())
                    && (lesson.room == null || lesson.room.isEmpty())
                    && (lesson.note == null || lesson.note.isEmpty())
            ) {
                remoteView.setViewVisibility(R.id.lesson_layout, View.GONE);
            } else {
                remoteView.setViewVisibility(R.id.lesson_layout, View.VISIBLE);
                if (lesson.teacher == null || lesson.teacher.isEmpty()) {
                    remoteView.setViewVisibility(R.id.teacher_layout, View.GONE);
                } else {
                    remoteView.setTextViewText(R.id.teacher, lesson.teacher);
                    remoteView.setViewVisibility(R.id.teacher_layout, View.VISIBLE);
                }
                if (lesson.room == null || lesson.room.isEmpty()) {
                    remoteView.setViewVisibility(R.id.cab_layout, View.GONE);
                } else {
                    remoteView.setTextViewText(R.id.cab, lesson.room);
                    remoteView.setViewVisibility(R.id.cab_layout, View.VISIBLE);
                }
            }
        } catch (Exception e) {
            e.fillInStackTrace();
        }

        // Ongoing, silent and alerting once, so the updates each minute replace the shown
        // notification without sound.
        return new NotificationCompat.Builder(this, channelId)
                .setStyle(new NotificationCompat.DecoratedCustomViewStyle())
                .setCustomContentView(remoteView)
                .setOngoing(true)
                .setShowWhen(false)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setOnlyAlertOnce(true)
                .setSound(null)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setSmallIcon(R.drawable.clock)
                .setColor(TimetableManager.instance.themeHelper.getThemeColor(R.attr.color_main))
                .setGroup(getPackageName())
                .setContentIntent(pendingIntent)
                .build();
    }

    /**
     * Posts the notification only while a lesson is selected (lessonIndex not -1) and the setting
     * allows it, otherwise takes the service out of foreground; foregroundStarted keeps
     * startForeground to the first post.
     */
    public void updateNotification()  {
        try {
        if (TimetableManager.instance.lessonIndex != -1 && TimetableManager.instance.storage.timerNotification) {
            if (!foregroundStarted) {
                startForeground(notificationId, buildNotification());
                foregroundStarted = true;
            } else {
                NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(this);
                // Reusing notificationId updates the foreground notification in place.
                notificationManagerCompat.notify(notificationId, buildNotification());
            }
        } else {
            if (foregroundStarted) {
                // true also removes the notification.
                stopForeground(true);
                foregroundStarted = false;
            }
        }
        } catch (Exception e) {
            // Failures, such as a null storage, are printed so a tick never crashes the service.
            e.printStackTrace();
        }
    }

    /**
     * Creates the binder on the first bind and returns the same instance on every later bind.
     */
    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        if (binder == null) {
            binder = new TimerBinder();
        }
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();


        // From O onward the channel must exist before startForeground posts on channelId; the
        // sound is cleared here as well.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            NotificationChannel notificationChannel = new NotificationChannel(channelId, getString(R.string.timer_settings_title), NotificationManager.IMPORTANCE_HIGH);
            notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            notificationChannel.setSound(null, null);
            notificationManager.createNotificationChannel(notificationChannel);
        }

        // The beat starts at creation, before the receivers below are registered.
        restartTimer();

        screenReceiver = new ScreenReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        registerReceiver(screenReceiver, filter);

        // Replaces the instance created at the field so the registered receiver is the one
        // onDestroy unregisters.
        newTimeReceiver = new NewTimeReceiver();
        final IntentFilter intentFilterNewTime = new IntentFilter("com.valbetor.classtimetable.library.NEWTIME_EVENT");
        registerReceiver(newTimeReceiver, intentFilterNewTime);
    }

    @Override
    public void onDestroy() {
        // newTimeReceiver is always registered in onCreate, so it is removed outside the try
        // block.
        unregisterReceiver(newTimeReceiver);
        try {
            handler.removeCallbacks(tickRunnable);
            if (timeTickReceiver != null) {
                unregisterReceiver(timeTickReceiver);
                timeTickReceiver = null;
            }
            if (screenReceiver != null) {
                unregisterReceiver(screenReceiver);
                screenReceiver = null;
            }
            if (wakeLock != null) {
                wakeLock.release();
                wakeLock = null;
            }
            // Ends the alarm chain so the service is not restarted by a leftover alarm.
            cancelMinuteAlarm(getApplicationContext());
        } catch (Exception e) {
            e.printStackTrace();
        }

        super.onDestroy();
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Under START_STICKY the system may restart the service with a null intent, which is
        // ignored here.
        if (intent != null) {
            if (intent.getAction() != null) {
                switch (intent.getAction()) {
                    case "com.valbetor.classtimetable.library.startforeground" -> {
                        updateNotification();
                    }
                    case "com.valbetor.classtimetable.library.stopforeground" -> {
                        // Removes the notification and stops the service, which leads to
                        // onDestroy.
                        stopForeground(true);
                        stopSelf();
                    }
                    case "com.valbetor.classtimetable.library.changetimer" -> {
                        restartTimer();
                    }
                    case "com.valbetor.classtimetable.library.time_tick_event" -> {
                        // An alarm delivery from the chain: the 60 s wake lock keeps the CPU up
                        // while the state is refreshed and the next alarm is set.
                        PowerManager.WakeLock wakeLock = ((PowerManager) (this.getSystemService(Context.POWER_SERVICE))).newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "TimerService:TimeTickEvent_Wakelock");
                        wakeLock.acquire(60 * 1000L);

                        TimetableManager.instance.updateCurrentMinute();
                        TimetableManager.instance.tick();
                        updateNotification();
                        scheduleNextMinuteAlarm(getApplicationContext());
                        wakeLock.release();
                    }
                }
            }
        }
        // Asks the system to recreate the service if it is killed.
        return START_STICKY;
    }
}
