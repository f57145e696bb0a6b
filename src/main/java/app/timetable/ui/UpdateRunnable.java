package app.timetable.ui;

public final class UpdateRunnable implements Runnable {
    public final AppState controller;

    public UpdateRunnable(AppState controller) {
        this.controller = controller;
    }

    /**
     * Widgets are refreshed, then the next run is scheduled, which keeps the cycle going.
     */
    @Override
    public final void run() {
        AppState controller = this.controller;
        controller.updateWidgets();
        controller.scheduleNextUpdate();
    }
}
