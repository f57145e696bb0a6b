/*
 * Shared singleton Runnable that broadcasts the settings-changed action with update_list set to
 * "changed" through TimetableManager's activity each time it runs.
 */
package app.timetable.ui;

import android.content.Intent;

public final class SettingsChangedRunnable implements Runnable{
    public static final SettingsChangedRunnable instance = new SettingsChangedRunnable();

    @Override
    public final void run() {
        Intent settingsChanged = new Intent("com.valbetor.classtimetable.library.SETTINGSCHANGED_EVENT");
        settingsChanged.putExtra("update_list", "changed");
        TimetableManager.instance.activity.sendBroadcast(settingsChanged);
    }
}
