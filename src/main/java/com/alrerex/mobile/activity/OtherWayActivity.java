/*
 * Shows the add-friend menu and sends each tapped entry to the screen for that method: search, QR
 * code scan, contact invite, Sina Weibo or Facebook, with the top-left view closing the screen.
 * onCreate first loads pending friend requests through the friend DAO, then sets up the title bar,
 * then attaches one shared click listener to each entry. The listener builds an Intent for the
 * tapped view's id and starts it only when one was built.
 */
package com.alrerex.mobile.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alrerex.mobile.Application;
import com.alrerex.mobile.R;
import com.alrerex.mobile.dataprovider.entity.FriendResultVO;
import com.alrerex.mobile.dataprovider.storage.db.dao.DaoFactory;
import com.alrerex.mobile.dataprovider.storage.db.dao.FriendDao;
import com.alrerex.mobile.zxing.CaptureActivity;

import java.util.ArrayList;
import java.util.List;

import roboguice.inject.InjectView;

/**
 * other way to add friend Activity
 * 
 */
public class OtherWayActivity extends LxBaseActivity {
	@InjectView(R.id.top_layout_left_view)
	private View leftFunctionView;
	@InjectView(R.id.top_layout_right_view)
	private View rightFunctionView;
	@InjectView(R.id.whisper_mainactivity_top_center_tv)
	private TextView topCenterTv;
	@InjectView(R.id.whisper_mainactivity_top_left_iv)
	private ImageView topLeftIv;

	@InjectView(R.id.invite_contact_layout)
	private View inviteContactView;
	@InjectView(R.id.add_friend_from_facebook)
	private View addFriendFromFacebook;
	@InjectView(R.id.add_friend_from_sina_layout)
	private View addFriendFromSinaView;
	 @InjectView(R.id.search_friend_layout)
	 private View searchFriendView;
	@InjectView(R.id.add_friend_by_qrCode_layout)
	private View addByQrCodeView;

	 private FriendDao friendDao;
	 private List<FriendResultVO.FriendVO> friendList = new ArrayList<FriendResultVO.FriendVO>();
	 /**
	  * Extra key that tells RequestFriend which mode to open in; this class passes "search" or
	  * "recommond".
	  */
	 public static final String WHICH_TYPE = "which";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.other_way_layout);
		initData();
		setupViews();
		setupListeners();
	}

	private void initData() {
		// The DAO is created with this activity as its context before any view setup. Its request
		// list then replaces the empty list made at declaration.
		friendDao = (FriendDao) DaoFactory.createInstance(this, DaoFactory.DaoType.FRIEND_DAO);
		friendList = friendDao.getRequestFriend();
	}

	/**
	 * initViews
	 */
	private void setupViews() {
		rightFunctionView.setVisibility(View.GONE);
		topLeftIv.setImageResource(R.drawable.lx_btn_back_normal);
		topCenterTv.setText(getString(R.string.add_frd));
		updateView();
	}

	private void updateView() {
	}

	/**
	 * Setup listeners
	 */
	private void setupListeners() {
		// Every listed view shares mListener, which tells them apart by view id. A new entry needs
		// both a registration here and a case in the switch.
		searchFriendView.setOnClickListener(mListener);
		addByQrCodeView.setOnClickListener(mListener);
		inviteContactView.setOnClickListener(mListener);
		addFriendFromSinaView.setOnClickListener(mListener);
		addFriendFromFacebook.setOnClickListener(mListener);
		leftFunctionView.setOnClickListener(mListener);
	}

	@Override
	protected void onResume() {
		showTv();
		super.onResume();
	}

	  View.OnClickListener mListener = new View.OnClickListener() {
	        @Override
	        public void onClick(View v) {
	            Intent mIntent = null;
	            switch (v.getId()) {
	                case R.id.search_friend_layout:
	                    // Search a friend to add
	                    mIntent = new Intent(Application.getContext(), RequestFriend.class);
	                    mIntent.putExtra(WHICH_TYPE, "search");
	                    break;
	                // Resets the static FriendDao.ADD_FRIEND_FLAG before opening RequestFriend in
	                // "recommond" mode. Because the flag is static, the change is visible wherever
	                // FriendDao is used.
	                case R.id.friend_request_layout:
	                    // Request from friend
	                    FriendDao.ADD_FRIEND_FLAG = false;
	                    mIntent = new Intent(Application.getContext(), RequestFriend.class);
	                    mIntent.putExtra(WHICH_TYPE, "recommond");
	                    break;
	                case R.id.add_friend_by_qrCode_layout:
	                    // Add friend by qrCode
	                    mIntent = new Intent(getApplicationContext(), CaptureActivity.class);
	                    break;
	                case R.id.invite_contact_layout:
	                    mIntent = new Intent(Application.getContext(), ContactListActivity.class);
	                    break;
	                // Back leaves mIntent null, so only finish() runs.
	                case R.id.top_layout_left_view:
	                    finish();
	                    break;

	                case R.id.add_friend_from_sina_layout:
	                    // Add friend from Sina webo
	                    mIntent = new Intent(Application.getContext(), AddSinaFriendActivity.class);
	                    break;

	                case R.id.add_friend_from_facebook:
	                    mIntent = new Intent(OtherWayActivity.this, AddFacebookFriendActivity.class);
	                    break;
	            }

	            // Skips the back view and any id without a case, since neither builds an Intent.
	            if (mIntent != null) {
	                startActivity(mIntent);
	            }
	        }
	    };

	private void showTv() {
	}

	@Override
	protected void onPause() {
		super.onPause();
	}
}
