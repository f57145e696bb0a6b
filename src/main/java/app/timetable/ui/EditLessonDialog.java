/*
 * Shows a dialog that edits one lesson of one weekday in place, inside TimetableManager's shared
 * week model, and offers actions that change that day's lesson list. onCreateView wires the
 * buttons: divide a two-time lesson into two halves, merge a split one back, insert a lesson after
 * the current one, remove it, and toggle the day's skipBeforeId and skipAfterId markers. The
 * divide, combine, add and remove handlers re-sort the day's lessons by their last time. On
 * success those handlers and the two toggles save, broadcast the settings-changed action and close
 * the dialog. onStart fills the text inputs and mirrors every change back into the lesson, which
 * OK then saves. lessonIndex, weekDay and readOnly must be set before the view is created and are
 * restored from saved state after recreation.
 */
package app.timetable.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.valbetor.callschedule.R;
import com.google.android.material.tabs.TabLayout;

import java.util.Collections;
import java.util.Comparator;

/**
 * Dialog for one lesson slot, the entry at lessonIndex in
 * TimetableManager.instance.weeks.get(weekDay).lessons. It edits that shared model in place.
 * Changes are persisted only where storage.saveWeeklyTimetable() is called.
 */
public class EditLessonDialog extends AppCompatDialogFragment {

    /**
     * Position of the edited lesson in weekDay's lesson list; every handler reads the model
     * through it, so it must be a valid index there when onCreateView runs.
     */
    public int lessonIndex;

    /**
     * Tab position selects one of the three layouts below: position 2 shows thirdTabLayout, 1
     * shows secondTabLayout, and any other value shows firstTabLayout.
     */
    public TabLayout tabs;

    public LinearLayout firstTabLayout;
    public LinearLayout secondTabLayout;
    public LinearLayout thirdTabLayout;
    /**
     * Assigned in onCreateView and used in onStart, where proTrialLayout replaces the notes field
     * when ready is set; public, and the dialog itself is passed to the listener classes
     * constructed in this file.
     */
    public LinearLayout proTrialLayout;

    /**
     * The lesson, room and teacher inputs write straight into the model from onStart's watchers;
     * notesInput is only disabled and hidden there.
     */
    public EditText cabinetInput;
    public EditText teacherInput;
    public EditText lessonInput;
    public EditText notesInput;

    public ImageView proIcon;
    public TextView proText;
    
    /**
     * Index into TimetableManager.instance.weeks; 0 unless the caller or the saved state sets it.
     */
    public int weekDay = 0;
    /**
     * When true, onCreateView hides the add and remove buttons, the tabs and the option groups,
     * onStart leaves the inputs unfilled, and OK only closes the dialog.
     */
    public boolean readOnly = false;
    public boolean notesShown = false;

