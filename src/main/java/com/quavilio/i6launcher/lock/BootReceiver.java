/*
 * Starts MainService whenever this receiver gets any broadcast, but only if the lock-enabled flag
 * in the "gogonea" preferences file is true.
 */
package com.quavilio.i6launcher.lock;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.quavilio.i6launcher.R;

public class BootReceiver extends BroadcastReceiver {

    private SharedPreferences preferences;

    @Override
    public void onReceive(Context context, Intent intent) {
        preferences = context.getSharedPreferences("gogonea", Context.MODE_PRIVATE);

        // The default of false means a flag that was never saved leaves the service stopped.
        if (preferences.getBoolean(context.getString(R.string.preferences_lock_enabled_key), false)) {
            Intent mIntent = new Intent(context, MainService.class);
            context.startService(mIntent);
        }
    }
}
