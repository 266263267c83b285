/*
 * Draws another drawable at its own intrinsic size, pinned to the top-left of the given bounds
 * instead of stretched to fit. Alpha, color filter and opacity pass straight through to it.
 */
package com.quavilio.i6launcher.common;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.drawable.Drawable;

public class DrawableWrapper extends Drawable {
    private final Drawable drawable;

    public DrawableWrapper(Drawable drawable) {
        this.drawable = drawable;
    }

    @Override
    public void setBounds(int left, int top, int right, int bottom) {
        super.setBounds(left, top, right, bottom);
        // Example: bounds (10,20,200,200) with a 48x48 inner drawable give inner bounds
        // (10,20,58,68).
        drawable.setBounds(left, top,
                left + drawable.getIntrinsicWidth(),
                top + drawable.getIntrinsicHeight());
    }

    @Override
    public void draw(Canvas canvas) {
        drawable.draw(canvas);
    }

    @Override
    public void setAlpha(int alpha) {
        drawable.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        drawable.setColorFilter(cf);
    }

    @Override
    public int getOpacity() {
        return drawable.getOpacity();
    }
}
