/*
 * Privacy settings screen: a check box shows and saves the open-private flag kept by UserInfoUtil,
 * and two rows open MakeLogPasswordActivity and MakeSpacePasswordActivity. onCreate inflates the
 * layout, fills the views from the stored setting, then attaches the listeners; the back arrow
 * closes the screen and the right arrow is hidden.
 */
package com.alrerex.mobile.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alrerex.mobile.R;
import com.alrerex.mobile.util.UserInfoUtil;

import roboguice.inject.InjectView;

/**
 * 隐私密码等的设置
 * 
 */
public class PrivacySettingActivity extends LxBaseActivity {

	@InjectView(R.id.whisper_mainactivity_top_left_iv)
	private ImageView leftIV;

	@InjectView(R.id.whisper_mainactivity_top_center_tv)
	private TextView centerTV;

	@InjectView(R.id.whisper_mainactivity_top_right_iv)
	private ImageView rightIV;

	@InjectView(R.id.make_private_space_password)
	private LinearLayout spacePassword;

	@InjectView(R.id.openByPassword)
	private CheckBox openBox;

	@InjectView(R.id.make_log_password_layout)
	private LinearLayout logPassword;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.privacy_setting_layout);
		// initData runs before setListener so that setting the stored state on the check box does
		// not fire the listener and write the value back.
		initData();
		setListener();
	}

	private void initData() {
		leftIV.setImageResource(R.drawable.lx_btn_back_normal);
		centerTV.setText(getString(R.string.privacy_setting));
		rightIV.setVisibility(View.GONE);
		boolean isOpen = UserInfoUtil.getOpenPrivate(getApplicationContext());
		openBox.setChecked(isOpen);
	}

	private void setListener() {
		openBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Each toggle is saved at once; there is no separate save step.
				UserInfoUtil.setOpenPrivate(getApplicationContext(), isChecked);
			}
		});

		leftIV.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		logPassword.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(PrivacySettingActivity.this, MakeLogPasswordActivity.class);
				startActivity(intent);
			}
		});

		spacePassword.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(PrivacySettingActivity.this, MakeSpacePasswordActivity.class);
				startActivity(intent);
			}
		});
	}
}
