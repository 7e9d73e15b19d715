/*
 * Keeps an inflated header as child 0 and hides it above the view with a negative top margin equal
 * to its height. Once the content reports its top, a downward drag past the slop is intercepted,
 * and onTouchEvent moves the margin with half the drag. Releasing with the header fully shown sets
 * mRefreshing, which blocks touch until onHeaderRefreshComplete; otherwise the header slides back.
 */
package com.telnovik.homeschool.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.telnovik.homeschool.R;

/**
 * Holds one scrolling view below a hidden header. Pulling the content down at its top shows the
 * header; letting go once it shows whole starts a refresh, which onHeaderRefreshComplete ends.
 */
public class PullToRefreshView extends LinearLayout {

	private View mHeaderView;
	private ImageView mHeaderImage;
	private ProgressBar mHeaderProgress;
	private TextView mHeaderText;
	private TextView mHeaderUpdatedAt;
	private int mHeaderHeight;
	private int mTouchSlop;
	private float mDownY;
	private boolean mRefreshing;
	private OnHeaderRefreshListener mListener;

	public PullToRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mHeaderView = LayoutInflater.from(context).inflate(R.layout.refresh_header, this, false);
		mHeaderImage = (ImageView) mHeaderView.findViewById(R.id.pull_to_refresh_image);
		mHeaderProgress = (ProgressBar) mHeaderView.findViewById(R.id.pull_to_refresh_progress);
		mHeaderText = (TextView) mHeaderView.findViewById(R.id.pull_to_refresh_text);
		mHeaderUpdatedAt = (TextView) mHeaderView.findViewById(R.id.pull_to_refresh_updated_at);
		// Measured with unspecified specs before any layout, to learn the header's natural height
		// for the hiding margin.
		mHeaderView.measure(0, 0);
		mHeaderHeight = mHeaderView.getMeasuredHeight();
		addView(mHeaderView, 0);
		setHeaderTopMargin(-mHeaderHeight);
	}

	public void setOnHeaderRefreshListener(OnHeaderRefreshListener listener) {
		mListener = listener;
	}

	/**
	 * Ends a refresh: hides the header and shows text as the time of the last update.
	 */
	public void onHeaderRefreshComplete(CharSequence text) {
		mHeaderUpdatedAt.setText(text);
		// Clearing mRefreshing lets the next pull be intercepted again.
		mRefreshing = false;
		mHeaderImage.setVisibility(VISIBLE);
		mHeaderProgress.setVisibility(GONE);
		mHeaderText.setText(R.string.pull_to_refresh_pull_label);
		setHeaderTopMargin(-mHeaderHeight);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent e) {
		if (e.getAction() == MotionEvent.ACTION_DOWN) {
			mDownY = e.getY();
			return false;
		}
		// The intercepted move reaches onTouchEvent with the mDownY recorded here at the down
		// event.
		return !mRefreshing && e.getAction() == MotionEvent.ACTION_MOVE
				&& e.getY() - mDownY > mTouchSlop && isContentAtTop();
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		if (mRefreshing) {
			return false;
		}
		// Half the drag, so the header trails the finger. Example: with a header 60 high, a drag
		// of 150 gives 15, fully shown, so release refreshes; a drag of 100 gives -10 and the
		// header slides back.
		int margin = (int) ((e.getY() - mDownY) / 2) - mHeaderHeight;
		switch (e.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = e.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			// Held at minus the height, so dragging back above the start point can't push the
			// header further off.
			setHeaderTopMargin(Math.max(margin, -mHeaderHeight));
			mHeaderText.setText(margin >= 0 ? R.string.pull_to_refresh_release_label
					: R.string.pull_to_refresh_pull_label);
			break;
		// Up and cancel both end the drag here.
		default:
			if (margin >= 0) {
				mRefreshing = true;
				setHeaderTopMargin(0);
				mHeaderImage.setVisibility(GONE);
				mHeaderProgress.setVisibility(VISIBLE);
				mHeaderText.setText(R.string.pull_to_refresh_refreshing_label);
				if (mListener != null) {
					mListener.onHeaderRefresh(this);
				}
			} else {
				setHeaderTopMargin(-mHeaderHeight);
			}
			break;
		}
		return true;
	}

	/** True when the content below the header shows its first row from the top. */
	private boolean isContentAtTop() {
		// Child 0 is the header, so the content is child 1.
		View content = getChildAt(1);
		if (content instanceof AdapterView) {
			AdapterView<?> list = (AdapterView<?>) content;
			// An empty list counts as at the top; otherwise the first row must be showing, with
			// its top not above the padding.
			return list.getChildCount() == 0 || (list.getFirstVisiblePosition() == 0
					&& list.getChildAt(0).getTop() >= list.getPaddingTop());
		}
		return content == null || content.getScrollY() == 0;
	}

	private void setHeaderTopMargin(int margin) {
		LayoutParams params = (LayoutParams) mHeaderView.getLayoutParams();
		// setLayoutParams asks for a new layout, which applies the margin.
		params.topMargin = margin;
		mHeaderView.setLayoutParams(params);
	}

	public interface OnHeaderRefreshListener {
		void onHeaderRefresh(PullToRefreshView view);
	}
}
