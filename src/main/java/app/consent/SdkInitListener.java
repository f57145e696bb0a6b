/*
 * Provides a single shared listener for ads SDK initialization that does nothing when
 * initialization completes.
 */
package app.consent;

import com.yandex.mobile.ads.common.InitializationListener;

public final class SdkInitListener implements InitializationListener {

  public static final SdkInitListener instance = new SdkInitListener();

    @Override
    public final void onInitializationCompleted() {
    }

}
