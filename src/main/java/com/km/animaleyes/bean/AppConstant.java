package com.km.animaleyes.bean;

import com.km.animaleyes.R;

public class AppConstant {

	/** The animal eyes to blend with, in the order the frame picker shows them. */
	public static final int[] ANIMALS = { R.drawable.eyes_cat, R.drawable.eyes_owl,
			R.drawable.eyes_tiger };
}
