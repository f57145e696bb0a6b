/*
 * Shows ads on the timetable main screen: a banner when storage.adsType is 0, otherwise a rewarded
 * ad, built by createAds after destroyAds has released the previous ones. A minute tick receiver,
 * registered from onStart to onStop, calls loadAd, which reloads the banner on every tick or
 * requests a rewarded ad once the stored timer minute is reached. A settings broadcast carrying
 * ads_type rebuilds the ads. State is shared through TimetableManager.instance: timer, adsType,
 * pendingCount, currentMinute and the activity reference, which onCreate must set before
 * createAds.
 */
package com.valbetor.callschedule;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.yandex.metrica.YandexMetrica;
import com.yandex.mobile.ads.banner.AdSize;
import com.yandex.mobile.ads.banner.BannerAdEventListener;
import com.yandex.mobile.ads.banner.BannerAdView;
import com.yandex.mobile.ads.common.AdRequest;
import com.yandex.mobile.ads.common.AdRequestError;
import com.yandex.mobile.ads.common.MobileAds;
import com.yandex.mobile.ads.rewarded.Reward;
import com.yandex.mobile.ads.rewarded.RewardedAd;
import com.yandex.mobile.ads.rewarded.RewardedAdEventListener;

import app.consent.GdprConsentDialog;
import app.timetable.ui.MainActivity;
import app.timetable.ui.TimetableManager;

import java.util.Calendar;

public class TSActivity extends MainActivity {

    public String tag2 = "TSActivity";

    public BannerAdView bannerAdView;
    public AdRequest bannerAdRequest;

    public RewardedAd rewardedAd;
    public AdRequest rewardedAdRequest;
    /**
     * Set when an ad click leaves the app; onResume reads and clears it, but only while a banner
     * exists.
     */
    public boolean leftApplication = false;

