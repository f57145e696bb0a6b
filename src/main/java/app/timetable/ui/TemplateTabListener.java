/*
 * Shows the template day picked by a tab: the tab's tag chooses an entry of selectedSchedule.days,
 * the day adapter is pointed at it and redrawn. Unselect and reselect do nothing.
 */
package app.timetable.ui;

import com.valbetor.classtimetable.library.TemplateActivity;
import com.google.android.material.tabs.TabLayout;

public class TemplateTabListener implements TabLayout.OnTabSelectedListener {
    public final TemplateActivity activity;

    public TemplateTabListener(TemplateActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        try {
            // The tag must be an Integer. A null tag fails on unboxing, and a position outside 0
            // to 7 fails on get; both are caught and leave the adapter unchanged.
            int position = (Integer) tab.getTag();
            activity.dayAdapter.template = activity.selectedSchedule.days.get(position);
            activity.dayAdapter.notifyDataSetChanged();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }

}
