/*
 * Lets the user change their sex setting with two radio buttons and sends the change to the server
 * at once. The current stored value checks one button before any listener exists, so the initial
 * state does not trigger a request. Each later change of the male button's state sends "1" or "2"
 * to updateUserInfo. The value is saved locally only when the server replies with status 2000.
 */
package com.alrerex.mobile.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;

import com.alrerex.mobile.R;
import com.alrerex.mobile.dataprovider.WhisperDataPrivoder;
import com.alrerex.mobile.dataprovider.entity.RequestParams;
import com.alrerex.mobile.dataprovider.entity.ResponseResult;
import com.alrerex.mobile.dataprovider.network.ResponseListener;
import com.alrerex.mobile.util.AppInfoUtil;
import com.alrerex.mobile.util.AlrerexUtil;
import com.alrerex.mobile.util.UserInfoUtil;

import roboguice.inject.InjectView;

/**
 * 选择性别界面
 * 
 */
public class SelectSexActivity extends LxBaseActivity {
	private RadioButton mMaleRadioButton;// 男选择按钮
	private RadioButton mFemaleRadioButton;// 女选择按钮
	private LinearLayout network_error_hint_friend_layout;

	private String sex = "";
	
	@InjectView(R.id.progressBar)
	private ProgressBar progressBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_sex_layou);

		mMaleRadioButton = (RadioButton) findViewById(R.id.male_btn);
		mFemaleRadioButton = (RadioButton) findViewById(R.id.female_btn);

		initData();
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		// Any stored value other than UserInfoUtil.MALE, including an empty one, checks the female
		// button.
		if (UserInfoUtil.MALE.equals(UserInfoUtil.getUserSex(getBaseContext())))
			mMaleRadioButton.setChecked(true);
		else
			mFemaleRadioButton.setChecked(true);
		// 设置性别
		mMaleRadioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isFlag) {
				network_error_hint_friend_layout = (LinearLayout) findViewById(R.id.network_error_hint_friend_layout);
				// Without a network connection, no request is made. The hint is shown and then
				// handed to dismissHintAfterTime with 2000, and the radio buttons keep the new
				// choice.
				if (AppInfoUtil.isNetworkAvailable(getApplicationContext())) {
					network_error_hint_friend_layout.setVisibility(View.GONE);
					if (mMaleRadioButton.isChecked()) {
						sex = "1";
					} else {
						sex = "2";
					}
					progressBar.setVisibility(View.VISIBLE);
					RequestParams params = new RequestParams(getBaseContext());
					params.put("userid", UserInfoUtil.getUserId(getBaseContext()));
					params.put("sex", sex);
					WhisperDataPrivoder.executeNetworkApi("/rest/2.3/user/updateUserInfo", params,
							new ResponseListener() {
						@Override
						public void onResponse(ResponseResult result) {
							// A status of 2000 is the only one treated as success. Both a success
							// and a rejected response close the screen, but a transport failure in
							// onFailure leaves it open.
							if (result.status == 2000) {
								UserInfoUtil.setUserSex(getBaseContext(), sex);
								toast(getString(R.string.setting_ok));
								progressBar.setVisibility(View.GONE);
								finish();
							} else {
								toast(getString(R.string.setting_faile));
								progressBar.setVisibility(View.GONE);
								finish();
							}
						}

						@Override
						public void onFailure(int statusCode, String detailMessage) {
							progressBar.setVisibility(View.GONE);
							toast(getString(R.string.setting_faile));
						}
					});
				} else {
					network_error_hint_friend_layout.setVisibility(View.VISIBLE);
					AlrerexUtil.dismissHintAfterTime(network_error_hint_friend_layout, 2000);
				}
			}
		});
	}
}
