/*
 * Shows one day's lessons from the shared TimetableManager in a list under a row of nine tabs,
 * each tagged with a day index: 0 for the weekdays group, 1–7 for single days, with tag 7 placed
 * at both position 0 and position 8. Tab selection, swipes, refreshList and settings broadcasts
 * all end the same way: the adapter's dayIndex is set to the selected tab's tag, and either the
 * list or the empty layout is shown. The tab sections of the receiver and refreshList detach
 * tabSelectedListener while they change visibility or selection, then reattach it. The add buttons
 * change TimetableManager's weeks, save them and broadcast update_list, which makes the receiver
 * reload the list.
 */
package app.timetable.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.valbetor.callschedule.R;
import com.valbetor.classtimetable.components.CustomTabLayout;
import com.valbetor.classtimetable.library.TemplateActivity;
import com.google.android.material.tabs.TabLayout;

import app.swipe.SwipeListener;

import java.util.Collections;
import java.util.Comparator;

public class ScheduleFragment extends Fragment {
	/**
	 * Shows the lessons for its dayIndex, which always holds a tab tag and never a tab position.
	 */
	public TimetableAdapter adapter;
	public SwipeListener swipeListener;
	public ListView listView;
	public LinearLayout listLayout;
	public ImageView settingsButton;
	public CustomTabLayout tabLayout;
	public LinearLayout emptyLayout;
	/**
	 * Kept in a field so it can be removed and added again around programmatic tab changes.
	 */
	public TabLayout.OnTabSelectedListener tabSelectedListener;
	/**
	 * A new instance is made in each onStart and unregistered in onStop.
	 */
	public SettingsChangeReceiver settingsReceiver;
	/**
	 * One dialog instance shared by the settings, delete and download buttons.
	 */
	public TimetableSettingsDialogFragment settingsDialog;
	public int scheduleType = 0; // 0 = weekdays tab, otherwise single days
	/**
	 * The calendarType last applied to the visibility of positions 0 and 8. The receiver skips
	 * that work when the stored value still matches. onViewCreated overwrites the default.
	 */
	public int calendarMode = 1;

	// Helper to find the correct tab position based on day index
	public int findTabIndex(int dayIndex) {
		// 1. Strict Match: Find tab with this Tag that IS VISIBLE
		for (int i = 0; i < tabLayout.getTabCount(); i++) {
			TabLayout.Tab t = tabLayout.getTabAt(i);
			if (t != null && t.getTag() != null) {
				// Tags are boxed Integers, and the cast unboxes them. Tag 7 sits at positions 0
				// and 8, so whichever of the two is visible matches. Example: dayIndex 3 in
				// weekMode 0 finds position 4 hidden and falls through to the first visible tab.
				if ((int)t.getTag() == dayIndex && tabLayout.isTabVisible(i)) {
					return i;
				}
			}
		}

		// 2. Fallback: If no visible tab has this tag, use the first visible tab
		for (int i = 0; i < tabLayout.getTabCount(); i++) {
			if (tabLayout.isTabVisible(i)) {
				return i;
			}
		}
		// Reached only when no tab is visible. Position 0 keeps callers on a real index when the
		// tab row is not empty.
		return 0;
	}

	// Helper for swipes
	public int findAdjacentTab(boolean moveRight, int currentPos) {
		// Scans from currentPos toward the chosen end, then wraps around from the other end.
		// Example with nine tabs: currentPos 8 moving right skips the empty first loop and takes
		// the first visible tab in 0–7.
		if (moveRight) {
			for (int i = currentPos + 1; i < tabLayout.getTabCount(); i++) if (tabLayout.isTabVisible(i)) return i;
			for (int i = 0; i < currentPos; i++) if (tabLayout.isTabVisible(i)) return i;
		} else {
			for (int i = currentPos - 1; i > -1; i--) if (tabLayout.isTabVisible(i)) return i;
			for (int i = tabLayout.getTabCount() - 1; i > currentPos; i--) if (tabLayout.isTabVisible(i)) return i;
		}
		// No other visible tab. Callers null-check the tab they look up for this value, so nothing
		// is selected.
		return -1;
	}

	/**
	 * Applies settings broadcasts. Each extras key runs its own section, and one intent may carry
	 * several. TimetableManager must already hold the new values when it arrives.
	 */
	public class SettingsChangeReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Sections below read and write TimetableManager's state directly.
			TimetableManager s = TimetableManager.instance;

