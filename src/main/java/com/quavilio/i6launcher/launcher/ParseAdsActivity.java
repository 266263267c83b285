/*
 * Looks up ads in the local datastore only, on a background thread; the callback either finishes
 * the activity or shows the first ad. No content view is set until an ad is found, so nothing is
 * drawn while the query runs. Later ads in the result are ignored.
 */
package com.quavilio.i6launcher.launcher;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.quavilio.i6launcher.R;

import java.util.List;

/**
 * Shows the ad that ParseService pinned: its gif (a still of the first frame) and the btn_yes and
 * btn_no texts. Yes opens the ad's link, no closes; with no pinned ad it closes at once.
 */
public class ParseAdsActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ParseQuery.<ParseObject>getQuery("AppAds").fromLocalDatastore()
				.findInBackground(new FindCallback<ParseObject>() {

					@Override
					public void done(List<ParseObject> ads, ParseException e) {
						// An error, a null list and an empty list all close the screen.
						if (e != null || ads == null || ads.isEmpty()) {
							finish();
						} else {
							showAd(ads.get(0));
						}
					}
				});
	}

	private void showAd(final ParseObject ad) {
		setContentView(R.layout.parse_ads);
		try {
			// The whole file is decoded as one bitmap; a failure is logged and the buttons are
			// still shown.
			byte[] gif = ((ParseFile) ad.get("gif")).getData();
			((ImageView) findViewById(R.id.ad_gif)).setImageBitmap(
					BitmapFactory.decodeByteArray(gif, 0, gif.length));
		} catch (Exception e) {
			e.printStackTrace();
		}
		Button yes = (Button) findViewById(R.id.btn_yes);
		yes.setText(ad.getString("btn_yes"));
		yes.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					// If no app handles the link the failure is logged; the screen closes either
					// way.
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(ad.getString("link"))));
				} catch (ActivityNotFoundException e) {
					e.printStackTrace();
				}
				finish();
			}
		});
		Button no = (Button) findViewById(R.id.btn_no);
		no.setText(ad.getString("btn_no"));
		no.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
