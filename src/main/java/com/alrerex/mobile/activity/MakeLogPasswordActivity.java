/*
 * Password-change screen. RoboGuice fills the header icons, three password fields and two
 * indicator icons once setContentView runs, and then initData sets the header and setListener
 * attaches the behaviour. Two TextWatchers give live feedback: a tick once the new password has
 * six or more characters, and a tick or cross for whether the confirmation matches. The done icon
 * compares the new and confirmation entries and, if they are equal, sends the old and new
 * passwords to "alterPassword", closing the screen on status 2000.
 */
package com.alrerex.mobile.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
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
import com.alrerex.mobile.util.UserInfoUtil;

import roboguice.inject.InjectView;

public class MakeLogPasswordActivity extends LxBaseActivity {

	/**
	 * These injected fields are filled only once setContentView has run, so initData and
	 * setListener must stay after it in onCreate.
	 */
	@InjectView(R.id.whisper_mainactivity_top_left_iv)
	private ImageView leftIV;
	@InjectView(R.id.whisper_mainactivity_top_center_tv)
	private TextView centerTV;
	@InjectView(R.id.whisper_mainactivity_top_right_iv)
	private ImageView rightIV;
	@InjectView(R.id.confirm_password_edit)
	private EditText confirmPassword;
	@InjectView(R.id.new_password_edit)
	private EditText newPassword;
	@InjectView(R.id.alarm_linlayout)
	private LinearLayout alarm;
  @InjectView(R.id.progressBar)
  private ProgressBar progressBar;
  @InjectView(R.id.confirm_password_correct)
  private ImageView confirm_password_correct;
  @InjectView(R.id.new_word_correct)
  private ImageView new_word_correct;
  @InjectView(R.id.now_password_edit)
  private EditText nowPasswodr;
  /**
   * Written by the done-click handler; the confirmation watcher declares its own fields with these
   * names, which shadow these two.
   */
  private String firstInputPwd;
	private String againInputPwd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.make_log_password_layout);
		initData();
		setListener();
	}
	private void initData(){
		leftIV.setImageResource(R.drawable.lx_btn_back_normal);
		centerTV.setText(getString(R.string.make_log_password));
		rightIV.setImageResource(R.drawable.lx_icon_done);
	}
	private void setListener(){
    confirmPassword.addTextChangedListener(mAgainInputWatcher);
    newPassword.addTextChangedListener(mFirstInputWatcher);
		leftIV.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
    });
		rightIV.setOnClickListener(new OnClickListener() {
			// A field of the anonymous listener, overwritten on every click.
			String oldPassword ;
			@Override
			public void onClick(View v) {
        // The old password is trimmed, but the new and confirmation entries are compared and sent
        // as typed.
        oldPassword = nowPasswodr.getText().toString().trim();
				firstInputPwd = newPassword.getText().toString();
				againInputPwd = confirmPassword.getText().toString();
				// Equality alone decides whether the request is sent, so two empty fields are
				// equal and go through.
				if (!firstInputPwd.equals(againInputPwd)) {
					toast(getString(R.string.againPassNo));
				} else {
          RequestParams params = new RequestParams(getBaseContext());
          params.put("userid", UserInfoUtil.getUserId(getBaseContext()));
          params.put("oldpassword", oldPassword);
          params.put("v","2.2");
          params.put("newpassword", firstInputPwd);
          WhisperDataPrivoder.executeNetworkApi("alterPassword", params,
                  new ResponseListener() {
                    @Override
                    public void onResponse(ResponseResult result) {
                      // Both outcomes and the failure callback hide the progress bar.
                      if (result.status == 2000) {
                        progressBar.setVisibility(View.GONE);
                        toast(getString(R.string.setting_ok));
                        finish();
                      } else {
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
        }
			}

		});
	
	}
  /**
   * Shows the tick only at six or more characters: "abc123" shows it, and "abc12" hides it with
   * GONE. No error icon is ever shown for this field.
   */
  TextWatcher mFirstInputWatcher = new TextWatcher() {

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
      if (s.length() >= 6) {
        new_word_correct.setVisibility(View.VISIBLE);
        new_word_correct.setImageResource(R.drawable.lx_icon_right);
      } else {
        new_word_correct.setVisibility(View.GONE);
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
   * Fires only when the confirmation field changes, so later edits to the new password do not
   * refresh this icon. The icon stays visible after the first keystroke. Example: with new
   * password "abcdef", typing "abcde" shows the cross, and adding "f" gives length 6 (over 5) and
   * a match, which shows the tick.
   */
  TextWatcher mAgainInputWatcher = new TextWatcher() {

    // These shadow the activity's fields of the same names, so the watcher never changes the
    // values the done handler reads.
    String firstInputPwd,againInputPwd;
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
      firstInputPwd = newPassword.getText().toString();
      againInputPwd = confirmPassword.getText().toString();
      if (s.length() > 5 && firstInputPwd.equals(againInputPwd)) {
        confirm_password_correct.setVisibility(View.VISIBLE);
        if (firstInputPwd.equals(againInputPwd)) {
          confirm_password_correct.setImageResource(R.drawable.lx_icon_right);
        } else {
          confirm_password_correct.setImageResource(R.drawable.lx_icon_error);
        }
      } else {
        confirm_password_correct.setVisibility(View.VISIBLE);
        confirm_password_correct.setImageResource(R.drawable.lx_icon_error);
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
