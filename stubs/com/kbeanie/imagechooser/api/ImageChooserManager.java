// Stand-in for the image-chooser library (com.kbeanie), which is not served: it starts the pick
// or capture intent and, on submit, hands the image, copied into a file of its own folder, to
// the listener, or calls onError.
package com.kbeanie.imagechooser.api;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public class ImageChooserManager {

	final Activity activity;
	final int type;
	final File folder;
	ImageChooserListener listener;
	String filePath;

	public ImageChooserManager(Activity activity, int type, String folderName,
			boolean shouldCreateThumbnails) {
		this.activity = activity;
		this.type = type;
		folder = new File(Environment.getExternalStorageDirectory(), folderName);
	}

	public void setImageChooserListener(ImageChooserListener listener) {
		this.listener = listener;
	}

	public String choose() {
		folder.mkdirs();
		Intent intent;
		if (type == ChooserType.REQUEST_CAPTURE_PICTURE) {
			filePath = new File(folder, System.currentTimeMillis() + ".jpg").getPath();
			intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(filePath)));
		} else {
			filePath = "";
			intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.setType("image/*");
		}
		activity.startActivityForResult(intent, type);
		return filePath;
	}

	public void reinitialize(String path) {
		filePath = path;
	}

	public void submit(int requestCode, Intent data) {
		try {
			if (requestCode == ChooserType.REQUEST_CAPTURE_PICTURE) {
				if (!new File(filePath).exists())
					throw new Exception("No picture was taken.");
				listener.onImageChosen(new ChosenImage(filePath));
				return;
			}
			Uri uri = data.getData();
			String name = uri.getLastPathSegment();
			if (!name.contains("."))
				name += "." + MimeTypeMap.getSingleton().getExtensionFromMimeType(
						activity.getContentResolver().getType(uri));
			folder.mkdirs();
			File copy = new File(folder, name);
			InputStream in = activity.getContentResolver().openInputStream(uri);
			FileOutputStream out = new FileOutputStream(copy);
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) > 0;)
				out.write(buffer, 0, n);
			in.close();
			out.close();
			listener.onImageChosen(new ChosenImage(copy.getPath()));
		} catch (Exception e) {
			listener.onError("Could not read the image: " + e.getMessage());
		}
	}
}
