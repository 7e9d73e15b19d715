/*
 * Pages its children horizontally: onLayout places child i at i widths, and scrolling the group
 * picks which one shows. A drag past the touch slop is taken from the children and moves the
 * content with the finger. On release snapToPage picks a page and starts the Scroller, which
 * computeScroll steps frame by frame. mCurrentPage is the page kept in view across relayouts and
 * passed to the indicator.
 */
package com.telnovik.homeschool.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * Lays its children side by side, one screen each, and moves to the next or previous one when
 * swiped. The indicator follows the page shown.
 */
public class ImageScroller extends ViewGroup {

	private Scroller mScroller;
	private VelocityTracker mVelocityTracker;
	private PagerIndicator mIndicator;
	private int mCurrentPage;
	private float mLastX;
	private float mDownX;
	private int mTouchSlop;

	public ImageScroller(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new Scroller(context);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setPageIndicator(PagerIndicator indicator) {
		mIndicator = indicator;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		measureChildren(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).layout(i * width, 0, (i + 1) * width, b - t);
		}
		// Keeps the current page in view when the size changes, since child positions depend on
		// the width.
		scrollTo(mCurrentPage * width, 0);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = mLastX = ev.getX();
			return false;
		case MotionEvent.ACTION_MOVE:
			// Only a horizontal drag past the slop is intercepted, so taps still reach the
			// children; the intercepted move then arrives at onTouchEvent with mLastX set here.
			return Math.abs(ev.getX() - mDownX) > mTouchSlop;
		default:
			return false;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(event);
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = mLastX = event.getX();
			break;
		case MotionEvent.ACTION_MOVE:
			// The content follows the finger: moving left by 20 pixels scrolls right by 20.
			scrollBy((int) (mLastX - event.getX()), 0);
			mLastX = event.getX();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Velocity is in pixels per second. With width 300, a drag of more than 100 pixels or
			// a fling faster than 600 either way changes the page by one; a drag from 250 to 120
			// goes to the next page.
			mVelocityTracker.computeCurrentVelocity(1000);
			float velocity = mVelocityTracker.getXVelocity();
			int page = mCurrentPage;
			if (event.getX() - mDownX < -getWidth() / 3 || velocity < -600) {
				page++;
			} else if (event.getX() - mDownX > getWidth() / 3 || velocity > 600) {
				page--;
			}
			snapToPage(page);
			mVelocityTracker.recycle();
			mVelocityTracker = null;
			break;
		}
		return true;
	}

	private void snapToPage(int page) {
		mCurrentPage = Math.max(0, Math.min(page, getChildCount() - 1));
		int dx = mCurrentPage * getWidth() - getScrollX();
		// Duration equals the distance in milliseconds, so a 300-pixel snap lasts 300 ms.
		mScroller.startScroll(getScrollX(), 0, dx, 0, Math.abs(dx));
		invalidate();
		if (mIndicator != null) {
			mIndicator.setCurrentItem(mCurrentPage);
		}
	}

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			scrollTo(mScroller.getCurrX(), 0);
			postInvalidate();
		}
	}
}
