// Stand-in for the AdColony video ad SDK: configuration and lifecycle calls do nothing.
package com.jirbo.adcolony;

import android.app.Activity;

public class AdColony {
    private AdColony() {
    }

    public static void configure(Activity activity, String clientOptions, String appId, String... zoneIds) {
    }

    public static void pause() {
    }

    public static void resume(Activity activity) {
    }
}