			if (intent.getExtras() != null && intent.getExtras().containsKey("viewpager_type")) {
				// Swipes are turned on or off in the same three places as in onViewCreated.
				if (TimetableManager.instance.storage.viewpagerType == 0) {
					// viewpagerType 0 turns swipe navigation off for the container, the list and
					// the adapter.
					listLayout.setOnTouchListener(null);
					listView.setOnTouchListener(null);
					adapter.touchListener = null;
				}
				else {
					listLayout.setOnTouchListener(swipeListener);
					listView.setOnTouchListener(swipeListener);
					adapter.touchListener = swipeListener;
				}
				// Setting the adapter again makes the ListView recreate its rows, so they are
				// built after the touchListener change.
				listView.setAdapter(adapter);
			}

			if (intent.getExtras() != null && intent.getExtras().containsKey("schedule_type")) {
				// Detached so that hiding tabs and calling select do not reload the list here. The
				// reload section at the end does it once.
				tabLayout.removeOnTabSelectedListener(tabSelectedListener);
				// Runs only when weekMode differs from the last one applied. The weeks list is
				// indexed by tag: position 1 (tag 0) shows only in weekMode 0, positions 2–6 (tags
				// 1–5) only otherwise, and position 7 (tag 6) in both.
				if (scheduleType != s.weekMode) {
					scheduleType = s.weekMode;
					tabLayout.setTabVisible(1, s.weekMode == 0 && !s.weeks.get(0).disabled);
					tabLayout.setTabVisible(2, s.weekMode != 0 && !s.weeks.get(1).disabled);
					tabLayout.setTabVisible(3, s.weekMode != 0 && !s.weeks.get(2).disabled);
					tabLayout.setTabVisible(4, s.weekMode != 0 && !s.weeks.get(3).disabled);
					tabLayout.setTabVisible(5, s.weekMode != 0 && !s.weeks.get(4).disabled);
					tabLayout.setTabVisible(6, s.weekMode != 0 && !s.weeks.get(5).disabled);
					tabLayout.setTabVisible(7, !s.weeks.get(6).disabled);
				}
				// If the selected tab became hidden, the next visible tab to the right is chosen,
				// wrapping around. Example: switching to weekMode 0 with position 4 selected skips
				// hidden positions 5 and 6 and selects position 7 (tag 6) if that week is enabled.
				TabLayout.Tab t = null;
				if (!tabLayout.isTabVisible(tabLayout.getSelectedTabPosition()))
					t = tabLayout.getTabAt(findAdjacentTab(true, tabLayout.getSelectedTabPosition()));
				if (t != null) t.select();
				tabLayout.addOnTabSelectedListener(tabSelectedListener);
			}

			if (intent.getExtras() != null && intent.getExtras().containsKey("calendar_\u0441hanged")) {
				tabLayout.removeOnTabSelectedListener(tabSelectedListener);
				// Moves tag 7 between the two ends of the row. Position 0 is used when
				// calendarType is 0, position 8 otherwise.
				if(calendarMode != TimetableManager.instance.storage.calendarType) {
					calendarMode = TimetableManager.instance.storage.calendarType;

					tabLayout.setTabVisible(0, calendarMode == 0 && !s.weeks.get(7).disabled);
					tabLayout.setTabVisible(8, s.storage.calendarType != 0 && !s.weeks.get(7).disabled);
					// Jumps between positions 0 and 8 so the same day (tag 7) stays selected at
					// its new place.
					if(tabLayout.getSelectedTabPosition() == 0) {
						TabLayout.Tab tab = tabLayout.getTabAt(8);
						if(tab != null)
							tab.select();
					}
					else if(tabLayout.getSelectedTabPosition() == 8) {
						TabLayout.Tab tab = tabLayout.getTabAt(0);
						if(tab != null)
							tab.select();
					}
				}
				tabLayout.addOnTabSelectedListener(tabSelectedListener);
			}

