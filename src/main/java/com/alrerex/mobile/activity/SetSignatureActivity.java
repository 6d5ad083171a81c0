/*
 * Edits the user's signature, showing its length in GBK bytes out of 80, and saves it through the
 * user-info API. The field starts with the stored signature and its byte count. The right icon
 * checks connectivity first, closes without a request if the text is unchanged, and otherwise
 * posts the new text. It stores the text locally and closes only when the status is 2000. When
 * offline, a hint layout is shown and dismissed after a delay.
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
 * 个性签名功能
 */
public class SetSignatureActivity extends LxBaseActivity{
	@InjectView(R.id.whisper_mainactivity_top_center_tv)
	private TextView centerTV;
	@InjectView(R.id.whisper_mainactivity_top_left_iv)
	private ImageView leftIV;
		@InjectView(R.id.whisper_mainactivity_top_right_iv)
	private ImageView rightIV;
		@InjectView(R.id.user_set_nickname_Edt)
	private EditText editor;
	@InjectView(R.id.inputconunt)
	private TextView writeMaxTV;
	@InjectView(R.id.progressBar)
	private ProgressBar progressBar;
	/**
	 * Not injected; looked up by id inside initData.
	 */
	private LinearLayout network_error_hint_friend_layout;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setsignature_layout);
		initData();
		}
	private void initData() {
		String data =UserInfoUtil.getSignature(getApplicationContext());
		editor.setText(data);
		// Character count is only the fallback if GBK is unavailable; normally the GBK byte count
		// replaces it, so two CJK characters show as 4, not 2.
		int len = data.length();
		try {
			len = data.getBytes("GBK").length;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		writeMaxTV.setText(len + "/80");
		leftIV.setImageResource(R.drawable.lx_btn_back_normal);
		rightIV.setImageResource(R.drawable.right);
		centerTV.setText(getString(R.string.signature_name));
		network_error_hint_friend_layout=(LinearLayout)findViewById(R.id.network_error_hint_friend_layout);
		// The comparison with the stored signature makes an unchanged text a plain close, with no
		// network call.
		rightIV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final String signatureEdit = editor.getText().toString();
				if (AppInfoUtil.isNetworkAvailable(getApplicationContext())) {
					network_error_hint_friend_layout.setVisibility(View.GONE);
					if (!UserInfoUtil.getSignature(getBaseContext()).equals(signatureEdit)) {
						// Spinner stays visible on success because the activity finishes; both
						// failure paths hide it again.
						progressBar.setVisibility(View.VISIBLE);
						RequestParams params=new RequestParams(getBaseContext());
						params.put("userid", UserInfoUtil.getUserId(getBaseContext()));
						params.put("signature",signatureEdit);
						WhisperDataPrivoder.executeNetworkApi("/rest/2.3/user/updateUserInfo", params, new ResponseListener() {		
							@Override
							public void onResponse(ResponseResult result) {
								
								if (result.status == 2000) {
									UserInfoUtil.setSignature(getApplicationContext(), signatureEdit);
									toast(getString(R.string.setting_ok));
									finish();
								}
								else{
									progressBar.setVisibility(View.GONE);
									toast(getString(R.string.setting_faile));
								}
								
							}
							@Override
							public void onFailure(int statusCode, String detailMessage) {
								progressBar.setVisibility(View.GONE);
								toast(getString(R.string.setting_faile));
							}
							});
						} else {
							finish();
						}
					}
				 else {
						// Offline: nothing is sent, and the hint is scheduled to hide after 2000.
						network_error_hint_friend_layout.setVisibility(View.VISIBLE);
						AlrerexUtil.dismissHintAfterTime(network_error_hint_friend_layout, 2000);
					}
			}
		});
		leftIV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		editor.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before,int count) {
			}
			public void beforeTextChanged(CharSequence s, int start,int count, int after) {
			}
			public void afterTextChanged(Editable s) {
				String temp = editor.getText().toString();
				// Empty text returns early, since taking the last character below would fail on an
				// empty string.
				if (temp.length() == 0) {
					writeMaxTV.setText("0/80");
					return;
				}
                // The counter is only recalculated when the last character is printable ASCII
                // (codes 32 to 126). Otherwise, for example after typing a CJK character, it keeps
                // its previous value.
                String tem = temp.substring(temp.length() - 1, temp.length());
                int mid = (int) tem.toCharArray()[0];
                if (mid < 32 || mid > 126) {
                } else {
                    try {
                        // Counts the whole text in GBK bytes, e.g. "ab" gives 2/80.
                        int i = editor.getText().toString().getBytes("GBK").length;
                        writeMaxTV.setText(i + "/" + 80);
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }	
				}
		});
		// setFilters replaces the whole filter array, so the second call below leaves one
		// CustomByteLengthFilter(80) in place.
		editor.setFilters(new InputFilter[]{new CustomByteLengthFilter(80)});
		InputFilter[] filters = {new CustomByteLengthFilter(80)};
        editor.setFilters(filters);
	}
}
