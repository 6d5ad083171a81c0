/*
 * Lets the user type a text note and save it as a favourite (collection) item. The done button on
 * the right of the header shows only while the field holds text, and a text watcher keeps it in
 * step. Tapping done stores the text through CollectionMessageManager, returns RESULT_OK to the
 * caller and closes. Tapping back hides the keyboard and closes without saving.
 */
package com.alrerex.mobile.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alrerex.mobile.Application;
import com.alrerex.mobile.R;
import com.alrerex.mobile.dataprovider.entity.CollectionMessage;
import com.alrerex.mobile.dataprovider.xmpp.club.ClubMessageUtil;
import com.alrerex.mobile.util.CollectionMessageManager;
import com.alrerex.mobile.util.UserInfoUtil;

import roboguice.inject.InjectView;

public class CreateFavoriteTextMessageActivity extends LxBaseActivity {
	public final static String TAG = CreateFavoriteTextMessageActivity.class
			.getSimpleName();
	
	@InjectView(R.id.top_layout_left_view)
	private View leftFunctionView;
	@InjectView(R.id.top_layout_center_view)
	private View topCenterView;
	@InjectView(R.id.whisper_mainactivity_top_center_img)
	private ImageView topCenterIv;
	@InjectView(R.id.whisper_mainactivity_top_center_tv)
	private TextView topCenterTitleTv;
	@InjectView(R.id.top_layout_right_view)
	private View rightFunctionView;
	@InjectView(R.id.whisper_mainactivity_top_left_iv)
	private ImageView topLeftIv;
	@InjectView(R.id.whisper_mainactivity_top_right_iv)
	private ImageView topRightIv;
	@InjectView(R.id.etCreateFavoriteTextMessage)
	private EditText mEditText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.create_favorite_text_message_layout);
		
		findViews();
	}
	
	@SuppressLint("SdCardPath")
	private void findViews() {
		
		topCenterTitleTv.setText(getString(R.string.favoriteItemText));
		topLeftIv.setImageResource(R.drawable.lx_btn_back_normal);
		topRightIv.setImageResource(R.drawable.lx_icon_done);
		
		leftFunctionView.setOnClickListener(this);
		rightFunctionView.setOnClickListener(this);
		// The field is empty when the screen opens, so done starts hidden; the watcher below
		// reveals it once something is typed.
		rightFunctionView.setVisibility(View.GONE);
		
		mEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Reads the whole field after each edit: typing "a" gives length 1 and shows done,
				// and deleting back to "" hides it again.
				String temp = mEditText.getText().toString();
				if (temp.length() > 0) {
					rightFunctionView.setVisibility(View.VISIBLE);
				} else {
					rightFunctionView.setVisibility(View.GONE);
				}
			}
		});
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_layout_left_view:
			
			hideInputBox();
			finish();
			break;
		case R.id.top_layout_right_view:
			String textValue = mEditText.getText().toString();
			// Only non-empty text is saved; collectText itself sets the result and finishes, so an
			// empty field just hides the keyboard and stays open.
			if(textValue != null && !TextUtils.isEmpty(textValue)) {
				collectText(textValue);
			}
			hideInputBox();
			break;
		default:
			break;
		}
		// The base class also receives every click after the local handling, including clicks that
		// have already called finish().
		super.onClick(v);
	}
	
	private void hideInputBox() {
		// The keyboard is hidden only when a focused view is attached to a window, since its token
		// is needed for the call.
		if (getCurrentFocus() != null
				&& getCurrentFocus().getWindowToken() != null) {
			((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE))
					.hideSoftInputFromWindow(getCurrentFocus()
							.getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	public void collectText(String string) {
		// Stores the text under the current user's id with a fresh package id, source CREATE, the
		// current time in milliseconds and a false flag.
		CollectionMessageManager.collectText(string, UserInfoUtil.getUserId(Application.getContext()), ClubMessageUtil.nextPackageId(), CollectionMessage.CollectionSource.CREATE, System.currentTimeMillis(), false);
		setResult(RESULT_OK);
		finish();
	}

}
