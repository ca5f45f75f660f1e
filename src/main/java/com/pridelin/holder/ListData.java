/*
 * Holds one feed entry entirely as strings: vote flags, id, text, image, vote total, favourite
 * flag, two times, device id and image size. Every field starts as the empty string, so a getter
 * returns null only if its setter was given null. Values such as image_height stay text and must
 * be parsed by the caller. Getters and setters only copy values in and out.
 */
package com.pridelin.holder;

public class ListData {

	/**
	 * Fields are package-private, so other classes in this package can read them without the
	 * getters.
	 */
	String is_up_vote = "", is_down_vote = "", rif_id = "", rif_text = "",
			image = "", total_votes = "", is_fav = "", time = "",
			device_id = "", image_height = "", image_width = "",
			Rif_time = "";

	public String getIs_up_vote() {
		return is_up_vote;
	}

	public void setIs_up_vote(String is_up_vote) {
		this.is_up_vote = is_up_vote;
	}

	public String getIs_down_vote() {
		return is_down_vote;
	}

	public void setIs_down_vote(String is_down_vote) {
		this.is_down_vote = is_down_vote;
	}

	public String getRif_id() {
		return rif_id;
	}

	public void setRif_id(String rif_id) {
		this.rif_id = rif_id;
	}

	public String getRif_text() {
		return rif_text;
	}

	public void setRif_text(String rif_text) {
		this.rif_text = rif_text;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getTotal_votes() {
		return total_votes;
	}

	public void setTotal_votes(String total_votes) {
		this.total_votes = total_votes;
	}

	public String getIs_fav() {
		return is_fav;
	}

	public void setIs_fav(String is_fav) {
		this.is_fav = is_fav;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getDevice_id() {
		return device_id;
	}

	public void setDevice_id(String device_id) {
		this.device_id = device_id;
	}

	public String getImage_height() {
		return image_height;
	}

	public void setImage_height(String image_height) {
		this.image_height = image_height;
	}

	public String getImage_width() {
		return image_width;
	}

	public void setImage_width(String image_width) {
		this.image_width = image_width;
	}

	/**
	 * Backed by Rif_time, a field separate from time; the two are set independently.
	 */
	public String getRif_time() {
		return Rif_time;
	}

	public void setRif_time(String rif_time) {
		this.Rif_time = rif_time;
	}

}
