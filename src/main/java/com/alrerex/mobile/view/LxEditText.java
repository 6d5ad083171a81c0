/*
 * An EditText that clears its hint on touch-down and puts it back when focus is lost, keeping the
 * hint in the view tag between the two events. Each listener setter wraps the caller's listener in
 * one that runs the hint logic after it.
 */
package com.alrerex.mobile.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

public class LxEditText extends EditText {

	public LxEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Passing null installs the hint wrappers on their own; a later call with a real listener
		// replaces that wrapper with a new one around it.
		setOnFocusChangeListener(null);
		setOnTouchListener(null);
	}

	public void setOnFocusChangeListener(
			final OnFocusChangeListener l) {
		OnFocusChangeListener listener = new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (l != null) {
					l.onFocusChange(v, hasFocus);
				}
				EditText edit = (EditText) v;
				if (!hasFocus && edit.getTag() != null) {
					edit.setHint(edit.getTag().toString());
				}
			}
		};
		super.setOnFocusChangeListener(listener);
	}

	public void setOnTouchListener(final OnTouchListener l) {
		OnTouchListener listener = new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (l != null) {
					l.onTouch(v, event);
				}
				EditText edit = (EditText) v;
				if (event.getAction()==MotionEvent.ACTION_DOWN && edit.getHint() != null && edit.getHint().length() > 0) {
					edit.setTag(edit.getHint().toString());
					edit.setHint("");
				}
				// The caller's return value is ignored, and returning false lets the EditText
				// still handle the touch itself, placing the cursor and taking focus.
				return false;
			}
		};
		super.setOnTouchListener(listener);
	}

}
