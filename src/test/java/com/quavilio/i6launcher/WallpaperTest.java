/*
 * Checks how Home chooses its window background. A shadow of WallpaperManager hands back the last
 * bitmap set, so the launcher sees a system wallpaper. The tests then write a wallpaper name into
 * shared preferences and pause and resume the activity so that Home applies it, and they read the
 * result off the window background. The second test runs under native graphics, checks the width
 * of a bundled picture, and checks that BitmapUtil.decodeStream samples a large image down.
 */
package com.quavilio.i6launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.net.ConnectivityManager;
import android.view.SurfaceHolder;
import android.widget.FrameLayout;

import com.quavilio.i6launcher.common.BitmapUtil;
import com.quavilio.i6launcher.common.DrawableWrapper;
import com.quavilio.i6launcher.launcher.CameraPreview;
import com.quavilio.i6launcher.launcher.Home;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWallpaperManager;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

/**
 * Wallpapers: the system wallpaper (again when it changes), the fallback for a picture that
 * can't be decoded, and the camera preview of "transparent", released on pause.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WallpaperTest.SystemWallpaper.class)
public class WallpaperTest {

	/** The device's wallpaper service: hands out the picture last set. */
	@Implements(WallpaperManager.class)
	public static class SystemWallpaper extends ShadowWallpaperManager {

		/**
		 * Wraps the FLAG_SYSTEM bitmap stored by setBitmap in a new BitmapDrawable on each call,
		 * so a changed wallpaper yields a different object; it returns null while no bitmap has
		 * been set.
		 */
		@Implementation
		protected Drawable getDrawable() {
			Bitmap bitmap = getBitmap(WallpaperManager.FLAG_SYSTEM);
			return bitmap == null ? null : new BitmapDrawable(null, bitmap);
		}

		/**
		 * Delegates so that both ways of asking give the launcher the same picture.
		 */
		@Implementation
		protected Drawable peekDrawable() {
			return getDrawable();
		}
	}

	/**
	 * Each test sets this from Launch.home() before it calls background() or choose().
	 */
	private ActivityController<Home> controller;

	private Drawable background() {
		return shadowOf(controller.get().getWindow()).getBackgroundDrawable();
	}

	/**
	 * Stores the picture name under the launch-wallpaper key of the "gogonea" preferences, then
	 * pauses and resumes so Home reads it again. commit() writes synchronously, so the value is in
	 * place before resume.
	 */
	private void choose(String wallpaper) {
		Home home = controller.get();
		home.getSharedPreferences("gogonea", 0).edit()
				.putString(home.getString(R.string.preferences_launch_wallpaper_key), wallpaper).commit();
		controller.pause().resume();
		Launch.settle();
	}

	@Test
	public void customPictureAndCamera() throws Exception {
		// no network, so the update check on the third resume stays off the store
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
				.setActiveNetworkInfo(null);
		WallpaperManager system = WallpaperManager.getInstance(RuntimeEnvironment.getApplication());
		// An 8x8 bitmap gives the launcher a system wallpaper to show from its first start.
		system.setBitmap(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
		controller = Launch.home();
		Drawable custom = background();
		assertTrue(custom instanceof DrawableWrapper);
		system.setBitmap(Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888));
		// A new 16x16 bitmap plus the wallpaper-changed broadcast must make Home rebuild the
		// background; assertNotSame shows the first drawable was replaced.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
		Launch.settle();
		assertTrue(background() instanceof DrawableWrapper);
		assertNotSame(custom, background());

		choose("missing.png");
		// A name that gives no decodable picture must fall back to the main_bg resource.
		assertEquals(R.drawable.main_bg, shadowOf(background()).getCreatedFromResId());

		choose("transparent");
		FrameLayout surface = controller.get().findViewById(R.id.camSurface);
		CameraPreview preview = (CameraPreview) surface.getChildAt(0);
		// The test surface is never created on its own, so each registered callback gets
		// surfaceCreated by hand; afterwards the camera in Home's camera field must be previewing.
		for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
			callback.surfaceCreated(preview.getHolder());
		}
		Camera camera = ReflectionHelpers.getField(controller.get(), "camera");
		assertTrue(shadowOf(camera).isPreviewing());
		// Pausing must release the camera and empty camSurface.
		controller.pause();
		assertTrue(shadowOf(camera).isReleased());
		assertEquals(0, surface.getChildCount());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void bundledPictureIsReadAtMostAtScreenSize() throws Exception {
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
				.setActiveNetworkInfo(null);
		controller = Launch.home();
		choose("blue.png");
		assertEquals(32, ((BitmapDrawable) background()).getBitmap().getWidth());
		// a picture larger than the screen is sampled down as it is read
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		Bitmap.createBitmap(2000, 1000, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		// With these arguments a 2000x1000 picture comes back 1000 wide, so it was read at half
		// size.
		Bitmap read = BitmapUtil.decodeStream(500, 500000, new ByteArrayInputStream(png.toByteArray()), null);
		assertEquals(1000, read.getWidth());
	}
}
