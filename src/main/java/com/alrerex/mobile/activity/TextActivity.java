/*
 * Bare activity that only displays the user-info settings layout, with no data or listeners
 * attached.
 */
package com.alrerex.mobile.activity;

import android.app.Activity;
import android.os.Bundle;

import com.alrerex.mobile.R;

public class TextActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lx_setting_user_info);
	}

}
