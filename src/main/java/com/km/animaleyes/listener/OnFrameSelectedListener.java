package com.km.animaleyes.listener;

public interface OnFrameSelectedListener {

	/** position indexes AppConstant.ANIMALS. */
	void onFrameSelected(int position);
}
