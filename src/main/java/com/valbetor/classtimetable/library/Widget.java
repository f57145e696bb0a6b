/*
 * The providers share startManager, which brings TimetableManager up from storage on first use and
 * returns it. Each provider's onUpdate then calls the manager's redraw for its own widget kind and
 * does not use the ids it is given. The list provider handles its own row-click action and leaves
 * every other intent to the default provider handling.
 */
package com.valbetor.classtimetable.library;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;

import app.timetable.ui.TimetableManager;

/**
 * The three home-screen widgets. Each starts the manager and the timer service when the app is
 * not running, then redraws itself through the manager.
 */
public class Widget {

    public static TimetableManager startManager(Context context) {
        TimetableManager manager = TimetableManager.instance;
        // When bound is already true, the manager is returned as it stands, so a widget update
        // never reloads settings over a running app.
        if (!manager.bound) {
            manager.attach(context);
            manager.start();
            // The three settings are copied only after start. The timer then starts and the
            // current lesson is computed, so the manager holds a lesson before the caller redraws.
            manager.titleStyle = manager.storage.eduType;
            manager.weekMode = manager.storage.scheduleType;
            manager.timeOffset = manager.storage.timeZone;
            manager.startTimerService();
            manager.updateCurrentLesson();
        }
        return manager;
    }

    public static class Widget4x1 extends AppWidgetProvider {
        @Override
        public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
            startManager(context).updateWidget4x1();
        }
    }

    public static class Widget4x2 extends AppWidgetProvider {
        @Override
        public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
            startManager(context).updateWidget4x2();
        }
    }

    /**
     * The lesson list. A tapped row's broadcast opens the main activity on the schedule page.
     */
    public static class Widget4x2_Timetable extends AppWidgetProvider {
        @Override
        public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
            startManager(context).updateListWidget();
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // The action is the package name with WIDGET_ACTION3 appended, with no separator
            // between them.
            if ((context.getPackageName() + "WIDGET_ACTION3").equals(intent.getAction())) {
                Intent open = new Intent(context, TimetableManager.instance.mainActivityClass);
                open.putExtra("MAIN_TAB", 1);
                open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(open);
                return;
            }
            super.onReceive(context, intent);
        }
    }
}
