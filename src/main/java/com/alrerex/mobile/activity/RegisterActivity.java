/*
 * Collects a country and phone number, then requests a PIN for registration, password retrieval or
 * a number change, and opens the PIN-entry screen. Control runs from the next button through the
 * terms check and a confirm dialog. The dialog's OK returns through onActivityResult to
 * requestPinCode. The server status then either starts doVerifyPinCode or shows a toast or dialog.
 * Intent extras read once in onCreate and findViews decide the title, whether the terms block is
 * shown, which endpoint is called and where the back button leads.
 */
package com.alrerex.mobile.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.Html;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alrerex.mobile.Application;
import com.alrerex.mobile.R;
import com.alrerex.mobile.common.GloableConfig;
import com.alrerex.mobile.dataprovider.WhisperDataPrivoder;
import com.alrerex.mobile.dataprovider.entity.RequestParams;
import com.alrerex.mobile.dataprovider.entity.ResponseResult;
import com.alrerex.mobile.dataprovider.network.ResponseListener;
import com.alrerex.mobile.util.AppInfoUtil;
import com.alrerex.mobile.util.UserInfoUtil;

import java.util.List;

public class RegisterActivity extends LxBaseActivity {
	private ImageButton ibClearSearch = null;
	private static final String TAG = RegisterActivity.class.getSimpleName();
	private TextView title;
	private LinearLayout headrelaleft;
	private LinearLayout headrelaRight;
	private Button button_getnum;
	private TimeCount time;// 获取验证码倒计时
	private EditText telNumView;
	/**
	 * Set from KEY_MODIFY_TEL before findViews runs, because findViews uses it to hide the terms
	 * block and requestPinCode uses it to pick the endpoint.
	 */
	private boolean isModifyTelNum = false;
	public static final String KEY_MODIFY_TEL = "key_modify_num";
	public static final int REQUEST_SELECT_COUNTRY = 0;
	/**
	 * Starts as AppInfoUtil.getCurrCountry and is replaced only by a valid index from the country
	 * picker; its mCountryCode is sent with the PIN request and passed to the next screen.
	 */
	private AppInfoUtil.CountryInfo mCurrCountryInfo;
	private View mLoadingView;
	private Button mSelectCountry;
	private CheckBox mTermCheckBox;
	/**
	 * Each of these four holds a string extra, or null when the extra is absent; findViews and
	 * onClick test them in a fixed order, so the first non-null one wins.
	 */
	private String mRetrievePass;
	private String mAutoLoginPass;
	private String mAutoLoginRegister;
	private TextView termView;
	private Button mNextButton;
	private String mStr;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setBackgroundDrawableResource(R.drawable.color_transparent);
		setContentView(R.layout.enter_tel_view);
		// This is read before findViews because findViews decides the terms container's visibility
		// from it.
		isModifyTelNum = getIntent().getBooleanExtra(KEY_MODIFY_TEL, false);
		findViews();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onStop() {

		super.onStop();

	}


