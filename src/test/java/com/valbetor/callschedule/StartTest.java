/*
 * Starts TSActivity under Robolectric and checks that it binds the shared TimetableManager and
 * gives its ViewPager2 three pages of the expected fragment types. It also checks that picking
 * bottom-navigation items moves the pager.
 */
package com.valbetor.callschedule;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.timetable.ui.MainFragment;
import app.timetable.ui.ScheduleFragment;
import app.timetable.ui.TimetableFragment;
import app.timetable.ui.TimetableManager;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void freshManager() {
        // The singleton keeps bound across tests, so it is cleared first; the check after start-up
        // then proves that this start set it.
        TimetableManager.instance.bound = false;
    }

    @Test
    public void startShowsThreePagesAndBottomNavigationSwitchesThem() {
        TSActivity activity = Robolectric.buildActivity(TSActivity.class).setup().get();
        // Drains work posted during start-up before bound is checked.
        shadowOf(getMainLooper()).idle();
        assertTrue(TimetableManager.instance.bound);

        ViewPager2 pager = activity.findViewById(R.id.pager);
        assertEquals(3, pager.getAdapter().getItemCount());
        // createFragment makes new instances, so this checks the types by position without
        // touching the pages on screen.
        assertTrue(activity.pagerAdapter.createFragment(0) instanceof MainFragment);
        assertTrue(activity.pagerAdapter.createFragment(1) instanceof ScheduleFragment);
        assertTrue(activity.pagerAdapter.createFragment(2) instanceof TimetableFragment);

        BottomNavigationView nav = activity.findViewById(R.id.navigation);
        // The item ids do not follow page order: dashboard opens page 2, notifications opens page
        // 1 and home opens page 0.
        nav.setSelectedItemId(R.id.navigation_dashboard);
        assertEquals(2, pager.getCurrentItem());
        nav.setSelectedItemId(R.id.navigation_notifications);
        assertEquals(1, pager.getCurrentItem());
        nav.setSelectedItemId(R.id.navigation_home);
        assertEquals(0, pager.getCurrentItem());
    }
}
