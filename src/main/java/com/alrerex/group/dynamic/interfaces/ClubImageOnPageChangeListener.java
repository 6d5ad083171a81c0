package com.alrerex.group.dynamic.interfaces;

import android.support.v4.view.ViewPager;
import android.widget.RelativeLayout;

import com.alrerex.mobile.uicompoent.view.ClubCustomViewPager;

/**
 * For a club picture pager whose neighbouring pages show beside it in its container: the
 * container is redrawn while the pages move, or those side pages would stand still.
 */
public class ClubImageOnPageChangeListener implements ViewPager.OnPageChangeListener {

	private final RelativeLayout mContainer;

	public ClubImageOnPageChangeListener(ClubCustomViewPager pager, RelativeLayout container) {
		mContainer = container;
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		mContainer.invalidate();
	}

	@Override
	public void onPageSelected(int position) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
}
