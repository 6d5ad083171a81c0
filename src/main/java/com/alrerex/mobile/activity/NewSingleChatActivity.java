/*
 * Runs the one-to-one chat screen for a single friend: it loads the stored conversation on a
 * worker thread, shows it in a pull-to-refresh list with day separator rows, and sends text,
 * stickers, pictures, voice, cards and locations. An outgoing message is built as a MsgItem with
 * sent state 2, stored through ChatRecordDao, appended to msgItems through the UI handler and then
 * sent, after an upload for larger media; a failure sets state 0, and a receipt or a 60-second
 * check settles the rest. Incoming messages, receipts, read reports and friend network changes
 * arrive through four listeners added in onCreate and removed in onDestroy. A read report for a
 * burn-after-reading item plays a burn animation and deletes it. The chat mode changes the input
 * panel styling, a 200-character limit and the msgState stamped on new messages.
 */
package com.alrerex.mobile.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.ClipboardManager;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputFilter.LengthFilter;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.melrarel.LinphoneManager;
import com.alrerex.mobile.Application;
import com.alrerex.mobile.R;
import com.alrerex.mobile.common.GloableConfig;
import com.alrerex.mobile.common.GlobalVar;
import com.alrerex.mobile.common.LxLog;
import com.alrerex.mobile.dataprovider.WhisperDataPrivoder;
import com.alrerex.mobile.dataprovider.entity.CollectionMessage;
import com.alrerex.mobile.dataprovider.entity.Conversation;
import com.alrerex.mobile.dataprovider.entity.Conversation.MsgItem;
import com.alrerex.mobile.dataprovider.entity.FriendResultVO;
import com.alrerex.mobile.dataprovider.entity.FriendResultVO.FriendVO;
import com.alrerex.mobile.dataprovider.entity.MsgType;
import com.alrerex.mobile.dataprovider.entity.RequestParams;
import com.alrerex.mobile.dataprovider.entity.ResponseResult;
import com.alrerex.mobile.dataprovider.entity.ShareObject;
import com.alrerex.mobile.dataprovider.network.ResponseListener;
import com.alrerex.mobile.dataprovider.storage.db.dao.ChatRecordDao;
import com.alrerex.mobile.dataprovider.storage.db.dao.DaoFactory;
import com.alrerex.mobile.dataprovider.storage.db.dao.FavoriteDAO;
import com.alrerex.mobile.dataprovider.storage.db.dao.FriendDao;
import com.alrerex.mobile.dataprovider.storage.filesys.VICFileStorage;
import com.alrerex.mobile.dataprovider.storage.filesys.VICFileStorage.FileSysParam;
import com.alrerex.mobile.dataprovider.storage.filesys.VICFileStorage.UploadStatusListener;
import com.alrerex.mobile.dataprovider.xmpp.XMPPUtil;
import com.alrerex.mobile.dataprovider.xmpp.android.OnMessageChangedListener;
import com.alrerex.mobile.dataprovider.xmpp.android.VICMessageNotification;
import com.alrerex.mobile.dataprovider.xmpp.android.VICMessageUtil;
import com.alrerex.mobile.dataprovider.xmpp.android.VICPushMessageNotifyManager;
import com.alrerex.mobile.dataprovider.xmpp.android.VICReceiptManager;
import com.alrerex.mobile.dataprovider.xmpp.android.VICSingleChatManager;
import com.alrerex.mobile.uicompoent.adpter.NewSingleChatAdpter;
import com.alrerex.mobile.uicompoent.view.customwidget.XListView;
import com.alrerex.mobile.uicompoent.view.customwidget.XListView.IXListViewListener;
import com.alrerex.mobile.util.AddFriendUtil;
import com.alrerex.mobile.util.AppInfoUtil;
import com.alrerex.mobile.util.AudioRecorderManager;
import com.alrerex.mobile.util.AudioRecorderManager.AudioRecorderStatusListener;
import com.alrerex.mobile.util.ClubExpressionUtil;
import com.alrerex.mobile.util.CollectionMessageManager;
import com.alrerex.mobile.util.Expressions;
import com.alrerex.mobile.util.FriendNetworkStatusMamager;
import com.alrerex.mobile.util.FriendNetworkStatusMamager.OnFriendNetworkStatusChangedListener;
import com.alrerex.mobile.util.IOUtils;
import com.alrerex.mobile.util.AlrerexCoreUiHelper;
import com.alrerex.mobile.util.AlrerexUtil;
import com.alrerex.mobile.util.LxDateUtils;
import com.alrerex.mobile.util.MediaChooserUtil;
import com.alrerex.mobile.util.PrivateSettingUtils;
import com.alrerex.mobile.util.UriUtil;
import com.alrerex.mobile.util.UserInfoUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.linphone.core.LinphoneCore;

import roboguice.inject.InjectView;

/**
 * Acts as listener for the list's pull-to-refresh, the sticker pager's page changes, the audio
 * recorder and friend network status; it is also handed to three message managers in onCreate, and
 * its onNewIncomingMessage, onMessageReceipt and onMessageReadStatusChanged callbacks handle what
 * they report.
 */
