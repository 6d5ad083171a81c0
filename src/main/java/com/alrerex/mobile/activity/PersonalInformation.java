/*
 * Shows a profile card for one user, picked by the uid extra, and offers actions on that user:
 * chat, call, note-name edit, avatar preview, home page, and adding as a friend or private friend.
 * onCreate reads the extras and binds views in initView. initFriendData then loads the user from
 * the local FriendDao and, when the record is missing or the user is not a friend, from the
 * getStrangerByUserid API. Both paths end in initViewData, which fills the views and stores the
 * record in mFriendVO. Click handlers need mFriendVO and show a network-error toast while it is
 * null. When someoneId equals the signed-in user's id, the card reads the user's own data from
 * UserInfoUtil and repurposes the buttons.
 */
package com.alrerex.mobile.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alrerex.mobile.Application;
import com.alrerex.mobile.R;
import com.alrerex.mobile.account.client.User;
import com.alrerex.mobile.account.platform.ContactManager;
import com.alrerex.mobile.dataprovider.WhisperDataPrivoder;
import com.alrerex.mobile.dataprovider.entity.FriendResultVO;
import com.alrerex.mobile.dataprovider.entity.RequestParams;
import com.alrerex.mobile.dataprovider.entity.ResponseResult;
import com.alrerex.mobile.dataprovider.network.ResponseListener;
import com.alrerex.mobile.dataprovider.storage.db.dao.ChatRecordDao;
import com.alrerex.mobile.dataprovider.storage.db.dao.DaoFactory;
import com.alrerex.mobile.dataprovider.storage.db.dao.FriendDao;
import com.alrerex.mobile.util.AddFriendUtil;
import com.alrerex.mobile.util.AppInfoUtil;
import com.alrerex.mobile.util.FriendNetworkStatusMamager;
import com.alrerex.mobile.util.IOUtils;
import com.alrerex.mobile.util.PrivateSettingUtils;
import com.alrerex.mobile.util.UserInfoUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Activity shown with a transparent window background; a touch outside its window closes it. Its
 * state is the visited user's id, the loaded FriendVO, and the entry extras that steer the chat
 * and relation logic.
 */
public class PersonalInformation extends LxBaseActivity {

	/**
	 * 入口判断
	 */
	public static final String CLICK_FROM_WHERE = "clickFromWhere";

	/**
	 * 页面传参KEY_UID,对应uid
	 */
	public static final String KEY_UID = "uid";
	/**
	 * 用于标示从聊天页面点击昵称 根据这个key判断是社群的调起还是搜索调起，社群不需要申请为好友
	 */
	public static final String KEY_TYPE = "type";
	/**
	 * 传入的type
	 */
	private String type = "";

	/**
	 * 当前访问的用户
	 */
	public FriendResultVO.FriendVO mFriendVO;
	/**
	 * 访问个人信息的入口判断
	 */
	private int fromWhere;
	/**
	 * 好友关系Text
	 */
	private TextView frindRelationTV;
	/**
	 * 好友关系LinearLayout
	 */
	private LinearLayout frindRelation;
	/**
	 * 拨打电话LinearLayout
	 */
	private LinearLayout callingLinLayout;
	/**
	 * 发送消息LinearLayout
	 */
	private LinearLayout messageLinLayout;
	/**
	 * 好友详情LinearLayout
	 */
	private LinearLayout homeLinLayout;

	
	/**
	 * 备注名
	 */
	private TextView noteName;
	/**
	 * 名字
	 */
	private TextView userNameTv;
	/**
	 * vicID
	 */
	private TextView vicIdTV;
	/**
	 * 签名
	 */
	private TextView usercontentTv;
	/**
	 * 性别
	 */
	private ImageView sexIV;
	/**
	 * 头像
	 */
	private ImageView fd_header;
	/**
	 * 编辑备注名
	 */
	private ImageView editIV;
	/**
	 * 拨打电话
	 */
	private ImageView call;
	/**
	 * 视图不可见
	 */
	private static final int VIEW_INVISIBLE = -1;
	/**
	 * 视图可见，可添加为好友
	 */
	private static final int VIEW_ADD_FRIEND_VISIBLE = 0;
	/**
	 * 视图可见，可加入私人空间
	 */
	private static final int VIEW_ADD_PRIVATE_VISIBLE = 1;

