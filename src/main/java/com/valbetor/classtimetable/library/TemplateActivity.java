/*
 * Lets the user pick a set of lesson times from built-in presets or saved templates and apply it
 * to the weekly timetable held by TimetableManager.instance. It also saves, previews and imports
 * templates. onCreate builds the presets from "HH:mm" rows through buildPeriods and copies
 * manager.entries into the saved list, and two tabs decide which adapter templateList shows. A row
 * tap copies the chosen template into manager.weeks, saves, schedules a broadcast and finishes. An
 * adapter item click stores selectedSchedule and calls setupDayTabs to fill the preview layout.
 * TemplateReceiver reloads the saved list from manager.entries while the activity is between
 * onStart and onStop.
 */
package com.valbetor.classtimetable.library;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.valbetor.callschedule.R;
import com.valbetor.classtimetable.components.CustomTabLayout;
import com.google.android.material.tabs.TabLayout;

import app.timetable.ui.FilePickerDialogFragment;
import app.timetable.ui.LessonListAdapter;
import app.timetable.ui.Lesson;
import app.timetable.ui.ScheduleTemplate;
import app.timetable.ui.TemplateHideClickListener;
import app.timetable.ui.TemplateSaveClickListener;
import app.timetable.ui.TemplateTabListener;
import app.timetable.ui.TimetableAdapter;
import app.timetable.ui.TimetableManager;

import java.io.File;
import java.util.ArrayList;

public class TemplateActivity extends AppCompatActivity
{
	/**
	 * Set in onCreate and cleared in onDestroy.
	 */
	public static TemplateActivity activeInstance;

	/**
	 * The list screen and the preview screen; the click listeners and handleBack always flip the
	 * two visibilities as a pair.
	 */
	public LinearLayout templateLayout;
	public RelativeLayout chooserLayout;

	/**
	 * Shows templateAdapter or savedAdapter, whichever matches the selected tab in tabLayout;
	 * scheduleList is looked up in setupDayTabs, not in onCreate.
	 */
	public ListView templateList;
	public ListView scheduleList;
	/**
	 * savedAdapter mirrors manager.entries and shows edit buttons; templateAdapter holds only the
	 * presets built in onCreate.
	 */
	public LessonListAdapter savedAdapter;
	public LessonListAdapter templateAdapter;
	/**
	 * Replaced by a new adapter on every setupDayTabs call.
	 */
	public TimetableAdapter dayAdapter;

	/**
	 * Null until an adapter item click sets it; setupDayTabs reads it, so it must be set first.
	 */
	public ScheduleTemplate selectedSchedule;

	public TemplateReceiver updateReceiver;

	/**
	 * Written by setupDayTabs: false when only day 0 has lessons, true otherwise.
	 */
	public boolean hasMultipleDays = false;

	/**
	 * tabLayout has tab 0 for presets and tab 1 for saved templates; dayTabs has eight tabs tagged
	 * 0 to 7, one per template day.
	 */
	public TabLayout tabLayout;
	public CustomTabLayout dayTabs;

	/**
	 * Read only by the export branch of onRequestPermissionsResult; this file never assigns it.
	 */
	public int pageIndex;
	/**
	 * Null until onCreateOptionsMenu runs, which is why the tab listener checks it before touching
	 * the load button.
	 */
	public Menu optionsMenu = null;
	/**
	 * Built on the first load request on devices older than KitKat, then reused for later
	 * requests.
	 */
	public FilePickerDialogFragment filePicker;


