/*
 * Displays the current lesson from the shared TimetableManager: its title, the time span of the
 * current part, teacher, room, a divider and a countdown. The panel is drawn by updateLessonInfo,
 * which hands over to showNoLesson when no lesson is current. updateRemainingTime only rewrites
 * the countdown text. onStart wires a new-time broadcast to the full redraw and a time-tick
 * broadcast to the countdown. All three drawing methods read the manager's indexes at call time
 * and print any exception instead of throwing it.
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
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.fragment.app.Fragment;

import com.valbetor.callschedule.R;

/**
 * Fragment showing the current lesson from TimetableManager.instance. Views are found in onViewCreated and
 * refreshed by two receivers while the fragment is started.
 */
public class MainFragment extends Fragment {

    public String tag = "Fragment_Main";
    /**
     * Both receivers are created anew in each onStart and unregistered in onStop, so each started
     * period has its own pair.
     */
    public TimeTickReceiver timeTickReceiver;
    public NewTimeReceiver newTimeReceiver;
    public TextView dividerTitle;
    public ImageView dividerImage;
    public TextView lessonTitle;
    public TextView weekOfDay;
    public TextView timeLeft;
    public TextView remainingTitle;
    public LinearLayout timeStartLayout;
    public LinearLayout timeEndLayout;
    public TextView timeStart;
    public TextView timeEnd;
    public LinearLayout lessonInfoLayout;
    public LinearLayout teacherLayout;
    public LinearLayout cabLayout;
    public LinearLayout notesLayout;
    public TextView teacher;
    public TextView cab;
    public TextView notes;
    public LinearLayout timeInfoLayout;
    public AppCompatButton gamesButton;