	/**
	 * 获取当前的好友关系 VIEW_ADD_FRIEND_VISIBLE = 0; VIEW_ADD_PRIVATE_VISIBLE = 1;
	 * VIEW_INVISIBLE = -1;
	 * 
	 * @return 好友关系视图状态
	 */
	private int getFriendRelationViewStatus() {
		// 已是好友：私人好友不再显示，否则可加入私人空间；非好友：可添加为好友
		if (AddFriendUtil.isFriend(mFriendVO.getRelationStatus())) {
			// A friend already marked private has nothing left to add, so the relation button is
			// hidden. Any privatefriend value above zero counts as private.
			if (mFriendVO.getPrivatefriend() > 0) {
				// Besides returning a status, this method sets the note-edit icon as a side
				// effect: the pressed image for friends and the normal image for non-friends.
				// Every caller therefore also refreshes that icon.
				editIV.setImageResource(R.drawable.lx_icon_edit_name_pressed);
				return VIEW_INVISIBLE;
			}
			// Friend but not yet private: the button offers moving them into the private space.
			editIV.setImageResource(R.drawable.lx_icon_edit_name_pressed);
			return VIEW_ADD_PRIVATE_VISIBLE;
		} else {
			// Not a friend, judged by AddFriendUtil on the relation status, so the button offers a
			// friend request.
			editIV.setImageResource(R.drawable.lx_icon_edit_name_normal);
		}

		return VIEW_ADD_FRIEND_VISIBLE;

	}

	/**
	 * Label under the home-page button; initView relabels it on the user's own profile.
	 */
	private TextView myhoemtv;
	/**
	 * 星座图标
	 */
	private ImageView constellationIv;
	/**
	 * 星座
	 */
	private TextView userConstellationTV;
	/**
	 * 地址
	 */
	private TextView userAdressTV;

	/**
	 * 聊天被访问者id
	 */
	private String someoneId;

	/**
	 * 发送消息
	 */
	private TextView hometv;
	/**
	 * 发送消息图片
	 */
	private ImageView send_message;
	/**
	 * 好友数据访问对象
	 */
	public FriendDao dao;
	/**
	 * 添加为好友
	 */
	private ImageView addfriendIV;
	/**
	 * 本地的会加记录
	 */
	private ChatRecordDao chatRecordDao;