    /**
     * Получение{@link Drawable} ресурса с наложенным на него цветом темы
     *
     * @see DrawableCompat#setTint(Drawable, int)
     *
     * @param context Контекст
     * @param drawable Ресурс немодифицированной иконки
     * @param tint цвет для наложения
     *
     * @return {@link Drawable} ресурс
     */
    public static Drawable getTintedDrawable(@NonNull Context context, @DrawableRes int drawable, @ColorInt int tint) {
        // mutate() gives the wrapped drawable its own state, so the tint stays on this instance
        // and does not leak into other drawables from the same resource, such as the two
        // differently tinted row backgrounds LessonListAdapter builds from one resource.
        Drawable myDrawable = DrawableCompat.wrap(ContextCompat.getDrawable(context, drawable));
        DrawableCompat.setTint(myDrawable.mutate(), tint);
        return myDrawable;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        @SuppressLint("InflateParams") View view = inflater.inflate(R.layout.dialog_edit, null);

        final Button combine = view.findViewById(R.id.dialog_combine);
        final Button add = view.findViewById(R.id.dialog_add);
        final Button remove = view.findViewById(R.id.dialog_remove);
        final Button divider = view.findViewById(R.id.divider_button);
        final Button skipLesson = view.findViewById(R.id.dialog_skiplesson);
        final Button timeTo = view.findViewById(R.id.dialog_timeto);
        final TextView title2 = view.findViewById(R.id.title2);
        final TextView title3 = view.findViewById(R.id.title3);
        final LinearLayout timeToOptions = view.findViewById(R.id.timeto_group);
        final LinearLayout group1 = view.findViewById(R.id.group1_layout);
        final LinearLayout dividerGroup = view.findViewById(R.id.divider_group);
        proTrialLayout = view.findViewById(R.id.trialpro_vibro_lauout);
        proIcon = view.findViewById(R.id.iProButton);
        proText = view.findViewById(R.id.tPro);

        // Restores the three caller-set fields after recreation; the "index" check leaves a first
        // creation, which has no saved bundle, on the values the caller assigned.
        if(savedInstanceState != null && savedInstanceState.containsKey("index")){
            lessonIndex = savedInstanceState.getInt("index");
            weekDay = savedInstanceState.getInt("weekDay");
            readOnly = savedInstanceState.getBoolean("showreamoveall");
        }

        firstTabLayout = view.findViewById(R.id.tab1);
        secondTabLayout = view.findViewById(R.id.tab2);
        thirdTabLayout = view.findViewById(R.id.tab3);

        tabs = view.findViewById(R.id.tabs);
        // The order of these addTab calls fixes positions 0, 1 and 2, which the listener below
        // maps to firstTabLayout, secondTabLayout and thirdTabLayout.
        tabs.addTab(tabs.newTab().setText(R.string.notify_default_title));
        tabs.addTab(tabs.newTab().setText(R.string.hint_lesson));
        tabs.addTab(tabs.newTab().setText(R.string.tab_detailed));
        tabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() { // экран, в зависимости от выбранной вкладки
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                try {
                    // The listener is attached after the tabs are added, so TabLayout's automatic
                    // selection of the first tab does not reach it, and the starting visibility of
                    // the three layouts comes from the layout file.
                    int tabPosition = tabs.getSelectedTabPosition();
                    if (tabPosition == 2) {
                        thirdTabLayout.setVisibility(View.VISIBLE);
                        secondTabLayout.setVisibility(View.GONE);
                        firstTabLayout.setVisibility(View.GONE);
                    } else if (tabPosition == 1) {
                        thirdTabLayout.setVisibility(View.GONE);
                        secondTabLayout.setVisibility(View.VISIBLE);
                        firstTabLayout.setVisibility(View.GONE);
                    } else {
                        thirdTabLayout.setVisibility(View.GONE);
                        secondTabLayout.setVisibility(View.GONE);
                        firstTabLayout.setVisibility(View.VISIBLE);
                    }
                }catch(Exception ex){
                    ex.printStackTrace();
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        lessonInput = view.findViewById(R.id.etlesson);
        cabinetInput = view.findViewById(R.id.etcab);
        teacherInput = view.findViewById(R.id.etteacher);
        notesInput = view.findViewById(R.id.etnotes);

        // The readOnly branch leaves firstTabLayout as it is. The lessonIndex block further down
        // shows dividerGroup and timeToOptions again only when the dialog is not read-only.
        if(readOnly) {
            add.setVisibility(View.GONE);
            title3.setVisibility(View.GONE);
            title2.setVisibility(View.GONE);
            timeToOptions.setVisibility(View.GONE);
            group1.setVisibility(View.GONE);
            remove.setVisibility(View.GONE);
            tabs.setVisibility(View.GONE);
            secondTabLayout.setVisibility(View.GONE);
            thirdTabLayout.setVisibility(View.GONE);
            dividerGroup.setVisibility(View.GONE);
        } else {
            add.setVisibility(View.VISIBLE);
            title3.setVisibility(View.VISIBLE);
            title2.setVisibility(View.VISIBLE);
            timeToOptions.setVisibility(View.VISIBLE);
            group1.setVisibility(View.VISIBLE);
            remove.setVisibility(View.VISIBLE);
            tabs.setVisibility(View.VISIBLE);
            dividerGroup.setVisibility(View.VISIBLE);
        }

        // Dividing and merging are offered only when titleStyle is 0; any other style hides the
        // combine button.
        if (TimetableManager.instance.titleStyle == 0) {
            if (TimetableManager.instance.weeks.get(weekDay).lessons.get(lessonIndex).times.length == 2) {
                combine.setText(R.string.dialog_divide);
                combine.setVisibility(View.VISIBLE);
                combine.setOnClickListener(v -> {
                    try {   // разбивает урок на две части
                        int[] currLesson = new int[0];
                        if(TimetableManager.instance.weeks.get(weekDay).lessons.size() != 0)
                            currLesson = TimetableManager.instance.weeks.get(weekDay).lessons.get(lessonIndex).times;
                        // Splits at the midpoint and leaves a break of 10 around it. Example:
                        // times [480, 560] give a half-difference of 40 and new times [480, 515,
                        // 525, 560]. Integer division rounds an odd difference down.
                        int lessonMinDiff = (currLesson[1] - currLesson[0]) / 2;
                        int[] newTimes = new int[]{currLesson[0], currLesson[0] + lessonMinDiff - 5, currLesson[1] - lessonMinDiff + 5, currLesson[1]};
                        TimetableManager.instance.weeks.get(weekDay).lessons.get(lessonIndex).times = newTimes;

                        // Re-sorts the whole day ascending by each lesson's last time, so list
                        // order follows end times; the dialog closes right after, so lessonIndex
                        // is not used again against the new order.
                        if(TimetableManager.instance.weeks.get(weekDay).lessons.size() > 0)
                            Collections.sort(TimetableManager.instance.weeks.get(weekDay).lessons, new Comparator<Lesson>() {
                                @Override
                                public int compare(Lesson o1, Lesson o2) {
                                    return Integer.compare(o1.times[o1.times.length - 1], o2.times[o2.times.length - 1]);
                                }
                            });
                        // Saves first, then broadcasts the settings-changed action with an empty
                        // update_list extra, then has TimetableManager recompute the current
                        // lesson; the other handlers below follow the same sequence.
                        TimetableManager.instance.storage.saveWeeklyTimetable();
                        Intent notifIntent = new Intent("com.valbetor.classtimetable.library.SETTINGSCHANGED_EVENT");
                        notifIntent.putExtra("update_list", "");
                        getActivity().sendBroadcast(notifIntent);
                        TimetableManager.instance.updateCurrentLesson();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    // Runs whether or not the try block threw; dismissAllowingStateLoss still
                    // closes the dialog after the host's state has been saved.
                    dismissAllowingStateLoss();
                });
            }
            // Lessons with more than two times get the merge label and handler instead; this
            // branch does not change the button's visibility.
            if(TimetableManager.instance.weeks.get(weekDay).lessons.get(lessonIndex).times.length > 2) {
                combine.setText(R.string.dialog_combine);
                combine.setOnClickListener(v -> { // объединяет две части урока обратно в один
                    try {
                        int currLesson[] = new int[0];
                        if(TimetableManager.instance.weeks.get(weekDay).lessons.size() != 0)
                            currLesson = TimetableManager.instance.weeks.get(weekDay).lessons.get(lessonIndex).times;
                        // Merging keeps only the first and fourth times, so [480, 515, 525, 560]
                        // becomes [480, 560]; reading index 3 relies on the four-time shape that
                        // dividing produces.
                        int newTimes[] = new int[]{currLesson[0], currLesson[3]};
                        TimetableManager.instance.weeks.get(weekDay).lessons.get(lessonIndex).times = newTimes;
                        if(TimetableManager.instance.weeks.get(weekDay).lessons.size() > 0)
                            Collections.sort(TimetableManager.instance.weeks.get(weekDay).lessons, new Comparator<Lesson>() {
                                @Override
                                public int compare(Lesson o1, Lesson o2) {
                                    return Integer.compare(o1.times[o1.times.length - 1], o2.times[o2.times.length - 1]);
                                }
                            });
                        TimetableManager.instance.storage.saveWeeklyTimetable();
                        Intent notifIntent = new Intent("com.valbetor.classtimetable.library.SETTINGSCHANGED_EVENT");
                        notifIntent.putExtra("update_list", "");
                        getActivity().sendBroadcast(notifIntent);
                        TimetableManager.instance.updateCurrentLesson();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    dismissAllowingStateLoss();
                });
            }
        } else {
            combine.setVisibility(View.GONE);
        }

        add.setOnClickListener(v -> {
            try {   // добавляет новый урок после текущего
                // Used as is when the day has no lessons: [480, 560], or [480, 525] when
                // titleStyle is 1.
                int[] newLesson = new int[]{480, 560};
                if(TimetableManager.instance.titleStyle == 1) {
                    newLesson[1] = 525;
                }

                if(TimetableManager.instance.weeks.get(weekDay).lessons.size() != 0) {
                    // This is the lesson at lessonIndex, not necessarily the day's last one; it is
                    // the last one only in the branch just below.
                    int[] lastLesson = TimetableManager.instance.weeks.get(weekDay).lessons.get(lessonIndex).times;
                    // Appending after the last lesson: the gap after its last time is 10 for
                    // titleStyle 0 and 5 otherwise, and the length comes from storage. Example:
                    // end 560, style 0, instituteAddTime 80 gives [570, 650].
                    if (lessonIndex == TimetableManager.instance.weeks.get(weekDay).lessons.size() - 1) {
                        if (TimetableManager.instance.titleStyle == 0)
                            newLesson[0] = lastLesson[lastLesson.length - 1] + 10;
                        else
                            newLesson[0] = lastLesson[lastLesson.length - 1] + 5;

                        if (TimetableManager.instance.titleStyle == 0)
                            newLesson[1] = lastLesson[lastLesson.length - 1] + 10 + TimetableManager.instance.storage.instituteAddTime;
                        else
                            newLesson[1] = lastLesson[lastLesson.length - 1] + 5 + TimetableManager.instance.storage.schoolAddTime;
                    } else {
                        // Inserting in the middle copies the current lesson's first two times. For
                        // a split lesson [480, 515, 525, 560] the copy is [480, 515], whose
                        // earlier end sorts it ahead of the original.
                        newLesson[0] = lastLesson[0];
                        newLesson[1] = lastLesson[1];
                    }
                }

                // A new end above 1440 adds nothing: the dialog closes without saving,
                // broadcasting or changing the list.
                if(newLesson[1] > 1440){
                    dismissAllowingStateLoss();
                    return;
                }

                Lesson lesson = new Lesson();
                lesson.times = newLesson;

                // Inserted right after the current index before sorting; Collections.sort is
                // stable, so a copy with the same last time stays directly after its source.
                TimetableManager.instance.weeks.get(weekDay).lessons.add(lessonIndex+1, lesson);
                if(TimetableManager.instance.weeks.get(weekDay).lessons.size() > 0)
                    Collections.sort(TimetableManager.instance.weeks.get(weekDay).lessons, new Comparator<Lesson>() {
                        @Override
                        public int compare(Lesson o1, Lesson o2) {
                            return Integer.compare(o1.times[o1.times.length - 1], o2.times[o2.times.length - 1]);
                        }
                    });
                TimetableManager.instance.storage.saveWeeklyTimetable();

                Intent updateIntent = new Intent("com.valbetor.classtimetable.library.SETTINGSCHANGED_EVENT");
                updateIntent.putExtra("update_list", "");
                getActivity().sendBroadcast(updateIntent);
                TimetableManager.instance.updateCurrentLesson();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            dismissAllowingStateLoss();
        });

        remove.setOnClickListener(v -> {
            try {   // удаляет урок
                // remove(int) removes by position, because lessonIndex is an int, not by object
                // equality.
                TimetableManager.instance.weeks.get(weekDay).lessons.remove(lessonIndex);

                if(TimetableManager.instance.weeks.get(weekDay).lessons.size() > 0)
                    Collections.sort(TimetableManager.instance.weeks.get(weekDay).lessons, new Comparator<Lesson>() {
                        @Override
                        public int compare(Lesson o1, Lesson o2) {
                            return Integer.compare(o1.times[o1.times.length - 1], o2.times[o2.times.length - 1]);
                        }
                    });
                // Clears skipBeforeId after any removal; positions after the removed lesson shift
                // down by one, while skipAfterId keeps its old value. The settings are saved as
                // well as the timetable.
                TimetableManager.instance.weeks.get(weekDay).skipBeforeId = -1;
                TimetableManager.instance.storage.saveWeeklyTimetable();
                TimetableManager.instance.storage.saveSettings();

                Intent updateIntent = new Intent("com.valbetor.classtimetable.library.SETTINGSCHANGED_EVENT");
                updateIntent.putExtra("update_list", "");
                getActivity().sendBroadcast(updateIntent);
                TimetableManager.instance.updateCurrentLesson();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            dismissAllowingStateLoss();
        });

        final Button removeAll = view.findViewById(R.id.dialog_removeall);
        removeAll.setOnClickListener(new ClearDayListener(EditLessonDialog.this));

        Button ok = view.findViewById(R.id.ok);
        ok.setOnClickListener(v -> {
            // Text edits were already written into the model by the watchers from onStart; OK
            // refreshes the title, saves them and sends both the settings-changed and the new-time
            // actions. In read-only mode it only closes.
            if(!readOnly) {
                TimetableManager.instance.updateTitle();
                TimetableManager.instance.storage.saveWeeklyTimetable();
                Intent updateIntent = new Intent("com.valbetor.classtimetable.library.SETTINGSCHANGED_EVENT");
                updateIntent.putExtra("update_list", "");
                getActivity().sendBroadcast(updateIntent);
                Intent updateTimetableIntent = new Intent("com.valbetor.classtimetable.library.NEWTIME_EVENT");
                getActivity().sendBroadcast(updateTimetableIntent);
            }
            dismissAllowingStateLoss();

        });

        // The "time to" and skip options exist only for lessons after the first, and not in
        // read-only mode. INVISIBLE, rather than GONE, keeps their space in the layout.
        if(lessonIndex != 0 && !readOnly) {
            timeTo.setVisibility(View.VISIBLE);
            timeTo.setOnClickListener(v -> { // включение/отключение "time to"
                // Pressing the button on the lesson that already holds skipBeforeId clears it to
                // -1; on any other lesson it moves the marker here, so the day holds at most one.
                if(TimetableManager.instance.weeks.get(weekDay).skipBeforeId == lessonIndex) {
                    TimetableManager.instance.weeks.get(weekDay).skipBeforeId = -1;
                } else {
                    TimetableManager.instance.weeks.get(weekDay).skipBeforeId = lessonIndex;
                }
                // Keeps skipBeforeId from exceeding skipAfterId when both are set. Example: with
                // skipAfterId 2, enabling "time to" on lesson 4 moves both to 4. Both operands
                // have no side effects, so & behaves like && here.
                if(TimetableManager.instance.weeks.get(weekDay).skipBeforeId != -1 & TimetableManager.instance.weeks.get(weekDay).skipAfterId != -1 &(TimetableManager.instance.weeks.get(weekDay).skipBeforeId > TimetableManager.instance.weeks.get(weekDay).skipAfterId)){
                    TimetableManager.instance.weeks.get(weekDay).skipAfterId = lessonIndex;
                }
                TimetableManager.instance.storage.saveWeeklyTimetable();
                TimetableManager.instance.updateCurrentLesson();
                Intent updateIntent = new Intent("com.valbetor.classtimetable.library.SETTINGSCHANGED_EVENT");
                updateIntent.putExtra("update_list", "");
                getActivity().sendBroadcast(updateIntent);
                dismissAllowingStateLoss();
            });
            dividerGroup.setVisibility(View.VISIBLE);
            // The label shows whether this lesson currently holds skipBeforeId.
            if(TimetableManager.instance.weeks.get(weekDay).skipBeforeId == lessonIndex) {
                timeTo.setText(R.string.dialog_timeto_disable);
            } else {
                timeTo.setText(R.string.dialog_timeto_enable);
            }
            view.findViewById(R.id.skiplesson_layout).setVisibility(View.VISIBLE);
            skipLesson.setOnClickListener(v -> {
                // Same toggle for skipAfterId: cleared when it already points here, otherwise
                // moved to this lesson.
                if(TimetableManager.instance.weeks.get(weekDay).skipAfterId == lessonIndex) {
                    TimetableManager.instance.weeks.get(weekDay).skipAfterId = -1;
                } else {
                    TimetableManager.instance.weeks.get(weekDay).skipAfterId = lessonIndex;
                }
                // Mirror of the clamp in the time-to handler: with skipBeforeId 4, marking lesson
                // 2 for skip-after makes 4 greater than 2, so skipBeforeId moves to 2 as well.
                if(TimetableManager.instance.weeks.get(weekDay).skipBeforeId != -1 & TimetableManager.instance.weeks.get(weekDay).skipAfterId != -1 &(TimetableManager.instance.weeks.get(weekDay).skipBeforeId > TimetableManager.instance.weeks.get(weekDay).skipAfterId)){
                    TimetableManager.instance.weeks.get(weekDay).skipBeforeId = lessonIndex;
                }
                TimetableManager.instance.storage.saveWeeklyTimetable();
                TimetableManager.instance.updateCurrentLesson();
                Intent updateIntent = new Intent("com.valbetor.classtimetable.library.SETTINGSCHANGED_EVENT");
                updateIntent.putExtra("update_list", "");
                getActivity().sendBroadcast(updateIntent);
                dismissAllowingStateLoss();
            });

            if(TimetableManager.instance.weeks.get(weekDay).skipAfterId == lessonIndex) {
                skipLesson.setText(R.string.dialog_skipafter_disable);
            } else {
                skipLesson.setText(R.string.dialog_skipafter_enable);
            }
            timeToOptions.setVisibility(View.VISIBLE);
        } else {
            // The first lesson and read-only dialogs land here; INVISIBLE hides these groups but
            // keeps their space, overriding the VISIBLE state set earlier for edit mode.
            title3.setVisibility(View.INVISIBLE);
            timeToOptions.setVisibility(View.INVISIBLE);
            dividerGroup.setVisibility(View.INVISIBLE);
        }

        // Each action icon is tinted with the theme's color_tint_timelist; timeTo carries its icon
        // at the start, the other buttons at the end.
        int tintColor = TimetableManager.instance.themeHelper.getThemeColor(R.attr.color_tint_timelist);
        combine.setCompoundDrawablesWithIntrinsicBounds(null, null, getTintedDrawable(getContext(), R.drawable.combine, tintColor), null);
        add.setCompoundDrawablesWithIntrinsicBounds(null, null, getTintedDrawable(getContext(), R.drawable.plus_black, tintColor), null);
        remove.setCompoundDrawablesWithIntrinsicBounds(null, null, getTintedDrawable(getContext(), R.drawable.close, tintColor), null);
        removeAll.setCompoundDrawablesWithIntrinsicBounds(null, null, getTintedDrawable(getContext(), R.drawable.removeall, tintColor), null);
        timeTo.setCompoundDrawablesWithIntrinsicBounds(getTintedDrawable(getContext(), R.drawable.forward, tintColor), null, null, null);
        skipLesson.setCompoundDrawablesWithIntrinsicBounds(null, null, getTintedDrawable(getContext(), R.drawable.down_arrow2, tintColor), null);
        // A dividerIndex of -1 selects the add label; any other value selects the move label. Both
        // cases share the DividerSetClickListener, which receives this dialog.
        if (TimetableManager.instance.weeks.get(weekDay).dividerIndex == -1) {
            divider.setText(R.string.divider_add);
        } else {
            divider.setText(R.string.divider_move);
        }
        divider.setOnClickListener(new DividerSetClickListener(EditLessonDialog.this));
        // Replaces the window's default background so only the inflated layout's own background
        // shows around the content.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT)); // прозрачный фон диалога
        return view;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keys must match the restore in onCreateView; readOnly is stored under "showreamoveall".
        outState.putInt("index", lessonIndex);
        outState.putInt("weekDay", weekDay);
        outState.putBoolean("showreamoveall", readOnly);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Read-only dialogs skip all of this, leaving the inputs empty and the pro panel in the
        // state set by the layout.
        if(!readOnly) {
            // The text is set before the watcher is added, so filling the field does not write
            // back; after that, each change, deletions included, replaces the model's title at
            // once. Closing without OK keeps the edit in memory but unsaved until a later save
            // runs.
            lessonInput.setText(TimetableManager.instance.weeks.get(weekDay).lessons.get(lessonIndex).title);
            lessonInput.addTextChangedListener(new TextWatcher() {
                public void afterTextChanged(Editable s) {
                    TimetableManager.instance.weeks.get(weekDay).lessons.get(lessonIndex).title = lessonInput.getText().toString();
                }

                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }
            });

            // Same pattern for the room: filled first, then each change overwrites the lesson's
            // room.
            cabinetInput.setText(TimetableManager.instance.weeks.get(weekDay).lessons.get(lessonIndex).room);
            cabinetInput.addTextChangedListener(new TextWatcher() {
                public void afterTextChanged(Editable s) {
                    TimetableManager.instance.weeks.get(weekDay).lessons.get(lessonIndex).room = cabinetInput.getText().toString();
                }

                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }
            });

            // Same pattern for the teacher field.
            teacherInput.setText(TimetableManager.instance.weeks.get(weekDay).lessons.get(lessonIndex).teacher);
            teacherInput.addTextChangedListener(new TextWatcher() {
                public void afterTextChanged(Editable s) {
                    TimetableManager.instance.weeks.get(weekDay).lessons.get(lessonIndex).teacher = teacherInput.getText().toString();
                }

                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }
            });

            // With ready set, the notes field is disabled and hidden and the pro panel is
            // shown in its place.
            if (TimetableManager.instance.ready) {
                proIcon.setOnClickListener(new ToggleExpandListener(this));
                proText.setOnClickListener(new OpenLinkListener(this));

                notesInput.setEnabled(false);
                notesInput.setVisibility(View.GONE);

                proTrialLayout.setVisibility(View.VISIBLE);
            } else {
                proTrialLayout.setVisibility(View.GONE);
            }
        }
    }
}
