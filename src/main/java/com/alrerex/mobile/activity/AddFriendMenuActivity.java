/*
 * Shows a menu of ways to add friends, with two badges: one with the static
 * AddFriendUtil.muFriendCount, the other with the number of pending requests read from FriendDao.
 * onCreate binds the views, fills both badges and registers a broadcast receiver that onDestroy
 * unregisters. onResume and onPause refresh the first badge, and onResume also reloads the request
 * badge through showTv. Each click builds at most one intent, which is launched in a single place
 * at the end of onClick.
 */
package com.alrerex.mobile.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alrerex.mobile.R;
import com.alrerex.mobile.dataprovider.entity.FriendResultVO;
import com.alrerex.mobile.dataprovider.storage.db.dao.DaoFactory;
import com.alrerex.mobile.dataprovider.storage.db.dao.FriendDao;
import com.alrerex.mobile.uicompoent.fragment.LxFriendFragment;
import com.alrerex.mobile.util.AddFriendUtil;
import com.alrerex.mobile.zxing.CaptureActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 好友的添加界面
 */
public class AddFriendMenuActivity extends LxBaseActivity implements
		View.OnClickListener {

	/**
	 * Extra key read by RequestFriend; this screen sends it with either "recommond" or "search".
	 */
	public static final String WHICH_TYPE = "which";

	private TextView tv_head_left_button, count_fri_tv;

	private LinearLayout searchPhone, recommondFriend, recommondSms,
			recommondEmail, requestFri, er_weima_search;

	private TextView count_ruquest_fri_tv;

	private FriendDao friendDao;
	private List<FriendResultVO.FriendVO> friendList = new ArrayList<FriendResultVO.FriendVO>();
	/**
	 * Static, so its value outlives each instance; while it is true, showTv reloads the request
	 * count on every resume.
	 */
	public static boolean show = true;

	private MyBroadcastReciver reciver;

	/**
	 * Created with no looper argument, so it is bound to the thread that builds the activity, and
	 * messages from the receiver are handled there.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			if (FriendDao.ADD_FRIEND_FLAG) {
			}
		}
	};

	/**
	 * 注册推荐好友广播的接收器
	 */
	private void getBroadcastMessage() {
		// Matches only the single recommend-friend action; the receiver is tied to this activity
		// and must be unregistered before it is destroyed.
		final IntentFilter filter = new IntentFilter();
		filter.addAction("xmpp.qxun.org.recommandfriend");
		reciver = new MyBroadcastReciver();
		registerReceiver(reciver, filter);
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(reciver);
		super.onDestroy();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_friend_menu);

		tv_head_left_button = (TextView) findViewById(R.id.tv_head_left_button);
		tv_head_left_button
				.setBackgroundResource(R.drawable.lx_icon_nomal_back_selector);
		tv_head_left_button.setOnClickListener(this);
		((TextView) findViewById(R.id.tv_head_textView))
				.setText(R.string.add_friend_menu);
		// 显示请求添加好友的总数
		count_fri_tv = (TextView) findViewById(R.id.count_fri_tv);
		// 显示需要确认添加好友的人数
		count_ruquest_fri_tv = (TextView) findViewById(R.id.count_ruquest_fri_tv);
		// Needs count_ruquest_fri_tv to be found first; with 0 requests the badge is GONE, and
		// with 3 it reads "3" and keeps its default visibility.
		indate();
		if (AddFriendUtil.muFriendCount == 0) {
			// INVISIBLE keeps the badge's space in the layout, unlike the GONE used for the
			// request badge.
			count_fri_tv.setVisibility(View.INVISIBLE);

		} else {
			count_fri_tv.setVisibility(View.VISIBLE);
		}
		count_fri_tv.setText(String.valueOf(AddFriendUtil.muFriendCount));
		getBroadcastMessage();
		if (FriendDao.ADD_FRIEND_FLAG) {
		}
		requestFri = (LinearLayout) findViewById(R.id.requestFri);
		requestFri.setOnClickListener(this);
		// 好友推荐
		recommondFriend = (LinearLayout) findViewById(R.id.recommond_friend_server);
		recommondFriend.setOnClickListener(this);
		// 手机找好友
		searchPhone = (LinearLayout) findViewById(R.id.search_phone);
		searchPhone.setOnClickListener(this);
		// SMS推荐
		recommondSms = (LinearLayout) findViewById(R.id.recommond_sms);
		recommondSms.setOnClickListener(this);
		// Email推荐
		recommondEmail = (LinearLayout) findViewById(R.id.recommond_email);
		recommondEmail.setOnClickListener(this);
		// 二维码添加
		er_weima_search = (LinearLayout) findViewById(R.id.er_weima_search);
		er_weima_search.setOnClickListener(this);
	}

	/**
	 * 从数据库中获取请求添加好友的数量
	 */
	private void indate() {
		// Takes a new DAO from the factory on each call rather than reusing the field.
		friendDao = (FriendDao) DaoFactory.createInstance(getBaseContext(),
				DaoFactory.DaoType.FRIEND_DAO);
		friendList = friendDao.getRequestFriend();
		if (friendList.size() == 0) {
			count_ruquest_fri_tv.setVisibility(View.GONE);
		} else {
			count_ruquest_fri_tv.setText(friendList.size() + "");
		}
	}

	@Override
	protected void onResume() {
		if (FriendDao.ADD_FRIEND_FLAG) {
		}
		// muFriendCount is static and may change while another screen is in front, so the badge is
		// recomputed on every resume.
		if (AddFriendUtil.muFriendCount == 0) {
			count_fri_tv.setVisibility(View.INVISIBLE);
			count_fri_tv.setText("0");
		} else {
			count_fri_tv.setVisibility(View.VISIBLE);
		}
		count_fri_tv.setText(String.valueOf(AddFriendUtil.muFriendCount));
		showTv();
		super.onResume();
	}

	/**
	 * 是否显示数字
	 */
	private void showTv() {

		// With both LxFriendFragment.change and show false, the request badge is hidden even if
		// requests are pending; otherwise the list is reloaded, and an empty list sets the text to
		// "0" but leaves the visibility as it was.
		if (LxFriendFragment.change || show == true) {
			count_fri_tv.setText(String.valueOf(AddFriendUtil.muFriendCount));
			friendDao = (FriendDao) DaoFactory.createInstance(getBaseContext(),
					DaoFactory.DaoType.FRIEND_DAO);
			friendList = friendDao.getRequestFriend();
			count_ruquest_fri_tv.setText(friendList.size() + "");
			if (friendList.size() > 0) {
				count_ruquest_fri_tv.setVisibility(View.VISIBLE);
			}
			return;
		} else {
			count_ruquest_fri_tv.setVisibility(View.GONE);
		}

	}

	@Override
	protected void onPause() {
		if (AddFriendUtil.muFriendCount == 0) {
			count_fri_tv.setVisibility(View.INVISIBLE);
			count_fri_tv.setText("0");
		} else {
			count_fri_tv.setVisibility(View.VISIBLE);
		}
		count_fri_tv.setText(String.valueOf(AddFriendUtil.muFriendCount));
		super.onPause();
	}

	@Override
	public void onClick(View v) {
		// Stays null for the back button and unknown ids, so the null check at the end alone
		// decides whether anything is launched.
		Intent intent = null;
		switch (v.getId()) {
		case R.id.tv_head_left_button:
			finish();
			break;
		case R.id.requestFri:

			FriendDao.ADD_FRIEND_FLAG = false;
			intent = new Intent(this, RequestFriend.class);
			intent.putExtra(WHICH_TYPE, "recommond");

			break;

		case R.id.recommond_friend_server:
			intent = new Intent(this, RecommondFriActivity.class);
			break;

		case R.id.search_phone:
			intent = new Intent(this, RequestFriend.class);
			intent.putExtra(WHICH_TYPE, "search");
			break;

		case R.id.recommond_sms:
			// With no number after smsto:, the SMS app asks for the recipient, and the text goes
			// in the sms_body extra.
			Uri uri = Uri.parse("smsto:");
			intent = new Intent(Intent.ACTION_SENDTO, uri);
			intent.putExtra("sms_body", getString(R.string.msg_recommand_fri_tex));
			break;
		case R.id.er_weima_search:
			// The context only names the package for the component; the launch still goes through
			// this activity's startActivity below.
			intent = new Intent(getApplicationContext(), CaptureActivity.class);
			break;
		case R.id.recommond_email:
			// ACTION_SEND with text/plain is offered to any app that accepts plain text, not only
			// mail apps.
			intent = new Intent(Intent.ACTION_SEND);
			intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.msg_recommand_fri_mail_title));
			intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.msg_recommand_fri_tex));
			intent.setType("text/plain");
			break;

		default:
			break;
		}
		if (intent != null) {
			startActivity(intent);
		}
	}

	/**
	 * 接收推荐好友广播，并向handler发送消息
	 */
	private class MyBroadcastReciver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("xmpp.qxun.org.recommandfriend")) {
				// The message carries no what code or data; obtaining it from the handler makes
				// sendToTarget deliver it there.
				Message msg = handler.obtainMessage();
				msg.sendToTarget();
			}
		}

	}
}
