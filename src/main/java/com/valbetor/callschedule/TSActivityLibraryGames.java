/*
 * Runs the games screen with a banner at the bottom and, on a fresh start only, one interstitial.
 * onCreate initializes the Mobile Ads SDK, builds the banner with the stored consent flag and
 * loads it; a minute tick receiver, registered in onResume and unregistered in onPause, then
 * reloads the banner each minute while in the foreground. The interstitial is shown as soon as it
 * loads, and load failures appear as a toast. A banner click that leaves the app brings up the
 * consent dialog on the next resume unless it was already shown.
 */
package com.valbetor.callschedule;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.yandex.mobile.ads.banner.AdSize;
import com.yandex.mobile.ads.banner.BannerAdEventListener;
import com.yandex.mobile.ads.banner.BannerAdView;
import com.yandex.mobile.ads.common.AdRequest;
import com.yandex.mobile.ads.common.AdRequestError;
import com.yandex.mobile.ads.common.InitializationListener;
import com.yandex.mobile.ads.common.MobileAds;
import com.yandex.mobile.ads.interstitial.InterstitialAd;
import com.yandex.mobile.ads.interstitial.InterstitialAdEventListener;

import app.consent.GdprConsentDialog;
import app.lib.timetable.base.BaseActivity;


public class TSActivityLibraryGames extends BaseActivity {


    public RelativeLayout adLayout;
    public BannerAdView bannerAdView;
    public AdRequest bannerAdRequest;
    public InterstitialAd interstitialAd;

    /**
     * Reloads the banner each minute; onResume registers it and onPause unregisters it, so ticks
     * arrive only while the activity is in the foreground.
     */
    public class TimeTickReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            bannerAdView.loadAd(bannerAdRequest);
        }
    }

    public boolean leftApplication = false;
    public TimeTickReceiver timeTickReceiver;
    /**
     * Lets the anonymous ad listener, where this means the listener, pass the activity as the
     * toast context.
     */
    public Context appContext;
    public String orientationKey = "orientation";

    public String tag = "TSActivityLibraryGames";

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

        // On recreation the saved bundle reaches onCreate non-null, which skips the interstitial.
        savedInstanceState.putInt(this.orientationKey, 0);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // The layout is set before findViewById looks up ad_layout below.
        setContentView(R.layout.activity_games);

        appContext = this;
        super.onCreate(savedInstanceState);

        // Created outside the try so onResume and onPause have a receiver even if ad setup throws.
        timeTickReceiver = new TimeTickReceiver();
        try {
            MobileAds.initialize(this, new InitializationListener() {
                @Override
                public void onInitializationCompleted() {
                }
            });

            adLayout = findViewById(R.id.ad_layout);

            bannerAdView = new BannerAdView(this);
// Setting an ad unit ID
            bannerAdView.setAdSize(AdSize.BANNER_320x50);
            bannerAdView.setBlockId("YOUR_GAMES_BANNER_BLOCK_ID");
            MobileAds.enableLogging(true);
            MobileAds.setUserConsent(true);
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
            // Defaults to false when never stored; the SDK is left with this value.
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

                    // Read on the next onResume; interstitial clicks leave it unchanged.
                    leftApplication = true;
                }

                @Override
                public void onReturnedToApplication() {

                }
            });
            // First banner load; later ones come from TimeTickReceiver.
            bannerAdView.loadAd(bannerAdRequest);

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // Only a fresh start with no saved state requests the interstitial, so recreating the
        // activity does not show it again.
        if (savedInstanceState == null) {
            try {
                interstitialAd = new InterstitialAd(this);
                interstitialAd.setBlockId("YOUR_GAMES_INTERSTITIAL_BLOCK_ID");
                final AdRequest adRequest = new AdRequest.Builder().build();
                interstitialAd.setInterstitialAdEventListener(new InterstitialAdEventListener() {
                    @Override
                    public void onAdLoaded() {
                        // Shown immediately on load.
                        interstitialAd.show();
                    }

                    @Override
                    public void onAdFailedToLoad(@NonNull AdRequestError adRequestError) {
                        // Codes 0 to 5 each get a fixed message; other codes keep the initial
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
                        Toast.makeText(appContext, msg, Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onAdShown() {

                    }

                    @Override
                    public void onAdDismissed() {

                    }

                    @Override
                    public void onLeftApplication() {

                    }

                    @Override
                    public void onReturnedToApplication() {

                    }
                });
                interstitialAd.loadAd(adRequest);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    @Override
    public void onDestroy() {
        // Releases the banner and interstitial when they were created.
        if (bannerAdView != null) {
            bannerAdView.setBannerAdEventListener(null);
            bannerAdView.removeAllViews();
            bannerAdView.destroy();
        }
        if (interstitialAd != null) {
            interstitialAd.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onPause() {
        // Matches the registration in onResume, so each resume and pause pair registers and
        // unregisters once.
        if (timeTickReceiver != null)
            unregisterReceiver(timeTickReceiver);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The consent dialog appears on return after a banner click left the app, unless
        // DIALOG_SHOWN_KEY is true; the flag is then cleared.
        if (bannerAdView != null) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
            boolean dialogShown = prefs.getBoolean("DIALOG_SHOWN_KEY", false);
            if (leftApplication && !dialogShown) {
                new GdprConsentDialog().show(getSupportFragmentManager(), "dialog");
            }
            leftApplication = false;
        }
        registerReceiver(timeTickReceiver, new IntentFilter(Intent.ACTION_TIME_TICK));
    }
}
