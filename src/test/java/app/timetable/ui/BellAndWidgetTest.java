/*
 * Robolectric tests of the bell, the widgets and the widget click. The bell plays through
 * PlayerService's media session, while the settings page's play button and the BELL_EVENT
 * broadcasts follow its state. The small and large widgets show the countdown, teacher and room,
 * the list rows follow the divider and skip fields, and a row click opens the schedule tab.
 */
package app.timetable.ui;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.media.session.MediaController;
import android.media.session.PlaybackState;
import android.os.Vibrator;
import android.content.Intent;
import android.support.v4.media.session.PlaybackStateCompat;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.valbetor.callschedule.R;
import com.valbetor.callschedule.TSActivity;
import com.valbetor.classtimetable.library.Widget;
import com.valbetor.classtimetable.service.PlayerService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BellAndWidgetTest {
    private TimetableManager m;
    private Application app;

    @Before
    public void day() {
        AppDay.reset();
        m = TimetableManager.instance;
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void bellPlaysThroughThePlayerSessionAndThePlayButtonFollowsIt() {
        TSActivity a = AppDay.start().get();
        PlayerService player = Robolectric.buildService(PlayerService.class).create().get();
        // The service is bound by hand: its binder goes to the manager's connection, which creates
        // the media controller checked next.
        m.serviceConnection.onServiceConnected(new ComponentName(app, PlayerService.class), player.onBind(null));
        assertNotNull(m.mediaController);
        List<Intent> events = new ArrayList<>();
        // Collects every BELL_EVENT broadcast, so the Play and Stop events can be checked later.
        app.registerReceiver(new android.content.BroadcastReceiver() {
            @Override
            public void onReceive(android.content.Context c, Intent i) {
                events.add(i);
            }
        }, new android.content.IntentFilter("com.valbetor.classtimetable.library.BELL_EVENT"));
        ((androidx.viewpager2.widget.ViewPager2) a.findViewById(R.id.pager)).setCurrentItem(2, false);
        shadowOf(getMainLooper()).idle();
        // The page at index 2 holds the play_bell button, whose drawable is checked at the end.
        ImageView play = a.pagerAdapter.createFragment(2).getView().findViewById(R.id.play_bell);

        AppDay.everyDay(AppDay.lesson("", "", "", 600, 680));
        m.storage.bellEnabled = true;
        m.storage.bellVibro = true;
        m.storage.notificationEnabled = false;
        // From 590, a tick at 600 passes the lesson start, and the next event becomes the end at
        // 680.
        AppDay.at(590);
        m.currentMinute = 600;
        m.tick();
        assertEquals(680, m.nextEventMinute);

        // Robolectric's media controller is not linked to the session: the session gets the play
        // command and the controller gets the session's state here, as the system would hand them on.
        player.sessionCallback.onPlay();
        // onPlay publishes STATE_PLAYING on the session, and with bellVibro on, the vibrator runs.
        assertEquals(PlaybackStateCompat.STATE_PLAYING, player.mediaSession.getController().getPlaybackState().getState());
        assertTrue(shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
        deliverState(player);
        // The short bell may already have ended (then Stop follows), so Play is looked for among the events.
        boolean played = false;
        for (Intent e : events) played |= e.hasExtra("Play");
        assertTrue(played);

        // After onStop, the last broadcast carries Stop and the button shows the system play icon
        // again.
        player.sessionCallback.onStop();
        deliverState(player);
        assertTrue(events.get(events.size() - 1).hasExtra("Stop"));
        assertEquals(android.R.drawable.ic_media_play, shadowOf(play.getDrawable()).getCreatedFromResId());
    }

    private void deliverState(PlayerService player) {
        // Copies the session's framework PlaybackState into the manager's controller shadow, which
        // calls its playback-state callbacks, and then idles the main looper so the posted work
        // runs.
        PlaybackState state = (PlaybackState) player.mediaSession.getController().getPlaybackState().getPlaybackState();
        shadowOf((MediaController) m.mediaController.getMediaController()).executeOnPlaybackStateChanged(state);
        shadowOf(getMainLooper()).idle();
    }

    private static String text(View v, int id) {
        // Reads a TextView's text by id from an applied widget or row view.
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** Robolectric's widget host lacks the update by provider that a device has; it is joined here. */
    @Implements(AppWidgetManager.class)
    public static class WidgetHost extends ShadowAppWidgetManager {
        @Implementation
        protected void updateAppWidget(ComponentName provider, RemoteViews views) {
            // Looks up the provider's ids and passes the views to the id-based update, which the
            // shadow does support.
            updateAppWidget(getAppWidgetIds(provider), views);
        }
    }

    @Test
    @Config(shadows = WidgetHost.class)
    public void widgetsShowTheCountdownAndTheDaysLessons() {
        AppDay.start();
        AppDay.everyDay(AppDay.lesson("Химия", "Иванов", "101", 600, 680), AppDay.lesson("", "", "", 690, 770));
        m.storage.notificationEnabled = false;
        m.is24Hour = true;
        // At 560 the first lesson starts at 600, so 40 minutes remain and the start reads 10:00 on
        // a 24-hour clock.
        AppDay.at(560);
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        // createWidget runs the provider's update, which draws the given layout for the new id.
        int small = widgets.createWidget(Widget.Widget4x1.class, R.layout.widgetlayout4x1);
        int big = widgets.createWidget(Widget.Widget4x2.class, R.layout.widgetlayout4x2);
        View v1 = widgets.getViewFor(small);
        assertEquals("40мин", text(v1, R.id.timelost));
        assertEquals(app.getString(R.string.title_start) + " 10:00", text(v1, R.id.time));
        View v2 = widgets.getViewFor(big);
        assertEquals("Иванов", text(v2, R.id.teacher));
        assertEquals("101", text(v2, R.id.cab));
        for (View v : new View[]{v1, v2}) {
            // Each view is laid out at 600 by 300 px, and the countdown text must start to the
            // right of its title so the two do not overlap.
            v.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
            v.layout(0, 0, 600, 300);
            TextView value = v.findViewById(R.id.timelost);
            assertTrue(value.getLeft() + value.getTotalPaddingLeft() > v.findViewById(R.id.title_remaining).getRight());
        }

        for (DaySchedule d : m.weeks) {
            d.dividerIndex = 1;
            // With dividerIndex and skipBeforeId at 1, counting starts at the second lesson, so
            // the list has one row, numbered 1 пара, starting at 11:30, with the divider shown.
            d.skipBeforeId = 1;
        }
        ScheduleWidgetFactory rows = new ScheduleWidgetFactory(app);
        // Rebuilds the rows from the manager before getCount is read.
        rows.onDataSetChanged();
        assertEquals(1, rows.getCount());
        RemoteViews row = rows.getViewAt(0);
        // apply inflates the RemoteViews into a real view, so its texts and visibility can be
        // read.
        View rowView = row.apply(app, new FrameLayout(app));
        assertEquals("1 пара", text(rowView, R.id.index));
        assertEquals("11:30", text(rowView, R.id.time_start));
        assertEquals(View.VISIBLE, rowView.findViewById(R.id.divider_layout).getVisibility());
    }

    @Test
    public void listWidgetRowClickOpensTheSchedulePage() {
        AppDay.start();
        Intent click = new Intent(app, Widget.Widget4x2_Timetable.class);
        click.setAction(app.getPackageName() + "WIDGET_ACTION3");
        // onReceive is called directly with the action the list widget checks, instead of going
        // through a broadcast.
        new Widget.Widget4x2_Timetable().onReceive(app, click);
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(TSActivity.class.getName(), open.getComponent().getClassName());
        // The default of 0 makes this assert fail if the extra is missing.
        assertEquals(1, open.getIntExtra("MAIN_TAB", 0));
    }
}
