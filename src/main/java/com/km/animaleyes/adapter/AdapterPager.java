/*
 * Shows one ImageView per drawable id in the array, each page made when the pager asks for it and
 * removed when the pager drops it. The returned view itself is the page's key, so isViewFromObject
 * compares by identity.
 */
package com.km.animaleyes.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

public class AdapterPager extends PagerAdapter {

	private Context mContext;
	private int[] mImages;

	public AdapterPager(Context context, int[] images) {
		this.mContext = context;
		this.mImages = images;
	}

	@Override
	public int getCount() {
		return mImages.length;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ImageView imageView = new ImageView(mContext);
		imageView.setImageResource(mImages[position]);
		container.addView(imageView);
		return imageView;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
}
