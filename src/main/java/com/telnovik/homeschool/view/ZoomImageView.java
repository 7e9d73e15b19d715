/*
 * Positions its picture with a Matrix inside the width and height given at construction, not its
 * measured size.
 */
package com.telnovik.homeschool.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * Shows a picture centred in an area of the given size; a double tap doubles it about the centre
 * and the next one brings it back.
 */
public class ZoomImageView extends ImageView {

	private static final float ZOOM = 2f;
	private int mWidth;
	private int mHeight;
	private boolean mZoomed;
	private Matrix mMatrix = new Matrix();
	private GestureDetector mDetector;

	public ZoomImageView(Context context, int width, int height) {
		super(context);
		mWidth = width;
		mHeight = height;
		setScaleType(ScaleType.MATRIX);
	}

	public void setGestureDetector(GestureDetector detector) {
		mDetector = detector;
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		super.setImageBitmap(bm);
		mZoomed = false;
		// setTranslate replaces any earlier scale, so a new bitmap starts centred and unzoomed.
		// Example: a 100x100 bitmap in a 300x300 area moves to 100, 100.
		mMatrix.setTranslate((mWidth - bm.getWidth()) / 2f, (mHeight - bm.getHeight()) / 2f);
		setImageMatrix(mMatrix);
	}

	public void doubleClick() {
		if (getDrawable() == null) {
			return;
		}
		float scale = mZoomed ? 1 / ZOOM : ZOOM;
		// Scales about the area's centre: doubling the example bitmap puts its corner at 50, 50 at
		// 200x200, and halving returns it to the centred position.
		mMatrix.postScale(scale, scale, mWidth / 2f, mHeight / 2f);
		mZoomed = !mZoomed;
		setImageMatrix(mMatrix);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// With a detector set, the detector takes every touch, and its return value decides
		// whether the view keeps the gesture.
		return mDetector != null ? mDetector.onTouchEvent(event) : super.onTouchEvent(event);
	}
}