			// Week Visibility
			if (intent.getExtras() != null && intent.getExtras().containsKey("week_visibility")) {
				tabLayout.removeOnTabSelectedListener(tabSelectedListener);
				// Reapplies every visibility rule from the stored modes, whether or not they
				// changed.
				tabLayout.setTabVisible(0, s.storage.calendarType == 0 && !s.weeks.get(7).disabled);
				tabLayout.setTabVisible(8, s.storage.calendarType != 0 && !s.weeks.get(7).disabled);
				tabLayout.setTabVisible(1, s.weekMode == 0 && !s.weeks.get(0).disabled);
				tabLayout.setTabVisible(2, s.weekMode != 0 && !s.weeks.get(1).disabled);
				tabLayout.setTabVisible(3, s.weekMode != 0 && !s.weeks.get(2).disabled);
				tabLayout.setTabVisible(4, s.weekMode != 0 && !s.weeks.get(3).disabled);
				tabLayout.setTabVisible(5, s.weekMode != 0 && !s.weeks.get(4).disabled);
				tabLayout.setTabVisible(6, s.weekMode != 0 && !s.weeks.get(5).disabled);
				tabLayout.setTabVisible(7, !s.weeks.get(6).disabled);

				// Move if current tab hidden
				int currentTab = tabLayout.getSelectedTabPosition();
				// Same move as in the schedule_type section when the selected tab is now hidden.
				TabLayout.Tab t = null;
				if (!tabLayout.isTabVisible(currentTab)) {
					t = tabLayout.getTabAt(findAdjacentTab(true, tabLayout.getSelectedTabPosition()));
				}
				if (t != null) t.select();
				tabLayout.addOnTabSelectedListener(tabSelectedListener);
			}

