package com.alrerex.mobile.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * A composer button of the club screen: its picture above its label. It flies in and out with
 * the other buttons (ComposerButtonAnimation).
 */
public class InOutImageButton extends Button {

	public InOutImageButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setImageBackgroud(Drawable drawable) {
		setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
	}
}
