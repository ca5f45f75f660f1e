// Stand-in for the image-chooser library (com.kbeanie), which is not served: its callbacks.
package com.kbeanie.imagechooser.api;

public interface ImageChooserListener {

	void onImageChosen(ChosenImage image);

	void onError(String reason);
}
