/*
 * Static information screen for the burn-after-reading feature: it sets the layout, titles the top
 * bar, hides the right icon and closes on the back icon, with no data loaded or sent.
 */
package com.alrerex.mobile.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alrerex.mobile.R;

import roboguice.inject.InjectView;

public class BurnReadingActivity extends LxBaseActivity {

	@InjectView(R.id.whisper_mainactivity_top_left_iv)
	private ImageView leftIV;
	@InjectView(R.id.whisper_mainactivity_top_right_iv)
	private ImageView rightIV;
	@InjectView(R.id.whisper_mainactivity_top_center_tv)
	private TextView centerTV;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.burn_reading);
		initView();

	}

	private void initView() {

		// These injected views exist only after setContentView, which is why initView runs after
		// it in onCreate.
		leftIV.setImageResource(R.drawable.lx_btn_back_normal);
		rightIV.setVisibility(View.GONE);
		centerTV.setText(getString(R.string.burn_after_reading));

		leftIV.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				BurnReadingActivity.this.finish();
			}
		});
	}
}