    /**
     * Handles the time-tick action and only rewrites the countdown text; as an inner class it
     * calls the fragment's methods directly.
     */
    public class TimeTickReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            updateRemainingTime();
        }
    }

    /**
     * Handles the new-time action and redraws the whole panel, including the visibility of every
     * block.
     */
    public class NewTimeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            updateLessonInfo();
        }
    }

    /**
     * Rebuilds the panel from TimetableManager. lessonIndex -1 means no current lesson and hands over to
     * showNoLesson. Any exception, such as an index past the end of weeks, lessons or times, is
     * printed and leaves the views as they were.
     */
    public final void updateLessonInfo() {
        try {
            TimetableManager c = TimetableManager.instance;
            if (c.lessonIndex != -1) {
                // More than two times means two parts, each with a start and an end entry. Parts 0
                // and 1 use times[0..1] and parts 2 and 3 use times[2..3], so such arrays need
                // four entries or the catch below takes over.
                if (c.weeks.get(c.dayIndex).lessons.get(c.lessonIndex).times.length > 2) {
                    // Even parts show start and end; odd parts hide the start and show only the
                    // end. For example, partIndex 3 with times {a,b,c,d} hides the start row and
                    // shows formatTime(d). A partIndex outside 0..3 leaves both time rows
                    // untouched.
                    switch (c.partIndex) {
                        case 0:
                            timeStartLayout.setVisibility(View.VISIBLE);
                            timeEndLayout.setVisibility(View.VISIBLE);
                            timeStart.setText(c.formatTime(c.weeks.get(c.dayIndex).lessons.get(c.lessonIndex).times[0]));
                            timeEnd.setText(c.formatTime(c.weeks.get(c.dayIndex).lessons.get(c.lessonIndex).times[1]));
                            break;
                        case 1:
                            timeStartLayout.setVisibility(View.GONE);
                            timeEndLayout.setVisibility(View.VISIBLE);
                            timeEnd.setText(c.formatTime(c.weeks.get(c.dayIndex).lessons.get(c.lessonIndex).times[1]));
                            break;
                        case 2:
                            timeStartLayout.setVisibility(View.VISIBLE);
                            timeEndLayout.setVisibility(View.VISIBLE);
                            timeStart.setText(c.formatTime(c.weeks.get(c.dayIndex).lessons.get(c.lessonIndex).times[2]));
                            timeEnd.setText(c.formatTime(c.weeks.get(c.dayIndex).lessons.get(c.lessonIndex).times[3]));
                            break;
                        case 3:
                            timeStartLayout.setVisibility(View.GONE);
                            timeEndLayout.setVisibility(View.VISIBLE);
                            timeEnd.setText(c.formatTime(c.weeks.get(c.dayIndex).lessons.get(c.lessonIndex).times[3]));
                            break;
                    }
                } else {
                    // With a single pair of times only parts 0 and 1 are handled. A partIndex of 2
                    // or 3 here leaves the time rows as the previous redraw left them.
                    switch (c.partIndex) {
                        case 0:
                            timeStartLayout.setVisibility(View.VISIBLE);
                            timeEndLayout.setVisibility(View.VISIBLE);
                            timeStart.setText(c.formatTime(c.weeks.get(c.dayIndex).lessons.get(c.lessonIndex).times[0]));
                            timeEnd.setText(c.formatTime(c.weeks.get(c.dayIndex).lessons.get(c.lessonIndex).times[1]));
                            break;
                        case 1:
                            timeStartLayout.setVisibility(View.GONE);
                            timeEndLayout.setVisibility(View.VISIBLE);
                            timeEnd.setText(c.formatTime(c.weeks.get(c.dayIndex).lessons.get(c.lessonIndex).times[1]));
                            break;
                    }
                }
                // These blocks are made visible again because showNoLesson hides them. Without
                // this, a lesson arriving after a no-lesson state would stay hidden.
                remainingTitle.setVisibility(View.VISIBLE);
                lessonTitle.setText(c.titleText);
                lessonTitle.setVisibility(View.VISIBLE);
                timeLeft.setVisibility(View.VISIBLE);
                timeInfoLayout.setVisibility(View.VISIBLE);
                // dividerIndex -1 means the day has no divider. Otherwise every lesson from
                // dividerIndex on shows it; with dividerIndex 3, lessons 3, 4 and later show it.
                if (c.weeks.get(c.dayIndex).dividerIndex != -1 && c.lessonIndex >= c.weeks.get(c.dayIndex).dividerIndex) {
                    dividerTitle.setVisibility(View.VISIBLE);
                    dividerImage.setVisibility(View.VISIBLE);
                } else {
                    dividerTitle.setVisibility(View.GONE);
                    dividerImage.setVisibility(View.GONE);
                }
                teacherLayout.setVisibility(View.VISIBLE);
                cabLayout.setVisibility(View.VISIBLE);
                Lesson l = c.weeks.get(c.dayIndex).lessons.get(c.lessonIndex);
                // Null and empty count the same. When both teacher and room are blank the whole
                // info block is hidden; otherwise each row shows or hides according to its own
                // value.
                if ((l.room == null || l.room.isEmpty()) && (l.teacher == null || l.teacher.isEmpty())) {
                    lessonInfoLayout.setVisibility(View.GONE);
                } else {
                    if (l.teacher == null || l.teacher.isEmpty()) {
                        teacherLayout.setVisibility(View.GONE);
                    } else {
                        teacher.setText(l.teacher);
                        teacherLayout.setVisibility(View.VISIBLE);
                    }
                    if (l.room == null || l.room.isEmpty()) {
                        cabLayout.setVisibility(View.GONE);
                    } else {
                        cab.setText(l.room);
                        cabLayout.setVisibility(View.VISIBLE);
                    }
                    lessonInfoLayout.setVisibility(View.VISIBLE);
                }
            } else {
                showNoLesson();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Writes the manager's remainingText into timeLeft only while a lesson is current. With
     * lessonIndex -1 nothing is written, so the status text placed by showNoLesson survives every
     * tick.
     */
    public final void updateRemainingTime() {
        try {
            TimetableManager c = TimetableManager.instance;
            if (c.lessonIndex != -1) {
                if (!c.remainingText.isEmpty())
                    timeLeft.setText(c.remainingText);
                else
                    timeLeft.setText("");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Replaces the lesson panel with the manager's status text in timeLeft and hides the time,
     * info, notes and divider blocks.
     */
    public void showNoLesson() {
        try {
            TimetableManager c = TimetableManager.instance;
            timeLeft.setText(c.getStatusText());
            timeStartLayout.setVisibility(View.GONE);
            timeEndLayout.setVisibility(View.GONE);
            remainingTitle.setVisibility(View.GONE);
            // INVISIBLE rather than GONE keeps the title's space in the layout, so the views
            // around it do not shift.
            lessonTitle.setVisibility(View.INVISIBLE);
            lessonInfoLayout.setVisibility(View.GONE);
            notesLayout.setVisibility(View.GONE);
            dividerTitle.setVisibility(View.GONE);
            dividerImage.setVisibility(View.GONE);
            timeInfoLayout.setVisibility(View.GONE);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Opts the fragment into options-menu callbacks; without it onCreateOptionsMenu is not
        // called.
        setHasOptionsMenu(true);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, MenuInflater menuInflater) {
        super.onCreateOptionsMenu(menu, menuInflater);
        // Clearing first drops items already in the menu, so only the entries from R.menu.main
        // remain.
        menu.clear();
        menuInflater.inflate(R.menu.main, menu);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        try {
            // attachToRoot is false because the fragment manager adds the returned view to the
            // container itself.
            View result = inflater.inflate(R.layout.fragment_main, container, false);
            return result;
        }
        catch (Exception ex) {
            ex.printStackTrace();
            return getView();
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState)
    {
        super.onSaveInstanceState(outState);
        setUserVisibleHint(true);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Receivers register
        this.timeTickReceiver = new TimeTickReceiver();
        IntentFilter filter = new IntentFilter("com.valbetor.classtimetable.library" + ".time_tick_event");
        getContext().registerReceiver(timeTickReceiver, filter);
        this.newTimeReceiver = new NewTimeReceiver();
        IntentFilter filter2 = new IntentFilter("com.valbetor.classtimetable.library" + ".NEWTIME_EVENT");
        getActivity().registerReceiver(newTimeReceiver, filter2);
        // Draws the panel once right away, since the receivers only react to later broadcasts. The
        // views exist by now because onViewCreated runs before onStart.
        updateLessonInfo();
        updateRemainingTime();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Receivers unregister
        getActivity().unregisterReceiver(timeTickReceiver);
        getActivity().unregisterReceiver(newTimeReceiver);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        try {
            // Lookups run in order inside one try, so a failure leaves this and every later field
            // null. The drawing methods then end in their own catch blocks.
            dividerTitle = view.findViewById(R.id.divider_title);
            dividerImage = view.findViewById(R.id.divider_img);
            lessonTitle = view.findViewById(R.id.title_lesson);
            remainingTitle = view.findViewById(R.id.title_remaining);
            timeLeft = view.findViewById(R.id.time_left);
            weekOfDay = view.findViewById(R.id.weekofday);
            timeStartLayout = view.findViewById(R.id.timestart_layout);
            timeEndLayout = view.findViewById(R.id.timeend_layout);
            timeStart = view.findViewById(R.id.time_start);
            timeEnd = view.findViewById(R.id.time_end);
            timeInfoLayout = view.findViewById(R.id.time_info_layout);
            lessonInfoLayout = view.findViewById(R.id.lesson_info_layout);
            teacher = view.findViewById(R.id.teacher);
            cab = view.findViewById(R.id.cab);
            notes = view.findViewById(R.id.notes);
            teacherLayout = view.findViewById(R.id.teacher_layout);
            cabLayout = view.findViewById(R.id.cab_layout);
            notesLayout = view.findViewById(R.id.notes_layout);
            gamesButton = view.findViewById(R.id.bGames);
            // The click listener is a single static one shared through TimetableManager, not one
            // created per fragment.
            gamesButton.setOnClickListener(TimetableManager.clickListener);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
