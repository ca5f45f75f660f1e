package com.pridelin.holder;

/**
 * One gif of a search result: its address and size.
 */
public class ImageItem {

	/**
	 * url is public and has no setter; width, height and id are package-private and read through
	 * the accessors.
	 */
	public String url;
	int width, height, id;

	public String getUrl() {
		return url;
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public int getID() {
		return id;
	}

	public void setID(int id) {
		this.id = id;
	}
}
