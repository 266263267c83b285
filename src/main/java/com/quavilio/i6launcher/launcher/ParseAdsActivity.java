package com.quavilio.i6launcher.launcher;

import android.app.Activity;

/**
 * Shows the ad that ParseService pinned.
 */
public class ParseAdsActivity extends Activity {
}
