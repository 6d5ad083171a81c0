/*
 * Lets the user send a friend request, with an optional message of up to 18 characters, to the
 * person carried in the launching intent. Tapping the right header view checks connectivity, reads
 * that FriendVO extra and posts it to the addFriend network API; the left view just closes the
 * screen. On a status-2000 response the returned friend is stored through the friend DAO and
 * synced into the platform contacts. It is then handed back to the caller as the activity result
 * before the screen finishes. A text watcher keeps the character counter in step with the input.
 */
package com.alrerex.mobile.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alrerex.mobile.Application;
import com.alrerex.mobile.R;
import com.alrerex.mobile.account.client.User;
import com.alrerex.mobile.account.platform.ContactManager;
import com.alrerex.mobile.dataprovider.WhisperDataPrivoder;
import com.alrerex.mobile.dataprovider.entity.FriendResultVO.FriendVO;
import com.alrerex.mobile.dataprovider.entity.RequestParams;
import com.alrerex.mobile.dataprovider.entity.ResponseResult;
import com.alrerex.mobile.dataprovider.network.ResponseListener;
import com.alrerex.mobile.dataprovider.storage.db.dao.DaoFactory;
import com.alrerex.mobile.dataprovider.storage.db.dao.DaoFactory.DaoType;
import com.alrerex.mobile.dataprovider.storage.db.dao.FriendDao;
import com.alrerex.mobile.util.AddFriendUtil;
import com.alrerex.mobile.util.AlrerexUtil;
import com.alrerex.mobile.util.UserInfoUtil;

import roboguice.inject.InjectView;

public class RequestAddFriendActivity extends LxBaseActivity {

	@InjectView(R.id.request_et)
	private EditText requestEt;

	@InjectView(R.id.has_input_number_tv)
	private TextView hasInputNumberTv;

	@InjectView(R.id.top_layout_left_view)
	private View leftFunctionView;
	@InjectView(R.id.top_layout_right_view)
	private View rightFunctionView;
	@InjectView(R.id.whisper_mainactivity_top_left_iv)
	private ImageView topLeftIv;
	@InjectView(R.id.whisper_mainactivity_top_right_iv)
	private ImageView topRightIv;
	@InjectView(R.id.whisper_mainactivity_top_center_tv)
	private TextView centerTitleTv;
	@InjectView(R.id.loading_view)
	private ProgressBar loadingView;
	@InjectView(R.id.top_tips_layout)
	private View topTipsLayout;
	@InjectView(R.id.top_tips_tv)
	private TextView topTipsTv;

	/**
	 * Views must be laid out by setContentView before setupViews and setupListeners touch the
	 * injected fields.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.request_add_friend_layout);
		setupViews();
		setupListeners();
	}

	private void setupListeners() {
		leftFunctionView.setOnClickListener(mListener);
		rightFunctionView.setOnClickListener(mListener);
		requestEt.addTextChangedListener(mWatcher);
		// The 18-character limit set here must match the "/18" suffix the watcher writes into the
		// counter.
		InputFilter[] FilterArray = new InputFilter[1];
		FilterArray[0] = new InputFilter.LengthFilter(18);
		requestEt.setFilters(FilterArray);
	}

	private void setupViews() {
		topLeftIv.setImageResource(R.drawable.lx_btn_back_normal);
		topRightIv.setImageResource(R.drawable.lx_icon_done);
		// The spinner stays hidden until a request starts; requestAddFri shows it and both network
		// callbacks hide it again.
		loadingView.setVisibility(View.GONE);
		centerTitleTv.setText(getString(R.string.label_request_fri));
	}

	/**
	 * One listener serves both header views and dispatches on the clicked view's id, ignoring any
	 * other id.
	 */
	android.view.View.OnClickListener mListener = new android.view.View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.top_layout_left_view:
				finish();
				break;
			case R.id.top_layout_right_view:
				doRequestAddFriend();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Without network, a tip is shown for 2000 ms and nothing is sent; with no intent or no
	 * "friendvo_tag" extra, the tap does nothing.
	 */
	private void doRequestAddFriend() {
		if (!AlrerexUtil.isNetworkAvailable(this)) {
			topTipsTv.setText(R.string.network_error_hint_text);
			topTipsLayout.setVisibility(View.VISIBLE);
			AlrerexUtil.dismissHintAfterTime(topTipsLayout, 2000);
			return;
		}
		Intent mIntent = getIntent();
		if (mIntent != null) {
			if((FriendVO) mIntent.getSerializableExtra("friendvo_tag") != null){
				FriendVO friendVO = (FriendVO) mIntent
						.getSerializableExtra("friendvo_tag");
				// The literal "2" is passed through unchanged as the sourcefrom request parameter.
				requestAddFri(friendVO, "2");
			}
		}

	}