	/**
	 * Back first leaves the preview and returns to the list; only from the list does it close the
	 * activity. If the layouts were never found, the exception is printed and the activity stays
	 * open.
	 */
	public final void handleBack()
	{
		try
		{
			if (chooserLayout.getVisibility() == View.VISIBLE)
			{
				chooserLayout.setVisibility(View.GONE);
				templateLayout.setVisibility(View.VISIBLE);
			}
			else
			{
				finish();
			}
		}
		catch (Exception e) { e.printStackTrace(); }
	}
	// Converts rows of "HH:mm" strings into lesson slots holding minutes since midnight.
	public ArrayList<Lesson> buildPeriods(String[][] array)
	{
		// Each inner row becomes one Lesson whose times array has the row's length. A time without
		// ":" or with non-digits throws, and the caller's catch in onCreate handles it.
		ArrayList<Lesson> list = new ArrayList<>();

		for (String[] lesson : array)
		{
			Lesson lessonTime = new Lesson();
			int[] times = new int[lesson.length];

			for (int j = 0; j < lesson.length; j++)
			{
				String time = lesson[j];
				String[] split = time.split(":");
				// Minutes since midnight, e.g. "08:30" gives 8 * 60 + 30 = 510 and "10:00" gives
				// 600.
				times[j] = Integer.parseInt(split[0]) * 60 + Integer.parseInt(split[1]);
			}

			lessonTime.times = times;
			list.add(lessonTime);
		}

		return list;
	}
	@Override public void onBackPressed()
	{
		handleBack();
	}

	/**
	 * The style from themeHelper is applied with force set on every request.
	 * TimetableManager.instance must exist before the theme is first asked for, because nothing
	 * here catches a failure.
	 */
	@Override public Resources.Theme getTheme()
	{
		Resources.Theme theme = super.getTheme();
		theme.applyStyle(TimetableManager.instance.themeHelper.getThemeResId(), true);
		return theme;
	}

	// region Lifecycle
	@Override public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Must come before the findViewById calls below.
		setContentView(R.layout.activity_template);