	private void findViews() {
		telNumView = (EditText) findViewById(R.id.enter_tel);
		ibClearSearch = (ImageButton) findViewById(R.id.ibClearSearch);

		headrelaleft = (LinearLayout) findViewById(R.id.top_layout_left_view);
		ImageView leftIV = (ImageView) findViewById(R.id.whisper_mainactivity_top_left_iv);
		leftIV.setImageResource(R.drawable.lx_btn_back_normal);
		headrelaleft.setOnClickListener(this);
		
		headrelaRight = (LinearLayout) findViewById(R.id.top_layout_right_view);
		ImageView rightIV = (ImageView) findViewById(R.id.whisper_mainactivity_top_right_iv);
		rightIV.setImageResource(R.drawable.lx_btn_right_normal);
		mNextButton= (Button)findViewById(R.id.next_btn);
		// The button starts disabled and is enabled only while the number field holds at least one
		// character.
		mNextButton.setEnabled(false);
		mNextButton.setOnClickListener(this);
		// The right header view starts hidden but shares the next button's click handling in
		// onClick.
		headrelaRight.setVisibility(View.GONE);
		headrelaRight.setOnClickListener(this);
		ibClearSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				telNumView.setText("");
			}
		});
		// TYPE_CLASS_PHONE only changes the keyboard; characters such as '+' or spaces can still
		// be typed, and checkPhoneNum later rejects them.
		telNumView.setInputType(InputType.TYPE_CLASS_PHONE);
		mLoadingView = findViewById(R.id.loading_view);
		mSelectCountry = (Button) findViewById(R.id.select_country);
		mTermCheckBox = (CheckBox) findViewById(R.id.term_checkbox);
		title = (TextView) findViewById(R.id.whisper_mainactivity_top_center_tv);
		title.setText(R.string.title_enter_tel);

		termView = (TextView) findViewById(R.id.term);
		if (termView != null) {
			termView.setText(Html
					.fromHtml(getString(R.string.msg_term_tips_one) + "<u>"
							+ getString(R.string.msg_term_tips)));
			termView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					startActivity(new Intent(getBaseContext(),
							TermActivity.class));
				}
			});
		}
		telNumView.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// An empty field hides the clear button and disables next, so onClick never sees
				// next pressed with an empty field from this path.
				if (s.length() != 0) {
					ibClearSearch.setVisibility(View.VISIBLE);
					mNextButton.setEnabled(true);
				} else {
					ibClearSearch.setVisibility(View.GONE);
					headrelaRight.setVisibility(View.GONE);
					mNextButton.setEnabled(false);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		mSelectCountry.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent countryIntent = new Intent(Application.getContext(),
						CountrySelectActivity.class);
				// mCurrCountryInfo is read when the user taps, so the assignment a few lines below
				// has already run by then.
				countryIntent.putExtra(
						"key_curr_country_index",
						AppInfoUtil
								.getCountryIndexFromCode(mCurrCountryInfo.mCountryCode));
				startActivityForResult(countryIntent, REQUEST_SELECT_COUNTRY);
			}
		});
		mCurrCountryInfo = AppInfoUtil
				.getCurrCountry(getApplicationContext());
		mSelectCountry.setText(mCurrCountryInfo.getDisplayName());

		final View view = findViewById(R.id.term_container);

		// INVISIBLE keeps the terms block's layout space in modify mode, whereas the retrieve and
		// auto-login branches below use GONE and collapse it.
		if (isModifyTelNum) {
			view.setVisibility(View.INVISIBLE);
		} else
			view.setVisibility(View.VISIBLE);
		mRetrievePass = getIntent().getStringExtra("retrievePass");

		mAutoLoginPass = getIntent().getStringExtra("autoLoginPass");
		mAutoLoginRegister = getIntent().getStringExtra("AutoLogin");
		mStr = getIntent().getStringExtra("autoLoginRegister");
		// The retrievePass extra takes priority: when both extras are set, the title comes from
		// retrievePass, and the autoLoginPass text is ignored.
		if (mRetrievePass != null) {
			title.setText(mRetrievePass);
			view.setVisibility(View.GONE);

		} else if (mAutoLoginPass != null) {
			title.setText(mAutoLoginPass);
			view.setVisibility(View.GONE);

		}

	}

	/**
	 * Two results are handled. REQUEST_SELECT_COUNTRY returns a country index, and
	 * REQUEST_CODE_REGISTER is the number-confirm dialog from DialogShow(), whose OK starts the
	 * PIN request.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK
				&& requestCode == REQUEST_SELECT_COUNTRY) {
			if (data.getExtras().containsKey(
					"key_curr_country_index")) {
				// The default of 0 is never used, because containsKey has already confirmed the
				// extra is present.
				int index = data
						.getIntExtra(
								"key_curr_country_index", 0);
				List<AppInfoUtil.CountryInfo> countryInfos = AppInfoUtil
						.getCountryInfos(Application.getContext());
				// An out-of-range index leaves the previous country in place; with 10 countries,
				// index 10 or -1 returns here without change.
				if (countryInfos.size() <= index || index < 0)
					return;
				mCurrCountryInfo = countryInfos.get(index);
				mSelectCountry.setText(mCurrCountryInfo.getDisplayName());
			}
		} else if (resultCode == RESULT_OK && requestCode == AlertDialogManager.DialogInfo.REQUEST_CODE_REGISTER) {
			requestPinCode();
		}
	}

	/**
	 * Checks network and number format before any request, so the loading view is shown only for a
	 * request that is actually sent. Both callbacks hide it again.
	 */
	void requestPinCode() {
		boolean connected = AppInfoUtil
				.isNetworkAvailable(Application.getContext());
		if (!connected) {
			toast(R.string.netWordNo);
			return;
		}
		if (!checkPhoneNum()) {
			return;
		}

		mLoadingView.setVisibility(View.VISIBLE);
		// Trimmed here and again in doVerifyPinCode, so the server and the next screen receive the
		// same string.
		final String tel = telNumView.getText().toString().trim();
		RequestParams params = new RequestParams(Application.getContext());
		params.put("v", "2.2");
		params.put("countrycode", String.valueOf(mCurrCountryInfo.mCountryCode));
		params.put("tel", tel);
		params.put("imei",
				GloableConfig.getIMEI(Application.getContext()));
		params.put("userid",
				UserInfoUtil.getUserId(Application.getContext()));
		// Modify mode calls getPINForChangingNumber and every other mode calls getPIN, with the
		// same parameters.
		WhisperDataPrivoder.executeNetworkApi(
				 isModifyTelNum ? "getPINForChangingNumber" : "getPIN", params,
				 new ResponseListener() {
					/**
					 *  3009    msg_tel_already_register
					 *  3001    msg_request_pincode_frequently
					 *  30005   RegisterTelError 对话框
					 *  2000    msg_get_pin_sucess
					 * */
					@Override
					public void onResponse(ResponseResult result) {
						mLoadingView.setVisibility(View.GONE);
						// Only 2000 moves on to PIN entry; 30005 opens a dialog, and every other
						// status, including unlisted ones, ends in a toast with the user still on
						// this screen.
						if (result.status == 2000) {
							toast(R.string.msg_get_pin_sucess);
							doVerifyPinCode();
						} else if ((3009 == result.status)) {
							toast(R.string.msg_tel_already_register);
						} else if ((3001 == result.status)) {
							toast(R.string.msg_request_pincode_frequently);
						} else if ((30005 == result.status)) {
							DiaTelShow();
						}else {
							toast(R.string.msg_req_pincode_err);
						}
					}

					/**
					 * 执行失败调用监听器
					 */
					@Override
					public void onFailure(int statusCode,
							final String detailMessage) {
						mLoadingView.setVisibility(View.GONE);
						toast(R.string.msg_req_pincode_err);
					}

				});
	}

	/**
	 * Both branches send the country code and trimmed number to EnterVerifyPinCodeActivity, and
	 * only the retrieve branch adds the retrievePass title extra. finish() removes this screen, so
	 * back from PIN entry does not return here.
	 */
	private void doVerifyPinCode() {
		if (mRetrievePass != null) {

			Intent intent = new Intent(Application.getContext(),
					EnterVerifyPinCodeActivity.class);
			intent.putExtra("retrievePass", getString(R.string.title_verify_pincode));
			intent.putExtra("key_curr_country", mCurrCountryInfo.mCountryCode);
			intent.putExtra("key_curr_telnum", telNumView.getText()
					.toString().trim());

			startActivity(intent);
			finish();
		} else {

			Intent intent = new Intent(Application.getContext(),
					EnterVerifyPinCodeActivity.class);
			intent.putExtra("key_curr_country", mCurrCountryInfo.mCountryCode);
			intent.putExtra("key_curr_telnum", telNumView.getText()
					.toString().trim());

			startActivity(intent);
			finish();
		}
	}

	/**
	 * Returns false and shows a long toast for an empty or non-digit number. For example, "138
	 * 0000" fails on its space and "+8613800000000" fails on its '+', while "13800000000" passes.
	 */
	private boolean checkPhoneNum() {
		boolean result = true;
		final String tel = telNumView.getText().toString().trim();
		if (TextUtils.isEmpty(tel)) {
			result = false;
			Toast.makeText(getApplicationContext(),
					R.string.msg_tel_empty,
					Toast.LENGTH_LONG).show();

		} else if (!TextUtils.isDigitsOnly(tel)) {
			result = false;
			Toast.makeText(getApplicationContext(),
					getString(R.string.phone_number_error), Toast.LENGTH_LONG)
					.show();

		}
		return result;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A touch-down that reaches the activity, meaning no child view consumed it, hides the
		// soft keyboard of whichever view has focus.
		InputMethodManager mInputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if (getCurrentFocus() != null
					&& getCurrentFocus().getWindowToken() != null)
				mInputMethodManager.hideSoftInputFromWindow(
						getCurrentFocus().getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);

		}
		return super.onTouchEvent(event);
	}

	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			button_getnum.setText(R.string.register_getnum);
			button_getnum.setClickable(true);
			button_getnum.setTextColor(Color.WHITE);
			button_getnum.setEnabled(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {

			button_getnum.setClickable(false);
			button_getnum.setEnabled(false);
			button_getnum.setTextColor(Color.parseColor("#c7c7cc"));
			// Whole seconds are shown by integer division, so 59400 ms left displays as 59
			// followed by the seconds label.
			button_getnum.setText(String.valueOf(millisUntilFinished / 1000)
					+ getString(R.string.time_second));

		}
	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.next_btn:
		case R.id.top_layout_right_view:
			// Next and the right header share this path. Without the terms box ticked, the user
			// sees the terms dialog and the method returns before super.onClick.
			if (!mTermCheckBox.isChecked()) {
				ServeProvision();
				return;
			} else {
				// The confirm dialog is the only way onward; its OK result reaches
				// onActivityResult, which calls requestPinCode.
				if (telNumView.length() != 0) {
					DialogShow();
				}
			}

			break;

		case R.id.top_layout_left_view:

			// The back target is checked in this order: retrieve goes to login; autoLoginRegister,
			// autoLoginPass and AutoLogin go to AutoLoginActivity; anything else goes to
			// BeginActivity. This screen always finishes afterwards.
			if (mRetrievePass != null) {// 找回密码跳到登录页面
				Intent intent = new Intent(Application.getContext(),
						LoginActivity.class);

				startActivity(intent);

			} else if (mStr != null) {
				Intent intent = new Intent(Application.getContext(),
						AutoLoginActivity.class);
				startActivity(intent);
			} else if (mAutoLoginPass != null) {
				Intent intent = new Intent(Application.getContext(),
						AutoLoginActivity.class);
				startActivity(intent);

			} else if (mAutoLoginRegister != null) {
				Intent intent = new Intent(Application.getContext(),
						AutoLoginActivity.class);
				startActivity(intent);

			} else {

				Intent intent = new Intent(Application.getContext(),
						BeginActivity.class);
				startActivity(intent);
			}
			finish();
			break;

		}
		super.onClick(v);
	}

	private void DialogShow() {

		// onActivityResult treats RESULT_OK with this request code as the user confirming this
		// number.
		AlertDialogManager.DialogInfo mInfo = new AlertDialogManager.DialogInfo();
		mInfo.title = getString(R.string.dilog_title_tel);
		// The dialog shows the number as typed, without trimming, while the request sends the
		// trimmed value.
		mInfo.content = getString(R.string.register_dialog_code)
				+ telNumView.getText().toString()
				+ getString(R.string.register_dialog_OK);
		mInfo.positiveButton = getString(R.string.ok);
		mInfo.negativeButton = getString(R.string.cancel);
		mInfo.callBackclass = getClass();
		mInfo.requestCode = AlertDialogManager.DialogInfo.REQUEST_CODE_REGISTER;
		AlertDialogManager.showConfirmOrCancelDialog(this, mInfo);

	}

	/**
	 * This dialog has only a positive button, and onActivityResult has no branch for its request
	 * code, so accepting it changes nothing here; the user must still tick the checkbox.
	 */
	private void ServeProvision() {
		AlertDialogManager.DialogInfo mInfo = new AlertDialogManager.DialogInfo();
		mInfo.title = getString(R.string.title_Serve_dialog);
		mInfo.content = getString(R.string.msg_term_tips_content);
		mInfo.positiveButton = getString(R.string.label_call_ok);
		mInfo.callBackclass = getClass();
		mInfo.requestCode = AlertDialogManager.DialogInfo.REQUEST_CODE_SERVEPROVISION;
		AlertDialogManager.showConfirmOrCancelDialog(this, mInfo);

	}

	private void DiaTelShow() {
		// Shown for status 30005. Its request code has no branch in onActivityResult.
		AlertDialogManager.DialogInfo mInfo = new AlertDialogManager.DialogInfo();
		mInfo.content = getString(R.string.RegisterTelError);
		mInfo.positiveButton = getString(R.string.label_call_ok);
		mInfo.callBackclass = getClass();
		mInfo.requestCode = AlertDialogManager.DialogInfo.REGISTER_TEL_ERROR;
		AlertDialogManager.showConfirmOrCancelDialog(this, mInfo);
	}

}
