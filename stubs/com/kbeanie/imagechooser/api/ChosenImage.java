// Stand-in for the image-chooser library (com.kbeanie), which is not served: a chosen image,
// copied into the chooser's own folder.
package com.kbeanie.imagechooser.api;

public class ChosenImage {

	final String path;

	ChosenImage(String path) {
		this.path = path;
	}

	public String getFilePathOriginal() {
		return path;
	}
}
