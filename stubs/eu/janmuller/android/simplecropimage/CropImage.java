// Stand-in for the crop screen of simple-crop-image (eu.janmuller), which is not served: it crops
// the image at IMAGE_PATH to the asked aspect around its centre, saves it there and returns that
// path under IMAGE_PATH.
package eu.janmuller.android.simplecropimage;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import java.io.FileOutputStream;

public class CropImage extends Activity {

	public static final String IMAGE_PATH = "image-path";
	public static final String SCALE = "scale";
	public static final String ASPECT_X = "aspectX";
	public static final String ASPECT_Y = "aspectY";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String path = getIntent().getStringExtra(IMAGE_PATH);
		try {
			Bitmap source = BitmapFactory.decodeFile(path);
			int ax = getIntent().getIntExtra(ASPECT_X, 1), ay = getIntent().getIntExtra(ASPECT_Y, 1);
			int w = source.getWidth(), h = w * ay / ax;
			if (h > source.getHeight()) {
				h = source.getHeight();
				w = h * ax / ay;
			}
			Bitmap cropped = Bitmap.createBitmap(source, (source.getWidth() - w) / 2,
					(source.getHeight() - h) / 2, w, h);
			FileOutputStream out = new FileOutputStream(path);
			cropped.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.close();
			setResult(RESULT_OK, new Intent().putExtra(IMAGE_PATH, path));
		} catch (Exception e) {
			setResult(RESULT_CANCELED);
		}
		finish();
	}
}
