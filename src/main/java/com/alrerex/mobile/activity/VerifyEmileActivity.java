/*
 * Sets up the header of the e-mail binding screen: a back arrow that finishes the activity, an
 * image on the right icon, and the binding title.
 */
package com.alrerex.mobile.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alrerex.mobile.R;

import roboguice.inject.InjectView;

public class VerifyEmileActivity extends LxBaseActivity {

	@InjectView(R.id.whisper_mainactivity_top_left_iv)
	private ImageView leftIV;

	@InjectView(R.id.whisper_mainactivity_top_right_iv)
	private ImageView rightIV;

	@InjectView(R.id.whisper_mainactivity_top_center_tv)
	private TextView centerTV;
	
	@InjectView(R.id.user_set_nickname_Edt)
	private EditText editor;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bind_email_layout);
		initData();
	}

	private void initData() {

		leftIV.setImageResource(R.drawable.lx_btn_back_normal);
		// Unlike the verify screen, the right icon stays visible and gets an image.
		rightIV.setImageResource(R.drawable.right);
		centerTV.setText(getString(R.string.set_binding_email));
		
		// Tapping the left icon closes the screen.
		leftIV.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
