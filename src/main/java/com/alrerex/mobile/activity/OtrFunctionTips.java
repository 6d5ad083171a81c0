/*
 * Shows a one-screen tip with a try button that closes it and an underlined read-more link that
 * opens BurnReadingActivity.
 */
package com.alrerex.mobile.activity;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.alrerex.mobile.R;
import com.alrerex.mobile.util.UserInfoUtil;

import roboguice.inject.InjectView;

public class OtrFunctionTips extends LxBaseActivity{
	
	@InjectView(R.id.try_button)
	private Button btn;
	
	@InjectView(R.id.read_more)
	private TextView tv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The theme is applied before setContentView so that the inflated layout uses it.
		setTheme(R.style.Transparent);
		setContentView(R.layout.otr_function_tips);
		tv.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		
		btn.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		// The show-tips preference is cleared as soon as the screen opens, whether or not either
		// control is tapped.
		UserInfoUtil.setShowOtrTips(getBaseContext(), false);
		tv.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				startActivity(new Intent(getBaseContext(),BurnReadingActivity.class));
			}
		});
	}

}
