/*
 * Loads the stored birthday into a DatePicker in onCreate. On the confirm button it formats the
 * picked date, posts it to updateUserInfo and shows a loading view while it waits. Only a status
 * of 2000 stores the new date locally and closes the screen; any other status or a network failure
 * leaves the stored date as it was and shows a failure toast.
 */
package com.alrerex.mobile.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.TextView;

import com.alrerex.mobile.R;
import com.alrerex.mobile.dataprovider.WhisperDataPrivoder;
import com.alrerex.mobile.dataprovider.entity.RequestParams;
import com.alrerex.mobile.dataprovider.entity.ResponseResult;
import com.alrerex.mobile.dataprovider.network.ResponseListener;
import com.alrerex.mobile.util.UserInfoUtil;

import java.util.Locale;

/**
 * Sets the user's birthday: a date picker on the stored date, saved to the server and then kept
 * as "yyyy-MM-dd" in UserInfoUtil, where the personal home page reads it on resume.
 */
public class BirthdayActivity extends LxBaseActivity {

	private DatePicker mDatePicker;
	private View mLoadingView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_birth);
		((TextView) findViewById(R.id.whisper_mainactivity_top_center_tv)).setText(R.string.birthday_title);
		((ImageView) findViewById(R.id.whisper_mainactivity_top_left_iv)).setImageResource(R.drawable.lx_btn_back_normal);
		((ImageView) findViewById(R.id.whisper_mainactivity_top_right_iv)).setImageResource(R.drawable.right);
		findViewById(R.id.top_layout_left_view).setOnClickListener(this);
		findViewById(R.id.top_layout_right_view).setOnClickListener(this);
		mLoadingView = findViewById(R.id.loading_view);
		mDatePicker = (DatePicker) findViewById(R.id.user_birth_datepicker);

		// Stored as "yyyy-MM-dd" or "yyyyMMdd"; none yet starts the picker at 1990-01-01.
		String birth = UserInfoUtil.getBirth(this).replace("-", "");
		// For example, "1985-03-07" becomes "19850307", giving year 1985, month 3 - 1 = 2
		// (DatePicker months count from 0) and day 7. Any other length falls back to the default
		// date.
		if (birth.length() == 8) {
			mDatePicker.updateDate(Integer.parseInt(birth.substring(0, 4)), Integer.parseInt(birth.substring(4, 6)) - 1,
					Integer.parseInt(birth.substring(6)));
		} else {
			// Month 0 is January.
			mDatePicker.updateDate(1990, 0, 1);
		}
	}

	@Override
	public void onClick(View v) {
		// Any other click comes from the confirm view.
		if (v.getId() == R.id.top_layout_left_view) {
			finish();
			return;
		}
		// Locale.US keeps the digits ASCII whatever the device locale is. The picker's month is
		// 0-based, so month 2 is written as "03".
		final String birth = String.format(Locale.US, "%04d-%02d-%02d", mDatePicker.getYear(),
				mDatePicker.getMonth() + 1, mDatePicker.getDayOfMonth());
		mLoadingView.setVisibility(View.VISIBLE);
		RequestParams params = new RequestParams(this);
		params.put("userid", UserInfoUtil.getUserId(this));
		params.put("birthday", birth);
		WhisperDataPrivoder.executeNetworkApi("/rest/2.3/user/updateUserInfo", params, new ResponseListener() {
			@Override
			public void onResponse(ResponseResult result) {
				// Hidden on both outcomes, so the screen never stays blocked.
				mLoadingView.setVisibility(View.GONE);
				if (result.status == 2000) {
					// Saved only after the server accepts the date, so the local copy matches the
					// server.
					UserInfoUtil.setBirth(getApplicationContext(), birth);
					toast(getString(R.string.setting_ok));
					finish();
				} else {
					toast(getString(R.string.setting_faile));
				}
			}

			@Override
			public void onFailure(int statusCode, String detailMessage) {
				// A network failure leaves the picker as it is, so the user can tap confirm again.
				mLoadingView.setVisibility(View.GONE);
				toast(getString(R.string.setting_faile));
			}
		});
	}
}
