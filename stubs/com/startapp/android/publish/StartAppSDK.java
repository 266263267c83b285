// Stand-in for the StartApp ad SDK: no ad is ever received.
package com.startapp.android.publish;

import android.app.Activity;

public class StartAppSDK {
    private StartAppSDK() {
    }

    public static void init(Activity activity, String devId, String appId, boolean returnAds) {
    }
}
