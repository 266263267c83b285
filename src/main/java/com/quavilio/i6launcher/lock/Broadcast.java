package com.quavilio.i6launcher.lock;

import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.quavilio.i6launcher.MyApplication;
import com.quavilio.i6launcher.R;

public class Broadcast extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // Same "gogonea" file and key as BootReceiver, so both agree on whether the lock is on.
        SharedPreferences preferences = context.getSharedPreferences("gogonea", Context.MODE_PRIVATE);

        // The app's one lock, the one Home disables too, so that switching our lock screen off
        // brings the default one back.
        KeyguardManager.KeyguardLock keyguardLock = MyApplication.getInstance().getKeyguardLock();
        boolean lockEnabled = preferences.getBoolean(context.getString(R.string.preferences_lock_enabled_key), false);
        if (lockEnabled) {
            keyguardLock.disableKeyguard();
        } else {
            keyguardLock.reenableKeyguard();
        }

        // With the default lock screen disabled, show our lock screen when the screen turns off.

        String strAction = intent.getAction();

        if (strAction.equals(Intent.ACTION_SCREEN_OFF)) {
            if (lockEnabled) {
                Intent locks = new Intent(context, IphoneLockscreenActivity.class);
                locks.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                locks.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                // NEW_TASK is required to start an activity from a receiver's context; CLEAR_TOP
                // with SINGLE_TOP reuses a running lock screen instead of stacking a new one on
                // each screen-off.
                locks.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(locks);
            }
        }
    }
}
