/*
 * Screen that binds an email address and password to the current user. findView wires the fields
 * and buttons. The confirm button runs checkEmail and then checkPassword, and only if both pass
 * does bindEmail send the "bingMail" request, showing a loading view until either callback hides
 * it. The KEY_FROM_SETTING extra picks the flow: from settings, cancel is hidden and success
 * returns RESULT_OK to the caller; otherwise both cancel and success go to WhisperMainActivity.
 */
package com.alrerex.mobile.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.alrerex.mobile.Application;
import com.alrerex.mobile.R;
import com.alrerex.mobile.dataprovider.WhisperDataPrivoder;
import com.alrerex.mobile.dataprovider.entity.RequestParams;
import com.alrerex.mobile.dataprovider.entity.ResponseResult;
import com.alrerex.mobile.dataprovider.network.ResponseListener;
import com.alrerex.mobile.uicompoent.view.customwidget.LxEditText;
import com.alrerex.mobile.util.UserInfoUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LxBindEmailActivity extends LxBaseActivity implements View.OnClickListener {
  String userid;
  LxEditText emailEdit;
  LxEditText passwordEdit, repasswordEditText;
  Button surebutton;
  Button canclebutton;
  View headerview;

  /**
   * Boolean intent extra; when it is absent the non-settings flow is used.
   */
  public static String KEY_FROM_SETTING = "key_from_setting";
  private boolean isFromUserSetting = false;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.bind_email);
    // Read before findView, because findView uses it to choose the button set.
    isFromUserSetting = getIntent().getBooleanExtra(KEY_FROM_SETTING, false);
    findView();
  }

  /**
   * find Views
   */
  void findView() {
    emailEdit = (LxEditText) findViewById(R.id.bind_email);
    emailEdit.clearFocus();
    passwordEdit = (LxEditText) findViewById(R.id.bind_password);
    passwordEdit.clearFocus();
    repasswordEditText = (LxEditText) findViewById(R.id.bind_password_re);
    repasswordEditText.clearFocus();
    surebutton = (Button) findViewById(R.id.bind_email_sure);
    surebutton.setOnClickListener(this);
    canclebutton = (Button) findViewById(R.id.bind_email_cancle);
    canclebutton.setOnClickListener(this);
    // The loading view must be found here, since bindEmail and both of its callbacks change its
    // visibility.
    mLoadingView = findViewById(R.id.loading_view);
    ((TextView) findViewById(R.id.tv_head_textView)).setText(R.string.title_bind_mail);
    if (isFromUserSetting) {
      // INVISIBLE keeps the cancel button's space, so the layout does not shift.
      canclebutton.setVisibility(View.INVISIBLE);
      surebutton.setText(R.string.label_bind);
    } else {
      canclebutton.setVisibility(View.VISIBLE);
    }
  }

  private View mLoadingView;

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.bind_email_sure:
        // The && short-circuits, so the password is checked only after the email passes and at
        // most one error toast appears.
        if (checkEmail() && checkPassword()) {
          bindEmail();
        }
        break;
      case R.id.bind_email_cancle:
        // CLEAR_TOP removes any activities stacked above an existing WhisperMainActivity in the
        // task.
        Intent intent = new Intent(Application.getContext(), WhisperMainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
        break;
      default:
        break;
    }
  }

  /**
   * check email account is right
   */
  public boolean checkEmail() {
    boolean flag;
    // The email is checked untrimmed, so surrounding spaces fail the pattern, while bindEmail
    // sends the trimmed text.
    String email = emailEdit.getEditableText().toString();
    if (TextUtils.isEmpty(email)) {
      toast(R.string.msg_mail_empty);
      flag = false;
    } else {
      String check =
              "^[a-z0-9A-Z]([-|\\.]?[a-z0-9A-Z])+@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$";
      Pattern regex = Pattern.compile(check);
      Matcher matcher = regex.matcher(email);
      flag = matcher.matches();
      if (!flag) {
        toast(R.string.msg_email_format_err);
      }
    }
    return flag;
  }


  /**
   * check password equals
   */
  private boolean checkPassword() {
    boolean flag;
    // Both entries are trimmed, so whitespace-only input counts as empty and the comparison
    // ignores surrounding spaces.
    String password = passwordEdit.getEditableText().toString().trim();
    String repassword = repasswordEditText.getEditableText().toString().trim();
    if (TextUtils.isEmpty(password) || TextUtils.isEmpty(repassword)) {
      toast(R.string.msg_password_empry);
      flag = false;
    } else {
      if (!password.equals(repassword)) {
        toast(R.string.msg_password_err);
        flag = false;
      } else {
        flag = true;
      }
    }
    return flag;
  }

  /**
   * bind the email to the user
   */
  private void bindEmail() {
    mLoadingView.setVisibility(View.VISIBLE);
    RequestParams params = new RequestParams(getBaseContext());
    // The same trimmed mail is sent in the request and, on success, stored locally.
    final String mail = emailEdit.getEditableText().toString().trim();
    params.put("userid", UserInfoUtil.getUserId(getBaseContext()));
    params.put("mail", emailEdit.getEditableText().toString().trim());
    params.put("emailpassword", passwordEdit.getEditableText().toString().trim());
    WhisperDataPrivoder.executeNetworkApi("bingMail", params, new ResponseListener() {
      @Override
      public void onResponse(ResponseResult result) {
        mLoadingView.setVisibility(View.INVISIBLE);
        // Status 2000 is treated as success and 3025 shows the already-bound message; any other
        // status or a network failure shows the generic bind error and keeps the screen open.
        if (result.status == 2000) {
          toast(R.string.msg_bind_ok);
          UserInfoUtil.setUserMail(getBaseContext(), mail);
          if (isFromUserSetting) {
            setResult(RESULT_OK);
            finish();
          } else {
            // Unlike the cancel path, no CLEAR_TOP flag is added here.
            startActivity(new Intent(Application.getContext(), WhisperMainActivity.class));
            finish();
          }


        } else if (result.status == 3025) {
          toast(R.string.msg_mail_has_bind);
        } else {
          toast(R.string.msg_bind_err);
        }
      }

      @Override
      public void onFailure(int statusCode, String detailMessage) {
        mLoadingView.setVisibility(View.INVISIBLE);
        toast(R.string.msg_bind_err);
      }
    });


  }

}
