package com.alrerex.mobile.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.alrerex.mobile.R;

/**
 * Shown, as a dialog, after this device was logged out because the account logged in on another
 * device. Its button (and Back) leads to the login screen of the stored account.
 */
public class OnePointLoginTipsActivity extends LxBaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.one_point_login_tips);
		setFinishOnTouchOutside(false);
		((TextView) findViewById(R.id.one_point_login_tips_tv)).setText(R.string.one_point_login_tips);
		findViewById(R.id.one_point_login_btn).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		onBackPressed();
	}

	@Override
	public void onBackPressed() {
		Intent intent = new Intent(this, AutoLoginActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(intent);
		finish();
	}
}
