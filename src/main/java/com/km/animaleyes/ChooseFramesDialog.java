/*
 * Shows a title-less white dialog holding a pager of the animal-eye frames from
 * AppConstant.ANIMALS, with a page indicator bound to that pager. It opens on the frame index
 * stored in Prefs, and its Done image hands the current page to the OnFrameSelectedListener before
 * dismissing.
 */
package com.km.animaleyes;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.km.animaleyes.adapter.AdapterPager;
import com.km.animaleyes.bean.AppConstant;
import com.km.animaleyes.listener.OnFrameSelectedListener;
import com.km.animaleyes.utils.Prefs;
import com.viewpagerindicator.PageIndicator;

public class ChooseFramesDialog {
	private ViewPager mPager;
	private PageIndicator mIndicator;
	public Dialog mDialog;
	private OnFrameSelectedListener mFrameSelectedListener;
	private Context mContext;

	public ChooseFramesDialog(Context context,
			OnFrameSelectedListener frameSelectedListener) {
		super();
		this.mContext = context;
		this.mFrameSelectedListener = frameSelectedListener;
		// init both builds and shows the dialog, so creating the object is all a caller has to do.
		init();
	}

	private void init() {
		mDialog = new Dialog(mContext);
		mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mDialog.getWindow().setBackgroundDrawable(
				new ColorDrawable(android.graphics.Color.WHITE));
		mDialog.setContentView(R.layout.layout_dialog_frames);
		mDialog.setCancelable(true);
		mPager = (ViewPager) mDialog.findViewById(R.id.pager);
		AdapterPager adapter = new AdapterPager(mContext, AppConstant.ANIMALS);
		mPager.setAdapter(adapter);
		mPager.setCurrentItem(Prefs.getFrameIndex(mContext));
		mIndicator = (PageIndicator) mDialog.findViewById(R.id.indicator);
		// Bound after the adapter is set, since the indicator takes its pages from this pager.
		mIndicator.setViewPager(mPager);
		ImageView buttonDone = (ImageView) mDialog
				.findViewById(R.id.buttonBackgroundDone);
		buttonDone.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The page index passed here is the position OutPutActivity uses to index
				// AppConstant.ANIMALS and then stores in Prefs.
				mFrameSelectedListener.onFrameSelected(mPager.getCurrentItem());
				mDialog.dismiss();
			}
		});
		mDialog.show();
	}
}
