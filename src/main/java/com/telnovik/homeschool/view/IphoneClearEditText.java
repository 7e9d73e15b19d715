/*
 * Builds a horizontal row in code: a single-line EditText that takes all spare width, followed by
 * an ImageButton. The field's TextWatcher shows the button whenever the text is non-empty. The
 * button's click empties the text, which runs afterTextChanged again and hides the button.
 * getEditText gives callers the field for reading and listening.
 */
package com.telnovik.homeschool.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.telnovik.homeschool.R;

/**
 * An edit field with a button that clears it, shown while the field holds text. The layout may
 * set the hint and the button's picture.
 */
public class IphoneClearEditText extends LinearLayout implements TextWatcher, View.OnClickListener {

	private EditText mEditText;
	private ImageButton mDeleteButton;

	public IphoneClearEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		mEditText = new EditText(context);
		mEditText.setSingleLine();
		mDeleteButton = new ImageButton(context);
		mDeleteButton.setVisibility(GONE);
		// Attributes missing from the layout come back null, leaving no hint or no picture;
		// recycle returns the array and must follow the reads.
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.iphoneContactEditText);
		mEditText.setHint(a.getString(R.styleable.iphoneContactEditText_contactEdtHint));
		mDeleteButton.setImageDrawable(a.getDrawable(R.styleable.iphoneContactEditText_deleteButton));
		a.recycle();
		// Width 0 with weight 1 lets the field fill whatever the button leaves.
		addView(mEditText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		addView(mDeleteButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		mEditText.addTextChangedListener(this);
		mDeleteButton.setOnClickListener(this);
	}

	public EditText getEditText() {
		return mEditText;
	}

	@Override
	public void onClick(View v) {
		mEditText.setText("");
	}

	@Override
	public void afterTextChanged(Editable s) {
		mDeleteButton.setVisibility(s.length() == 0 ? GONE : VISIBLE);
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}
}
