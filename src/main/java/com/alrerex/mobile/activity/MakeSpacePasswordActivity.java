/*
 * Lets the user change the private-space password. The typed current password must hash to the
 * stored value, and the two new entries must match and be at least six characters long, before
 * anything is sent to the server. Two text watchers show live feedback icons while the user types.
 * The done icon's click handler runs the checks and sends MD5 hashes of the old and new passwords.
 * On a 2000 status it stores the new hash locally and closes the screen.
 */
package com.alrerex.mobile.activity;

import android.os.Bundle;
import android.text.Editable;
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
import com.alrerex.mobile.util.MD5;
import com.alrerex.mobile.util.UserInfoUtil;

import roboguice.inject.InjectView;

public class MakeSpacePasswordActivity extends LxBaseActivity {
	@InjectView(R.id.progressBar)
	private ProgressBar progressBar;
	@InjectView(R.id.whisper_mainactivity_top_left_iv)
	private ImageView leftIV;
	@InjectView(R.id.whisper_mainactivity_top_center_tv)
	private TextView  centerTV;
	@InjectView(R.id.whisper_mainactivity_top_right_iv)
	private ImageView rightIV;
	@InjectView(R.id.new_password_edit)
	private EditText  newPassword;
	@InjectView(R.id.confirm_password_edit)
	private EditText  confirmPassword;
	@InjectView(R.id.new_password_correct)
	private ImageView correctIV;
	@InjectView(R.id.delete_imageview)
	private ImageView deleteIV;
	@InjectView(R.id.alarm_linlayout)
	private LinearLayout alarm;
	String password;
	@InjectView(R.id.now_password_edit)
	private EditText nowPasswodr;
	/**
	 * Trimmed contents of the two new-password fields. The click handler and the confirm watcher
	 * each refill them from the edit fields before using them.
	 */
	private String firstInputPwd = "";
	private String againInputPwd = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.make_space_password_layout);
		initData();
		setListener();
	}
	private void initData() {
		leftIV.setImageResource(R.drawable.lx_btn_back_normal);
		// 设置中屏的内容
		centerTV.setText(getString(R.string.make_private_space_password));
		// 设置右边键的图标
		rightIV.setImageResource(R.drawable.lx_icon_done);
		//第一次新输入密码
		newPassword.addTextChangedListener(mFirstInputWatcher);
		// 再次输入密码
		confirmPassword.addTextChangedListener(mAgainInputWatcher);
	}
	private void setListener() {
		leftIV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		rightIV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The stored value is kept in MD5 form, as the save step below shows, so the typed
				// current password is hashed with MD5.getMD5 before the comparison. A mismatch
				// shows the password_error toast and sends nothing.
				String oldPassword = UserInfoUtil.getPrivateSpacePwd(getApplicationContext());
				String loaclpassword = nowPasswodr.getText().toString().trim();
				firstInputPwd = newPassword.getText().toString().trim();
				againInputPwd = confirmPassword.getText().toString().trim();
				if(oldPassword.equals(MD5.getMD5(loaclpassword))){ 
				  // The length must exceed 5, so "abc123" (6 characters) passes while "abc12" is
				  // rejected. Both a short password and differing entries show the same
				  // againPassNo toast.
				  if ((firstInputPwd != null) && (againInputPwd != null)
					&& (firstInputPwd.length() > 5)&& (firstInputPwd.equals(againInputPwd))) {   
						RequestParams params = new RequestParams(getBaseContext());
						params.put("userid",UserInfoUtil.getUserId(getBaseContext()));
						// Both password fields sent to the server are hashes: the stored value as
						// oldpassword and the MD5 of the new entry as newpassword.
						params.put("oldpassword",oldPassword);
						params.put("v", "2.2");
						params.put("newpassword",MD5.getMD5(firstInputPwd));
					    
				     WhisperDataPrivoder.executeNetworkApi("modifyPrivateBoxPW", params, new ResponseListener() {
							
							@Override
							public void onResponse(ResponseResult result) {
								 if(result.status == 2000){
									 // Only a 2000 status replaces the local hash, keeping it in
									 // step with the server. Any other status, or a network
									 // failure, leaves the old password in force.
									 UserInfoUtil.setPrivateSpacePwd(MakeSpacePasswordActivity.this,MD5.getMD5(firstInputPwd));
									progressBar.setVisibility(View.GONE);
									toast(getString(R.string.setting_ok));
									finish();
								}else{
									toast(getString(R.string.setting_faile));
									progressBar.setVisibility(View.GONE);
								}
							}
							
							@Override
							public void onFailure(int statusCode, String detailMessage) {
								toast(getString(R.string.setting_faile));
								progressBar.setVisibility(View.GONE);
							}
						});
				}else {
					   toast(getString(R.string.againPassNo));	
				} 
				}else{
					toast(getString(R.string.password_error));  
				}
			}
		});
	}

	/**
	 * A length hint only: the check icon appears once the first field holds 4 or more characters,
	 * and it says nothing about a match. Submission applies its own length and match checks.
	 */
	TextWatcher mFirstInputWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			if (s.length() >= 4) {
				correctIV.setVisibility(View.VISIBLE);
				correctIV.setImageResource(R.drawable.lx_icon_right);
			} else {
				correctIV.setVisibility(View.GONE);
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};

	/**
	 * Reads both trimmed fields rather than s, so the confirm text is judged against the first
	 * field as it stands now. The icon appears once the confirm field holds 5 or more characters:
	 * right when the two match, error otherwise, so "secret1" against "secret2" shows error.
	 */
	TextWatcher mAgainInputWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			firstInputPwd = newPassword.getText().toString().trim();
			againInputPwd = confirmPassword.getText().toString().trim();
			if (s.length() > 4) {
				deleteIV.setVisibility(View.VISIBLE);
				if (firstInputPwd.equals(againInputPwd))
					deleteIV.setImageResource(R.drawable.lx_icon_right);
				else
					deleteIV.setImageResource(R.drawable.lx_icon_error);
			} else {
				deleteIV.setVisibility(View.GONE);
			}
		}
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}
		@Override
		public void afterTextChanged(Editable s) {
			
		}
	};
}
