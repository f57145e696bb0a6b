/*
 * ViewPager2 adapter over a fixed list of three fragments built once in the constructor:
 * MainFragment, ScheduleFragment and TimetableFragment at positions 0, 1 and 2. createFragment
 * hands back those same instances instead of new ones, and the item count is the list size.
 */
package app.timetable.ui;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import java.util.ArrayList;

public class TabPagerAdapter extends FragmentStateAdapter {
    public final ArrayList<Fragment> fragments;

    public TabPagerAdapter(@NonNull FragmentManager fm, @NonNull Lifecycle lifecycle) {
        super(fm, lifecycle);
        fragments = new ArrayList<>();
        fragments.add(new MainFragment());
        fragments.add(new ScheduleFragment());
        fragments.add(new TimetableFragment());
    }
    @NonNull
    @Override
    public Fragment createFragment(int position) {
        return fragments.get(position);
    }

    @Override
    public int getItemCount() {
        return fragments.size();
    }
}
