/*
 * Binds an email address to the current user. Tapping the right top icon sends the edit text's
 * current content, the user id and "v" set to "2.2" to the bingMail API. Status 2000 writes an
 * empty value as the stored mail, opens UserVerifyEmileActivity with the sent address and closes
 * this screen. Any other status or a failure shows a toast and keeps the screen open.
 */
package com.alrerex.mobile.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alrerex.mobile.R;
import com.alrerex.mobile.dataprovider.WhisperDataPrivoder;
import com.alrerex.mobile.dataprovider.entity.RequestParams;
import com.alrerex.mobile.dataprovider.entity.ResponseResult;
import com.alrerex.mobile.dataprovider.network.ResponseListener;
import com.alrerex.mobile.util.UserInfoUtil;

import roboguice.inject.InjectView;

public class BindEmileActivity extends LxBaseActivity {
	@InjectView(R.id.whisper_mainactivity_top_center_tv)
	private TextView centerTV;
	@InjectView(R.id.user_set_nickname_Edt)
	private EditText editor;
	@InjectView(R.id.whisper_mainactivity_top_left_iv)
	private ImageView leftIV;
	@InjectView(R.id.whisper_mainactivity_top_right_iv)
	private ImageView rightIV;
	@InjectView(R.id.progressBar)
	private ProgressBar progressBar;
	private String mail;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bind_email_layout);
		initData();
	}

	private void initData() {
		// Only an initial value; the click handler reads the field again, so the request always
		// carries the text as of the tap.
		mail = editor.getText().toString();
		leftIV.setImageResource(R.drawable.lx_btn_back_normal);
		rightIV.setImageResource(R.drawable.right);
		centerTV.setText(getString(R.string.set_binding_email));

		leftIV.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				BindEmileActivity.this.finish();
			}
		});

		rightIV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// No format or emptiness check happens here, so whatever is typed, including
				// nothing, is sent.
				mail = editor.getText().toString();

				RequestParams params = new RequestParams(
						getBaseContext());
				params.put("userid", UserInfoUtil.getUserId(getBaseContext()));
				params.put("v", "2.2");
				params.put("mail", mail);

				WhisperDataPrivoder.executeNetworkApi("bingMail",
						params, new ResponseListener() {

							@Override
							public void onResponse(ResponseResult result) {
								if (result.status == 2000) {
									UserInfoUtil.setUserMail(getApplicationContext(),
											"");
									progressBar.setVisibility(View.GONE);
									toast(getString(R.string.setting_ok));
									
									Intent intent = new Intent(BindEmileActivity.this, UserVerifyEmileActivity.class);
									// mail holds the text read at the tap, so edits made while the
									// request runs do not change the address passed on.
									intent.putExtra("email", mail);
									startActivity(intent);
									BindEmileActivity.this.finish();
								} else {
									toast(getString(R.string.setting_faile));
									progressBar.setVisibility(View.GONE);
								}
							}

							@Override
							public void onFailure(int statusCode, String detailMsg) {
								toast(getString(R.string.setting_faile));
								progressBar.setVisibility(View.GONE);
							}

						});
			}
		});

	}

}
