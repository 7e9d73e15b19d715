/*
 * A TextView with no behaviour of its own; only the layout-inflation constructor is provided.
 */
package com.telnovik.homeschool.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The text of a notice.
 */
public class MyTextView extends TextView {

	public MyTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