			// Update List Data
			if (intent.getExtras() != null &&
					(intent.getExtras().containsKey("update_list") ||
							intent.getExtras().containsKey("week_visibility") ||
							intent.getExtras().containsKey("calendar_\u0441hanged") ||
							intent.getExtras().containsKey("schedule_type"))) {

				// These four keys can change the selection while the listener is detached, so the
				// list is reloaded here from the selected tab's tag. The tag is used because
				// positions 0 and 8 share tag 7.
				adapter.dayIndex = tabLayout.getTabTag(tabLayout.getSelectedTabPosition());
				if (adapter != null) {
					adapter.notifyDataSetChanged();

					// Shows the empty-state layout in place of a list with no rows.
					if (adapter.getCount() == 0) {
						emptyLayout.setVisibility(View.VISIBLE);
						listView.setVisibility(View.GONE);
					} else {
						emptyLayout.setVisibility(View.GONE);
						listView.setVisibility(View.VISIBLE);
					}
				}
			}
		}
	}

	/**
	 * Reselects the tab for TimetableManager's dayIndex and reloads the list. It clears needsRefresh so
	 * onStart does not repeat the work.
	 */
	public void refreshList() {
		// Returns early until onViewCreated has set up the tabs and the adapter.
		if (tabLayout == null || adapter == null) return;
		needsRefresh = false;

		// Keeps the select below from reloading the list a second time.
		tabLayout.removeOnTabSelectedListener(tabSelectedListener);

		TimetableManager s = TimetableManager.instance;

		// Find correct tab using the helper
		int targetTabIndex = findTabIndex(s.dayIndex);

		// The target index always comes from findTabIndex, so it is an existing position whenever
		// the row has tabs.
		TabLayout.Tab t = tabLayout.getTabAt(targetTabIndex);
		if (t != null) t.select();

		// The list follows the tab that was selected, which is another day when dayIndex's tab is
		// hidden.
		adapter.dayIndex = tabLayout.getTabTag(tabLayout.getSelectedTabPosition());

		// Same list and empty-state toggle as in the receiver and tab listener.
		if (adapter != null) {
			adapter.notifyDataSetChanged();
			if (adapter.getCount() == 0) {
				emptyLayout.setVisibility(View.VISIBLE);
				listView.setVisibility(View.GONE);
			} else {
				emptyLayout.setVisibility(View.GONE);
				listView.setVisibility(View.VISIBLE);
			}
		}
		tabLayout.addOnTabSelectedListener(tabSelectedListener);
	}

	/**
	 * When true, onStart calls refreshList, and refreshList resets the flag.
	 */
	public boolean needsRefresh = false;

	@Override
	public View onCreateView(@NonNull LayoutInflater ci, ViewGroup container, Bundle savedInstanceState) {
		// If inflation throws, getView() is returned instead, which is null before a view exists.
		try { return ci.inflate(R.layout.fragment_timelist, container, false); }
		catch (Exception ex) { ex.printStackTrace(); return getView(); }
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Without this flag the fragment's onCreateOptionsMenu is not called.
		setHasOptionsMenu(true);
		super.onCreate(savedInstanceState);
	}
	/**
	 * Clears items added by others, then inflates only the timelist menu.
	 */
	@Override public void onCreateOptionsMenu(@NonNull Menu menu, MenuInflater inflater) { super.onCreateOptionsMenu(menu, inflater); menu.clear(); inflater.inflate(R.menu.timelist, menu); }
	@Override public boolean onOptionsItemSelected(MenuItem item) { try { TimetableManager s = TimetableManager.instance;
		// The template item opens TemplateActivity with the selected tab's tag under "mtabIndex"
		// and scheduleType under "shedule_type". The result of super is returned in all cases.
		if (item.getItemId() == R.id.template) { Intent intent = new Intent(s.activity, TemplateActivity.class);  intent.putExtra("mtabIndex",tabLayout.getTabTag(tabLayout.getSelectedTabPosition()) ); intent.putExtra("shedule_type",scheduleType)  ; startActivity(intent); } } catch (Exception ex) { ex.printStackTrace(); } return super.onOptionsItemSelected(item); }
	@Override public void onResume(){
		super.onResume();

	}
	/**
	 * Stores the position, not the tag, and onViewCreated selects that position directly.
	 */
	@Override public void onSaveInstanceState(@NonNull Bundle outState) { super.onSaveInstanceState(outState); setUserVisibleHint(true); if (tabLayout != null) outState.putInt("Tab", tabLayout.getSelectedTabPosition()); }
	@Override public void onStart() {
		super.onStart();

		// Each start registers a fresh receiver. It matches the unregister in onStop, so
		// broadcasts are handled only while the fragment is started.
		settingsReceiver = new ScheduleFragment.SettingsChangeReceiver();
		// This action must match the one used by the add buttons and SettingsBroadcastTask.
		IntentFilter settingsIntestFilter = new IntentFilter("com.valbetor.classtimetable.library.SETTINGSCHANGED_EVENT");
		if(getActivity() != null)
			getActivity().registerReceiver(settingsReceiver,settingsIntestFilter);

		// Reloads only when another part of the code has set needsRefresh.
		if(needsRefresh)
			refreshList();

	}
	@Override public void onStop(){
		super.onStop();
		// Skipped when the receiver was never created or the activity is gone.
		if(settingsReceiver != null)
			if(getActivity() != null)
				getActivity().unregisterReceiver(settingsReceiver);


	}

	@Override
	public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// If the adapter cannot be built, the rest of the setup fails inside the try below.
		try { adapter = new TimetableAdapter(getActivity()); } catch (Exception ex) { ex.printStackTrace(); }
		try {
            // A LEFT swipe selects the next visible tab to the right and a RIGHT swipe selects the
            // previous one, wrapping at both ends. Selecting a tab fires tabSelectedListener,
            // which reloads the list. tabLayout is assigned further down but read only when a
            // swipe happens.
            swipeListener = new SwipeListener(getActivity(), new SwipeListener.SwipeCallback() { @Override public void onSwipe(int swipeMotion) { if (SwipeListener.LEFT == swipeMotion || SwipeListener.RIGHT == swipeMotion) { int nextTab = -1; if (SwipeListener.LEFT == swipeMotion) nextTab = findAdjacentTab(true, tabLayout.getSelectedTabPosition()); else nextTab = findAdjacentTab(false, tabLayout.getSelectedTabPosition());
                        TabLayout.Tab tab = tabLayout.getTabAt(nextTab); if(tab != null && tab.getTag() != null) { tab.select(); } } } });
			listLayout = view.findViewById(R.id.list_layout);
			listView = view.findViewById(R.id.listView1);

			TimetableManager s = TimetableManager.instance;
			// viewpagerType 0 disables swipes. The receiver's viewpager_type section applies the
			// same rule later.
			if(s.storage.viewpagerType == 0) {
				listLayout.setOnTouchListener(null);
				listView.setOnTouchListener(null);
				adapter.setTouchListener(null);
			}
			else {
				listLayout.setOnTouchListener(swipeListener);
				listView.setOnTouchListener(swipeListener);
				adapter.setTouchListener(swipeListener);
			}

			settingsButton = view.findViewById(R.id.btimetable_settings);
			// An already shown dialog is dismissed before show so it is not added twice. The
			// dialog gets the selected tab's tag as scheduleIndex. The three dialog buttons differ
			// only in initialTab: 0, 2 and 3.
			settingsButton.setOnClickListener(new View.OnClickListener() {
				@Override public void onClick(View v) {
					try {
						if(settingsDialog == null) settingsDialog = new TimetableSettingsDialogFragment();
						if (settingsDialog.isAdded()) settingsDialog.dismissAllowingStateLoss();

						// Pass Tag (tab index) not Position
						settingsDialog.scheduleIndex = (Integer)tabLayout.getTabAt(tabLayout.getSelectedTabPosition()).getTag();
						settingsDialog.scheduleType = scheduleType;
						settingsDialog.initialTab = 0;
						settingsDialog.show(getFragmentManager(), "DIALOG_TimetableSettings");
					}
					catch (Exception ex) { ex.printStackTrace(); }
				}
			});
			// Opens the shared dialog on its tab 2.
			ImageView deleteButton = view.findViewById(R.id.bRemove);
			deleteButton.setOnClickListener(new View.OnClickListener() {
				@Override public void onClick(View v) {
					try {
						if (settingsDialog == null) settingsDialog = new TimetableSettingsDialogFragment();
						if (settingsDialog.isAdded()) settingsDialog.dismissAllowingStateLoss();

						settingsDialog.scheduleIndex = (Integer)tabLayout.getTabAt(tabLayout.getSelectedTabPosition()).getTag();
						settingsDialog.scheduleType = scheduleType;
						settingsDialog.initialTab = 2;
						settingsDialog.show(getFragmentManager(), "DIALOG_TimetableSettings");
					}
					catch (Exception ex) { ex.printStackTrace(); }
				}
			});
			// Opens the shared dialog on its tab 3.
			ImageView downButton = view.findViewById(R.id.bDownload);
			downButton.setOnClickListener(new View.OnClickListener() {
				@Override public void onClick(View v) {
					try {
						if (settingsDialog == null) settingsDialog = new TimetableSettingsDialogFragment();
						if (settingsDialog.isAdded()) settingsDialog.dismissAllowingStateLoss();

						settingsDialog.scheduleIndex = (Integer)tabLayout.getTabAt(tabLayout.getSelectedTabPosition()).getTag();
						settingsDialog.scheduleType = scheduleType;
						settingsDialog.initialTab = 3;
						settingsDialog.show(getFragmentManager(), "DIALOG_TimetableSettings");
					}
					catch (Exception ex) { ex.printStackTrace(); }
				}
			});

			// Shown in place of the list when the selected day has no lessons.
			emptyLayout = view.findViewById(R.id.buttons_layout);
			// The click handlers above read tabLayout when clicked, so assigning it after them is
			// fine.
			tabLayout = view.findViewById(R.id.tabs);

			// Setup Tabs
			scheduleType = s.weekMode;
			// Tag 7 at the first position
			tabLayout.addTab(tabLayout.newTab().setText(s.weekdayNames[7]).setTag(7));
			// Weekdays (Tag 0)
			tabLayout.addTab(tabLayout.newTab().setText(R.string.title_weekdays).setTag(0));
			// Single days (Tags 1-7)
			tabLayout.addTab(tabLayout.newTab().setText(s.weekdayNames[1]).setTag(1));
			tabLayout.addTab(tabLayout.newTab().setText(s.weekdayNames[2]).setTag(2));
			tabLayout.addTab(tabLayout.newTab().setText(s.weekdayNames[3]).setTag(3));
			tabLayout.addTab(tabLayout.newTab().setText(s.weekdayNames[4]).setTag(4));
			tabLayout.addTab(tabLayout.newTab().setText(s.weekdayNames[5]).setTag(5));
			tabLayout.addTab(tabLayout.newTab().setText(s.weekdayNames[6]).setTag(6));
			// Second tab for tag 7. The positions 0–8 now carry tags 7, 0, 1, 2, 3, 4, 5, 6, 7.
			tabLayout.addTab(tabLayout.newTab().setText(s.weekdayNames[7]).setTag(7));

			// Tag 7 is shown at position 0 or 8 depending on the calendar type
			calendarMode = TimetableManager.instance.storage.calendarType;
			// Both copies of tag 7 also need week 7 to be enabled.
			tabLayout.setTabVisible(0, TimetableManager.instance.storage.calendarType == 0 && !s.weeks.get(7).disabled);
			tabLayout.setTabVisible(8, TimetableManager.instance.storage.calendarType != 0 && !s.weeks.get(7).disabled);

			// Apply Initial Visibility
			tabLayout.setTabVisible(1, s.weekMode == 0 && !s.weeks.get(0).disabled);
			tabLayout.setTabVisible(2, s.weekMode != 0 && !s.weeks.get(1).disabled);
			tabLayout.setTabVisible(3, s.weekMode != 0 && !s.weeks.get(2).disabled);
			tabLayout.setTabVisible(4, s.weekMode != 0 && !s.weeks.get(3).disabled);
			tabLayout.setTabVisible(5, s.weekMode != 0 && !s.weeks.get(4).disabled);
			tabLayout.setTabVisible(6, s.weekMode != 0 && !s.weeks.get(5).disabled);
			// Tag 6 at position 7 ignores weekMode and depends only on week 6.
			tabLayout.setTabVisible(7, !s.weeks.get(6).disabled);

			// Initial Tab Selection
			int targetTabIndex = 0;
			// The saved position is selected as it is. Without saved state, the tab is found from
			// TimetableManager's dayIndex.
			if (savedInstanceState != null && savedInstanceState.containsKey("Tab")) {
				int savedPos = savedInstanceState.getInt("Tab");
				targetTabIndex = savedPos;
				TabLayout.Tab tab = tabLayout.getTabAt(targetTabIndex);
				if(tab != null) tab.select();
			} else {
				// Use internal index logic
				int targetDay = s.dayIndex;
				// findTabIndex falls back to the first visible tab when the dayIndex tab is
				// hidden.
				targetTabIndex = findTabIndex(targetDay);
				TabLayout.Tab t = tabLayout.getTabAt(targetTabIndex);
				if (t != null) t.select();
			}


			// The adapter gets the tag of whatever tab ended up selected.
			adapter.setDayIndex(tabLayout.getTabTag(tabLayout.getSelectedTabPosition()));

			listView.setAdapter(adapter);

            // Sets the first state of the list and empty layout, because the listener is not
            // attached yet.
            if (adapter.getCount() == 0) {
				emptyLayout.setVisibility(View.VISIBLE);
				listView.setVisibility(View.GONE);
			} else {
				emptyLayout.setVisibility(View.GONE);
				listView.setVisibility(View.VISIBLE);
			}

			// Added only after the first selection, so that selection does not trigger a reload.
			// The list was filled directly above.
			tabSelectedListener = new TabLayout.OnTabSelectedListener() {
				@Override public void onTabSelected(TabLayout.Tab tab) { try {
					// Every tab gets an Integer tag, so this cast unboxes it.
					adapter.dayIndex = (int)tab.getTag();

					adapter.notifyDataSetChanged();
					if(adapter.getCount() == 0) {
						emptyLayout.setVisibility(View.VISIBLE);
						listView.setVisibility(View.GONE);
					} else {
						emptyLayout.setVisibility(View.GONE);
						listView.setVisibility(View.VISIBLE);
					}
				} catch (Exception ex) { ex.printStackTrace(); } }
				@Override public void onTabUnselected(TabLayout.Tab tab) { }
				@Override public void onTabReselected(TabLayout.Tab tab) { }
			};
			tabLayout.addOnTabSelectedListener(tabSelectedListener);

			Button addLessonButton = view.findViewById(R.id.bAddString);
			addLessonButton.setOnClickListener(new View.OnClickListener() {
				// Appends a lesson at minutes 480–560 (480/60 = 8, and 560 is 9h 20m) to the
				// selected tab's day without sorting. It then saves the week and broadcasts
				// update_list, which this fragment's receiver handles by reloading.
				@Override public void onClick(View v) { try { int[] ints = new int[]{480, 560}; int mtabIndex = tabLayout.getTabTag(tabLayout.getSelectedTabPosition());
						Lesson l = new Lesson(); l.times = ints; TimetableManager s1 = TimetableManager.instance; s1.weeks.get(mtabIndex).lessons.add(l); s1.storage.saveWeeklyTimetable(); Intent intent = new Intent("com.valbetor.classtimetable.library.SETTINGSCHANGED_EVENT");
						intent.putExtra("update_list", "changed"); getActivity().sendBroadcast(intent); s1.updateCurrentLesson(); } catch (Exception ex) { ex.printStackTrace(); } }
			});

			ImageView addLessonPhone = view.findViewById(R.id.bAddString2);
			addLessonPhone.setOnClickListener(new View.OnClickListener() {
				// Starts from 480–560, or 480–525 when titleStyle is 1. These values are kept when
				// the day has no lessons yet.
				@Override public void onClick(View v) { try { int[] ints = new int[]{480, 560}; TimetableManager s1 = TimetableManager.instance; if (s1.titleStyle == 1) ints[1] = 525; int tabIndex= tabLayout.getTabTag(tabLayout.getSelectedTabPosition());
					// The new lesson follows the last one: a 10-minute gap and instituteAddTime length
					// when titleStyle is 0, otherwise a 5-minute gap and schoolAddTime length. E.g. a
					// last lesson ending at 560, titleStyle 0 and instituteAddTime 45 give 570–615. An
					// empty list makes lessonIndex -1, so the lesson is inserted at 0.
					int lessonIndex = s1.weeks.get(tabIndex).lessons.size() - 1; if (s1.weeks.get(tabIndex).lessons.size() != 0) { int[] times = s1.weeks.get(tabIndex).lessons.get(lessonIndex).times; if (s1.titleStyle == 0) {
						ints[0] = times[times.length - 1] + 10; } else { ints[0] = times[times.length - 1] + 5; } if (s1.titleStyle == 0) { ints[1] = (times[times.length - 1] + 10) + s1.storage.instituteAddTime; } else {
						// 1440 minutes is the end of the day. A lesson ending later is not added,
						// and nothing is saved or broadcast.
						ints[1] = (times[times.length - 1] + 5) + s1.storage.schoolAddTime; } } if (ints[1] > 1440) return; Lesson l = new Lesson(); l.times = ints;
					// lessonIndex + 1 equals the list size, so this appends.
					s1.weeks.get(tabIndex).lessons.add(lessonIndex + 1, l); if (s1.weeks.get(tabIndex).lessons.size() > 0) {
						// Sorts by each lesson's last time entry. Collections.sort is stable, so
						// lessons with equal end times keep their order.
						Collections.sort(s1.weeks.get(tabIndex).lessons, new Comparator<Lesson>() { @Override public int compare(Lesson z, Lesson t) { return Integer.compare(z.times[z.times.length - 1], t.times[t.times.length - 1]); } }); }
					// The week is saved before the broadcast so receivers read the new lesson.
					s1.storage.saveWeeklyTimetable(); Intent intent = new Intent("com.valbetor.classtimetable.library.SETTINGSCHANGED_EVENT");
					intent.putExtra("update_list", "changed"); if(getActivity() != null)
						getActivity().sendBroadcast(intent); s1.updateCurrentLesson(); } catch (Exception ex) { ex.printStackTrace(); } }
			});

			TimetableManager s1 = TimetableManager.instance;
			Button fillListButton = view.findViewById(R.id.bFillList);
			if(getActivity() != null)
				fillListButton.setContentDescription(getActivity().getString(R.string.fill_list) + tabLayout.getTabTag(tabLayout.getSelectedTabPosition()));

			fillListButton.setOnClickListener(new OpenTimetableListener(this));
			// One theme tint is shared by the plus and add-list icons on both buttons.
			int tintColor = s1.themeHelper.getThemeColor(R.attr.color_tint_timelist);
			addLessonButton.setCompoundDrawablesWithIntrinsicBounds(null, null, EditLessonDialog.getTintedDrawable(s1.activity, R.drawable.plus_black, tintColor), null);
			fillListButton.setCompoundDrawablesWithIntrinsicBounds(null, null, EditLessonDialog.getTintedDrawable(s1.activity, R.drawable.addlist_black, tintColor), null);
		} catch (Exception ex) { ex.printStackTrace(); }
	}
}
