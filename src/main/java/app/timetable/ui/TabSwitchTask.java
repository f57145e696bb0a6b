package app.timetable.ui;

import android.content.Intent;

// Переключение на вкладку из "MAIN_TAB" с задержкой после onCreate.
public final class TabSwitchTask implements Runnable {
    public final MainActivity activity;
    public final Intent intent;
    public TabSwitchTask(MainActivity a, Intent i) { this.activity = a; 
        this.intent = i;
    }
    @Override public final void run() {
        // Throws if the intent has no extras. onCreate posts this only when MAIN_TAB is present.
        activity.viewPager.setCurrentItem(intent.getExtras().getInt("MAIN_TAB"));
    }
}
