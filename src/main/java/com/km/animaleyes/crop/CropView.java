/*
 * The frame mFrame is kept in bitmap pixels; mMatrix fits the bitmap centred in the view for
 * drawing, and mInverse maps touches back into bitmap pixels. The matrix is built only in
 * onSizeChanged when a bitmap is set, so setImage has to come before the view is sized. Every
 * frame change goes through clamping that keeps the frame inside the bitmap at the fixed aspect.
 */
package com.km.animaleyes.crop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * The photo, fitted to the view, under a frame of a fixed aspect kept in the photo's pixels.
 * Dragging inside the frame moves it; dragging its bottom right corner resizes it.
 */
public class CropView extends View {

	/**
	 * In view pixels it is the radius of the corner grab area; while resizing it is also the
	 * smallest frame width, in bitmap pixels.
	 */
	private static final float CORNER = 48;

	private Bitmap mBitmap;
	/**
	 * mLastX and mLastY hold the previous touch in bitmap pixels, giving each drag its delta.
	 */
	private float mAspect, mLastX, mLastY;
	private boolean mResizing, mMoving;
	/**
	 * mShownFrame is reused by onDraw to hold the frame in view pixels.
	 */
	private final RectF mFrame = new RectF(), mShownFrame = new RectF();
	private final Matrix mMatrix = new Matrix(), mInverse = new Matrix();
	private final Paint mPaint = new Paint();

	public CropView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(4);
		mPaint.setColor(Color.YELLOW);
	}

	/** aspect is width / height; the frame starts centred, 4/5 of the photo wide. */
	public void setImage(Bitmap bitmap, float aspect) {
		mBitmap = bitmap;
		mAspect = aspect;
		// A 400 by 300 photo gets a frame centred at (200, 150), 320 wide.
		setFrame(bitmap.getWidth() / 2f, bitmap.getHeight() / 2f, bitmap.getWidth() * 0.8f);
	}

	/** Centres the frame between the eyes, twice as wide as they are apart. */
	public void placeOverEyes(float x1, float y1, float x2, float y2) {
		// Eyes at (150, 150) and (250, 150) give a centre of (200, 150) and a width of 200.
		setFrame((x1 + x2) / 2, (y1 + y2) / 2, Math.abs(x2 - x1) * 2);
	}

	private void setFrame(float centerX, float centerY, float width) {
		// The width is capped so that the frame fits both across and down: for 400 by 300 at
		// aspect 3.625 the cap is min(400, 1087.5), which is 400.
		width = Math.min(width, Math.min(mBitmap.getWidth(), mBitmap.getHeight() * mAspect));
		mFrame.set(centerX - width / 2, centerY - width / mAspect / 2, centerX + width / 2,
				centerY + width / mAspect / 2);
		// A zero move still pushes the frame back inside the bitmap and redraws.
		moveBy(0, 0);
	}

	private void moveBy(float dx, float dy) {
		mFrame.offset(dx, dy);
		// The shift is how far the frame is past the left or top edge minus how far past the right
		// or bottom; a frame at left -10 moves right by 10.
		mFrame.offset(Math.max(0, -mFrame.left) - Math.max(0, mFrame.right - mBitmap.getWidth()),
				Math.max(0, -mFrame.top) - Math.max(0, mFrame.bottom - mBitmap.getHeight()));
		invalidate();
	}

	public Bitmap getCroppedBitmap() {
		// Rounding can reach one pixel past the edge, so width and height are cut to what is left:
		// a frame at (100, 122.4), 200 by 55.2, gives 200 by 55 from (100, 122).
		int left = Math.round(mFrame.left), top = Math.round(mFrame.top);
		return Bitmap.createBitmap(mBitmap, left, top,
				Math.min(Math.round(mFrame.width()), mBitmap.getWidth() - left),
				Math.min(Math.round(mFrame.height()), mBitmap.getHeight() - top));
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		if (mBitmap != null) {
			// CENTER scales uniformly and centres the bitmap, so the photo keeps its shape.
			mMatrix.setRectToRect(new RectF(0, 0, mBitmap.getWidth(), mBitmap.getHeight()),
					new RectF(0, 0, w, h), Matrix.ScaleToFit.CENTER);
			mMatrix.invert(mInverse);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (mBitmap != null) {
			canvas.drawBitmap(mBitmap, mMatrix, null);
			mMatrix.mapRect(mShownFrame, mFrame);
			canvas.drawRect(mShownFrame, mPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float[] point = { event.getX(), event.getY() };
		mInverse.mapPoints(point);
		float x = point[0], y = point[1];
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			// Converts the grab radius from view pixels to bitmap pixels.
			float corner = mInverse.mapRadius(CORNER);
			// A press near the corner resizes even when it is also inside the frame.
			mResizing = Math.abs(x - mFrame.right) < corner && Math.abs(y - mFrame.bottom) < corner;
			mMoving = !mResizing && mFrame.contains(x, y);
		} else if (event.getAction() == MotionEvent.ACTION_MOVE && mResizing) {
			// The top left corner stays; the width follows the finger, within the photo.
			float width = Math.min(Math.max(CORNER, x - mFrame.left), Math.min(
					mBitmap.getWidth() - mFrame.left, (mBitmap.getHeight() - mFrame.top) * mAspect));
			// The width lies between CORNER and the room left to the right edge, and the room down
			// to the bottom edge times the aspect.
			mFrame.right = mFrame.left + width;
			mFrame.bottom = mFrame.top + width / mAspect;
			invalidate();
		} else if (event.getAction() == MotionEvent.ACTION_MOVE && mMoving) {
			moveBy(x - mLastX, y - mLastY);
		}
		// Updated on every event, the press included, so the first move's delta starts from the
		// press point.
		mLastX = x;
		mLastY = y;
		// Taking every event keeps the rest of the gesture coming to this view.
		return true;
	}
}
