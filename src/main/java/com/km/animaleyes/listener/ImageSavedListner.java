package com.km.animaleyes.listener;

public interface ImageSavedListner {

	/** savedpath is the saved file's path, empty or null when saving failed. */
	void imageSaveComplete(String savedpath);
}
