// Stand-in for the StartApp ad SDK: told at once that the (never shown) splash is hidden.
package com.startapp.android.publish.splash;

public interface SplashHideListener {
    void splashHidden();
}
