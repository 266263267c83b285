package com.quavilio.i6launcher.common;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.media.ExifInterface;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * This is a utility class for a few bitmap operations.
 */
public class BitmapUtil {

    /**
     * Rotates the given bitmap around it's center. The rotation is in degrees
     * clockwise and can be positive and negative.
     */
    public static Bitmap rotate(Bitmap b, int degrees, Matrix m) {
        // A zero angle or a null bitmap returns the input unchanged.
        if (degrees != 0 && b != null) {
            if (m == null)
                m = new Matrix();

            // Pivot at the centre; createBitmap sizes the result to the rotated bounds, so 90
            // degrees turns 400x300 into 300x400.
            m.setRotate(degrees,
                    ((float) b.getWidth()) / 2,
                    ((float) b.getHeight()) / 2);
            try {
                Bitmap b2 = Bitmap.createBitmap(
                        b, 0, 0, b.getWidth(), b.getHeight(), m, true);
                // createBitmap can return the same instance, and recycling that would destroy the
                // result.
                if (b != b2) {
                    b.recycle();
                    b = b2;
                }
            } catch (OutOfMemoryError ex) {
                // We have no memory to rotate. Return the original bitmap.
                Log.e("BitmapUtil", "Got oom exception ", ex);
            }
        }
        return b;
    }

    /**
     * Returns an inSampleSize of at least ceil(sqrt(w*h/maxPixels)) when maxPixels is set,
     * otherwise the floor of the smaller side ratio to targetSize. Example: 4000x3000 with
     * maxPixels 1000000 gives ceil(sqrt(12)) = 4; targetSize 500 gives min(8, 6) = 6.
     */
    private static int computeSampleSize(BitmapFactory.Options options, int targetSize, int maxPixels) {
        int initialSize, result;
        double w = options.outWidth;
        double h = options.outHeight;

        // Get max sample reduction size
        if (maxPixels == -1) {
            // No max pixels, set to no resize
            initialSize = 1;
        } else {
            // Max pixels set, reduce to given size
            initialSize = (int) Math.ceil(Math.sqrt(w * h / maxPixels));
        }
        // Get target sample reduction size
        if (targetSize == -1) {
            // No max size, set to maximum reduction
            result = 128;
        } else {
            // Max size set, reduce to that size
            result = (int) Math.min(Math.floor(w / targetSize),
                    Math.floor(h / targetSize));
        }
        // Sanity check
        if (result < initialSize) return initialSize;
        // Default target to no scaling if both are -1
        if (maxPixels == -1 && targetSize == -1)
            result = 1;
        else if (targetSize == -1)
            result = initialSize;
        // With targetSize -1 the 128 above is only a placeholder: the result becomes initialSize,
        // or 1 if maxPixels is also -1. A target larger than the image gives 0, which is raised to
        // initialSize.
        return result;
    }

