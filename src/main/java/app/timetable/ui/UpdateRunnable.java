/*
 * Holds a TimetableManager and, when run, calls its 4x1 widget update and then its 4x2 update.
 */
package app.timetable.ui;

public final class UpdateRunnable implements Runnable {
    public final TimetableManager controller;

    public UpdateRunnable(TimetableManager controller) {
        this.controller = controller;
    }

    /**
     * Both countdown widgets are refreshed.
     */
    @Override
    public final void run() {
        controller.updateWidget4x1();
        controller.updateWidget4x2();
    }
}
