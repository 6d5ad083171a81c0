package com.alrerex.mobile.util;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * Holds the composer buttons that ComposerButtonAnimation moves in and out together.
 */
public class InOutRelativeLayout extends RelativeLayout {

	public InOutRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