		try
		{
			activeInstance = this;

			try
			{
				chooserLayout = findViewById(R.id.chose_layout);
				templateLayout = findViewById(R.id.template_layout);

				TimetableManager manager = TimetableManager.instance;
				// Runs before manager.entries is copied into savedAdapter further down.
				manager.storage.loadTemplates();

				savedAdapter = new LessonListAdapter(TemplateActivity.this);
				savedAdapter.showEditButtons = true;
				// The row position comes from the view tag. selectedSchedule is set before
				// setupDayTabs because that method reads it, and then the preview replaces the
				// list.
				savedAdapter.setItemClickListener(new View.OnClickListener()
				{
					@Override public void onClick(View v)
					{
						try
						{
							int position = (int)v.getTag();
							selectedSchedule = savedAdapter.allItems.get(position);
							setupDayTabs(TemplateActivity.this);

							chooserLayout.setVisibility(View.VISIBLE);
							templateLayout.setVisibility(View.GONE);
						}
						catch (Exception e) { e.printStackTrace(); }
					}
				});
				// Same flow as the saved list, but without edit buttons.
				templateAdapter = new LessonListAdapter(TemplateActivity.this);
				templateAdapter.setItemClickListener(new View.OnClickListener()
				{
					@Override public void onClick(View v)
					{
						try
						{
							int position = (int)v.getTag();
							selectedSchedule = templateAdapter.allItems.get(position);
							setupDayTabs(TemplateActivity.this);

							chooserLayout.setVisibility(View.VISIBLE);
							templateLayout.setVisibility(View.GONE);
						}
						catch (Exception e) { e.printStackTrace(); }
					}
				});

				// Every preset puts all its periods into day 0 only, so setupDayTabs shows it as a
				// single-day template with the day tabs hidden. The order of the add calls sets
				// the list positions that onItemClick uses.
				ScheduleTemplate spi = new ScheduleTemplate();
				spi.days.get(0).lessons.addAll(buildPeriods(new String[][]
					{
						{"08:30", "10:00"},
						{"10:10", "11:40"},
						{"12:20", "13:50"},
						{"14:00", "15:30"},
						{"15:40", "17:10"},
						{"17:20", "18:50"},
						{"19:00", "20:30"}
					}));
				spi.title = getString(R.string.template_university_spi);
				templateAdapter.allItems.add(spi);

				ScheduleTemplate bgu = new ScheduleTemplate();
				// Rows with four times become Lessons with four values, e.g. {"08:00", "08:45",
				// "08:50", "09:35"} gives 480, 525, 530, 575.
				bgu.days.get(0).lessons.addAll(buildPeriods(new String[][]
					{
						{"08:00", "08:45", "08:50", "09:35"},
						{"09:45", "10:30", "10:35", "11:20"},
						{"12:00", "12:45", "12:50", "13:35"},
						{"13:45", "14:30", "14:35", "15:20"},
						{"15:50", "16:35", "16:40", "17:25"},
						{"17:35", "18:20", "18:25", "19:10"},
						{"19:20", "20:05", "20:10", "20:55"},
						{"21:05", "21:50", "21:55", "22:40"}
					}));
				bgu.title = getString(R.string.template_university_bgu);
				templateAdapter.allItems.add(bgu);

				ScheduleTemplate bmt = new ScheduleTemplate();
				bmt.days.get(0).lessons.addAll(buildPeriods(new String[][]
					{
						{"08:00", "09:30"},
						{"09:40", "11:10"},
						{"12:00", "13:30"},
						{"13:40", "15:10"},
						{"15:20", "16:50"},
						{"17:00", "18:30"},
					}));
				bmt.title = getString(R.string.template_university_bmt);
				templateAdapter.allItems.add(bmt);

				ScheduleTemplate bmtPn = new ScheduleTemplate();
				bmtPn.days.get(0).lessons.addAll(buildPeriods(new String[][]
					{
						{"08:15", "09:45"},
						{"09:55", "11:25"},
						{"12:00", "13:30"},
						{"13:40", "15:10"},
						{"15:20", "16:50"},
						{"17:00", "18:30"},
					}));
				bmtPn.title = getString(R.string.template_university_bmt_pn);
				templateAdapter.allItems.add(bmtPn);

				ScheduleTemplate bmtSaturday = new ScheduleTemplate();
				bmtSaturday.days.get(0).lessons.addAll(buildPeriods(new String[][]
					{
						{"08:00", "09:30"},
						{"09:40", "11:10"},
						{"11:20", "12:50"},
						{"13:00", "14:30"},
						{"14:40", "16:10"},
						{"16:20", "17:50"},
					}));
				bmtSaturday.title = getString(R.string.template_university_bmt_saturday);
				templateAdapter.allItems.add(bmtSaturday);

				ScheduleTemplate school = new ScheduleTemplate();
				school.days.get(0).lessons.addAll(buildPeriods(new String[][]
					{
						{"09:00", "09:45"},
						{"09:55", "10:40"},
						{"11:00", "11:45"},
						{"12:05", "12:50"},
						{"13:00", "13:45"},
						{"13:55", "14:40"},
						{"14:50", "15:30"},
						{"15:40", "16:20"},
						{"16:30", "17:10"}
					}));
				school.title = getString(R.string.template_scool);
				templateAdapter.allItems.add(school);

				ScheduleTemplate schoolWeekdays = new ScheduleTemplate();
				schoolWeekdays.days.get(0).lessons.addAll(buildPeriods(new String[][]
				{
					{"08:30", "09:15"},
					{"09:30", "10:15"},
					{"10:30", "11:15"},
					{"11:30", "12:15"},
					{"12:30", "13:15"},
					{"13:25", "14:10"}
				}));
				schoolWeekdays.title = getString(R.string.template_scool_weekdays);
				templateAdapter.allItems.add(schoolWeekdays);

				ScheduleTemplate schoolSaturday = new ScheduleTemplate();
				schoolSaturday.days.get(0).lessons.addAll(buildPeriods(new String[][]
					{
						{"08:30", "09:15"},
						{"09:25", "10:10"},
						{"10:20", "11:05"},
						{"11:15", "12:00"},
						{"12:10", "12:55"},
						{"13:05", "13:50"}
					}));
				schoolSaturday.title = getString(R.string.template_scool_saturday);
				templateAdapter.allItems.add(schoolSaturday);

				ScheduleTemplate firstGrader1 = new ScheduleTemplate();
				firstGrader1.days.get(0).lessons.addAll(buildPeriods(new String[][]
					{
						{"08:30", "09:05"},
						{"09:15", "09:50"},
						{"10:10", "10:45"},
						{"11:25", "12:00"},
						{"12:10", "12:45"},
						{"14:30", "18:00"}
					}));
				firstGrader1.title = getString(R.string.template_scool_firstgrader1);
				templateAdapter.allItems.add(firstGrader1);

				ScheduleTemplate firstGrader2 = new ScheduleTemplate();
				firstGrader2.days.get(0).lessons.addAll(buildPeriods(new String[][]
					{
						{"08:30", "09:10"},
						{"09:30", "10:10"},
						{"10:35", "11:15"},
						{"11:40", "12:20"},
						{"12:40", "13:20"},
						{"14:20", "18:00"}
					}));
				firstGrader2.title = getString(R.string.template_scool_firstgrader2);
				templateAdapter.allItems.add(firstGrader2);

				templateList = findViewById(R.id.templatelistView);
				templateList.setAdapter(templateAdapter);
				// A row tap applies the tapped template to the timetable and closes the screen.
				templateList.setOnItemClickListener(new AdapterView.OnItemClickListener()
				{
					@Override public void onItemClick(AdapterView<?> parent, View view, final int position, long id)
					{
						try
						{
							TimetableManager manager = TimetableManager.instance;
							manager.weeks.get(tabIndex).lessons.clear();
							// Position indexes whichever adapter is on screen, and the tab
							// listener keeps that adapter matched to the selected tab, so the tab
							// tells which list to read.
							int currentTabPos = tabLayout.getSelectedTabPosition();

							// A preset copies its day 0 lessons, skip ids, divider, disabled flag
							// and title into the single week entry at tabIndex.
							if (currentTabPos == 0)
							{
								manager.weeks.get(tabIndex).lessons.clear();
								manager.weeks.get(tabIndex).lessons.addAll(templateAdapter.allItems.get(position).days.get(0).lessons);
								manager.weeks.get(tabIndex).skipBeforeId = templateAdapter.allItems.get(position).days.get(0).skipBeforeId;
								manager.weeks.get(tabIndex).skipAfterId = templateAdapter.allItems.get(position).days.get(0).skipAfterId;
								manager.weeks.get(tabIndex).dividerIndex = templateAdapter.allItems.get(position).days.get(0).dividerIndex;
								manager.weeks.get(tabIndex).disabled = templateAdapter.allItems.get(position).days.get(0).disabled;
								manager.weeks.get(tabIndex).title = templateAdapter.allItems.get(position).days.get(0).title;
							}
							else
							{
								ScheduleTemplate tpl = savedAdapter.allItems.get(position);

								// A saved template with lessons only in day 0 is single-day and
								// goes to tabIndex only; this is the same test setupDayTabs uses
								// to hide the day tabs.
								if (tpl.days.get(0).lessons.size() > 0 && tpl.days.get(1).lessons.size() == 0 && tpl.days.get(2).lessons.size() == 0 && tpl.days.get(3).lessons.size() == 0 && tpl.days.get(4).lessons.size() == 0 && tpl.days.get(5).lessons.size() == 0 && tpl.days.get(6).lessons.size() == 0 && tpl.days.get(7).lessons.size() == 0)
								{
									manager.weeks.get(tabIndex).lessons.clear();
									manager.weeks.get(tabIndex).lessons.addAll(tpl.days.get(0).lessons);
									manager.weeks.get(tabIndex).skipBeforeId = tpl.days.get(0).skipBeforeId;
									manager.weeks.get(tabIndex).skipAfterId = tpl.days.get(0).skipAfterId;
									manager.weeks.get(tabIndex).dividerIndex = tpl.days.get(0).dividerIndex;
									manager.weeks.get(tabIndex).disabled = tpl.days.get(0).disabled;
									manager.weeks.get(tabIndex).title = tpl.days.get(0).title;
								}
								else
								{
									// Multi-day templates overwrite all eight week entries, so
									// days that are empty in the template also empty the
									// timetable. Both lists need at least eight entries.
									for (int i = 0; i < 8; i++)
									{
										manager.weeks.get(i).lessons.clear();
										manager.weeks.get(i).lessons.addAll(tpl.days.get(i).lessons);
										manager.weeks.get(i).skipBeforeId = tpl.days.get(i).skipBeforeId;
										manager.weeks.get(i).skipAfterId = tpl.days.get(i).skipAfterId;
										manager.weeks.get(i).dividerIndex = tpl.days.get(i).dividerIndex;
										manager.weeks.get(i).disabled = tpl.days.get(i).disabled;
										manager.weeks.get(i).title = tpl.days.get(i).title;
									}
								}
							}

							// Saved before the broadcast so receivers read the new timetable.
							TimetableManager.instance.storage.saveWeeklyTimetable();

							// The no-argument Handler posts to the looper of the UI thread, and
							// the settings broadcast with "update_list" goes out 700 ms later.
							Handler handler = new Handler();
							handler.postDelayed(new Runnable()
								{
									@Override public void run()
									{
										Intent broadcastIntent = new Intent("com.valbetor.classtimetable.library.SETTINGSCHANGED_EVENT");
										broadcastIntent.putExtra("update_list", true);
										TemplateActivity.this.sendBroadcast(broadcastIntent);
									}
								}, 700L);

							manager.updateCurrentLesson();
							finish();
						}
						catch (Exception e) { e.printStackTrace(); }
					}
				});

				// Tab order matters: position 0 and 1 are the values onItemClick and onTabSelected
				// compare against.
				tabLayout = findViewById(R.id.template_tabs);
				tabLayout.addTab(tabLayout.newTab().setText(R.string.notify_default_title));
				tabLayout.addTab(tabLayout.newTab().setText(R.string.tab_my));

				// Switching tabs swaps the list's adapter and shows the load button only on the
				// saved tab.
				TabLayout.OnTabSelectedListener pageListener = new TabLayout.OnTabSelectedListener()
				{
					@Override public void onTabSelected(TabLayout.Tab tab)
					{
						try
						{
							if (tabLayout.getSelectedTabPosition() == 1)
							{
								if (optionsMenu != null)
								{
									optionsMenu.findItem(R.id.loadbutton).setVisible(true);
								}
								templateList.setAdapter(savedAdapter);
							}
							else
							{
								if (optionsMenu != null)
								{
									optionsMenu.findItem(R.id.loadbutton).setVisible(false);
								}
								templateList.setAdapter(templateAdapter);
							}
						}
						catch (Exception e) { e.printStackTrace(); }
					}

					@Override public void onTabUnselected(TabLayout.Tab tab)
					{

					}

					@Override public void onTabReselected(TabLayout.Tab tab)
					{

					}
				};

				Intent intent = getIntent();

				// mtabIndex picks which week entry is saved from or applied to; without it
				// tabIndex stays 0.
				if (intent.hasExtra("mtabIndex"))
				{
					tabIndex = intent.getIntExtra("mtabIndex", 0);
				}

				// "save" carries the title for a new template built from the current schedule. A
				// recreated screen has saved it already.
				if (intent.hasExtra("save") && savedInstanceState == null)
				{
					String name = intent.getStringExtra("save");
					boolean saveAll = intent.getBooleanExtra("saveall", false);

					ScheduleTemplate tpl = new ScheduleTemplate();
					tpl.title = name;

					// With "saveall", each enabled week goes into the day of the same index, and
					// disabled weeks leave that day empty. Otherwise only the week at tabIndex
					// goes into day 0, which makes a single-day template.
					if (saveAll)
					{
						for (int i = 0; i < 8; i++)
						{
							if (!manager.weeks.get(i).disabled)
							{
								tpl.days.get(i).lessons.addAll(manager.weeks.get(i).lessons);
								tpl.days.get(i).disabled = manager.weeks.get(i).disabled;
								tpl.days.get(i).dividerIndex = manager.weeks.get(i).dividerIndex;
								tpl.days.get(i).skipAfterId = manager.weeks.get(i).skipAfterId;
								tpl.days.get(i).skipBeforeId = manager.weeks.get(i).skipBeforeId;
							}
						}
					}
					else
					{
						tpl.days.get(0).lessons.addAll(manager.weeks.get(tabIndex).lessons);
						tpl.days.get(0).disabled = manager.weeks.get(tabIndex).disabled;
						tpl.days.get(0).dividerIndex = manager.weeks.get(tabIndex).dividerIndex;
						tpl.days.get(0).skipAfterId = manager.weeks.get(tabIndex).skipAfterId;
						tpl.days.get(0).skipBeforeId = manager.weeks.get(tabIndex).skipBeforeId;
					}

					// The new template is stored in manager.entries and then persisted with
					// saveListTemplates.
					manager.entries.add(tpl);

					try
					{
						// Tab 1 is selected before pageListener is attached, so the saved adapter
						// has to be set by hand here.
						TabLayout.Tab myTab = tabLayout.getTabAt(1);
						if (myTab != null) { myTab.select(); }

						templateList.setAdapter(savedAdapter);
					}
					catch (Exception e) { e.printStackTrace(); }

					TimetableManager.instance.storage.saveListTemplates();
				}

				// Filled after the optional save above, so a newly saved template already appears.
				savedAdapter.allItems.addAll(TimetableManager.instance.entries);
				savedAdapter.notifyDataSetChanged();

				// Attached after the tab selections above on purpose, so only later selections,
				// including the restore on the next line, run the listener.
				tabLayout.addOnTabSelectedListener(pageListener);

				// Restores the tab stored by onSaveInstanceState; selecting it runs pageListener,
				// which sets the matching adapter.
				if (savedInstanceState != null) { if (savedInstanceState.containsKey("TabTemplate")) { restoredTab = savedInstanceState.getInt("TabTemplate"); TabLayout.Tab restored = tabLayout.getTabAt(restoredTab); if (restored != null) { restored.select(); } } }
				dayTabs = findViewById(R.id.tabs);
				// Tab 0 uses the weekdays title and tabs 1 to 7 take weekdayNames[1] to
				// weekdayNames[7]. Each tag equals the day index that setupDayTabs shows or hides.
				dayTabs.addTab(dayTabs.newTab().setText(R.string.title_weekdays).setTag(0));
				dayTabs.addTab(dayTabs.newTab().setText(TimetableManager.instance.weekdayNames[1]).setTag(1));
				dayTabs.addTab(dayTabs.newTab().setText(TimetableManager.instance.weekdayNames[2]).setTag(2));
				dayTabs.addTab(dayTabs.newTab().setText(TimetableManager.instance.weekdayNames[3]).setTag(3));
				dayTabs.addTab(dayTabs.newTab().setText(TimetableManager.instance.weekdayNames[4]).setTag(4));
				dayTabs.addTab(dayTabs.newTab().setText(TimetableManager.instance.weekdayNames[5]).setTag(5));
				dayTabs.addTab(dayTabs.newTab().setText(TimetableManager.instance.weekdayNames[6]).setTag(6));
				dayTabs.addTab(dayTabs.newTab().setText(TimetableManager.instance.weekdayNames[7]).setTag(7));
			}
			catch (Exception e) { e.printStackTrace(); }
		}
		catch (Exception e) { e.printStackTrace(); }
	}
	@Override public void onDestroy()
	{
		// Cleared only if it still points here, so a newer instance that set it first keeps its
		// reference.
		if (activeInstance == this) { activeInstance = null; }
		super.onDestroy();
	}
	public int restoredTab = 0;
	public int tabIndex = 0;
	@Override public void onSaveInstanceState(@NonNull Bundle outState)
	{
		super.onSaveInstanceState(outState);

		if (tabLayout != null)
		{
			// Read back in onCreate under the same "TabTemplate" key.
			outState.putInt("TabTemplate", tabLayout.getSelectedTabPosition());
		}
	}

	@Override public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
	{
		// Each branch acts only when the first result is granted.
		switch (requestCode)
		{
			case 1515:
			{
				if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED))
				{
					TimetableManager manager = TimetableManager.instance;

					// Storage is written only while the manager is bound.
					if (manager.bound)
					{
						manager.storage.saveSettings();
						manager.storage.saveWeeklyTimetable();
						manager.storage.saveRating();
					}
				}
			}
			break;

			case 1010:
			{
				if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED))
				{
					// Recreating passes a saved bundle to onCreate, so the "save" extra is not
					// processed a second time.
					recreate();
				}
			}
			break;
			case 1212:
			{
				if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED))
				{
					File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);

					// Exports the schedule at pageIndex into the public downloads directory and
					// shows the resulting path.
					File file = TimetableManager.instance.storage.exportSchedule(pageIndex, dir);
					Toast.makeText(this, file.getAbsolutePath(), Toast.LENGTH_LONG).show();
				}
			}
			break;
		}
	}

	@Override
	public void onDetachedFromWindow()
	{
		super.onDetachedFromWindow();
	}

	@Override public void onResume()
	{
		super.onResume();

		// Redraws the saved list, e.g. after edits made from the edit buttons.
		if (savedAdapter != null) { savedAdapter.notifyDataSetChanged(); }
	}

	@Override public void onStart()
	{
		super.onStart();

		// The receiver lives from onStart to onStop, so list refreshes happen only while the
		// activity is started.
		updateReceiver = new TemplateReceiver();
		IntentFilter myFilter = new IntentFilter("com.valbetor.classtimetable.library.TEMPLATE_EVENT");
		registerReceiver(updateReceiver, myFilter);


	}

	@Override public void onStop()
	{
		if (updateReceiver != null)
		{
			unregisterReceiver(updateReceiver);
			updateReceiver = null;
		}

		super.onStop();
	}
	// endregion

	@Override public boolean onCreateOptionsMenu(@NonNull Menu menu)
	{
		getMenuInflater().inflate(R.menu.template, menu);
		// Kept so the tab listener can toggle the load button later.
		optionsMenu = menu;

		return super.onCreateOptionsMenu(menu);
	}

	@Override public boolean onOptionsItemSelected(@NonNull MenuItem item)
	{
		try
		{
			int id = item.getItemId();

			// The checks are independent ifs and every item falls through to super.
			if (id == R.id.back)
			{
				handleBack();
			}

			if (id == R.id.loadbutton)
			{
				// From KitKat on, the system chooser returns the file to onActivityResult with
				// request code 123; older devices use the in-app file picker.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
				{
					Intent intent = new Intent();
					intent.setType("*/*");
					intent.addCategory(Intent.CATEGORY_OPENABLE);
					intent.setAction(Intent.ACTION_GET_CONTENT);
					startActivityForResult(Intent.createChooser(intent, "Select a file"), 123);
				}
				else
				{
					if (filePicker == null)
					{
						filePicker = new FilePickerDialogFragment();
						filePicker.listener = new FilePickerDialogFragment.OnFileSelectedListener()
						{
							public void onFileSelected(File file)
							{
								String filePath = file.getName();
								// Text after the last dot; with no dot, lastIndexOf gives -1 and
								// the whole name is compared, e.g. "week.ct" gives "ct".
								String fileExtension = filePath.substring(filePath.lastIndexOf(".") + 1);

								if (fileExtension.equals("ct"))
								{
									ScheduleTemplate tpl;
									TimetableManager manager = TimetableManager.instance;

									tpl = manager.storage.loadGroup(file.getName(), file.getParentFile());

									if (tpl == null) { return; }

									manager.entries.add(tpl);
									manager.storage.saveListTemplates();
									// Appends the one new template here, while the result path
									// rebuilds the whole list.
									savedAdapter.allItems.add(tpl);
									savedAdapter.notifyDataSetChanged();
								}
								else
								{
									Toast.makeText(TemplateActivity.this, R.string.title_error, Toast.LENGTH_SHORT).show();
								}
							}
						};
					}

					// Dismissed first if still attached, so the same fragment can be shown again.
					if (filePicker.isAdded()) { filePicker.dismissAllowingStateLoss(); }
					filePicker.show(getSupportFragmentManager(), "");
				}
			}
		}
		catch (Exception e) { e.printStackTrace(); }

		return super.onOptionsItemSelected(item);
	}
	@Override public void onActivityResult(int requestCode, int resultCode, Intent i)
	{
		super.onActivityResult(requestCode, resultCode, i);
		// 123 is the request code passed to startActivityForResult for the load button.
		if (requestCode == 123 && resultCode == Activity.RESULT_OK)
		{
			Uri uri = i.getData();

			// The extension is taken from the name the picker's provider gives the file.
			File file = new File(uri.toString());
			String filePath = TimetableManager.instance.storage.getDisplayName(uri);
			String fileExtension = filePath.substring(filePath.lastIndexOf(".") + 1);

			if (fileExtension.equals("ct"))
			{
				ScheduleTemplate tpl;
				TimetableManager manager = TimetableManager.instance;
				// From Lollipop on, the template is read through the content URI; older versions
				// go through a File built from the URI string.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
				{
					tpl = manager.storage.loadGroupFromUri(uri);
				}
				else
				{
					tpl = manager.storage.loadGroup(file.getName(), file.getParentFile());
				}
				if (tpl == null) { return; }

				manager.entries.add(tpl);
				manager.storage.saveListTemplates();

				// Rebuilt from manager.entries so the list matches storage.
				savedAdapter.allItems.clear();
				savedAdapter.allItems.addAll(manager.entries);
				savedAdapter.notifyDataSetChanged();

			}
			else
			{
				Toast.makeText(this, R.string.title_error, Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Fills the preview for activity.selectedSchedule, which must be set. A template with lessons
	 * only in day 0 hides the day tabs and shows that day. Otherwise a tab is shown only when its
	 * day has lessons, and the first visible one is selected and shown. If no day has lessons, the
	 * multi-day branch hides every tab and the loop picks no day.
	 */
	public static void setupDayTabs(TemplateActivity activity)
	{
		activity.scheduleList = activity.findViewById(R.id.listView1);
		activity.dayAdapter = new TimetableAdapter(activity);

		if (activity.selectedSchedule.days.get(0).lessons.size() > 0 && activity.selectedSchedule.days.get(1).lessons.size() == 0 && activity.selectedSchedule.days.get(2).lessons.size() == 0 && activity.selectedSchedule.days.get(3).lessons.size() == 0 && activity.selectedSchedule.days.get(4).lessons.size() == 0 && activity.selectedSchedule.days.get(5).lessons.size() == 0 && activity.selectedSchedule.days.get(6).lessons.size() == 0 && activity.selectedSchedule.days.get(7).lessons.size() == 0)
		{
			activity.dayTabs.setVisibility(View.GONE);
			activity.dayAdapter.template = activity.selectedSchedule.days.get(0);

			activity.hasMultipleDays = false;
		}
		else
		{
			activity.dayTabs.setVisibility(View.VISIBLE);
			activity.dayTabs.setTabVisible(0, activity.selectedSchedule.days.get(0).lessons.size() != 0);
			activity.dayTabs.setTabVisible(1, activity.selectedSchedule.days.get(1).lessons.size() != 0);
			activity.dayTabs.setTabVisible(2, activity.selectedSchedule.days.get(2).lessons.size() != 0);
			activity.dayTabs.setTabVisible(3, activity.selectedSchedule.days.get(3).lessons.size() != 0);
			activity.dayTabs.setTabVisible(4, activity.selectedSchedule.days.get(4).lessons.size() != 0);
			activity.dayTabs.setTabVisible(5, activity.selectedSchedule.days.get(5).lessons.size() != 0);
			activity.dayTabs.setTabVisible(6, activity.selectedSchedule.days.get(6).lessons.size() != 0);
			activity.dayTabs.setTabVisible(7, activity.selectedSchedule.days.get(7).lessons.size() != 0);


			for (int i = 0; i < 8; i++)
			{
				if (!activity.dayTabs.isTabVisible(i)) { continue; }
				activity.dayAdapter.template = activity.selectedSchedule.days.get(i);
				activity.dayAdapter.notifyDataSetChanged();

				TabLayout.Tab tab = activity.dayTabs.getTabAt(i);
				if (tab != null) { tab.select(); }
				break;
			}

			// One listener at a time, however many templates are previewed.
			activity.dayTabs.clearOnTabSelectedListeners();
			// TemplateTabListener gets the activity so later tab changes can switch the shown day.
			activity.dayTabs.addOnTabSelectedListener(new TemplateTabListener(activity));

			activity.hasMultipleDays = true;
		}

		activity.scheduleList.setAdapter(activity.dayAdapter);
		// The ok and cancel buttons get fresh listeners on every preview.
		activity.findViewById(R.id.dialog_ok).setOnClickListener(new TemplateSaveClickListener(activity));
		activity.findViewById(R.id.dialog_cancel).setOnClickListener(new TemplateHideClickListener(activity));
	}

	/**
	 * Reloads the saved list from manager.entries, but only for intents carrying "update_list";
	 * onStart registers it and onStop removes it.
	 */
	public class TemplateReceiver extends BroadcastReceiver
	{
		@Override public void onReceive(Context context, Intent intent)
		{
			if (intent.getExtras() != null && intent.getExtras().containsKey("update_list"))
			{
				savedAdapter.allItems.clear();
				savedAdapter.allItems.addAll(TimetableManager.instance.entries);
				savedAdapter.notifyDataSetChanged();
			}
		}
	}
}
