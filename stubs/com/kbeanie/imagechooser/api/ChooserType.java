// Stand-in for the image-chooser library (com.kbeanie), which is not served: its request codes.
package com.kbeanie.imagechooser.api;

public class ChooserType {

	public static final int REQUEST_PICK_PICTURE = 291;
	public static final int REQUEST_CAPTURE_PICTURE = 294;
}
