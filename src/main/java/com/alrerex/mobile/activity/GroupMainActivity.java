/*
 * Runs one club's screen, whose pager holds a feed fragment at index 0 and an album fragment at
 * index 1, with a bottom tab bar, a top-right popup menu and a composer bar that replaces the tab
 * bar while the user writes, records or picks a sticker. Each outgoing post is built as an
 * MClubContent with an MGeneralMessage body, sent through ClubMessageUtil.sendMessage and then
 * pushed into the feed fragment. Audio and images are uploaded through VICFileStorage first: audio
 * is published from the upload callback, and images are gathered in the shared maps batch until
 * every cover has its three URLs. The static clubID is read from the intent in onCreate, used by
 * every publish path and emptied in onDestroy. The activity registers for club messages in
 * onCreate and unregisters in onDestroy. setupViews must run before any composer callback, because
 * the callbacks use dynamicFragment, which configureAdapter creates.
 */
package com.alrerex.mobile.activity;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.alrerex.group.dynamic.activity.GroupAtActivity;
import com.alrerex.group.dynamic.activity.GroupCallingActivity;
import com.alrerex.group.dynamic.activity.GroupMemberActivity;
import com.alrerex.group.dynamic.activity.GroupMemberSettingActivity;
import com.alrerex.group.dynamic.activity.GroupSettingActivity;
import com.alrerex.group.dynamic.activity.MyShareActivity;
import com.alrerex.group.dynamic.fragment.DynamicFragment;
import com.alrerex.group.dynamic.fragment.DynamicFragment.OnEnabledListener;
import com.alrerex.mobile.Application;
import com.alrerex.mobile.R;
import com.alrerex.mobile.activity.AnimationView.AnimationCallbackListener;
import com.alrerex.mobile.activity.AnimationView.AnimationCallbackType;
import com.alrerex.mobile.common.GlobalVar;
import com.alrerex.mobile.common.LxLog;
import com.alrerex.mobile.dataprovider.WhisperDataPrivoder;
import com.alrerex.mobile.dataprovider.db.Club;
import com.alrerex.mobile.dataprovider.db.ClubDao;
import com.alrerex.mobile.dataprovider.db.ClubMessage;
import com.alrerex.mobile.dataprovider.db.ClubMessageDao;
import com.alrerex.mobile.dataprovider.db.DbService;
import com.alrerex.mobile.dataprovider.entity.Cover;
import com.alrerex.mobile.dataprovider.entity.MClubContent;
import com.alrerex.mobile.dataprovider.entity.MGeneralMessage;
import com.alrerex.mobile.dataprovider.entity.RequestParams;
import com.alrerex.mobile.dataprovider.entity.ResponseResult;
import com.alrerex.mobile.dataprovider.entity.ShareObject;
import com.alrerex.mobile.dataprovider.network.ResponseListener;
import com.alrerex.mobile.dataprovider.storage.filesys.VICFileStorage;
import com.alrerex.mobile.dataprovider.storage.filesys.VICFileStorage.FileSysParam;
import com.alrerex.mobile.dataprovider.storage.filesys.VICFileStorage.UploadStatusListener;
import com.alrerex.mobile.dataprovider.xmpp.android.VICMessageNotification;
import com.alrerex.mobile.dataprovider.xmpp.club.ClubMessageUtil;
import com.alrerex.mobile.dataprovider.xmpp.club.OnClubMessageChangedListener;
import com.alrerex.mobile.dataprovider.xmpp.club.VICClubChatManager;
import com.alrerex.mobile.uicompoent.adpter.GroupMyFragmentPagerAdapter;
import com.alrerex.mobile.uicompoent.component.AttachmentBarView;
import com.alrerex.mobile.uicompoent.component.AttachmentResult;
import com.alrerex.mobile.uicompoent.component.Expression;
import com.alrerex.mobile.uicompoent.component.LocationComponent;
import com.alrerex.mobile.uicompoent.component.onAttachmentCallback;
import com.alrerex.mobile.uicompoent.component.onRecordCallback;
import com.alrerex.mobile.uicompoent.view.CustomViewPager;
import com.alrerex.mobile.util.AppInfoUtil;
import com.alrerex.mobile.util.IOUtils;
import com.alrerex.mobile.util.AlrerexUtil;
import com.alrerex.mobile.util.MediaChooserUtil;
import com.alrerex.mobile.util.UserInfoUtil;

import de.greenrobot.dao.query.QueryBuilder;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import roboguice.inject.InjectView;

/**
 * Club screen that handles its own clicks, incoming club messages, enable changes reported by the
 * feed fragment and the end of the publish-menu animation; all four roles are wired to this
 * instance in onCreate and createFragmentList.
 */
