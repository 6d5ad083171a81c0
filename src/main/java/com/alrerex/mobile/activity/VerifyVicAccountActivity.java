/*
 * Shows the account's VIC id with a password field, sends the typed password to
 * PrivateSettingUtils.verifyVicPwd with this activity as the listener, and reacts through the
 * listener callbacks: an accepted password replaces this screen with the new-password screen, and
 * a failure shows a toast.
 */
package com.alrerex.mobile.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alrerex.mobile.R;
import com.alrerex.mobile.util.PrivateSettingUtils;
import com.alrerex.mobile.util.UserInfoUtil;

/**
 * Forgotten private-space password: the user proves the account with its password; once the
 * server accepts it, a new private-space password is set (SetPrivateSpacePwdActivity).
 */
public class VerifyVicAccountActivity extends LxBaseActivity implements
		LoginPrivateSpaceActivity.VerifyVicAccountListener {

	private EditText mPasswordEt;
	private View mLoadingView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.verify_vic_account_layout);
		((TextView) findViewById(R.id.whisper_mainactivity_top_center_tv)).setText(R.string.verify_account_title);
		((ImageView) findViewById(R.id.whisper_mainactivity_top_left_iv)).setImageResource(R.drawable.lx_btn_back_normal);
		// One listener serves both the back area and the verify button, so onClick tells them
		// apart by view id.
		findViewById(R.id.top_layout_left_view).setOnClickListener(this);
		findViewById(R.id.verify_account_btn).setOnClickListener(this);
		((TextView) findViewById(R.id.verify_account_vicid_tv)).setText(getString(R.string.verify_account_vicid,
				UserInfoUtil.getVICid(this)));
		mPasswordEt = (EditText) findViewById(R.id.verify_account_pwd_et);
		mLoadingView = findViewById(R.id.loading_view);
	}

	@Override
	public void onClick(View v) {
		// Any other click is the verify button; an empty field is refused here, before any request
		// is made.
		if (v.getId() == R.id.top_layout_left_view) {
			finish();
		} else if (TextUtils.isEmpty(mPasswordEt.getText())) {
			toast(R.string.msg_password_empry);
		} else {
			mLoadingView.setVisibility(View.VISIBLE);
			// The text is sent as typed, untrimmed; the loading view is handed over along with the
			// listener.
			PrivateSettingUtils.verifyVicPwd(this, mPasswordEt.getText().toString(), this, mLoadingView);
		}
	}

	@Override
	public void onVerifyResponse(boolean verifyResult) {
		// Calling finish() after starting the next screen keeps Back from returning here.
		if (verifyResult) {
			startActivity(new Intent(this, SetPrivateSpacePwdActivity.class));
			finish();
		}
	}

	/** A refused password (its status) or a failed request: the user may try again. */
	@Override
	public void onVerifyFailed(String detailMsg) {
		toast(R.string.verify_account_failed);
	}
}
