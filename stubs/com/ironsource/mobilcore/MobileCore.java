// Stand-in for the ironSource mobileCore ad SDK: no interstitial is ever ready.
package com.ironsource.mobilcore;

import android.app.Activity;

public class MobileCore {
    public static enum LOG_TYPE {
        PRODUCTION
    }

    public static enum AD_UNITS {
        INTERSTITIAL
    }

    private MobileCore() {
    }

    public static void init(Activity activity, String devHash, LOG_TYPE logType, AD_UNITS... adUnits) {
    }

    public static boolean isInterstitialReady() {
        return false;
    }

    public static void showInterstitial(Activity activity, Object listener) {
    }
}
