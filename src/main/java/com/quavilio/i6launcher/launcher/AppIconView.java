package com.quavilio.i6launcher.launcher;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import java.util.Calendar;
import java.util.Locale;

/**
 * The picture of an icon. The calendar's icon (instance) shows today's weekday and date and is
 * redrawn when the day ends.
 */
public class AppIconView extends ImageView {

	public static AppIconView instance;

	public Drawable drawable;
	public int width, height;
	public boolean needsRedraw;

	public AppIconView(Context context) {
		super(context);
		setScaleType(ScaleType.FIT_CENTER);
	}

	/**
	 * Draws the icon through the mask and shows it.
	 */
	public void applyIconMask(Context context, int width, int height, Bitmap mask) {
		drawable = new BitmapDrawable(context.getResources(), masked(width, height, mask, null));
		setImageDrawable(drawable);
	}

	/**
	 * Draws the calendar page for today through the mask; the caller shows it. The end-of-day
	 * redraw runs at 23:59:59, so the day drawn is the one a second later.
	 */
	public void loadBitmap(Context context, int width, int height, Bitmap mask) {
		Calendar day = Calendar.getInstance();
		day.add(Calendar.SECOND, 1);
		drawable = new BitmapDrawable(context.getResources(), masked(width, height, mask, day));
	}

	private Bitmap masked(int width, int height, Bitmap mask, Calendar day) {
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, width, height);
		drawable.draw(canvas);
		if (day != null) {
			Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
			paint.setTextAlign(Paint.Align.CENTER);
			paint.setColor(Color.RED);
			paint.setTextSize(height / 6f);
			canvas.drawText(day.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, Locale.getDefault()),
					width / 2f, height / 4f, paint);
			paint.setColor(Color.BLACK);
			paint.setTypeface(Typeface.DEFAULT_BOLD);
			paint.setTextSize(height / 2f);
			canvas.drawText(String.valueOf(day.get(Calendar.DAY_OF_MONTH)), width / 2f, height * 0.8f, paint);
		}
		Paint maskPaint = new Paint();
		maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
		canvas.drawBitmap(Bitmap.createScaledBitmap(mask, width, height, true), 0, 0, maskPaint);
		return bitmap;
	}
}
