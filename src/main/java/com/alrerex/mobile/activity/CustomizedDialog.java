/*
 * Shows a dimmed, dialog-style screen built from a DialogInfo passed in the "dialog_info" extra.
 * The dialog type picks the layout, and the title, content and button texts fill their views, with
 * empty ones hidden. Positive returns RESULT_OK with an intent aimed at the info's callback class,
 * negative returns RESULT_CANCELED, and any click closes the screen.
 */
package com.alrerex.mobile.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.alrerex.mobile.R;

import roboguice.inject.InjectView;

public class CustomizedDialog extends LxBaseActivity {
	@InjectView(R.id.titleTv)
	private TextView titleTv;
	@InjectView(R.id.contentTv)
	private TextView contentTv;
	@InjectView(R.id.negativeBtn)
	private TextView negativeBtn;
	@InjectView(R.id.positiveBtn)
	private TextView positiveBtn;

	private AlertDialogManager.DialogInfo mDialogInfo;
	private int operationItemPosition;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// initData must run first, because choosing the layout and filling the views both read
		// mDialogInfo.
		initData();
		setupContentViewByType(mDialogInfo.dlgType);
		setupViews();
		addListeners();
	}

	private void setupContentViewByType(int dlgType) {
		switch (dlgType) {
		// Type 1 uses the registration-success layout; every other value falls back to the general
		// layout.
		case 1:
			setContentView(R.layout.customize_dialog_registersuccess);
			break;
		default:
			setContentView(R.layout.customize_dialog_layout);
			break;
		}

	}

	private void addListeners() {
		positiveBtn.setOnClickListener(mListener);
		negativeBtn.setOnClickListener(mListener);
	}

	private void initData() {
		mDialogInfo = (AlertDialogManager.DialogInfo) getIntent().getSerializableExtra(
				"dialog_info");
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		// Dims what lies behind to half strength so the screen looks like a dialog over the
		// caller.
		lp.dimAmount = 0.5f;
		getWindow().setAttributes(lp);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
	}

	private void setupViews() {

		setViewVisiblity(mDialogInfo.title, titleTv);
		setViewVisiblity(mDialogInfo.content, contentTv);
		setViewVisiblity(mDialogInfo.negativeButton, negativeBtn);
		setViewVisiblity(mDialogInfo.positiveButton, positiveBtn);
	}

	private void setViewVisiblity(String text, TextView view) {
		// Null or empty text hides the view; the view is never made visible here, so otherwise it
		// keeps the layout's own visibility.
		if (TextUtils.isEmpty(text)) {
			view.setVisibility(View.GONE);
		} else {
			view.setText(text);
		}
	}

	private View.OnClickListener mListener = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
			// 点击确定按钮,销毁对话框
			case R.id.positiveBtn:
				// 返回调用者所需数据
				Intent mIntent = new Intent(CustomizedDialog.this,
						mDialogInfo.callBackclass);
				operationItemPosition = mDialogInfo.operateItemPosition;
				// -1 marks that no list item is involved; a position such as 3 is returned under
				// "operate_item_position".
				if (operationItemPosition != -1) {
					mIntent.putExtra("operate_item_position",
							operationItemPosition);
				}
				setResult(RESULT_OK, mIntent);
				break;
			// 点击取消按钮,销毁对话框
			case R.id.negativeBtn:
				setResult(RESULT_CANCELED);
				break;
			}
			// Reached for every click, so even an unmatched view closes the dialog, with whatever
			// result was last set.
			finish();
		}
	};
}
