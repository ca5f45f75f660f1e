package com.pridelin.rif;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;

import com.pridelin.holder.Month;
import com.pridelin.holder.New;
import com.pridelin.holder.Today;
import com.pridelin.holder.Week;
import com.pridelin.util.G;
import com.pridelin.util.ListUtils;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.Callable;

import stubserver.RifServer;

/**
 * Starts the stub server once, gives the device its id, resets the app's shared state between
 * tests, and posts and asks the server directly.
 */
class TestRig {

	/**
	 * The stub server's base URL. Paths are appended to it with no leading slash.
	 */
	static String server;

	/**
	 * The G fields and the lists cleared below are static app state. Clearing them keeps one
	 * test's rifs, votes and favorites out of the next. The device id is set in both Settings and
	 * G.
	 */
	static void setUp(String device) throws Exception {
		server = RifServer.startLocal();
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
				Settings.Secure.ANDROID_ID, device);
		G.deviceID = device;
		G.clat = "";
		G.clong = "";
		G.ct = "";
		G.limit = 0;
		G.UploadedNowShowNOW = false;
		G.isShareCanceld = false;
		New.daList.clear();
		Today.daList.clear();
		Week.daList.clear();
		Month.daList.clear();
		ListUtils.getList().clear();
		ListUtils.deletedRifs.clear();
		ListUtils.voteHashMap.clear();
		ListUtils.favHashMap.clear();
	}

	/** Posts a rif of the given catalog gif through the server's upload call. */
	static void post(String device, String text, String lat, String lon, String gif) throws Exception {
		// A fixed boundary, which must not occur in the field values or in the gif's bytes.
		String boundary = "rigboundary";
		HttpURLConnection c = (HttpURLConnection) new URL(server + "rif_web/apis/rifs/add_rif").openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
		DataOutputStream out = new DataOutputStream(c.getOutputStream());
		String[] fields = { "device_id", device, "rif_text", text, "latitude", lat, "longitude", lon };
		// Fields come as name, value pairs. An odd count throws ArrayIndexOutOfBoundsException.
		for (int i = 0; i < fields.length; i += 2)
			out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + fields[i]
					+ "\"\r\n\r\n" + fields[i + 1] + "\r\n").getBytes("UTF-8"));
		out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"image\"; filename=\"a.gif\"\r\n\r\n")
				.getBytes("UTF-8"));
		// The gif is read from stubs/gifs, relative to the working directory.
		out.write(Files.readAllBytes(Paths.get("stubs/gifs", gif)));
		out.write(("\r\n--" + boundary + "--\r\n").getBytes("UTF-8"));
		out.close();
		// Reading the response completes the request. The body is discarded.
		read(c);
	}

	/** Calls an API path with form fields given as name, value, ... */
	static JSONObject call(String path, String... fields) throws Exception {
		StringBuilder form = new StringBuilder();
		// Values are URL-encoded and names are not.
		for (int i = 0; i < fields.length; i += 2)
			form.append(i > 0 ? "&" : "").append(fields[i]).append('=').append(URLEncoder.encode(fields[i + 1], "UTF-8"));
		HttpURLConnection c = (HttpURLConnection) new URL(server + "rif_web/apis/" + path).openConnection();
		c.setDoOutput(true);
		c.getOutputStream().write(form.toString().getBytes("UTF-8"));
		// A response that is not a JSON object throws JSONException.
		return new JSONObject(read(c));
	}

	static String read(HttpURLConnection c) throws Exception {
		InputStream in = c.getInputStream();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		for (int b; (b = in.read()) >= 0;)
			bytes.write(b);
		return bytes.toString("UTF-8");
	}

	/** Idles the main looper, drawing a frame of the view (which starts Ion's loads), until done holds. */
	static void waitFor(View view, Callable<Boolean> done) throws Exception {
		// 300 rounds with 100 ms sleeps come to about 30 s, then AssertionError.
		for (int i = 0; i < 300; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			frame(view);
			if (done.call())
				return;
			Thread.sleep(100);
		}
		throw new AssertionError("timed out");
	}

	/** Lays out what asked for it and draws the view, as a device does for each frame. */
	static void frame(View view) {
		// Skips a view not yet laid out, since a zero-width bitmap cannot be created.
		if (view == null || view.getWidth() == 0)
			return;
		view.measure(View.MeasureSpec.makeMeasureSpec(view.getWidth(), View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(view.getHeight(), View.MeasureSpec.EXACTLY));
		view.layout(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
		view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)));
	}

	/** The text of the latest of the app's custom toasts. */
	static String toast() {
		// Throws NullPointerException when no toast has been shown.
		return ((Button) ShadowToast.getLatestToast().getView().findViewById(R.id.text)).getText().toString();
	}

	/** Waits for the first toast and returns its text. */
	static String untilToast(View view) throws Exception {
		waitFor(view, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return ShadowToast.getLatestToast() != null;
			}
		});
		return toast();
	}
}
