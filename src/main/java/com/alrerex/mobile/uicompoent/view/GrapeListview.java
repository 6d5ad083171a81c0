package com.alrerex.mobile.uicompoent.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * A list that wraps all its rows when its parent leaves the height open (a popup window, a
 * scroll view); given an exact height it scrolls like a plain ListView.
 */
public class GrapeListview extends ListView {

	public GrapeListview(Context context) {
		super(context);
	}

	public GrapeListview(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public GrapeListview(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
			heightMeasureSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}
