/*
 * Hosts an LxFriendFragment chosen by the "fragment_type" extra, default 289, and sets the title
 * bar's icons and text for that type. Callers register listeners through the public setters, and
 * this activity routes results from the screens it launched to them. onCreate reads the share
 * flags, then runs initData, setupViewByType, addListeners and checkFriends in that order.
 * initData must come before addListeners because it creates the fragment that addListeners
 * attaches to. Request codes 21, 19 and 17 dispatch to the listeners, while SHARE_FROM_FRIENDLIST
 * closes this screen with RESULT_OK.
 */
package com.alrerex.mobile.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alrerex.mobile.Application;
import com.alrerex.mobile.R;
import com.alrerex.mobile.common.GlobalVar;
import com.alrerex.mobile.dataprovider.entity.ShareObject;
import com.alrerex.mobile.dataprovider.storage.db.model.BlackListModel;
import com.alrerex.mobile.uicompoent.fragment.LxFriendFragment;
import com.alrerex.mobile.util.AddFriendUtil;

import roboguice.inject.InjectView;

public class FriendListActivity extends LxBaseFragmentActivity implements View.OnClickListener {
	/**
	 * Request code for share screens started from here; a RESULT_OK return under this code closes
	 * this activity with RESULT_OK too.
	 */
	public static final int SHARE_FROM_FRIENDLIST = 0; // 从通讯录发起分享

	@InjectView(R.id.top_layout_left_view)
	private View leftFunctionView;



	@InjectView(R.id.top_layout_right_view)
	private View rightFunctionView;

	@InjectView(R.id.whisper_mainactivity_top_left_iv)
	private ImageView topLeftIv;

	@InjectView(R.id.whisper_mainactivity_top_right_iv)
	private ImageView topRightIv;

	@InjectView(R.id.community_notice)
	private ImageView refreshIV;

	@InjectView(R.id.whisper_mainactivity_top_center_tv)
	private TextView centerTitleTv;

	private LxFriendFragment mLxFriendFragment;
	private FragmentManager mFragmentManager;
	private int fragmentType;
	/**
	 * Set from the intent; when true the screen works as a friend picker for sharing and the title
	 * shows the choose-friend text.
	 */
	public boolean isfromChoiceShareToFriend;

