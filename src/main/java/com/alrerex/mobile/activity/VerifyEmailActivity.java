/*
 * Asks for the e-mail password and checks its trimmed length locally, then sends the user id,
 * stored mail and password to the "verifyEmailPassword" API. Status 2000 opens RegisterActivity
 * with the "key_modify_num" flag set and closes this screen. Any other status, or a network
 * failure, shows the same password-error toast. The network call is made only after checkPassword
 * returns true.
 */
package com.alrerex.mobile.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.alrerex.mobile.R;
import com.alrerex.mobile.dataprovider.WhisperDataPrivoder;
import com.alrerex.mobile.dataprovider.entity.RequestParams;
import com.alrerex.mobile.dataprovider.entity.ResponseResult;
import com.alrerex.mobile.dataprovider.network.ResponseListener;
import com.alrerex.mobile.util.UserInfoUtil;

public class VerifyEmailActivity extends LxBaseActivity {

	private TextView mEmailAddress;
	private Button mVerifyButton;
	private EditText mPassword;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.verify_mail);
		TextView title = (TextView) findViewById(R.id.tv_head_textView);
		title.setText(R.string.title_enter_password);
		mEmailAddress = (TextView) findViewById(R.id.email_address);
		mVerifyButton = (Button) findViewById(R.id.verify_password);
		mPassword = (EditText) findViewById(R.id.password);

		// The address shown comes from stored user info, the same value later sent as "mail".
		mEmailAddress.setText(UserInfoUtil.getUserMail(this.getBaseContext()));
		mVerifyButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (checkPassword()) {
					verifyPassword();
				}
			}
		});

	}

	private void verifyPassword() {
		RequestParams params = new RequestParams(getBaseContext());
		params.put("userid",
				UserInfoUtil.getUserId(this.getBaseContext()));
		params.put("mail",
				UserInfoUtil.getUserMail(this.getBaseContext()));
		// The raw text is sent, including any leading or trailing spaces that checkPassword
		// ignored when measuring.
		params.put("emailpassword", mPassword.getText().toString());

		WhisperDataPrivoder.executeNetworkApi("verifyEmailPassword",
				params, new ResponseListener() {

					@Override
					public void onResponse(ResponseResult result) {
						// Only status 2000 counts as success; every other status is treated as a
						// wrong password.
						if (2000 == result.getStatus()) {
							Intent intent = new Intent(getBaseContext(), RegisterActivity.class);
							intent.putExtra("key_modify_num", true);
							startActivity(intent);
							finish();
						} else {
							toast(R.string.msg_password_err);
						}
					}

					@Override
					public void onFailure(int statusCode, String content) {
						toast(R.string.msg_password_err);
					}
				});
	}

	private boolean checkPassword() {
		// Trimming first means a field with only spaces counts as empty.
		String password = mPassword.getEditableText().toString().trim();

		if (TextUtils.isEmpty(password)) {
			toast(R.string.msg_password_empry);
			return false;
		}
		// The accepted length is 6 to 20 inclusive: 5 characters fail, 6 and 20 pass, and 21
		// fails.
		if (password.length() < 6 || password.length() > 20) {
			toast(R.string.msg_password_format_err);
			return false;
		}

		return true;
	}
}