public class GroupMainActivity extends LxBaseFragmentActivity implements
		OnClickListener, OnClubMessageChangedListener,OnEnabledListener,AnimationCallbackListener {

	/**
	 * Log tag, used when an image file cannot be found during a batch upload.
	 */
	private static final String TAG = GroupMainActivity.class.getSimpleName();

	/**
	 * Pager position of the feed fragment, the first entry added in createFragmentList.
	 */
	private static final int INDEX_OF_CHAT_HISTORY_FRAGMENT = 0;

	/**
	 * Pager position of the album fragment, the second entry added in createFragmentList.
	 */
	private static final int INDEX_OF_GROUP_FRAGMENT = 1;

	/**
	 * Composer modes passed to hideBottomBar; each of the three maps to its own showAttachmentBar
	 * call there.
	 */
	static final int TYPE_TEXT = 1;

	static final int TYPE_RECORD = 2;

	static final int TYPE_STICKER = 3;

	@InjectView(R.id.whisper_mainactivity_viewPager)
	private CustomViewPager mViewPager;

	private GroupMyFragmentPagerAdapter mViewPagerAdapter;

	// 底部社区btn
	@InjectView(R.id.whisper_mainfragment_bottom_community_btn)
	private TextView mTextCommunity;

	// 底部社区图标
	@InjectView(R.id.communityIv)
	private ImageView mCommunityIv;

	@InjectView(R.id.groupcontent_top_right_image)
	private ImageView top_right_image;

	/**
	 * Looked up with findViewById in onCreate; hideBottomBar and showBottomBar swap it with the
	 * composer bar.
	 */
	private View icBottomBar;

	/**
	 * Marker string: once it equals "share_toclub_image_success", the back key and the top-left
	 * button set result code 111 instead of RESULT_OK when a share object came in with the intent.
	 */
	String share_toclub_image_success = "";

	@InjectView(R.id.groupcontent_dynamic_bar)
	private View mDynamic;

	@InjectView(R.id.groupcontent_album_bar)
	private View mPicture;

	@InjectView(R.id.tv_Dynamic_name)
	private TextView mDynamicName;

	@InjectView(R.id.img_Dynamic)
	private ImageView mImgDynamic;

	@InjectView(R.id.groupcontent_bottom_publish_dynamic)
	private View mPublishDynamic;

	// 头部右边按钮
	@InjectView(R.id.groupcontent_top_right_view)
	private View dynamic_popupwindow;

	@InjectView(R.id.groupcontent_top_left_view)
	private LinearLayout top_left_view;

	@InjectView(R.id.groupcontent_top_calling)
	private LinearLayout top_calling;

	@InjectView(R.id.Img_IsNotify)
	private ImageView imageViewIsNotify;

	@InjectView(R.id.groupmain_activity_recoed_prompt)
	TextView recoed_prompt;

	// popuwindow中的四个功能框
	FrameLayout group_setting, group_member, mShareLayout;
	private FrameLayout pop_notice;

	// 关闭||开启通知
	private TextView dynamic_btn_notice_text;
	private ImageView dynamic_btn_notice_switch;

	// PopupWindow状态适配
	@InjectView(R.id.publish_top_bg)
	private TextView publish_top_bg;

	@InjectView(R.id.groupcontent_top_title)
	private TextView curtitle;

	@InjectView(R.id.groupcontent_top_layout)
	private View groupcontent_top_layout;

	private onShowPopWindowListener mShowPopWindowListener;

	@InjectView(R.id.group_prompt_hyaline)
	private TextView group_prompt_hyaline;

	@InjectView(R.id.group_prompt_hyaline_two)
	private TextView group_prompt_hyaline_two;
	
	@InjectView(R.id.group_prompt_masking)
	private TextView group_prompt_masking;

	// 当第一次加入圈子界面时显示的一些注释
	@InjectView(R.id.groupmain_activity_publish_prompt)
	private FrameLayout publish_prompt;
	// 点击发表按钮后打开 底部布局 并添加一个文字提示
	@InjectView(R.id.groupmain_activity_top_prompt)
	private FrameLayout top_prompt;

	/**
	 * Set by onCreateDialog when the MY_STYLE_DIALOG id is requested.
	 */
	private Dialog dialog;

	// 发表按钮
	private ImageView group_publish_stickers;
	private ImageView group_publish_image;
	private ImageView group_publish_location;
	private ImageView group_publish_text;
	private ImageView group_publish_top;
	private ImageView group_publish_camera;
	private ImageView group_publish_audio;

	/**
	 * publishEdittext supplies the text that onClick sends when the publish button id arrives;
	 * empty text only shows a toast.
	 */
	Button publishButton;
	EditText publishEdittext;
	// 取消话框
	private ImageView mCancel;

	/**
	 * Static, so every class can read the club currently shown. onCreate overwrites it only when
	 * the intent carries CLUB_ID, and onDestroy resets it to "".
	 */
	public static String clubID = "";

	/**
	 * Recomputed on each member-menu click from the stored club and passed on to
	 * GroupMemberActivity.
	 */
	boolean InvitatePermissiony;

	LayoutInflater inflater;

	/**
	 * 是否是第一次加入应用
	 */
	boolean oneJoinToGroup;

	// 图片上传相关常量
	private static final int REQUEST_CODE_PUBLIC_PIC = 4;

	private static final String KEY_INVITATEPERMISSION = "key_invitatepermission";

	private static final String KEY_ISCLUBLORD = "isclublordkey";

	/**
	 * Boxed; filled from isClubLord(clubID) before it is tested or put into an intent, so it is
	 * never null where it is read.
	 */
	Boolean isClubLord;

	/**
	 * Intent extra key for the club id; also used as the club-id field name in the isPush JSON
	 * body.
	 */
	public static final String CLUB_ID = "clubId";

	/**
	 * Bundle key under which the REQUEST_CODE_PUBLIC_PIC result carries the ClubMessage to send.
	 */
	public static final String CLUB_MESSAGE_PIC_KEY = "pics";

	/**
	 * Stored club loaded in setupViews; it stays null when the club is not stored locally, and the
	 * popup and notice code checks for that.
	 */
	private Club club;

	/**
	 * Composer bar built in onCreate, pinned to the bottom of contentView and kept GONE until
	 * hideBottomBar shows it.
	 */
	private AttachmentBarView attachmentBarView = null;

	/**
	 * Camera output file. Its path is saved and restored across recreation so the
	 * REQUEST_CODE_TAKEPHOTO result can still find the photo.
	 */
	private File mTakePhotoFile;

	private static final int REQUEST_CODE_SELECT_PIC = 2;

	private static final int REQUEST_CODE_TAKEPHOTO = 3;

	/**
	 * "NewSingleChat" extra; when present, the top-left button goes back to WhisperMainActivity
	 * with CLEAR_TOP instead of only finishing.
	 */
	private String mStr;

	/**
	 * Share payload from the intent. Text without files is published at once; anything else opens
	 * the picture editor.
	 */
	ShareObject obj = null;

	/**
	 * Dialog id used by onCreateDialog and ClosePublish.
	 */
	private static final int MY_STYLE_DIALOG = 1010;

	/**
	 * 经纬度返回
	 */
	public static final int REQUEST_CODE_LOCATION = 1;

	/**
	 * Request code for GroupAtActivity; its result feeds setAtInfo.
	 */
	public static final int REQUEST_CODE_AT = 11;

	/**
	 * Static flag: true from onResume until onStop or onDestroy.
	 */
	public static boolean isRunning = false;

	/**
	 * PopWindow
	 */
	private PopupWindow mPopupWindow;
	/**
	 * Created during construction, so handleMessage runs on the UI thread. onNewIncomingMessage
	 * posts what 3018 for a club subject message, and the title is reset from the club field
	 * loaded in setupViews.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			if (msg.what == 3018) {
				curtitle.setText(ClubMessageUtil.decode(club.getHostName()));
			}
		};
	};

	/**
	 * Root layout inflated by hand so the composer bar and the animation overlay can be added to
	 * it later.
	 */
	RelativeLayout contentView = null;
	
	/**
	 * Full-screen publish menu overlay: added to contentView when the publish button is clicked
	 * and removed again in animationCallback.
	 */
	AnimationView animationView = null;
	
	RelativeLayout.LayoutParams animationViewparams = null;

	int num = 150;

	int selectionStart = 0;

	int selectionEnd = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		// The root is inflated before setContentView and kept as a RelativeLayout, so that views
		// can be added to it at run time.
		inflater = getLayoutInflater();
		contentView = (RelativeLayout) inflater.inflate(
				R.layout.group_mainactivity_layout, null);
		// One overlay for the activity's life; this activity receives its animationCallback.
		animationView = new AnimationView(this);
		animationViewparams = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		animationView.setAnimationCallbackListener(this);
		setContentView(contentView);
		
		// icBottomBar is the only view here that is not injected, so it is looked up right after
		// the content view is set.
		icBottomBar = findViewById(R.id.icBottomBar);

		mStr = getIntent().getStringExtra("NewSingleChat");

		// All six header and tab controls share onClick, which dispatches on the view id.
		top_left_view.setOnClickListener(this);
		dynamic_popupwindow.setOnClickListener(this);
		top_calling.setOnClickListener(this);
		mPublishDynamic.setOnClickListener(this);
		mDynamic.setOnClickListener(this);
		mPicture.setOnClickListener(this);

		// Without the extra, the static clubID keeps whatever value it already holds.
		if (getIntent().hasExtra(CLUB_ID)) {
			clubID = getIntent().getStringExtra(CLUB_ID);
		}

		// Must be read before setupViews, which shows the first-time prompts from this flag and
		// then clears the stored value.
		oneJoinToGroup = UserInfoUtil.getOnejoinToDynamic(Application
				.getContext());

		// Creates both fragments and loads club; the callbacks below depend on dynamicFragment
		// existing.
		setupViews();
		// Paired with removeMessagedListener in onDestroy.
		VICClubChatManager.addMessagedListener(this);
		
		
		// While a recording runs, the feed and the top controls are disabled so the user cannot
		// navigate away; onStopRecord turns the same four back on.
		onRecordCallback recordCallback = new onRecordCallback() {
			@Override
			public void onStopRecord() {
				dynamicFragment.setEnabled();
				dynamic_popupwindow.setEnabled(true);
				top_left_view.setEnabled(true);
				top_calling.setEnabled(true);
			}
			
			@Override
			public void onStartRecord() {
				dynamicFragment.setUnEnabled();
				dynamic_popupwindow.setEnabled(false);
				top_left_view.setEnabled(false);
				top_calling.setEnabled(false);
			}
			
			// Shows the cancel hint only while the composer reports that the cancel state is
			// visible.
			@Override
			public void onShowCancelStateChanged(boolean isShow) {
				if(isShow){
					recoed_prompt.setVisibility(View.VISIBLE);
				}
				else{
					recoed_prompt.setVisibility(View.GONE);
				}
			}
		};
		// Dispatches composer results by type: 1 text or an @ message, 6 a recorded audio file, 4
		// location, 2 the picture picker, 9 a sticker, 3 the camera, 7 the @ picker. Any other
		// type does nothing.
		onAttachmentCallback attachmentCallback = new onAttachmentCallback() {

			@Override
			public void onAttachmentAction(AttachmentResult result) {
				int type = result.getType();
				switch (type) {
				case 1:
					String textValue = result.getValue();
					boolean isCall = result.isCall();
					// A result marked as a call carries the selected member ids and is sent
					// through publishAtMessage.
					if (isCall) {// 是否是@
						String atIds = result.getCallIds();
						publishAtMessage(textValue, clubID, atIds, "");
					} else {
						publishTextMessage(textValue, clubID, "");
					}
					break;
				case 6:

					// The value is the local recording path; audioUrl stays empty because the file
					// is not uploaded yet. The duration travels as the message content, so a time
					// of 12 becomes "12".
					String path = result.getValue();
					long time = result.getTime();
					List<Cover> covers = new ArrayList<Cover>();
					Cover cover = new Cover();
					cover.audioUrl = "";
					cover.audioLocalUrl = path;
					covers.add(cover);
					insertLocalAudioMessage(time + "", clubID, covers, false, "");
					break;
				case 4:
					// Without a network the location picker is not opened; a toast explains why.
					if (!AppInfoUtil.isNetworkAvailable(Application
							.getContext())) {
						Toast.makeText(
								Application.getContext(),
								getResources().getString(
										R.string.xmpp_new_chat_no_network),
								Toast.LENGTH_SHORT).show();
						return;
					} else {
						gotoLocation();
					}
					break;
				case 2:
					selectedPicture();
					break;
				case 9:
					Expression expression = result.getExpression();
					publishStickerMessage(expression, "");
					break;
				case 3:
					doTakePhoto();
					break;
				case 7:
					gotoAtActivity();
					break;
				}
			}
		};
		attachmentBarView = new AttachmentBarView(Application.getContext(),
				attachmentCallback, recordCallback);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// Aligned to the parent's bottom, so the bar covers the tab bar area when it is shown.
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		attachmentBarView.setLayoutParams(params);
		((ViewGroup) contentView).addView(attachmentBarView);
		attachmentBarView.setVisibility(View.GONE);

		// Only these two actions count as unread items for this screen.
		Collection<String> collection = new ArrayList<String>();
		collection.add("msg");
		collection.add("sysmsg");
		// Marks every received ("IsSend" "1") msg or sysmsg of this club that is not yet read as
		// read. Nothing is marked when the club is not stored locally.
		QueryBuilder<ClubMessage> queryBuilder = DbService.getInstance()
				.getClubMessageDao().queryBuilder();
		Club club = ClubMessageUtil.getClub(clubID);
		List<ClubMessage> clubMessages = club == null ? new ArrayList<ClubMessage>()
				: queryBuilder.where(
				ClubMessageDao.Properties.ClubId.eq(club.getId()),
				ClubMessageDao.Properties.Action.in(collection),
				ClubMessageDao.Properties.IsSend.eq("1"),
				ClubMessageDao.Properties.IsRead.notEq("1")).list();
		// Each marked message is saved one at a time through DbService.
		int j = clubMessages.size();
		for (int i = 0; i < j; i++) {
			ClubMessage clubMessage = clubMessages.get(i);
			clubMessage.setIsRead("1");
			DbService.getInstance().saveMessage(clubMessage);
		}
		obj = (ShareObject) getIntent().getSerializableExtra(
				GlobalVar.SHARE_OBJ_KEY);
		if (obj != null) {

			// Text with no files is sent directly and sets the share marker. Files, or empty text,
			// go to the picture editor instead, and its result sets the marker.
			if (((obj.content != null) && !TextUtils.isEmpty(obj.content)) && ((obj.files == null) 
					|| obj.files.size()==0)) {
				publishTextMessage(obj.content, clubID, "");
				share_toclub_image_success = "share_toclub_image_success";
			} else {
				gotoEditPic(obj.files, obj.content);
			}
		}
		// Taken last; doTakePhoto creates the file on disk if it does not exist.
		mTakePhotoFile = IOUtils.getCameraTempFile();

	}

	/**
	 * The chosen members come back in onActivityResult under REQUEST_CODE_AT.
	 */
	public void gotoAtActivity() {
		Intent intent = new Intent(Application.getContext(),
				GroupAtActivity.class);
		intent.putExtra(CLUB_ID, clubID);
		startActivityForResult(intent, REQUEST_CODE_AT);
	}

	/**
	 * Uploads one recording. On failure the stored row is marked "-1", its update time moves
	 * forward only on a resend, and the feed is refreshed. On success the remote URL is paired
	 * with the local path and publishAudioMessage receives the same messageId and resend flag.
	 */
	private void upLoadAudio(final ClubMessage clubmessage,final String path,final String time,
			final String messageId,final boolean isSendAgain) {
		VICFileStorage.FileSysParam param = new VICFileStorage.FileSysParam();
		// Same upload type as images; "localpaths" names the single file to send.
		param.putParamValue("type", "clubActivity");
		param.putParamValue("localpaths", path);
		VICFileStorage.upLoadResouse(Application.getContext(),
				param, new UploadStatusListener() {
					@Override
					public void onFailed(Exception e) {
						clubmessage.setIsSend("-1");
						if (isSendAgain) {
							clubmessage.setUpdateTime(String
									.valueOf(System.currentTimeMillis()));
						}
						DbService.getInstance().getClubMessageDao()
								.update(clubmessage);
						dynamicFragment.refreshDyamicData(clubmessage,true,isSendAgain);
					}

					@Override
					public void onCompleted(String uploadUrl) {
						List<Cover> lists = new ArrayList<Cover>();
						Cover cover = new Cover();
						cover.audioUrl = uploadUrl;
						cover.audioLocalUrl = path;
						lists.add(cover);
						publishAudioMessage(time
								, clubID, lists,messageId,isSendAgain);
					}
				});
	}

	/**
	 * Sends a text post with encoded content. An empty messageId means a first send; otherwise the
	 * send call gets the stored id and true, and the feed refresh is told it is a resend.
	 */
	private void publishTextMessage(String textValue, String clubId,
			String messageId) {
		MClubContent<MGeneralMessage> clubContent = new MClubContent<MGeneralMessage>();
		clubContent.header = "club";
		clubContent.action = "msg";
		clubContent.type = "text";
		clubContent.clubId = clubId;

		MGeneralMessage mm = new MGeneralMessage();
		// The sender id is built as userId + "@" + sip domain; saveMsgData keeps only the part
		// before "@".
		mm.fromjid = UserInfoUtil.getUserId(Application
				.getContext())
				+ "@"
				+ UserInfoUtil.getSipDomain(Application
						.getContext());
		// Plain text posts are not notices and allow comments.
		mm.isNotice = "0";
		mm.allowComment = "1";
		mm.content = ClubMessageUtil.encode(textValue);

		clubContent.body = mm;
		if (TextUtils.isEmpty(messageId)) {
			ClubMessage clubMessage = ClubMessageUtil.sendMessage(
					clubContent, Application.getContext(), false);
			dynamicFragment.updateClubMessage(clubMessage, false);
			dynamicFragment.refreshDyamicData(clubMessage, false, false);
		} else {
			ClubMessage clubMessage = ClubMessageUtil.sendMessage(
					clubContent, Application.getContext(), messageId, true);
			dynamicFragment.updateClubMessage(clubMessage, false);
			dynamicFragment.refreshDyamicData(clubMessage, false, true);
		}
	}
	
	/**
	 * Same as publishTextMessage, plus the selected member ids in call.
	 */
	private void publishAtMessage(String textValue, String clubId,
			String atIds, String messageId) {
		MClubContent<MGeneralMessage> clubContent = new MClubContent<MGeneralMessage>();
		clubContent.header = "club";
		clubContent.action = "msg";
		clubContent.type = "text";
		clubContent.clubId = clubId;

		MGeneralMessage mm = new MGeneralMessage();
		mm.call = atIds;
		mm.fromjid = UserInfoUtil.getUserId(Application
				.getContext())
				+ "@"
				+ UserInfoUtil.getSipDomain(Application
						.getContext());
		mm.isNotice = "0";
		mm.allowComment = "1";
		mm.content = ClubMessageUtil.encode(textValue);

		clubContent.body = mm;

		if (TextUtils.isEmpty(messageId)) {
			ClubMessage clubMessage = ClubMessageUtil.sendMessage(
					clubContent, Application.getContext(), false);
			dynamicFragment.updateClubMessage(clubMessage, false);
			dynamicFragment.refreshDyamicData(clubMessage, false, false);
		} else {
			ClubMessage clubMessage = ClubMessageUtil.sendMessage(
					clubContent, Application.getContext(), messageId, true);
			dynamicFragment.updateClubMessage(clubMessage, false);
			dynamicFragment.refreshDyamicData(clubMessage, false, true);
		}
	}

	/**
	 * Called only from upLoadAudio once the file has a remote URL; context holds the duration
	 * text. Audio posts disallow comments, and the feed only gets updateClubMessage with true.
	 */
	private void publishAudioMessage(String context, String clubId,
			List<Cover> url, String messageId,boolean isSendAgain) {
		MClubContent<MGeneralMessage> clubContent = new MClubContent<MGeneralMessage>();
		clubContent.header = "club";
		clubContent.action = "msg";
		clubContent.type = "audio";
		clubContent.clubId = clubId;

		MGeneralMessage mm = new MGeneralMessage();
		mm.content = context;
		mm.url = url;
		mm.fromjid = UserInfoUtil.getUserId(Application
				.getContext())
				+ "@"
				+ UserInfoUtil.getSipDomain(Application
						.getContext());
		mm.isNotice = "0";
		mm.allowComment = "0";

		clubContent.body = mm;
		ClubMessage clubMessage = ClubMessageUtil.sendMessage(clubContent,
				Application.getContext(), messageId, isSendAgain);
		dynamicFragment.updateClubMessage(clubMessage,true);
	}

	// 判断是否有邀请权限的方法
	private boolean isHaveInvitatePermission(String clubId) {
		boolean isHaveInvitatePermission = false;
		if ("1".equals(club.getPermitInviteMember())) {
			isHaveInvitatePermission = true;
		} else if ("0".equals(club.getPermitInviteMember())) {
			isHaveInvitatePermission = false;
		}
		return isHaveInvitatePermission;
	}

	/**
	 * Swaps the tab bar and publish button for the composer bar in the requested mode. A type
	 * outside the three constants shows the bar without calling showAttachmentBar.
	 */
	void hideBottomBar(int type) {
		icBottomBar.setVisibility(View.GONE);
		mPublishDynamic.setVisibility(View.GONE);
		attachmentBarView.setVisibility(View.VISIBLE);
		switch(type){
			case TYPE_TEXT:
				attachmentBarView.showAttachmentBar(4,true);
			break;
			case TYPE_RECORD:
				attachmentBarView.showAttachmentBar(3,true);
			break;
			case TYPE_STICKER:
				attachmentBarView.showAttachmentBar(2,false);
			break;
		}
	}

	/**
	 * Does nothing unless the composer bar is visible, so repeated touches are harmless.
	 */
	private void showBottomBar() {
		if (attachmentBarView.getVisibility() == View.VISIBLE) {
			attachmentBarView.setVisibility(View.GONE);
			icBottomBar.setVisibility(View.VISIBLE);
			mPublishDynamic.setVisibility(View.VISIBLE);
			attachmentBarView.hideAttachmentBar();
		}
	}

	/**
	 * Returns false so the pager still handles the touch after the composer closes.
	 */
	OnTouchListener onTouchListener = new OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {

			showBottomBar();
			return false;
		}
	};

	/**
	 * 设置圈子动态和图片墙
	 */
	private void configureAdapter() {
		mViewPagerAdapter = new GroupMyFragmentPagerAdapter(
				getSupportFragmentManager(), createFragmentList());
		mViewPager.setAdapter(mViewPagerAdapter);
		mViewPager.setOnTouchListener(onTouchListener);
	}

	DynamicFragment dynamicFragment = null;

	DynamicAlbumFragment dynamicAlbumFragment = null;

	/**
	 * List order fixes the pager indices above. Both fragments get the current clubID, and touches
	 * in the feed close the composer.
	 */
	private ArrayList<Fragment> createFragmentList() {

		dynamicFragment = new DynamicFragment();

		dynamicAlbumFragment = new DynamicAlbumFragment();

		ArrayList<Fragment> fragments = new ArrayList<Fragment>();

		fragments.add(dynamicFragment);
		fragments.add(dynamicAlbumFragment);

		dynamicFragment.setClubId(clubID);

		dynamicFragment.setOnTouchDismissListener(new OnTouchDismissListener() {

			@Override
			public void onTouch() {
				showBottomBar();
			}
		});

		dynamicAlbumFragment.setClubId(clubID);
		return fragments;
	}

	/**
	 * configureAdapter runs first so both fragments exist. A club not stored locally shows the
	 * do-not-disturb indicator. A notification value of "1" hides it.
	 */
	private void setupViews() {
		publish_top_bg.setVisibility(View.GONE);
		configureAdapter();
		setTextViewTextColor(R.id.vicLayout);
		// May be null for a club not stored locally; the title is then left unchanged.
		club = ClubMessageUtil.getClub(clubID);
		if (club != null) {
			curtitle.setText(ClubMessageUtil.decode(club.getHostName()));
		}
		// The feed tab starts highlighted to match pager position 0.
		setBottomLayout(R.id.groupcontent_dynamic_bar);

		String isnotication = club != null ? club.getIsnotication() : null;
		if ("1".equals(isnotication)) {
			imageViewIsNotify.setVisibility(View.GONE);
		} else {
			imageViewIsNotify.setVisibility(View.VISIBLE);
		}
		// First entry only: all header and tab clicks are disabled and the mask and prompts are
		// shown. Tapping the transparent overlay hides them and turns clicks back on. The stored
		// flag is cleared at once, so the prompts appear only once.
		if (oneJoinToGroup) {
			// 将一进来的事件点击 全部禁止掉
			setClickState(false);
			group_prompt_masking.setVisibility(View.VISIBLE);
			group_prompt_hyaline.setVisibility(View.VISIBLE);
			publish_prompt.setVisibility(View.VISIBLE);
			top_prompt.setVisibility(View.GONE); // 文字提示

			group_prompt_hyaline_two.setVisibility(View.GONE);
	        
			group_prompt_hyaline.setOnClickListener(new OnClickListener() {
	        	@Override
	        	public void onClick(View v) {
	        		publish_prompt.setVisibility(View.GONE);
	        		group_prompt_hyaline.setVisibility(View.GONE);
	        		group_prompt_masking.setVisibility(View.GONE);
	        		
	        		setClickState(true);
	        	}
	        });
	        UserInfoUtil.setOnejoinToDynamic(Application
					.getContext(), false);
		}else{
			setClickState(true);
			group_prompt_hyaline.setVisibility(View.GONE);
			group_prompt_masking.setVisibility(View.GONE);
			group_prompt_hyaline_two.setVisibility(View.GONE);
			publish_prompt.setVisibility(View.GONE);
			top_prompt.setVisibility(View.GONE);
			
		}
		
	}

	/**
	 * 重新发送一条消息
	 * 
	 * @param clubMessage
	 *            This is the send message
	 * 
	 */
	public void sendMessageAgain(ClubMessage clubMessage) {
		// Resends a failed post by type. Text is decoded here because the publish methods encode
		// it again. Audio uploads its local file again, images restart their upload, and location
		// and sticker rebuild their payloads from the stored fields. Any other type is ignored.
		String messageType = clubMessage.getType();
		String messageId = clubMessage.getMessageId();

		if ("text".equals(messageType)) {
			String content = ClubMessageUtil.decode(clubMessage.getContext());
			String callIds = clubMessage.getCall();
			if(TextUtils.isEmpty(callIds)){
				publishTextMessage(content, clubID, messageId);
			}else{
				publishAtMessage(content, clubID, callIds, messageId);
			}
		} else if ("audio".equals(messageType)) {
			String content = clubMessage.getContext();
			String url = clubMessage.getAudioUrl();
			String localUrl = clubMessage.getAudioLocalUrl();

			List<Cover> covers = new ArrayList<Cover>();
			Cover cover = new Cover();
			cover.audioUrl = url;
			cover.audioLocalUrl = localUrl;
			covers.add(cover);
			insertLocalAudioMessage(content, clubID, covers, true, messageId);
		} else if ("image".equals(messageType)
				|| "textImage".equals(messageType)) {
			processImageOrImageTextMessage(clubMessage,true);
		} else if ("location".equals(messageType)) {
			// Location posts keep their property string in the call field, as set in
			// publishLoacationMessage.
			String properey = clubMessage.getCall();
			String content = clubMessage.getContext();
			publishLoacationMessage(content, properey, messageId);
		} else if ("sticker".equals(messageType)) {
			String stickUrl = clubMessage.getStickerUrl();
			String content = ClubMessageUtil.decode(clubMessage.getContext());
			// Sticker posts keep the number as encoded content and the name in call.
			String stickName = clubMessage.getCall();
			Expression expression = new Expression();
			expression.setNumber(content);
			expression.setUrl(stickUrl);
			expression.setName(stickName);
			publishStickerMessage(expression, messageId);
		}
	}

	/**
	 * Turns the six header and tab controls on or off together; used for the first-time overlay.
	 */
	private void setClickState(boolean isClick) {
		mDynamic.setClickable(isClick);
		dynamic_popupwindow.setClickable(isClick);
		top_calling.setClickable(isClick);
		mPicture.setClickable(isClick);
		mPublishDynamic.setClickable(isClick);
		top_left_view.setClickable(isClick);
	}

	/**
	 * The selected tab label turns white and the other grey (193, 193, 193); any other id changes
	 * nothing.
	 */
	private void setTextViewTextColor(int btnId) {
		switch (btnId) {

		case R.id.groupcontent_dynamic_bar:
			mDynamicName.setTextColor(Color.WHITE);
			mTextCommunity.setTextColor(Color.rgb(193, 193, 193));
			break;
		case R.id.groupcontent_album_bar:
			mTextCommunity.setTextColor(Color.WHITE);
			mDynamicName.setTextColor(Color.rgb(193, 193, 193));
			break;

		default:
			break;
		}
	}

	/**
	 * The selected tab gets the green background and its pressed icon, and the other tab is reset;
	 * any other id changes nothing. onClick calls this for every view, so only the two tab ids
	 * have an effect.
	 */
	private void setBottomLayout(int viewId) {

		switch (viewId) {
		case R.id.groupcontent_dynamic_bar:
			mDynamic.setBackgroundColor(Color.rgb(24, 139, 68));
			mPicture.setBackgroundDrawable(null);
			mImgDynamic.setImageResource(R.drawable.lx_icon_dyanamic_pressed);
			mCommunityIv.setImageResource(R.drawable.lx_icon_photo_nomal);
			break;
		case R.id.groupcontent_album_bar:
			mDynamic.setBackgroundDrawable(null);
			mPicture.setBackgroundColor(Color.rgb(24, 139, 68));
			mCommunityIv.setImageResource(R.drawable.lx_icon_photo_presseds);
			mImgDynamic.setImageResource(R.drawable.lx_icon_dyanamic_normal);
			break;
		default:
			break;
		}
	}

	/**
	 * Listener kept through setmShowPopWindowListener.
	 */
	public interface onShowPopWindowListener {
		public void onShowPop(int position);

		public void onDismissPop(int position);
	}

	/**
	 * Set on DynamicFragment so its touches close the composer bar.
	 */
	public interface OnTouchDismissListener {

		void onTouch();
	}

	/**
	 * A first back press (repeat count 0) closes an open composer and consumes the key. Otherwise
	 * the result is set (111 after a share, RESULT_OK else), the activity finishes, and the key
	 * still reaches super.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			if (attachmentBarView.getVisibility() == View.VISIBLE) {
				showBottomBar();
				return true;
			} else {
				if (obj != null
						&& share_toclub_image_success
								.equals("share_toclub_image_success")) {
					setResult(111);
				} else {
					setResult(RESULT_OK);
				}
				finish();
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		// Tab state is updated for every click; only the two tab ids change anything.
		setBtnClickable(v.getId());
		setTextViewTextColor(v.getId());
		setBottomLayout(v.getId());
		switch (v.getId()) {
		// Publish button: non-empty text is sent through ClubMessageUtil.sendText with "1" and the
		// popup is closed; empty text only shows a toast.
		case R.id.dynamic_publish_topmsg_layout_publish_bt:
			// 在这方拿到 文本框中 输入的文字
			String topContent = publishEdittext.getText().toString();
			if (!TextUtils.isEmpty(topContent)) {
				// 点击发表按钮后执行数据的上传。
				ClubMessageUtil.sendText(clubID, topContent, "1",
						Application.getContext());
				// 在这里点击后 popupwindow需要消除。
				if (mPopupWindow != null) {
					mPopupWindow.dismiss();
				}
			} else {
				Toast.makeText(Application.getContext(),
						Application.getContext().getString(R.string.sendIsnull),
						Toast.LENGTH_SHORT).show();
			}
			break;
		// RESULT_OK is set first; after a share it is replaced with 111. With the "NewSingleChat"
		// extra the user is sent back to WhisperMainActivity, otherwise the activity simply
		// finishes.
		case R.id.groupcontent_top_left_view:
			setResult(RESULT_OK);
			if (obj != null
					&& share_toclub_image_success
							.equals("share_toclub_image_success")) {
				setResult(111);
				finish();
			}
			if (mStr != null) {
				Intent intent = new Intent(Application.getContext(),
						WhisperMainActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
			} else {
				finish();
			}
			break;
		case R.id.groupcontent_bottom_publish_dynamic:

			/******* 当前页面切换 *********/

			if (mViewPager.getCurrentItem() == 1) {

				// Publishing always happens from the feed, so the album tab is switched back and
				// its tab state reset.
				mViewPager.setCurrentItem(INDEX_OF_CHAT_HISTORY_FRAGMENT);

				setBtnClickable(R.id.groupcontent_dynamic_bar);
				setTextViewTextColor(R.id.groupcontent_dynamic_bar);
				setBottomLayout(R.id.groupcontent_dynamic_bar);

			}
			// Hidden until animationCallback shows it again when the overlay closes.
			mPublishDynamic.setVisibility(View.GONE);
			
			//一开始禁止点击mPublishDynamic按钮，接口回调后开始
			if(animationView.getParent() == null){
				// The parent check keeps the overlay from being added twice on repeated clicks.
				contentView.addView(animationView,animationViewparams);
			}
			animationView.showInAnimation();
			break;
		case R.id.groupcontent_dynamic_bar:
			mViewPager.setCurrentItem(INDEX_OF_CHAT_HISTORY_FRAGMENT, false);
			break;
		case R.id.groupcontent_album_bar:
			mViewPager.setCurrentItem(INDEX_OF_GROUP_FRAGMENT, false);
			// The album is reloaded every time its tab is chosen.
			if (dynamicAlbumFragment != null) {
				dynamicAlbumFragment.initData();
			}
			break;
		case R.id.groupcontent_top_right_view:
			// A fresh popup layout is inflated on each click and bound by setupRightPop.
			View view = inflater.inflate(
					R.layout.dynamic_title_popupwindow, null);
			setupRightPop(view);
			// 右边popuWindow
			showPopup(v,view);
			break;
		case R.id.groupcontent_top_calling:
			Intent intentTel = new Intent(Application.getContext(),
					GroupCallingActivity.class);
			intentTel.putExtra("clubId", clubID);
			startActivity(intentTel);
			break;
		// The club owner opens the full settings (request 109), anyone else the member settings
		// (request 110); both results finish this screen if the club is now closed.
		case R.id.dynamic_title_pop_setting:
			// 在这里将变量是否是圈主的状态和群聊信息传递到群信息中
			isClubLord = isClubLord(clubID);
			if (isClubLord) {
				Intent intentSetting = new Intent(Application.getContext(),
						GroupSettingActivity.class);
				intentSetting.putExtra("id", clubID);
				startActivityForResult(intentSetting, 109);
			} else {
				Intent intentSetting = new Intent(Application.getContext(),
						GroupMemberSettingActivity.class);
				intentSetting.putExtra("id", clubID);
				startActivityForResult(intentSetting, 110);
			}
			mPopupWindow.dismiss();
			break;
		// Passes the owner flag and invite permission so the member list can decide what to offer.
		case R.id.dynamic_title_pop_member:
			// 在这里将变量是否是圈主的状态和群聊信息传递到群成员管理中
			InvitatePermissiony = isHaveInvitatePermission(clubID);
			isClubLord = isClubLord(clubID);
			Intent intentmember = new Intent(Application.getContext(),
					GroupMemberActivity.class);
			intentmember.putExtra(CLUB_ID, clubID);
			intentmember.putExtra(KEY_ISCLUBLORD, isClubLord);
			intentmember.putExtra(KEY_INVITATEPERMISSION, InvitatePermissiony);
			startActivity(intentmember);
			mPopupWindow.dismiss();
			break;
		case R.id.dynamic_title_pop_notice:
			// 推送接口
			if(club!=null)
			{clubMemberIsPush(club);}
			mPopupWindow.dismiss();
			break;
		case R.id.dynamic_title_pop_myshare:
			Intent intentShare = new Intent(Application.getContext(),
					MyShareActivity.class);
			intentShare.putExtra("club_id", clubID);
			startActivity(intentShare);
			mPopupWindow.dismiss();
			break;
		default:
			break;
		}
	}

	/**
	 * Flips the push setting: "1" becomes "0", and any other value, null included, becomes "1".
	 * The new value is posted with the club id as JSON; only a result status of 2000 stores it and
	 * refreshes the indicators, and a failure leaves everything unchanged. Example: stored "1"
	 * sends isPush "0", and on 2000 the club is saved with "0" and the indicator is shown.
	 */
	public void clubMemberIsPush(final Club club) {
		// 如果当前动态是推送状态 ,点击后需要将其改为非推送状态。
		String isnotication = club.getIsnotication();
		if ("1".equals(isnotication)) {
			isnotication = "0";
		} else {
			isnotication = "1";
		}

		// isPush 是否推送
		// 1.表示允许用户收到推送消息
		// 0.不允许用户收到推送消息
		final String isPush = isnotication;

		JsonObject jobj = new JsonObject();
		jobj.addProperty("isPush", isPush);
		jobj.addProperty(CLUB_ID, clubID);

		RequestParams requestParams = new RequestParams(Application.getContext());
		requestParams.put("post-json-data",
				ClubMessageUtil.transformJson2Json(jobj));

		WhisperDataPrivoder.executeNetworkApi("/rest/2.0/club/member/isPush", requestParams,
				new ResponseListener() {

					@Override
					public void onResponse(ResponseResult result) {
						if (result.status == 2000) {
							club.setIsnotication(isPush);
							DbService.getInstance().saveChat(club);
							ShowWindowNotify(club);
						}
					}

					@Override
					public void onFailure(int statusCode, String detailMessage) {
					}
				});
	}

	/**
	 * 根据推送状态设置窗体状态
	 */
	private void ShowWindowNotify(Club club) {
		String isPush = club.getIsnotication();
		// *0：不允许用户收到推送消息； 1：允许用户收到推送消息
		if ("1".equals(isPush)) {
			dynamic_btn_notice_switch
					.setImageResource(R.drawable.lx_icon_closenotice);
			imageViewIsNotify.setVisibility(View.GONE);
			dynamic_btn_notice_text
					.setText(R.string.Group_Settinginfo_title_Notify);
		} else {
			imageViewIsNotify.setVisibility(View.VISIBLE);
			dynamic_btn_notice_switch
					.setImageResource(R.drawable.lx_icon_opennotice);
			dynamic_btn_notice_text
					.setText(R.string.Group_Settinginfo_title_Notify_open);
		}
	}

	private void ClosePublish(View v) {
		dismissDialog(MY_STYLE_DIALOG);
	}

	/**
	 * The picker returns "content" and "property" extras, handled under REQUEST_CODE_LOCATION.
	 */
	void gotoLocation() {
		Intent intentEdit = new Intent(Application.getContext(),
				LocationComponent.class);
		startActivityForResult(intentEdit, REQUEST_CODE_LOCATION);
	}

	/**
	 * Makes sure the temp file exists and hands its Uri to the camera through EXTRA_OUTPUT, so the
	 * result is read from the file rather than from the returned intent. An IOException is only
	 * printed and no camera opens; a missing camera app shows a toast.
	 */
	void doTakePhoto() {
		try {
			boolean is = mTakePhotoFile.exists();
			if (!is) {
				mTakePhotoFile.createNewFile();
			}

			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE, null);
			Uri tookPhotoUri = Uri.fromFile(mTakePhotoFile);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, tookPhotoUri);

			startActivityForResult(intent, REQUEST_CODE_TAKEPHOTO);

		} catch (IOException e) {
			e.printStackTrace();
		} catch (ActivityNotFoundException e) {
			Toast.makeText(Application.getContext(),
					R.string.msg_photo_picker_notfound, Toast.LENGTH_LONG)
					.show();
		}
	}

	/**
	 * The picked paths come back as the "img_list" string list under REQUEST_CODE_SELECT_PIC.
	 */
	public void selectedPicture() {
		Intent intent = new Intent(Application.getContext(),
				SelectImgActivity.class);
		intent.putExtra(MediaChooserUtil.SELECT_TYPE, 20);
		startActivityForResult(intent, REQUEST_CODE_SELECT_PIC);
	}

	/**
	 * A first send gets a new package id, is stored by saveMsgData with isSend "0" and appears in
	 * the feed at once. A resend loads the stored row by id, type and action and refreshes it as a
	 * resend. Both paths then upload the first cover's local path, so url must hold at least one
	 * entry.
	 */
	private void insertLocalAudioMessage(String context, String clubId,
			List<Cover> url, boolean isSendAgain,String messageId) {// 存储本地聊天数据和发送音频
		MClubContent<MGeneralMessage> clubContent = new MClubContent<MGeneralMessage>();

		clubContent.header = "club";
		clubContent.action = "msg";
		clubContent.type = "audio";
		clubContent.clubId = clubId;

		MGeneralMessage mm = new MGeneralMessage();
		mm.content = context;
		mm.url = url;
		mm.fromjid = UserInfoUtil.getUserId(Application
				.getContext())
				+ "@"
				+ UserInfoUtil.getSipDomain(Application
						.getContext());
		mm.isNotice = "0";
		mm.allowComment = "0";

		clubContent.body = mm;
		
		ClubMessage clubmessage;
		if(isSendAgain){
			clubmessage = ClubMessageUtil.getClubMessage(messageId,"audio", "msg");
			dynamicFragment.refreshDyamicData(clubmessage, false, true);
		}else{
			messageId = ClubMessageUtil.nextPackageId();
			clubmessage = saveMsgData(clubContent,messageId);
			dynamicFragment.refreshDyamicData(clubmessage, false, false);
		}
		upLoadAudio(clubmessage,url.get(0).audioLocalUrl,context,messageId,isSendAgain);
	}

	/**
	 * Stores a local message before it is sent. An existing row for the id, type and action is
	 * reused; otherwise a new one gets the current time and the id. Optional fields are copied
	 * only when non-empty, so a reused row keeps its older values. The row is always left with
	 * isSend "0".
	 */
	private ClubMessage saveMsgData(MClubContent<MGeneralMessage> mgItem,String messageId) {

		DbService dbService = DbService.getInstance();

		// Keeps the part before the first "@" of the sender id built by the publish methods.
		String fromjid = mgItem.body.fromjid.split("@")[0];
		String clubId = mgItem.clubId;
		Long activityId = mgItem.activityId;
		String time = String.valueOf(System.currentTimeMillis());
		String call = mgItem.body.call;


		String type = mgItem.type;
		String action = mgItem.action;

		ClubMessage messageItem = ClubMessageUtil.getClubMessage(messageId,type,
				action);
		List<Cover> covers = mgItem.body.url;
		Club club = null;
		if (messageItem == null) {
			messageItem = new ClubMessage();
			messageItem.setCreateTime(time);
			if (messageItem.getUpdateTime()== null&&TextUtils.isEmpty(messageItem.getUpdateTime()) ) 
				messageItem.setUpdateTime(time);
			messageItem.setMessageId(messageId);
		} else {
			club = messageItem.getClub();
			if (!TextUtils.isEmpty(clubId)) {
				// clubId must be numeric here, or Integer.valueOf throws NumberFormatException.
				club.setHostId(Integer.valueOf(clubId));
			}
		}

		// 存储
		messageItem.setType(type);
		messageItem.setAction(action);

		// The club is taken from the reused row first, then from storage by clubId, and created
		// only when both are missing.
		if(club==null&&!TextUtils.isEmpty(clubId)){
			club = ClubMessageUtil.getClub(clubId);
		}
		if (club == null) {
			club = new Club();
			club.setCreateTime(time);
			if (!TextUtils.isEmpty(clubId)) {
				club.setHostId(Integer.parseInt(clubId));
			}
		}else{
			// A stored club already has an id, so the link is set now; a new club is linked after
			// it is saved below.
			messageItem.setClubId(club.getId());
		}

		club.setModtifyTime(time);
		club.setUpdateTime(time);
		
		if (covers != null) {
			messageItem.setUrl(new Gson().toJson(covers));
		}
		if (!TextUtils.isEmpty(mgItem.body.allowComment)) {
			messageItem.setAllowComment(mgItem.body.allowComment);
		}
		if (!TextUtils.isEmpty(messageId)) {
			messageItem.setMessageId(messageId);
		}
		if (!TextUtils.isEmpty(fromjid)) {
			messageItem.setFromjid(fromjid);
			messageItem.setAuthorId(fromjid);
		}
		if (!TextUtils.isEmpty(call)) {
			messageItem.setCall(call);
		}
		if (activityId != null) {
			messageItem.setActivityId(activityId);
		}
		if (!TextUtils.isEmpty(mgItem.body.isNotice)) {
			messageItem.setIsNotice(mgItem.body.isNotice);
		}
		messageItem.setUpdateTime(time);
		messageItem.setIsSend("0");
		messageItem.setUpdateTime(time);

		String content = mgItem.body.content;
		if (!TextUtils.isEmpty(content))
			messageItem.setContext(content);
		// The club is saved before the message so the message can point at its id.
		dbService.saveChat(club);
		// A club made here has its id only once saved; the message is linked to it then.
		messageItem.setClub(club);
		dbService.saveMessage(messageItem);

		return messageItem;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only RESULT_OK results are handled; a cancelled picker or editor changes nothing.
		if (resultCode == RESULT_OK) {
			if (requestCode == REQUEST_CODE_LOCATION) {
				Bundle bundle = data.getExtras();
				String content = bundle.getString("content");
				String property = bundle.getString("property");
				publishLoacationMessage(content, property, "");
			} else if (requestCode == REQUEST_CODE_TAKEPHOTO) {
				// The photo is read from the EXTRA_OUTPUT file, so data is not used here; the
				// single path goes to the editor with no caption.
				if (mTakePhotoFile != null) {
					String filePath = mTakePhotoFile.getAbsolutePath();
					if (filePath != null && !TextUtils.isEmpty(filePath)) {
						List<String> pathList = new ArrayList<String>();
						pathList.add(filePath);
						gotoEditPic(pathList, null);
					}
				}

			} else if (requestCode == REQUEST_CODE_SELECT_PIC) {
				if (data != null) {
					Bundle bundle = data.getExtras();
					if (bundle != null) {
						List<String> picPaths = bundle
								.getStringArrayList("img_list");
						if (picPaths != null && picPaths.size() > 0) {
							// The text already in the composer is passed along as the caption.
							gotoEditPic(picPaths, attachmentBarView.getText());
						}
					}
				}
			} else if (requestCode == REQUEST_CODE_PUBLIC_PIC) {

				// Set before the data checks, so a returned edit counts as a share even when it
				// carries no message.
				share_toclub_image_success = "share_toclub_image_success";

				if (data != null) {
					Bundle bundle = data.getExtras();
					if (bundle != null) {
						if (bundle.containsKey(CLUB_MESSAGE_PIC_KEY)) {
							ClubMessage message = (ClubMessage) bundle
									.getSerializable(CLUB_MESSAGE_PIC_KEY);
							// A text-only edit goes through sendMessageAgain, which sends it with
							// its stored messageId; image posts start their upload as a first
							// send.
							if (message.getType().equals(
									"text")) {
								sendMessageAgain(message);
							} else if ("textImage"
									.equals(message.getType())
									|| "image"
											.equals(message.getType())) {
								processImageOrImageTextMessage(message,false);
							}
						}
					}
				}
			} else if (requestCode == REQUEST_CODE_AT) {
				if (data != null) {
					Bundle bundle = data.getExtras();
					if (bundle != null) {
						// Missing keys stay "", and setAtInfo still opens the text composer.
						String call = "";
						String content = "";
						if (bundle.containsKey("call")) {
							call = bundle.getString("call");
						}
						if (bundle.containsKey("content")) {
							content = bundle.getString("content");
						}
						setAtInfo(content, call, false);
					}
				}
			} else if (requestCode == 109) {
				// 圈主
				Club club = ClubMessageUtil.getClub(clubID);
				// Request 109 (owner settings) and 110 (member settings) both finish with
				// RESULT_OK when the stored club is now marked closed ("1").
				if(club!=null&&"1".equals(club.getIsClosed())){
					setResult(RESULT_OK);
					finish();
				}
			} else if (requestCode == 110) {
				// 成员
				Club club = ClubMessageUtil.getClub(clubID);
				if(club!=null&&"1".equals(club.getIsClosed())){
					setResult(RESULT_OK);
					finish();
				}
			}

		}

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// save data
		if (mTakePhotoFile != null) {
			// Saved so onRestoreInstanceState can point mTakePhotoFile back at the same file after
			// the activity is recreated.
			outState.putString("temPath", mTakePhotoFile.getAbsolutePath());
		}
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		if (savedInstanceState != null) {
			// restore
			String path = savedInstanceState.getString("temPath");
			if (!TextUtils.isEmpty(path)) {
				mTakePhotoFile = new File(path);
			}

		}
		// Rebuilds the pager, which also assigns new objects to dynamicFragment and
		// dynamicAlbumFragment.
		configureAdapter();
	}

	/**
	 * Appends the chosen names and ids to the composer and opens it in text mode. With isShow the
	 * text mode is also opened before the append.
	 */
	public void setAtInfo(String callContent ,String callIds, boolean isShow){
		if(isShow){
			hideBottomBar(TYPE_TEXT);
		}
		attachmentBarView.appendCallText(callContent, callIds);
		hideBottomBar(TYPE_TEXT);
		
	}

	/**
	 * Restarts the upload of an image post. The feed is refreshed first, then each cover in the
	 * stored URL JSON that has an imageLocalPath becomes a batch entry keyed "localPath,index". A
	 * message without a URL stops after the refresh. A JSON error keeps the entries parsed so far.
	 */
	public void processImageOrImageTextMessage(ClubMessage message,boolean isBackToSendFailed) {
		dynamicFragment.refreshDyamicData(message, false,isBackToSendFailed);
		
		String url = message.getUrl();
		if (TextUtils.isEmpty(url)) {
			return;
		}
		
		
		try {
			// A fresh map keeps entries of an earlier message out of this batch and keeps the
			// order in which the images were picked.
			maps = new LinkedHashMap<String, Cover>();
			JSONArray jsonArray = new JSONArray(url);
			int j = jsonArray.length();
			for (int i = 0; i < j; i++) {
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				if (jsonObject.has("imageLocalPath")) {
					String iamgeLocalPath = jsonObject
							.getString("imageLocalPath");
					String imageSmall = jsonObject.getString("imageSmall");
					String imageMiddle = jsonObject.getString("imageMiddle");
					String imageBig = jsonObject.getString("imageBig");

					Cover cover = new Cover();

					cover.imageBig = imageBig;
					cover.imageMiddle = imageMiddle;
					cover.imageSmall = imageSmall;

					// The index keeps repeated paths apart: the same photo picked twice gives
					// "a.jpg,0" and "a.jpg,1".
					maps.put(iamgeLocalPath + "," + i, cover);
				}

			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// Each entry is handed to upLoadImage. A batch of one sends isMany false and larger
		// batches send true, so the upload parameters differ between single and multi-image posts.
		Iterator<Entry<String, Cover>> iter = maps.entrySet().iterator();
		while (iter.hasNext()) {
			String value = iter.next().getKey();
			try {
				if (maps.size() == 1) {
					upLoadImage(message, value,
							ClubMessageUtil.decode(message.getContext()),
							false,isBackToSendFailed);
				} else {
					upLoadImage(message, value,
							ClubMessageUtil.decode(message.getContext()), true,isBackToSendFailed);
				}
			} catch (FileNotFoundException e) {
				LxLog.e(TAG, e.getLocalizedMessage());
			}
		}
	}

	/**
	 * The editor gets the paths, the caption and the club id, and returns its message under
	 * REQUEST_CODE_PUBLIC_PIC.
	 */
	private void gotoEditPic(List<String> paths, String mGroupText) {

		Intent intent = new Intent(Application.getContext(),
				GroupEditActivity.class);
		intent.putStringArrayListExtra("path", (ArrayList<String>) paths);
		intent.putExtra("groupcontent", mGroupText);
		intent.putExtra(CLUB_ID, clubID);
		startActivityForResult(intent, REQUEST_CODE_PUBLIC_PIC);

	}

	/**
	 * Location content is sent as given, not encoded, and the property string travels in call;
	 * comments are not allowed.
	 */
	private void publishLoacationMessage(String content, String properey,
			String messageId) {
		MClubContent<MGeneralMessage> clubContent = new MClubContent<MGeneralMessage>();
		clubContent.header = "club";
		clubContent.action = "msg";
		clubContent.type = "location";
		clubContent.clubId = clubID;

		MGeneralMessage mm = new MGeneralMessage();
		mm.fromjid = UserInfoUtil.getUserId(Application
				.getContext())
				+ "@"
				+ UserInfoUtil.getSipDomain(Application
						.getContext());
		mm.isNotice = "0";
		mm.allowComment = "0";
		mm.content = content;
		mm.call = properey;

		clubContent.body = mm;

		if (TextUtils.isEmpty(messageId)) {
			ClubMessage clubMessage = ClubMessageUtil.sendMessage(
					clubContent, Application.getContext(), false);
			dynamicFragment.updateClubMessage(clubMessage, false);
			dynamicFragment.refreshDyamicData(clubMessage, false, false);
		} else {
			ClubMessage clubMessage = ClubMessageUtil.sendMessage(
					clubContent, Application.getContext(), messageId, true);
			dynamicFragment.updateClubMessage(clubMessage, false);
			dynamicFragment.refreshDyamicData(clubMessage, false, true);
		}

	}

	/**
	 * Sends a sticker. Its URL becomes the only cover when non-empty, and its number is encoded as
	 * content. The name must be a field of R.string; its resource text is stored in call. If the
	 * lookup fails, the error is printed and call stays unset.
	 */
	private void publishStickerMessage(Expression expression, String messageId) {
		MClubContent<MGeneralMessage> clubContent = new MClubContent<MGeneralMessage>();
		clubContent.header = "club";
		clubContent.action = "msg";
		clubContent.type = "sticker";
		clubContent.clubId = clubID;

		MGeneralMessage mm = new MGeneralMessage();
		mm.fromjid = UserInfoUtil.getUserId(Application
				.getContext())
				+ "@"
				+ UserInfoUtil.getSipDomain(Application
						.getContext());
		if (expression.getUrl() != null
				&& !TextUtils.isEmpty(expression.getUrl())) {

			List<Cover> url = new ArrayList<Cover>();
			Cover cover = new Cover();
			cover.stickerUrl = expression.getUrl();
			url.add(cover);

			mm.url = url;
		}

		mm.isNotice = "0";
		mm.allowComment = "0";
		mm.content = ClubMessageUtil.encode(expression.getNumber());

		try {
			// A name made of just two quote characters skips the resource lookup.
			if (!expression.getName().equals("\"\"")) {
				Class<R.string> cls = R.string.class;
				Field field = cls.getField(expression.getName());
				// The field is static, so the R.string instance passed here only satisfies getInt.
				int index = field.getInt(new R.string());
				String realName = Application.getContext().getResources()
						.getString(index);
				mm.call = realName;
			}
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		}

		clubContent.body = mm;

		if (TextUtils.isEmpty(messageId)) {
			ClubMessage clubMessage = ClubMessageUtil.sendMessage(
					clubContent, Application.getContext(), false);
			dynamicFragment.updateClubMessage(clubMessage, false);
			dynamicFragment.refreshDyamicData(clubMessage, false, false);
		} else {
			ClubMessage clubMessage = ClubMessageUtil.sendMessage(
					clubContent, Application.getContext(), messageId, true);
			dynamicFragment.updateClubMessage(clubMessage, false);
			dynamicFragment.refreshDyamicData(clubMessage, false, true);
		}

	}

	// 待上传图片的本地路径与对应的封面
	private HashMap<String, Cover> maps = new HashMap<String, Cover>();

	/**
	 * Uploads one batch entry. The key's part before the first comma is the local file, which is
	 * decoded at a fixed width of 640 and written back over itself before upload. When decoding
	 * gives null nothing is uploaded, and the entry keeps its incomplete cover.
	 */
	private void upLoadImage(final ClubMessage message,
			final String path, final String context, final boolean isMany,final boolean isSendAgain)
			throws FileNotFoundException {

		// Kept as a local reference: a later batch replaces maps, and this batch's callbacks must
		// keep working on their own map.
		final HashMap<String, Cover> batch = maps;

		// 路径
		String localPath = path.split(",")[0];

		Bitmap bitmap = AlrerexUtil.decodeBitmapInFixedWidth(localPath, 640);
		if (bitmap != null) {
			AlrerexUtil.saveBitmap(bitmap, localPath);
			bitmap.recycle();

			VICFileStorage.FileSysParam param = new FileSysParam();
			param.putParamValue("type", "clubActivity");
			param.putParamValue("localpaths", localPath);
			param.addMulitParam();
			// The extra club parameter is added only when the batch holds more than one image.
			if (isMany) {
				param.addClubMulitParam();
			}

			VICFileStorage.upLoadResouseProduceMultiPicture(Application.getContext(), param, new UploadStatusListener() {
				@Override
				public void onFailed(Exception e) {
					// One failed image marks the whole message failed ("-1") and clears its batch,
					// which ends the batch. Any later completion from the same batch finds its
					// entry gone and is ignored. The update time moves forward only on a resend.
					message.setIsSend("-1");
					if (isSendAgain) {
						message.setUpdateTime(String.valueOf(System
								.currentTimeMillis()));
					}
					DbService.getInstance().getClubMessageDao().update(message);
					batch.clear();
					dynamicFragment.showUploadFailed(getString(R.string.pic_upload_failed));
					dynamicFragment.refreshDyamicData(message, true, isSendAgain);
				}
				
				@Override
				public void onCompleted(String uploadUrl) {
					// A key that is gone means the batch was cleared by a failure or was already
					// published, so late results are dropped.
					if (!batch.containsKey(path)) {
						return;
					}
					// The result is a comma list of big, middle and small URLs; "b,m,s" gives
					// imageBig "b", imageMiddle "m" and imageSmall "s". The local path stored is
					// the full key, index included.
					String[] array = uploadUrl.split(",");
					Cover cover = new Cover();
					cover.imageBig = array[0];
					cover.imageMiddle = array[1];
					cover.imageSmall = array[2];
					cover.imageLocalPath = path;

					// 依次存储当前图片路径对应的封面
					batch.put(path, cover);

					// Progress counts covers with a big URL against the batch size; with three
					// entries and two finished, the feed gets (2, 3).
					Iterator<Entry<String, Cover>> iter = batch.entrySet()
							.iterator();
					List<Cover> covers = new ArrayList<Cover>();
					int i = 0;
					while (iter.hasNext()) {
						Map.Entry entry = (Map.Entry) iter.next();
						Cover value = (Cover) entry.getValue();
						covers.add(value);
						if (!TextUtils.isEmpty(value.imageBig))
							i++;
					}
					if (dynamicFragment != null
							&& !dynamicFragment.isDetached()
							&& dynamicFragment.isAdded()) {
						dynamicFragment.updateUploadPicProgress(i,covers.size());
					}

					// The partial cover list is stored after each completion, so the row reflects
					// what has been uploaded so far.
					message.setUrl(new Gson().toJson(covers));
					DbService.getInstance().saveMessage(message);

					// 判断maps中的值是否所有都上传完成
					if (isUploadCompleted(batch)) {
						// 上传Club消息
						iter = batch.entrySet().iterator();
						// Covers are gathered in the order the images were added to the batch.
						covers = new ArrayList<Cover>();
						while (iter.hasNext()) {
							Map.Entry entry = (Map.Entry) iter.next();
							Cover value = (Cover) entry.getValue();
							covers.add(value);
						}
						batch.clear();
						publishImageOrImageTextMessage(context, clubID,
								covers, message.getMessageId());
					}
				}
			});
		}
	}

	/**
	 * True only when every entry has non-empty small, big and middle URLs; an empty map counts as
	 * completed.
	 */
	private boolean isUploadCompleted(HashMap<String, Cover> map) {

		boolean completed = true;

		Iterator<Entry<String, Cover>> iter = map.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry<String, Cover> entry = iter.next();
			Cover value = entry.getValue();

			if (TextUtils.isEmpty(value.imageSmall)
					|| TextUtils.isEmpty(value.imageBig)
					|| TextUtils.isEmpty(value.imageMiddle)) {
				completed = false;
			}
		}
		return completed;
	}

	/**
	 * The caller clears its batch before calling. A non-empty context makes
	 * a "textImage" with encoded text, otherwise an "image". Comments are allowed on these.
	 */
	private void publishImageOrImageTextMessage(String context, String clubId,
			List<Cover> url, String messageId) {
		MClubContent<MGeneralMessage> clubContent = new MClubContent<MGeneralMessage>();
		clubContent.header = "club";
		clubContent.action = "msg";

		clubContent.clubId = clubId;

		MGeneralMessage mm = new MGeneralMessage();

		if (!TextUtils.isEmpty(context)) {
			clubContent.type = "textImage";
			mm.content = ClubMessageUtil.encode(context);
		} else {
			clubContent.type = "image";
		}

		mm.url = url;
		mm.fromjid = UserInfoUtil.getUserId(Application
				.getContext())
				+ "@"
				+ UserInfoUtil.getSipDomain(Application
						.getContext());
		mm.isNotice = "0";
		mm.allowComment = "1";

		clubContent.body = mm;
		// Sent with the stored message's id and a resend flag of false.
		ClubMessage clubMessage = ClubMessageUtil.sendMessage(clubContent,
				Application.getContext(), messageId, false);
		dynamicFragment.updateClubMessage(clubMessage,true);
	}

	/**
	 * Binds the four popup items to onClick and shows the current notice state when the club is
	 * stored locally.
	 */
	private void setupRightPop(View view) {
		// 1.设置
		group_setting = (FrameLayout) view
				.findViewById(R.id.dynamic_title_pop_setting);
		// 2.圈子成员管理
		group_member = (FrameLayout) view
				.findViewById(R.id.dynamic_title_pop_member);
		// 3.我的分享
		mShareLayout = (FrameLayout) view
				.findViewById(R.id.dynamic_title_pop_myshare);

		// 4.免打扰
		pop_notice = (FrameLayout) view
				.findViewById(R.id.dynamic_title_pop_notice);

		dynamic_btn_notice_text = (TextView) view
				.findViewById(R.id.dynamic_btn_notice_text);
		dynamic_btn_notice_switch = (ImageView) view
				.findViewById(R.id.dynamic_btn_notice_switch);

		if(club!=null)
			ShowWindowNotify(club);

		group_setting.setOnClickListener(this);
		group_member.setOnClickListener(this);
		mShareLayout.setOnClickListener(this);
		pop_notice.setOnClickListener(this);

	}

	/**
	 * Builds a focusable popup for the given content view. Its background drawable lets outside
	 * touches close it, and on dismiss the dim layer and arrow icon are reset. When shown, the dim
	 * layer appears and, for the top-right button, the arrow flips and the popup background gets
	 * alpha 230 of 255.
	 */
	private void showPopup(final View v,final View view) {
		mPopupWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT, true);
		mPopupWindow.setBackgroundDrawable(new ColorDrawable());
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.setFocusable(true);
		mPopupWindow.setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss() {
				publish_top_bg.setVisibility(View.GONE);
				if (v.getId() == R.id.groupcontent_top_right_view) {
					top_right_image.setImageResource(R.drawable.down);
				}
			}
		});
		if (mPopupWindow.isShowing()) {
			mPopupWindow.dismiss();
		} else {
			publish_top_bg.setVisibility(View.VISIBLE);
			mPopupWindow.showAsDropDown(groupcontent_top_layout);
			mPopupWindow.showAsDropDown(v);
			if (v.getId() == R.id.groupcontent_top_right_view) {
				top_right_image.setImageResource(R.drawable.up);
				view.getBackground().setAlpha(230);
			}

		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Only MY_STYLE_DIALOG builds a dialog: full-screen style, the publish layout, window size
		// set to the display and shown at once. Any other id returns null.
		if (id == MY_STYLE_DIALOG) {

			this.dialog = new Dialog(this, R.style.Dialog_Fullscreen);
			this.dialog.setContentView(R.layout.group_publish_message);
			findViews(dialog);
			ViewGroup.LayoutParams lay = this.dialog.getWindow().getAttributes();
			setParams(lay);
			dialog.show();
			return dialog;
		}

		return null;
	}

	/**
	 * Copies the display's pixel size into the dialog's window attributes.
	 */
	private void setParams(ViewGroup.LayoutParams lay) {
		DisplayMetrics dm = new DisplayMetrics();
		android.view.WindowManager wm = this.getWindowManager();
		wm.getDefaultDisplay().getMetrics(dm);
		lay.height = dm.heightPixels;
		lay.width = dm.widthPixels;
	}

	/**
	 * Looks up the cancel button and the seven publish icons in the dialog and routes all eight to
	 * onClick.
	 */
	private void findViews(Dialog dialog2) {
		mCancel = (ImageView) dialog2.findViewById(R.id.group_publish_cancel);
		group_publish_stickers = (ImageView) dialog2
				.findViewById(R.id.group_publish_stickers);
		group_publish_image = (ImageView) dialog2
				.findViewById(R.id.group_publish_image);
		group_publish_location = (ImageView) dialog2
				.findViewById(R.id.group_publish_location);
		group_publish_text = (ImageView) dialog2
				.findViewById(R.id.group_publish_text);
		group_publish_top = (ImageView) dialog2
				.findViewById(R.id.group_publish_top);
		group_publish_camera = (ImageView) dialog2
				.findViewById(R.id.group_publish_camera);
		group_publish_audio = (ImageView) dialog2
				.findViewById(R.id.group_publish_audio);
		mCancel.setOnClickListener(this);
		group_publish_stickers.setOnClickListener(this);
		group_publish_image.setOnClickListener(this);
		group_publish_location.setOnClickListener(this);
		group_publish_text.setOnClickListener(this);
		group_publish_top.setOnClickListener(this);
		group_publish_camera.setOnClickListener(this);
		group_publish_audio.setOnClickListener(this);

	}

	/**
	 * Enable or Disable btn touch event
	 */
	private void setBtnClickable(int id) {

		switch (id) {
		case R.id.groupcontent_dynamic_bar:
			mDynamic.setClickable(false);
			mPicture.setClickable(true);
			break;

		case R.id.groupcontent_album_bar:
			mDynamic.setClickable(true);
			mPicture.setClickable(false);
			break;
		default:
			break;
		}

	}

	public void setmShowPopWindowListener(
			onShowPopWindowListener mShowPopWindowListener) {
		this.mShowPopWindowListener = mShowPopWindowListener;
	}

	/**
	 * Messages and system messages of this club are marked read, and a subject system message
	 * posts 3018 so the handler refreshes the title. A message that closes the club finishes the
	 * screen. After that, only this club's messages reach the fragments, and only while both
	 * fragments are attached. Feed updates then go by action and type.
	 */
	@Override
	public void onNewIncomingMessage(ClubMessage clubMessage) {
		/** 修改Club的消息变为已读未读 **/
		if ("msg".equals(clubMessage.getAction())||
				"sysmsg".equals(clubMessage.getAction())) {
			// The club is identified by comparing clubID with the message club's host id as text.
			if (clubID.equals(clubMessage.getClub().getHostId().toString())) {
				clubMessage.setIsRead("1");
				DbService.getInstance().saveMessage(clubMessage);
			}
			if ("sysmsg".equals(clubMessage.getAction())
					&&"subject".equals(clubMessage.getType())) {
				Message message = new Message();
				message.what = 3018;
				handler.sendMessage(message);
			}
		}
		//如果club被解散，则返回聊天主页
		boolean isClosed = ClubMessageUtil.isClosed(clubID, clubMessage,Application.getContext());
		if(isClosed){
			setResult(RESULT_OK);
			finish();
		}
		
		if (!clubID.equals(String.valueOf(clubMessage.getClub().getHostId()))
				|| dynamicFragment == null
				|| dynamicFragment.isDetached() || !dynamicFragment.isAdded() 
				|| dynamicAlbumFragment == null
				|| dynamicAlbumFragment.isDetached() || !dynamicAlbumFragment.isAdded()
				) {
			return;
		}

		if ("msg".equals(clubMessage.getAction())) {
			String type = clubMessage.getType();

			if ("audio".equals(type)) {
				dynamicFragment.refreshDyamicData(clubMessage,true,false);
				if(!TextUtils.isEmpty(clubMessage.getUrl())){
					String url = clubMessage.getUrl();
					try {
						// Each audioUrl is downloaded into the image loader cache dir under a name
						// taken from the URL. The message stores isOtherReceived "1" on success
						// and "0" on failure.
						JSONArray jsonArray = new JSONArray(url);
						int j = jsonArray.length();
						for (int i = 0; i < j; i++) {
							JSONObject jsonObject = jsonArray.getJSONObject(i);
							if (jsonObject.has("audioUrl")) {
								String audioUrl = jsonObject.getString("audioUrl");
								String localPath = IOUtils.getImageLoaderCacheDir().getPath()+
										File.separator+IOUtils.getFilenameByUrl(audioUrl);
									VICFileStorage.downloadResouse(audioUrl,localPath,
											new ResponseListener() {
										@Override
										public void onResponse(
												ResponseResult result) {
											clubMessage.setIsOtherReceived("1");
											DbService.getInstance().saveMessage(clubMessage);
										}
										@Override
										public void onFailure(int statusCode,
												String detailMessage) {
											clubMessage.setIsOtherReceived("0");
											DbService.getInstance().saveMessage(clubMessage);
										}
									});
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			} else if ("text".equals(type)) {
				dynamicFragment.refreshDyamicData(clubMessage,true,false);
			} else if ("location".equals(type)) {
				dynamicFragment.refreshDyamicData(clubMessage,true,false);
			} else if ("sticker".equals(type)) {
				dynamicFragment.refreshDyamicData(clubMessage,true,false);
			} else if ("textImage".equals(type)) {
				// Image posts also go to the album fragment so they show up there.
				dynamicAlbumFragment.refreshDyamicData(clubMessage);
				dynamicFragment.refreshDyamicData(clubMessage,true,false);
			} else if ("image".equals(type)) {
				dynamicAlbumFragment.refreshDyamicData(clubMessage);
				dynamicFragment.refreshDyamicData(clubMessage,true,false);
			}
			
		} else if ("comment".equals(clubMessage
				.getAction())) {
			dynamicFragment.refreshDyamicData(clubMessage);
		} else if ("notification".equals(clubMessage
				.getAction())) {
			if ("cancelPraise".equals(clubMessage
					.getType())
					|| "addComment".equals(clubMessage.getType())) {
				dynamicFragment.refreshDyamicData(clubMessage);
			}
		} else if ("praise".equals(clubMessage.getAction())) {
			dynamicFragment.refreshDyamicData(clubMessage);
		} else if ("sysmsg".equals(clubMessage.getAction())) {
			dynamicFragment.refreshDyamicData(clubMessage,true,false);
		}
	}

	@Override
	protected void onResume() {
		isRunning = true;
		// Opening the screen clears the pending group offline notification.
		NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE); 
		manager.cancel(VICMessageNotification.GROUP_OFFLINE_NOTIFICATION_ID);
		super.onResume();
	}

	@Override
	protected void onStop() {
		super.onStop();
		isRunning = false;

	}
	
	@Override
	protected void onDestroy() { 
		if(mViewPager!=null){
			mViewPager.removeAllViews();
		}
		isRunning = false;
		// Resets the static clubID so a later instance started without CLUB_ID does not inherit
		// this club.
		clubID = "";
		VICClubChatManager.removeMessagedListener(this);
		
		// The composer bar is released here, after the message listener is removed.
		attachmentBarView.destory();
		super.onDestroy();
	};
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Only the intent and the feed are refreshed; clubID and the share object are not read
		// again from the new intent.
		setIntent(intent);
		if(dynamicFragment != null){
			dynamicFragment.initData();
		}
		
	}
	
	/**
	 * True only when the club is stored, has a host JID that is neither empty nor the text "null",
	 * and that JID equals the current user id. With user id "42" and hostJID "42" the result is
	 * true; an empty clubId gives false at once.
	 */
	public boolean isClubLord(String clubId) {
		boolean isClubLord = false;
		if (TextUtils.isEmpty(clubId)) {
			return isClubLord;
		}
		QueryBuilder<Club> queryBuilder = DbService.getInstance().getClubDao()
				.queryBuilder();

		Club club = queryBuilder.where(ClubDao.Properties.HostId.eq(clubId))
				.unique();
		if (club == null || TextUtils.isEmpty(club.getHostJID())
				|| "null".equals(club.getHostJID())) {
			return isClubLord;
		}
		if (UserInfoUtil.getUserId(Application.getContext())
				.equals(club.getHostJID())) {
			isClubLord = true;
		}

		return isClubLord;
	}

	/**
	 * Reloads both fragments whenever the club data changes.
	 */
	@Override
	public void onClubDataChanged() {
		dynamicFragment.reloadData();
		dynamicAlbumFragment.reloadData();
	}

	/**
	 * Mirrors the feed fragment's enabled state onto the three header controls.
	 */
	@Override
	public void onEnabledChanged(boolean enabled) {
		top_left_view.setEnabled(enabled);
		top_calling.setEnabled(enabled);
		dynamic_popupwindow.setEnabled(enabled);
	}

	/**
	 * A null type is ignored. Otherwise the publish button comes back and the overlay is removed
	 * before the chosen action runs: @ needs a non-empty clubID, location needs a network, and
	 * text, audio and sticker open the composer in that mode.
	 */
	@Override
	public void animationCallback(AnimationCallbackType animationCallbackType) {
		if(animationCallbackType!=null){
			mPublishDynamic.setVisibility(View.VISIBLE);
			if(animationView.getParent()!=null){
				contentView.removeView(animationView);
			}
			if (AnimationCallbackType.AT == animationCallbackType){
				if(!TextUtils.isEmpty(clubID)){
					gotoAtActivity();
				}
			}else if(AnimationCallbackType.AUDIO == animationCallbackType){
				hideBottomBar(TYPE_RECORD);
			}else if(AnimationCallbackType.LOCATION  == animationCallbackType){
				if (!AppInfoUtil.isNetworkAvailable(Application
						.getContext())) {
					Toast.makeText(
							Application.getContext(),
							getResources().getString(
									R.string.xmpp_new_chat_no_network),
							Toast.LENGTH_SHORT).show();
					return;
				} else {
					gotoLocation();
				}
			}else if(AnimationCallbackType.PICTURE  == animationCallbackType){
				selectedPicture();
			}else if(AnimationCallbackType.STICKER == animationCallbackType){
				hideBottomBar(TYPE_STICKER);
			}else if(AnimationCallbackType.TAKE_PHOTO == animationCallbackType){
				doTakePhoto();
			}else if(AnimationCallbackType.TEXT == animationCallbackType){
				hideBottomBar(TYPE_TEXT);
			}
		}
	}
	

}
