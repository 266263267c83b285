// Stand-in for the StartApp ad SDK: no ad is ever received, so every load fails at once
// and the splash screen hides immediately.
package com.startapp.android.publish;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.startapp.android.publish.model.AdPreferences;
import com.startapp.android.publish.splash.SplashConfig;
import com.startapp.android.publish.splash.SplashHideListener;

public class StartAppAd {
    public static enum AdMode {
        OFFERWALL
    }

    public StartAppAd(Context context) {
    }

    public boolean loadAd(AdEventListener listener) {
        if (listener != null) {
            listener.onFailedToReceiveAd(null);
        }
        return false;
    }

    public boolean loadAd(AdMode mode, AdEventListener listener) {
        return loadAd(listener);
    }

    public boolean isReady() {
        return false;
    }

    public boolean showAd() {
        return false;
    }

    public static void showSplash(Activity activity, Bundle savedInstanceState, SplashConfig config,
            AdPreferences preferences, SplashHideListener listener) {
        if (listener != null) {
            listener.splashHidden();
        }
    }
}
