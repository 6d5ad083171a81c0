/*
 * Lets the user set a private-space password of at least four characters by typing it twice, then
 * sends its MD5 hash to the server. Text watchers on both fields give live feedback, and the
 * top-right view runs validation and the upload. A successful upload stores the hash locally and
 * shows a dialog. A RESULT_OK result carrying the dialog's request code then opens the private
 * share area and closes this screen.
 */
package com.alrerex.mobile.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alrerex.mobile.R;
import com.alrerex.mobile.common.LxLog;
import com.alrerex.mobile.dataprovider.WhisperDataPrivoder;
import com.alrerex.mobile.dataprovider.entity.RequestParams;
import com.alrerex.mobile.dataprovider.entity.ResponseResult;
import com.alrerex.mobile.dataprovider.network.ResponseListener;
import com.alrerex.mobile.util.MD5;
import com.alrerex.mobile.util.PrivateSettingUtils;
import com.alrerex.mobile.util.UserInfoUtil;

import roboguice.inject.InjectView;

public class SetPrivateSpacePwdActivity extends LxBaseActivity{
	/**
	 * Request code attached to the success dialog; onActivityResult acts only on this code.
	 */
	private static final int REQUEST_INTO_PRI_SHARE_ZOON=0x111;
	
	@InjectView(R.id.whisper_mainactivity_top_center_tv)
	private TextView titleTv;
	
	@InjectView(R.id.whisper_mainactivity_top_left_iv)
	private ImageView topLeftIv;
	
	@InjectView(R.id.whisper_mainactivity_top_right_iv)
	private ImageView topRightIv;
	
	@InjectView(R.id.top_layout_left_view)
	private View topLeftView;
	
	@InjectView(R.id.top_layout_right_view)
	private View topRightView;
	
	@InjectView(R.id.loadingView)
	private ProgressBar loadingView;
	
	@InjectView(R.id.input_pwd_et)
	private EditText firstInputEt;
	
	@InjectView(R.id.input_ok_iv)
	private ImageView inputOkIv;
	
	@InjectView(R.id.again_input_ok_iv)
	private ImageView againInputOkIv;
	
	@InjectView(R.id.again_input_pwd_et)
	private EditText confirmInputEt;
	
	@InjectView(R.id.has_set_pwd__tips_tv)
	private TextView setPwdTipsTv;
	
