/*
 * Shows the current time and date above the keyguard and wakes the screen when it appears. The
 * text is refreshed by system time broadcasts, but only between onResume and onPause. The activity
 * finishes only when the slider is released at its maximum. Any other release sends the slider
 * back to the start, and back does nothing.
 */
package com.quavilio.i6launcher.lock;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.WindowManager;
import android.widget.SeekBar;
import android.widget.TextView;

import com.quavilio.i6launcher.R;

import java.util.Date;

/**
 * The lock screen shown when the screen turns off: the time and date over everything, until the
 * user slides the bar to its end. Back does not dismiss it.
 */
public class IphoneLockscreenActivity extends Activity {

    /**
     * Refreshes the text on each broadcast it is registered for: the per-minute tick and changes
     * to the clock or time zone.
     */
    private final BroadcastReceiver clock = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            showTime();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // These flags let this window appear over the keyguard and switch the display on when the
        // activity starts.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        setContentView(R.layout.lock_screen);
        ((SeekBar) findViewById(R.id.lock_slider)).setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
                // Only a release at the very end unlocks. With a maximum of 100, letting go at 99
                // resets the bar to 0.
                if (bar.getProgress() == bar.getMax()) {
                    finish();
                } else {
                    bar.setProgress(0);
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Filling in the time before registering means the screen is correct at once, instead of
        // waiting up to a minute for the next tick.
        showTime();
        IntentFilter filter = new IntentFilter(Intent.ACTION_TIME_TICK);
        filter.addAction(Intent.ACTION_TIME_CHANGED);
        filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
        // Each resume registers the receiver once, and the matching pause removes it, so it never
        // receives broadcasts while the screen is in the background.
        registerReceiver(clock, filter);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Unregistering a receiver that is not registered throws IllegalArgumentException, so this
        // relies on the registration done in onResume.
        unregisterReceiver(clock);
    }

    /**
     * The empty body swallows back, so the slider is the only way off this screen.
     */
    @Override
    public void onBackPressed() {
    }

    /**
     * The time follows the device's 12- or 24-hour setting. The date pattern gives the full
     * weekday, the full month name and the day number without padding.
     */
    private void showTime() {
        Date now = new Date();
        ((TextView) findViewById(R.id.lock_time)).setText(DateFormat.getTimeFormat(this).format(now));
        ((TextView) findViewById(R.id.lock_date)).setText(DateFormat.format("EEEE, MMMM d", now));
    }
}
