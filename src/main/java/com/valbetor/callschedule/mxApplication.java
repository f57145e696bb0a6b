/*
 * Application startup that points TimetableManager at TSActivity as its main screen and attaches
 * it, then initializes the Mobile Ads SDK and AppMetrica with activity auto-tracking; any
 * exception from these SDK calls is printed so startup still reaches super.onCreate.
 */
package com.valbetor.callschedule;

import androidx.multidex.MultiDexApplication;

import com.yandex.metrica.YandexMetrica;
import com.yandex.metrica.YandexMetricaConfig;
import com.yandex.mobile.ads.common.MobileAds;

import app.consent.SdkInitListener;
import app.timetable.ui.TimetableManager;

public class mxApplication extends MultiDexApplication {
	public static final int FLAG_NONE = 0;

	@Override
	public void onCreate() {
		TimetableManager.instance.mainActivityClass = TSActivity.class;
		TimetableManager.instance.attach(this);
		try {
// Initializing the Mobile Ads SDK.
			MobileAds.initialize(this, SdkInitListener.instance);

			YandexMetricaConfig config = YandexMetricaConfig.newConfigBuilder("YOUR_APPMETRICA_API_KEY").build();
// Initializing the AppMetrica SDK.
			YandexMetrica.activate(getApplicationContext(), config);
// Automatic tracking of user activity.
			YandexMetrica.enableActivityAutoTracking(this);
		} catch (Exception ex){
			ex.printStackTrace();
		}
		super.onCreate();


	}

}