	/**
	 * Top-left view leaves without saving; top-right view validates the two fields and uploads.
	 */
	View.OnClickListener mClickListener=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch(v.getId()){
			   case R.id.top_layout_left_view:
				   finish();
				   break;
			   case R.id.top_layout_right_view:
				   savePwdAndDoNext();
				   break;
			}
		}
	};
	
	/**
	 * Shows the tick once the first field reaches 4 characters (the same minimum savePwdAndDoNext
	 * enforces) and hides it below that.
	 */
	TextWatcher mFirstInputWatcher=new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			if(s.length()>=4){
				inputOkIv.setVisibility(View.VISIBLE);
				inputOkIv.setImageResource(R.drawable.lx_icon_right);
			}else{
				inputOkIv.setVisibility(View.GONE);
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
	 * Reads both fields, not just s, so a 4+ character confirmation shows a tick only if it equals
	 * the first field, e.g. "1234" against "1235" shows the error icon. Editing the first field
	 * alone does not refresh this icon.
	 */
	TextWatcher mAgainInputWatcher=new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			String firstInputPwd=firstInputEt.getText().toString();
			String againInputPwd=confirmInputEt.getText().toString();
			if(s.length()>=4){
				againInputOkIv.setVisibility(View.VISIBLE);
				if(firstInputPwd.equals(againInputPwd)){
					againInputOkIv.setImageResource(R.drawable.lx_icon_right);
				}else{
					againInputOkIv.setImageResource(R.drawable.lx_icon_error);
				}
			}else{
				againInputOkIv.setVisibility(View.GONE);
			}
			
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_private_space_layout);
		setupViews();
		setupListeners();
	}
	
	private void setupListeners(){
		topLeftView.setOnClickListener(mClickListener);
		topRightView.setOnClickListener(mClickListener);
		firstInputEt.addTextChangedListener(mFirstInputWatcher);
		confirmInputEt.addTextChangedListener(mAgainInputWatcher);
	}

	
	private void setupViews(){
		// The layout also serves the not-yet-set case, so that tip is hidden and the already-set
		// tip is shown instead.
		findViewById(R.id.no_set_pwd_tips_tv).setVisibility(View.GONE);
		titleTv.setText(getString(R.string.reset_pri_zoon_pwd_title));
		topLeftIv.setImageResource(R.drawable.lx_btn_back_normal);
		topRightIv.setImageResource(R.drawable.tringt__arrow);
		setPwdTipsTv.setVisibility(View.VISIBLE);
		setPwdTipsTv.setText(getString(R.string.reset_pwd_tips));
		firstInputEt.setHint(getString(R.string.set_pwd_hint));
		confirmInputEt.setHint(getString(R.string.again_input_pwd_hint));
	}
	
	
	private void savePwdAndDoNext(){
		String firstInpuPwd=firstInputEt.getText().toString();
		String secondInputPwd=confirmInputEt.getText().toString();
		// Only the first field's length is checked; if it passes, the equality check below also
		// covers the confirmation's length.
		if(firstInpuPwd.length()<4){
			toast(getString(R.string.set_pwd_hint));
			return;
		}
		// On a mismatch, only a dialog is shown and nothing is sent; on a match, the plain text
		// goes to uploadPwdToServer, which hashes it.
		if(!firstInpuPwd.equals(secondInputPwd)){
			AlertDialogManager.DialogInfo mDialogInfo=buildPwdNotSameDlgInfo();
			AlertDialogManager.showConfirmOrCancelDialog(SetPrivateSpacePwdActivity.this, mDialogInfo);
		}else{
			uploadPwdToServer(firstInpuPwd);
		}
		
	}
	
	
	/**
	 * Single-button dialog telling the user the two entries differ.
	 */
	private AlertDialogManager.DialogInfo buildPwdNotSameDlgInfo(){
		AlertDialogManager.DialogInfo mDialogInfo=new AlertDialogManager.DialogInfo();
		mDialogInfo.positiveButton=getString(R.string.confirm);
		mDialogInfo.content=getString(R.string.againPassNo);
		mDialogInfo.callBackclass = this.getClass();
		return mDialogInfo;
	}
	
	private AlertDialogManager.DialogInfo buildSucDlgInfo(){
		AlertDialogManager.DialogInfo mDialogInfo=new AlertDialogManager.DialogInfo();
		mDialogInfo.content=getString(R.string.pwd_set_succeed);
		mDialogInfo.positiveButton=getString(R.string.ok);
		mDialogInfo.callBackclass = this.getClass();
		// The request code lets onActivityResult tell this dialog's result apart from others.
		mDialogInfo.requestCode=REQUEST_INTO_PRI_SHARE_ZOON;
		return mDialogInfo;
	}
	
	@Override
		protected void onActivityResult(int requestCode, int resultCode,
				Intent data) {
			// Both conditions must hold; any other result just falls through to the superclass.
			if(resultCode==RESULT_OK && requestCode==REQUEST_INTO_PRI_SHARE_ZOON){
				PrivateSettingUtils.intoPriShareZoon(this);
				finish();
			}
			super.onActivityResult(requestCode, resultCode, data);
		}

	/**
	 * Called only after the server accepts, with the MD5 hex string rather than the typed text.
	 */
	private void savePwd(String firstInpuPwd){
		UserInfoUtil.setPrivateSpacePwd(this,firstInpuPwd);
	}

	private void uploadPwdToServer(String pwd){
		String pwdMd5=MD5.getMD5(pwd);
		// Final copy so the anonymous listener below can capture the hash.
		final String pwdMd5copy=pwdMd5;
		RequestParams mParams=new RequestParams(this);
		mParams.put("v", "2.2");
		mParams.put("uid", UserInfoUtil.getUserId(this));
		mParams.put("privateboxpw", pwdMd5);
		// The server receives only the MD5 of the password, along with the user id and the "v"
		// parameter.
		WhisperDataPrivoder.executeNetworkApi("setPrivateBoxPW", mParams, new ResponseListener() {
			@Override
			public void onResponse(ResponseResult result) {
				 // Only status 2000 counts as success; any other status does nothing, so the
				 // screen stays open with no message.
				 if(result.status==2000){
					 savePwd(pwdMd5copy);
					 AlertDialogManager.DialogInfo mDialogInfo=buildSucDlgInfo();
					 AlertDialogManager.showConfirmOrCancelDialog(SetPrivateSpacePwdActivity.this, mDialogInfo);
				 }
			}
			
			@Override
			public void onFailure(int statusCode, String detailMessage) {
				// Transport failures are only logged; the user sees no feedback.
				LxLog.e(TAG, detailMessage);
			}
		});
		
		
		
	}

}
