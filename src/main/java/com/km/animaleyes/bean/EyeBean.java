/*
 * Serializable so it can travel as an Intent extra. Eye coordinates are pixels of the photo
 * decoded at imageOriginalWidth by imageOriginalHeight, and CropImage scales them to its own
 * decode. CropImage takes an eye2X or width of 0 to mean no eyes were found.
 */
package com.km.animaleyes.bean;

import java.io.Serializable;

/** The eye positions found in a photo, in its pixels, with the photo's path and size. */
public class EyeBean implements Serializable {

	/**
	 * A fixed id keeps a serialized bean readable while the fields stay compatible.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * All default to 0, which CropImage reads as no eyes.
	 */
	private int eye1X, eye1Y, eye2X, eye2Y;
	private int imageOriginalWidth, imageOriginalHeight;
	private String imagePath;
	private boolean fromGallary;

	public int getEye1X() {
		return eye1X;
	}

	public void setEye1X(int eye1X) {
		this.eye1X = eye1X;
	}

	public int getEye1Y() {
		return eye1Y;
	}

	public void setEye1Y(int eye1Y) {
		this.eye1Y = eye1Y;
	}

	public int getEye2X() {
		return eye2X;
	}

	public void setEye2X(int eye2X) {
		this.eye2X = eye2X;
	}

	public int getEye2Y() {
		return eye2Y;
	}

	public void setEye2Y(int eye2Y) {
		this.eye2Y = eye2Y;
	}

	public int getImageOriginalWidth() {
		return imageOriginalWidth;
	}

	public void setImageOriginalWidth(int imageOriginalWidth) {
		this.imageOriginalWidth = imageOriginalWidth;
	}

	public int getImageOriginalHeight() {
		return imageOriginalHeight;
	}

	public void setImageOriginalHeight(int imageOriginalHeight) {
		this.imageOriginalHeight = imageOriginalHeight;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

	public void setFromGallary(boolean fromGallary) {
		this.fromGallary = fromGallary;
	}
}
