// Stand-in for the StartApp ad SDK: splash settings are accepted and ignored.
package com.startapp.android.publish.splash;

public class SplashConfig {
    public static enum Orientation {
        PORTRAIT
    }

    public static enum Theme {
        OCEAN
    }

    public SplashConfig() {
    }

    public SplashConfig setAppName(String appName) {
        return this;
    }

    public SplashConfig setLogo(int logoResId) {
        return this;
    }

    public SplashConfig setOrientation(Orientation orientation) {
        return this;
    }

    public SplashConfig setTheme(Theme theme) {
        return this;
    }
}
