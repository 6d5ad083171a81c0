/*
 * Shows the mail address stored for the user and unbinds it on request. The remove button sends
 * the user id and that address to the unBingMail call. On status 2000 the stored address is
 * cleared and the screen closes; any other status or a failure shows a toast and keeps the screen
 * open. The back icon closes the screen without a request.
 */
package com.alrerex.mobile.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alrerex.mobile.R;
import com.alrerex.mobile.dataprovider.WhisperDataPrivoder;
import com.alrerex.mobile.dataprovider.entity.RequestParams;
import com.alrerex.mobile.dataprovider.entity.ResponseResult;
import com.alrerex.mobile.dataprovider.network.ResponseListener;
import com.alrerex.mobile.util.UserInfoUtil;

import roboguice.inject.InjectView;

public class RemoveEmileActivity extends LxBaseActivity {
	@InjectView(R.id.whisper_mainactivity_top_center_tv)
	private TextView centerTV;
	@InjectView(R.id.whisper_mainactivity_top_left_iv)
	private ImageView leftIV;
	@InjectView(R.id.whisper_mainactivity_top_right_iv)
	private ImageView rightIV;
	@InjectView(R.id.user_set_nickname_Edt)
	private TextView emailTV;
	@InjectView(R.id.remove_bind)
	private Button removeBT;
	@InjectView(R.id.progressBar)
	private ProgressBar progressBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.remove_email_layout);
		initData();
		addListener();
	}

	private void initData() {
		leftIV.setImageResource(R.drawable.lx_btn_back_normal);
		rightIV.setVisibility(View.GONE);
		centerTV.setText(getString(R.string.set_binding_email));
		// The address shown is read from the local store, the same value the remove request sends.
		emailTV.setText(UserInfoUtil.getUserMail(getApplicationContext()));
	}

	private void addListener() {
		leftIV.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		removeBT.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Both values are read from the local store at tap time, not from the displayed
				// text.
				RequestParams params = new RequestParams(getBaseContext());
				params.put("userid",
						UserInfoUtil.getUserId(getBaseContext()));
				params.put("v", "2.2");
				params.put(
						"mail",
						UserInfoUtil
								.getUserMail(getApplicationContext()));
				WhisperDataPrivoder.executeNetworkApi(
						"unBingMail", params,
						new ResponseListener() {
							@Override
							public void onResponse(ResponseResult result) {
								// Only 2000 counts as success. The local address is cleared to an
								// empty string before finishing, so screens that read it later see
								// no address.
								if (result.status == 2000) {
									UserInfoUtil
											.setUserMail(
													getApplicationContext(), "");
									progressBar.setVisibility(View.GONE);
									toast(getString(R.string.setting_ok));
									finish();
								} else {
									toast(getString(R.string.setting_faile));
									progressBar.setVisibility(View.GONE);
								
								}

							}

							/**
							 * 执行失败调用监听器
							 */
							@Override
							public void onFailure(int statusCode,
									final String detailMessage) {
								// Network or execution failures get the same toast as a non-2000
								// status and also leave the stored address unchanged.
								toast(getString(R.string.setting_faile));
								progressBar.setVisibility(View.GONE);
							}

						});
			}
		});
	}
}
