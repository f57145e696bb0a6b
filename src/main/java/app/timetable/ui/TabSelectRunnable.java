/*
 * Switches the host pager to the intent's MAIN_TAB extra. It then casts the adapter's fragment for
 * that tab to ScheduleFragment, flags it for refresh and reloads its list. Nothing happens while
 * the adapter is empty.
 */
package app.timetable.ui;

import android.content.Intent;

public final class TabSelectRunnable implements Runnable {
    public final MainActivity host;
    public final Intent intent;

    public TabSelectRunnable(MainActivity host, Intent intent) {
        this.host = host;
        this.intent = intent;
    }

    @Override
    public final void run() {
        if (host.pagerAdapter.getItemCount() != 0) {
            host.viewPager.setCurrentItem(intent.getExtras().getInt("MAIN_TAB"));
            ScheduleFragment fragment = (ScheduleFragment) host.pagerAdapter.createFragment(host.viewPager.getCurrentItem());
            fragment.needsRefresh = true;
            fragment.refreshList();
        }
    }
}
