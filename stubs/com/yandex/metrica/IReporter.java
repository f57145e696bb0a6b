/*
 * Stand-in for the AppMetrica analytics SDK (not rebuilt): only the members the app calls; it
 * records nothing.
 */
package com.yandex.metrica;

public interface IReporter {
    void resumeSession();

    void pauseSession();
}
