/*
 * Checks the two password fields on the confirm button and, when they pass, posts the password
 * with the number, country and SMS code handed over in the intent extras. Success stores the
 * password and number locally and opens the next screen with the same extras; failure keeps this
 * screen open with a toast. Whether a forgotten password is being replaced is decided once in
 * onCreate, and that choice sets the title, the API called and the next screen.
 */
package com.alrerex.mobile.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alrerex.mobile.R;
import com.alrerex.mobile.dataprovider.WhisperDataPrivoder;
import com.alrerex.mobile.dataprovider.entity.RequestParams;
import com.alrerex.mobile.dataprovider.entity.ResponseResult;
import com.alrerex.mobile.dataprovider.network.ResponseListener;
import com.alrerex.mobile.dataprovider.network.ServerInterface;
import com.alrerex.mobile.util.UserInfoUtil;

/**
 * Sets the account password once the SMS code was verified: entered twice, 6 to 20 characters,
 * sent with the verified number and code, then on to the profile step (SettingActivity). A
 * "retrievePass" or "mRetrievePassTel" extra means a forgotten password is being replaced: the
 * profile stays as it is and the login screen follows.
 */
public class InterPassActivity extends LxBaseActivity {

	/**
	 * The password and its repeat; both must be equal before anything is sent.
	 */
	private EditText mPassEt;
	private EditText mPassAgainEt;
	private View mLoadingView;
	/** The title of the forgotten-password flow, or null when registering. */
	private String mRetrievePass;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register_intercalate_password);
		// Either extra marks the forgotten-password flow, and its value also serves as the title.
		mRetrievePass = getIntent().getStringExtra("retrievePass");
		if (mRetrievePass == null) {
			mRetrievePass = getIntent().getStringExtra("mRetrievePassTel");
		}
		((TextView) findViewById(R.id.whisper_mainactivity_top_center_tv))
				.setText(mRetrievePass != null ? mRetrievePass : getString(R.string.set_password_title));
		((ImageView) findViewById(R.id.whisper_mainactivity_top_left_iv)).setImageResource(R.drawable.lx_btn_back_normal);
		findViewById(R.id.top_layout_left_view).setOnClickListener(this);
		findViewById(R.id.imgbtn_passOk).setOnClickListener(this);
		mPassEt = (EditText) findViewById(R.id.EtPass_One);
		mPassAgainEt = (EditText) findViewById(R.id.EtPass_Two);
		mLoadingView = findViewById(R.id.loading_view);
	}

	@Override
	public void onClick(View v) {
		// Any other click comes from the confirm button.
		if (v.getId() == R.id.top_layout_left_view) {
			finish();
			return;
		}
		String password = mPassEt.getText().toString();
		// The checks run in this order, and only the first failing one is shown. A 5-character
		// "abc12" gets the format error, while an empty second field after a valid first one gets
		// the mismatch message.
		if (TextUtils.isEmpty(password)) {
			toast(R.string.msg_password_empry);
		} else if (password.length() < 6 || password.length() > 20) {
			toast(R.string.msg_password_format_err);
		} else if (!password.equals(mPassAgainEt.getText().toString())) {
			toast(R.string.againPassNo);
		} else {
			setPassword(password);
		}
	}

	/**
	 * Shows the loading view until the server answers and passes the whole incoming intent on, so
	 * the next screen receives the same extras.
	 */
	private void setPassword(final String password) {
		mLoadingView.setVisibility(View.VISIBLE);
		final Intent data = getIntent();
		RequestParams params = new RequestParams(this);
		// Fixed "v" value sent with this request.
		params.put("v", "2.2");
		// The temporary user id from the earlier registration step, not the final one.
		params.put("userid", UserInfoUtil.getTemUserId(this));
		// The country, number and code come from the extras the verification screen put in the
		// intent.
		params.put("countrycode", data.getStringExtra("key_curr_country"));
		params.put("tel", data.getStringExtra("key_curr_telnum"));
		params.put(RequestParams.VERFICODE, data.getStringExtra("key_pin_code"));
		params.put(RequestParams.PASSWORD, password);
		// The forgotten-password flow posts to API_REGISTER_SETPASSWORD and registration posts to
		// API_SETPASSWORD.
		String api = mRetrievePass != null ? ServerInterface.API_REGISTER_SETPASSWORD : ServerInterface.API_SETPASSWORD;
		WhisperDataPrivoder.executeNetworkApi(api, params, new ResponseListener() {
			@Override
			public void onResponse(ResponseResult result) {
				mLoadingView.setVisibility(View.GONE);
				// Only status 2000 counts as success; the password is stored locally only then.
				if (result.status == 2000) {
					UserInfoUtil.setUserPassword(password, getApplicationContext());
					UserInfoUtil.setTelNum(getApplicationContext(), data.getStringExtra("key_curr_telnum"));
					Intent next = new Intent(InterPassActivity.this,
							mRetrievePass != null ? LoginActivity.class : SettingActivity.class);
					// All incoming extras are forwarded. CLEAR_TOP closes any screens above the
					// target if it is already in the task.
					next.putExtras(data).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(next);
					// Closing this screen keeps Back from reopening the password form.
					finish();
				} else {
					toast(R.string.set_password_failed);
				}
			}

			@Override
			public void onFailure(int statusCode, String detailMessage) {
				// The fields keep their text, so the user can retry without typing again.
				mLoadingView.setVisibility(View.GONE);
				toast(R.string.network_unwork);
			}
		});
	}
}
