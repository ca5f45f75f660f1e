/*
 * Drives the app by hand under Robolectric as a single JUnit test. It starts the local server,
 * sets the device id from the "device" property, opens HelpActivity, then taps each id in "taps"
 * in turn. A stack of activity controllers mirrors the app's back stack: after each tap, follow()
 * pops a finishing activity and pushes any activity it started. settle() gives the looper and
 * background work about three seconds. show() then prints the screen and writes its PNG.
 */
package com.pridelin.rif;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import stubserver.RifServer;

/**
 * The app's start: the stub server, then the launcher activity in its host, Robolectric, pointed
 * at it. After the start and after each tap it prints the texts on the screen and saves a PNG of
 * it in target/screens/. The view ids in -Dtaps=id,id,... are tapped in turn, following each
 * activity that the app starts.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	/**
	 * The last element is the activity on screen; top() throws on an empty stack.
	 */
	List<ActivityController<? extends Activity>> stack = new ArrayList<ActivityController<? extends Activity>>();

	@Test
	public void start() throws Exception {
		System.out.println("Server: " + RifServer.startLocal());
		Settings.Secure.putString(org.robolectric.RuntimeEnvironment.getApplication().getContentResolver(),
				Settings.Secure.ANDROID_ID, System.getProperty("device", "start-device"));
		open(HelpActivity.class, new Intent());
		show(0);
		String taps = System.getProperty("taps", "");
		int step = 1;
		for (String id : taps.split(",")) {
			if (id.trim().isEmpty())
				continue;
			Activity top = top();
			// Ids are resolved by resource name in the top activity's package, so "taps" holds
			// names, not numbers.
			View view = top.findViewById(top.getResources().getIdentifier(id.trim(), "id", top.getPackageName()));
			System.out.println("> tap " + id);
			view.performClick();
			settle();
			follow();
			show(step++);
		}
	}

	Activity top() {
		return stack.get(stack.size() - 1).get();
	}

	@SuppressWarnings("unchecked")
	void follow() throws Exception {
		Intent next = shadowOf(top()).getNextStartedActivity();
		if (top().isFinishing()) {
			stack.remove(stack.size() - 1).pause().stop().destroy();
			if (!stack.isEmpty() && next == null)
				stack.get(stack.size() - 1).restart().resume();
		}
		if (next != null && next.getComponent() != null) {
			if (!stack.isEmpty())
				stack.get(stack.size() - 1).pause().stop();
			open((Class<? extends Activity>) Class.forName(next.getComponent().getClassName()), next);
		}
	}

	void open(Class<? extends Activity> type, Intent intent) throws Exception {
		// setup() runs create through resume; window focus is then given explicitly, and settle()
		// lets the new screen load.
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
		controller.windowFocusChanged(true);
		stack.add(controller);
		settle();
	}

	void settle() throws Exception {
		// 30 passes of idle, draw and a 100 ms sleep give about 3 s of wall time for network
		// replies and image loads to arrive.
		for (int i = 0; i < 30; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (!stack.isEmpty())
				draw(top().getWindow().getDecorView());
			Thread.sleep(100);
		}
	}

	static Bitmap draw(View view) {
		// Clamped to at least 1x1 because createBitmap rejects zero sizes, which a view has before
		// layout.
		int w = Math.max(view.getWidth(), 1), h = Math.max(view.getHeight(), 1);
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return bitmap;
	}

	void show(int step) throws Exception {
		Activity top = top();
		System.out.println("== " + top.getClass().getSimpleName());
		texts(top.getWindow().getDecorView());
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			System.out.println("-- dialog");
			texts(dialog.getWindow().getDecorView());
		}
		if (ShadowToast.getTextOfLatestToast() != null)
			System.out.println("-- toast: " + ShadowToast.getTextOfLatestToast());
		File dir = new File("target/screens");
		dir.mkdirs();
		File png = new File(dir, "step-" + step + ".png");
		FileOutputStream out = new FileOutputStream(png);
		draw(top.getWindow().getDecorView()).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("-- screenshot: " + png.getPath());
	}

	/**
	 * Depth-first over visible views; a hidden view's whole subtree is skipped, and empty texts
	 * are not printed.
	 */
	static void texts(View view) {
		if (!view.isShown())
			return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			System.out.println("  " + ((TextView) view).getText());
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				texts(((ViewGroup) view).getChildAt(i));
		}
	}
}
