/*
 * Finds the launch activity through the package manager, builds it to resumed, and idles the main
 * looper so posted work can land. It then walks the window's views and every dialog still showing
 * to print their texts. Finally it measures, lays out and draws the decor view at a fixed pixel
 * size into a bitmap.
 */
package com.onegravity.sudoku;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the program under Robolectric as a launcher does: the activity that the manifest marks
 * MAIN/LAUNCHER. Prints the texts on its screen and writes target/start-screen.png.
 * Run: mvn -B -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

	@Test
	public void start() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// getLaunchIntentForPackage returns null when no activity is marked MAIN/LAUNCHER.
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
		// let the first start's background work finish
		for (int i = 0; i < 100; i++) {
			// 100 rounds of idling with a 50 ms sleep give background threads about five seconds
			// to post results to the main looper.
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		System.out.println("Started " + launcher.getName() + ": " + activity.getTitle());
		printTexts(activity.getWindow().getDecorView(), "  ");
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			// The shown-dialogs list still holds dialogs dismissed since, so only those still
			// showing are printed.
			if (!dialog.isShowing()) continue;
			System.out.println("Dialog:");
			printTexts(dialog.getWindow().getDecorView(), "  ");
		}

		View root = activity.getWindow().getDecorView();
		// 720 by 1280 pixels is the configured 360dp by 640dp at xhdpi's factor of 2.
		int width = 720, height = 1280;
		// Measuring and laying out at exactly that size gives the views bounds before they are
		// drawn.
		root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, width, height);
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File file = new File("target/start-screen.png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screenshot: " + file.getAbsolutePath());
	}

	/**
	 * Depth-first walk. A view that is not VISIBLE is skipped with all its children, and empty
	 * TextViews print nothing. The indent is passed down unchanged, so the output stays flat.
	 */
	private static void printTexts(View view, String indent) {
		if (view.getVisibility() != View.VISIBLE) return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println(indent + ((TextView) view).getText());
		} else if (view instanceof WebView) {
			// A WebView has no text to print, so the URL its shadow last loaded is printed
			// instead.
			System.out.println(indent + "[page " + shadowOf((WebView) view).getLastLoadedUrl() + "]");
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) printTexts(group.getChildAt(i), indent);
		}
	}
}