public class NewSingleChatActivity extends LxBaseActivity implements IXListViewListener, OnMessageChangedListener,
		OnPageChangeListener, AudioRecorderStatusListener, OnFriendNetworkStatusChangedListener {
	/**
	 * Selects how new messages are stamped and how the input bar looks: NORMAL stamps msgState
	 * "0", allows unlimited text and offers the expression panel, while OTR_MODE stamps "1", which
	 * the long-press menu and read handling treat as burn-after-reading, limits text to 200
	 * characters and hides the expression buttons.
	 */
	private enum ChatMode {
		NORMAL, OTR_MODE
	}

	/**
	 * Sentinel for switchViewVisible that matches none of the explicit panel branches, so the
	 * method keeps whichever panel is already open and only re-applies the mode-specific buttons;
	 * switching mode with the plus menu open keeps a menu open, now the one for the new mode.
	 */
	private static final int IGNORE_FLAG = -1;
	/**
	 * Closes every bottom panel and returns to plain text entry, showing the voice button unless
	 * text is typed and the send button is visible.
	 */
	private static final int SHOW_NOTHING = -2;
	/**
	 * Explicit request to open the recording panel; it also hides the send button and shows the
	 * keyboard button in place of the voice button.
	 */
	private static final int SHOW_RECORDING_VIEW = 1;
	/**
	 * Explicit request to open the message-type menu; which of the two menus appears depends on
	 * the current mode.
	 */
	private static final int SHOW_SELECT_MSG_TYPE_VIEW = 2;
	/**
	 * Explicit request to open the expression panel, honoured only in NORMAL mode.
	 */
	private static final int SHOW_EXPRESSION_VIEW = 3;
	/**
	 * Extra keys put on the intent that opens FoundGroupActivity from the title menu; USER_ID
	 * carries the current friend's id.
	 */
	public static final String FROM_NEWSINGLE = "from_act";
	public static final String USER_ID = "USER_ID";
	protected static final int TAKE_PHOTO = 1;
	/**
	 * Set to the most recently created chat screen in onCreate; being static, it keeps that
	 * reference until another onCreate overwrites it.
	 */
	protected static Activity instance;

	/**
	 * Passed as the type argument of burnAnimation: burnIn when a burned item comes back through a
	 * BURN_CODE result, burnOut when the friend's read report removes items in
	 * removeBurnedMsgItem.
	 */
	int burnIn = 1;
	int burnOut = 2;
	/**
	 * Result extras read for request code BURN_CODE in onActivityResult: the burned MsgItem under
	 * BURN_MSG_ITEM and its list index under BURN_POSITION, both handed to burnAnimation.
	 */
	public static final String BURN_MSG_ITEM = "item";
	public static final String BURN_POSITION = "positon";
	public static final int BURN_CODE = 444;
	/**
	 * Delay in milliseconds, 60 000 or one minute, after which a message still in sent state 2 is
	 * marked failed by checkAndUpdateChatRecordSentTimeout.
	 */
	private static final int CHECK_RECEIPT_TIMEOUT_DELAY = 60 * 1000;
	protected static final int SELECT_PHOTO_FROM_GALLERY = 0;
	/**
	 * Static copy of the current friend id, set in onCreate after the views are built; onResume
	 * and onActivityResult copy it back into frienduserid, and onDestroy clears both to "".
	 */
	public static String FRIENDID = "";// 好友ID
	/**
	 * Current friend id, taken from the "fragment2userid" extra or from the intent's data row; it
	 * decides which DAO queries, popup actions and message recipients belong to this chat.
	 */
	public static String frienduserid = "";
	private TextView Keepsecretbox;// 加入密友
	private ImageView cancelpasterIV;
	private ImageView pasterIV;
	private GridView pasterView1;
	private GridView pasterView2;
	private GridView pasterView3;
	private GridView pasterView4;
	private TextView closetrash;// 不再显示聊天记录
	private TextView foundgroupchat;// 发起群聊
	private RelativeLayout pasterRelativeLayout;
	private ImageView pasterImageview;
	private ImageView pasterImageview2;
	private ImageView expressionImageView;
	private RelativeLayout stateRelativeyout;
	private PopupWindow mPopupWindow;
	private TextView timeTV;
	private ImageView recordingImageview;
	private Button cancelSend;
	private LinearLayout express_spot_layout;
	private ImageView singlechatactivity_iv_setup;
	LinearLayout singlechat_ll_bottom;
	/**
	 * One MediaPlayer shared by every instance through the static field; onDestroy stops it if it
	 * is still playing.
	 */
	public static MediaPlayer mediaPlayer = new MediaPlayer();
	private RelativeLayout recordingRelayout;
	private NewSingleChatAdpter mChatAdpter;
	private ArrayList<GridView> grids;
	private ArrayList<GridView> pasterGrids;
	private ArrayList<GridView> pasterGrids2;
	private PagerAdapter mPagerAdapter;
	private RelativeLayout expressionRelativeLayout;
	private LinearLayout headrelaleft;
	private LinearLayout headrelaRight;
	private ImageView tv_head_Right;
	private ImageView img_top_back;
	private GridView gView1;
	private GridView gView2;
	private Button add_friendButton; // 加为好友按钮

	private Button shieldFriendButton; // 屏蔽好友按钮
	private LinearLayout relationLinearLayout; // 好友关系布局
	ImageView bt_send;

	View iv_call;
	TextView tv_name;
	ImageView page0_select;
	ImageView page1_select;
	ImageView page2_select;
	LinearLayout page_select;
	@InjectView(R.id.singlechatactivity_listview)
	private XListView listView;
	@InjectView(R.id.singlechatactivity_text)
	EditText et_message;
	private List<Conversation.MsgItem> mList;
	private String myId;
	@InjectView(R.id.recordingRelayout)
	private View recordingViewContainer;

	@InjectView(R.id.btn_plus)
	private ImageView mBtnPlus;

	@InjectView(R.id.btn_close)
	private ImageView mBtnClose;

	@InjectView(R.id.normal_mode_msg_type_container)
	private View mNormalModeSelectMsgTypeContainer;

	@InjectView(R.id.burn_mode_msg_type_container)
	private View mBurnModeSelectMsgTypeContainer;

	@InjectView(R.id.btn_select_expression)
	private View mBtnSelectExpression;

	@InjectView(R.id.bt_select_keyboard)
	private View mBtnSelectKeyBoard;

	@InjectView(R.id.btn_quick_voice)
	private ImageView mBtnQuickVoice;

	@InjectView(R.id.btn_key_bord)
	private ImageView mBtnKeyBoard;

	@InjectView(R.id.btn_send_msg)
	private ImageView mBtnSendMsg;

	@InjectView(R.id.singlechatactivity_bt_picture)
	private View mTakePicBtn;

	@InjectView(R.id.takePhoto)
	private View mTakePhotoBtn;

	@InjectView(R.id.singlechatactivity_bt_location)
	private View mTakeLocationBtn;


	@InjectView(R.id.singlechatactivity_bt_card)
	private View mTakeCardBtn;

	@InjectView(R.id.singlechatactivity_iv_voice2)
	private View mTakeVoiceBtn;

	// burn mode object

	@InjectView(R.id.btn_picture_burn_mode)
	private View btnBurnModeTakePic;

	@InjectView(R.id.btn_takePhoto_burn_mode) private View btnBurnModeTakePhoto;

	@InjectView(R.id.btn_text_burn_mode)
	private View btnBurnModeText;

	@InjectView(R.id.btn_voice_burn_mode)
	private View btnBurnModeVoice;

	@InjectView(R.id.switch_chat_mode_btn)
	private ImageView mSwitchChatMode;

	@InjectView(R.id.btn_picture_burn_mode)
	private View mBurnModebtnPic;

	@InjectView(R.id.btn_takePhoto_burn_mode)
	private View mBurnModeBtnTakePhoto;

	@InjectView(R.id.btn_text_burn_mode)
	private View mBurnModeBtnText;

	/**
	 * Options shown by the last long-press dialog; a burn-after-reading item gets only the delete
	 * entry, so index 0 is the only choice reachable for it.
	 */
	String[] itemsArr;
	LinearLayout.LayoutParams lp;
	private FriendResultVO.FriendVO friendVO;
	public FriendDao dao; // 好友数据库
	View view;
	ViewPager viewPager;
	private LinearLayout whisper_main_top_layout;
	private ImageView whisper_mainactivity_top_center_img;
	private View footerView;
	private ImageView img_btn_tel;
	long time_after;
	private ChatRecordDao chatRecordDao;
	public int type = 0;
	private AudioRecorderManager mAudioRecorderManager;
	private ShareObject shareobj;// 其他地方进入聊天
	private NewSingleChatAdpter adapter;// ListView的适配器
	private boolean bottomshow = false;
	long[] myHits = new long[2];
	/**
	 * Index into msgItems of the long-pressed item, already corrected for header rows;
	 * DeleteMsgThread and copyMessageToClipboard read it, so they act on whatever the list holds
	 * at that index when they run.
	 */
	private int position;// 要删除item的position
	int[] location = new int[2];
	/**
	 * Item picked by the last long press, or the burned item returned by a BURN_CODE result;
	 * forwarding, collecting and the audio branch of DeleteMsgThread read it.
	 */
	private MsgItem currentMsgItem;// 当前消息Item
	private View headView = null;
	private String friendusername = "";
	private String avatar = ""; // 好友头像
	/**
	 * The list the adapter renders, TIME_LINE separator rows included; most additions and removals
	 * happen on the UI thread, with worker threads reaching it through handler messages 120, 123,
	 * 124 and 126, and adapter.notifyDataSetChanged has to follow each change.
	 */
	private List<MsgItem> msgItems = new ArrayList<MsgItem>();// 聊天会话内容
	/**
	 * Database id of the conversation, -1 until one is known; each insertCharRecord result, and
	 * the first incoming message with an id of 0 or more, sets it, and new MsgItems carry it.
	 */
	private long conversationid = -1;// 聊天的会话ID
	/**
	 * Request code for SelectImgActivity; its result carries the chosen paths under "img_list".
	 */
	private static int REQ_SELECT_PIC = 100;
	/**
	 * Values for the "type" parameter of the addPrivateFriend request; after a successful response
	 * addOrCancelCloFrd compares against CANCEL_CLO_FRD to pick every local update.
	 */
	private static final String ADD_CLO_FRD = "0";
	private static final String CANCEL_CLO_FRD = "1";
	/**
	 * Read from the "isNotification" extra, defaulting to true when the extra is absent.
	 */
	private boolean isNotification = false;// 是否是从通知栏进入的聊天

	/**
	 * Conversation loaded from the DAO, or an empty one when the friend has no stored conversation
	 * yet.
	 */
	private Conversation conversation = new Conversation();
	private long time = 0;
	private long timeInterval = 60 * 1000;
	/**
	 * Shared record slot written by the text, card, location, voice and forwarded-audio sends
	 * after insertCharRecord, and read back in their send and upload callbacks.
	 */
	private MsgItem testItem = new MsgItem();
	/**
	 * Incoming messages that arrived while the screen was paused; onResume reports them read to
	 * the friend in the background and clears the list.
	 */
	private List<MsgItem> unReadMsgItems = new ArrayList<MsgItem>();
	/**
	 * True between onPause and the next onResume; onNewIncomingMessage checks it to send a read
	 * report at once or defer it to unReadMsgItems.
	 */
	private boolean isOnPauseCalled = false;
	/**
	 * Created on the first send in doSendMsg and reused afterwards.
	 */
	private ClubExpressionUtil clubExpressionUtil = null;

	/**
	 * Starting value only; onCreate calls switchChatMode right away, choosing NORMAL when a share
	 * object came with the intent and OTR_MODE otherwise.
	 */
	private ChatMode currentChatMode = ChatMode.OTR_MODE;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// RoboGuice fills the @InjectView fields once the content view is set, which is what lets
		// initViewEvent below use them before findViews runs.
		setContentView(R.layout.singlechat_activity);
		instance = this;
		// The friend id comes first from the "fragment2userid" extra; when that is missing or
		// empty, lookupUserId reads it from the intent's data URI or finishes the screen.
		frienduserid = getIntent().getStringExtra("fragment2userid");
		if (TextUtils.isEmpty(frienduserid)) {
			lookupUserId();
		}
		// The display name may be empty here; loadChatInBackground then fills it from the friend
		// record's nickname or contact name.
		friendusername = getIntent().getStringExtra("friendusername");
		isNotification = getIntent().getBooleanExtra("isNotification", true);
		// Content shared from elsewhere; sentShareMsg sends its text and files once the history
		// has loaded.
		shareobj = (ShareObject) getIntent().getSerializableExtra(GlobalVar.SHARE_OBJ_KEY);
		if (TextUtils.isEmpty(frienduserid)) {
			finish();
		}
		// Order matters: initViewEvent wires the injected views, findViews then looks up the rest,
		// including expressionRelativeLayout and recordingImageview that switchChatMode and
		// switchViewStyle use, and initViews needs tv_name and et_message from findViews.
		initViewEvent();
		findViews();
		initViews();
		FRIENDID = frienduserid;
		setUnClickable();
		// Built with the activity itself, which supplies the recorder status callbacks
		// onStartRecord, onRecording, onStopRecorder, onCancelRecorder and onRecorderTimeOut
		// further down.
		mAudioRecorderManager = new AudioRecorderManager(this);
		// Four listener registrations, each undone in onDestroy with the matching remove call.
		VICSingleChatManager.addMessagedListener(this);
		VICReceiptManager.addMessageReceiptListener(this);
		VICPushMessageNotifyManager.addMessageReadStatusListener(this);
		FriendNetworkStatusMamager.addNetworkStatusChangedListener(this);
		// With a share object the chat opens in NORMAL mode, so the shared text, sent later by
		// sentShareMsg through createTextMessage, is stamped msgState "0" rather than
		// burn-after-reading.
		if (shareobj != null) {
			switchChatMode(ChatMode.NORMAL, IGNORE_FLAG);
		} else {
			switchChatMode(ChatMode.OTR_MODE, IGNORE_FLAG);
		}
		// Opens the burn-mode tips screen on top of the chat when the user setting asks for it.
		boolean isShowOtrTips = UserInfoUtil.isShowOtrTips(Application.getContext());
		if (isShowOtrTips) {
			startActivity(new Intent(getBaseContext(), OtrFunctionTips.class));
		}

		// Camera output target for doTakePhotoFromCamera; onRestoreInstanceState may replace it
		// with the path saved before the activity was recreated.
		mTakePhotoFile = IOUtils.getCameraTempFile();

		// History loads on a worker thread and onChatInfoLoaded finishes setup on the UI thread;
		// until then adapter is null, which handler messages 120, 121 and 124 check for.
		loadChatInfo();
		Application.getInstance().runInBackground(new Runnable() {
			@Override
			public void run() {
				VICMessageUtil.sendUnSucessMessageReadFlag();
			}
		});
	}

	/**
	 * Fallback when the intent has no friend id extra: queries the intent's data URI and reads the
	 * "DATA1" column of the first row as a long user id. Without a data URI it finishes the
	 * screen; with an empty cursor frienduserid stays empty and onCreate finishes instead. The
	 * cursor is closed whether or not a row was found.
	 */
	private void lookupUserId() {
		Intent intent = getIntent();
		if (intent.getData() != null) {
			Cursor cursor = getContentResolver().query(intent.getData(), null, null, null, null);
			if (cursor != null && cursor.moveToNext()) {
				Long userId = cursor.getLong(cursor.getColumnIndex("DATA1"));
				frienduserid = String.valueOf(userId);
			}
			if (cursor != null) {
				cursor.close();
			}
		} else {
			finish();
		}
	}

	/**
	 * Single entry point for changing mode: stores the mode, lays out the panels with
	 * switchViewVisible, restyles the buttons with switchViewStyle and resets the text length
	 * filter. The later steps read currentChatMode, so it has to be assigned first.
	 */
	private void switchChatMode(ChatMode chatMode, int showFlag) {
		this.currentChatMode = chatMode;

		switchViewVisible(showFlag);

		switchViewStyle();

		if (currentChatMode == ChatMode.OTR_MODE) {
			// setFilters replaces any earlier filter, so the 200-character cap is lifted again
			// when switching back to NORMAL; doSendMsg also cuts OTR text to 200, which catches
			// text that was already longer when the filter was set.
			InputFilter[] filters = {new LengthFilter(200)};
			et_message.setFilters(filters);

		} else {
			InputFilter[] filters = {new LengthFilter(Integer.MAX_VALUE)};
			et_message.setFilters(filters);
		}

	}

	/**
	 * Swaps drawables and the input hint to match the current mode and touches no visibility. The
	 * normal-mode hint appends the friend's name, so it shows whatever friendusername holds at the
	 * call.
	 */
	private void switchViewStyle() {
		if (currentChatMode == ChatMode.OTR_MODE) {
			recordingImageview.setBackgroundResource(R.drawable.burn_voice_selector);
			mBtnKeyBoard.setBackgroundResource(R.drawable.bg_btn_burn_keyboard_selector);
			mBtnQuickVoice.setBackgroundResource(R.drawable.bg_btn_burn_voice_selector);
			mBtnSendMsg.setBackgroundResource(R.drawable.bg_btn_burn_send_selector);
			mBtnPlus.setBackgroundResource(R.drawable.bg_btn_plus_burn_selector);
			mBtnClose.setBackgroundResource(R.drawable.bg_btn_fork_burn_selector);
			et_message.setHint(getString(R.string.send_burn_after_reading_text));
			mSwitchChatMode.setImageResource(R.drawable.bg_switch_normal_mode_selector);
		} else {
			recordingImageview.setBackgroundResource(R.drawable.lx_voice_normal_03);
			mBtnSendMsg.setBackgroundResource(R.drawable.bg_btn_normal_send_selector);
			mBtnKeyBoard.setBackgroundResource(R.drawable.bg_btn_normal_keyboad_selector);
			mBtnQuickVoice.setBackgroundResource(R.drawable.bg_btn_normal_voice_selector);
			mBtnSendMsg.setBackgroundResource(R.drawable.bg_btn_normal_send_selector);
			mBtnPlus.setBackgroundResource(R.drawable.bg_btn_normal_plus_selector);
			mBtnClose.setBackgroundResource(R.drawable.bg_btn_normal_fork_selector);
			et_message.setHint(getString(R.string.xmpp_new_chat_say_something) + friendusername + "...");
			mSwitchChatMode.setImageResource(R.drawable.bg_switch_burn_mode_selector);

		}
	}

	/**
	 * Handles the two expression buttons that exist only in NORMAL mode: in OTR_MODE both are
	 * hidden along with the expression panel, and in NORMAL exactly one shows, the keyboard button
	 * while the expression panel is open and the expression button otherwise. Every branch of
	 * switchViewVisible ends with this call, keeping the pair consistent.
	 */
	private void switchChatModeSpecialViewVisible() {
		if (currentChatMode == ChatMode.OTR_MODE) {
			mBtnSelectKeyBoard.setVisibility(View.GONE);
			mBtnSelectExpression.setVisibility(View.GONE);
			expressionRelativeLayout.setVisibility(View.GONE);
		} else {
			if (expressionRelativeLayout.getVisibility() == View.VISIBLE) {
				mBtnSelectKeyBoard.setVisibility(View.VISIBLE);
				mBtnSelectExpression.setVisibility(View.GONE);
			} else {
				mBtnSelectKeyBoard.setVisibility(View.GONE);
				mBtnSelectExpression.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Lays out the bottom area for a requested panel. Explicit flags are checked first;
	 * SHOW_EXPRESSION_VIEW in OTR_MODE and IGNORE_FLAG fall through to branches that keep
	 * whichever panel is open, restyled for the mode. Example: with the expression panel open,
	 * switching to OTR_MODE passes IGNORE_FLAG, reaches the recording branch because OTR has no
	 * expressions, and opens the recording panel instead.
	 */
	private void switchViewVisible(int showViewType) {

		if (SHOW_NOTHING == showViewType) {
			mNormalModeSelectMsgTypeContainer.setVisibility(View.GONE);
			mBurnModeSelectMsgTypeContainer.setVisibility(View.GONE);
			recordingViewContainer.setVisibility(View.GONE);
			mBtnPlus.setVisibility(View.VISIBLE);
			mBtnClose.setVisibility(View.GONE);
			mBtnKeyBoard.setVisibility(View.GONE);
			mBtnQuickVoice.setVisibility(View.VISIBLE);
			// A visible send button means the text box holds text, so the quick voice button stays
			// hidden in its place.
			if (mBtnSendMsg.getVisibility() == View.VISIBLE) {
				mBtnQuickVoice.setVisibility(View.GONE);
			}
			expressionRelativeLayout.setVisibility(View.GONE);
			switchChatModeSpecialViewVisible();
			return;
		}
		if (SHOW_RECORDING_VIEW == showViewType) {
			mNormalModeSelectMsgTypeContainer.setVisibility(View.GONE);
			mBurnModeSelectMsgTypeContainer.setVisibility(View.GONE);
			recordingViewContainer.setVisibility(View.VISIBLE);
			mBtnPlus.setVisibility(View.VISIBLE);
			mBtnClose.setVisibility(View.GONE);
			mBtnKeyBoard.setVisibility(View.VISIBLE);
			mBtnQuickVoice.setVisibility(View.GONE);
			// Once hidden here, the send button comes back only through the text watcher or
			// doKeyBoard.
			mBtnSendMsg.setVisibility(View.GONE);
			expressionRelativeLayout.setVisibility(View.GONE);
			switchChatModeSpecialViewVisible();

			return;
		}

		if (SHOW_SELECT_MSG_TYPE_VIEW == showViewType) {
			if (currentChatMode == ChatMode.OTR_MODE) {
				mNormalModeSelectMsgTypeContainer.setVisibility(View.GONE);
				mBurnModeSelectMsgTypeContainer.setVisibility(View.VISIBLE);
			} else {
				mNormalModeSelectMsgTypeContainer.setVisibility(View.VISIBLE);
				mBurnModeSelectMsgTypeContainer.setVisibility(View.GONE);
			}
			recordingViewContainer.setVisibility(View.GONE);
			mBtnPlus.setVisibility(View.GONE);
			mBtnClose.setVisibility(View.VISIBLE);
			mBtnKeyBoard.setVisibility(View.GONE);
			mBtnQuickVoice.setVisibility(View.VISIBLE);
			mBtnSendMsg.setVisibility(View.GONE);
			expressionRelativeLayout.setVisibility(View.GONE);
			switchChatModeSpecialViewVisible();
			return;
		}

		// Only NORMAL mode may open the expression panel; in OTR_MODE this request drops through
		// to the state-based branches below.
		if (SHOW_EXPRESSION_VIEW == showViewType && currentChatMode == ChatMode.NORMAL) {
			mNormalModeSelectMsgTypeContainer.setVisibility(View.GONE);
			mBurnModeSelectMsgTypeContainer.setVisibility(View.GONE);
			recordingViewContainer.setVisibility(View.GONE);
			mBtnPlus.setVisibility(View.VISIBLE);
			mBtnClose.setVisibility(View.GONE);
			expressionRelativeLayout.setVisibility(View.VISIBLE);
			mBtnKeyBoard.setVisibility(View.GONE);
			mBtnQuickVoice.setVisibility(View.VISIBLE);
			mBtnSendMsg.setVisibility(View.GONE);
			switchChatModeSpecialViewVisible();
			return;
		}

		// State-based branches, reached by IGNORE_FLAG and by an expression request in OTR_MODE,
		// in priority order: recording, then the type menu, then the expression panel, otherwise
		// plain text entry.
		if (isShowingRecordingView() || (currentChatMode == ChatMode.OTR_MODE && isShowingPasterView())) {
			mNormalModeSelectMsgTypeContainer.setVisibility(View.GONE);
			mBurnModeSelectMsgTypeContainer.setVisibility(View.GONE);
			recordingViewContainer.setVisibility(View.VISIBLE);
			mBtnPlus.setVisibility(View.VISIBLE);
			mBtnClose.setVisibility(View.GONE);
			mBtnKeyBoard.setVisibility(View.VISIBLE);
			mBtnQuickVoice.setVisibility(View.GONE);
			mBtnSendMsg.setVisibility(View.GONE);
			expressionRelativeLayout.setVisibility(View.GONE);
			switchChatModeSpecialViewVisible();
			return;
		}

		if (isShowingSelectMsgTypeView()) {
			if (currentChatMode == ChatMode.OTR_MODE) {
				mNormalModeSelectMsgTypeContainer.setVisibility(View.GONE);
				mBurnModeSelectMsgTypeContainer.setVisibility(View.VISIBLE);
			} else {
				mNormalModeSelectMsgTypeContainer.setVisibility(View.VISIBLE);
				mBurnModeSelectMsgTypeContainer.setVisibility(View.GONE);
			}
			recordingViewContainer.setVisibility(View.GONE);
			mBtnPlus.setVisibility(View.GONE);
			mBtnClose.setVisibility(View.VISIBLE);
			mBtnKeyBoard.setVisibility(View.GONE);
			mBtnQuickVoice.setVisibility(View.VISIBLE);
			mBtnSendMsg.setVisibility(View.GONE);
			expressionRelativeLayout.setVisibility(View.GONE);
			switchChatModeSpecialViewVisible();
			return;
		} else if (isShowingPasterView()) {
			mNormalModeSelectMsgTypeContainer.setVisibility(View.GONE);
			mBurnModeSelectMsgTypeContainer.setVisibility(View.GONE);
			recordingViewContainer.setVisibility(View.GONE);
			mBtnPlus.setVisibility(View.VISIBLE);
			expressionRelativeLayout.setVisibility(View.VISIBLE);
			switchChatModeSpecialViewVisible();
		} else {
			mNormalModeSelectMsgTypeContainer.setVisibility(View.GONE);
			mBurnModeSelectMsgTypeContainer.setVisibility(View.GONE);
			recordingViewContainer.setVisibility(View.GONE);
			mBtnPlus.setVisibility(View.VISIBLE);
			mBtnClose.setVisibility(View.GONE);
			mBtnKeyBoard.setVisibility(View.GONE);
			mBtnQuickVoice.setVisibility(View.VISIBLE);
			if (mBtnSendMsg.getVisibility() == View.VISIBLE) {
				mBtnQuickVoice.setVisibility(View.GONE);
			}
			expressionRelativeLayout.setVisibility(View.GONE);
			switchChatModeSpecialViewVisible();
		}

	}

	private boolean isShowingRecordingView() {
		return recordingViewContainer.getVisibility() == View.VISIBLE;
	}

	private boolean isShowingPasterView() {
		return expressionRelativeLayout.getVisibility() == View.VISIBLE;
	}

	/**
	 * Both containers are checked because the menu that is shown depends on the mode.
	 */
	private boolean isShowingSelectMsgTypeView() {
		return mNormalModeSelectMsgTypeContainer.getVisibility() == View.VISIBLE
				|| mBurnModeSelectMsgTypeContainer.getVisibility() == View.VISIBLE;
	}

	private boolean isShowingEnterTextView() {
		return mNormalModeSelectMsgTypeContainer.getVisibility() == View.GONE
				&& mBurnModeSelectMsgTypeContainer.getVisibility() == View.GONE
				&& recordingViewContainer.getVisibility() == View.GONE;
	}

	private void displaAudioView(boolean isInit) {
		if (isInit) {
			mBurnModeSelectMsgTypeContainer.setVisibility(View.GONE);
			mNormalModeSelectMsgTypeContainer.setVisibility(View.GONE);
			recordingViewContainer.setVisibility(View.VISIBLE);
		} else {
			ChatMode mode = ChatMode.NORMAL;
		}
	}

	/**
	 * Clears the list, loads history on a plain thread, then posts onChatInfoLoaded to mHandler,
	 * which was created with the activity on the UI thread, so adapter setup happens there.
	 */
	private void loadChatInfo() {
		msgItems.clear();
		new Thread() {

			@Override
			public void run() {
				super.run();
				NewSingleChatActivity.this.loadChatInBackground();
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						onChatInfoLoaded();
					}
				});
			}
		}.start();
	}

	/**
	 * Restores the camera temp path saved under "temPath", so a photo taken while the activity was
	 * destroyed and recreated is still found by the REQ_TAKEPHOTO result.
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		if (savedInstanceState != null) {
			String path = savedInstanceState.getString("temPath");
			if (!TextUtils.isEmpty(path)) {
				mTakePhotoFile = new File(path);
			}
		}
	}

	/**
	 * Saves the camera temp path before the base class writes its own state.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		if (mTakePhotoFile != null) {
			outState.putString("temPath", mTakePhotoFile.getAbsolutePath());
		}
		super.onSaveInstanceState(outState);
	}

	/**
	 * Worker-thread half of loading: reads the friend record, fills the display name from nickname
	 * then contact name when none was passed, finds the conversation, marks it read, reports
	 * unread friend messages as read and stores the history with day separators into msgItems.
	 * Without a friend record nothing is loaded and msgItems stays empty.
	 */
	private void loadChatInBackground() {
		IOUtils.isSDFileExist(Application.getContext());

		FriendDao friendDao = (FriendDao) DaoFactory.createInstance(Application.getContext(),
				DaoFactory.DaoType.FRIEND_DAO);
		FriendVO vo = friendDao.getFriendInfo(frienduserid);

		if (vo != null) {
			avatar = vo.getAvatarSmall();
			if (friendusername == null || friendusername.equals("")) {
				if (vo.getNickname() != null && !vo.getNickname().equals("")) {
					friendusername = vo.getNickname();
				} else if (vo.getContactName() != null && !vo.getContactName().equals("")) {
					friendusername = vo.getContactName();
				}
			}
			ChatRecordDao recordDao = (ChatRecordDao) DaoFactory.createInstance(Application.getContext(),
					DaoFactory.DaoType.CHAT_RECORD_DAO);
			conversationid = recordDao.getConversationIdByFriendId(frienduserid);
			// Conversation ids above 0 are stored conversations; anything else resets to a fresh
			// Conversation and -1.
			if (conversationid > 0) {
				recordDao.updateConversionReadState(conversationid, true);
				conversation = recordDao.getConversation(conversationid);
			} else {
				conversation = new Conversation();
				conversation.setMsgItems(null);
				conversationid = -1;
			}

			ArrayList<MsgItem> msgItemsTest = (ArrayList<MsgItem>) conversation.getMsgItems();

			if (msgItemsTest == null) {
				msgItemsTest = new ArrayList<MsgItem>();
			}
			// Unread friend messages are reported here on the worker thread, before the items get
			// day separators.
			notifyFriendMsgRead(msgItemsTest);
			// msgItems is replaced by a new list here; the adapter is built on it afterwards in
			// onChatInfoLoaded, so both refer to the same list.
			msgItems = insertTimeLine(msgItemsTest);
		}
	}

	/**
	 * Sends a read report to the friend for the friend's unread messages in the given list and,
	 * when the send succeeds, marks them read in the database. A list whose first item was sent by
	 * or to user "10000" is skipped entirely, as is a list with nothing to report.
	 */
	private void notifyFriendMsgRead(List<MsgItem> unReadMsgItems) {

		if (unReadMsgItems == null || unReadMsgItems.size() <= 0) { return; }
		String uid = unReadMsgItems.get(0).getUserId();
		String reciptId = unReadMsgItems.get(0).getRecipienttUId();
		if ("10000".equals(uid) || "10000".equals(reciptId)) {
			return; // 通知不发送已读 忽略
		}
		List<String> reasMsgPkgIds = getUnReadMsgPackageId(unReadMsgItems);
		if (reasMsgPkgIds == null || reasMsgPkgIds.size() <= 0) { return; }

		// Only the database follows the send result; the in-memory items keep their old read flag.
		boolean isSucess = VICMessageUtil.sendMsgReadStatus(reasMsgPkgIds, friendVO);
		if (isSucess) {
			ChatRecordDao dao = (ChatRecordDao) DaoFactory.createInstance(Application.getContext(),
					DaoFactory.DaoType.CHAT_RECORD_DAO);
			dao.updateFriendMessageReadStatus(reasMsgPkgIds, true);
		}
	}

	/**
	 * Picks the package ids to report: items from the friend (user id equal to FRIENDID) that are
	 * not burn-after-reading (msgState "1"), not audio and not already read. Example: a friend's
	 * text with msgState "0" and isReadFriendMsg false is included; the same text with msgState
	 * "1", or any voice message, is left out. The result is empty, never null, when nothing
	 * qualifies.
	 */
	private List<String> getUnReadMsgPackageId(List<MsgItem> unReadMsgItems) {
		List<String> unReadIds = new ArrayList<String>();
		if (unReadMsgItems == null || unReadMsgItems.size() <= 0) { return unReadIds; }
		for (MsgItem item : unReadMsgItems) {
			boolean isburnedMsg = item.getMsgState().equals("1");
			if (!isburnedMsg && MsgType.AUDIO != item.getType() && item.getUserId().equals(FRIENDID)) {
				if (!item.isReadFriendMsg()) {
					unReadIds.add(item.getPackageId());
				}

			}
		}
		return unReadIds;
	}

	/**
	 * Schedules a 60-second receipt check for each loaded item still in sent state 2, so messages
	 * left pending earlier get marked failed when no receipt arrives.
	 */
	private void checkPendingItemsReceipts(List<MsgItem> messages) {
		if (msgItems != null) {
			for (MsgItem item : messages) {
				if (item.getSentState() == 2) {
					this.requestCheckMsgItemReceiptTimeout(item.getPackageId());
				}
			}
		}
	}

	/**
	 * UI-thread half of loading: binds the adapter to msgItems, restores a saved draft, scrolls to
	 * the end, schedules receipt checks, then sends any forwarded or shared content that came with
	 * the intent.
	 */
	private void onChatInfoLoaded() {
		myId = UserInfoUtil.getUserId(getApplicationContext());
		setClickable();

		tv_name.setText(friendusername);
		adapter = new NewSingleChatAdpter(this, msgItems, avatar, frienduserid);
		listView.setAdapter(adapter);
		listView.addFooterView(footerView);

		adapter.registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				super.onChanged();

			}
		});
		// A TEXT_DRAFT as the last item is the unsent text saved by onDestroy; it goes back into
		// the input box and is deleted from the database and the list, so it is neither shown nor
		// restored twice.
		if (msgItems.size() > 0) {
			MsgItem msg = msgItems.get(msgItems.size() - 1);
			if (msg.getType().equals(MsgType.TEXT_DRAFT)) {
				et_message.setText(msg.getContent());
				ChatRecordDao recordDao = (ChatRecordDao) DaoFactory.createInstance(Application.getContext(),
						DaoFactory.DaoType.CHAT_RECORD_DAO);
				recordDao.deleteOneChatRecord(msg.getConversionId(), msg.getMsgItemId());
				msgItems.remove(msg);
			}
		}

		adapter.notifyDataSetChanged();

		// Scrolls to the last row, which after addFooterView is the footer.
		listView.setSelection(listView.getCount() - 1);
		LxLog.d("XMPP", "onPostExecute()" + msgItems.size());

		new Thread(new Runnable() {
			@Override
			public void run() {

				checkPendingItemsReceipts(msgItems);
			}
		}).start();

		// "content" and "msgItem" are the same extra names forwardMsgToOther puts on its intent,
		// carrying a message to resend here.
		String content = getIntent().getStringExtra("content");
		final MsgItem msgItem = (MsgItem) getIntent().getSerializableExtra("msgItem");

		// Forwarded content is sent in NORMAL mode, so it is not stamped as burn-after-reading.
		if (msgItem != null || !TextUtils.isEmpty(content)) {
			switchChatMode(ChatMode.NORMAL, IGNORE_FLAG);
		}

		// Counts completed loads; the forwarded send below runs only when count is 1, so it goes
		// out at most once per screen.
		count++;
		XMPPUtil xmpp = new XMPPUtil();
		if (msgItem != null && count == 1) {
			// A forwarded text is resent only when the "content" extra is non-blank; the msgItem
			// only selects the type.
			if (msgItem.getType().equals(MsgType.TEXT) && content != null && !content.trim().equals("")) {
				new WriteToDbAndSendThread(content, MsgType.TEXT).start();
			}
			// A forwarded voice message is rebuilt as a new item from the original's content,
			// duration property and local file, then stored, shown through message 120 and sent;
			// when the original has no inline content the local file is uploaded first and the URL
			// sent instead.
			if (msgItem.getType().equals(MsgType.AUDIO)) {
				new Thread(new Runnable() {
					@Override
					public void run() {

						// Stored in key and passed on as "audio_key" when an item is forwarded
						// again from this screen.
						key = "whisper/messagefile/" + UserInfoUtil.getUserId(Application.getContext()) + "/" + frienduserid + "/"
								+ GloableConfig.TIME_BEFORE + ".amr";

						Log.i("info", "key:" + key);

						MsgItem item = new MsgItem();
						// A fresh package id keeps receipts for the copy apart from those of the
						// original.
						item.setPackageId(VICMessageUtil.nextPackageId());
						String testContent = msgItem.getContent();
						item.setContent(testContent);
						item.setProperty(msgItem.getProperty());
						item.setResLocalPath(msgItem.getResLocalPath());
						item.setRead(true);
						item.setSentState(2);
						item.setRoomId("0");
						item.setRoomName("0");
						item.setDate("" + System.currentTimeMillis());
						item.setType(msgItem.getType());
						item.setUserId(UserInfoUtil.getUserId(Application.getContext()));
						item.setUserName(UserInfoUtil.getUserName(Application.getContext()));
						item.setRecipienttUId(frienduserid);
						item.setConversionId(conversationid);
						try {
							ChatRecordDao recordDao = (ChatRecordDao) DaoFactory.createInstance(Application.getContext(),
									DaoFactory.DaoType.CHAT_RECORD_DAO);

							testItem = new MsgItem();
							testItem = recordDao.insertCharRecord(item);
							conversationid = testItem.getConversionId();
							Message msg = handler.obtainMessage();
							msg.obj = testItem;
							msg.what = 120;
							msg.sendToTarget();
							// Empty content marks audio kept only as a file, as createAudioMessage
							// does for recordings over 10 seconds, so it must be uploaded before
							// sending.
							if (TextUtils.isEmpty(item.getContent())) {
								FileSysParam param = new FileSysParam();
								param.putParamValue("type", "chat");
								param.putParamValue("localpaths", msgItem.getResLocalPath());
								VICFileStorage.upLoadResouse(Application.getContext(), param, new UploadStatusListener() {

									@Override
									public void onFailed(Exception e) {
										testItem.setRead(true);
										testItem.setSentState(0);
										requestUpdateSentState(testItem.getPackageId(), false);

									}

									@Override
									public void onCompleted(String uploadUrl) {
										testItem.setUrl(uploadUrl);
										boolean ret = sendMessage(testItem);
										if (!ret) {
											testItem.setRead(true);
											testItem.setSentState(0);
											requestUpdateSentState(testItem.getPackageId(), false);
										}
									}
								});
							} else {
								boolean ret = sendMessage(testItem);
								if (!ret) {
									testItem.setRead(true);
									testItem.setSentState(0);
									requestUpdateSentState(testItem.getPackageId(), false);
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}

					}
				}).start();
			}
		}
		LxLog.d("XMPP", "onPostExecute()" + msgItems.size());
		// Shared text and files go out only after history is on screen, so they append after the
		// loaded items.
		sentShareMsg();

	}

	private void upLoadPendingStatus(long conversationId, boolean sendFailed) {
		ChatRecordDao recordDao = (ChatRecordDao) DaoFactory.createInstance(Application.getContext(),
				DaoFactory.DaoType.CHAT_RECORD_DAO);
		recordDao.updateConversationSentStatus(conversationId, false);
	}

	/**
	 * Calls disable(true) on the proximity sensor manager when one exists, restores frienduserid
	 * from FRIENDID when it was emptied, cancels the group offline notification, clears the pause
	 * flag and reports messages that arrived while paused as read.
	 */
	protected void onResume() {
		LxLog.d("XMPP", "onResume()" + msgItems.size());
		if (AlrerexCoreUiHelper.getmProximitySensorManager()!=null) {
			AlrerexCoreUiHelper.getmProximitySensorManager().disable(true);
		}
		if ("".equals(frienduserid)) {
			frienduserid = FRIENDID;
		}

		NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		manager.cancel(VICMessageNotification.GROUP_OFFLINE_NOTIFICATION_ID);
		isOnPauseCalled = false;
		Application.getInstance().runInBackground(new Runnable() {
			@Override
			public void run() {
				notifyFriendMsgRead(unReadMsgItems);
				unReadMsgItems.clear();
			}
		});
		super.onResume();

	}

	protected void onStop() {
		super.onStop();
	}

	/**
	 * Looks up the views not injected by annotation and wires most of their listeners, including
	 * the sticker tabs, the add-friend bar and the hold-to-record button.
	 */
	private void findViews() {
		express_spot_layout = (LinearLayout) findViewById(R.id.express_spot_layout);
		pasterIV = (ImageView) findViewById(R.id.pasterIV);
		cancelpasterIV = (ImageView) findViewById(R.id.cancelpaster);
		pasterRelativeLayout = (RelativeLayout) findViewById(R.id.paster_relativeLayout);
		stateRelativeyout = (RelativeLayout) findViewById(R.id.stateRelativeyout);
		expressionImageView = (ImageView) findViewById(R.id.expressionImageView);
		pasterImageview = (ImageView) findViewById(R.id.pasterImageview);
		pasterImageview2 = (ImageView) findViewById(R.id.pasterImageview2);
		// Discards a chosen sticker: hides the preview and puts the voice button back where the
		// send button was.
		cancelpasterIV.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				pasterRelativeLayout.setVisibility(View.GONE);
				mBtnQuickVoice.setVisibility(View.VISIBLE);
				mBtnKeyBoard.setVisibility(View.GONE);
				mBtnSendMsg.setVisibility(View.GONE);

			}
		});
		// The three tabs share mPagerAdapter and differ only in type: 0 for emoji, 1 and 2 for the
		// two sticker sets. Setting the adapter again makes the pager rebuild its pages for the
		// new type, and the dots are rebuilt to match with previousPosition back at 0.
		expressionImageView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				type = 0;
				viewPager.setAdapter(mPagerAdapter);
				express_spot_layout.removeAllViews();
				addpoint(type);
				previousPosition = 0;
				viewPager.setOnPageChangeListener(NewSingleChatActivity.this);
			}
		});
		pasterImageview.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				type = 1;
				viewPager.setAdapter(mPagerAdapter);
				express_spot_layout.removeAllViews();
				addpoint(type);
				previousPosition = 0;
				viewPager.setOnPageChangeListener(NewSingleChatActivity.this);
			}
		});
		pasterImageview2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				type = 2;
				viewPager.setAdapter(mPagerAdapter);
				express_spot_layout.removeAllViews();
				addpoint(type);
				previousPosition = 0;
				viewPager.setOnPageChangeListener(NewSingleChatActivity.this);
			}
		});
		expressionRelativeLayout = (RelativeLayout) findViewById(R.id.expressionRelativeLayout);
		cancelSend = (Button) findViewById(R.id.cancel_send_voice);
		relationLinearLayout = (LinearLayout) findViewById(R.id.relation_linlayout);
		add_friendButton = (Button) findViewById(R.id.add_friend);
		shieldFriendButton = (Button) findViewById(R.id.shield_friend);
		shieldFriendButton.setOnClickListener(this);

		// Decides the add-friend/block bar: shown when the friend record or relation is missing,
		// or when the user is not a friend and not blacklisted; hidden for a blacklisted
		// non-friend. A friend with privatefriend above 0 gets the private-friend list background
		// instead.
		if (!TextUtils.isEmpty(frienduserid)) {
			dao = (FriendDao) DaoFactory.createInstance(this, DaoFactory.DaoType.FRIEND_DAO);
			FriendResultVO.FriendVO friendVO = getFriendVO();
			boolean isExisted = DaoFactory.getBlackListDao().isFrdInBlackListTable(frienduserid);
			if (friendVO == null || friendVO.getRelationStatus() == null) {
				relationLinearLayout.setVisibility(View.VISIBLE);
			} else {
				if (!AddFriendUtil.isFriend(friendVO.getRelationStatus())) {
					if (isExisted) {
						relationLinearLayout.setVisibility(View.GONE);
					} else {
						relationLinearLayout.setVisibility(View.VISIBLE);

					}

				} else {
					if (friendVO.getPrivatefriend() > 0) {
						listView.setBackgroundResource(R.drawable.lx_set_pri_pwd_bg);
						PrivateSettingUtils.setNewMsgIvVisible(false);
					}
				}
			}

		}
		add_friendButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				AddFriendUtil.addFriend(frienduserid, new ResponseListener() {
					@Override
					public void onResponse(ResponseResult result) {
						// Status 2000 is the only response that hides the bar and refreshes the
						// list; other statuses change nothing.
						if (result.status == 2000) {
							relationLinearLayout.setVisibility(View.GONE);
							adapter.notifyDataSetChanged();
						}
					}

					@Override
					public void onFailure(int statusCode, String detailMessage) {
						toast(getString(R.string.addFriendFailed));
					}
				});
			}
		});
		mList = new ArrayList<Conversation.MsgItem>();
		// 左上角键头
		headrelaleft = (LinearLayout) findViewById(R.id.top_layout_left_view);
		ImageView leftIv = (ImageView) findViewById(R.id.whisper_mainactivity_top_left_iv);
		leftIv.setImageResource(R.drawable.lx_btn_back_normal);
		headrelaleft.setOnClickListener(this);
		// 右上角键头
		headrelaRight = (LinearLayout) findViewById(R.id.top_layout_right_view);
		tv_head_Right = (ImageView) findViewById(R.id.whisper_mainactivity_top_right_iv);
		headrelaRight.setOnClickListener(this);
		// Pull-up loading is off; pull-down triggers onRefresh, which pages in older history.
		listView.setPullLoadEnable(false);
		listView.setXListViewListener(this);
		listView.setTimeViewVisible(View.GONE);
		tv_name = (TextView) findViewById(R.id.whisper_mainactivity_top_center_tv);
		// Footer row, added to the list once the adapter exists in onChatInfoLoaded.
		footerView = getLayoutInflater().inflate(R.layout.phone, null);
		img_btn_tel = (ImageView) findViewById(R.id.img_btn_tel);
		img_btn_tel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(NewSingleChatActivity.this, OutCommingActivity.class);
				intent.putExtra("name", friendusername);
				intent.putExtra("uid", frienduserid);
				startActivity(intent);
			}
		});

		// The call icon follows the friend's network status and is refreshed by
		// onFriendNetworkStatusChanged.
		img_btn_tel.setImageResource(FriendNetworkStatusMamager.getTelSingleDrawableForChat(frienduserid, this));

		whisper_mainactivity_top_center_img = (ImageView) findViewById(R.id.whisper_mainactivity_top_center_img);

		whisper_main_top_layout = (LinearLayout) findViewById(R.id.whisper_main_top_layout);

		et_message = (EditText) findViewById(R.id.singlechatactivity_text);
		et_message.setHint(getString(R.string.xmpp_new_chat_say_something) + friendusername + "...");
		// 初始化控件

		viewPager = (ViewPager) findViewById(R.id.viewpager);
		singlechat_ll_bottom = (LinearLayout) findViewById(R.id.singlechat_ll_bottom);
		recordingRelayout = (RelativeLayout) findViewById(R.id.recordingRelayout);// 录音的布局
		timeTV = (TextView) findViewById(R.id.timeTV);
		recordingImageview = (ImageView) findViewById(R.id.recordingImageview);
		// Hold-to-record: press starts recording with a 100 ms vibration; while moving, the cancel
		// hint shows whenever the finger is outside the button; release inside calls stopRecorder,
		// release outside or a cancel event calls cancelRecorder. Returning true claims the
		// gesture so the move and up events keep arriving.
		recordingImageview.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int x = (int) event.getRawX();
				int y = (int) event.getRawY();
				int action = event.getAction();
				switch (action) {
					case MotionEvent.ACTION_DOWN:
						mAudioRecorderManager.startRecorder();
						AppInfoUtil.vibrate(100L);
						break;
					case MotionEvent.ACTION_MOVE:
						if (!isclude(x, y)) {
							cancelSend.setVisibility(View.VISIBLE);
						} else
							cancelSend.setVisibility(View.GONE);
						break;
					case MotionEvent.ACTION_UP:
						if (isclude(x, y)) {
							mAudioRecorderManager.stopRecorder();
						} else {
							mAudioRecorderManager.cancelRecorder();
						}
						actionIndex = -1;
						break;
					case MotionEvent.ACTION_CANCEL:
						mAudioRecorderManager.cancelRecorder();
						break;

				}
				return true;
			}
		});
	}

	/**
	 * 获取FriendVo
	 *
	 * @return
	 */
	private FriendVO getFriendVO() {
		// Loads the friend record on first use and caches it in the field; a null result is
		// retried on the next call, and a cached record is replaced only by showPopup's fresh
		// read.
		if (friendVO == null && !TextUtils.isEmpty(frienduserid)) {
			friendVO = DaoFactory.getFriendDao().getFriendInfo(frienduserid);
		}
		return friendVO;
	}

	/**
	 * 判断点击的位置是否在VIew范围内
	 *
	 * @param x
	 * @param y
	 * @return
	 */
	public boolean isclude(int x, int y) {
		// Hit test in screen coordinates with inclusive edges: for a button at (100, 800) sized
		// 200 by 150, x must lie in 100..300 and y in 800..950. The raw event coordinates passed
		// in are screen coordinates too, so no conversion is needed.
		int[] location = new int[2];
		recordingImageview.getLocationOnScreen(location);
		int viewX = location[0], viewY = location[1];
		boolean hasinner = x <= viewX + recordingImageview.getWidth() && x >= viewX && y <= viewY + recordingImageview.getHeight()
				&& y >= viewY ? true : false;
		return hasinner;
	}

	/**
	 * 初始化控件
	 */
	private void initViews() {
		// Any touch on the list hides the keyboard, the sticker preview and every bottom panel,
		// and returns false so the list still scrolls and receives clicks.
		listView.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(et_message.getWindowToken(), 0);
				pasterRelativeLayout.setVisibility(View.GONE);
				mNormalModeSelectMsgTypeContainer.setVisibility(View.GONE);
				mBurnModeSelectMsgTypeContainer.setVisibility(View.GONE);
				recordingViewContainer.setVisibility(View.GONE);
				mBtnPlus.setVisibility(View.VISIBLE);
				mBtnClose.setVisibility(View.GONE);
				mBtnKeyBoard.setVisibility(View.VISIBLE);
				mBtnQuickVoice.setVisibility(View.VISIBLE);
				mBtnSendMsg.setVisibility(View.GONE);
				return false;
			}
		});
		tv_name.setText(friendusername);
		// Only afterTextChanged acts: non-empty text shows the send button in place of the voice
		// button, empty text reverses it, and the keyboard button is hidden either way.
		et_message.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				if (et_message.getText().toString().length() > 0) {
					mBtnKeyBoard.setVisibility(View.GONE);
					mBtnQuickVoice.setVisibility(View.GONE);
					mBtnSendMsg.setVisibility(View.VISIBLE);
				} else {
					mBtnKeyBoard.setVisibility(View.GONE);
					mBtnQuickVoice.setVisibility(View.VISIBLE);
					mBtnSendMsg.setVisibility(View.GONE);
				}
			}
		});

		initExpression();
		// A long press offers a per-type menu on the pressed message; header rows are subtracted
		// from the list position to get the msgItems index.
		listView.setOnItemLongClickListener(new OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(final AdapterView<?> parent, View view, int position, long id) {

				pasterRelativeLayout.setVisibility(View.GONE);
				final int location = position - getHeaderCount();

				// The footer and anything past the list fall outside msgItems and get no menu.
				if (msgItems.size() > location) {
					currentMsgItem = msgItems.get(location);
					NewSingleChatActivity.this.position = location;

					String testUserid = msgItems.get(location).getUserId();
					LxLog.d("PopupWindow", "onItemLongClick userid:" + testUserid);
					// Time-line rows carry an empty or missing user id, so they are filtered out
					// here.
					if (testUserid == null || testUserid.equals("")) { return false; }

					MsgType type = currentMsgItem.getType();
					if (type.equals(MsgType.TEXT)) {
						final String[] items = new String[]{getResources().getString(R.string.msg_delete),
								getResources().getString(R.string.msg_forward), getResources().getString(R.string.msg_copy),
								getResources().getString(R.string.msg_collect),
								getResources().getString(R.string.msg_private_space)};
						final String[] item = new String[]{getResources().getString(R.string.msg_delete)};
						// Burn-after-reading text can only be deleted, not forwarded, copied or
						// collected.
						if (currentMsgItem.getMsgState().equals("1")) { // 如果是阅后即焚
							itemsArr = item;
						} else {
							itemsArr = items;
						}
						AlertDialog.Builder mBuilder = new AlertDialog.Builder(NewSingleChatActivity.this);
						mBuilder.setItems(itemsArr, new DialogInterface.OnClickListener() {

							@Override
							@SuppressLint("NewApi")
							public void onClick(DialogInterface dialog, int which) {
								// which follows the order of the items array: 0 delete, 1 forward,
								// 2 copy, 3 collect, 4 move to private space, which is
								// collectMessage called with true.
								switch (which) {
									case 0:
										// 删除信息
										DeleteMsgThread msgThread = new DeleteMsgThread(MsgType.TEXT);
										msgThread.start();
										break;
									case 1:
										// 转发给好友
										forwardMsgToOther();
										break;
									case 2:
										// 复制
										copyMessageToClipboard();
										break;
									case 3:
										// 收藏
										CollectionMessageManager.collectMessage(currentMsgItem, false);
										break;
									case 4:
										// 移动到隐私空间
										CollectionMessageManager.collectMessage(currentMsgItem, true);
										break;
									default:
										break;
								}
							}
						}).create().show();

					}
					// Voice and picture messages offer delete, collect and move to private space;
					// burn-after-reading ones again get only delete.
					if (type.equals(MsgType.AUDIO) || type.equals(MsgType.PICTURE)) {
						final String[] items = new String[]{getResources().getString(R.string.msg_delete),
								getResources().getString(R.string.msg_collect),
								getResources().getString(R.string.msg_private_space)};
						final String[] item = new String[]{getResources().getString(R.string.msg_delete)};
						if (currentMsgItem.getMsgState().equals("1")) { // 如果是阅后即焚
							itemsArr = item;
						} else {
							itemsArr = items;
						}
						AlertDialog.Builder mBuilder = new AlertDialog.Builder(NewSingleChatActivity.this);
						mBuilder.setItems(itemsArr, new DialogInterface.OnClickListener() {

							@Override
							@SuppressLint("NewApi")
							public void onClick(DialogInterface dialog, int which) {
								switch (which) {
									case 0:
										// 删除信息
										DeleteMsgThread msgThread = new DeleteMsgThread(type);
										msgThread.start();
										break;
									case 1:
										// 收藏
										CollectionMessageManager.collectMessage(currentMsgItem, false);
										break;
									case 2:
										// 移动到隐私空间
										CollectionMessageManager.collectMessage(currentMsgItem, true);
										break;
									default:
										break;
								}
							}
						}).create().show();
					}
					// Calls and stickers can only be deleted; DeleteMsgThread handles every
					// non-audio type the same way, so passing DIALED_CALL covers all four.
					if (type == MsgType.DIALED_CALL || type == MsgType.MISSED_CALL || type == MsgType.RECEIVED_CALL
							|| type == MsgType.STICKER) {
						final String[] items = new String[]{getResources().getString(R.string.msg_delete)};
						AlertDialog.Builder mBuilder = new AlertDialog.Builder(NewSingleChatActivity.this);
						mBuilder.setItems(items, new DialogInterface.OnClickListener() {

							@Override
							@SuppressLint("NewApi")
							public void onClick(DialogInterface dialog, int which) {
								switch (which) {
									case 0:
										DeleteMsgThread msgThread = new DeleteMsgThread(MsgType.DIALED_CALL);
										msgThread.start();
										break;
								}
							}
						}).create().show();

					}
					// Reports the long press as not consumed.
					return false;
				}
				return false;
			}
		});
	}

	private int getHeaderCount() {
		return listView.getHeaderViewsCount();
	}

	/**
	 * Builds the pager pages: two emoji grids of 21 cells and four sticker grids of 8, split into
	 * two sets of two pages. Cell 20 of an emoji page acts as backspace; a sticker cell opens a
	 * large preview whose resource id is kept as the preview's tag for doSendMsg.
	 */
	private void initExpression() {
		LayoutInflater inflater = LayoutInflater.from(this);
		grids = new ArrayList<GridView>();
		pasterGrids = new ArrayList<GridView>();
		pasterGrids2 = new ArrayList<GridView>();
		gView1 = (GridView) inflater.inflate(R.layout.grid1, null);
		gView2 = (GridView) inflater.inflate(R.layout.grid2, null);
		pasterView1 = (GridView) inflater.inflate(R.layout.grid3, null);
		pasterView2 = (GridView) inflater.inflate(R.layout.grid4, null);
		pasterView3 = (GridView) inflater.inflate(R.layout.grid5, null);
		pasterView4 = (GridView) inflater.inflate(R.layout.grid6, null);

		// 初始化一页表情显示的数据
		List<Map<String, Object>> listItems = new ArrayList<Map<String, Object>>();
		// Indices 0 to 20 of newExpressionImgs fill the first page; the second page reads the same
		// range of newExpressionImgs2.
		for (int i = 0; i < 21; i++) {
			Map<String, Object> listItem = new HashMap<String, Object>();
			listItem.put("image", Expressions.newExpressionImgs[i]);
			listItems.add(listItem);
		}
		SimpleAdapter simpleAdapter = new SimpleAdapter(this, listItems, R.layout.singleexpression, new String[]{"image"},
				new int[]{R.id.singleexpression_image});
		// 初始化一页表情显示的数据
		List<Map<String, Object>> listItems2 = new ArrayList<Map<String, Object>>();
		for (int i = 0; i < 21; i++) {
			Map<String, Object> listItem = new HashMap<String, Object>();
			listItem.put("image", Expressions.newExpressionImgs2[i]);
			listItems2.add(listItem);
		}
		SimpleAdapter simpleAdapter2 = new SimpleAdapter(this, listItems2, R.layout.singleexpression, new String[]{"image"},
				new int[]{R.id.singleexpression_image});

		List<Map<String, Object>> pasterlistItems1 = new ArrayList<Map<String, Object>>();
		// Each sticker page takes 8 entries: the first set uses MIDDLE_STICKER_RES 0..7 and 8..15,
		// the second MIDDLE_STICKER2_RES 0..7 and 8..15, with names from the matching name arrays.
		for (int i = 0; i < 8; i++) {
			Map<String, Object> pasterMap1 = new HashMap<String, Object>();
			pasterMap1.put("image", Expressions.MIDDLE_STICKER_RES[i]);
			pasterMap1.put("name", Expressions.getStickerNames()[i]);
			pasterlistItems1.add(pasterMap1);
		}
		SimpleAdapter pasterAdapter1 = new SimpleAdapter(this, pasterlistItems1, R.layout.singlepaster, new String[]{"image", "name"},
				new int[]{R.id.singleexpression_image, R.id.sticker_name});

		List<Map<String, Object>> pasterlistItems2 = new ArrayList<Map<String, Object>>();
		for (int i = 0; i < 8; i++) {
			Map<String, Object> pasterMap2 = new HashMap<String, Object>();
			pasterMap2.put("image", Expressions.MIDDLE_STICKER_RES[i + 8]);
			pasterMap2.put("name", Expressions.getStickerNames()[i + 8]);
			pasterlistItems2.add(pasterMap2);
		}
		SimpleAdapter pasterAdapter2 = new SimpleAdapter(this, pasterlistItems2, R.layout.singlepaster, new String[]{"image",
				"name"}, new int[]{R.id.singleexpression_image, R.id.sticker_name});

		List<Map<String, Object>> pasterlistItems3 = new ArrayList<Map<String, Object>>();
		for (int i = 0; i < 8; i++) {
			Map<String, Object> pasterMap3 = new HashMap<String, Object>();
			pasterMap3.put("image", Expressions.MIDDLE_STICKER2_RES[i]);
			pasterMap3.put("name", Expressions.getSticker2Names()[i]);

			pasterlistItems3.add(pasterMap3);
		}
		SimpleAdapter pasterAdapter3 = new SimpleAdapter(this, pasterlistItems3, R.layout.singlepaster, new String[]{"image",
				"name"}, new int[]{R.id.singleexpression_image, R.id.sticker_name});

		List<Map<String, Object>> pasterlistItems4 = new ArrayList<Map<String, Object>>();
		for (int i = 0; i < 8; i++) {
			Map<String, Object> pasterMap4 = new HashMap<String, Object>();
			pasterMap4.put("image", Expressions.MIDDLE_STICKER2_RES[i + 8]);
			pasterMap4.put("name", Expressions.getSticker2Names()[i + 8]);
			pasterlistItems4.add(pasterMap4);
		}
		SimpleAdapter pasterAdapter4 = new SimpleAdapter(this, pasterlistItems4, R.layout.singlepaster, new String[]{"image",
				"name"}, new int[]{R.id.singleexpression_image, R.id.sticker_name});

		// 绑定数据源
		gView1.setAdapter(simpleAdapter);
		gView2.setAdapter(simpleAdapter2);
		pasterView1.setAdapter(pasterAdapter1);
		pasterView2.setAdapter(pasterAdapter2);
		pasterView3.setAdapter(pasterAdapter3);
		pasterView4.setAdapter(pasterAdapter4);

		// GridView点击监听事件
		gView1.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
				int position = et_message.getSelectionStart();// 获取光标所在位置
				// Backspace keeps the text before the character left of the cursor and moves the
				// cursor to the end; "abc" with the cursor at 3 becomes "ab". With the cursor at 0
				// nothing changes.
				if (index == 20) {
					int start = et_message.getSelectionStart();
					if (start <= et_message.getText().length()) {
						if (start - 1 >= 0) {
							et_message.setText(et_message.getText().toString().substring(0, start - 1));
							et_message.setSelection(et_message.getText().length());
						}
					}
				} else {
					// The emoji's text name is appended at the end of the text rather than at the
					// cursor; doSendMsg later passes the whole text through
					// ClubExpressionUtil.getExpressionNumber.
					SpannableString spannableString = new SpannableString(new Expressions().newExpressionImgNames[index]);
					et_message.append(spannableString);
				}
			}
		});
		// Same handling for the second emoji page, with names from newExpressionImgNames2.
		gView2.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
				int position = et_message.getSelectionStart();// 获取光标所在位置
				if (index == 20) {
					int start = et_message.getSelectionStart();
					if (start <= et_message.getText().length()) {
						if (start - 1 >= 0) {
							et_message.setText(et_message.getText().toString().substring(0, start - 1));
							et_message.setSelection(et_message.getText().length());
						}
					}
				} else {
					SpannableString spannableString = new SpannableString(new Expressions().newExpressionImgNames2[index]);
					et_message.append(spannableString);
				}
			}
		});
		pasterView1.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Picking a sticker shows the large preview and the send button; the tag keeps the
				// big resource id that doSendMsg maps back to a sticker number.
				pasterRelativeLayout.setVisibility(View.VISIBLE);
				mBtnQuickVoice.setVisibility(View.GONE);
				mBtnKeyBoard.setVisibility(View.GONE);
				mBtnSendMsg.setVisibility(View.VISIBLE);
				pasterIV.setImageResource(Expressions.BIG_STICKER_RES[position]);
				pasterRelativeLayout.setTag(Expressions.BIG_STICKER_RES[position]);
			}
		});
		pasterView2.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				pasterRelativeLayout.setVisibility(View.VISIBLE);
				mBtnQuickVoice.setVisibility(View.GONE);
				mBtnKeyBoard.setVisibility(View.GONE);
				mBtnSendMsg.setVisibility(View.VISIBLE);
				// Second page of the first set, so positions 0..7 map to BIG_STICKER_RES 8..15.
				pasterIV.setImageResource(Expressions.BIG_STICKER_RES[position + 8]);
				pasterRelativeLayout.setTag(Expressions.BIG_STICKER_RES[position + 8]);
			}
		});
		pasterView3.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				pasterRelativeLayout.setVisibility(View.VISIBLE);
				mBtnQuickVoice.setVisibility(View.GONE);
				mBtnKeyBoard.setVisibility(View.GONE);
				mBtnSendMsg.setVisibility(View.VISIBLE);
				// Second set: positions map to BIG_STICKER2_RES 0..7 here and 8..15 on the next
				// page.
				pasterIV.setImageResource(Expressions.BIG_STICKER2_RES[position]);
				pasterRelativeLayout.setTag(Expressions.BIG_STICKER2_RES[position]);
			}
		});
		pasterView4.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				pasterRelativeLayout.setVisibility(View.VISIBLE);
				mBtnQuickVoice.setVisibility(View.GONE);
				mBtnKeyBoard.setVisibility(View.GONE);
				mBtnSendMsg.setVisibility(View.VISIBLE);
				pasterIV.setImageResource(Expressions.BIG_STICKER2_RES[position + 8]);
				pasterRelativeLayout.setTag(Expressions.BIG_STICKER2_RES[position + 8]);
			}
		});
		grids.add(gView1);
		grids.add(gView2);
		pasterGrids.add(pasterView1);
		pasterGrids.add(pasterView2);
		pasterGrids2.add(pasterView3);
		pasterGrids2.add(pasterView4);
		// One adapter serves all three tabs; getCount, instantiateItem and destroyItem read the
		// type field at call time, so type must be set before setAdapter is called again.
		mPagerAdapter = new PagerAdapter() {
			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public int getCount() {
				return type == 1 ? pasterGrids.size() : type == 2 ? pasterGrids2.size() : grids.size();
			}

			@Override
			public void destroyItem(View container, int position, Object object) {
				// Each branch checks the index against the page list of the current type before
				// removing.
				if (type == 1) {
					if (position < pasterGrids.size()) {
						((ViewPager) container).removeView(pasterGrids.get(position));
					}
				} else {
					if (type == 2) {
						if (position < pasterGrids2.size()) {
							((ViewPager) container).removeView(pasterGrids2.get(position));
						}
					} else {
						if (position < grids.size()) {
							((ViewPager) container).removeView(grids.get(position));
						}
					}
				}
			}

			@Override
			public Object instantiateItem(View container, int position) {
				if (type == 1) {
					((ViewPager) container).addView(pasterGrids.get(position));
					return pasterGrids.get(position);
				}
				if (type == 2) {
					((ViewPager) container).addView(pasterGrids2.get(position));
					return pasterGrids2.get(position);
				} else {
					((ViewPager) container).addView(grids.get(position));
					return grids.get(position);
				}
			}
		};
		// The initial tab is emoji, type 0, with one dot per emoji page.
		viewPager.setAdapter(mPagerAdapter);
		addpoint(type);
		viewPager.setOnPageChangeListener(this);
	}

	private void setUnClickable() {
	}

	/**
	 * Shows the list once onChatInfoLoaded has bound the adapter.
	 */
	private void setClickable() {
		listView.setVisibility(View.VISIBLE);
	}

    /**
     * Resends an existing item: fills a missing recipient from the friend record, re-uploads
     * pictures and file-only voice messages, then sends; any failure sets the item to state 0 with
     * read true and posts a failed-state update.
     */
    public void sendMessageAgain(final MsgItem item) {
        if (TextUtils.isEmpty(item.getRecipienttUId())) {
            item.setRecipienttUId(friendVO.getUserid());
        }
        // && binds tighter than ||, so this reads (voice with empty content) or any picture: both
        // need their local file uploaded again to get a URL, while voice with inline content is
        // sent as it is.
        if (item.getType() == MsgType.AUDIO && TextUtils.isEmpty(item.getContent()) || item.getType() == MsgType.PICTURE) {
            String path = item.getResLocalPath();
            FileSysParam param = new FileSysParam();
            param.putParamValue("type", "chat");
            param.putParamValue("localpaths", path);
            VICFileStorage.upLoadResouse(this, param, new UploadStatusListener() {
                @Override
                public void onFailed(Exception e) {
                    // With an empty list the item gets msgItemId -1 before the failed state is
                    // posted.
                    if (msgItems.size() < 1) {
                        item.setMsgItemId(-1L);
                    }
                    LxLog.d("PIC", "item.msgItemId  1--->" + item.msgItemId);
                    item.setRead(true);
                    item.setSentState(0);
                    requestUpdateSentState(item.getPackageId(), false);
                }

                @Override
                public void onCompleted(String uploadUrl) {
                    item.setUrl(uploadUrl);
                    boolean ret = sendMessage(item);
                    if (!ret) {
                        item.setRead(true);
                        item.setSentState(0);
                        requestUpdateSentState(item.getPackageId(), false);
                    }
                }
            });
        } else {
            boolean ret = sendMessage(item);
            if (!ret) {
                item.setRead(true);
                item.setSentState(0);
                requestUpdateSentState(item.getPackageId(), false);
            }
        }
    }

    /**
     * Sends only when the Linphone core exists and reports the network reachable, setting the item
     * to state 1 before the send. A successful send schedules the 60-second receipt check; when
     * unreachable it returns false without touching the item, leaving callers to mark it failed.
     */
    private boolean sendMessage(MsgItem messageItem) {
        LinphoneCore lc = LinphoneManager.getLcIfManagerNotDestroyedOrNull();
        boolean isNetworkReachable = lc != null && lc.isNetworkReachable();
        boolean result = false;
        if (isNetworkReachable) {
            messageItem.setSentState(1);
            result = VICMessageUtil.sendMessage(messageItem, friendVO);
            requestUpdateSentState(messageItem.getPackageId(), true);
        }
        if (result) {
            requestCheckMsgItemReceiptTimeout(messageItem.getPackageId());
        }
        return result;
    }

    @SuppressLint({"ResourceAsColor", "NewApi"})
    private PopupWindow makePopupWindow(Context cx, final MsgItem msgItem, final int location) {
        LxLog.d("PopupWindow", "PopupWindow msg:" + msgItem.getContent() + ",date:" + msgItem.getDate() + ",name:"
                + msgItem.getUserName() + ",ConversionId:" + msgItem.getConversionId() + ",id:" + msgItem.getMsgItemId());
        final PopupWindow window = new PopupWindow(cx);
        Button deleteMsg = new Button(this);
        deleteMsg.setText(getResources().getString(R.string.delete_zh));
        deleteMsg.setTextSize(22.0F);
        deleteMsg.setTextColor(getResources().getColor(R.color.back_lightwhite));
        deleteMsg.setPadding(40, 40, 40, 20);
        deleteMsg.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        deleteMsg.setBackgroundResource(R.drawable.common_transparent);
        deleteMsg.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        msgItems.remove(location);
                        Message msg1 = handler.obtainMessage();
                        msg1.what = 121;
                        msg1.sendToTarget();
                        ChatRecordDao recordDao = (ChatRecordDao) DaoFactory.createInstance(Application.getContext(),
                                DaoFactory.DaoType.CHAT_RECORD_DAO);
                        recordDao.deleteOneChatRecord(conversationid, msgItem.getMsgItemId());
                    }
                }).start();
                window.dismiss();
            }
        });
        MsgType msgType = msgItem.getType();
        if (msgType == MsgType.TEXT || msgType == MsgType.PICTURE || msgType == MsgType.AUDIO) {
            Button collection = new Button(this);
            collection.setText(getResources().getString(R.string.collection));
            collection.setTextSize(22.0F);
            collection.setTextColor(getResources().getColor(R.color.back_lightwhite));
            collection.setPadding(40, 20, 40, 40);
            collection.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            collection.setBackgroundResource(R.drawable.common_transparent);
            collection.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            FavoriteDAO dao = (FavoriteDAO) DaoFactory.createInstance(Application.getContext(),
                                    DaoFactory.DaoType.FAVORITE_DAO);
                            boolean existed = DaoFactory.getCollectionMessageDao().isMessageCollected(
                                    String.valueOf(msgItem.getMsgItemId()), CollectionMessage.CollectionSource.SINGLE_CHAT);
                            if (existed) {
                                notifyFavoriteAlreadyExisted();
                            }
                        }
                    }).start();
                    window.dismiss();
                }
            });
            LinearLayout linearLayout = new LinearLayout(this);
            linearLayout.addView(deleteMsg);
            linearLayout.addView(collection);
            linearLayout.setOrientation(LinearLayout.VERTICAL);
            window.setContentView(linearLayout);
        }
        window.setBackgroundDrawable(getResources().getDrawable(R.drawable.lx_bg_menu));
        window.setWidth(LayoutParams.WRAP_CONTENT);
        window.setHeight(LayoutParams.WRAP_CONTENT);
        window.setFocusable(true);
        window.setTouchable(true);
        window.setOutsideTouchable(true);
        return window;
    }

    /**
     * Dispatches clicks for every view given the activity as listener; the normal and burn-mode
     * buttons share cases, so both picture buttons open the same picker. The base class's onClick
     * runs afterwards for every view.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_layout_left_view:
                finish();
                break;
            case R.id.top_layout_right_view:
                showPopup(v);
                break;
            case R.id.singlechatactivity_text:
            case R.id.btn_text_burn_mode:
                doEnterTextMsg();
                break;
            case R.id.singlechatactivity_bt_picture:
            case R.id.btn_picture_burn_mode:
                doTakePicFromLocal();
                break;
            case R.id.takePhoto:
            case R.id.btn_takePhoto_burn_mode:
                doTakePhotoFromCamera();
                break;
            case R.id.singlechatactivity_bt_location:
                doTakeLocation();
                break;
            case R.id.singlechatactivity_bt_card:
                doTakeCard();
                break;
            case R.id.singlechatactivity_iv_voice2:
            case R.id.btn_voice_burn_mode:
                doTakeVoice();
                break;
            case R.id.shield_friend:
                // Blocks the friend; any response hides the add/block bar, and a failure changes
                // nothing.
                AddFriendUtil.doBanFriend(friendVO, new ResponseListener() {

                    @Override
                    public void onResponse(ResponseResult result) {
                        relationLinearLayout.setVisibility(View.GONE);
                    }

                    @Override
                    public void onFailure(int statusCode, String detailMessage) {
                    }
                });
                break;
            case R.id.switch_chat_mode_btn:
                doSwitchChatMode();
                break;
            case R.id.btn_plus:
                doPlus();
                break;
            case R.id.btn_close:
                doClose();
                break;
            case R.id.btn_select_expression:
                doSelectExpression();
                break;
            case R.id.bt_select_keyboard:
                doSelectKeyBoard();
                break;
            case R.id.btn_send_msg:
                doSendMsg();
                break;
            case R.id.btn_key_bord:
                doKeyBoard();
                break;
            case R.id.btn_quick_voice:
                doQuickVoice();
                break;
        }
        super.onClick(v);
    }

    /**
     * Registers the activity as click listener on the injected buttons; it runs before findViews,
     * which works because injection already happened in setContentView.
     */
    private void initViewEvent() {
        mBtnPlus.setOnClickListener(this);
        mBtnClose.setOnClickListener(this);
        mBurnModebtnPic.setOnClickListener(this);
        mBurnModeBtnTakePhoto.setOnClickListener(this);
        mBurnModeBtnText.setOnClickListener(this);
        mBtnSendMsg.setOnClickListener(this);
        mBtnQuickVoice.setOnClickListener(this);
        mBtnSendMsg.setOnClickListener(this);
        mBtnKeyBoard.setOnClickListener(this);
        btnBurnModeTakePic.setOnClickListener(this);
        btnBurnModeTakePhoto.setOnClickListener(this);
        btnBurnModeText.setOnClickListener(this);
        btnBurnModeVoice.setOnClickListener(this);
        mSwitchChatMode.setOnClickListener(this);
        mTakePicBtn.setOnClickListener(this);
        mTakePhotoBtn.setOnClickListener(this);
        mTakeLocationBtn.setOnClickListener(this);
        mTakeCardBtn.setOnClickListener(this);
        mTakeVoiceBtn.setOnClickListener(this);
        mBtnSelectExpression.setOnClickListener(this);
        mBtnSelectKeyBoard.setOnClickListener(this);
        et_message.setOnClickListener(this);
    }

    private void doSelectKeyBoard() {

        doKeyBoard();

    }

    /**
     * Hides the keyboard before requesting the expression panel, which in OTR_MODE falls through
     * and keeps the current panel.
     */
    private void doSelectExpression() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(et_message.getWindowToken(), 0);
        switchViewVisible(SHOW_EXPRESSION_VIEW);
    }

    private void doEnterTextMsg() {
        doKeyBoard();
    }

    /**
     * Opens the image picker; SelectImgActivity answers under REQ_SELECT_PIC with paths in
     * "img_list", handled in onActivityResult.
     */
    private void doTakePicFromLocal() {
        Intent intent = new Intent(this, SelectImgActivity.class);
        intent.putExtra(MediaChooserUtil.SELECT_TYPE, 20);
        startActivityForResult(intent, REQ_SELECT_PIC);
    }

    /**
     * Asks a camera app to write the photo to mTakePhotoFile; onActivityResult sends that file for
     * REQ_TAKEPHOTO once it exists. Without a camera app a toast is shown instead.
     */
    private void doTakePhotoFromCamera() {
        try {
            mTakePhotoFile.exists();
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE, null);
            Uri tookPhotoUri = Uri.fromFile(mTakePhotoFile);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, tookPhotoUri);
            startActivityForResult(intent, REQ_TAKEPHOTO);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, R.string.msg_photo_picker_notfound, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Location sharing needs a network before ShareActivity opens with type "3"; its result comes
     * back with request code 0 into the branch of onActivityResult that reads the bundle's type.
     */
    private void doTakeLocation() {
        if (!AppInfoUtil.isNetworkAvailable(this)) {
            Toast.makeText(this, getResources().getString(R.string.xmpp_new_chat_no_network), Toast.LENGTH_SHORT).show();
        } else {
            Intent intent = new Intent(this, ShareActivity.class);
            intent.putExtra("friendid", frienduserid);
            intent.putExtra("friendname", friendusername);
            intent.putExtra("type", "3");
            startActivityForResult(intent, 0);
        }
    }

    /**
     * Same ShareActivity with type "4" for contact cards, without the network check; cards come
     * back through the bundle-type branch of onActivityResult.
     */
    private void doTakeCard() {
        Intent intent = new Intent(this, ShareActivity.class);
        intent.putExtra("friendid", frienduserid);
        intent.putExtra("friendname", friendusername);
        intent.putExtra("type", "4");
        startActivityForResult(intent, 0);
    }


    /**
     * Shows the recording panel with the normal mic image first; switchViewStyle then applies the
     * burn image when in OTR_MODE.
     */
    private void doTakeVoice() {
        recordingImageview.setBackgroundResource(R.drawable.lx_voice_normal_03);
        switchViewVisible(SHOW_RECORDING_VIEW);
        switchViewStyle();
    }

    /**
     * Toggles between NORMAL and OTR_MODE, opening the switch tips screen first when the user
     * setting asks for it; IGNORE_FLAG keeps the current panel.
     */
    private void doSwitchChatMode() {
        boolean flag = UserInfoUtil.isShowSwitchModeTips(Application.getContext());
        if (flag) {
            startActivity(new Intent(getBaseContext(), ChatModeSwitchTips.class));
        }
        switchChatMode(currentChatMode == ChatMode.NORMAL ? ChatMode.OTR_MODE : ChatMode.NORMAL, IGNORE_FLAG);
    }

    /**
     * Sends what the input holds, a previewed sticker and any typed text, each as its own message.
     * Example: a previewed sticker plus "hi" sends the sticker through sendSticker and "hi"
     * through WriteToDbAndSendThread. With neither, a toast is shown and it returns before
     * scrolling.
     */
    private void doSendMsg() {

        if (clubExpressionUtil == null) {
            clubExpressionUtil = new ClubExpressionUtil(Application.getContext());
        }
        // Trimmed text goes through ClubExpressionUtil.getExpressionNumber, and its result is what
        // is checked and sent.
        String msg = clubExpressionUtil.getExpressionNumber(et_message.getText().toString().trim(), Application.getContext());
        if (!TextUtils.isEmpty(msg) || pasterRelativeLayout.getVisibility() == View.VISIBLE) {
            if (pasterRelativeLayout.getVisibility() == View.VISIBLE) {
                Object object = pasterRelativeLayout.getTag();
                // The tag is set only when a sticker cell was picked; a preview without a tag
                // sends no sticker and stays open.
                if (object != null) {
                    String stickerNo = Expressions.getStickerNo((Integer) object);
                    sendSticker(stickerNo);
                    pasterRelativeLayout.setVisibility(View.GONE);
                    pasterRelativeLayout.setTag(null);
                }
            }
        } else {
            Toast.makeText(this, getResources().getString(R.string.xmpp_new_chat_send_nothing), Toast.LENGTH_SHORT).show();
            return;
        }

        listView.setSelection(listView.getCount() - 1);

        if (!TextUtils.isEmpty(msg)) {
            if (currentChatMode == ChatMode.OTR_MODE) {
                // OTR text is cut to 200 characters here too, since the length filter does not
                // shorten text typed before the switch.
                if (msg.length() > 200) {
                    msg = msg.substring(0, 200);
                }
            }
            new WriteToDbAndSendThread(msg, MsgType.TEXT).start();
            // Clearing the box triggers the text watcher, which swaps the send button back for the
            // voice button.
            et_message.setText("");
            mBtnQuickVoice.setVisibility(View.VISIBLE);
        }

    }

    private void doQuickVoice() {
        switchViewVisible(SHOW_RECORDING_VIEW);
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(et_message.getWindowToken(), 0);
    }

    /**
     * Returns to text entry and shows the keyboard; the send button is shown again when text is
     * already typed, and the list scrolls to its last row.
     */
    private void doKeyBoard() {
        switchViewVisible(SHOW_NOTHING);
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(et_message, 0);
        if (et_message.getText().toString().length() > 0) {
            mBtnSendMsg.setVisibility(View.VISIBLE);
        }
        listView.setSelection(listView.getCount() - 1);
    }

    /**
     * Opens the type menu for the current mode and hides the keyboard when the input method is
     * active.
     */
    private void doPlus() {
        switchViewVisible(SHOW_SELECT_MSG_TYPE_VIEW);
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm.isActive()) {
            imm.hideSoftInputFromWindow(et_message.getWindowToken(), 0);
        }
    }

    private void doClose() {
        switchViewVisible(SHOW_NOTHING);

    }

    /**
     * Builds the title-bar menu with close-friend, clear-history and group-chat entries. The
     * friend record is re-read each time so the label matches the stored private flag, and the
     * arrow icon points up while the menu shows and down after dismissal.
     */
    private void showPopup(View v) {
        recordingRelayout.setVisibility(View.GONE);
        expressionRelativeLayout.setVisibility(View.GONE);

        View view = LayoutInflater.from(this).inflate(R.layout.lx_title_popupwindow, null);

        // 创建一个PopuWidow对象
        mPopupWindow = new PopupWindow(view, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
        Keepsecretbox = (TextView) view.findViewById(R.id.Keepsecretbox);

        boolean isPriFrd = false;
        friendVO = dao.getFriendInfo(frienduserid);
        if (friendVO != null) {
            String relation = friendVO.getRelationStatus();
            if (!TextUtils.isEmpty(relation)) {
                // Counts as a close friend only with a friend relation status and the private flag
                // set.
                isPriFrd = PrivateSettingUtils.isFrdPrivate(friendVO) && AddFriendUtil.isFriend(friendVO.getRelationStatus());
            }
        }

        Keepsecretbox.setText(getString(isPriFrd ? R.string.cancel_clo_frd : R.string.add_clo_frd));
        Keepsecretbox.setCompoundDrawablesWithIntrinsicBounds(null,
                getResources().getDrawable(isPriFrd ? R.drawable.lx_icon_cancel_honey_friend : R.drawable.lx_icon_add_honey_friend),
                null, null);
        closetrash = (TextView) view.findViewById(R.id.closetrash);
        foundgroupchat = (TextView) view.findViewById(R.id.foundgroupchat);

        // 设置PopuWindow背景
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        // 设置焦点
        mPopupWindow.setFocusable(true);
        mPopupWindow.setOnDismissListener(new OnDismissListener() {

            @Override
            public void onDismiss() {
                tv_head_Right.setImageResource(R.drawable.down);
            }
        });
        if (!mPopupWindow.isShowing()) {
            mPopupWindow.showAsDropDown(whisper_main_top_layout);
            mPopupWindow.showAsDropDown(v);
            tv_head_Right.setImageResource(R.drawable.up);
        }
        // Alpha 230 of 255 leaves the menu background about 90 percent opaque.
        view.getBackground().setAlpha(230);
        Keepsecretbox.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Close-friend changes need an existing friend: a private friend gets a
                // confirmation dialog that cancels, a normal friend is added directly, and a
                // non-friend gets a toast.
                if (friendVO != null && AddFriendUtil.isFriend(friendVO.getRelationStatus())) {
                    if (friendVO.getPrivatefriend() > 0) {
                        showCleCloFrdDlg();
                    } else {
                        addOrCancelCloFrd(frienduserid, ADD_CLO_FRD);
                    }
                } else {
                    toast(getString(R.string.newSingle_popup_Keepsecretbox));
                }
            }
        });
        closetrash.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Clearing history goes through a confirm dialog with request code 222; the
                // clearing itself happens in onActivityResult.
                AlertDialogManager.DialogInfo mInfo = new AlertDialogManager.DialogInfo();
                mInfo.title = "";
                mInfo.content = getString(R.string.delete_chat);
                mInfo.negativeButton = getString(R.string.cancel);
                mInfo.positiveButton = getString(R.string.confirm);
                mInfo.callBackclass = NewSingleChatActivity.class;
                mInfo.requestCode = 222;
                AlertDialogManager.showConfirmOrCancelDialog(NewSingleChatActivity.this, mInfo);
            }
        });
        foundgroupchat.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // A group chat needs a friend; user id "10000" is refused with a toast.
                if (friendVO != null && AddFriendUtil.isFriend(friendVO.getRelationStatus())) {
                    if (frienduserid.equals("10000")) {
                        mPopupWindow.dismiss();
                        toast(getString(R.string.newSingleChat_noGroup));
                        return;
                    }
                    Intent intent = new Intent(NewSingleChatActivity.this, FoundGroupActivity.class);
                    intent.putExtra(FROM_NEWSINGLE, true);
                    intent.putExtra("NewSingleChat", "NewSingleChatActivity");
                    intent.putExtra(USER_ID, frienduserid);
                    mPopupWindow.dismiss();
                    startActivity(intent);
                } else {
                    toast(getString(R.string.newSingle_popup_club));
                }
            }

        });
    }

    /**
     * Asks before cancelling the close-friend status; a confirm comes back to onActivityResult as
     * request code 17, which calls addOrCancelCloFrd with CANCEL_CLO_FRD.
     */
    protected void showCleCloFrdDlg() {
        AlertDialogManager.DialogInfo mDialogInfo = new AlertDialogManager.DialogInfo();
        mDialogInfo.callBackclass = getClass();
        mDialogInfo.content = getString(R.string.cancel_clo_frd);
        mDialogInfo.positiveButton = getString(R.string.ok);
        mDialogInfo.requestCode = 17;
        AlertDialogManager.showConfirmOrCancelDialog(this, mDialogInfo);
    }

    /**
     * Calls addPrivateFriend with uid/userid and fid/frdid both set; on status 2000 it closes the
     * menu, stores the new private flag, switches the list background, flips the menu label and
     * icon, tells the adapter and creates an empty conversation for the friend. Other statuses and
     * failures are only logged.
     */
    private void addOrCancelCloFrd(final String frienduserid, final String type) {
        RequestParams params = new RequestParams(this);
        // 添加请求参数
        params.put("v", "2.2");
        params.put("uid", UserInfoUtil.getUserId(this));
        params.put("userid", UserInfoUtil.getUserId(this));
        params.put("fid", frienduserid);
        params.put("frdid", frienduserid);
        params.put("type", type);// type取值 0：加入密友，1：取消密友
        WhisperDataPrivoder.executeNetworkApi("addPrivateFriend", params, new ResponseListener() {

            @Override
            public void onResponse(ResponseResult result) {
                if (result.status == 2000) {
                    mPopupWindow.dismiss();
                    FriendDao mFriendDao = DaoFactory.getFriendDao();
                    // The stored flag is true for an add ("0") and false for a cancel ("1").
                    mFriendDao.updateFriendPrivateStatus(frienduserid, !type.equals(CANCEL_CLO_FRD));
                    listView.setBackgroundResource(type.equals(CANCEL_CLO_FRD) ? R.drawable.common_transparent
                            : R.drawable.lx_set_pri_pwd_bg);
                    Keepsecretbox.setText(getString(type.equals(CANCEL_CLO_FRD) ? R.string.add_clo_frd : R.string.cancel_clo_frd));
                    Keepsecretbox.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(type.equals(CANCEL_CLO_FRD) ? R.drawable.lx_icon_add_honey_friend : R.drawable.lx_icon_cancel_honey_friend), null, null);

                    adapter.modifyPrivateFriendStatus(!type.equals(CANCEL_CLO_FRD));
                    adapter.notifyDataSetChanged();
                    DaoFactory.getChatRecordDao().createEmptyConversion(frienduserid);
                } else {
                    LxLog.e(TAG, "status--" + result.status);
                }
            }

            @Override
            public void onFailure(int statusCode, String detailMessage) {
                LxLog.e(TAG, detailMessage);
            }
        });

    }

    /**
     * 发送名片消息
     *
     * @param card
     */
    private synchronized void setCardInfomation(String card) {
        // Builds and stores one card message and sends it when the network is up; offline it is
        // stored with state 0 and not sent. The calling thread does the database work, and message
        // 124 then appends the item on the UI thread and closes the recording panel.
        MsgItem item = new MsgItem();
        item.setPackageId(VICMessageUtil.nextPackageId());
        item.setContent(card);
        item.setRead(true);
        item.setSentState(2);
        item.setRoomId("0");
        item.setRoomName("0");
        item.setDate("" + System.currentTimeMillis());
        item.setType(MsgType.CARD);
        item.setUserId(UserInfoUtil.getUserId(Application.getContext()));
        item.setUserName(UserInfoUtil.getUserName(Application.getContext()));
        item.setRecipienttUId(frienduserid);
        item.setConversionId(conversationid);
        ChatRecordDao recordDao = (ChatRecordDao) DaoFactory.createInstance(Application.getContext(),
                DaoFactory.DaoType.CHAT_RECORD_DAO);
        testItem = new MsgItem();
        LxLog.d("Broadcast", "onActivityResult---->insertCharRecord--->" + conversationid);
        // setNowTime runs directly on the calling thread, adding a day line to msgItems before the
        // card is appended.
        setNowTime(msgItems);
        if (!AppInfoUtil.isNetworkAvailable(getBaseContext())) {
            item.setSentState(0);
            testItem = recordDao.insertCharRecord(item);
            conversationid = testItem.getConversionId();
        } else {
            testItem = recordDao.insertCharRecord(item);
            conversationid = testItem.getConversionId();
            boolean ret = sendMessage(testItem);
            if (!ret) {
                testItem.setRead(true);
                testItem.setSentState(0);
                requestUpdateSentState(testItem.getPackageId(), false);
            }
        }
        final Message msg1 = handler.obtainMessage();
        msg1.obj = testItem;
        msg1.what = 124;
        msg1.sendToTarget();

    }

    /**
     * Back closes the topmost bottom panel first, in this order: normal type menu, burn type menu,
     * sticker preview, expression panel, recording panel; with none open it finishes the screen.
     * Each close except the sticker preview also posts 122 to reset the bottom buttons.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean b = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mNormalModeSelectMsgTypeContainer.isShown()) {
                mBtnSelectExpression.setVisibility(View.VISIBLE);
                mBtnSelectKeyBoard.setVisibility(View.GONE);
                mNormalModeSelectMsgTypeContainer.setVisibility(View.GONE);
                recordingRelayout.setVisibility(View.GONE);
                Message msg = handler.obtainMessage();
                msg.what = 122;
                msg.sendToTarget();
                return b;
            } else if (mBurnModeSelectMsgTypeContainer.isShown()) {
                mBtnSelectExpression.setVisibility(View.VISIBLE);
                mBtnSelectKeyBoard.setVisibility(View.GONE);
                mBurnModeSelectMsgTypeContainer.setVisibility(View.GONE);
                recordingRelayout.setVisibility(View.GONE);
                Message msg = handler.obtainMessage();
                msg.what = 122;
                msg.sendToTarget();

                return b;
            } else if (expressionRelativeLayout.isShown() && pasterRelativeLayout.isShown()) {
                pasterRelativeLayout.setVisibility(View.GONE);
                return b;
            } else if (expressionRelativeLayout.isShown() && !pasterRelativeLayout.isShown()) {
                expressionRelativeLayout.setVisibility(View.GONE);
                mBtnSelectExpression.setVisibility(View.VISIBLE);
                mBtnSelectKeyBoard.setVisibility(View.GONE);
                Message msg = handler.obtainMessage();
                msg.what = 122;
                msg.sendToTarget();
                return b;
            } else if (recordingRelayout.isShown()) {
                mBtnSelectExpression.setVisibility(View.VISIBLE);
                mBtnSelectKeyBoard.setVisibility(View.GONE);
                recordingRelayout.setVisibility(View.GONE);
                bottomshow = false;
                Message msg = handler.obtainMessage();
                msg.what = 122;
                msg.sendToTarget();
                return b;

            } else {
                if (!viewPager.isShown() && (!mNormalModeSelectMsgTypeContainer.isShown() || !mBurnModeSelectMsgTypeContainer.isShown())) {
                    mBtnSelectExpression.setVisibility(View.VISIBLE);
                    mBtnSelectKeyBoard.setVisibility(View.GONE);
                    finish(); // 其余情况直接返回此页面
                }
            }
        } else if (keyCode == KeyEvent.KEYCODE_DEL) {
            // 删除键
            return b;
        }
        b = super.onKeyDown(keyCode, event);
        return b;
    }

    /**
     * Routes returned results: BURN_CODE starts the burn animation; otherwise frienduserid is
     * restored from FRIENDID, request code 222 clears the history, REQ_TAKEPHOTO and
     * REQ_SELECT_PIC send pictures, and any other request reads a bundle whose "type" selects a
     * picture, cards or a location. Request code 17 cancels the close-friend status before that
     * bundle is read.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK && requestCode == BURN_CODE) {

            Bundle bundle = data.getExtras();
            currentMsgItem = (MsgItem) bundle.get(BURN_MSG_ITEM);
            int position = bundle.getInt(BURN_POSITION);
            burnAnimation(currentMsgItem, position, burnIn);
        } else {

            frienduserid = FRIENDID;
            // The history is removed from the database and from the list together, and the adapter
            // refreshed, after the confirm dialog opened from the title menu.
            if (resultCode == RESULT_OK && requestCode == 222) {
                chatRecordDao = (ChatRecordDao) DaoFactory.createInstance(getApplicationContext(),
                        DaoFactory.DaoType.CHAT_RECORD_DAO);
                long conversationId = chatRecordDao.getConversationIdByFriendId(frienduserid);
                chatRecordDao.clearConversationData(conversationId);
                msgItems.clear();
                adapter.notifyDataSetChanged();
                Toast.makeText(this, getResources().getString(R.string.xmpp_new_chat_clear_chathistory), Toast.LENGTH_SHORT).show();
            } else if (resultCode == RESULT_OK) {
                if (requestCode == REQ_TAKEPHOTO) {

                    if (mTakePhotoFile != null) {
                        String filePath = mTakePhotoFile.getAbsolutePath();
                        File imageFile = new File(filePath);
                        // RESULT_OK does not guarantee the camera wrote the file, so existence is
                        // checked before sending.
                        if (imageFile.exists()) {
                            sendImageMessage(filePath);
                        }
                    }

                } else if (requestCode == REQ_SELECT_PIC) {
                    Bundle bundle = data.getExtras();
                    final List<String> picPaths = bundle.getStringArrayList("img_list");
                    sendImageMessage(picPaths);
                } else {

                    if (requestCode == 17) {
                        addOrCancelCloFrd(frienduserid, CANCEL_CLO_FRD);
                    }

                    Bundle bundle = data.getExtras();

                    if (bundle != null) {
                        frienduserid = bundle.getString("friendid");
                        friendusername = bundle.getString("friendname");
                        String type = bundle.getString("type");
                        boolean isClearChats = bundle.getBoolean("isClearChats");
                        if (isClearChats) {
                            msgItems.clear();
                            LxLog.d("PIC", "onActivityResult    --->   msgItems.clear();" + msgItems.size());
                            Message msg = handler.obtainMessage();
                            msg.what = 121;
                            msg.sendToTarget();
                        } else if (type != null && type.equals("5")) {
                            ShareActivity.cameraOnce = false;
                            String timeLong = bundle.getString("timeLong");
                            final String picPath = bundle.getString("picPath");

                            final String objectKey = bundle.getString("objectKey");
                            LxLog.d("XMPP", "onActivityResult---->picPath:" + picPath + ",timeLong:" + timeLong + ",objectKey:" + objectKey);
                            // Both timeLong and picPath must be non-empty; either missing drops
                            // the result.
                            if (timeLong == null || timeLong.equals("") || picPath == null || picPath.equals("")) { return; }
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    final MsgItem item = createImageMessage(picPath);
                                    if (item != null) {
                                        ChatRecordDao recordDao = (ChatRecordDao) DaoFactory.createInstance(Application.getContext(),
                                                DaoFactory.DaoType.CHAT_RECORD_DAO);
                                        testItem = new MsgItem();
                                        testItem = recordDao.insertCharRecord(item);
                                        conversationid = testItem.getConversionId();
                                        LxLog.d("Broadcast", "onActivityResult---->insertCharRecord--->" + conversationid);
                                        handler.sendEmptyMessage(123);
                                        Message msg = handler.obtainMessage();
                                        msg.obj = testItem;
                                        msg.what = 120;
                                        msg.sendToTarget();
                                        FileSysParam param = new FileSysParam();
                                        param.putParamValue("type", "chat");
                                        param.putParamValue("localpaths", picPath);
                                        VICFileStorage.upLoadResouse(NewSingleChatActivity.this, param, new UploadStatusListener() {
                                            @Override
                                            public void onFailed(Exception e) {
                                                LxLog.d("OSSPool", "upload pic failed:msgId: " + testItem.msgItemId + "objectKey: " + objectKey
                                                        + "pic: " + picPath);
                                                testItem.setRead(true);
                                                testItem.setSentState(0);
                                                requestUpdateSentState(testItem.getPackageId(), false);
                                            }

                                            @Override
                                            public void onCompleted(String uploadUrl) {

                                                item.setUrl(uploadUrl);
                                                boolean ret = sendMessage(testItem);
                                                if (!ret) {
                                                    testItem.setRead(true);
                                                    testItem.setSentState(0);
                                                    requestUpdateSentState(testItem.getPackageId(), false);
                                                }
                                            }
                                        });
                                    }
                                }
                            }).start();
                        }

                        else if (type != null && type.equals("8")) {
                            String card_message = bundle.getString("card_message");
                            String phoneName = bundle.getString("phoneName");
                            LxLog.d("CARD",
                                    "card reciver:" + "cardMessage:" + card_message + "," + "phoneName:" + phoneName);
                            if (card_message != null && !card_message.equals("")) {
                                // Several cards arrive in one string separated by "###", each sent
                                // as its own message: "A###B" sends two cards, "A" sends one.
                                String[] cardString = card_message.split("###");
                                for (int i = 0; i < cardString.length; i++) {
                                    setCardInfomation(cardString[i]);
                                }
                            }
                        } else if (type != null && type.equals("7")) {
                            String loca_message = bundle.getString("loca_message");
                            if (loca_message != null && !loca_message.equals("")) {
                                try {
                                    // The location string is a JSON object whose "property" and
                                    // "content" fields become the item's property and content; a
                                    // parse error is caught and the location is dropped.
                                    JSONObject jo = new JSONObject(loca_message);
                                    MsgItem item = new MsgItem();
                                    item.setProperty(jo.getString("property"));
                                    item.setContent(jo.getString("content"));
                                    item.setRead(true);
                                    item.setSentState(2);
                                    item.setRoomId("0");
                                    item.setRoomName("0");
                                    item.setDate("" + System.currentTimeMillis());
                                    item.setType(MsgType.LOCATION);
                                    item.setUserId(UserInfoUtil.getUserId(Application.getContext()));
                                    item.setUserName(UserInfoUtil.getUserName(Application.getContext()));
                                    item.setRecipienttUId(getFriendId());
                                    item.setConversionId(conversationid);
                                    ChatRecordDao recordDao = (ChatRecordDao) DaoFactory.createInstance(Application.getContext(),
                                            DaoFactory.DaoType.CHAT_RECORD_DAO);
                                    testItem = new MsgItem();
                                    testItem = recordDao.insertCharRecord(item);
                                    conversationid = testItem.getConversionId();

                                    // Offline the stored location is marked failed instead of
                                    // sent; either way message 120 shows it.
                                    if (!AppInfoUtil.isNetworkAvailable(this)) {
                                        item.setSentState(0);
                                        conversationid = testItem.getConversionId();
                                        testItem.setSentState(0);
                                        requestUpdateSentState(testItem.getPackageId(), false);
                                    } else {
                                        LxLog.d("Broadcast", "onActivityResult---->insertCharRecord--->" + conversationid);
                                        sendMessage(testItem);
                                    }
                                    Message msg1 = handler.obtainMessage();
                                    msg1.obj = testItem;
                                    msg1.what = 120;
                                    msg1.sendToTarget();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                    }
                }
            }
        }

    }

    /* 发送多张图片 */
    private void sendImageMessage(List<String> imageLocalpaths) {
        // Starts one thread per path, so several pictures upload in parallel and may appear in any
        // order.
        if (imageLocalpaths == null || imageLocalpaths.size() <= 0) { return; }

        for (String path : imageLocalpaths) {
            sendImageMessage(path);
        }
    }

    /* 上传并发送图片 */
    private void sendImageMessage(final String imagePath) {

        // Worker thread per picture: builds the item (null when the file cannot be decoded, which
        // drops it), stores it, posts 123 then 120 so a day line can precede it, uploads
        // synchronously and sends the URL; an empty URL marks the item failed.
        new Thread() {
            @Override
            public void run() {
                final MsgItem item = createImageMessage(imagePath);
                if (item != null) {
                    ChatRecordDao recordDao = (ChatRecordDao) DaoFactory.createInstance(Application.getContext(),
                            DaoFactory.DaoType.CHAT_RECORD_DAO);
                    // A local variable, so parallel picture threads each keep their own stored
                    // record.
                    MsgItem testItem = recordDao.insertCharRecord(item);
                    conversationid = testItem.getConversionId();
                    handler.sendEmptyMessage(123);
                    Message msg = handler.obtainMessage();
                    msg.obj = testItem;
                    msg.what = 120;
                    msg.sendToTarget();
                    FileSysParam param = new FileSysParam();
                    param.putParamValue("type", "chat");
                    param.putParamValue("localpaths", imagePath);
                    String url = VICFileStorage.uplaodResSync(param);
                    if (TextUtils.isEmpty(url)) {
                        testItem.setRead(true);
                        testItem.setSentState(0);
                        requestUpdateSentState(testItem.getPackageId(), false);
                    } else {
                        item.setUrl(url);
                        boolean ret = sendMessage(testItem);
                        if (!ret) {
                            testItem.setRead(true);
                            testItem.setSentState(0);
                            requestUpdateSentState(testItem.getPackageId(), false);
                        }
                    }

                }

            }
        }.start();
    }

    /**
     * Pull-down loads one older page; the flag makes a pull during a running refresh return at
     * once. The cursor is the date of the first non-time-line item, the oldest shown message; with
     * no messages the refresh stops right away.
     */
    @Override
    public void onRefresh() {

        if (!isRefreshing) {
            isRefreshing = true;
        } else {
            return;
        }

        MsgItem msgItem = null;

        for (MsgItem msgTemItem : msgItems) {
            if (msgTemItem.getType() != MsgType.TIME_LINE) {
                msgItem = msgTemItem;
                break;
            }
        }
        if (msgItem != null) {

            String time = msgItem.getDate();
            refreshPage(conversationid, time);
        } else {
            isRefreshing = false;
            listView.stopRefresh();
        }
    }

    /**
     * Pull-up loading is disabled in findViews, so nothing happens here.
     */
    @Override
    public void onLoadMore() {

    }

    /**
     * Runs on the UI thread, as the list belongs to the adapter. The refresh follows through
     * message 121. It is skipped while no friend id is set.
     */
    private void addNewMessage(MsgItem msgitem) {
        setNowTime(msgItems);

        msgItems.add(msgitem);
        if (!frienduserid.equals("")) {
            Message msg = handler.obtainMessage();
            msg.what = 121;
            msg.sendToTarget();
        }

    }

    /**
     * Accepts a message only when VICMessageUtil.isChattingWithFriend holds for its sender or
     * recipient. While the screen is in front it is reported read at once, otherwise it waits in
     * unReadMsgItems for onResume; it is appended on the UI thread and may supply the conversation
     * id.
     */
    @Override
    public void onNewIncomingMessage(final MsgItem msgitem) {
        if (!VICMessageUtil.isChattingWithFriend(msgitem.getUserId())
                && !VICMessageUtil.isChattingWithFriend(msgitem.getRecipienttUId())) {
            return;
        }

        // A one-item list because notifyFriendMsgRead takes a list; this local shadows the
        // msgItems field.
        List<MsgItem> msgItems = new ArrayList<MsgItem>();
        msgItems.add(msgitem);
        if (!isOnPauseCalled) {
            notifyFriendMsgRead(msgItems);
        } else {
            unReadMsgItems.add(msgitem);
        }

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                addNewMessage(msgitem);
            }
        });
        updataconversationId(msgitem.getConversionId());
    }

    /**
     * A receipt updates the database and the shown item to state 1 on success or 0 on failure.
     */
    @Override
    public void onMessageReceipt(String msgId, boolean isSuccess) {
        updateChatRecordSentSuccess(msgId, isSuccess);
    }

    /**
     * Adopts an incoming message's conversation id only while this screen has none, so an id set
     * by a local insert is not replaced.
     */
    private void updataconversationId(long conversionid) {
        if (conversationid < 0 && conversionid >= 0) {
            conversationid = conversionid;
        }
    }

    private String getFriendId() {
        return friendVO != null ? friendVO.getUserid() : frienduserid;
    }

    /**
     * New outgoing items start in sent state 2 (waiting) with read set, and msgState "0" in NORMAL
     * or "1" in OTR_MODE. The conversation id may still be -1 for a first message; the record
     * returned by insertCharRecord then supplies the real one.
     */
    private MsgItem createTextMessage(String text, MsgType msgType) {
        MsgItem item = new MsgItem();
        item.setPackageId(VICMessageUtil.nextPackageId());
        item.setContent(text);
        item.setRead(true);
        item.setSentState(2);
        item.setRoomId("0");
        item.setRoomName("0");
        item.setDate(String.valueOf(System.currentTimeMillis()));
        if (currentChatMode == ChatMode.NORMAL) {
            item.setType(msgType);
            item.setMsgState("0");
        } else {
            item.setType(msgType);
            item.setMsgState("1");
        }
        item.setUserId(UserInfoUtil.getUserId(Application.getContext()));
        String username = UserInfoUtil.getUserName(Application.getContext());
        // A missing user name is stored as an empty string.
        if (username == null) {
            username = "";
        }
        item.setUserName(username);
        item.setRecipienttUId(getFriendId());// 这里判断，如果friendVo不为空，就取他的userId,否则取frienduserid
        item.setConversionId(conversationid);
        return item;
    }

    /**
     * Prepares a picture: calls decodeBitmapInFixedWidth with 960, falling back to ImageLoader
     * through the URI from UriUtil.CheckUri, writes the bitmap back over the original path, then
     * embeds a copy decoded with 150 and passed to compressToBytes with 20 as Base64 content,
     * while the file stays the upload source. Returns null when neither decode works.
     */
    private MsgItem createImageMessage(String localPath) {

        Bitmap bitmap = AlrerexUtil.decodeBitmapInFixedWidth(localPath, 960);
        if (bitmap == null) {
            String url = UriUtil.CheckUri(localPath);
            bitmap = ImageLoader.getInstance().loadImageSync(url);
        }
        if (bitmap == null) { return null; }

        AlrerexUtil.saveBitmap(bitmap, localPath);
        // The first bitmap is recycled before the second is decoded, so the two are not held at
        // once.
        bitmap.recycle();
        bitmap = AlrerexUtil.decodeBitmapInFixedWidth(localPath, 150);

        byte[] contents = AlrerexUtil.compressToBytes(bitmap, 20);
        String content = Base64.encodeToString(contents, Base64.DEFAULT);
        bitmap.recycle();

        MsgItem item = new MsgItem();
        item.setPackageId(VICMessageUtil.nextPackageId());
        item.setContent(content);
        item.setRead(true);
        item.setSentState(2);
        item.setRoomId("0");
        item.setRoomName("0");
        item.setDate("" + System.currentTimeMillis());
        item.setType(MsgType.PICTURE);
        item.setUserId(UserInfoUtil.getUserId(Application.getContext()));
        item.setUserName(UserInfoUtil.getUserName(Application.getContext()));
        item.setRecipienttUId(getFriendId());
        item.setConversionId(conversationid);
        item.setResLocalPath(localPath);
        if (currentChatMode == ChatMode.NORMAL) {
            item.setMsgState("0");
        } else {
            item.setMsgState("1");
        }
        return item;
    }

    /*
     * 创建语音消息
     */
    private MsgItem createAudioMessage(String path, long time) {
        // Recordings of 10 seconds or less travel inline as Base64 content; longer ones carry only
        // the local path and are uploaded by sendVoice, which uses the same 10-second boundary.
        // Example: 8 s gives inline content, 15 s an empty content and an upload. The duration
        // goes into the property, and an unreadable file returns null.
        MsgItem item = new MsgItem();
        if (time <= 10L) {
            byte[] bytes = IOUtils.getBytes(path);
            if (null == bytes) { return null; }
            String content = Base64.encodeToString(bytes, Base64.DEFAULT);
            item.setContent(content);
        }

        item.setPackageId(VICMessageUtil.nextPackageId());
        item.setResLocalPath(path);
        item.setRead(true);
        item.setSentState(2);
        item.setRoomId("0");
        item.setRoomName("0");
        item.setDate("" + System.currentTimeMillis());
        if (currentChatMode == ChatMode.NORMAL) {
            item.setType(MsgType.AUDIO);
            item.setMsgState("0");
        } else {
            item.setType(MsgType.AUDIO);
            item.setMsgState("1");
        }
        item.setUserId(UserInfoUtil.getUserId(Application.getContext()));
        item.setUserName(UserInfoUtil.getUserName(Application.getContext()));
        item.setRecipienttUId(getFriendId());
        item.setConversionId(conversationid);
        item.setProperty(String.valueOf(time));
        return item;
    }

    /*
     * 创建贴图消息
     */
    private MsgItem createStickerMessage(String stickerNo) {
        // Content is the sticker number; unlike text, picture and voice, no msgState is set for
        // stickers.
        MsgItem item = new MsgItem();
        item.setPackageId(VICMessageUtil.nextPackageId());
        item.setContent(stickerNo);
        item.setRead(true);
        item.setSentState(2);
        item.setRoomId("0");
        item.setRoomName("0");
        item.setDate("" + System.currentTimeMillis());
        item.setType(MsgType.STICKER);
        item.setUserId(UserInfoUtil.getUserId(Application.getContext()));
        String username = UserInfoUtil.getUserName(Application.getContext());
        item.setUserName(username);
        item.setRecipienttUId(getFriendId());
        item.setConversionId(conversationid);
        return item;
    }

    /**
     * Does nothing for a missing file and shows a toast for recordings under one second; otherwise
     * a worker thread stores the item, shows it through message 120 and sends it, uploading the
     * file first when it is longer than 10 seconds.
     */
    public void sendVoice(final String path, final long second) {
        if (IOUtils.isLocFileExist(path)) {
            if (second < 1) {
                Toast.makeText(NewSingleChatActivity.this, getResources().getString(R.string.toast_record_small), Toast.LENGTH_SHORT)
                        .show();
                return;
            }
            new Thread(new Runnable() {
                @Override
                public void run() {
                    final MsgItem item = createAudioMessage(path, second);
                    if (null == item) { return; }
                    try {
                        ChatRecordDao recordDao = (ChatRecordDao) DaoFactory.createInstance(Application.getContext(),
                                DaoFactory.DaoType.CHAT_RECORD_DAO);
                        testItem = recordDao.insertCharRecord(item);
                        conversationid = testItem.getConversionId();
                        Message msg = handler.obtainMessage();
                        msg.obj = testItem;
                        msg.what = 120;
                        msg.sendToTarget();
                        if (second > 10) {
                            FileSysParam param = new FileSysParam();
                            param.putParamValue("type", "chat");
                            param.putParamValue("localpaths", path);
                            VICFileStorage.upLoadResouse(NewSingleChatActivity.this.getApplicationContext(), param, new UploadStatusListener() {

                                @Override
                                public void onFailed(Exception e) {
                                    testItem.setRead(true);
                                    testItem.setSentState(0);
                                    requestUpdateSentState(testItem.getPackageId(), false);

                                }

                                @Override
                                public void onCompleted(String uploadUrl) {
                                    testItem.setUrl(uploadUrl);
                                    boolean ret = sendMessage(testItem);
                                    if (!ret) {
                                        testItem.setRead(true);
                                        testItem.setSentState(0);
                                        requestUpdateSentState(testItem.getPackageId(), false);
                                    }
                                }
                            });
                        } else {
                            boolean ret = sendMessage(testItem);
                            if (!ret) {
                                testItem.setRead(true);
                                testItem.setSentState(0);
                                requestUpdateSentState(testItem.getPackageId(), false);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }).start();

            listView.setSelection(listView.getCount() - 1);
        }

    }

    /*
     * 发送贴图消息
     *
     * @param stickerNo 贴图编号
     */
    private void sendSticker(final String stickerNo) {
        // Runs on the application's background runner: stores the sticker, sends it unless offline
        // (then it keeps state 0), and posts 120 to show it.
        Application.getInstance().runInBackground(new Runnable() {
            @Override
            public void run() {
                final MsgItem item = createStickerMessage(stickerNo);
                ChatRecordDao recordDao = (ChatRecordDao) DaoFactory.createInstance(Application.getContext(),
                        DaoFactory.DaoType.CHAT_RECORD_DAO);
                // A local, not the shared testItem field: doSendMsg sends a sticker and text in
                // one tap, and the text thread uses the field at the same time.
                MsgItem testItem;
                if (!AlrerexUtil.isNetworkAvailable(getBaseContext())) {
                    item.setSentState(0);
                    testItem = new MsgItem();
                    testItem = recordDao.insertCharRecord(item);
                    conversationid = testItem.getConversionId();
                } else {
                    testItem = new MsgItem();
                    testItem = recordDao.insertCharRecord(item);
                    conversationid = testItem.getConversionId();
                    boolean ret = sendMessage(testItem);
                    if (!ret) {
                        testItem.setRead(true);
                        testItem.setSentState(0);
                        requestUpdateSentState(testItem.getPackageId(), false);
                    }
                }
                Message msg1 = handler.obtainMessage();
                msg1.obj = testItem;
                msg1.what = 120;
                msg1.sendToTarget();
            }
        });
    }

    private static final int REQ_TAKEPHOTO = 101;
    private File mTakePhotoFile;

    /**
     * Loads the page of records older than msgTime. The first hasMore check runs on the calling
     * thread; when nothing is older, the header is hidden and the flag released. Otherwise a
     * worker loads the page, checks for more beyond its first item's date, reports unread friend
     * messages read, merges the page in front with insertTimeLineFromFront and swaps the result
     * into msgItems on the UI thread.
     */
    private void refreshPage(final long conversationId, final String msgTime) {
        final ChatRecordDao recordDao = (ChatRecordDao) DaoFactory.createInstance(Application.getContext(),
                DaoFactory.DaoType.CHAT_RECORD_DAO);
        boolean hasMore = recordDao.hasMoreChatRecord(conversationId, msgTime);
        if (!hasMore) {
            // hasMore is false on this branch, so the header is hidden.
            listView.setHeadVisible(hasMore ? 0 : View.GONE);
            isRefreshing = false;
        } else {
            Application.getInstance().runInBackground(new Runnable() {

                @Override
                public void run() {

                    boolean hasMore;
                    List<MsgItem> msgList = recordDao.requestChatRecordPage(conversationId, msgTime);
                    if (msgList.size() > 0) {
                        // The code treats the page's first item as its oldest, so its date becomes
                        // the cursor for the next check.
                        final String data = msgList.get(0).getDate();
                        hasMore = recordDao.hasMoreChatRecord(conversationId, data);
                        notifyFriendMsgRead(msgList);
                    } else {
                        hasMore = false;
                    }
                    final boolean finalHasMore = hasMore;
                    final List<MsgItem> newMsgItems = insertTimeLineFromFront(msgItems, msgList);
                    Application.getInstance().runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            msgItems.clear();
                            msgItems.addAll(newMsgItems);
                            adapter.notifyDataSetChanged();
                            listView.stopRefresh();
                            listView.setHeadVisible(finalHasMore ? 0 : View.GONE);
                            isRefreshing = false;
                        }
                    });
                }
            });
        }
    }

    /**
     * Walks msgItems from the newest end and burns each item whose package id is listed, stopping
     * once as many items as ids were found. Example: ids [a, b] with b last and a third from last:
     * b burns at the last index, a two steps earlier, and older rows are not visited.
     */
    private void removeBurnedMsgItem(List<String> burnedmsgIds) {
        if (burnedmsgIds == null || burnedmsgIds.size() == 0) { return; }
        int burnCount = 0;
        int i = msgItems.size() - 1;
        while (i >= 0 && burnCount < burnedmsgIds.size()) {
            MsgItem item = msgItems.get(i);
            if (burnedmsgIds.contains(item.getPackageId())) {
                burnAnimation(item, i, burnOut);
                burnCount++;
            }

            i--;
        }
    }

    /**
     * Marks the listed items as read by the friend and sent (state 1), collects the
     * burn-after-reading ones, then on the UI thread burns those and refreshes the list.
     */
    @Override
    public void onMessageReadStatusChanged(List<String> packageIds, boolean isRead) {
        final List<String> unburnedmsg = new ArrayList<String>();
        for (MsgItem item : msgItems) {
            if (packageIds.contains(item.getPackageId())) {
                item.setFriendReadMyMsg(isRead);
                item.setSentState(1);
                if ("1".equals(item.getMsgState())) {
                    // The collected list cannot grow past the number of reported ids, which ends
                    // the scan early.
                    if (unburnedmsg.size() >= packageIds.size()) {
                        break;
                    }
                    unburnedmsg.add(item.getPackageId());
                }

            }
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                removeBurnedMsgItem(unburnedmsg);
                adapter.notifyDataSetChanged();
            }
        });

    }

    /**
     * Shows the elapsed recording time as formatted by LxDateUtils.formatSeconds.
     */
    @Override
    public void onRecording(long secondTime) {
        String secondTest = LxDateUtils.formatSeconds((int) secondTime);
        timeTV.setText(secondTest);
    }

    /**
     * Only vibrates and shows a toast; nothing is sent here.
     */
    @Override
    public void onRecorderTimeOut(String audiopath, long secondTime) {
        AppInfoUtil.vibrate(100L);
        toast(R.string.msg_record_timeout);
    }

    /**
     * Resets the timer display and cancel hint; switchViewStyle restores the mode's mic image.
     */
    @Override
    public void onCancelRecorder() {
        timeTV.setBackgroundResource(R.drawable.lx_icon_record_close);
        switchViewStyle();
        timeTV.setText("00:00");
        cancelSend.setVisibility(View.GONE);
    }

    /**
     * Resets the timer and the mic image for the mode, then hands the file and duration to
     * sendVoice.
     */
    @Override
    public void onStopRecorder(String audiopath, long secondTime) {
        timeTV.setBackgroundResource(R.drawable.lx_icon_record_close);
        if (currentChatMode == ChatMode.NORMAL) {
            recordingImageview.setBackgroundResource(R.drawable.lx_voice_normal_03);
        } else {
            recordingImageview.setBackgroundResource(R.drawable.lx_btn_burn_voice_normal);
        }
        timeTV.setText("00:00");
        cancelSend.setVisibility(View.GONE);

        sendVoice(audiopath, secondTime);
    }

    /**
     * Switches the timer background and mic image to their recording state after calling
     * AlrerexCoreUiHelper.stopRecord.
     */
    @Override
    public void onStartRecord() {
        timeTV.setBackgroundResource(R.drawable.lx_icon_record_open);
        AlrerexCoreUiHelper.stopRecord();
        if (currentChatMode == ChatMode.NORMAL) {
            recordingImageview.setBackgroundResource(R.drawable.lx_voice_pressed_04);
        } else {
            recordingImageview.setBackgroundResource(R.drawable.lx_btn_burn_voice_press);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    private int previousPosition = 0;

    /**
     * Moves the enabled dot from previousPosition to the new page; the null check skips the update
     * when no dot exists at the old index.
     */
    @Override
    public void onPageSelected(int position) {
        if (express_spot_layout.getChildAt(previousPosition) != null) {
            express_spot_layout.getChildAt(previousPosition).setEnabled(false);
            express_spot_layout.getChildAt(position).setEnabled(true);
            previousPosition = position;
        }
    }

    /**
     * Adds one 10 by 10 dot with a left margin of 5 per page of the selected tab, all disabled,
     * then enables the first; tab switches clear the old dots before calling. Example: type 0 has
     * two grids, so two dots appear and the first is lit.
     */
    public void addpoint(int type) {
        if (type == 1) {
            for (int i = 0; i < pasterGrids.size(); i++) {
                view = new View(this);
                lp = new LayoutParams(10, 10);
                lp.leftMargin = 5;
                view.setLayoutParams(lp);
                view.setBackgroundResource(R.drawable.point_background);
                view.setEnabled(false);
                express_spot_layout.addView(view);
            }
        } else if (type == 2) {
            for (int i = 0; i < pasterGrids2.size(); i++) {
                view = new View(this);
                lp = new LayoutParams(10, 10);
                lp.leftMargin = 5;
                view.setLayoutParams(lp);
                view.setBackgroundResource(R.drawable.point_background);
                view.setEnabled(false);
                express_spot_layout.addView(view);
            }
        } else {
            for (int i = 0; i < grids.size(); i++) {
                view = new View(this);
                lp = new LayoutParams(10, 10);
                lp.leftMargin = 5;
                view.setLayoutParams(lp);
                view.setBackgroundResource(R.drawable.point_background);
                view.setEnabled(false);
                express_spot_layout.addView(view);
            }
        }
        if (express_spot_layout.getChildAt(0) != null) {
            express_spot_layout.getChildAt(0).setEnabled(true);
        }
    }

    /**
     * Refreshes the call icon for the friend's current network status.
     */
    @Override
    public void onFriendNetworkStatusChanged() {
        img_btn_tel.setImageResource(FriendNetworkStatusMamager.getTelSingleDrawableForChat(frienduserid, this));
    }

    /**
     * Sends a shared text as a text message and shared files as pictures; either part may be
     * absent.
     */
    private void sentShareMsg() {
        if (shareobj != null) {
            if (!TextUtils.isEmpty(shareobj.content)) {
                new WriteToDbAndSendThread(shareobj.content, MsgType.TEXT).start();

            }

            if (shareobj.files != null && shareobj.files.size() > 0) {
                sendImageMessage(shareobj.files);
            }
        }
    }

    /**
     * Finds the visible row whose R.id.about_relaLayout tag holds the item's package id. An
     * off-screen item is just dropped from the list; a visible row plays the burn frames over a
     * fade-in before the item is deleted.
     */
    @SuppressLint("NewApi")
    public void burnAnimation(final MsgItem msgItem, int index, int type) {

        View tempView = null;

        View burnView = null;
        int count = listView.getChildCount();
        for (int i = 0; i < count; i++) {
            View childView = listView.getChildAt(i);
            String packageId = (String) childView.getTag(R.id.about_relaLayout);

            // Package ids are compared as strings, and rows without the tag are skipped.
            if (!TextUtils.isEmpty(packageId) && packageId.equals(String.valueOf(msgItem.getPackageId()))) {
                burnView = childView;
                break;
            }
        }

        if (burnView == null) {
            removeMsgItem(msgItem.getPackageId());
        } else {
            tempView = burnView;
            final ImageView otrAnimationView = (ImageView) tempView.findViewById(R.id.burn_view);
            View burnType = tempView.findViewById(R.id.burn_type_icon);
            // Clears the burn icon and the view background so the frame animation shows alone.
            burnType.setBackgroundResource(0);
            otrAnimationView.setImageResource(R.drawable.ort_animation);
            otrAnimationView.setBackgroundResource(0);
            AnimationDrawable frameAnimation = (AnimationDrawable) otrAnimationView.getDrawable();
            Animation fadeIn = AnimationUtils.loadAnimation(getBaseContext(), R.anim.fade_in);
            otrAnimationView.startAnimation(fadeIn);
            frameAnimation.start();
            Animation fadeOutAnimation = AnimationUtils.loadAnimation(getBaseContext(), R.anim.fade_out);
            fadeOutAnimation.setAnimationListener(new AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {

                    otrAnimationView.setImageDrawable(null);
                    ChatRecordDao recordDao = (ChatRecordDao) DaoFactory.createInstance(Application.getContext(),
                            DaoFactory.DaoType.CHAT_RECORD_DAO);
                    recordDao.deleteOneChatRecord(msgItem.getConversionId(), msgItem.getMsgItemId());
                    removeMsgItem(msgItem.getPackageId());
                }
            });

            // 1800 ms after starting, clears the image and background, deletes the record by
            // conversation and msgItemId, and removes the item from the list.
            tempView.postDelayed(new Runnable() {

                @Override
                public void run() {
                    otrAnimationView.setImageDrawable(null);
                    otrAnimationView.setBackgroundResource(0);
                    ChatRecordDao recordDao = (ChatRecordDao) DaoFactory.createInstance(Application.getContext(),
                            DaoFactory.DaoType.CHAT_RECORD_DAO);
                    recordDao.deleteOneChatRecord(msgItem.getConversionId(), msgItem.getMsgItemId());
                    removeMsgItem(msgItem.getPackageId());

                }
            }, 1800);

        }

    }

    /**
     * Removes the newest item with the given package id and refreshes the adapter; empty and
     * unknown ids change nothing.
     */
    private void removeMsgItem(String packageId) {
        if (TextUtils.isEmpty(packageId)) { return; }

        for (int i = msgItems.size() - 1; i >= 0; i--) {
            MsgItem item = msgItems.get(i);
            if (packageId.equals(item.getPackageId())) {
                msgItems.remove(i);
                adapter.notifyDataSetChanged();
                break;
            }
        }

    }

    /**
     * Carries one message id into the delayed receipt check posted on mHandler.
     */
    private class CheckReceiptTimeoutRunnable implements Runnable {

        private String mCheckMsgId;

        private CheckReceiptTimeoutRunnable(String msgId) {
            mCheckMsgId = msgId;
        }

        @Override
        public void run() {
            checkAndUpdateChatRecordSentTimeout(mCheckMsgId);
        }
    }

    public void requestCheckMsgItemReceiptTimeout(String msgItemId) {
        LxLog.d("CHECK-RECEIPT-TIMEOUT", "request checking msgId: " + msgItemId);
        // Check after 60 seconds
        mHandler.postDelayed(new CheckReceiptTimeoutRunnable(msgItemId), CHECK_RECEIPT_TIMEOUT_DELAY);
    }

    /**
     * Runs on the UI thread when the delay ends. Only an item still listed and still in state 2 is
     * marked failed; states 1 and 0 are left as they are, and an item no longer listed is ignored.
     */
    private void checkAndUpdateChatRecordSentTimeout(String msgId) {
        LxLog.d("CHECK-RECEIPT-TIMEOUT", "check sent message: id" + msgId);
        MsgItem item = findMsgItem(msgId);
        if (item != null) {
            int sentState = item.getSentState();
            LxLog.d("CHECK-RECEIPT-TIMEOUT", "message state: " + MsgItem.sentStateToString(sentState));
            if (sentState == 2) {
                LxLog.d("CHECK-RECEIPT-TIMEOUT", "no receipt for message: " + item.msgItemId);
                updateChatRecordSentSuccess(msgId, false);
            } else {
                LxLog.d("CHECK-RECEIPT-TIMEOUT",
                        "skip done message: " + item.msgItemId + ", state: " + MsgItem.sentStateToString(sentState));
            }
        }
    }

    /**
     * Carries an id and outcome to updateChatRecordSentSuccess through mHandler.
     */
    private class UpdateReceiptRunnable implements Runnable {

        private String mCheckMsgId;
        private boolean mSentSuccess;

        private UpdateReceiptRunnable(String msgId, boolean success) {
            mCheckMsgId = msgId;
            mSentSuccess = success;
        }

        @Override
        public void run() {
            updateChatRecordSentSuccess(mCheckMsgId, mSentSuccess);
        }
    }

    /**
     * Worker threads call this; posting to mHandler hands the update to the UI thread, from where
     * updateChatRecordSentSuccess moves the database write into the background.
     */
    private void requestUpdateSentState(String msgId, boolean success) {
        mHandler.post(new UpdateReceiptRunnable(msgId, success));
    }

    /**
     * Writes the sent status to the database first, then, if the item is listed, marks it read in
     * the database and in memory, sets state 1 or 0 and refreshes the adapter on the UI thread.
     * The id may be a package id or a database id, as findMsgItem accepts both.
     */
    private void updateChatRecordSentSuccess(final String msgIdOrPackageId, final boolean success) {
        LxLog.d("RECV-RECEIPT", "update sent message: id" + msgIdOrPackageId + ", success = " + success);
        Application.getInstance().runInBackground(new Runnable() {
            @Override
            public void run() {
                ChatRecordDao recordDao = (ChatRecordDao) DaoFactory.createInstance(Application.getContext(),
                        DaoFactory.DaoType.CHAT_RECORD_DAO);
                recordDao.updateChatRecordSentStatus(msgIdOrPackageId, success);
                final MsgItem item = findMsgItem(msgIdOrPackageId);
                if (item != null) {
                    recordDao.updateChatRecordReadStatus(item.conversionId, msgIdOrPackageId, true);
                    item.setRead(true);
                    item.setSentState(success ? 1 : 0);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            adapter.notifyDataSetChanged();
                        }
                    });
                }
            }
        });
    }

    /**
     * Searches from the newest item, matching the package id or msgItemId as a string; returns
     * null when nothing matches.
     */
    private MsgItem findMsgItem(String msgIdOrPackageId) {
        if (msgItems != null) {
            int N = msgItems.size();
            for (int i = N - 1; i >= 0; i--) {
                MsgItem item = msgItems.get(i);
                if (item.getPackageId().equals(msgIdOrPackageId) || String.valueOf(item.msgItemId).equals(msgIdOrPackageId)) { return item; }
            }
        }
        return null;
    }

    /**
     * Last "already collected" toast, kept so the next notice can cancel it.
     */
    private Toast mLastNotifyFavoriteAlreayExistedToast = null;

    /**
     * Cancels the previous toast before showing a new one, so repeated notices replace each other
     * instead of queueing.
     */
    private Runnable mNotifyFavoriteAlreayExistedRunnable = new Runnable() {
        @Override
        public void run() {
            if (mLastNotifyFavoriteAlreayExistedToast != null) {
                mLastNotifyFavoriteAlreayExistedToast.cancel();
            }

            mLastNotifyFavoriteAlreayExistedToast = Toast.makeText(NewSingleChatActivity.this,
                    getResources().getString(R.string.favorite_already_existed), Toast.LENGTH_SHORT);
            mLastNotifyFavoriteAlreayExistedToast.show();
        }
    };

    /**
     * Created during construction on the UI thread; the load callback, receipt checks, sent-state
     * updates and the favorite toast all run through it.
     */
    private Handler mHandler = new Handler();

    private Handler handlers = new Handler();

    /**
     * Removing before posting collapses several calls made before the handler runs into one toast.
     */
    private void notifyFavoriteAlreadyExisted() {
        mHandler.removeCallbacks(mNotifyFavoriteAlreayExistedRunnable);
        mHandler.post(mNotifyFavoriteAlreayExistedRunnable);
    }

    /**
     * Called from onDestroy so no pending toast shows after the screen is gone.
     */
    private void cancelNotifyFavoriteAlreadyExisted() {
        mHandler.removeCallbacks(mNotifyFavoriteAlreayExistedRunnable);
        if (mLastNotifyFavoriteAlreayExistedToast != null) {
            mLastNotifyFavoriteAlreayExistedToast.cancel();
            mLastNotifyFavoriteAlreayExistedToast = null;
        }
    }

    /**
     * Copies the long-pressed item's content: below API 11 the older text clipboard gets the
     * trimmed text, newer versions store the untrimmed text as plain ClipData labelled "label".
     */
    @SuppressLint("NewApi")
    private void copyMessageToClipboard() {
        if (Application.SDK_INT < 11) {
            ClipboardManager mClipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            mClipboardManager.setText(msgItems.get(position).getContent().trim());
        } else {

            android.content.ClipboardManager mClipboardManager = (android.content.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData mData = ClipData.newPlainText("label", msgItems.get(position).getContent());
            mClipboardManager.setPrimaryClip(mData);
        }
    }

    /**
     * Passes the friend id and name, the content, the whole item and the audio key to
     * ForwardToOthersActivity.
     */
    private void forwardMsgToOther() {
        Intent mIntent = new Intent(this, ForwardToOthersActivity.class);
        mIntent.putExtra("frienduserId", frienduserid);
        mIntent.putExtra("frienduseName", friendusername);
        mIntent.putExtra("content", currentMsgItem.getContent());
        mIntent.putExtra("msgItem", currentMsgItem);
        mIntent.putExtra("audio_key", key);
        startActivity(mIntent);
    }

    /**
     * Deletes the long-pressed record from the database on a worker thread, then asks the UI
     * thread to remove the row (126 with position in arg1) and refresh (121). Both go to the same
     * handler in that order, so the refresh sees the removal.
     */
    class DeleteMsgThread extends Thread {

        MsgType type;

        public DeleteMsgThread(MsgType type) {
            super();
            this.type = type;
        }

        @Override
        public void run() {
            // position is the index saved at the long press; an index past the end means the list
            // shrank and nothing is deleted.
            if (position <= msgItems.size() - 1) {
                ChatRecordDao recordDao = (ChatRecordDao) DaoFactory.createInstance(Application.getContext(),
                        DaoFactory.DaoType.CHAT_RECORD_DAO);
                recordDao.deleteOneChatRecord(conversationid, msgItems.get(position).getMsgItemId());
                if (type.equals(MsgType.AUDIO)) {
                    String path = currentMsgItem.getContent();
                    String spilt[] = path.split("\\|");
                    handler.obtainMessage(126, position, 0).sendToTarget();
                    Message msg1 = handler.obtainMessage();
                    msg1.what = 121;
                    msg1.sendToTarget();
                }

                else {
                    handler.obtainMessage(126, position, 0).sendToTarget();
                    Message msg1 = handler.obtainMessage();
                    msg1.what = 121;
                    msg1.sendToTarget();

                }
            }

        }

    }

    /**
     * Returns true only when the named file existed and was deleted; an empty name or a missing
     * file gives false.
     */
    public static boolean deleteAudio(String fileName) {
        if (!TextUtils.isEmpty(fileName)) {
            File audioFile = new File(fileName);
            if (audioFile.exists()) { return audioFile.delete(); }
        }
        return false;
    }

    /**
     * Worker that stores a text or draft: TEXT is stored and sent, or stored as failed when
     * offline, and shown through 120; TEXT_DRAFT is only stored with state 2, neither shown nor
     * sent, for onChatInfoLoaded to restore next time.
     */
    class WriteToDbAndSendThread extends Thread {
        String content;
        MsgType msgType;

        public WriteToDbAndSendThread(String content, MsgType msgType) {
            super();
            this.content = content;
            this.msgType = msgType;
        }

        @Override
        public void run() {
            handler.sendEmptyMessage(123);
            ChatRecordDao recordDao = (ChatRecordDao) DaoFactory.createInstance(Application.getContext(),
                    DaoFactory.DaoType.CHAT_RECORD_DAO);
            switch (msgType) {
                case TEXT:
                    final MsgItem textitem = createTextMessage(content, MsgType.TEXT);
                    // Offline the message is stored with state 0 and shown, but not sent.
                    if (!AlrerexUtil.isNetworkAvailable(getBaseContext())) {
                        textitem.setSentState(0);
                        testItem = new MsgItem();
                        testItem = recordDao.insertCharRecord(textitem);
                        conversationid = testItem.getConversionId();
                    } else {
                        testItem = new MsgItem();
                        testItem = recordDao.insertCharRecord(textitem);
                        conversationid = testItem.getConversionId();
                        boolean ret = sendMessage(testItem);
                        if (!ret) {
                            testItem.setRead(true);
                            testItem.setSentState(0);
                            requestUpdateSentState(testItem.getPackageId(), false);
                        }
                    }
                    Message msg1 = handler.obtainMessage();
                    msg1.obj = testItem;
                    msg1.what = 120;
                    msg1.sendToTarget();
                    break;
                case TEXT_DRAFT:

                    MsgItem item = createTextMessage(content, MsgType.TEXT_DRAFT);
                    item.setSentState(2);

                    testItem = new MsgItem();
                    testItem = recordDao.insertCharRecord(item);
                    break;
                default:
                    break;
            }

        }

    }

    /**
     * Number of onChatInfoLoaded runs; the forwarded send runs only when it is 1.
     */
    private int count = 0;
    private int actionIndex = -1;
    private int staticId = -1;

    /**
     * key holds the storage key built for a forwarded voice message and is passed on as
     * "audio_key" by forwardMsgToOther.
     */
    String key = "", filename = "";
    /**
     * Created on the UI thread with the activity, so worker threads use it to reach the UI. 120
     * appends msg.obj, refreshes and scrolls to the end. 121 only refreshes after msgItems was
     * changed elsewhere. 122 resets the bottom buttons. 123 adds a day line (setNowTime) and 126
     * removes the item at msg.arg1, for worker threads, as only the UI thread may change the list.
     * 124 appends msg.obj and closes the recording panel. 99, 125 and 130 show toasts.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(android.os.Message msg) {
            LxLog.d("PIC", "msg.what:" + msg.what);
            switch (msg.what) {
                case 99:
                    Toast.makeText(NewSingleChatActivity.this, R.string.msg_collect_success, Toast.LENGTH_SHORT).show();
                    break;
                case 120:// 给adapter赋值
                    int i = msgItems.size();
                    LxLog.d("PIC", "handler120--->notifyDataSetChanged() before msgItems.size: " + i);
                    msgItems.add((MsgItem) msg.obj);

                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }

                    listView.setSelection(listView.getCount() - 1);
                    singlechat_ll_bottom.setVisibility(View.VISIBLE);
                    LxLog.d("PIC", "handler120--->notifyDataSetChanged() after  msgItems.size: " + msgItems.size());
                    break;
                case 121:
                    LxLog.d("PIC", "handler121--->notifyDataSetChanged() before msgItems.size: " + msgItems.size());
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                    listView.setSelection(listView.getCount() - 1);
                    singlechat_ll_bottom.setVisibility(View.VISIBLE);
                    LxLog.d("PIC", "handler121--->notifyDataSetChanged() after  msgItems.size: " + msgItems.size());
                    break;
                case 123:
                    setNowTime(msgItems);
                    break;
                case 126:
                    msgItems.remove(msg.arg1);
                    break;
                case 122:
                    pasterRelativeLayout.setVisibility(View.GONE);
                    mBtnQuickVoice.setVisibility(View.VISIBLE);
                    mBtnKeyBoard.setVisibility(View.GONE);
                    mBtnSendMsg.setVisibility(View.GONE);
                    break;
                case 124:
                    msgItems.add((MsgItem) msg.obj);
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                    recordingRelayout.setVisibility(View.GONE);
                    mBtnQuickVoice.setVisibility(View.VISIBLE);
                    mBtnKeyBoard.setVisibility(View.GONE);
                    mBtnSendMsg.setVisibility(View.GONE);
                    LxLog.d("Broadcast", "handler--->notifyDataSetChanged()");
                    break;
                case 125:
                    Toast.makeText(NewSingleChatActivity.this, R.string.toast_video_larger, Toast.LENGTH_SHORT).show();
                    break;
                case 130:
                    Toast.makeText(NewSingleChatActivity.this, R.string.toast_cm, Toast.LENGTH_SHORT).show();
                    break;

                default:
                    break;
            }
        }

    };

    /**
     * Set while a pull-down refresh runs, so a second pull is ignored until refreshPage clears it.
     */
    private boolean isRefreshing = false;

    /**
     * 列表为空时添加当前时间线；与最后一条消息不在同一天时追加时间线
     */
    private List<MsgItem> setNowTime(List<MsgItem> arrayList) {
        long currentTime;

        if (arrayList.size() <= 0) {
            MsgItem item = new MsgItem();
            item.setUserId("");
            item.setContent("");
            item.setType(MsgType.TIME_LINE);
            currentTime = System.currentTimeMillis();
            item.setDate(String.valueOf(currentTime));
            arrayList.add(item);
        } else {
            currentTime = System.currentTimeMillis();
            long lastTime = Long.parseLong(arrayList.get(arrayList.size() - 1).getDate());
            // Compares calendar days in the default time zone. When the clock reads at or before
            // the last item's time, nothing is added. The added line carries the current time.
            // Callers run this before the new message is appended, directly or, from worker
            // threads, through handler message 123 ahead of 120, so the separator lands in front.
            if (currentTime > lastTime) {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                String currentTime1 = sdf.format(new Date(currentTime));
                String lastTime1 = sdf.format(new Date(lastTime));
                if (!currentTime1.equals(lastTime1)) {
                    MsgItem item = new MsgItem();
                    item.setUserId("");
                    item.setContent("");
                    item.setType(MsgType.TIME_LINE);
                    item.setDate(String.valueOf(currentTime));
                    arrayList.add(item);
                }

            }

        }
        return arrayList;

    }

    /**
     * Puts an older page in front of the current list, each with its own day lines. If the page's
     * last item and the current first row fall on the same day and that row is a time line, the
     * row is dropped so the day is not announced twice. Example: page [TL(D), m1(D)] before
     * current [TL(D), m2(D)] gives [TL, m1, m2].
     */
    private List<MsgItem> insertTimeLineFromFront(List<MsgItem> hasTimeLineItems, List<MsgItem> newMsgItems) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        List<MsgItem> tempTimeLineItems = new ArrayList<MsgItem>();
        List<MsgItem> newTimeLineItems = insertTimeLine(newMsgItems);
        if (hasTimeLineItems != null && hasTimeLineItems.size() > 0 && newTimeLineItems != null && newTimeLineItems.size() > 0) {
            MsgItem currentMsgItemTop = hasTimeLineItems.get(0);
            MsgItem newMsgItemTail = newTimeLineItems.get(newTimeLineItems.size() - 1);
            String newItemDate = sdf.format(new Date(Long.parseLong(newMsgItemTail.getDate())));
            String currentItemDate = sdf.format(new Date(Long.parseLong(currentMsgItemTop.getDate())));
            if (currentItemDate.equals(newItemDate) && currentMsgItemTop.getType() == MsgType.TIME_LINE) {
                hasTimeLineItems = hasTimeLineItems.subList(1, hasTimeLineItems.size());
            }
        }
        tempTimeLineItems.addAll(newTimeLineItems);
        tempTimeLineItems.addAll(hasTimeLineItems);
        return tempTimeLineItems;
    }

    /**
     * Copies the items into a new list with a TIME_LINE before the first message of each new day,
     * dated like that message. Existing time lines pass through without another in front but still
     * set the current day. Example: messages on days D, D, E give TL, m1, m2, TL, m3; null or
     * empty input gives an empty list.
     */
    private List<MsgItem> insertTimeLine(List<MsgItem> rawMsgItems) {
        List<MsgItem> temMsgItems = new ArrayList<MsgItem>();

        if (rawMsgItems != null && rawMsgItems.size() > 0) {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            String beforeMsgItemTime = null;

            for (int i = 0; i < rawMsgItems.size(); i++) {

                MsgItem currentitem = rawMsgItems.get(i);
                String currentItemDate = sdf.format(new Date(Long.parseLong(currentitem.getDate())));
                if (!currentItemDate.equals(beforeMsgItemTime) && currentitem.getType() != MsgType.TIME_LINE) {
                    MsgItem timelineitem = new MsgItem();
                    timelineitem.setType(MsgType.TIME_LINE);
                    timelineitem.setDate(currentitem.getDate());
                    temMsgItems.add(timelineitem);
                }
                beforeMsgItemTime = currentItemDate;
                temMsgItems.add(currentitem);
            }
        }
        return temMsgItems;
    }

    /**
     * Saves unsent text as a draft, stops shared playback, clears the static friend ids, removes
     * the four listeners and cancels any pending favorite toast.
     */
    @Override
    protected void onDestroy() {
        LxLog.d("CARD", "NewSingleChatActivity----------------->onCreate()");
        String text_draft = et_message.getText().toString();
        if (!TextUtils.isEmpty(text_draft)) {

            // The draft thread keeps running after the screen is gone and stores the text for
            // onChatInfoLoaded to restore.
            new WriteToDbAndSendThread(text_draft, MsgType.TEXT_DRAFT).start();
        }
        msgItems.clear();
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
        }
        if (isNotification) {
            isNotification = false;
        } else {
            FRIENDID = "";
            frienduserid = "";
        }

        FRIENDID = "";
        frienduserid = "";
        VICSingleChatManager.removeMessagedListener(this);
        VICReceiptManager.removeMessageReceiptListener(this);
        VICPushMessageNotifyManager.removeMessageReadStatusListener(this);
        FriendNetworkStatusMamager.removeNetworkStatusChangedListener(this);
        cancelNotifyFavoriteAlreadyExisted();
        super.onDestroy();
    }

    /**
     * Calls disable(true) on the proximity sensor manager, stops recording, sets
     * GlobalVar.canRecordPlay to false and sets isOnPauseCalled, so incoming messages wait in
     * unReadMsgItems for a read report on resume.
     */
    @Override
    protected void onPause() {
        LxLog.d("XMPP", "onPause()");
        if (AlrerexCoreUiHelper.getmProximitySensorManager()!=null) {
            AlrerexCoreUiHelper.getmProximitySensorManager().disable(true);
        }

        AlrerexCoreUiHelper.stopRecord();
        GlobalVar.canRecordPlay = false;// 停止播放
        isOnPauseCalled = true;

        super.onPause();
    }
}
