/*
 * Shows the first-run guide as a ViewPager of text pages built in code, with a RadioGroup of dots
 * marking the current page and a start button shown only on the last page. The adapter and
 * showPage index the two parallel arrays and the dot group by page position, so all three need at
 * least as many entries as PAGE_TEXTS. Tapping the start button stores the guide flag as false,
 * opens BeginActivity and closes this screen.
 */
package com.alrerex.mobile.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alrerex.mobile.R;
import com.alrerex.mobile.util.UserInfoUtil;

/**
 * First-run guide: a few pages on what the app offers, swiped through; the last page's button
 * ends the guide for good and opens the login-or-register screen.
 */
public class AppNavigation extends LxBaseActivity {

	/**
	 * Parallel to PAGE_TEXTS: page i uses entry i of each array.
	 */
	private static final int[] PAGE_BACKGROUNDS = { R.drawable.navigation1, R.drawable.navigation2,
			R.drawable.navigation3, R.drawable.navigation4 };
	private static final int[] PAGE_TEXTS = { R.string.navigation_page_chat, R.string.navigation_page_burn,
			R.string.navigation_page_club, R.string.navigation_page_community };

	private RadioGroup mDotGroup;
	private View mStartBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.app_navigation_view);
		mDotGroup = (RadioGroup) findViewById(R.id.dotGroupButton);
		mStartBtn = findViewById(R.id.navigation_start_btn);
		mStartBtn.setOnClickListener(this);
		ViewPager pager = (ViewPager) findViewById(R.id.navigation_viewpager);
		pager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				// The page count comes from PAGE_TEXTS, so PAGE_BACKGROUNDS must be at least as
				// long.
				return PAGE_TEXTS.length;
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				// instantiateItem returns the page view itself as its key, so identity decides the
				// match.
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				TextView page = new TextView(AppNavigation.this);
				page.setBackgroundResource(PAGE_BACKGROUNDS[position]);
				page.setText(PAGE_TEXTS[position]);
				page.setGravity(Gravity.CENTER);
				// Opaque white text; the size of 22 is in sp and the padding is in pixels.
				page.setTextColor(0xFFFFFFFF);
				page.setTextSize(22);
				page.setPadding(48, 0, 48, 0);
				container.addView(page);
				return page;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showPage(position);
			}
		});
		// onPageSelected is not called for the page shown at start, so the first dot and the
		// hidden button are set here.
		showPage(0);
	}

	private void showPage(int position) {
		((RadioButton) mDotGroup.getChildAt(position)).setChecked(true);
		// INVISIBLE rather than GONE keeps the button's space, so the layout does not shift
		// between pages.
		mStartBtn.setVisibility(position == PAGE_TEXTS.length - 1 ? View.VISIBLE : View.INVISIBLE);
	}

	@Override
	public void onClick(View v) {
		// Only the start button has this listener. finish takes the guide off the back stack, so
		// Back from the next screen does not return here.
		UserInfoUtil.setShowNavogation(this, false);
		startActivity(new Intent(this, BeginActivity.class));
		finish();
	}
}
