/*
 * Keeps three labels in the activity's own layout current while it is started. start registers one
 * receiver for minute ticks, clock and time zone changes and battery changes, and stop unregisters
 * it; the started flag makes both calls safe to repeat, so there is never a double registration or
 * an unregister without a registration. Battery broadcasts run refresh, which redraws carrier and
 * battery, and every other action runs update, which redraws the time.
 */
package com.quavilio.i6launcher.common;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.telephony.TelephonyManager;
import android.text.format.DateFormat;
import android.widget.TextView;

import com.quavilio.i6launcher.R;

import java.util.Date;

/**
 * Fills the launcher's own status bar: the carrier on the left, the time in the middle and the
 * battery level on the right, kept current between start and stop.
 */
public class StatusBarHelper {

	private final Activity activity;
	/**
	 * True only between a start and the matching stop.
	 */
	private boolean started;
	private final BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// The battery broadcast is sticky, so registering in start delivers it once at once,
			// filling the carrier and battery labels without waiting for a change.
			if (Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {
				refresh();
			} else {
				update();
			}
		}
	};

	public StatusBarHelper(Activity activity) {
		this.activity = activity;
	}

	public void start() {
		if (!started) {
			// The minute tick is only sent to receivers registered in code, which is why this is
			// not declared in the manifest.
			IntentFilter filter = new IntentFilter(Intent.ACTION_TIME_TICK);
			filter.addAction(Intent.ACTION_TIME_CHANGED);
			filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
			filter.addAction(Intent.ACTION_BATTERY_CHANGED);
			activity.registerReceiver(receiver, filter);
			started = true;
		}
	}

	public void stop() {
		if (started) {
			activity.unregisterReceiver(receiver);
			started = false;
		}
	}

	/**
	 * Shows the carrier and the battery level.
	 */
	public void refresh() {
		TelephonyManager telephony = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
		// A missing service or an empty operator name, as with no SIM card, both show "No SIM".
		String carrier = telephony == null ? null : telephony.getNetworkOperatorName();
		((TextView) activity.findViewById(R.id.status_network))
				.setText(carrier == null || carrier.length() == 0 ? "No SIM" : carrier);
		// With a null receiver this only returns the last sticky battery intent and subscribes
		// nothing, so there is nothing to unregister later.
		Intent battery = activity.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
		if (battery != null) {
			int level = battery.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
			// The level is turned into a percentage with integer division: level 45 on scale 50
			// gives 90%. A missing level (-1) or a zero scale leaves the label as it was.
			int scale = battery.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
			if (level >= 0 && scale > 0) {
				((TextView) activity.findViewById(R.id.status_battery)).setText(level * 100 / scale + "%");
			}
		}
	}

	/**
	 * Shows the time.
	 */
	public void update() {
		((TextView) activity.findViewById(R.id.status_time))
				.setText(DateFormat.getTimeFormat(activity).format(new Date()));
	}
}
