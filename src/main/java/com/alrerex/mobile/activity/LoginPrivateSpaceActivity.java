/*
 * Guards entry to the private shared space and has two modes, chosen once in onCreate by whether
 * UserInfoUtil holds a stored private-space password. In login mode the typed password is
 * MD5-hashed and compared with the stored value. In setup mode the user types the password twice,
 * with live match icons; the MD5 hash is uploaded and saved locally only after the server answers
 * status 2000. The success dialog then returns through onActivityResult. Both paths end by opening
 * a chat (action 13) or the private space, and then finish.
 */
package com.alrerex.mobile.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alrerex.mobile.R;
import com.alrerex.mobile.common.GlobalVar;
import com.alrerex.mobile.common.LxLog;
import com.alrerex.mobile.dataprovider.WhisperDataPrivoder;
import com.alrerex.mobile.dataprovider.entity.FriendResultVO;
import com.alrerex.mobile.dataprovider.entity.RequestParams;
import com.alrerex.mobile.dataprovider.entity.ResponseResult;
import com.alrerex.mobile.dataprovider.entity.ShareObject;
import com.alrerex.mobile.dataprovider.network.ResponseListener;
import com.alrerex.mobile.dataprovider.storage.db.dao.DaoFactory;
import com.alrerex.mobile.util.AlrerexUtil;
import com.alrerex.mobile.util.MD5;
import com.alrerex.mobile.util.PrivateSettingUtils;
import com.alrerex.mobile.util.UserInfoUtil;

import roboguice.inject.InjectView;

/**
 * <Pre>
 * 登录私密共享空间密码界面
 * 1、有设密码的、输入密码后与本地对比，正确则可登录到该界面，否则不可登录
 * 2、没有设置密码的，需要用户先设置密码
 * </Pre>
 * 
 */
public class LoginPrivateSpaceActivity extends LxBaseActivity {

	private final String TAG = getClass().getSimpleName();
	/**
	 * Set only on the success dialog built in buildSucDlgInfo. onActivityResult continues into the
	 * space only for this code.
	 */
	private static final int REQUEST_INTO_PRI_SHARE_ZOON = 0x111;

	@InjectView(R.id.top_layout_left_view)
	private View leftFunctionView;

	@InjectView(R.id.top_layout_right_view)
	private View rightFunctionView;

	@InjectView(R.id.loadingView)
	private ProgressBar loadView;

	@InjectView(R.id.pri_share_divider)
	private View divider;

	@InjectView(R.id.pri_zoon_login_btn)
	private Button loginBtn;

	@InjectView(R.id.pri_zoon_forget_pwd_tv)
	private TextView forgetPwdTv;

	@InjectView(R.id.whisper_mainactivity_top_center_tv)
	private TextView titleTv;

	@InjectView(R.id.whisper_mainactivity_top_left_iv)
	private ImageView topLeftIv;

	@InjectView(R.id.whisper_mainactivity_top_right_iv)
	private ImageView topRightIv;

	@InjectView(R.id.has_set_pwd__tips_tv)
	private TextView hasSetPwdTipsTv;

	@InjectView(R.id.no_set_pwd_tips_tv)
	private TextView noSetPwdTipsTv;

	@InjectView(R.id.input_pwd_et)
	private EditText inputPwdEt;

	@InjectView(R.id.again_input_pwd_et)
	private EditText againInputPwdEt;

	@InjectView(R.id.input_ok_iv)
	private ImageView inputOkIv;

	@InjectView(R.id.again_input_ok_iv)
	private ImageView againInputOkIv;

