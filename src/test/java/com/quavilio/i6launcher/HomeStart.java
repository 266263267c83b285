/*
 * Installs seventeen labelled apps and starts Home with native graphics, so the render holds real
 * pixels.
 */
package com.quavilio.i6launcher;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.quavilio.i6launcher.launcher.Home;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The start example: installs a few apps, opens the home screen, prints its pages and dock and
 * writes a screenshot to target/home.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeStart {

	@Test
	public void start() throws Exception {
		String[] labels = {"Browser", "Camera", "Clock", "Contacts", "Gallery", "Maps", "Mail", "Notes",
				"Phone", "Photos", "Settings", "Weather", "Calculator", "Messages", "Store", "Videos", "Wallet"};
		for (String label : labels) {
			// Each package name is the lower-cased label under a fixed prefix.
			Launch.install(label, "com.example." + label.toLowerCase(), false);
		}
		Home home = Launch.home().get();
		int page = 1;
		// Pages are numbered from 1 in the printed output.
		for (java.util.List<String> titles : Launch.pages()) {
			System.out.println("page " + page++ + ": " + titles);
		}
		System.out.println("dock: " + Launch.titles(home.dock.getApplications()));
		View root = home.getWindow().getDecorView();
		// The bitmap matches the decor view's size, so the draw captures the whole window, dock
		// included.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// The path is relative to the working directory, and FileOutputStream throws
		// FileNotFoundException if target does not exist there.
		try (FileOutputStream out = new FileOutputStream("target/home.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
