/*
 * When run, sends the settings-changed broadcast with an update_list extra from the given
 * activity, so ScheduleFragment's receiver reloads its list.
 */
package app.timetable.ui;

import android.content.Intent;

public final class SettingsBroadcastTask implements Runnable {

    public final MainActivity activity;

    public SettingsBroadcastTask(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        Intent broadcast_intent = new Intent("com.valbetor.classtimetable.library.SETTINGSCHANGED_EVENT");
        broadcast_intent.putExtra("update_list", "changed");
        activity.sendBroadcast(broadcast_intent);
    }
}
