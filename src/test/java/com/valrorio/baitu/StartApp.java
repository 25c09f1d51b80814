package com.valrorio.baitu;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.valrorio.baitu.activity.GuideSplashActivity;
import com.valrorio.baitu.activity.IndexActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The launcher (build/start.sh): does the host's part only. Starts the manifest's launcher activity, lets the
 * main looper run as on a device, and reports the screen that shows: the activity, its texts and a PNG.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
	@Test
	public void start() throws Exception {
		Host.begin();
		Activity splash = Robolectric.buildActivity(GuideSplashActivity.class).setup().get();
		// A moment for the first layout and draw, as a device's first frame has.
		Host.run(300);
		report(splash, "splash");
		Host.run(2500);
		Activity hall = Host.follow(splash, IndexActivity.class);
		Host.run(Long.getLong("startapp.millis", 4000L));
		report(hall, "screen");
	}

	private static void report(Activity activity, String name) throws Exception {
		View root = activity.getWindow().getDecorView();
		int w = root.getWidth() > 0 ? root.getWidth() : 480, h = root.getHeight() > 0 ? root.getHeight() : 800;
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File png = new File("target/" + name + ".png").getAbsoluteFile();
		FileOutputStream out = new FileOutputStream(png);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("activity: " + activity.getClass().getName());
		System.out.println("texts: " + Host.texts(activity));
		System.out.println("png: " + png);
	}
}
