/*
 * Stand-in for the AppMetrica analytics SDK (not rebuilt): only the members the app calls; it
 * records nothing.
 */
package com.yandex.metrica;

import android.app.Application;
import android.content.Context;

public final class YandexMetrica {
    private static final IReporter REPORTER = new IReporter() {
        @Override
        public void resumeSession() {
        }

        @Override
        public void pauseSession() {
        }
    };

    private YandexMetrica() {
    }

    /**
     * Does nothing here; the real call starts the analytics SDK.
     */
    public static void activate(Context context, YandexMetricaConfig config) {
    }

    public static void enableActivityAutoTracking(Application application) {
    }

    public static IReporter getReporter(Context context, String apiKey) {
        return REPORTER;
    }
}
