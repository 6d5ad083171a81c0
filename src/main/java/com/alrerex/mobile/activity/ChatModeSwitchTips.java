/*
 * One-off tip about switching chat mode; the flag is set to false in onCreate, so the tip counts
 * as seen once opened, even if the user leaves without tapping.
 */
package com.alrerex.mobile.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.alrerex.mobile.R;
import com.alrerex.mobile.util.UserInfoUtil;

import roboguice.inject.InjectView;

public class ChatModeSwitchTips extends LxBaseActivity {

	@InjectView(R.id.Know_button)
	private Button btn;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set before setContentView so the layout inflates with the Transparent style.
		this.setTheme(R.style.Transparent);
		setContentView(R.layout.chat_switch_mode_tips);
		btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		UserInfoUtil.setShowSwitchModeTips(getBaseContext(), false);
	}

}
