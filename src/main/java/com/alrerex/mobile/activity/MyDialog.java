/*
 * Shows a dimmed, dialog-like screen with three choices: take a photo, pick one from local
 * storage, or cancel. The first two call static methods on SettingActivity.Setting, and every
 * choice then closes the screen through the trailing finish().
 */
package com.alrerex.mobile.activity;

import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.alrerex.mobile.R;

import roboguice.inject.InjectView;

public class MyDialog extends LxBaseActivity {
	@InjectView(R.id.textDia)
	private TextView textDia;
	@InjectView(R.id.textTel)
	private TextView textTel;
	@InjectView(R.id.textCancel)
	private TextView textCancel;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_setting);

		// Dims the window behind to half strength. dimAmount only takes effect with
		// FLAG_DIM_BEHIND set, which is added on the next lines.
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.dimAmount = 0.5f;
		getWindow().setAttributes(lp);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		textDia.setOnClickListener(this);
		// 设置点击事件
		textTel.setOnClickListener(this);
		// 设置点击事件
		textCancel.setOnClickListener(this);


	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.textDia:
			SettingActivity.Setting.doTakePhoto();
			break;
		case R.id.textTel:
			SettingActivity.Setting.doPickPhotoFromLocal();
			break;
		case R.id.textCancel:
			finish();
			break;
		default:
			break;
		}
		finish();
		super.onClick(v);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
