/*
 * Draws mTotalItems dots centred across its width; setTotalItems and setCurrentItem store a value
 * and redraw.
 */
package com.telnovik.homeschool.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A row of dots, one for each page, the current page's dot filled.
 */
public class PagerIndicator extends View {

	private int mTotalItems;
	private int mCurrentItem;
	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public PagerIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setTotalItems(int totalItems) {
		mTotalItems = totalItems;
		invalidate();
	}

	public void setCurrentItem(int currentItem) {
		mCurrentItem = currentItem;
		invalidate();
	}

	public int getCurrentItem() {
		return mCurrentItem;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Radius is a quarter of the height and centres are one height apart. Example: height 20
		// and width 100 with three dots give radius 5 and centres at 30, 50 and 70.
		float radius = getHeight() / 4f;
		float step = radius * 4;
		float x = (getWidth() - step * (mTotalItems - 1)) / 2;
		for (int i = 0; i < mTotalItems; i++) {
			// A current item outside 0 to total minus 1 fills no dot.
			mPaint.setColor(i == mCurrentItem ? Color.WHITE : Color.GRAY);
			canvas.drawCircle(x + i * step, getHeight() / 2f, radius, mPaint);
		}
	}
}
