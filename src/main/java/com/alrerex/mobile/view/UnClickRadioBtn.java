/*
 * A RadioButton that consumes every touch, so taps never toggle it; only code can change its
 * checked state.
 */
package com.alrerex.mobile.view;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.RadioButton;

public class UnClickRadioBtn extends RadioButton{

	public UnClickRadioBtn(Context context) {
		super(context);
	}
	@Override
	public boolean onTouchEvent(MotionEvent event){
		return true;
	}

}
