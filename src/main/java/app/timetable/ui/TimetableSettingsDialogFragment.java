/*
 * Builds a four-tab settings dialog for settings, save, remove and load, where each tab's panel is
 * shown alone when that tab is picked. onCreateView copies the current state from
 * TimetableManager.instance into switches and radio buttons: the disabled flags of weeks 0 to 7,
 * weekMode and storage.calendarType. Only after that does it attach the listener objects, each
 * given this fragment and the views it needs. Callers set hideTabs, initialTab and scheduleIndex
 * before the dialog is shown, because onCreateView and onStart read them.
 */
package app.timetable.ui;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialogFragment;

import com.valbetor.callschedule.R;
import com.google.android.material.tabs.TabLayout;

public class TimetableSettingsDialogFragment extends AppCompatDialogFragment  {

    public Button removeCurrentButton;
    public RadioButton saveCurrentRadio;
    public RadioButton loadCurrentRadio;
    public TabLayout tabLayout;
    public TextView nameView;
    /**
     * Panels for tabs 0 to 3, in the order the tabs are added.
     */
    public LinearLayout tab1Panel, tab2Panel, tab3Panel, tab4Panel;
    /**
     * hideTabs is read in onCreateView; daysChanged is reset there to false each time the view is
     * built.
     */
    public boolean loadAll, daysChanged, hideTabs, saveAll;

    /**
     * Stored as fields once onCreateView creates them; each is attached to one of the two switches
     * for weeks entry 7.
     */
    public CompoundButton.OnCheckedChangeListener vskSwitchListener, beforeSwitchListener;

    public final static int defaultValue = 0;

    public int scheduleIndex = defaultValue, initialTab = defaultValue;

    public int scheduleType = defaultValue;

    /**
     * Suppresses the lint check that asks for SwitchCompat or a Material switch in place of the
     * plain Switch widgets used below.
     */
    @SuppressLint("UseSwitchCompatOrMaterialCode")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View dialogContent = inflater.inflate(R.layout.dialog_timetable_settings, null);

        tabLayout = dialogContent.findViewById(R.id.tabs);
        tab1Panel = dialogContent.findViewById(R.id.tab1);
        tab2Panel = dialogContent.findViewById(R.id.tab2);
        tab3Panel = dialogContent.findViewById(R.id.tab3);
        tab4Panel = dialogContent.findViewById(R.id.tab4);

        // Tab positions 0 to 3 follow this order and match tab1Panel to tab4Panel in the selection
        // handler. The first tab added becomes selected before any listener is attached.
        tabLayout.addTab(tabLayout.newTab().setText(R.string.title_settings));
        tabLayout.addTab(tabLayout.newTab().setText(R.string.dialog_save));
        tabLayout.addTab(tabLayout.newTab().setText(R.string.dialog_remove));
        tabLayout.addTab(tabLayout.newTab().setText(R.string.title_load));

        nameView = dialogContent.findViewById(R.id.name2);

