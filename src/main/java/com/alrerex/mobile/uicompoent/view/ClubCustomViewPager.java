package com.alrerex.mobile.uicompoent.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A picture pager inside a list row or list header: once a drag turns out more sideways than
 * vertical, the list is kept from taking it, so the pictures swipe and the list does not scroll.
 */
public class ClubCustomViewPager extends ViewPager {

	private float mDownX;
	private float mDownY;

	public ClubCustomViewPager(Context context) {
		super(context);
	}

	public ClubCustomViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				mDownX = ev.getX();
				mDownY = ev.getY();
				break;
			case MotionEvent.ACTION_MOVE:
				if (Math.abs(ev.getX() - mDownX) > Math.abs(ev.getY() - mDownY)) {
					getParent().requestDisallowInterceptTouchEvent(true);
				}
				break;
			default:
				break;
		}
		return super.dispatchTouchEvent(ev);
	}
}