    /**
     * This method crops or scale a bitmap to the requested dimensions (width and height in pixels).
     *
     * @param m The matrix.
     * @param b The original bitmap.
     * @param targetWidthInPixels The target width in pixels.
     * @param targetHeightInPixels The target height in pixels.
     * @param crop If this is false and the original bitmap is smaller than the target
     *        in either dimension, it is centered in the target bitmap without scaling.
     *        Otherwise it is scaled and its center is cropped to the target size.
     * @param recycleOriginal Whether or not the original bitmap should be recycled.
     * @return Modified bitmap.
     */
    public static Bitmap cropOrScale(
            Matrix m, Bitmap b,
            int targetWidthInPixels, int targetHeightInPixels,
            boolean crop, boolean recycleOriginal) {
        int bWidth = b.getWidth();
        int bHeight = b.getHeight();
        // A negative dx1 or dy1 means the bitmap is smaller than the target in that dimension.
        int dx1 = bWidth - targetWidthInPixels;
        int dy1 = bHeight - targetHeightInPixels;
        // Non-crop small case: draw unscaled, centred in a new ARGB_8888 bitmap of the target
        // size.
        if (!crop && (dx1 < 0 || dy1 < 0)) {
            Bitmap croppedBitmap = Bitmap.createBitmap(
                    targetWidthInPixels, targetHeightInPixels, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(croppedBitmap);
            // For a side larger than the target, skip half the excess so the centre is copied.
            // Example: width 300 into 200 starts at 50.
            int dx2 = Math.max(0, dx1 / 2);
            int dy2 = Math.max(0, dy1 / 2);
            Rect srcR = new Rect(
                    dx2,
                    dy2,
                    Math.min(targetWidthInPixels, b.getWidth()) + dx2,
                    Math.min(targetHeightInPixels, b.getHeight()) + dy2);
            int dstWidth = srcR.width();
            int dstHeight = srcR.height();
            // Margins centre the copied region. Example: width 100 into 200 gives dx3 = 50, so
            // dstR spans 50 to 150.
            int dx3 = (targetWidthInPixels - dstWidth) / 2;
            int dy3 = (targetHeightInPixels - dstHeight) / 2;
            Rect dstR = new Rect(
                    dx3,
                    dy3,
                    targetWidthInPixels - dx3,
                    targetHeightInPixels - dy3);
            canvas.drawBitmap(b, srcR, dstR, null);
            if (recycleOriginal) b.recycle();
            return croppedBitmap;
        } else {
            // Scale the bitmap to the requirement unless the scale factor
            // is between 0.9 and 1, then crop its center to the target size.
            float rateWidth = (float) b.getWidth();
            float rateHeight = (float) b.getHeight();

            // Scale by the relatively shorter side so the scaled image covers the target; the
            // other side overflows and is cropped.
            if (rateWidth / rateHeight >
                    (float) targetWidthInPixels / targetHeightInPixels) {
                float scale = targetHeightInPixels / rateHeight;
                if (scale < 0.9F || scale > 1.0F) {
                    m.setScale(scale, scale);
                } else {
                    m = null;
                }
            } else {
                float scale = targetWidthInPixels / rateWidth;
                // Example: 1000x800 into 900x600 takes this branch with scale 0.9, so it is not
                // scaled and its centre 900x600 is cropped.
                if (scale < 0.9F || scale > 1.0F) {
                    m.setScale(scale, scale);
                } else {
                    m = null;
                }
            }
            Bitmap scaledBitmap;
            if (m != null) {
                scaledBitmap = Bitmap.createBitmap(
                        b, 0, 0, b.getWidth(), b.getHeight(), m, true);
            } else {
                scaledBitmap = b;
            }
            // The original is recycled only when scaling made a copy; otherwise it is still the
            // crop source.
            if (recycleOriginal && scaledBitmap != b) b.recycle();
            // Offset by half the overflow so the centre is kept.
            int dx4 = Math.max(0, scaledBitmap.getWidth() - targetWidthInPixels);
            int dy4 = Math.max(0, scaledBitmap.getHeight() - targetHeightInPixels);
            Bitmap newb = Bitmap.createBitmap(
                    scaledBitmap, dx4 / 2, dy4 / 2, targetWidthInPixels, targetHeightInPixels);
            // Free the intermediate only if it is not returned and either recycling was allowed or
            // it is a scaled copy.
            if (newb != scaledBitmap && (recycleOriginal || scaledBitmap != b)) scaledBitmap.recycle();
            return newb;
        }
    }

    /**
     * Decodes an image file for a given target resolution.
     * @param width The target size used for the sample size (-1 for none).
     * @param height The maximum number of pixels used for the sample size (-1 for none).
     * @param filePath The filepath to load the file from.
     * @param options The options to use (optional). Prefer use of the options parameter to avoid repeated allocations.
     * @return The scaled down bitmap.
     */
    public static Bitmap decodeFile(
            int width, int height,
            String filePath, BitmapFactory.Options options) {
        Bitmap b = null;
        try
        {
            if (options == null)
                options = new BitmapFactory.Options();

            // A missing or unreadable EXIF block counts as normal orientation.
            int orientation;
            try {
                ExifInterface exif = new ExifInterface(filePath);
                orientation = exif.getAttributeInt(
                        ExifInterface.TAG_ORIENTATION,
                        ExifInterface.ORIENTATION_NORMAL);
            } catch (IOException e) {
                orientation = ExifInterface.ORIENTATION_NORMAL;
            }

            // First decode with inJustDecodeBounds=true to determine the
            // original width and height of the bitmap.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(filePath, options);
            // An outWidth or outHeight of -1 means the file could not be decoded as an image.
            if (options.mCancel || options.outWidth == -1
                    || options.outHeight == -1) {
                return null;
            }

            if (orientation == ExifInterface.ORIENTATION_ROTATE_90
                    || orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                // Swap width and height if we will rotate the image.
                int temp = options.outWidth;
                // Swapping lets computeSampleSize measure the image as it will look after
                // rotation.
                options.outWidth = options.outHeight;
                options.outHeight = temp;
            }

            options.inSampleSize = computeSampleSize(options, width, height);
            // Must be cleared, since a caller-supplied options object may arrive with it set.
            options.inJustDecodeBounds = false;

            b = BitmapFactory.decodeFile(filePath, options);

            // rotate recycles the decoded bitmap when it returns a new one.
            if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                b = rotate(b, 90, null);
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                b = rotate(b, 180, null);
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                b = rotate(b, 270, null);
            }

            return b;
        } catch (OutOfMemoryError ex) {
            Log.e("BitmapUtil", "Got oom exception ", ex);
        }
        return null;
    }

    /**
     * Decodes an image stream for a given target resolution.
     * @param width The target size used for the sample size (-1 for none).
     * @param height The maximum number of pixels used for the sample size (-1 for none).
     * @param inputStream The inputStream to load the file from.
     * @param options The options to use (optional). Prefer use of the options parameter to avoid repeated allocations.
     * @return The scaled down bitmap.
     */
    public static Bitmap decodeStream(
            int width, int height,
            InputStream inputStream, BitmapFactory.Options options) {
        Bitmap b = null;
        try
        {
            if (options == null)
                options = new BitmapFactory.Options();

            // First decode with inJustDecodeBounds=true to determine the
            // original width and height of the bitmap, then go back to the mark.
            if (!inputStream.markSupported())
                inputStream = new BufferedInputStream(inputStream);
            inputStream.mark(Integer.MAX_VALUE);
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(inputStream, null, options);
            inputStream.reset();

            options.inSampleSize = computeSampleSize(options, width, height);

            options.inJustDecodeBounds = false;

            b = BitmapFactory.decodeStream(inputStream, null, options);

        } catch (OutOfMemoryError ex) {
            Log.e("BitmapUtil", "Got oom exception ", ex);
        } catch (IOException ex) {
            Log.e("BitmapUtil", "Could not read the stream again ", ex);
        }
        // Null on out-of-memory, or when the stream does not decode or cannot be read again.
        return b;
    }
}