        // With hideTabs set, the tab bar and panels 2 to 4 are hidden, so the first panel has no
        // tab bar to switch away from it.
        if (hideTabs) {
            tabLayout.setVisibility(View.GONE);
            tab2Panel.setVisibility(View.GONE);
            tab3Panel.setVisibility(View.GONE);
            tab4Panel.setVisibility(View.GONE);
        }

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                try {
                    int tabindex = tabLayout.getSelectedTabPosition();
                    // All four panels are hidden first, and then only the one for the selected
                    // index is shown, so exactly one is visible after each switch.
                    tab4Panel.setVisibility(View.GONE);
                    tab3Panel.setVisibility(View.GONE);
                    tab2Panel.setVisibility(View.GONE);
                    tab1Panel.setVisibility(View.GONE);

                    if (tabindex == 3) {
                        tab4Panel.setVisibility(View.VISIBLE);
                    } else if (tabindex == 2) {
                        tab3Panel.setVisibility(View.VISIBLE);
                    } else if (tabindex == 1) {
                        tab2Panel.setVisibility(View.VISIBLE);
                    } else if (tabindex == 0) {
                        tab1Panel.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        removeCurrentButton = dialogContent.findViewById(R.id.remove_current);
        removeCurrentButton.setOnClickListener(new ResetScheduleClickListener(this));

        Button removeallButton = dialogContent.findViewById(R.id.remove_allweek);
        removeallButton.setOnClickListener(new ClearAllDaysClickListener(this));

        Switch swVskBefore = dialogContent.findViewById(R.id.swVskBefore);
        Switch swWeekdays = dialogContent.findViewById(R.id.swWeekdays);
        Switch swPn = dialogContent.findViewById(R.id.swPn);
        Switch swVt = dialogContent.findViewById(R.id.swVt);
        Switch swSr = dialogContent.findViewById(R.id.swSr);
        Switch swCht = dialogContent.findViewById(R.id.swCht);
        Switch swPt = dialogContent.findViewById(R.id.swPt);
        Switch swSb = dialogContent.findViewById(R.id.swSb);
        Switch swVsk = dialogContent.findViewById(R.id.swVsk);

        TimetableManager manager = TimetableManager.instance;

        // Both swVskBefore and swVsk stand for weeks entry 7 and weekdayNames[7]; only one of them
        // is made visible below, depending on calendarType.
        swVskBefore.setText(manager.weekdayNames[7]);

        swPn.setText(manager.weekdayNames[1]);
        swVt.setText(manager.weekdayNames[2]);
        swSr.setText(manager.weekdayNames[3]);
        swCht.setText(manager.weekdayNames[4]);
        swPt.setText(manager.weekdayNames[5]);
        swSb.setText(manager.weekdayNames[6]);
        swVsk.setText(manager.weekdayNames[7]);

        // Checked means enabled, so each switch shows the inverse of its matching disabled flag.
        // Entry 0 feeds swWeekdays, and entries 1 to 7 feed the single-day switches.
        swVskBefore.setChecked(!manager.weeks.get(7).disabled);

        swWeekdays.setChecked(!manager.weeks.get(0).disabled);
        swPn.setChecked(!manager.weeks.get(1).disabled);
        swVt.setChecked(!manager.weeks.get(2).disabled);
        swSr.setChecked(!manager.weeks.get(3).disabled);
        swCht.setChecked(!manager.weeks.get(4).disabled);
        swPt.setChecked(!manager.weeks.get(5).disabled);
        swSb.setChecked(!manager.weeks.get(6).disabled);
        swVsk.setChecked(!manager.weeks.get(7).disabled);


        // The setChecked calls above run before any change listener is attached, so loading the
        // state does not fire the listeners.
        CompoundButton.OnCheckedChangeListener onSwitchCheckListener;
        // One shared CheckChangeListener serves swWeekdays and the six switches for entries 1 to
        // 6.
        onSwitchCheckListener = new CheckChangeListener(this);

        swWeekdays.setOnCheckedChangeListener(onSwitchCheckListener);
        swPn.setOnCheckedChangeListener(onSwitchCheckListener);
        swVt.setOnCheckedChangeListener(onSwitchCheckListener);
        swSr.setOnCheckedChangeListener(onSwitchCheckListener);
        swCht.setOnCheckedChangeListener(onSwitchCheckListener);
        swPt.setOnCheckedChangeListener(onSwitchCheckListener);
        swSb.setOnCheckedChangeListener(onSwitchCheckListener);



        daysChanged = false;
        // Each entry 7 switch gets a listener built with the other switch: the listener on
        // swVskBefore holds swVsk, and the one on swVsk holds swVskBefore.
        beforeSwitchListener = new WeekendTimeSwitchListener(this, swVsk);
        vskSwitchListener = new WeekendSwitchListener(this, swVskBefore);

        swVsk.setOnCheckedChangeListener(vskSwitchListener);
        swVskBefore.setOnCheckedChangeListener(beforeSwitchListener);

        // Calendar type 1 shows Sunday at the end of the week, otherwise before Monday
        if (manager.storage.calendarType == 1){
            swVskBefore.setVisibility(View.GONE);
            swVsk.setVisibility(View.VISIBLE);
        } else {
            swVskBefore.setVisibility(View.VISIBLE);
            swVsk.setVisibility(View.GONE);
        }

        // Week mode 0 uses one schedule for all weekdays
        if (manager.weekMode == 0){
            // Mode 0 shows the single swWeekdays switch and hides the five per-day ones; swSb's
            // visibility is not changed here.
            swWeekdays.setVisibility(View.VISIBLE);

            swPn.setVisibility(View.GONE);
            swVt.setVisibility(View.GONE);
            swSr.setVisibility(View.GONE);
            swCht.setVisibility(View.GONE);
            swPt.setVisibility(View.GONE);
        } else {
            swWeekdays.setVisibility(View.GONE);

            swPn.setVisibility(View.VISIBLE);
            swVt.setVisibility(View.VISIBLE);
            swSr.setVisibility(View.VISIBLE);
            swCht.setVisibility(View.VISIBLE);
            swPt.setVisibility(View.VISIBLE);
        }


        RadioGroup rCalendarGroup = dialogContent.findViewById(R.id.rCalendarGroup);
        RadioButton rGregorianCalendar = dialogContent.findViewById(R.id.rGregorianCalendar);
        RadioButton rStandartCalendar = dialogContent.findViewById(R.id.rStandartCalendar);

        // Any nonzero calendarType checks rGregorianCalendar, and zero checks rStandartCalendar.
        // Both are set before the group listener is attached, so setting them does not fire it.
        rGregorianCalendar.setChecked(manager.storage.calendarType != 0);
        rStandartCalendar.setChecked(manager.storage.calendarType == 0);

        rCalendarGroup.setOnCheckedChangeListener(new CalendarTypeListener(this, swVskBefore, swVsk));

        RadioGroup rSheduleGroup = dialogContent.findViewById(R.id.rSheduleGroup);
        RadioButton rOneOnWeekdays = dialogContent.findViewById(R.id.rOneOnWeekdays);
        RadioButton rDayofWeek = dialogContent.findViewById(R.id.rDayofWeek);

        rOneOnWeekdays.setChecked(manager.weekMode == 0);
        rDayofWeek.setChecked(manager.weekMode != 0);

        // The schedule type listener gets swWeekdays and the five per-day switches, the same ones
        // whose visibility weekMode sets above.
        RadioGroup.OnCheckedChangeListener scheduleTypeChangeListener = new ScheduleTypeChangeListener(this, swWeekdays, swPn, swVt, swSr, swCht, swPt);
        rSheduleGroup.setOnCheckedChangeListener(scheduleTypeChangeListener);

        RadioGroup rSaveGroup = dialogContent.findViewById(R.id.rSaveGroup);
        // saveCurrentRadio and loadCurrentRadio are stored as fields so that onStart can label
        // them with the current weekday name.
        saveCurrentRadio = dialogContent.findViewById(R.id.rSaveCurrent);

        rSaveGroup.setOnCheckedChangeListener(new SaveOptionListener(this));

        RadioGroup rLoadGroup = dialogContent.findViewById(R.id.rLoadGroup);
        loadCurrentRadio = dialogContent.findViewById(R.id.rLoadCurrent);

        rLoadGroup.setOnCheckedChangeListener(new LoadCurrentRadioListener(this));

        Button btnLoad = dialogContent.findViewById(R.id.load);
        btnLoad.setOnClickListener(new FilePickClickListener(this));

        // One theme color is read once and used for all three button icons below.
        int tint = manager.themeHelper.getThemeColor(R.attr.color_tint_timelist);

        btnLoad.setCompoundDrawablesWithIntrinsicBounds(null, null, EditLessonDialog.getTintedDrawable(getContext(), R.drawable.download_black, tint), null);

        removeallButton.setCompoundDrawablesWithIntrinsicBounds(null, null, EditLessonDialog.getTintedDrawable(getContext(), R.drawable.removeall, tint), null);
        removeCurrentButton.setCompoundDrawablesWithIntrinsicBounds(null, null, EditLessonDialog.getTintedDrawable(getContext(), R.drawable.close, tint), null);

        Button okButton = dialogContent.findViewById(R.id.ok);
        // The confirm listener gets all nine switches, including both entry 7 switches whatever
        // their visibility.
        okButton.setOnClickListener(new TabConfirmListener(this,
                swPn, swVt, swSr, swCht, swPt, swSb, swVsk, swVskBefore, swWeekdays));

        // getTabAt returns null for an index outside 0 to 3, which leaves the first tab selected.
        // For index 0 the tab is already selected, so select() reports a reselect, which the
        // handler ignores, and the panels keep their layout visibility.
        TabLayout.Tab tab = tabLayout.getTabAt(initialTab);
        if (tab != null) {
            tab.select();
        }

        // Transparent window background, so only the layout's own drawing shows.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        return dialogContent;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Built in onStart, after onCreateView has created the three views. The string resource
        // receives weekdayNames[scheduleIndex], so the default index 0 uses entry 0.
        String rem_text = getString(R.string.title_delete_schedule_current, TimetableManager.instance.weekdayNames[scheduleIndex]);

        removeCurrentButton.setText(rem_text);
        saveCurrentRadio.setText(rem_text);
        loadCurrentRadio.setText(rem_text);
    }
}
