/*
 * Tests the settings page, the lesson-length and colour dialogs, the menu and the rating prompt
 * against the values held in the manager's storage. The settings page is page 2 of the pager.
 * Helpers switch to it, click controls and read the service or activity each click started through
 * Robolectric shadows. Persistence is checked by destroying the activity, resetting the app day,
 * starting again and reading the controls back.
 */
package app.timetable.ui;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.util.TypedValue;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.valbetor.callschedule.R;
import com.valbetor.callschedule.TSActivity;
import com.valbetor.classtimetable.service.PlayerService;

import app.colorpicker.ColorAdapter;
import app.colorpicker.ColorItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private TimetableManager m;
    private Application app;

    @Before
    public void day() {
        AppDay.reset();
        m = TimetableManager.instance;
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * Moves the pager to page 2 without animation and idles so the page is built, then reads its
     * view through createFragment(2).
     */
    private static View settingsPage(TSActivity a) {
        ((ViewPager2) a.findViewById(R.id.pager)).setCurrentItem(2, false);
        shadowOf(getMainLooper()).idle();
        return a.pagerAdapter.createFragment(2).getView();
    }

    private static boolean checked(View page, int id) {
        return ((CompoundButton) page.findViewById(id)).isChecked();
    }

    /**
     * Clears earlier started services first, so the returned action belongs to the service this
     * click started.
     */
    private String startedServiceAction(View page, int id) {
        shadowOf(app).clearStartedServices();
        page.findViewById(id).performClick();
        return shadowOf(app).getNextStartedService().getAction();
    }

    @Test
    public void everyControlStartsFromTheStoredValueAndStoresAChange() {
        ActivityController<TSActivity> c = AppDay.start();
        TSActivity a = c.get();
        // A real player service is bound through the manager's connection so the sound-player
        // buttons reach player.player.
        PlayerService player = Robolectric.buildService(PlayerService.class).create().get();
        m.serviceConnection.onServiceConnected(new ComponentName(app, PlayerService.class), player.onBind(null));
        AppDay.everyDay(AppDay.lesson("", "", "", 480, 560));
        m.storage.notificationEnabled = false;
        View s = settingsPage(a);
        // After a reset these five options are the checked ones.
        assertTrue(checked(s, R.id.rAdBanner) && checked(s, R.id.rPara) && checked(s, R.id.rTimerAsService)
                && checked(s, R.id.rSPExoPlayer) && checked(s, R.id.rVPFBottomNavigation));

        // Full ads store type 1, drop the banner view and load the rewarded ad.
        s.findViewById(R.id.rAdFull).performClick();
        assertEquals(1, m.storage.adsType);
        shadowOf(getMainLooper()).idle();
        assertNull(a.bannerAdView);
        assertNotNull(a.rewardedAd);

        // At 500, within the 480 to 560 lesson, the other title button changes the running
        // lesson's title style at once.
        AppDay.at(500);
        assertEquals("1 пара", m.titleText);
        s.findViewById(R.id.rUrok).performClick();
        assertEquals("1 урок", m.titleText);

        // Energy saving flips its stored flag. The timer buttons start the service with the
        // timer-change or foreground action, and the default timer disables the energy-saving
        // switch.
        boolean saving = m.storage.timerEnergySaving;
        assertEquals("com.valbetor.classtimetable.library.changetimer", startedServiceAction(s, R.id.timer_energysaving));
        assertEquals(!saving, m.storage.timerEnergySaving);
        assertEquals("com.valbetor.classtimetable.library.startforeground", startedServiceAction(s, R.id.timer_notification));
        assertEquals("com.valbetor.classtimetable.library.changetimer", startedServiceAction(s, R.id.rDefaultTimer));
        assertFalse(s.findViewById(R.id.timer_energysaving).isEnabled());

        s.findViewById(R.id.rSPSystem).performClick();
        assertEquals(1, player.player.mode);

        // This option turns off user swiping on the pager.
        s.findViewById(R.id.rVPFSchedule).performClick();
        shadowOf(getMainLooper()).idle();
        assertFalse(((ViewPager2) a.findViewById(R.id.pager)).isUserInputEnabled());

        // The time-zone list starts at 00:00. Selecting two entries earlier gives an offset of
        // -120 minutes, the current minute follows the clock within one minute, and the list reads
        // -02:00 after a restart.
        Spinner zone = s.findViewById(R.id.spTimeZone);
        assertEquals("00:00", zone.getSelectedItem());
        zone.setSelection(zone.getSelectedItemPosition() - 2);
        shadowOf(getMainLooper()).idle();
        assertEquals(-120, m.timeOffset);
        Calendar now = Calendar.getInstance();
        assertEquals(now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE) - 120, m.currentMinute, 1);

        // Destroying, resetting and starting again shows that every change above was stored.
        c.pause().stop().destroy();
        AppDay.reset();
        s = settingsPage(AppDay.start().get());
        assertTrue(checked(s, R.id.rAdFull) && checked(s, R.id.rUrok) && checked(s, R.id.rDefaultTimer)
                && checked(s, R.id.rSPSystem) && checked(s, R.id.rVPFSchedule));
        assertEquals(!saving, checked(s, R.id.timer_energysaving));
        assertEquals("-02:00", ((Spinner) s.findViewById(R.id.spTimeZone)).getSelectedItem());
    }

    @Test
    public void lessonLengthDialogTakesHoursAndMinutesUpToTwelveHours() {
        TSActivity a = AppDay.start().get();
        View s = settingsPage(a);
        s.findViewById(R.id.editEduTime).performClick();
        shadowOf(getMainLooper()).idle();
        EduTimeDialog d = ((TimetableFragment) a.pagerAdapter.createFragment(2)).eduTimeDialog;
        // The institute field starts empty. Times are entered as hours:minutes, so 01:45 is 105
        // minutes and 12:00 is 720.
        assertEquals("", d.eInstituteTime.getText().toString());
        d.eInstituteTime.setText("01:45");
        d.eSchoolTime.setText("12:00");
        d.getView().findViewById(R.id.dialog_ok).performClick();
        shadowOf(getMainLooper()).idle();
        assertFalse(d.isAdded());
        assertEquals(105, m.storage.instituteAddTime);
        assertEquals(720, m.storage.schoolAddTime);

        s.findViewById(R.id.editEduTime).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals("01:45", d.eInstituteTime.getText().toString());
        // A value without a colon, one over twelve hours, or one with letters raises an error
        // toast that names the value. The dialog stays open and the stored length is unchanged.
        for (String wrong : new String[]{"90", "13:00", "ab:30"}) {
            d.eInstituteTime.setText(wrong);
            d.getView().findViewById(R.id.dialog_ok).performClick();
            assertTrue(ShadowToast.getTextOfLatestToast().startsWith(app.getString(R.string.title_error) + " " + wrong));
            assertTrue(d.isAdded());
            assertEquals(105, m.storage.instituteAddTime);
        }
        d.eInstituteTime.setText("01:45");
        // A bad second field is refused the same way even when the first field is valid.
        d.eSchoolTime.setText("1:x");
        d.getView().findViewById(R.id.dialog_ok).performClick();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith(app.getString(R.string.title_error) + " 1:x"));
        assertTrue(d.isAdded());
        assertEquals(720, m.storage.schoolAddTime);
        // Empty fields store 90 and 45 minutes.
        d.eInstituteTime.setText("");
        d.eSchoolTime.setText("");
        d.getView().findViewById(R.id.dialog_ok).performClick();
        assertEquals(90, m.storage.instituteAddTime);
        assertEquals(45, m.storage.schoolAddTime);
    }

    @Test
    public void themePickerStoresTheChosenThemeAndRecreatesTheAppInIt() {
        ActivityController<TSActivity> c = AppDay.start();
        TSActivity before = c.get();
        View s = settingsPage(before);
        s.findViewById(R.id.bTheme).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        RecyclerView palette = picker.findViewById(R.id.color_palette);
        // The palette is measured and laid out by hand so that its view holders exist for
        // swatch().
        palette.measure(0, 0);
        palette.layout(0, 0, 500, 500);
        assertEquals(4, palette.getAdapter().getItemCount());
        ColorAdapter colors = (ColorAdapter) palette.getAdapter();
        for (int i = 0; i < 4; i++) {
            assertEquals(app.getColor(R.color.color0 + i), colors.colors.get(i).color);
            assertEquals(new PorterDuffColorFilter(app.getColor(R.color.color0 + i), PorterDuff.Mode.SRC_IN),
                    swatch(palette, i).getBackground().getColorFilter());
        }
        // Clicking swatch 3 and then 2 leaves only 2 selected: 3 loses its mark and 2 shows it in
        // white.
        swatch(palette, 3).performClick();
        swatch(palette, 2).performClick();
        shadowOf(getMainLooper()).idle();
        palette.measure(0, 0);
        palette.layout(0, 0, 500, 500);
        assertEquals(2, colors.selectedPosition);
        assertEquals("", swatch(palette, 3).getText().toString());
        assertEquals("\u2713", swatch(palette, 2).getText().toString());
        assertEquals(Color.WHITE, swatch(palette, 2).getCurrentTextColor());
        // Confirming stores theme 2 and recreates the activity. The manager rebinds to the new
        // activity, and both its theme helper and colorPrimary resolve to color2.
        picker.findViewById(R.id.positive).performClick();
        assertFalse(picker.isShowing());
        assertEquals(2, m.storage.themeIndex);
        assertTrue(m.active);
        shadowOf(getMainLooper()).idle();
        TSActivity recreated = c.get();
        assertTrue(before.isDestroyed());
        assertSame(recreated, m.activity);
        assertTrue(m.bound);
        assertEquals(app.getColor(R.color.color2), m.themeHelper.getThemeColor(R.attr.color_main));
        TypedValue primary = new TypedValue();
        recreated.getTheme().resolveAttribute(R.attr.colorPrimary, primary, true);
        assertEquals(app.getColor(R.color.color2), primary.data);
        // The manager's active flag stays set after the recreate and is clear 3100 ms later.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(3100));
        assertFalse(m.active);
    }

    /**
     * Needs a laid-out palette, because findViewHolderForAdapterPosition returns null for a
     * position that has no bound holder.
     */
    private static TextView swatch(RecyclerView palette, int position) {
        return palette.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.color);
    }

    @Test
    public void colourPickerLaysThePaletteInFiveColumnsAndCancelOnlyCloses() {
        View s = settingsPage(AppDay.start().get());
        s.findViewById(R.id.bTheme).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        RecyclerView palette = picker.findViewById(R.id.color_palette);
        // Cancel closes without saving, so the theme stays at 1, the value after a reset.
        assertEquals(5, ((GridLayoutManager) palette.getLayoutManager()).getSpanCount());
        picker.findViewById(R.id.negative).performClick();
        assertFalse(picker.isShowing());
        assertEquals(1, m.storage.themeIndex);
    }

    @Test
    public void aLightSwatchGetsDarkText() {
        TSActivity a = AppDay.start().get();
        // A bare palette with one swatch checks the text colour the adapter picks for that swatch
        // colour, here black.
        RecyclerView palette = new RecyclerView(a);
        palette.setLayoutManager(new GridLayoutManager(a, 5));
        palette.setAdapter(new ColorAdapter(new ArrayList<>(Arrays.asList(new ColorItem(0xFFFFF59D, false)))));
        palette.measure(0, 0);
        palette.layout(0, 0, 500, 500);
        assertEquals(Color.BLACK, swatch(palette, 0).getCurrentTextColor());
    }

    /**
     * Clicks the button and returns the next activity the click started, or null if it started
     * none.
     */
    private Intent opened(TSActivity a, View button) {
        button.performClick();
        return shadowOf(a).getNextStartedActivity();
    }

    @Test
    public void notificationButtonAndProSectionsOpenWhatTheyName() {
        TSActivity a = AppDay.start().get();
        View s = settingsPage(a);
        // With activity checks on and nothing to resolve the intent, the notification-settings
        // button ends in the error toast. With checks off, the started intent targets this app's
        // notification settings.
        shadowOf(app).checkActivities(true);
        s.findViewById(R.id.bNotifySettings).performClick();
        assertEquals(app.getString(R.string.title_error), ShadowToast.getTextOfLatestToast());
        shadowOf(app).checkActivities(false);
        Intent settings = opened(a, s.findViewById(R.id.bNotifySettings));
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, settings.getAction());
        assertEquals(app.getPackageName(), settings.getStringExtra(Settings.EXTRA_APP_PACKAGE));

        // The pro button toggles the vibration section between visible and gone, and the sound
        // button shows the bell section.
        View vibro = s.findViewById(R.id.vibro_pro_layout);
        s.findViewById(R.id.iProButton).performClick();
        assertEquals(View.VISIBLE, vibro.getVisibility());
        s.findViewById(R.id.iProButton).performClick();
        assertEquals(View.GONE, vibro.getVisibility());
        s.findViewById(R.id.iProSoundButton).performClick();
        assertEquals(View.VISIBLE, s.findViewById(R.id.bell_pro_layout).getVisibility());

        // A resolve info is registered for each pro link so the view intent can start while
        // activity checks are on.
        shadowOf(app).checkActivities(true);
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(m.proLinks[1])), browser);
        assertEquals(m.proLinks[1], opened(a, s.findViewById(R.id.tPro)).getDataString());
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(m.proLinks[0])), browser);
        assertEquals(m.proLinks[0], opened(a, s.findViewById(R.id.tProSound)).getDataString());
        shadowOf(app).checkActivities(false);
    }

    @Test
    public void menuSharesAScreenshotShowsAboutAndExitsAfterAsking() {
        TSActivity a = AppDay.start().get();
        // Sharing writes screenshot.png to the external cache and starts a chooser whose inner
        // intent streams that screenshot through the app's file provider.
        shadowOf(a).clickMenuItem(R.id.sharebutton);
        Intent send = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.valbetor.callschedule.provider", ((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getAuthority());
        assertTrue(new File(a.getExternalCacheDir(), "screenshot.png").length() > 0);

        shadowOf(a).clickMenuItem(R.id.aboutbutton);
        shadowOf(getMainLooper()).idle();
        assertTrue(a.aboutDialog.isAdded());
        a.aboutDialog.getView().findViewById(R.id.dialog_about_ok).performClick();
        shadowOf(getMainLooper()).idle();
        assertFalse(a.aboutDialog.isAdded());

        // Cancel in the exit dialog leaves the activity running, and OK finishes it.
        shadowOf(a).clickMenuItem(R.id.exitbutton);
        shadowOf(getMainLooper()).idle();
        a.exitDialog.getView().findViewById(R.id.dialog_exit_cancel).performClick();
        assertFalse(a.isFinishing());
        shadowOf(a).clickMenuItem(R.id.exitbutton);
        shadowOf(getMainLooper()).idle();
        a.exitDialog.getView().findViewById(R.id.dialog_exit_ok).performClick();
        assertTrue(a.isFinishing());
    }

    /**
     * Stops the activity, sets the stored run count, then restarts and resumes it. Returns the
     * rating dialog only if it is showing.
     */
    private RatingDialogFragment startAgain(ActivityController<TSActivity> c, int runCount) {
        c.pause().stop();
        m.storage.ratingRunCount = runCount;
        c.restart().resume();
        shadowOf(getMainLooper()).idle();
        RatingDialogFragment d = c.get().ratingDialog;
        return d != null && d.isAdded() ? d : null;
    }

    @Test
    public void ratingAsksOnThe41st101stAnd151stStartUntilFiveStars() {
        ActivityController<TSActivity> c = AppDay.start();
        // The dialog shows at run counts 40 and 100 but not at 39 or 99. A three-star rating shows
        // the liked title, and OK closes the dialog.
        assertNull(startAgain(c, 39));
        RatingDialogFragment d = startAgain(c, 40);
        d.ratingBar.setRating(3);
        assertEquals(app.getString(R.string.dialog_liked_title), d.titleView.getText().toString());
        d.okButton.performClick();
        shadowOf(getMainLooper()).idle();
        assertFalse(d.isAdded());
        assertNull(startAgain(c, 99));
        d = startAgain(c, 100);
        // Five stars open the first rating link and turn the prompt off, so 150 then shows
        // nothing. The flag is still off after a reset.
        d.ratingBar.setRating(5);
        assertEquals(m.callScheduleLinks[0], shadowOf(c.get()).getNextStartedActivity().getDataString());
        assertNull(startAgain(c, 150));

        c.pause().stop().destroy();
        AppDay.reset();
        c = AppDay.start();
        assertFalse(m.storage.ratingEnabled);
        // Once the prompt is turned back on, 150 shows the dialog, and 199 zeroes the run count
        // and turns the prompt off again.
        m.storage.ratingEnabled = true;
        assertNotNull(startAgain(c, 150));
        startAgain(c, 199);
        assertEquals(0, m.storage.ratingRunCount);
        assertFalse(m.storage.ratingEnabled);
    }
}
