/*
 * Robolectric tests of how the screens load, gate and pace ads when every load fails, since the ad
 * SDK classes on this classpath always fail through the main looper. Each test starts the app
 * through AppDay. It then drives the app with ACTION_TIME_TICK broadcasts and a drained main
 * looper, and checks banner reloads, toasts, the minute-of-day timer in the shared
 * TimetableManager and the consent preferences. The clock is moved by swapping the JVM default
 * time zone, which clock() puts back after each test. SDK callbacks are fired by hand through
 * private listener fields read with reflection.
 */
package com.valbetor.callschedule;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.yandex.mobile.ads.banner.BannerAdEventListener;
import com.yandex.mobile.ads.common.AdRequestError;
import com.yandex.mobile.ads.common.MobileAds;
import com.yandex.mobile.ads.rewarded.Reward;
import com.yandex.mobile.ads.rewarded.RewardedAdEventListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Calendar;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import app.timetable.ui.AppDay;
import app.timetable.ui.TimetableManager;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    /**
     * The process-wide singleton, so timer, adsType and pendingCount written here stay set for the
     * next test unless something resets them.
     */
    private TimetableManager m;
    /**
     * Default zone at the start of a test, kept because clockAt replaces the JVM-wide default and
     * later tests would otherwise read a shifted clock.
     */
    private TimeZone zone;

    /** Counts the banner's requests: without a network each one ends in a failure callback. */
    static final class CountingBanner implements BannerAdEventListener {
        /**
         * Counts failures, which equal loads only for loads started after this listener was set,
         * because the stub captures the listener when loadAd runs.
         */
        int requests;

        @Override public void onAdFailedToLoad(AdRequestError error) { requests++; }
        @Override public void onAdLoaded() { }
        @Override public void onLeftApplication() { }
        @Override public void onReturnedToApplication() { }
    }

    @Before
    public void day() {
        AppDay.reset();
        m = TimetableManager.instance;
        zone = TimeZone.getDefault();
    }

    @After
    public void clock() {
        TimeZone.setDefault(zone);
    }

    /** Moves the default time zone so that the clock reads the given minute of the day. */
    private static void clockAt(int minute) {
        // Switches to UTC first, so that now() below reads the UTC minute that the offset is
        // measured from.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        // Folds the offset into -720..719 minutes; for minute 850 at UTC minute 100 it is (850 -
        // 100 + 720) mod 1440 - 720 = -690, and 100 - 690 = -590 wraps to 850.
        int offset = Math.floorMod(minute - now() + 720, 1440) - 720;
        TimeZone.setDefault(new SimpleTimeZone(offset * 60000, "clock"));
    }

    private static int now() {
        Calendar c = Calendar.getInstance();
        // Minute of the day, 0 to 1439, in whatever zone is the default at that moment.
        return c.get(Calendar.HOUR_OF_DAY) * 60 + c.get(Calendar.MINUTE);
    }

    private static void tick(Activity a) {
        a.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        // The broadcast, and any load failure the stub posted, only run once the main looper is
        // idled.
        shadowOf(getMainLooper()).idle();
    }

    private static <T> T listenerOf(Object ad) {
        // Reads the private field named listener that the stub ad classes keep; the type is
        // inferred at the call site, so the cast is unchecked.
        return ReflectionHelpers.getField(ad, "listener");
    }

    @Test
    public void bannerEachMinuteOrARewardedAdGatedByTheTimer() {
        TSActivity a = AppDay.start().get();
        assertSame(a.adLayout, a.bannerAdView.getParent());
        CountingBanner banner = new CountingBanner();
        // Set after start-up, so the failure of the load made at creation still goes to the old
        // listener and is not counted.
        a.bannerAdView.setBannerAdEventListener(banner);
        tick(a);
        assertEquals(1, banner.requests);

        // adsType 1 switches createAds from the banner to the rewarded ad, which removes the
        // banner view.
        m.storage.adsType = 1;
        // Capped at 1438 to stay within the day; near midnight now() can reach the cap, and then
        // the one request's failure toast is expected, hence the conditional.
        int later = Math.min(now() + 2, 1438);
        m.storage.timer = later;
        a.createAds();
        shadowOf(getMainLooper()).idle();
        assertNull(a.bannerAdView);
        assertEquals(now() < later ? 0 : 1, ShadowToast.shownToastCount());
        m.storage.timer = now();
        tick(a);
        assertEquals("Ошибка соединения при загрузке рекламы.", ShadowToast.getTextOfLatestToast());
        // A failed request pushes the timer five minutes ahead; the delta of 1 covers a minute
        // boundary passing mid-test.
        assertEquals(now() + 5, m.storage.timer, 1);
        int moved = m.storage.timer;
        // Zeroing and then reloading from internalDir proves that the moved timer was saved, not
        // only held in memory.
        m.storage.timer = 0;
        m.storage.loadSettings(m.storage.internalDir);
        assertEquals(moved, m.storage.timer);

        clockAt(850);
        m.storage.timer = 0;
        int requests = ShadowToast.shownToastCount();
        tick(a);
        assertEquals(requests + 1, ShadowToast.shownToastCount());
        assertEquals(now() + 5, m.storage.timer, 1);
        // 1539 stands for minute 100 of the next day (1539 - 1439), so at 850 it is not due and
        // the tick leaves it alone.
        m.storage.timer = 1439 + 100;
        tick(a);
        assertEquals(1439 + 100, m.storage.timer);
        clockAt(100);
        // Once the clock reads 100, the same timer is due and one request is made.
        tick(a);
        assertEquals(requests + 2, ShadowToast.shownToastCount());
        assertEquals(now() + 5, m.storage.timer, 1);

        clockAt(1437);
        // At 1437 the failed request sets the timer to 1442, beyond 1439, rather than wrapping it
        // to the next morning.
        m.storage.timer = 1437;
        tick(a);
        assertEquals(1442, m.storage.timer, 1);
        // The clock still reads 1437, so 1442 is not due and no further request is made.
        tick(a);
        assertEquals(1442, m.storage.timer, 1);
        assertEquals(requests + 3, ShadowToast.shownToastCount());
        clockAt(0);
        // After midnight 1442 is folded to 1442 - 1439 = 3, which is not yet due at minute 0.
        tick(a);
        assertEquals(3, m.storage.timer, 1);
        assertEquals(requests + 3, ShadowToast.shownToastCount());
    }

    private static Reward reward(final int minutes) {
        return new Reward() {
            @Override public int getAmount() { return minutes; }
            @Override public String getType() { return "minutes"; }
        };
    }

    @Test
    public void rewardWrapsPastMidnightAndTheAdLayoutWaitsFifteenMinutes() {
        clockAt(600);
        TSActivity a = AppDay.start().get();
        m.storage.adsType = 1;
        // 1540 folds to 101; at 600 it is due, so the request fails and the timer becomes now + 5,
        // while before minute 101 it would stay 101.
        m.storage.timer = 24 * 60 + 100;
        m.pendingCount = 7;
        a.createAds();
        assertEquals(0, m.pendingCount);
        assertEquals(now() >= 101 ? now() + 5 : 101, m.storage.timer, 1);
        // Callbacks are fired by hand because the stub never loads or rewards.
        RewardedAdEventListener rewarded = listenerOf(a.rewardedAd);
        rewarded.onRewarded(reward(30));
        // A reward adds its amount to the current minute, folded by 1439: 600 + 30 = 630.
        assertEquals((now() + 30) % 1439, m.storage.timer, 1);
        // An amount that carries past midnight: now + (1439 - now + 21) = 1460, and 1460 mod 1439
        // = 21.
        rewarded.onRewarded(reward(1439 - now() + 21));
        assertEquals(21, m.storage.timer, 1);

        m.updateCurrentMinute();
        // A loaded rewarded ad records the current minute in pendingCount and hides the ad layout.
        rewarded.onAdLoaded();
        assertEquals(m.currentMinute, m.pendingCount);
        assertEquals(View.GONE, a.adLayout.getVisibility());
        // Sixteen minutes after the load, the tick shows the layout again.
        m.pendingCount = m.currentMinute - 16;
        tick(a);
        assertEquals(View.VISIBLE, a.adLayout.getVisibility());
        // At exactly fifteen minutes the tick hides it again, so visibility is recomputed each
        // minute and needs more than fifteen.
        m.pendingCount = m.currentMinute - 15;
        tick(a);
        assertEquals(View.GONE, a.adLayout.getVisibility());
    }

    @Test
    public void gamesButtonOpensTheGamesScreenWithItsBannerAndAFreshStartInterstitial() {
        TSActivity a = AppDay.start().get();
        a.pagerAdapter.createFragment(0).getView().findViewById(R.id.bGames).performClick();
        // The click only records the start; the next line builds the games activity from the
        // recorded intent.
        Intent games = shadowOf(a).getNextStartedActivity();
        assertEquals(TSActivityLibraryGames.class.getName(), games.getComponent().getClassName());

        ActivityController<TSActivityLibraryGames> c = Robolectric.buildActivity(TSActivityLibraryGames.class, games).setup();
        TSActivityLibraryGames g = c.get();
        assertSame(g.adLayout, g.bannerAdView.getParent());
        assertNotNull(g.interstitialAd);
        shadowOf(getMainLooper()).idle();
        // At least one failed start-up load ends in the connection-error toast.
        assertEquals("Ошибка соединения при загрузке рекламы.", ShadowToast.getTextOfLatestToast());
        CountingBanner banner = new CountingBanner();
        // Set after the start-up loads, so their failures are not counted.
        g.bannerAdView.setBannerAdEventListener(banner);
        tick(g);
        c.pause();
        tick(g);
        // Only the tick while resumed reloads the banner; the tick after pause does not.
        assertEquals(1, banner.requests);
        c.resume();
        c.recreate();
        // A re-created activity makes no interstitial but keeps its banner.
        assertNull(c.get().interstitialAd);
        assertNotNull(c.get().bannerAdView);
    }

    /**
     * Fires the banner's left-application callback, then pauses and resumes as a return from the
     * ad would, and returns the fragment tagged dialog, or null when none is shown.
     */
    private static DialogFragment consentAfterClickThrough(ActivityController<? extends FragmentActivity> c, Object banner) {
        ((BannerAdEventListener) listenerOf(banner)).onLeftApplication();
        c.pause().resume();
        shadowOf(getMainLooper()).idle();
        return (DialogFragment) c.get().getSupportFragmentManager().findFragmentByTag("dialog");
    }

    @Test
    public void consentIsAskedOnceAfterAnAdClickThroughAndCarriedByTheNextRequests() {
        ActivityController<TSActivity> c = AppDay.start();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(c.get());
        DialogFragment consent = consentAfterClickThrough(c, c.get().bannerAdView);
        ((AlertDialog) consent.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertTrue(prefs.getBoolean("USER_CONSENT_KEY", false));
        assertTrue(prefs.getBoolean("DIALOG_SHOWN_KEY", false));
        // After createAds, the stub's static consent flag holds the stored yes.
        c.get().createAds();
        assertTrue(ReflectionHelpers.<Boolean>getStaticField(MobileAds.class, "userConsent"));
        // DIALOG_SHOWN_KEY keeps the dialog from being asked a second time.
        assertNull(consentAfterClickThrough(c, c.get().bannerAdView));

        // commit() writes synchronously, so the games screen starts with no stored answer.
        prefs.edit().clear().commit();
        ActivityController<TSActivityLibraryGames> games = Robolectric.buildActivity(TSActivityLibraryGames.class).setup();
        consent = consentAfterClickThrough(games, games.get().bannerAdView);
        ((AlertDialog) consent.getDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(getMainLooper()).idle();
        // The default is true, so false here proves that a no was stored.
        assertFalse(prefs.getBoolean("USER_CONSENT_KEY", true));
        assertTrue(prefs.getBoolean("DIALOG_SHOWN_KEY", false));
        games.recreate();
        // Re-creating the games screen passes the stored no on to MobileAds.
        assertFalse(ReflectionHelpers.<Boolean>getStaticField(MobileAds.class, "userConsent"));
    }
}
