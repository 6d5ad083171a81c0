/*
 * Shows the e-mail address from the "email" intent extra under a verify-email title. The right
 * header icon is hidden, and the back arrow finishes the screen.
 */
package com.alrerex.mobile.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.alrerex.mobile.R;

import roboguice.inject.InjectView;

public class UserVerifyEmileActivity extends LxBaseActivity {

	@InjectView(R.id.whisper_mainactivity_top_left_iv)
	private ImageView leftIV;

	@InjectView(R.id.verify_email)
	private Button verifyBT;
	
	@InjectView(R.id.user_emil)
	private TextView emailTV;

	@InjectView(R.id.whisper_mainactivity_top_right_iv)
	private ImageView rightIV;

	@InjectView(R.id.whisper_mainactivity_top_center_tv)
	private TextView centerTV;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.verify_email_layout);
		initData();
	}

	private void initData() {
		// The extra is optional; without it, the email text keeps whatever the layout provides.
		String email = getIntent().getStringExtra("email");
		leftIV.setImageResource(R.drawable.lx_btn_back_normal);
		rightIV.setVisibility(View.GONE);
		centerTV.setText(getString(R.string.verify_email));
		
		if(email != null){
			emailTV.setText(email);
		}

		// The header's left icon both shows the back arrow and closes the screen when tapped.
		leftIV.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
