/*
 * Runs the PIN verification step for a phone number. onCreate reads the country code and number
 * from the launching intent and starts a 60-second countdown that hides the resend button. It then
 * wires the header buttons. The right header button checks the typed code and posts it to
 * verifyUserPIN, and the response status decides which screen opens next, carrying the country,
 * number and PIN as extras. While the screen is resumed, an SMS receiver pulls a four-digit code
 * from matching messages and submits it. The resend button asks for a new PIN and restarts the
 * timer on success, and dialog choices return through onActivityResult.
 */
package com.alrerex.mobile.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.telephony.SmsMessage;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alrerex.mobile.Application;
import com.alrerex.mobile.R;
import com.alrerex.mobile.common.GloableConfig;
import com.alrerex.mobile.common.GlobalVar;
import com.alrerex.mobile.dataprovider.WhisperDataPrivoder;
import com.alrerex.mobile.dataprovider.entity.RequestParams;
import com.alrerex.mobile.dataprovider.entity.ResponseResult;
import com.alrerex.mobile.dataprovider.entity.UserInfoVO;
import com.alrerex.mobile.dataprovider.network.ResponseListener;
import com.alrerex.mobile.util.AppInfoUtil;
import com.alrerex.mobile.util.UserInfoUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EnterVerifyPinCodeActivity extends LxBaseActivity {
	private TextView title;
	private String mRetrievePass;
	private String mCurrentCountryCode;
	private String mCurrentTelNum;
	private String mAutoLogin;
	private View mLoadingView;
	private EditText pinCode1;
	private Button mNextBtn;
	private boolean isModifyTelNum = false;

	private LinearLayout headrelaleft;

	private LinearLayout headrelaRight;

	private TimeCount time;

	private TextView mTimerView;

	private PinCodeReceiver pinCodeReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.enter_verification_code);
		Bundle data = getIntent().getExtras();
		// getExtras() must be non-null here, and getInt gives 0 when the extra is absent, so a
		// missing country code is sent as "0".
		mCurrentCountryCode = String.valueOf(data.getInt("key_curr_country"));
		mCurrentTelNum = data.getString("key_curr_telnum");
		isModifyTelNum = data.getBoolean("key_modify_num", false);
		// The timer is started before initViews, yet its callbacks use views found there;
		// CountDownTimer delivers onTick through a Handler message, which runs only after onCreate
		// returns.
		setCountDownStatus();
		initViews();
	}

	/**
	 * Registered in onResume and unregistered in onPause, so SMS codes are filled in only while
	 * the screen is visible; nulling the field keeps each register paired with one unregister.
	 */
	private void initReceiver() {
		pinCodeReceiver = new PinCodeReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("android.provider.Telephony.SMS_RECEIVED");
		registerReceiver(pinCodeReceiver, filter);
	}

	@Override
	protected void onResume() {
		super.onResume();
		initReceiver();
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (pinCodeReceiver != null) {
			unregisterReceiver(pinCodeReceiver);
			pinCodeReceiver = null;
		}
	}

	@Override
	protected void onDestroy() {
		// Cancelling stops onTick and onFinish from touching views after the activity is gone.
		time.cancel();
		super.onDestroy();
	}

	private void initViews() {
		title = (TextView) findViewById(R.id.whisper_mainactivity_top_center_tv);
		title.setText(R.string.title_verify_pincode);
		TextView tips = (TextView) findViewById(R.id.verify_pincode_tips);
		tips.setText(String.format(getString(R.string.verify_pincode_tips), mCurrentTelNum));
		mLoadingView = findViewById(R.id.loading_view);

		// 忘记密码--input password
		mRetrievePass = getIntent().getStringExtra("retrievePass");
		mAutoLogin = getIntent().getStringExtra("mAutoLogin");
		// A non-null retrievePass extra replaces the title text; the same field later changes
		// which extras the 2003 branch passes on.
		if (mRetrievePass != null) {
			title.setText(mRetrievePass);
		}
		headrelaleft = (LinearLayout) findViewById(R.id.top_layout_left_view);
		// Both header layouts share the activity's onClick, which routes left to the restart
		// dialog and right to verification.
		headrelaleft.setOnClickListener(this);
		headrelaRight = (LinearLayout) findViewById(R.id.top_layout_right_view);
		headrelaRight.setOnClickListener(this);

		mNextBtn = (Button) findViewById(R.id.next_step);
		pinCode1 = (EditText) findViewById(R.id.verify_code1);
		mTimerView = (TextView) findViewById(R.id.timer);
		// This button appears only after the countdown ends; it requests a new PIN rather than
		// submitting the typed one.
		mNextBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				requestPinCode();
			}
		});
		pinCode1.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				pinCode1.requestFocus();
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		//监听验证码回删
		pinCode1.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				String text = pinCode1.getText().toString().trim();
				if (keyCode == KeyEvent.KEYCODE_DEL ) {
					text.length();
					pinCode1.requestFocus();
				}
				return false;
			}
		});
	}

	private void setCountDownStatus() {
		// The timer is created once and reused, so each start() counts down again from 60000 ms
		// with one tick per second.
		if (time == null) {
			time = new TimeCount(60 * 1000, 1000);
		}
		time.start();
	}

	private void verifyPinCode() {
		if (checkPinCodeNum()) {
			// Disabling the submit button while the request is in flight blocks duplicate
			// submissions; both callbacks turn it back on.
			headrelaRight.setClickable(false);
			mLoadingView.setVisibility(View.VISIBLE);
			RequestParams params = new RequestParams(getBaseContext());
			params.put("v", "2.2");
			params.put("countrycode", mCurrentCountryCode);
			params.put("tel", mCurrentTelNum);
			params.put("imei", GloableConfig.getIMEI(Application.getContext()));
			params.put("verificode", getPinCode());
			params.put("protocaltype", "2");
			// Combines version name and code, e.g. name "1.0" and code 5 give "1.0_5".
			String versioninfo = AppInfoUtil.getAppVersionName(getBaseContext()) + "_" + AppInfoUtil.getAppVersionCode(getBaseContext());
			params.put("clientversion", versioninfo);
			params.put("userid", UserInfoUtil.getUserId(getBaseContext()));
			String api = "verifyUserPIN";
			WhisperDataPrivoder.executeNetworkApi(api, params, new ResponseListener() {
				@Override
				public void onResponse(ResponseResult result) {
					mLoadingView.setVisibility(View.GONE);
					headrelaRight.setClickable(true);
					// The cast relies on this API answering with a UserInfoVO, since userid and
					// setpassword are read from it.
					UserInfoVO userInfo = (UserInfoVO) result;
					// For status 2004 or 2005 the temporary user id is stored and the login flag
					// cleared. With setpassword 1, RegisterTelDialogActivity opens and this screen
					// stays on the back stack. Any other value opens InterPassActivity and
					// finishes this screen.
					if (2004 == result.status || 2005 == result.status) {
						GlobalVar.setTemUserId(userInfo.getUserid());
						UserInfoUtil.setTemUserId(getApplicationContext(), userInfo.getUserid());
						UserInfoUtil.setLogin(Application.getContext(), false);
						boolean isSetPwd=checkIsSetPwd(userInfo.getSetpassword());
							if(isSetPwd){
							Intent intentRegisterTel = new Intent(Application.getContext(),RegisterTelDialogActivity.class);
							intentRegisterTel.putExtra("retrievePass", "registertel");
							intentRegisterTel.putExtra("key_curr_country",mCurrentCountryCode);
							intentRegisterTel.putExtra("key_curr_telnum", mCurrentTelNum);
							intentRegisterTel.putExtra("key_pin_code", getPinCode());
							startActivity(intentRegisterTel);
						}else{
							Intent intentRetrieve = new Intent(Application.getContext(), InterPassActivity.class);
							intentRetrieve.putExtra("retrievePass",getString(R.string.title_PassInter));
							intentRetrieve.putExtra("key_curr_country",mCurrentCountryCode);
							intentRetrieve.putExtra("key_curr_telnum", mCurrentTelNum);
							intentRetrieve.putExtra("key_pin_code", getPinCode());
							startActivity(intentRetrieve);
							finish();
						}

					}  else if (2003 == result.status) {
						UserInfoUtil.setTemUserId(getApplicationContext(), userInfo.getUserid());
						// Both branches open InterPassActivity and finish; only the retrievePass
						// title extra differs, added when either the retrievePass or mAutoLogin
						// extra came in.
						if ((mRetrievePass == null )&&(mAutoLogin == null)) {//如果没有忘记密码设置手机号 则是输入密码
							Intent Passintent = new Intent(Application.getContext(), InterPassActivity.class);
							Passintent.putExtra("key_curr_country",mCurrentCountryCode);
							Passintent.putExtra("key_curr_telnum", mCurrentTelNum);
							Passintent.putExtra("key_pin_code", getPinCode());
							startActivity(Passintent);
							finish();
						} else {
							Intent Passintent = new Intent(Application.getContext(), InterPassActivity.class);
							Passintent.putExtra("retrievePass",getString(R.string.title_PassInter));
							Passintent.putExtra("key_curr_country",mCurrentCountryCode);
							Passintent.putExtra("key_curr_telnum", mCurrentTelNum);
							Passintent.putExtra("key_pin_code", getPinCode());
							startActivity(Passintent);
							finish();
						}
					} else if (3013 == result.status) {// 验证码验证次数过多请重新获取
						toast(R.string.msg_pincode_veri_more);
					}else if(3012 == result.status){
						EnterVerifyOvertime();
					} else {// 验证码验证错误
						EnterVerifyErrorDia();
					}
				}
				// Returns true only for 1; 0 or any other value gives false.
				private boolean checkIsSetPwd(int setpassword) {
					boolean result=false;
					if(setpassword == 1){
						result=true;
					}else{
						result=false;
					}
					return result;
				}

				@Override
				public void onFailure(int statusCode, String detailMessage) {
					headrelaRight.setClickable(true);
					mLoadingView.setVisibility(View.GONE);
					EnterVerifyErrorDia();
				}
			});
		}
	}

	private String getPinCode() {
		// Trimming means spaces around the code affect neither the check nor the value sent.
		String pincode = pinCode1.getText().toString().trim();
		return pincode;
	}

	// 验证码不能为空且只能是数字
	private boolean checkPinCodeNum() {
		// Example: "" shows the empty toast, "12a4" shows the error toast, and "1234" passes.
		// Length is not checked, so "12" is also accepted.
		boolean result = false;
		String pinCode = getPinCode();
		if (TextUtils.isEmpty(pinCode)) {
			Toast.makeText(getApplicationContext(), R.string.msg_pincode_empty, Toast.LENGTH_LONG).show();
		} else if (!TextUtils.isDigitsOnly(pinCode)) {
			Toast.makeText(getApplicationContext(), R.string.msg_pincode_err, Toast.LENGTH_LONG).show();
		} else {
			result = true;
		}
		return result;
	}

	private void requestPinCode() {
		// The countdown is cancelled first and restarted only when the response status is 2000, so
		// a failed request leaves the timer stopped.
		time.cancel();
		mLoadingView.setVisibility(View.VISIBLE);

		RequestParams params = new RequestParams(getBaseContext());
		params.put("v", "2.2");
		params.put("countrycode", mCurrentCountryCode);
		params.put("tel", mCurrentTelNum);
		params.put("imei", GloableConfig.getIMEI(Application.getContext()));
		params.put("userid", UserInfoUtil.getUserId(getBaseContext()));
		// isModifyTelNum, read from the launching intent, chooses between the number-change PIN
		// API and the normal one.
		String api = isModifyTelNum ? "getPINForChangingNumber" : "getPIN";
		WhisperDataPrivoder.executeNetworkApi(api, params, new ResponseListener() {

			@Override
			public void onResponse(ResponseResult result) {
				mLoadingView.setVisibility(View.GONE);
				if (result.status == 2000) {
					toast(R.string.msg_get_pin_sucess);
					setCountDownStatus();
				} else if (3009 == result.status) {
					// 3009 shows a toast; any other status only hides the loading view.
					toast(R.string.msg_tel_already_register);
				}

			}

			@Override
			public void onFailure(int statusCode, String detailMessage) {
				mLoadingView.setVisibility(View.GONE);
				toast(R.string.msg_req_pincode_err);
			}

		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_layout_left_view:
			EnterVerifyLeftshowDialog();
			break;
		case R.id.top_layout_right_view:
            verifyPinCode();
			break;
		default:
			break;
		}
		// super.onClick runs after the switch for every click, including the two header ids
		// handled here.
		super.onClick(v);
	}

	// top_layout_left_view 返回时弹出对话框，确认是否重新开始
	private void EnterVerifyLeftshowDialog() {
		AlertDialogManager.DialogInfo mInfo = new AlertDialogManager.DialogInfo();
		mInfo.content = getString(R.string.entershowdialog_content);
		mInfo.positiveButton = getString(R.string.afreshStart);
		mInfo.negativeButton = getString(R.string.endCancel);
		mInfo.callBackclass = getClass();
		// The request codes pair each dialog with onActivityResult: 19 means restart and
		// ENTERVERIFY_DIALOG_RENEW means expired. 16, from the error dialog, has no branch there.
		mInfo.requestCode = 19;
		AlertDialogManager.showConfirmOrCancelDialog(this, mInfo);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Confirming restart opens RegisterActivity, stops the countdown and closes this screen.
		if ((resultCode == Activity.RESULT_OK) && (requestCode == 19)) {
			// 返回‘重新开始’
			Intent intent = new Intent(Application.getContext(), RegisterActivity.class);
			startActivity(intent);
			time.cancel();
			finish();
		} else if ((resultCode == Activity.RESULT_OK) && (requestCode == AlertDialogManager.DialogInfo.ENTERVERIFY_DIALOG_RENEW)) {
			// 验证码过期，点击回调
			requestPinCode();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	// 验证码过期 (弹出对话框，点击出发进入requestPinCode更重新获取验证码)
	private void EnterVerifyOvertime() {
		// The positive button returns ENTERVERIFY_DIALOG_RENEW, which onActivityResult turns into
		// a fresh requestPinCode call.
		AlertDialogManager.DialogInfo mInfo = new AlertDialogManager.DialogInfo();
		mInfo.title = getString(R.string.EnterVerifyOvertime);
		mInfo.content = getString(R.string.EnterVerifyContent);
		mInfo.positiveButton = getString(R.string.label_get_pincode_again);
		mInfo.callBackclass = getClass();
		mInfo.requestCode = AlertDialogManager.DialogInfo.ENTERVERIFY_DIALOG_RENEW;
		AlertDialogManager.showConfirmOrCancelDialog(this, mInfo);
	}

	// 验证码输入错误重新输入 弹对话框
	private void EnterVerifyErrorDia() {
		AlertDialogManager.DialogInfo mInfo = new AlertDialogManager.DialogInfo();
		mInfo.title = getString(R.string.msg_pincode_err);
		// A single OK button only dismisses the dialog, so the user can retype the code.
		mInfo.positiveButton = getString(R.string.label_ok);
		mInfo.callBackclass = getClass();
		mInfo.requestCode = 16;
		AlertDialogManager.showConfirmOrCancelDialog(this, mInfo);
	}

	// 短信验证码
	private class PinCodeReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Each entry in the "pdus" extra of an SMS_RECEIVED broadcast is a byte array holding
			// one message part.
			Object[] pdus = (Object[]) intent.getExtras().get("pdus");
			String szSource = "VIC";
			for (Object pdu : pdus) {
				SmsMessage sms = SmsMessage.createFromPdu((byte[]) pdu);
				String szBody = sms.getMessageBody();
				// Only bodies containing "VIC" are searched, and the first run of four digits is
				// taken. "VIC code 5821" gives "5821", and "VIC 123456" gives "1234". The match
				// fills the input and submits it at once, and the return skips any later parts.
				if (szBody.contains(szSource)) {
					String szRegex = "\\d{4}";
					Pattern pattern = Pattern.compile(szRegex);
					Matcher matcher = pattern.matcher(szBody);
					if (matcher.find()) {
						String pinCode = matcher.group();
						pinCode(pinCode);
						verifyPinCode();
						return;
					}
				}
			}

		}

		private void pinCode(String pinCode) {
			// The argument always comes from the \d{4} match, so exactly four characters exist and
			// are copied in order.
			pinCode1.setText(new StringBuilder(String.valueOf(String.valueOf(pinCode.charAt(0)))).append(String.valueOf(pinCode.charAt(1))).append(String.valueOf(pinCode.charAt(2))).append(String
					.valueOf(pinCode.charAt(3))).toString());
		}

	}

	/**
	 * Each tick shows the remaining seconds and hides the resend button; onFinish reverses that
	 * and relabels the button.
	 */
	class TimeCount extends CountDownTimer {

		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			mNextBtn.setVisibility(View.VISIBLE);
			mTimerView.setVisibility(View.GONE);
			mNextBtn.setText(R.string.label_get_pincode_again);
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			mTimerView.setVisibility(View.VISIBLE);
			mNextBtn.setVisibility(View.GONE);
			// Integer division truncates, so 42000 ms shows "(42)" and 41999 ms shows "(41)".
			mTimerView.setText(getString(R.string.Again_input_code)+"("+String.valueOf((millisUntilFinished / 1000))+")");
		}
	}
}
