/*
 * Horizontal bar placing a TextView label before an EditText. The label and the field's hint both
 * come from the layout's android:hint, and the input type from android:inputType. Callers can hide
 * the label and read the typed text.
 */
package com.nearme.gamecenter.open.core.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A label and a text field; the layout's android:hint is both the label and the hint, and its
 * android:inputType is the field's.
 */
public class InputBar extends LinearLayout {

	private final TextView mLabel;
	private final EditText mInput;

	public InputBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		TypedArray a = context.obtainStyledAttributes(attrs,
				new int[] { android.R.attr.hint, android.R.attr.inputType });
		mLabel = new TextView(context);
		// Index 0 is hint and index 1 inputType, following the order of the array passed to
		// obtainStyledAttributes.
		mLabel.setText(a.getText(0));
		mInput = new EditText(context);
		mInput.setHint(a.getText(0));
		// If the layout gives no inputType, the EditText keeps its own default.
		mInput.setInputType(a.getInt(1, mInput.getInputType()));
		// A TypedArray must be recycled once read, and nothing reads it after this point.
		a.recycle();
		addView(mLabel);
		// Zero width with weight 1 lets the field take all the width the label leaves.
		addView(mInput, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
	}

	public void setLabelVisiblity(boolean visible) {
		// GONE rather than INVISIBLE, so the field widens into the label's space.
		mLabel.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	public Editable getInputText() {
		return mInput.getText();
	}
}