    /**
     * Runs each minute on ACTION_TIME_TICK. In rewarded mode it shows adLayout again only once
     * currentMinute is more than 15 past pendingCount, which the rewarded onAdLoaded sets; with
     * pendingCount 600, a currentMinute of 616 shows the layout and 615 keeps it hidden.
     */
    public class TimeTickReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            loadAd();
            if (TimetableManager.instance.storage.adsType == 1) {
                if ((TimetableManager.instance.currentMinute - TimetableManager.instance.pendingCount) > 15) {
                    adLayout.setVisibility(View.VISIBLE);
                } else {
                    if (adLayout.getVisibility() == View.VISIBLE)
                        adLayout.setVisibility(View.GONE);
                }
            }
        }
    }

    public class SettingsChangedReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Only broadcasts whose extras hold an ads_type key rebuild the ads; any other
            // broadcast is ignored.
            if (intent.getExtras() != null) {
                if (intent.getExtras().containsKey("ads_type")) {
                    createAds();
                }
            }
        }
    }

    public TimeTickReceiver timeTickReceiver;
    public SettingsChangedReceiver adsSettingsReceiver;
    public LinearLayout adLayout;

    /**
     * Releases whichever ads exist, detaching listeners before destroy, and nulls the fields so
     * repeated calls do nothing and later null checks see the released state. adLayout is hidden
     * only when a banner was present.
     */
    public void destroyAds() {
        if (bannerAdView != null) {
            bannerAdView.setBannerAdEventListener(null);
            bannerAdView.removeAllViews();
            adLayout.removeView(bannerAdView);
            bannerAdView.destroy();
            bannerAdView = null;
            adLayout.setVisibility(View.GONE);
        }
        if (rewardedAd != null) {
            rewardedAd.setRewardedAdEventListener(null);
            rewardedAd.destroy();
            rewardedAd = null;
        }
    }

    /**
     * Always starts from destroyAds, so switching adsType never leaves a banner and a rewarded ad
     * alive together. Both branches end in loadAd; an exception is printed and leaves the fields
     * as far as they were set.
     */
    public void createAds() {
        destroyAds();
        if (TimetableManager.instance.storage.adsType == 0) {
            try {
                adLayout.setVisibility(View.VISIBLE);
                // Creating a banner ad view
                bannerAdView = new BannerAdView(this);
// Setting an ad unit ID
                bannerAdView.setAdSize(AdSize.BANNER_320x50);
                bannerAdView.setBlockId("YOUR_BANNER_BLOCK_ID");

                MobileAds.setUserConsent(true);
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
                // The stored flag defaults to false when never written, and the following call
                // leaves the SDK with this value.
                Boolean consent = prefs.getBoolean("USER_CONSENT_KEY", false);
                MobileAds.setUserConsent(consent);
                bannerAdRequest = new AdRequest.Builder().build();
                adLayout.addView(bannerAdView);

                bannerAdView.setBannerAdEventListener(new BannerAdEventListener() {
                    @Override
                    public void onAdLoaded() {
// ad is loaded
                    }

                    @Override
                    public void onAdFailedToLoad(@NonNull AdRequestError error) {
// ad cannot be loaded
                    }

                    @Override
                    public void onLeftApplication() {

                        leftApplication = true;
                    }

                    @Override
                    public void onReturnedToApplication() {

                    }
                });
                loadAd();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else {
            try {
                // Uses TimetableManager.instance.activity, which onCreate sets to this activity
                // before calling createAds.
                rewardedAd = new RewardedAd(TimetableManager.instance.activity);
                rewardedAd.setBlockId("YOUR_REWARDED_BLOCK_ID");
                MobileAds.setUserConsent(true);
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
                Boolean consent = prefs.getBoolean("USER_CONSENT_KEY", false);
                MobileAds.setUserConsent(consent);
                rewardedAdRequest = new AdRequest.Builder().build();

                rewardedAd.setRewardedAdEventListener(new RewardedAdEventListener() {
                    @Override
                    public void onAdLoaded() {

                        // The ad is shown as soon as it loads; pendingCount takes the current
                        // minute so TimeTickReceiver keeps adLayout hidden until currentMinute
                        // passes it by more than 15.
                        rewardedAd.show();
                        TimetableManager.instance.pendingCount = TimetableManager.instance.currentMinute;
                        if (adLayout.getVisibility() == View.VISIBLE)
                            adLayout.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAdFailedToLoad(@NonNull AdRequestError adRequestError) {
                        // Codes 0 to 5 each get a fixed message; any other code keeps the initial
                        // text.
                        String msg = "";
                        switch (adRequestError.getCode()) {
                            case 0:
                                msg = "Неизвестная ошибка при загрузке рекламы.";
                                break;
                            case 1:
                                msg = "Внутренняя ошибка при загрузке рекламы.";
                                break;
                            case 2:
                                msg = "Некорректный запрос при загрузке рекламы.";
                                break;
                            case 3:
                                msg = "Ошибка соединения при загрузке рекламы.";
                                break;
                            case 4:
                                msg = "Нет доступных объявлений для показа.";
                                break;
                            case 5:
                                msg = "Системная ошибка при загрузке рекламы.";
                                break;
                        }
                        Toast.makeText(TimetableManager.instance.activity, msg, Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onAdShown() {

                    }

                    @Override
                    public void onAdDismissed() {

                    }

                    @Override
                    public void onLeftApplication() {

                        leftApplication = true;
                    }

                    @Override
                    public void onReturnedToApplication() {

                    }

                    @Override
                    public void onRewarded(@NonNull Reward reward) {
                        // The timer becomes the current minute of the day plus the reward amount,
                        // less 1439 when the sum reaches 1439, and is saved at once. At 10:00 with
                        // amount 30 it is 630, so loadAd requests nothing until 10:30; at 23:50
                        // the sum 1460 is stored as 21.
                        int timeValueMin = reward.getAmount();
                        Calendar calendar = Calendar.getInstance();
                        timeValueMin += calendar.get(Calendar.HOUR_OF_DAY) * 60 + calendar.get(Calendar.MINUTE);
                        TimetableManager.instance.storage.timer = timeValueMin;
                        if (timeValueMin >= 24 * 60 - 1)
                            TimetableManager.instance.storage.timer -= (24 * 60 - 1);
                        TimetableManager.instance.storage.saveSettings();
                    }
                });
                loadAd();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Banner mode reloads the banner on each call, so each tick refreshes it. Rewarded mode loads
     * only when the minute of the day has reached storage.timer, and first moves the timer five
     * minutes ahead and saves it, so even a failed load waits five minutes. At 14:00 (840) with
     * timer 840 the timer becomes 845 and a load starts; ticks at 841 to 844 do nothing.
     */
    public void loadAd() {
        if (TimetableManager.instance.storage.adsType == 0) {
            bannerAdView.loadAd(bannerAdRequest);
        } else {
            Calendar calendar = Calendar.getInstance();
            int timeValueMin = calendar.get(Calendar.HOUR_OF_DAY) * 60 + calendar.get(Calendar.MINUTE);
            // A timer at or past 1439 stands for a minute of the next day. It is brought back by
            // 1439 once the day has turned, that is, once the clock reads before noon, and
            // pendingCount is cleared with it. For example, a timer of 1442 set at 23:57 stays
            // at 23:58 and becomes 3 at 00:00.
            if (TimetableManager.instance.storage.timer >= 24 * 60 - 1 && timeValueMin < 12 * 60) {
                TimetableManager.instance.storage.timer -= 24 * 60 - 1;
                TimetableManager.instance.pendingCount = 0;
            }
            if ((timeValueMin - TimetableManager.instance.storage.timer) >= 0) {
                TimetableManager.instance.storage.timer = timeValueMin + 5;
                TimetableManager.instance.storage.saveSettings();
                rewardedAd.loadAd(rewardedAdRequest);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // The TimetableManager start and activity assignment come before createAds, whose rewarded
        // ad and toasts use that reference.
        if (!TimetableManager.instance.active) {
            TimetableManager.instance.start();
        }
        setContentView(R.layout.activity_main);
        TimetableManager.instance.activity = this;
        super.onCreate(savedInstanceState);

        TimetableManager.clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(TimetableManager.instance.activity, TSActivityLibraryGames.class);
                startActivity(intent);
            }
        };


        // Must be found before createAds, which adds the banner to it and sets its visibility.
        adLayout = findViewById(R.id.ad_layout);

        createAds();
    }

    @Override
    public void onDestroy() {
        destroyAds();
        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();
        try {

            // Receivers exist only from onStart to onStop; the null checks stop a repeated onStart
            // from registering twice, and onStop nulls them so the next onStart registers again.
            if (timeTickReceiver == null) {
                timeTickReceiver = new TimeTickReceiver();
                registerReceiver(timeTickReceiver, new IntentFilter(Intent.ACTION_TIME_TICK));
            }
            if (adsSettingsReceiver == null) {
                adsSettingsReceiver = new SettingsChangedReceiver();
                registerReceiver(adsSettingsReceiver, new IntentFilter("com.valbetor.classtimetable.library.SETTINGSCHANGED_EVENT"));
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onStop() {
        try {
            if (timeTickReceiver != null) {
                unregisterReceiver(timeTickReceiver);
                timeTickReceiver = null;
            }
            if (adsSettingsReceiver != null) {
                unregisterReceiver(adsSettingsReceiver);
                adsSettingsReceiver = null;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The consent dialog appears on return after a banner click left the app, unless
        // DIALOG_SHOWN_KEY is already true. In rewarded mode createAds leaves bannerAdView null,
        // so this block is skipped and a flag set by the rewarded ad is not cleared here.
        if (bannerAdView != null) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(TimetableManager.instance.activity);
            boolean dialogShown = prefs.getBoolean("DIALOG_SHOWN_KEY", false);
            if (leftApplication && !dialogShown) {
                new GdprConsentDialog().show(getSupportFragmentManager(), "dialog");
            }
            leftApplication = false;
        }
        try {
            // The AppMetrica session is resumed here and paused in onPause, so it spans the
            // foreground period; failures are only printed.
            YandexMetrica.getReporter(getApplicationContext(), "YOUR_APPMETRICA_API_KEY").resumeSession();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onPause() {
        try {
            YandexMetrica.getReporter(getApplicationContext(), "YOUR_APPMETRICA_API_KEY").pauseSession();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        super.onPause();
    }
}
