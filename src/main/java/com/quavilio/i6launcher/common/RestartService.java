/*
 * On each start, opens the Home activity and then stops itself at once; binding is not offered.
 */
package com.quavilio.i6launcher.common;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.quavilio.i6launcher.launcher.Home;

public class RestartService extends Service {

	@Override
	public void onStart(Intent intent, int startId) {
		Log.d("service", "here");
		Intent home = new Intent(RestartService.this, Home.class);
		// A service has no task of its own to start an activity in, so NEW_TASK is needed.
		home.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(home);
		stopSelf();
	}
	   @Override
	    public IBinder onBind(Intent intent) {
	        return null;
	    }
}
