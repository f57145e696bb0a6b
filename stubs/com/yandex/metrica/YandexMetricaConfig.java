/*
 * Stand-in for the AppMetrica analytics SDK (not rebuilt): only the members the app calls; it
 * records nothing.
 */
package com.yandex.metrica;

public final class YandexMetricaConfig {
    private YandexMetricaConfig() {
    }

    /**
     * apiKey is dropped here; the real builder keeps it.
     */
    public static Builder newConfigBuilder(String apiKey) {
        return new Builder();
    }

    public static final class Builder {
        public YandexMetricaConfig build() {
            return new YandexMetricaConfig();
        }
    }
}
