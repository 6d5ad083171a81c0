/*
 * Password-only sign-in screen for the user already stored on the device. The activity extends
 * AccountAuthenticatorActivity, so views are found by hand, and onCreate must run findViews before
 * setOncick and initUserInfo, which both use those views. The login button sends the trimmed
 * password through UserInfoUtil.loginIn with an empty first argument. It also disables the login
 * button and the forget-password link until a verify callback arrives, and shows or hides the
 * loading view from the result. The other links open the question, login and register screens.
 */
package com.alrerex.mobile.activity;

import android.accounts.AccountAuthenticatorActivity;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alrerex.mobile.Application;
import com.alrerex.mobile.R;
import com.alrerex.mobile.uicompoent.view.customwidget.LxEditText;
import com.alrerex.mobile.util.AppInfoUtil;
import com.alrerex.mobile.util.AlrerexUtil;
import com.alrerex.mobile.util.UserInfoUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

@SuppressLint("NewApi")
public class AutoLoginActivity extends AccountAuthenticatorActivity implements
		View.OnClickListener {
	private View mLoadingView;
	private LxEditText edittext_login_code1;
	private TextView forget_password_text;
	private Button button_login_getnum;
	private ImageView imgavatar;
	private TextView tvLoginName,tvChangeName,tvRegisterName;
	private RelativeLayout rlLoginBg;

	@SuppressLint("NewApi")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.autologin);

		
		findViews();
		setOncick();
		initUserInfo();
	}

	private void findViews() {
		imgavatar = (ImageView)findViewById(R.id.imgavatar);
		tvLoginName = (TextView) findViewById(R.id.tvLoginName);
		edittext_login_code1 = (LxEditText) findViewById(R.id.edittext_login_code1);
		
		forget_password_text = (TextView) findViewById(R.id.forget_password_text);
		button_login_getnum = (Button) findViewById(R.id.button_login_getnum);
		tvChangeName=(TextView)findViewById(R.id.tvChangeName);
		tvRegisterName=(TextView)findViewById(R.id.tvRegisterName);
		mLoadingView = findViewById(R.id.loading_view);
		rlLoginBg=(RelativeLayout)findViewById(R.id.rlLoginBg);
	}

	private void setOncick() {
		forget_password_text.setOnClickListener(this);
		button_login_getnum.setOnClickListener(this);
		tvChangeName.setOnClickListener(this);
		tvRegisterName.setOnClickListener(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The login error dialog's RESULT_OK continues to LoginQuestionActivity in "auto" mode.
		// RESULT_CANCELED only hides the loading view.
		if (resultCode == RESULT_OK && requestCode == AlertDialogManager.DialogInfo.REQUEST_CODE_LOGINERROE) {
			mLoadingView.setVisibility(View.GONE);
			Intent mIntent = new Intent(Application.getContext(),
					LoginQuestionActivity.class);
			mIntent.putExtra("AutoLogin", "auto");
			AutoLoginActivity.this.startActivity(mIntent);
		} else if (resultCode == RESULT_CANCELED) {
			mLoadingView.setVisibility(View.GONE);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void initUserInfo() {
		
		// The header shows the stored id and avatar, not anything typed; the avatar is fetched
		// asynchronously by the shared Universal Image Loader instance.
		tvLoginName.setText(UserInfoUtil.getVICid(Application.getContext()));
		ImageLoader.getInstance()
				.displayImage(
						UserInfoUtil.getAvatar(Application.getContext()),imgavatar);
		
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.forget_password_text:// 找回密码
			Intent intentRetrieve = new Intent();
			intentRetrieve.setClass(Application.getContext(),
					LoginQuestionActivity.class);
			// The "auto" flag matches the one sent on the login-error dialog path, so both routes
			// open LoginQuestionActivity in the same mode.
			intentRetrieve.putExtra("AutoLogin", "auto");
			startActivity(intentRetrieve);
			break;

		case R.id.button_login_getnum:
			final String passwrod = edittext_login_code1.getText().toString()
					.trim();
			final boolean connected = AppInfoUtil
					.isNetworkAvailable(Application.getContext());
			// The network check comes first, so when offline even an empty password gets the
			// toast.
			if (!connected) {
				mLoadingView.setVisibility(View.GONE);
				AlrerexUtil.toastShow(R.string.netWordNo);
			} else {
				// An empty or whitespace-only password is ignored with no message, since the text
				// was trimmed above.
				if (!TextUtils.isEmpty(passwrod)) {
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(
							edittext_login_code1.getWindowToken(), 0);
					mLoadingView.setVisibility(View.VISIBLE);

					// Both controls stay unclickable while the request is pending; each verify
					// callback turns them back on, which keeps a second login from starting on top
					// of the first.
					button_login_getnum.setClickable(false);
					forget_password_text.setClickable(false);
					UserInfoUtil.loginIn("", passwrod, AutoLoginActivity.this,
							null,
							new LoginPrivateSpaceActivity.VerifyVicAccountListener() {

								public void onVerifyResponse(
										boolean verifyResult) {
									button_login_getnum.setClickable(true);
									forget_password_text.setClickable(true);
									// A true result leaves the loading view visible; only a false
									// result or onVerifyFailed hides it.
									if (!verifyResult) {
										mLoadingView.setVisibility(View.GONE);
									}
								}

								public void onVerifyFailed(String detailMsg) {
									mLoadingView.setVisibility(View.GONE);
									button_login_getnum.setClickable(true);
									forget_password_text.setClickable(true);
								}
							},true);

				}
			}
			break;
		case R.id.tvChangeName://切换到登录界面
			Intent LoginUser = new Intent();
			LoginUser.setClass(Application.getContext(), LoginActivity.class);
			// The extra carries the text of a string resource rather than a boolean.
			LoginUser.putExtra("autoLoginUser", getString(R.string.title_retrievePass));
			startActivity(LoginUser);
			break;
		case R.id.tvRegisterName://切换到注册用户
			Intent RegisterIntent = new Intent();
			RegisterIntent.setClass(Application.getContext(), RegisterActivity.class);
			RegisterIntent.putExtra("autoLoginRegister", getString(R.string.RegisterUserName));
			startActivity(RegisterIntent);
		default:
			break;
		}
	}
}