	private void requestAddFri(final FriendVO friendVO, String sourceFrom) {
		loadingView.setVisibility(View.VISIBLE);
		RequestParams params = new RequestParams(getBaseContext());
		params.put("v", "2.2");
		params.put("userid", UserInfoUtil.getUserId(getBaseContext()));
		params.put("frdid", friendVO.getUserid());
		params.put("sourcefrom", sourceFrom);
		// An empty input falls back to the field's hint text as the message, so leaving the box
		// blank still sends the hint.
		if (TextUtils.isEmpty(requestEt.getText().toString()))
			params.put("message", requestEt.getHint().toString());
		else
			params.put("message", requestEt.getText().toString());

		WhisperDataPrivoder.executeNetworkApi("addFriend", params, new ResponseListener() {

			@Override
			public void onFailure(int statusCode, String detailMessage) {
				loadingView.setVisibility(View.GONE);
				RequestAddFriendActivity.this.toast(R.string.msg_add_fri_err);
			}

			@Override
			public void onResponse(ResponseResult result) {
				loadingView.setVisibility(View.GONE);
				// Any other status only hides the spinner, so the screen stays open without a
				// toast.
				if (2000 == result.status) {
					RequestAddFriendActivity.this.toast(R.string.msg_add_fri_ok);
					
					// The response object itself is cast to FriendVO, and its relation status is
					// copied onto the friend from the intent, which is the one converted to a User
					// for the contact sync below.
					FriendVO friendVo = (FriendVO) result;
					friendVO.setRelationStatus(friendVo.getRelationStatus());
					
					FriendDao friendDao = (FriendDao) DaoFactory
							.createInstance(getBaseContext(),
									DaoType.FRIEND_DAO);
					friendDao.addFriend(friendVo);

					// Records in UserInfoUtil that the friend data has changed.
					UserInfoUtil.setFriendStatusChanged(true, getBaseContext());

					// The number of request entries in the DAO after the insert is returned to the
					// caller under the "testInt" extra.
					int testInt = friendDao.getRequestFriend().size();

					User user = AddFriendUtil.coverToUser(friendVO);

					ContactManager.syncContacts(Application.getContext(),
							UserInfoUtil.getUserName(Application.getContext()),
							user);

					// The result intent carries that count and the response FriendVO under the
					// same "friendvo_tag" key this screen reads its input from.
					Intent mIntent = new Intent(RequestAddFriendActivity.this,
							getIntent().getClass());
					mIntent.putExtra("testInt", testInt);
					mIntent.putExtra("friendvo_tag", friendVo);
					RequestAddFriendActivity.this.setResult(
							RequestAddFriendActivity.RESULT_OK, mIntent);
					finish();
				}
			}
		});
	}

	/**
	 * Only onTextChanged acts: after typing five characters the counter reads "5/18".
	 */
	TextWatcher mWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			hasInputNumberTv.setText(new StringBuilder(String.valueOf(s.length()))
					.append("/18").toString());
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};
}
