/*
 * Collects a phone number and password, checks the network and the password length, then passes
 * the credentials to UserInfoUtil.loginIn and waits for a VerifyVicAccountListener callback. Only
 * a positive verify result closes the screen. While the request runs, the loading view is shown
 * and both clickable controls are locked; each callback unlocks them. The back control goes to
 * AutoLoginActivity or BeginActivity, chosen by the "autoLoginUser" intent extra. The
 * forgot-password text, and a confirmed login-error dialog result, both open
 * LoginQuestionActivity.
 */
package com.alrerex.mobile.activity;

import android.accounts.AccountAuthenticatorActivity;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alrerex.mobile.Application;
import com.alrerex.mobile.R;
import com.alrerex.mobile.dataprovider.entity.User;
import com.alrerex.mobile.uicompoent.view.customwidget.LxEditText;
import com.alrerex.mobile.util.AppInfoUtil;
import com.alrerex.mobile.util.AlrerexUtil;
import com.alrerex.mobile.util.UserInfoUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 功能：用户登录页面
 * 
 * @Description com.alrerex.mobile.activity
 * 
 */
public class LoginActivity extends AccountAuthenticatorActivity implements
		View.OnClickListener {

	private static final String TAG = "LoginActivity";
	private Button button_login_getnum;
	private LxEditText mUsernameEdit;
	private LxEditText mPasswordEdit;
	private LinearLayout login_top_layout_left_view;
	/**
	 * 连接按钮的View
	 */
	Button callButton;
	TextView backTitle;
	User user;
	IntentFilter intentFilter;
	/**
	 * 定义手机号码
	 */
	String userid = "";
	/**
	 * 定义密码
	 */
	String password = "";
	String userName = "";
	/**
	 * 忘记密码的TextView
	 */
	private TextView forget_password_text;
	/**
	 * Read from the "autoLoginUser" intent extra at the end of findViews; a non-null value makes
	 * the back control return to AutoLoginActivity instead of BeginActivity.
	 */
	private String mAutoLoginUser;
	/**
	 * Shown only while a login request is in flight; both listener callbacks hide it again.
	 */
	private View mLoadingView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i(TAG, "loading data from Intent");
		setContentView(R.layout.activity_login);// 设置布局视图
		// findViews looks up views and reads the intent extra, so it must run after setContentView
		// has inflated the layout.
		findViews();
	}

	private void findViews() {
		mUsernameEdit = (LxEditText) findViewById(R.id.edittext_login_userphone);
		mPasswordEdit = (LxEditText) findViewById(R.id.edittext_login_code);
		button_login_getnum = (Button) findViewById(R.id.button_login_getnum);
		login_top_layout_left_view=(LinearLayout) findViewById(R.id.login_top_layout_left_view);
		((ImageView)(findViewById(R.id.login_top_left_iv))).setImageResource(R.drawable.lx_btn_back_normal);
		login_top_layout_left_view.setOnClickListener(this);
		backTitle=(TextView)findViewById(R.id.login_top_center_tv);
		backTitle.setText(R.string.label_login);
		forget_password_text = (TextView) findViewById(R.id.forget_password_text);
		forget_password_text.setOnClickListener(this);
		
		mLoadingView = findViewById(R.id.loading_view);
		button_login_getnum.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mLoadingView.setVisibility(View.GONE);
				userid = mUsernameEdit.getText().toString().trim();
				password = mPasswordEdit.getText().toString().trim();
				// Connectivity is checked before any field validation, so an offline user sees
				// only the network toast and never a password-format toast.
				boolean connected = AppInfoUtil.isNetworkAvailable(Application.getContext());
				if (!connected) {
					mLoadingView.setVisibility(View.GONE);
					toast(R.string.netWordNo);
				} else if (!TextUtils.isEmpty(userid) && checkPassword()) {
					InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(mPasswordEdit.getWindowToken(), 0);
					mLoadingView.setVisibility(View.VISIBLE);
					// Both controls stay unclickable until one of the two callbacks below runs, so
					// repeated taps cannot start overlapping logins.
					forget_password_text.setClickable(false);
					button_login_getnum.setClickable(false);
					// The listener type is declared in LoginPrivateSpaceActivity and is reused
					// here for the login result. The trailing boolean is passed straight to
					// loginIn.
					UserInfoUtil.loginIn(userid, password, LoginActivity.this, mLoadingView, new LoginPrivateSpaceActivity.VerifyVicAccountListener() {
						@Override
						public void onVerifyResponse(boolean verifyResult) {
							button_login_getnum.setClickable(true);
							forget_password_text.setClickable(true);
							mLoadingView.setVisibility(View.GONE);
							// A false verify result only restores the controls, and the user stays
							// on this screen to retry.
							if (verifyResult) {
								userName = UserInfoUtil.getUserName(Application.getContext());
								finish();
							}
						}

						@Override
						public void onVerifyFailed(String detailMsg) {
							button_login_getnum.setClickable(true);
							forget_password_text.setClickable(true);
							mLoadingView.setVisibility(View.GONE);
						}
					}, true);
				}
			}
		});
		mAutoLoginUser = getIntent().getStringExtra("autoLoginUser");
	}

	/**
	 * 验证密码
	 * 
	 * @return
	 */
	private boolean checkPassword() {
		// Accepts a trimmed password of 6 to 20 characters inclusive. For example, "abc12" (5)
		// shows the format toast and " abc123 " trims to 6 and passes. Empty input gets its own
		// toast.
		boolean bool = false;
		String thisPass = mPasswordEdit.getEditableText().toString().trim();
		if (TextUtils.isEmpty(thisPass)) {
			toast(R.string.msg_password_empry);
			bool = false;
		} else if (thisPass.length() >= 6 && thisPass.length() <= 20) {
			bool = true;
		} else {
			toast(R.string.msg_password_format_err);
			bool = false;
		}
		return bool;
	}

	/**
	 * 验证邮箱
	 */
	public boolean checkEmail() {
		// Matches the whole untrimmed user-name text against the pattern, so surrounding spaces
		// make it fail. Empty text shows the empty-mail toast instead of the format toast.
		boolean bool = false;
		// 取得用户名对象
		String email = mUsernameEdit.getEditableText().toString();
		if (TextUtils.isEmpty(email)) {
			toast(R.string.msg_mail_empty);
			bool = false;
		} else {
			// 验证用户名是否合法
			String check = "^([a-z0-9A-Z]+[-|\\.]?)+[a-z0-9A-Z]@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$";
			Pattern regex = Pattern.compile(check);
			Matcher matcher = regex.matcher(email);
			bool = matcher.matches();
			if (!bool) {
				toast(R.string.msg_email_format_err);
			}
		}
		return bool;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a RESULT_OK for the login-error dialog's request code opens LoginQuestionActivity.
		// Other results just fall through to super.
		if (resultCode == RESULT_OK) {
			if (requestCode == AlertDialogManager.DialogInfo.REQUEST_CODE_LOGINERROE) {
				Intent intent = new Intent(Application.getContext(), LoginQuestionActivity.class);
				startActivity(intent);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Starts the back target before finishing, so this screen is replaced in the back stack
		// rather than simply popped.
		case R.id.login_top_layout_left_view:
			if(mAutoLoginUser!=null){
				Intent intentBack=new Intent(Application.getContext(), AutoLoginActivity.class);
				startActivity(intentBack);
				finish();
			}else{
				Intent intentBack=new Intent(Application.getContext(),BeginActivity.class);
				startActivity(intentBack);
				finish();				
			}
			break;
		case R.id.forget_password_text:
			// Unlike the back control, this leaves LoginActivity in the stack, so returning from
			// the question screen lands back here.
			Intent intent = new Intent(Application.getContext(), LoginQuestionActivity.class);
			startActivity(intent);
			break;
	    default:
	         break;	
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Shows a resource-string toast through AlrerexUtil with this activity as context.
	 */
	protected void toast(int resId) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			AlrerexUtil.toastShow(LoginActivity.this, resId);
		} else {
			AlrerexUtil.toastShow(LoginActivity.this, resId);
		}
	}

	/**
	 * Below Ice Cream Sandwich the context-free toastShow overload is used; on newer versions the
	 * activity is passed along with the message.
	 */
	public void toast(String msg) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			AlrerexUtil.toastShow(msg);
		} else {
			AlrerexUtil.toastShow(LoginActivity.this, msg);
		}
	}
}
