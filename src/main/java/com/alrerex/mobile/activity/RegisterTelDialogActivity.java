/*
 * Shows a dimmed, dialog-style screen with three choices about a phone number. It can open the
 * main screen, continue to password entry with the country, number and PIN it was given, or close.
 * Every choice ends by finishing this screen.
 */
package com.alrerex.mobile.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.alrerex.mobile.Application;
import com.alrerex.mobile.R;

import roboguice.inject.InjectView;

public class RegisterTelDialogActivity extends LxBaseActivity {
	@InjectView(R.id.textDia)
	private TextView textDia;
	@InjectView(R.id.textTel)
	private TextView textTel;
	@InjectView(R.id.textCancel)
	private TextView textCancel;
	private String mRetrievePassTel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register_tel_isregister);
		WindowManager.LayoutParams lp = this.getWindow().getAttributes();
		// Half-strength dimming takes effect only together with FLAG_DIM_BEHIND, which is added
		// next.
		lp.dimAmount = 0.5f;
		this.getWindow().setAttributes(lp);
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

		textDia.setOnClickListener(this);
		textTel.setOnClickListener(this);
		textCancel.setOnClickListener(this);

		// A non-null value is the only thing that allows the textTel choice to continue to
		// InterPassActivity.
		mRetrievePassTel = getIntent().getStringExtra("retrievePass");

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.textDia:
			Intent intent = new Intent(Application.getContext(),
					WhisperMainActivity.class);
			// FLAG_ACTIVITY_CLEAR_TOP removes activities above an existing WhisperMainActivity
			// instead of stacking a new copy on top.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			break;
		case R.id.textTel:
			// Without the retrievePass extra this choice does nothing except close the screen.
			if (mRetrievePassTel != null) {
				Intent Passintent = new Intent(Application.getContext(),
						InterPassActivity.class);
				Passintent.putExtra("mRetrievePassTel",
						getString(R.string.title_PassInter));
				// The three extras are passed on unchanged; any that are missing go on as null.
				String currentCountryCode = getIntent().getStringExtra(
						"key_curr_country");
				String currentTelNum = getIntent().getStringExtra(
						"key_curr_telnum");
				String pinCode = getIntent().getStringExtra(
						"key_pin_code");
				Passintent.putExtra("key_curr_country",
						currentCountryCode);
				Passintent.putExtra("key_curr_telnum", currentTelNum);
				Passintent.putExtra("key_pin_code", pinCode);
				startActivity(Passintent);
			}
			break;
		case R.id.textCancel:
			finish();
			break;
		default:
			break;
		}
		// Runs after every case, so each tap, including the default case, closes this screen.
		finish();
		super.onClick(v);
	}

	@Override
	protected void onDestroy() {

		super.onDestroy();
	}

	
}