	/**
	 * Share payload from the GlobalVar.SHARE_OBJ_KEY extra; null when the intent carries none.
	 */
	public ShareObject obj;
	private AgreeToChatListener mAgreeToChatListener; // 同意加对方为好友

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.friend_list_main_layout);

		// Without this extra the flag keeps its default of false.
		if (getIntent().hasExtra("isfromChoiceShareToFriend")) {
			isfromChoiceShareToFriend = getIntent().getBooleanExtra("isfromChoiceShareToFriend", false);
		}

		obj = (ShareObject) getIntent().getSerializableExtra(GlobalVar.SHARE_OBJ_KEY);
		initData();
		setupViewByType();
		addListeners();
		checkFriends();
	}

	private void checkFriends() {
		// 将任务交给线程池来完成不在UI线程中运行
		Application.getInstance().runInBackground(new Runnable() {
			@Override
			public void run() {
				AddFriendUtil.requestFriends(getBaseContext());
			}
		});
		AddFriendUtil.syncFriends();
	}

	private void setupViewByType() {
		// Types other than 289 and 273 leave the bar's icons and title as the layout defines them.
		switch (fragmentType) {
			case 289: // 从whisper界面过来
				topLeftIv.setImageResource(R.drawable.lx_btn_back_normal);
				topRightIv.setImageResource(R.drawable.lx_btn_plus_friends_normal);
				centerTitleTv.setText(getString(R.string.contact));
				break;
			case 273: // 分享私密空间动态给圈友
				topRightIv.setImageResource(R.drawable.lx_icon_contacts);
				topLeftIv.setImageResource(R.drawable.lx_btn_back_normal);
				centerTitleTv.setText(getString(R.string.title_pri_share_clo_frd));
				break;
		}
	}

	private void addListeners() {
		// The refresh icon is hidden in both branches; only the top-right icon depends on the
		// picker flag.
		if (isfromChoiceShareToFriend) {
			// 经过上面处理之后我们的FriendList变成了选择好友界面
			// 去掉右上角的+号,和刷新按钮
			topRightIv.setVisibility(View.GONE);
			refreshIV.setVisibility(View.GONE);
		} else {
			refreshIV.setVisibility(View.GONE);
		}

		leftFunctionView.setOnClickListener(this);
		rightFunctionView.setOnClickListener(this);
		// FriendLoadedListener  接到通知
		mLxFriendFragment.setmFriendLoadedListener(new LxFriendFragment.FriendLoadedListener() {
			@Override
			public void onFriendLoaded(int friendCount) {
				if (isfromChoiceShareToFriend) {
					centerTitleTv.setText(getString(R.string.Choice_friend_share_choicefriend));

				} else {

					centerTitleTv.setText(getString(R.string.contact) + "(" + friendCount + ")");
				}

			}
		});

	}

	private void initData() {
		// 根据对应的切换view
		fragmentType = getIntent().getIntExtra("fragment_type", 289);
		mLxFriendFragment = LxFriendFragment.getInstance(fragmentType);
		mFragmentManager = getSupportFragmentManager();
		// commitAllowingStateLoss commits even after the activity state has been saved, at the
		// price of the transaction possibly being lost if that state is restored.
		mFragmentManager.beginTransaction().replace(R.id.friend_list_activity_mainview, mLxFriendFragment).commitAllowingStateLoss();// 开始事务，并commit
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.top_layout_left_view:
				finish();
				break;
			case R.id.top_layout_right_view:
				// 根据类型切换对应界面.
				doByType();
				break;
			case R.id.community_notice:

				// Requires a RefreshFriendListListener to have been set through
				// setmRefreshFriendListListener.
				mRefreshFriendListListener.refresh();

				break;
		}
	}

	private void doByType() {
		switch (fragmentType) {
			case 289:
				Intent mIntent = new Intent(FriendListActivity.this, OtherWayActivity.class);
				startActivity(mIntent);
				break;
			case 273:
				// 此处需要切换
				Intent mIntent2 = new Intent(FriendListActivity.this, getClass());
				mIntent2.putExtra("fragment_type", 289);
				startActivity(mIntent2);
				break;
		}
	}

	public void setmBroadCastListener(BroadCastListener mBroadCastListener) {
		this.mBroadCastListener = mBroadCastListener;
	}

	private BroadCastListener mBroadCastListener;

	/**
	 * Only RESULT_OK returns are handled; under request 21 an "action" of 2 deletes and 14 bans,
	 * and a missing action defaults to 0 and does nothing.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) { // 判断是否响应正确返回
			if (requestCode == 21) {
				if (data != null) {
					int action = data.getIntExtra("action", 0);
					switch (action) {
						case 2:
							doDeleteFriend(data);
							break;
						case 14:
							doBanFriend(data);
							break;
					}

				}

			} else if (requestCode == 19) {
				if (data != null) {

					// A missing extra passes -1, so the listener receives -1 as the position.
					int position = data.getIntExtra("operate_item_position", -1);
					mAgreeToChatListener.onAgreeToChat(position);

				}
			} else if (requestCode == 17) { // 移除亲密圈请求
				if (data != null) {
					int position = data.getIntExtra("operate_item_position", -1);
					mChangeFrdRelationListener.onDelCloFrd(position);
				}
			} else if (requestCode == SHARE_FROM_FRIENDLIST) { // 分享完成

				setResult(RESULT_OK);
				finish();

			}
		}
	}

	private void doBanFriend(Intent data) {
		BlackListModel mBlackListModel = (BlackListModel) data.getSerializableExtra("friendVo");
		int position = data.getIntExtra("cancel_position", -1);// 将黑名单给取消掉
		mChangeFrdRelationListener.onFriendBan(mBlackListModel, position);
	}

	private void doDeleteFriend(Intent data) {
		// 接收到详细信息
		BlackListModel mBlackListModel = (BlackListModel) data.getSerializableExtra("friendVo");

		// Needs a "friendVo" extra and a ChangeFrdRelationListener; only the friend id is
		// forwarded.
		mChangeFrdRelationListener.onDeleteFriend(mBlackListModel.getFrdId());

	}

	public interface BroadCastListener {
		public void onReceiveBroadCast(int type);
	}

	/**
	 * Maps the recommend-friend and new-close-friend actions to the ACTION_ constants below and
	 * hands them to mBroadCastListener; the chat-record action is matched but causes nothing.
	 */
	class MyBroadCastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("xmpp.qxun.org.recommandfriend")) {
				mBroadCastListener.onReceiveBroadCast(ACTION_RECOMMEND_FRIENDS);
			} else if (action.equals("xmpp.qxun.org.newCloseFriendFeed")) {
				mBroadCastListener.onReceiveBroadCast(ACTION_NEW_CLOSE_FRIEND);

			} else if (action.equals("xmpp.qxun.org.insertCharRecord")) {
			}
		}

	}

	/**
	 * Type codes passed to BroadCastListener.onReceiveBroadCast.
	 */
	public final static int ACTION_RECOMMEND_FRIENDS = 1;
	public final static int ACTION_NEW_CLOSE_FRIEND = 2;

	public interface AgreeToChatListener {
		public void onAgreeToChat(int number);
	}

	/**
	 * Receives the results of delete, ban and close-friend removal that onActivityResult decodes.
	 */
	public interface ChangeFrdRelationListener { // 关键操作时候的接口
		public void onFriendBan(BlackListModel frdId, int cancel_positionion);

		public void onDeleteFriend(String frdId);

		public void onDelCloFrd(int operateItemPosition);
	}

	private ChangeFrdRelationListener mChangeFrdRelationListener;

	public void setmChangeFrdRelationListener(ChangeFrdRelationListener mChangeFrdRelationListener) {
		this.mChangeFrdRelationListener = mChangeFrdRelationListener;
	}

	private RefreshFriendListListener mRefreshFriendListListener;

	public void setmRefreshFriendListListener(RefreshFriendListListener mRefreshFriendListListener) {
		this.mRefreshFriendListListener = mRefreshFriendListListener;
	}

	public interface RefreshFriendListListener {
		public void refresh();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * @return the mAgreeToChatListener
	 */
	public AgreeToChatListener getmAgreeToChatListener() {
		return mAgreeToChatListener;
	}

	/**
	 * @param mAgreeToChatListener the mAgreeToChatListener to set
	 */
	public void setmAgreeToChatListener(AgreeToChatListener mAgreeToChatListener) {
		this.mAgreeToChatListener = mAgreeToChatListener;
	}

}
