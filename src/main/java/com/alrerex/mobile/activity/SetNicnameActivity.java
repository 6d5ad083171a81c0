/*
 * Edits the user's nickname, shows a byte counter out of 20 and sends the new name to the server
 * when the right header icon is tapped. If the text matches the stored name, the screen just
 * closes without a request. Otherwise a status of 2000 saves the name locally and closes the
 * screen, and any other result leaves the user on the screen to try again. Input length is capped
 * by CustomByteLengthFilter(20).
 */
package com.alrerex.mobile.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alrerex.mobile.R;
import com.alrerex.mobile.dataprovider.WhisperDataPrivoder;
import com.alrerex.mobile.dataprovider.entity.RequestParams;
import com.alrerex.mobile.dataprovider.entity.ResponseResult;
import com.alrerex.mobile.dataprovider.network.ResponseListener;
import com.alrerex.mobile.util.AppInfoUtil;
import com.alrerex.mobile.util.CustomByteLengthFilter;
import com.alrerex.mobile.util.AlrerexUtil;
import com.alrerex.mobile.util.UserInfoUtil;

import java.io.UnsupportedEncodingException;

import roboguice.inject.InjectView;

/**
 * 修改昵称
 * 
 */
public  class SetNicnameActivity extends LxBaseActivity {

	@InjectView(R.id.whisper_mainactivity_top_left_iv)
	private ImageView leftIV;

	@InjectView(R.id.whisper_mainactivity_top_right_iv)
	private ImageView rightIV;

	@InjectView(R.id.whisper_mainactivity_top_center_tv)
	private TextView centerTV;

	@InjectView(R.id.inputconunt)
	private TextView writeMaxTV;

	@InjectView(R.id.user_set_nickname_Edt)
	private EditText editor;

	private LinearLayout network_error_hint_friend_layout;
	
	@InjectView(R.id.progressBar)
	private ProgressBar progressBar;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setnickname_layout);
		initData();
	}

	private void initData() {
		leftIV.setImageResource(R.drawable.lx_btn_back_normal);
		rightIV.setImageResource(R.drawable.right);
		centerTV.setText(getString(R.string.user_info_nick_name));
		// Pre-fills the editor with the stored name. The unchanged-name check on save compares
		// against that same stored value.
		editor.setText(UserInfoUtil.getUserName(getApplicationContext()));
		network_error_hint_friend_layout = (LinearLayout) findViewById(R.id.network_error_hint_friend_layout);

		rightIV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				if (AppInfoUtil.isNetworkAvailable(getApplicationContext())) {
					network_error_hint_friend_layout.setVisibility(View.GONE);
					// Compares against the stored name, so tapping save without edits closes the
					// screen without a network call.
					if (!UserInfoUtil.getUserName(getBaseContext()).equals(editor.getText().toString())) {
						progressBar.setVisibility(View.VISIBLE);
						RequestParams params = new RequestParams(getBaseContext());
						params.put("userid", UserInfoUtil.getUserId(getBaseContext()));
						params.put("nickName", editor.getText().toString());
						WhisperDataPrivoder.executeNetworkApi("/rest/2.3/user/updateUserInfo", params,
								new ResponseListener() {
							@Override
							public void onResponse(final ResponseResult result) {
								if (result.status == 2000) {
									// Reads the editor again when the response arrives, so what is
									// saved is the text at that moment.
									UserInfoUtil.setUserName(getApplicationContext(), editor.getText()
											.toString());
									toast(getString(R.string.setting_ok));
									progressBar.setVisibility(View.GONE);
									finish();
								} else {
									toast(getString(R.string.setting_faile));
									progressBar.setVisibility(View.GONE);
								}
							}

							@Override
							public void onFailure(final int statusCode, final String detailMessage) {
								toast(getString(R.string.setting_faile));
								progressBar.setVisibility(View.GONE);
							}
						});
					} else {
						finish();
					}
				} else {
					network_error_hint_friend_layout.setVisibility(View.VISIBLE);
					AlrerexUtil.dismissHintAfterTime(network_error_hint_friend_layout, 2000);
				}
			}
		});

		leftIV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				finish();
			}
		});

		editor.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {

			}

			@Override
			public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
				

			}

			@Override
			public void afterTextChanged(final Editable s) {
				String temp = editor.getText().toString();
				// Empty text resets the counter directly. This also avoids the substring below,
				// which needs at least one character.
				if (temp.length() == 0) {
					writeMaxTV.setText("0/20");
					return;
				}
				String tem = temp.substring(temp.length()-1, temp.length());
					char[] temChar = tem.toCharArray();
					// The counter is refreshed only when the last character is printable ASCII (32
					// to 126). After a non-ASCII character it keeps its previous value.
					int mid=temChar[0];
					if(mid>=32 && mid<= 126){
					try {
						// Counts GBK bytes, where ASCII takes one byte and common Chinese
						// characters take two. For example, "ab" gives 2, so the counter shows
						// "2/20".
						int i=editor.getText().toString().getBytes("GBK").length;
						writeMaxTV.setText(i+"/"+20);
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					}

			}
		});

		// setFilters replaces the whole filter array, so after the second call the editor ends up
		// with a single CustomByteLengthFilter(20).
		editor.setFilters(new InputFilter[] { new CustomByteLengthFilter(20) });
		InputFilter[] filters = new InputFilter[1];
		filters[0] = new CustomByteLengthFilter(20);
		editor.setFilters(filters);

	}
}