	/**
	 * Order matters here. The extras are read before initView because initView uses someoneId for
	 * the call-status icon and the own-profile check. initFriendData runs last so that every view
	 * it fills is already bound.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The second call replaces this background with a transparent one, so the window shows
		// what lies behind the card.
		getWindow().setBackgroundDrawableResource(R.drawable.no);
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		setContentView(R.layout.person_infor);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// getExtras is used with no null check, so the screen expects to be started with a Bundle
		// holding at least the uid.
		Bundle data = getIntent().getExtras();
		someoneId = data.getString(KEY_UID);
		// type may be absent; initFriendData turns null into "normal" before comparing it.
		type = data.getString(KEY_TYPE);
		initView();

		if (getIntent() != null) {
			// When the extra is missing, fromWhere becomes 289. Only the comparison with 273 in
			// doSendMessage reads this value.
			fromWhere = getIntent().getIntExtra(CLICK_FROM_WHERE,
					289);
		}

		initFriendData();
	}

	/**
	 * A press that lands outside the window finishes the activity and consumes the event. Every
	 * other event goes to the default handling.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if (isOutOfBounds(PersonalInformation.this, event)) {
				this.finish();
				return true;
			} else {
				return super.onTouchEvent(event);
			}
		}
		return super.onTouchEvent(event);
	}
	


	//判断触摸点是否在窗口之外
	private boolean isOutOfBounds(Activity context, MotionEvent event) {
		// Event coordinates are relative to this window, so points left of or above it are
		// negative. The window touch slop adds a margin before a point counts as outside. For
		// example, with a slop of 8 and a decor width of 600, x = -9 is outside while x = 605 is
		// still inside.
		final int x = (int) event.getX();
		final int y = (int) event.getY();
		final int slop = ViewConfiguration.get(context).getScaledWindowTouchSlop();
		final View decorView = context.getWindow().getDecorView();
		return (x < -slop) || (y < -slop) || (x > (decorView.getWidth() + slop))
				|| (y > (decorView.getHeight() + slop));
	}


	/**
	 * 初始化视图
	 */
	private void initView() {
		
		// The call icon reflects the visited user's network status, as looked up by
		// FriendNetworkStatusMamager for someoneId.
		call = (ImageView) findViewById(R.id.call);
		
		call.setImageResource(
				FriendNetworkStatusMamager.getPersonInforNetworStatus(someoneId, PersonalInformation.this));
			fd_header = (ImageView) findViewById(R.id.fd_header);
			constellationIv = (ImageView) findViewById(R.id.user_ConstellationIv);
			frindRelation = (LinearLayout) findViewById(R.id.relation_linearlayout);
			addfriendIV = (ImageView) findViewById(R.id.add_superfd);
			frindRelationTV = (TextView) findViewById(R.id.frind_relationTV);
			userNameTv = (TextView) findViewById(R.id.user_name_card);
			sexIV = (ImageView) findViewById(R.id.sex_Imageview);
			noteName = (TextView) findViewById(R.id.contact_name);
			editIV = (ImageView) findViewById(R.id.edit_Imageview);
			send_message = (ImageView) findViewById(R.id.send_message);
			vicIdTV = (TextView) findViewById(R.id.VicId_TV);
			userAdressTV = (TextView) findViewById(R.id.user_addressTV);
			userConstellationTV = (TextView) findViewById(R.id.user_Constellation);
			usercontentTv = (TextView) findViewById(R.id.user_content);
			homeLinLayout = (LinearLayout) findViewById(R.id.home_linlayout);
			messageLinLayout = (LinearLayout) findViewById(R.id.message_linlayout);
			callingLinLayout = (LinearLayout) findViewById(R.id.calling_layout);
			hometv = (TextView) findViewById(R.id.hometv);
			myhoemtv = (TextView) findViewById(R.id.myhoemtv);
			// On the user's own profile, the call row is removed and the relation button is
			// hidden. The message and home buttons are relabelled to lead to the user's own
			// settings and home page, which onClick handles in its own-profile branches.
			if (someoneId.equals(UserInfoUtil.getUserId(getApplicationContext()))) {
				callingLinLayout.setVisibility(View.GONE);
				hometv.setText(getString(R.string.make_my_infor));
				send_message.setImageResource(R.drawable.myset);
				myhoemtv.setText(getString(R.string.my_homepager));
				frindRelation.setVisibility(View.INVISIBLE);
			}
			/**
			 * 设置按钮监听
			 */
			homeLinLayout.setOnClickListener(this);
			messageLinLayout.setOnClickListener(this);
			callingLinLayout.setOnClickListener(this);
			editIV.setOnClickListener(this);
			frindRelation.setOnClickListener(this);
			// Avatar taps go through doPreviewAvatar, which needs mFriendVO loaded and otherwise
			// shows a network-error toast.
			fd_header.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					doPreviewAvatar();

				}
			});
		
	}

	/**
	 * 初始化用户信息
	 * 
	 * @param friendVO
	 *            被访问用户
	 */
	@SuppressLint("ResourceAsColor")
	private void initViewData(final FriendResultVO.FriendVO friendVO) {
		// The field is set even when the argument is null, so a failed load leaves click handlers
		// showing the network-error toast.
		mFriendVO = friendVO;

		if (mFriendVO == null) {
			toast(getString(R.string.msg_network_err));
		} else {

			// Own profile: every shown value comes from UserInfoUtil, not from friendVO. The
			// friend record is still needed, because its non-null value unlocks the click
			// handlers.
			if (someoneId.equals(UserInfoUtil
					.getUserId(getApplicationContext()))) {
				String url = UserInfoUtil.getMiddleAvatar();
				ImageLoader.getInstance().displayImage(url, fd_header);

				// The stored sex is a string here, and "2" selects the female icon. Any other
				// value, including an empty one, shows the male icon.
				if (UserInfoUtil.getUserSex(getApplicationContext()).equals("2")) {
					sexIV.setImageResource(R.drawable.lx_icon_female);
				} else {
					sexIV.setImageResource(R.drawable.lx_icon_man);
				}

				if (UserInfoUtil.getSignature(getApplicationContext()) == null
						|| UserInfoUtil.getSignature(getApplicationContext())
								.length() == 0) {
					usercontentTv.setText(getString(R.string.no_single));
					usercontentTv.setTextColor(getResources().getColor(R.color.gray));
				} else {
					usercontentTv.setText(UserInfoUtil
							.getSignature(getApplicationContext()));
				}

				noteName.setText(getString(R.string.no_noteName));
				noteName.setTextColor(getResources().getColor(R.color.gray));

				// An empty birth date shows a grey placeholder. setConstellation then leaves it in
				// place because it skips empty dates. A non-empty date gets its text from
				// setConstellation instead.
				if (TextUtils.isEmpty((UserInfoUtil
						.getBirth(getApplicationContext())))) {
					userConstellationTV.setTextColor(getResources().getColor(R.color.gray));
					userConstellationTV.setText(getString(R.string.no_xizuo));
				}

				if (TextUtils.isEmpty(UserInfoUtil
						.getDistrict(getApplicationContext()))) {
					userAdressTV.setText(getString(R.string.no_address));
					userAdressTV.setTextColor(getResources().getColor(R.color.gray));
				} else {
					userAdressTV.setText(UserInfoUtil
							.getDistrict(getApplicationContext()));
				}

				userNameTv.setText(UserInfoUtil
						.getUserName(getApplicationContext()));
				vicIdTV.setText(UserInfoUtil
						.getVICid(getApplicationContext()));
				setConstellation();
			} else {
				// Another user's profile, where every value comes from the FriendVO. Here sex is
				// numeric, and 2 selects the female icon.
				String url = IOUtils.getMiddleAvatar(friendVO);
				ImageLoader.getInstance().displayImage(url, fd_header);
				if (mFriendVO.getSex() == 2) {
					sexIV.setImageResource(R.drawable.lx_icon_female);
				} else {
					sexIV.setImageResource(R.drawable.lx_icon_man);
				}

				if (mFriendVO.getSignature() == null
						|| mFriendVO.getSignature().length() == 0) {
					usercontentTv.setText(getString(R.string.no_single));
					usercontentTv.setTextColor(getResources().getColor(R.color.gray));
				} else {
					usercontentTv.setText(mFriendVO.getSignature());
				}

				if (mFriendVO.getNoteName() == null
						|| mFriendVO.getNoteName().length() == 0) {
					noteName.setText(getString(R.string.no_noteName));
					noteName.setTextColor(getResources().getColor(R.color.gray));
				} else {
					noteName.setText(mFriendVO.getNoteName());
				}
				if (TextUtils.isEmpty(mFriendVO.getBirthdayStr())) {
					userConstellationTV.setTextColor(getResources().getColor(R.color.gray));
					userConstellationTV.setText(getString(R.string.no_xizuo));
				}
				// A district containing the literal text "(null)" is treated like a missing one
				// and shows the placeholder.
				if (mFriendVO.getDistrict() == null
						|| mFriendVO.getDistrict().length() == 0
						|| mFriendVO.getDistrict().contains("(null)")) {
					userAdressTV.setText(getString(R.string.no_address));
					userAdressTV.setTextColor(getResources().getColor(R.color.gray));
				} else {
					userAdressTV.setText(mFriendVO.getDistrict());
				}

				userNameTv.setText(mFriendVO.getNickname());
				vicIdTV.setText(mFriendVO.getVicId());
				setConstellation();
				// Only other users' profiles get the relation button refreshed; on the user's own
				// profile initView already hid it.
				refreshFriendStatusView();

			}

		}

	}

	/**
	 * 刷新好友状态的相关的界面
	 */
	private void refreshFriendStatusView() {
		// Maps the three statuses to the button look: add-friend style, add-private style, or
		// hidden. doChangeFriendStatus reads the same status again on click, so the look and the
		// action stay in step.
		int viewStatus = getFriendRelationViewStatus();
		if (viewStatus == VIEW_ADD_FRIEND_VISIBLE) {
			frindRelation
					.setBackgroundResource(R.drawable.add_friend_button_selector);
			frindRelationTV.setText(R.string.add_vic_friend);
			addfriendIV.setImageResource(R.drawable.lx_icon_plus_vic_friend);
		} else if (viewStatus == VIEW_ADD_PRIVATE_VISIBLE) {

			frindRelation
					.setBackgroundResource(R.drawable.add_closed_frind_button_selector);
			frindRelationTV.setText(R.string.add_vic_closedfriend);
			addfriendIV
					.setImageResource(R.drawable.lx_icon_plus_closed_friend);
		} else {

			frindRelation.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * 初始化用户信息
	 */
	private void initFriendData() {

		// type is only compared with "community", so any other value, null included, behaves the
		// same.
		if (type == null) {
			type = "normal";
		}
		// With no id, nothing loads and mFriendVO stays null, so the actions only show the
		// network-error toast.
		if (!TextUtils.isEmpty(someoneId)) {
			FriendDao fiendDao = DaoFactory.getFriendDao();
			FriendResultVO.FriendVO friendVO = fiendDao.getFriendInfo(someoneId);
			// No local record means the server is the only source. The screen stays empty until
			// the response arrives.
			if (friendVO == null) {
				requestFriendInfoFromServer(someoneId);
			} else {
				// A local record with no relation status opened from a community chat is not
				// shown. The server copy is fetched and used in its place.
				if (friendVO.getRelationStatus() == null
						&& type.equals("community")) {
					requestFriendInfoFromServer(someoneId);
				} else {
					initViewData(friendVO);
					// Non-friends are shown from the local copy at once, then refreshed from the
					// server. Their relation may have changed, and the response redraws the card.
					if (!AddFriendUtil.isFriend(friendVO.getRelationStatus() )) {
						requestFriendInfoFromServer(someoneId);
					}
				}
			}
		}
	}

	/**
	 * 获取服务器用户信息
	 * 
	 * @param uid
	 *            用户uid
	 */
	private void requestFriendInfoFromServer(final String uid) {
		// The request sends the signed-in user's id, the visited user's id and API version "2.2".
		RequestParams params = new RequestParams(Application.getContext());
		params.put("userid", UserInfoUtil.getUserId(Application.getContext()));
		params.put("v", "2.2");
		params.put("someoneid", uid);
		WhisperDataPrivoder.executeNetworkApi("getStrangerByUserid", params,
				new ResponseListener() {
					@Override
					public void onResponse(ResponseResult result) {
						// Only status 2000 counts as success. The result is then cast to a
						// FriendVO, saved through FriendDao so that later visits find it locally,
						// and drawn.
						if (result != null && 2000 == result.status) {
							FriendDao fiendDao = DaoFactory.getFriendDao();
							FriendResultVO.FriendVO freindVO = (FriendResultVO.FriendVO) result;
							fiendDao.addFriend(freindVO);
							initViewData(freindVO);
						}
					}

					// Failures are ignored: the card keeps whatever was drawn before, or stays
					// empty.
					@Override
					public void onFailure(int statusCode, String detailMessage) {
					}
				});
	}

	@Override
	public void onClick(View v) {
		// Every action first checks that the visited user's record has loaded, because each one
		// reads mFriendVO.
		switch (v.getId()) {
		case R.id.relation_linearlayout:
			if (mFriendVO == null) {
				toast(getString(R.string.msg_network_err));
			} else {
				doChangeFriendStatus();
			}
			break;
		case R.id.edit_Imageview:
			if (mFriendVO == null) {
				toast(getString(R.string.msg_network_err));
			} else {
				doModifyNoteName();
			}
			break;
		case R.id.message_linlayout:
			if (mFriendVO == null) {
				toast(getString(R.string.msg_network_err));
			} else {
				doSendMessage();
			}
			break;
		case R.id.calling_layout:

			if (mFriendVO == null) {
				toast(getString(R.string.msg_network_err));
			} else {
				// On the user's own profile this button opens the personal home page instead of
				// placing a call.
				if (someoneId.equals(UserInfoUtil
						.getUserId(getApplicationContext()))) {
					Intent intent = new Intent(
							PersonalInformation.this,
							PersonalHomePageActivity.class);
					startActivity(intent);
				} else {
					doTel();
				}
			}
			break;
		case R.id.home_linlayout:
			if (mFriendVO == null) {
				toast(getString(R.string.msg_network_err));
			} else {
				// On the user's own profile this opens the user's own home screen and closes the
				// card; for others it opens their home page.
				if (someoneId.equals(UserInfoUtil
						.getUserId(getApplicationContext()))) {
					Intent intent = new Intent(PersonalInformation.this,
							MyHomeActivity.class);
					startActivity(intent);
					finish();
				} else {
					doHomePage();
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 查看头像
	 */
	private void doPreviewAvatar() {
		if (mFriendVO == null) {
			toast(getString(R.string.msg_network_err));
		} else {
			Intent mIntent = createShowBigAvatarIntent();
			startActivity(mIntent);
		}
	}

	/**
	 * 进入聊天
	 */
	private void doSendMessage() {
		// Three outcomes: a private friend opens the private-space password screen with action 13,
		// unless fromWhere is 273. The user's own id opens the personal home page, and anyone else
		// opens the chat. The card finishes in every case, even when the user id is empty and
		// nothing was started.
		if (!TextUtils.isEmpty(mFriendVO.getUserid())) {
			if (PrivateSettingUtils.isFrdPrivate(mFriendVO)
					&& fromWhere != 273) {
				// 进入私聊状态，输入密码
				Intent mIntent = new Intent(this,
						LoginPrivateSpaceActivity.class);
				mIntent.putExtra("action", 13);
				mIntent.putExtra("frd_id",
						mFriendVO.getUserid());
				startActivity(mIntent);
			} else if (someoneId.equals(UserInfoUtil.getUserId(this))) {
				Intent intent = new Intent(PersonalInformation.this,
						PersonalHomePageActivity.class);
				startActivity(intent);
			} else {
				enterChatView();
			}
		}
		finish();
	}

	/**
	 * 拨打电话给ta
	 */
	private void doTel() {
		startCalling();
	}

	/**
	 * 好友详情
	 */
	private void doHomePage() {
		// Opens the visited user's home page and closes this card, so going back skips it.
		Intent intent = createSomeoneHomePageIntent();
		startActivity(intent);
		finish();
	}

	/**
	 * 修改备注名
	 */
	private void doModifyNoteName() {
		// The note name is edited on another screen. onResume calls initFriendData again, so the
		// card re-reads the local record when it comes back.
		Intent intent = new Intent(this, NotenameActivity.class);
		intent.putExtra("uid", someoneId);
		startActivity(intent);

	}

	/**
	 * 处理好友状态的改变： 好友 > 提示是否将其添加到私人空间；非好友 > 申请为好友
	 */
	private void doChangeFriendStatus() {
		// The status is computed again at click time, so the action matches the current button. A
		// hidden button maps to VIEW_INVISIBLE, which does nothing.
		int viewStatus = getFriendRelationViewStatus();
		if (viewStatus == VIEW_ADD_FRIEND_VISIBLE) {
			addFriend(mFriendVO.getUserid());
		} else if (viewStatus == VIEW_ADD_PRIVATE_VISIBLE) {
			showAddCloseFriendDlg();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 445 is the one showAddCloseFriendDlg gives the confirm dialog, so only a
		// confirmed dialog adds the private friend.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 445:
				addCloseFriend(this.someoneId, getApplicationContext(),
						mFriendVO);
				break;

			}
		}
	}

	/**
	 * 提示是否将好友添加为私人好友
	 */
	private void showAddCloseFriendDlg() {

		// The dialog reports back to this class with request code 445. The confirm result arrives
		// in onActivityResult, which calls addCloseFriend.
		AlertDialogManager.DialogInfo mInfo = new AlertDialogManager.DialogInfo();

		mInfo.title = "";
		mInfo.content = getString(R.string.addCloseFriendSuccess);
		mInfo.negativeButton = getString(R.string.cancel);
		mInfo.positiveButton = getString(R.string.confirm);
		mInfo.callBackclass = getClass();
		mInfo.requestCode = 445;

		AlertDialogManager.showConfirmOrCancelDialog(this, mInfo);

	}

	/**
	 * 进入聊天页面
	 */
	private void enterChatView() {
		// The chat screen gets the user id and nickname; both come from the loaded record.
		Intent intent = new Intent(getBaseContext(),
				NewSingleChatActivity.class);
		intent.putExtra("fragment2userid",
				mFriendVO.getUserid());
		intent.putExtra("friendusername",
				mFriendVO.getNickname());
		startActivity(intent);
	}

	/**
	 * 启动通话
	 */
	private void startCalling() {
		// The call screen gets the name, id and mobile number from the loaded record.
		Intent intent = new Intent(getBaseContext(), OutCommingActivity.class);
		intent.putExtra("name",
				mFriendVO.getNickname());
		intent.putExtra("uid",
				mFriendVO.getUserid());
		intent.putExtra("tel",
				mFriendVO.getMobilephone());
		startActivity(intent);
	}

	/**
	 * 添加好友
	 */
	private void addFriend(String friendId) {
		// With no network the request is not sent, and only a toast explains why.
		if (!AppInfoUtil.isNetworkAvailable(getApplicationContext())) {
			Toast.makeText(getApplicationContext(),
					getResources().getString(R.string.msg_network_err),
					Toast.LENGTH_SHORT).show();
			return;
		}
		// The friend id is sent under both fid and frdid, along with sourcefrom "1".
		RequestParams params = new RequestParams(this);
		params.put("v", "2.2");
		params.put("userid", UserInfoUtil.getUserId(this));
		params.put("fid", friendId);
		params.put("frdid", friendId);
		params.put("sourcefrom", "1");
		WhisperDataPrivoder.executeNetworkApi("addFriend",
				params, new ResponseListener() {

					@Override
					public void onResponse(ResponseResult result) {
						// Success needs status 2000 and a FriendVO result. The card is redrawn
						// first so the relation button updates. Then the record is saved,
						// converted to a User and synced into the device contacts, and a success
						// toast is shown. Any other result shows the failure toast.
						if (result != null && result.status == 2000
								&& result instanceof FriendResultVO.FriendVO) {
							FriendResultVO.FriendVO friendVO = (FriendResultVO.FriendVO) result;
							dao = DaoFactory.getFriendDao();
							initViewData(friendVO);
							dao.addFriend(friendVO);
							User user = AddFriendUtil.coverToUser(friendVO);
							ContactManager
									.syncContacts(
											Application.getContext(),
											UserInfoUtil.getUserName(Application.getContext()),
											user);
							Toast.makeText(
									getBaseContext(),
									getBaseContext().getString(
											R.string.addFriendSuccess),
									Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(
									getBaseContext(),
									getBaseContext().getString(
											R.string.addFriendFailed),
									Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void onFailure(int statusCode, String detailMessage) {
						Toast.makeText(
								getBaseContext(),
								getBaseContext().getString(
										R.string.addFriendFailed),
								Toast.LENGTH_SHORT).show();
					}
				});
	}

	/**
	 * 添加为私人好友
	 * 
	 * @param friendId
	 *            用户id
	 * @param context
	 *            上下文
	 * @param friend
	 *            好友实体
	 */
	private void addCloseFriend(final String friendId, final Context context,
			final FriendResultVO.FriendVO friend) {
		// The signed-in id is sent under both uid and userid, and the friend id under both fid and
		// frdid. The type key is sent as "0".
		RequestParams params = new RequestParams(context);
		params.put("v", "2.2");
		params.put("uid", UserInfoUtil.getUserId(context));
		params.put("userid", UserInfoUtil.getUserId(context));
		params.put("fid", friendId);
		params.put("frdid", friendId);
		params.put(KEY_TYPE, "0");

		WhisperDataPrivoder.executeNetworkApi("addPrivateFriend", params,
				new ResponseListener() {

					@Override
					public void onResponse(ResponseResult result) {
						// On status 2000 the relation button is hidden, and the local record is
						// marked private. An empty conversation is created for the friend so the
						// private chat exists before any message. Other statuses show the failure
						// toast.
						if (result.status == 2000) {
							frindRelation.setVisibility(View.INVISIBLE);
							dao = DaoFactory.getFriendDao();
							dao.updateFriendPrivateStatus(someoneId, true);
							dao.getFriendInfo(friendId);
							frindRelation.setVisibility(View.INVISIBLE);
							Toast.makeText(
									context,
									context.getResources().getString(
											R.string.addCloseFriendSucess),
									Toast.LENGTH_LONG).show();
							// 创建一个私人会话
							DaoFactory.getChatRecordDao().createEmptyConversion(friendId);

						} else {
							Toast.makeText(
									context,
									context.getResources().getString(
											R.string.addCloseFriendFailed),
									Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void onFailure(int statusCode, String detailMessage) {
						Toast.makeText(
								context,
								context.getResources().getString(
										R.string.addCloseFriendFailed),
								Toast.LENGTH_SHORT).show();
					}
				});
	}

	/**
	 * 访问指定id用户的好友详情
	 * 
	 * @return Intent
	 */
	private Intent createSomeoneHomePageIntent() {
		// The home page prefers the middle-size avatar and falls back to the plain avatar only
		// when the middle one is null, not when it is empty.
		Intent intent = new Intent(getApplicationContext(),
				SomeOneHomePageActivity.class);
		intent.putExtra("someoneId",
				mFriendVO.getUserid());
		if (mFriendVO.getAvatarMiddle() == null) {
			intent.putExtra("someoneAvatar",
					mFriendVO.getAvatar());
		} else {
			intent.putExtra("someoneAvatar",
					mFriendVO.getAvatarMiddle());
		}
		return intent;
	}

	/**
	 * 查看大图
	 * 
	 * @return 查看大图的Intent
	 */
	private Intent createShowBigAvatarIntent() {
		// The full-size avatar screen gets the plain avatar value from the loaded record.
		Intent mIntent = new Intent();
		mIntent.setClass(PersonalInformation.this,
				ShowSomeoneBigAvatarActivity.class);
		mIntent.putExtra(ShowSomeoneBigAvatarActivity.FRIEND_BIG_AVATAR,
				mFriendVO.getAvatar());
		return mIntent;
	}

	/**
	 * Runs on first display too, so the friend lookup and any server request happen twice then:
	 * once from onCreate and once from here. Later, it re-reads the data whenever the screen comes
	 * back to the front.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		initFriendData();
	}

	/**
	 * Birth date last read by setConstellation, kept as a field and overwritten on each call.
	 */
	private String birth;
	
	/**
	 * 设置 星座名字和对应图片
	 */
	private void setConstellation() {
		// The own profile uses the stored birth date; other users use the date in their record.
		// Dashes are removed next, so both "2014-04-21" and "20140421" become the same digits.
		if (someoneId.equals(UserInfoUtil
				.getUserId(getApplicationContext()))) {
			birth = UserInfoUtil.getBirth(getApplicationContext());//20140421
		} else {
			birth =mFriendVO.getBirthdayStr();
		}
		
		
		// An empty or null date leaves the constellation views as they are, which keeps the
		// placeholder set by initViewData.
		if (birth != null && birth.length() != 0) {
			birth = birth.replace("-", "");

			// The date is read as yyyyMMdd once dashes are gone: characters 4–5 are the month and
			// the rest is the day. For "2014-04-21" that gives month 4 and day 21. A string shorter
			// than 6 characters, or one with non-digits in these parts, throws.
			int month = Integer.parseInt(birth.substring(4, 6).replace(
					"-", ""));//取月
			int day = Integer.parseInt(birth.substring(6,
					birth.length()).replace("-", ""));//取日
			
			 //如415这样由月和日组成的int型日期
			int date = month * 100 + day;
			
			// Each range compares month*100+day against inclusive bounds, one per sign, checked in
			// order. For example, 21 April gives 421, which matches Taurus, while 20 April gives
			// 420, which matches Aries.
			if (321 <= date && date <= 420) {
				userConstellationTV.setText(getString(R.string.aries));
				constellationIv
						.setImageResource(R.drawable.lx_icon_aries);

			} else if (421 <= date && date <= 520) {
				userConstellationTV.setText(getString(R.string.Taurus));
				constellationIv
						.setImageResource(R.drawable.lx_icon_taurus);

			} else if (521 <= date && date <= 621) {
				userConstellationTV.setText(getString(R.string.Gemini));
				constellationIv
						.setImageResource(R.drawable.lx_icon_gemini);

			} else if (622 <= date && date <= 722) {
				userConstellationTV.setText(getString(R.string.Cancer));
				constellationIv
						.setImageResource(R.drawable.lx_icon_cancer);
			} else if (723 <= date && date <= 822) {
				userConstellationTV.setText(getString(R.string.Leo));
				constellationIv
						.setImageResource(R.drawable.lx_icon_leo);
			} else if (823 <= date && date <= 922) {
				userConstellationTV.setText(getString(R.string.Virgo));
				constellationIv
						.setImageResource(R.drawable.lx_icon_virgo);
			} else if (923 <= date && date <= 1022) {
				userConstellationTV.setText(getString(R.string.libra));
				constellationIv
						.setImageResource(R.drawable.lx_icon_balance);
			} else if (1023 <= date && date <= 1122) {
				userConstellationTV.setText(getString(R.string.scorpio));
				constellationIv
						.setImageResource(R.drawable.lx_icon_scorpio);
			} else if (1123 <= date && date <= 1221) {
				userConstellationTV
						.setText(getString(R.string.sagittarius));
				constellationIv
						.setImageResource(R.drawable.lx_icon_strikerx);
			} else if (120 <= date && date <= 218) {
				userConstellationTV.setText(getString(R.string.aquarius));
				constellationIv
						.setImageResource(R.drawable.lx_icon_aquarius);

			} else if (219 <= date && date <= 320) {
				userConstellationTV.setText(getString(R.string.Pisces));
				constellationIv
						.setImageResource(R.drawable.lx_icon_pisces);
			} else {
				// Anything unmatched falls here, which means 1222 to 1231 and 101 to 119. Values
				// outside every range, such as a day of 0, also end up as Capricorn.
				userConstellationTV.setText(getString(R.string.Capricorn));
				constellationIv
						.setImageResource(R.drawable.lx_icon_capricorn);
			}
		}
	}
}
