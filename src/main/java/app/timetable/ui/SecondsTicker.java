/*
 * Runs on a worker thread and counts down the seconds left in the current minute, once a second.
 * Each pass writes the padded count into app.remainingText under the uiHandler lock and posts a
 * TimeTickRunnable to the UI handler. The loop ends when the minute ends or stopRequested is set,
 * and app.tickThread is cleared on either exit.
 */
package app.timetable.ui;

import android.annotation.SuppressLint;

import com.valbetor.callschedule.R;

import java.util.Calendar;

// Класс для фонового обновления секунд
// SecondsTicker - лёгкий таймер-тикер каждую секунду.
public class SecondsTicker implements Runnable {
    public final TimetableManager app;
    public int seconds;

    public SecondsTicker(TimetableManager app) {
        this.app = app;
        // 61 lets the while test pass on entry.
        this.seconds = 60 + 1;          // первая итерация всегда проходит
    }

    @SuppressLint("DefaultLocale")
    @Override
    public void run() {
        while (seconds > 1) {
            synchronized (app.uiHandler) {
                if (app.tickThread.stopRequested) {
                    // Поток остановлен — выходим
                    app.tickThread = null;
                    return;
                }
            }

            // At second 45 this gives 15, shown as 15 followed by the localized second label.
            seconds = 60 - Calendar.getInstance().get(Calendar.SECOND);

            synchronized (app.uiHandler) {
                app.remainingText =
                    String.format("%02d", seconds)
                    + app.context.getString(R.string.second);
            }
            app.uiHandler.post(new TimeTickRunnable(this));

            // At second 59 the count is 1, so after posting that last tick the loop ends without
            // sleeping.
            if (seconds <= 1 || seconds > 60) break;
            try { Thread.sleep(1000); }
            catch (Exception exc) { exc.getLocalizedMessage(); }
        }
        app.tickThread = null;
    }
}
