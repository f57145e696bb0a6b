/*
 * Each run sends the time tick broadcast through the manager's context. When the host's seconds
 * count is one of five marks, it also refreshes both widget sizes.
 */
package app.timetable.ui;

import android.content.Intent;

public final class TimeTickRunnable implements Runnable {
    public final SecondsTicker host;

    public TimeTickRunnable( SecondsTicker host) {
        this.host = host;
    }

    @Override 
    public final void run() {
        SecondsTicker ticker = this.host;
        Intent intent = new Intent("com.valbetor.classtimetable.library.time_tick_event");
        TimetableManager manager = ticker.app;
        // The broadcast goes out on every run, whatever the seconds value is.
        manager.context.sendBroadcast(intent);

        // Widgets are refreshed only at these second marks
        int seconds = ticker.seconds;
        if (seconds == 60 || seconds == 45 || seconds == 30 || seconds == 15 || seconds == 2) {
            ticker.app.updateWidget4x1();
            ticker.app.updateWidget4x2();
        }

    }
}
