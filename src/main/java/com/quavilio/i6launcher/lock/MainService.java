/*
 * Keeps a Broadcast receiver registered for screen-off events for as long as this service lives:
 * onCreate registers it, onDestroy unregisters it, and binding returns null.
 */
package com.quavilio.i6launcher.lock;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

public class MainService extends Service {

    private BroadcastReceiver receiver;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Registered once per service: every startService (Home starts it on each create) runs
        // onStartCommand again.
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        receiver = new Broadcast();
        registerReceiver(receiver, filter);
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(receiver);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // START_STICKY asks the system to recreate the service after killing it, and that runs
        // onCreate again, which registers the receiver anew.
        return START_STICKY;

    }
}
