/*
 * Broadcasts a time tick and refreshes the list widget. It then refreshes the title with storage
 * forced dirty, restores the previous dirty flag, and clears active.
 */
package app.timetable.ui;

public class StateRestoreRunnable implements Runnable {
    public StateRestoreRunnable(DialogHost dialogHost) {
    }

    @Override
    public void run() {
        TimetableManager controller = TimetableManager.instance;
        controller.broadcastTimeTick();
        controller.updateListWidget();
        boolean dirty = controller.storage.dirty;
        controller.storage.dirty = true;
        controller.refreshTimetableTitle();
        controller.storage.dirty = dirty;
        controller.active = false;
    }
}