	/** 储存的私密空间密码 */
	private String pwd;
	/** 是否已经设置了私密空间密码 */
	private boolean isSetPwd;
	/** 登录观看私密共享空间的Action类型 */
	private int loginAction;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_private_space_layout);
		initData();
		setupViews();
		setupListeners();
	}

	private void initData() {
		// Defaults to -1 when absent. Only 13 routes to the chat screen; any other value opens the
		// private space.
		loginAction = getIntent().getIntExtra("action", -1);
		checkIsSetPwd();
	}

	/**
	 * TextUtils.isEmpty covers both null and "", so a missing stored password also selects setup
	 * mode. The mode is fixed for the life of the activity because nothing else reassigns
	 * isSetPwd.
	 */
	private void checkIsSetPwd() {
		pwd = UserInfoUtil.getPrivateSpacePwd(this);
		if (TextUtils.isEmpty(pwd)) {
			isSetPwd = false;
		} else {
			isSetPwd = true;
		}
	}

	private void setupViews() {
		titleTv.setText(getString(R.string.pri_share_zoon_title));
		topLeftIv.setImageResource(R.drawable.lx_btn_back_normal);
		topRightIv.setImageResource(R.drawable.tringt__arrow);
		setupViewByIsSetPwd(isSetPwd);
	}

	/**
	 * Login mode shows the login button, forgot link and "has password" tip. Setup mode shows the
	 * top-right confirm view, the divider, the "no password" tip and the second input field.
	 */
	private void setupViewByIsSetPwd(boolean isSetPwd) {
		divider.setVisibility(isSetPwd ? View.GONE : View.VISIBLE);
		loginBtn.setVisibility(isSetPwd ? View.VISIBLE : View.GONE);

		rightFunctionView.setVisibility(isSetPwd ? View.GONE : View.VISIBLE);
		forgetPwdTv.setVisibility(isSetPwd ? View.VISIBLE : View.GONE);
		hasSetPwdTipsTv.setVisibility(isSetPwd ? View.VISIBLE : View.GONE);
		noSetPwdTipsTv.setVisibility(isSetPwd ? View.GONE : View.VISIBLE);
		againInputPwdEt.setVisibility(isSetPwd ? View.GONE : View.VISIBLE);
		inputPwdEt.setHint(isSetPwd ? getString(R.string.has_set_pwd_et_hint)
				: getString(R.string.set_pwd_hint));
	}

	private void setupListeners() {
		rightFunctionView.setOnClickListener(mClickListener);
		leftFunctionView.setOnClickListener(mClickListener);
		loginBtn.setOnClickListener(mClickListener);
		forgetPwdTv.setOnClickListener(mClickListener);
		// The match indicators exist only for setup mode, so the watchers are attached only then.
		if (!isSetPwd) {
			inputPwdEt.addTextChangedListener(mFirstInputWatcher);
			againInputPwdEt.addTextChangedListener(mAgainInputWatcher);
		}
	}

	TextWatcher mFirstInputWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// The 4-character threshold matches the minimum enforced in savePwdAndDoNext. Typing
			// "123" hides the icon and "1234" shows the tick.
			if (s.length() >= 4) {
				inputOkIv.setVisibility(View.VISIBLE);
				inputOkIv.setImageResource(R.drawable.lx_icon_right);
			} else {
				inputOkIv.setVisibility(View.GONE);
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {

		}

	};

	TextWatcher mAgainInputWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Only edits to the second field re-evaluate this icon. For example, first "1234" with
			// second "1235" shows the error icon, and shortening the second to "123" hides it.
			String firstInputPwd = inputPwdEt.getText().toString();
			String againInputPwd = againInputPwdEt.getText().toString();
			if (s.length() >= 4) {
				againInputOkIv.setVisibility(View.VISIBLE);
				if (firstInputPwd.equals(againInputPwd)) {
					againInputOkIv.setImageResource(R.drawable.lx_icon_right);
				} else {
					againInputOkIv.setImageResource(R.drawable.lx_icon_error);
				}
			} else {
				againInputOkIv.setVisibility(View.GONE);
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {

		}

	};

	View.OnClickListener mClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// In login mode this hashes and checks like the login button. In setup mode it starts
			// validation and upload.
			case R.id.top_layout_right_view:
				if (isSetPwd) {
					String md5Pwd = MD5.getMD5(inputPwdEt.getText().toString());
					hideSoftInput();
					checkPwd(md5Pwd);
				} else {
					// The spinner is shown before validation, which is why every early return in
					// savePwdAndDoNext hides it again.
					loadView.setVisibility(View.VISIBLE);
					savePwdAndDoNext();
				}
				break;
			case R.id.top_layout_left_view:
				finish();
				break;
			case R.id.pri_zoon_login_btn:
				hideSoftInput();
				String md5Pwd = MD5.getMD5(inputPwdEt.getText().toString());
				checkPwd(md5Pwd);
				break;
			// Forgotten password is handed to account verification, and this screen is closed
			// instead of staying beneath it.
			case R.id.pri_zoon_forget_pwd_tv:
				Intent mIntent = new Intent(LoginPrivateSpaceActivity.this,
						VerifyVicAccountActivity.class);
				startActivity(mIntent);
				finish();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * inputPwd must already be an MD5 hash, because pwd holds the hash saved by savePwd. A match
	 * marks the space as entered, routes by loginAction, clears the new-message icon and finishes.
	 * A mismatch shows the error dialog and keeps the screen open.
	 */
	private void checkPwd(String inputPwd) {
		if (inputPwd.equals(pwd)) {
			PrivateSettingUtils.setIsPriSpaceLanded(true);
			if (loginAction == 13) {
				intoChatActivity();
			} else {
				PrivateSettingUtils.intoPriShareZoon(this);
			}
			PrivateSettingUtils.setNewMsgIvVisible(false);
			finish();
		} else {
			showFailedDlg(this, getClass());
		}
	}

	/**
	 * 隐藏所有的键盘
	 */
	protected void hideSoftInput() {
		InputMethodManager manager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		manager.hideSoftInputFromWindow(inputPwdEt.getWindowToken(), 0);
	}

	/**
	 * 进入聊天窗口
	 */
	private void intoChatActivity() {
		// Looks up the friend by the "frd_id" extra through the friend DAO. A share object from
		// the incoming intent, if present, is forwarded to the chat.
		String frdId = getIntent().getStringExtra("frd_id");
		FriendResultVO.FriendVO mFriendVO = DaoFactory.getFriendDao()
				.getFriendInfo(frdId);
		Intent mIntent = buildChatIntent(mFriendVO);
		if (getIntent().hasExtra(GlobalVar.SHARE_OBJ_KEY)) {
			ShareObject object = (ShareObject) getIntent()
					.getSerializableExtra(GlobalVar.SHARE_OBJ_KEY);
			mIntent.putExtra(GlobalVar.SHARE_OBJ_KEY, object);
		}
		startActivity(mIntent);
	}

	/**
	 * The chat screen receives the friend's user id and nickname under the extra keys it reads.
	 */
	private Intent buildChatIntent(FriendResultVO.FriendVO mFriendVO) {
		Intent mIntent = new Intent(this, NewSingleChatActivity.class);
		mIntent.putExtra("fragment2userid", mFriendVO.getUserid());
		mIntent.putExtra("friendusername", mFriendVO.getNickname());
		return mIntent;
	}

	/** 保存密码，并同步到服务器 */
	private void savePwdAndDoNext() {
		String firstInpuPwd = inputPwdEt.getText().toString();
		String secondInputPwd= againInputPwdEt.getText().toString();
		// The checks run in order: equality, then length, then network. For example, "123" twice
		// passes the equality check but fails the length check, so only the hint toast appears.
		if (!firstInpuPwd.equals(secondInputPwd)) {
			loadView.setVisibility(View.GONE);
			AlertDialogManager.DialogInfo mDialogInfo = buildPwdNotSameDlgInfo();
			AlertDialogManager.showConfirmOrCancelDialog(this, mDialogInfo);
			return;
		}
		if (firstInpuPwd.length() < 4) {
			loadView.setVisibility(View.GONE);
			toast(getString(R.string.set_pwd_hint));
			return;
		}
		if (AlrerexUtil.isNetworkAvailable(this)) {
			uploadPwdToServer(firstInpuPwd);
		} else {
			loadView.setVisibility(View.GONE);
			toast(getString(R.string.network_unwork));
		}
	}

	private void uploadPwdToServer(String pwd) {
		// The hash is computed once and reused for upload and local save, so later checkPwd calls
		// compare hash to hash.
		final String pwdMd5 = MD5.getMD5(pwd);
		RequestParams mParams = new RequestParams(this);
		mParams.put("privateboxpw", pwdMd5);
		mParams.put("v", "2.2");
		mParams.put("uid", UserInfoUtil.getUserId(this));
		WhisperDataPrivoder.executeNetworkApi("setPrivateBoxPW",
				mParams, new ResponseListener() {

					@Override
					public void onResponse(ResponseResult result) {
						loadView.setVisibility(View.GONE);
						// Only status 2000 counts as success. Any other status, or onFailure, just
						// logs and hides the spinner, with nothing saved and no dialog shown.
						if (result.status == 2000) {
							savePwd(pwdMd5);
							AlertDialogManager.DialogInfo mDialogInfo = buildSucDlgInfo();
							AlertDialogManager.showConfirmOrCancelDialog(
									LoginPrivateSpaceActivity.this,
									mDialogInfo);
						} else {
							LxLog.e(TAG, "-uploadPwdToServer result.status-" + result.status);
						}
					}

					@Override
					public void onFailure(int statusCode, String detailMessage) {
						loadView.setVisibility(View.GONE);
						LxLog.e(TAG, detailMessage);
					}
				});
	}

	private AlertDialogManager.DialogInfo buildSucDlgInfo() {
		AlertDialogManager.DialogInfo mDialogInfo = new AlertDialogManager.DialogInfo();
		mDialogInfo.content = getString(R.string.pwd_set_succeed);
		mDialogInfo.positiveButton = getString(R.string.ok);
		// The callback class and REQUEST_INTO_PRI_SHARE_ZOON are what let confirmation of this
		// dialog resume in onActivityResult.
		mDialogInfo.callBackclass = getClass();
		mDialogInfo.requestCode = REQUEST_INTO_PRI_SHARE_ZOON;
		return mDialogInfo;
	}

	private void savePwd(String pwd) {
		UserInfoUtil.setPrivateSpacePwd(this, pwd);
	}

	/**
	 * Unlike buildSucDlgInfo, no request code is assigned here, so confirming this dialog does not
	 * continue into the space.
	 */
	private AlertDialogManager.DialogInfo buildPwdNotSameDlgInfo() {
		AlertDialogManager.DialogInfo mDialogInfo = new AlertDialogManager.DialogInfo();
		mDialogInfo.positiveButton = getString(R.string.confirm);
		mDialogInfo.content = getString(R.string.againPassNo);
		mDialogInfo.callBackclass = getClass();
		return mDialogInfo;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// This is the continuation of the setup path after the success dialog, and it routes
		// exactly as checkPwd does on a match.
		if (resultCode == Activity.RESULT_OK
				&& requestCode == REQUEST_INTO_PRI_SHARE_ZOON) {
			if (loginAction == 13) {
				intoChatActivity();
			} else {
				PrivateSettingUtils.intoPriShareZoon(this);
			}
			finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 生成密码输入错误提示框的DialogInfo
	 * 
	 * @param mContext
	 * @param clazz
	 * @return
	 */
	private static AlertDialogManager.DialogInfo buildPwdWrongDlgInfo(Context mContext,
			Class<? extends Activity> clazz) {
		AlertDialogManager.DialogInfo mDialogInfo = new AlertDialogManager.DialogInfo();
		mDialogInfo.title = mContext.getString(R.string.pwd_input_err_title);
		mDialogInfo.content = mContext.getString(R.string.pwd_input_err_content);
		mDialogInfo.positiveButton = mContext.getString(R.string.confirm);
		mDialogInfo.callBackclass = clazz;
		return mDialogInfo;
	}

	/**
	 * 私密共享空间密码输入错误提示框
	 * 
	 * @param mContext
	 * @param clazz
	 */
	public static void showFailedDlg(Activity mContext,
			Class<? extends Activity> clazz) {
		AlertDialogManager.DialogInfo mDialogInfo = buildPwdWrongDlgInfo(mContext, clazz);
		AlertDialogManager.showConfirmOrCancelDialog(mContext, mDialogInfo);
	}

	/**
	 * 验证私密账户是否正确回调接口
	 * 
	 */
	public interface VerifyVicAccountListener {
		/**
		 * LoginActivity passes an implementation to UserInfoUtil.loginIn. onVerifyResponse carries
		 * the verify result, and onVerifyFailed carries a failure message.
		 */
		public void onVerifyResponse(boolean verifyResult);

		public void onVerifyFailed(String detailMsg);
	}

}
