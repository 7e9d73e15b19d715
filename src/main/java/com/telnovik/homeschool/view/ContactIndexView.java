/*
 * Draws the index letters from a string resource in equal slots down its height and maps each
 * touch's y to a slot. Down and move events report a letter to the listener only when the slot
 * changes. Any other action clears the touched slot and asks the listener to dismiss its overlay.
 */
package com.telnovik.homeschool.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.telnovik.homeschool.R;

/**
 * A rail of the index letters; touching a letter reports it, letting go asks for the overlay to
 * be hidden.
 */
public class ContactIndexView extends View {

	private String mLetters;
	/**
	 * Slot of the last reported letter, or -1 when no finger is down, so a move within one slot
	 * reports nothing new.
	 */
	private int mTouched = -1;
	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private OnTouchIndexListener mListener;

	public ContactIndexView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mLetters = context.getString(R.string.fast_scroll_alphabet);
		mPaint.setColor(Color.DKGRAY);
		mPaint.setTextAlign(Paint.Align.CENTER);
	}

	public void setOnTouchIndexChangedListener(OnTouchIndexListener listener) {
		mListener = listener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float step = getHeight() / (float) mLetters.length();
		mPaint.setTextSize(step * 0.8f);
		for (int i = 0; i < mLetters.length(); i++) {
			// The baseline sits at 0.8 of the slot, so the letter, sized 0.8 of the slot, falls
			// inside it.
			canvas.drawText(mLetters.substring(i, i + 1), getWidth() / 2f, step * (i + 0.8f), mPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Example: 27 letters, height 270 and y 125 give 12.5, cut to slot 12; a finger dragged
		// above or below the view is held at the first or last slot.
		int index = (int) (event.getY() / getHeight() * mLetters.length());
		index = Math.max(0, Math.min(index, mLetters.length() - 1));
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			if (index != mTouched && mListener != null) {
				mListener.onTouchingIndexChanged(mLetters.substring(index, index + 1));
			}
			mTouched = index;
			break;
		default:
			mTouched = -1;
			if (mListener != null) {
				mListener.onDismissOverlay();
			}
			break;
		}
		return true;
	}

	public interface OnTouchIndexListener {
		void onTouchingIndexChanged(String s);

		void onDismissOverlay();
	}
}
