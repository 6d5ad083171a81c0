/*
 * Runs a full-screen voice call screen for three cases: a one-to-one outgoing call, an incoming
 * call already held by the SIP core, and a group conference call that is requested through a
 * network API. onCreate reads the intent extras, wakes and unlocks the screen, and registers for
 * Linphone call state callbacks. It then picks a path from the number of ids in KEY_UIDS and from
 * the call-in flag. Later state changes are posted to the UI thread and drive the status text, the
 * duration counter and a delayed finish. While paused, the screen keeps notification 101 up so the
 * user can get back to the call, and the static isCallingConferenceCall flag is shared between
 * instances.
 */
package com.alrerex.mobile.activity;

import android.annotation.SuppressLint;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.os.Vibrator;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melrarel.LinphoneManager;
import com.melrarel.LinphoneUtils;
import com.alrerex.group.dynamic.interfaces.ReslultListener;
import com.alrerex.mobile.Application;
import com.alrerex.mobile.R;
import com.alrerex.mobile.common.LxLog;
import com.alrerex.mobile.dataprovider.WhisperDataPrivoder;
import com.alrerex.mobile.dataprovider.db.Club;
import com.alrerex.mobile.dataprovider.entity.FriendResultVO;
import com.alrerex.mobile.dataprovider.entity.RequestParams;
import com.alrerex.mobile.dataprovider.entity.ResponseResult;
import com.alrerex.mobile.dataprovider.network.ResponseListener;
import com.alrerex.mobile.dataprovider.xmpp.club.ClubMessageUtil;
import com.alrerex.mobile.util.AddFriendUtil;
import com.alrerex.mobile.util.AppInfoUtil;
import com.alrerex.mobile.util.IOUtils;
import com.alrerex.mobile.util.ProximitySensorManager;
import com.alrerex.mobile.util.StackBlurManager;
import com.alrerex.mobile.util.TimeRender;
import com.alrerex.mobile.util.UserInfoUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.util.List;

import org.linphone.LinphoneSimpleListener;
import org.linphone.core.LinphoneAddress;
import org.linphone.core.LinphoneCall;
import org.linphone.core.LinphoneCall.State;
import org.linphone.core.LinphoneCore;
import org.linphone.mediastream.video.capture.hwconf.Hacks;

import roboguice.inject.InjectView;

/**
 * Registered as a call state listener with LinphoneManager in onCreate and removed in onDestroy.
 * As a ProximitySensorAware it blanks the screen through an overlay while something is near the
 * sensor.
 */
@SuppressLint("NewApi")
public class OutCommingActivity extends LxBaseActivity implements
		LinphoneSimpleListener.LinphoneOnCallStateChangedListener,
		ProximitySensorManager.ProximitySensorAware {
	/**
	 * Intent extra keys read by canCalling, initData and initView. KEY_UIDS holds a
	 * comma-separated id list, and more than one id selects the conference path in onCreate.
	 */
	public static final String KEY_UIDS = "uid";
	public static final String KEY_TEL = "tel";
	public static final String KEY_NAME = "name";
	public static final String KEY_IS_CALL_IN = "call_in";
	public static final String KEY_CLUB_ID = "club_id";
	public static final String KEY_CLUB_NAME = "club_name";
	public static final String KEY_CLUB_ICON_URL = "club_icon_url";
	public static final String KEY_SIP_DEMAINS = "sip_demains";
	/**
	 * A near reading hides the screen after 100 ms and a far reading shows it again after 500 ms.
	 * Each new reading cancels whichever change is still pending.
	 */
	private static final long PROXIMITY_BLANK_DELAY_MILLIS = 100;

	private static final long PROXIMITY_UNBLANK_DELAY_MILLIS = 500;

	private boolean isConnected = false;

	/**
	 * Set from the KEY_IS_CALL_IN extra in initView, which runs before onCreate branches on it.
	 * Cleared again in onDestroy.
	 */
	private boolean isCallingIn = false;
	public static final int MAX_RECALL_TIME = 1;
	private int reCallingTimes = 0;
	/**
	 * Main-thread handler for the one-second duration tick, the 10-second conference timeout and
	 * the 5-second delayed finish. stopRecordTime removes only the tick.
	 */
	private Handler mHandle = new Handler();
	/**
	 * Posts and cancels the ongoing call notification, which always uses id 101.
	 */
	private NotificationManager mNotificationManager;
	// 用户名
	private TextView mUserName;
	// 用户头像
	private ImageView mUserHeader;
	@InjectView(R.id.img_signalstatus)
	private ImageView img_signalstatus;
	@InjectView(R.id.tv_network_status)
	private TextView tv_network_status;
	@InjectView(R.id.img_calling)
	private ImageView img_calling;
	// 当前状态
	private TextView mCurrentStatus;
	// 停止通话按钮
	private RelativeLayout stopCallingView;
	@InjectView(R.id.group_call_prompt)
	private View mGroupCallPromptContainer;
	// 普通连接父容器
	private View mNormalConnectContainer;
	// 错误连接时容器
	private View mErrConnectContainer;
	// 正常连接时视图拨号的切换按钮
	private View mTelNormalBtn;
	// 正常通话时静音视图
	private CheckBox mMuteBtn;
	// 正常通话时免提视图
	private CheckBox mSpeakerBtn;
	// 模糊背景图片
	private ImageView img_vague;
	/**
	 * Copied from the core in initView and passed back to toggleSpeaker in onDestroy, so the
	 * speaker state seen on opening is applied again on close.
	 */
	private boolean isSpeakerEnable = false;
	// 是否开启静音
	private boolean isMicEnable = true;
	/**
	 * Set in onPause and cleared in onResume. showNotification posts only while this is true.
	 */
	private boolean onPaused = false;
	// 经过高斯模糊算法的位图处理后的位图资源
	private StackBlurManager mStackBlurManager;
	private String uid;
	private String mTelNum;
	private String name;
	// 当前通话的位图数据
	private Bitmap mUserBitmap = null;
	// 判断是否正在通话,用于oncreat中
	private boolean isCalling = false;
	private AudioManager mAudioManager;
	private Vibrator mVibrator;
	private MediaPlayer mRingerPlayer;
	/**
	 * Set in initData whenever the uid string or the club id is non-empty.
	 */
	private boolean isConferenceCall = false;

	/**
	 * Holds the first call found in doCallingIn and is then overwritten by every state change.
	 * Conference-path status updates pass null.
	 */
	private LinphoneCall mCall;
	/**
	 * Both locks are taken in unlock() and given back by releaseLock() in onDestroy.
	 */
	private KeyguardManager.KeyguardLock mKeyguardLock;
	private PowerManager.WakeLock mWakeLock;
	@InjectView(R.id.normal_container)
	private View viewContainer;
	@InjectView(R.id.user_head_bg)
	private ImageView mUserHeaderBg;

	/**
	 * Filled from the extras in initData. A non-empty mClubId switches the mute and speaker
	 * buttons to the club drawables.
	 */
	private String mSipDomain;
	private String mClubId;
	private String mClubName;
	private String mClubIconUrl;
	// 是否正在进行群组通话
	public static boolean isCallingConferenceCall = false;
	@InjectView(R.id.rela_network_status)
	private RelativeLayout rela_network_status;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features and flags are set here, before setContentView, because
		// requestWindowFeature has to run before content is added.
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.out_coming_view_two);
		Bundle extras = getIntent().getExtras();
		isCalling = getIntent().getBooleanExtra("isCalling", false);
		// Continues when there are no extras, when reopened from the notification, or when
		// canCalling finds a call-in flag or ids. Anything else finishes at once.
		if (extras == null || isCalling || canCalling()) {
			unlock();
			LinphoneManager.addListener(this);
			// initData must run before the branch below because it fills uid. initView must run
			// before every do* method because those methods write to the views it looks up.
			initData();
			initView();
			if (!isCalling) {
				// Example: uid "a,b" splits into 2 parts and starts a conference. uid "a" with the
				// call-in flag false places an outgoing call.
				if (!TextUtils.isEmpty(uid)
						&& (uid.split(",").length > 1)) {
					doStartConferenceCall();
				} else if (isCallingIn) {
					doCallingIn();
				} else {
					doCallingOut();
				}
			}

			// Club calls use the lxincomingcall drawable on both toggles, and other calls use the
			// checkbox selector.
			if (!TextUtils.isEmpty(mClubId)) {
				mMuteBtn
						.setBackgroundResource(R.drawable.lxincomingcall);
				mSpeakerBtn
						.setBackgroundResource(R.drawable.lxincomingcall);
			} else {
				mMuteBtn
						.setBackgroundResource(R.drawable.out_coming_view_checkbox_selector);
				mSpeakerBtn
						.setBackgroundResource(R.drawable.out_coming_view_checkbox_selector);
			}
			// Created only after setContentView, because the listener looks up the R.id.blank
			// overlay. Audio is routed to Bluetooth through LinphoneManager at the end of setup.
			mProximitySensorManager = new ProximitySensorManager(this, mProximitySensorListener);
			enableProximitySensor();
			LinphoneManager.getInstance().routeAudioToBluetooth();

		} else {
			finish();
		}

	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if (isCallingConferenceCall) {
			mHandle.removeCallbacks(finishCallViewRunnable);
			stopRinging();	
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		onPaused = false;
		// The screen is visible again, so the ongoing notification is removed.
		mNotificationManager.cancel(101);
	}
	
	/**
	 * Posted for 10 seconds by doStartConferenceCall. It is removed on an error reply, on a
	 * request failure, or in onNewIntent during an accepted conference.
	 */
	private Runnable finishCallViewRunnable = new Runnable() {
		
		@Override
		public void run() {
			finish();
		}
	};
	@Override
	protected void onPause() {
		// onPaused has to be set before showNotification, because that method posts only while the
		// flag is true.
		onPaused = true;
		showNotification();
		super.onPause();
	}

	private void showNotification() {		
		// Also called on every duration tick and every state change. Reusing id 101 and
		// FLAG_UPDATE_CURRENT replaces the one notification instead of stacking new ones.
		if (onPaused && !isFinishing()) {
			Intent resultIntent = new Intent(this, OutCommingActivity.class);
			resultIntent.addFlags(
					Intent.FLAG_ACTIVITY_NEW_TASK |
					Intent.FLAG_ACTIVITY_SINGLE_TOP |
					Intent.FLAG_ACTIVITY_CLEAR_TOP);
			// Tells onCreate, if a new instance is created, that a call is already running.
			resultIntent.putExtra("isCalling", true);
			
			final PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
					resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			String currentStatus;
			// When the error container is showing, its err_msg text is used as the notification
			// body instead of the normal status line.
			if (mErrConnectContainer.getVisibility() == View.VISIBLE) {
				TextView mErrText = (TextView) mErrConnectContainer
						.findViewById(R.id.err_msg);
				currentStatus = mErrText.getText().toString();
			} else {
				currentStatus = mCurrentStatus.getText().toString();
			}
			NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
					this).setLargeIcon(mUserBitmap)
					.setSmallIcon(R.drawable.conf_unhook)
					.setContentTitle(mUserName.getText().toString())
					.setContentText(currentStatus)
					.setContentIntent(pendingIntent);
			// setPriority(1) is the high priority level, and it is set only on API 16 and above.
			// FLAG_NO_CLEAR keeps the notification from being removed by a clear-all.
			if (Build.VERSION.SDK_INT >= 16) {
			    mBuilder.setPriority(1);
			}
			Notification notification = mBuilder.build();
			notification.flags |= Notification.FLAG_NO_CLEAR;
			mNotificationManager.notify(101,
					notification);

		}
	}

	/**
	 * Returns true only when the extras carry the call-in flag or a non-empty uid string. Missing
	 * extras give false.
	 */
	private boolean canCalling() {
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		if (bundle != null) {
			boolean isCallingIn = bundle.getBoolean(KEY_IS_CALL_IN, false);
			String uids = bundle.getString(KEY_UIDS);
			bundle.getString(KEY_CLUB_ID);
			if (isCallingIn || !TextUtils.isEmpty(uids))
				return true;
		}
		return false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Volume keys go first to LinphoneUtils.onKeyVolumeAdjust, and a true result consumes the
		// event. The back key is then offered to onKeyBackGoHome.
		if (LinphoneUtils.onKeyVolumeAdjust(keyCode))
			return true;
		if (LinphoneUtils.onKeyBackGoHome(this, keyCode, event))
			return true;
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		// Clean-up order: release the wake and keyguard locks, unregister from call events, remove
		// the notification, put back the saved mute and speaker state, then stop the proximity
		// sensor, ringback and timer.
		super.onDestroy();
		releaseLock();
		LinphoneManager.removeListener(this);
		mNotificationManager.cancel(101);
		isCallingIn = false;
		toggleMicro(isMicEnable);
		toggleSpeaker(isSpeakerEnable);
		disableProximitySensor(false);
		stopRinging();
		stopRecordTime();
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}

	@SuppressLint("NewApi")
	@Override
	public void onBackPressed() {

	}

	private void initView() {
		// 获取是否为呼入或者呼出的信息
		Bundle extras = getIntent().getExtras();
		// With no extras and no reopen flag there is nothing to show, so it toasts and finishes.
		// onCreate still runs the rest of its setup afterwards.
		if (extras != null) {
			isCallingIn = extras.getBoolean(KEY_IS_CALL_IN, false);
		} else if (!isCalling) {
			toast(R.string.msg_user_not_found);
			finish();
		}

		mUserHeader = (ImageView) findViewById(R.id.user_header);
		img_vague = (ImageView) findViewById(R.id.img_vague);
		mUserName = (TextView) findViewById(R.id.user_name);
		mCurrentStatus = (TextView) findViewById(R.id.current_statu);
		stopCallingView = (RelativeLayout) findViewById(R.id.stop_calling);
		mNormalConnectContainer = findViewById(R.id.normal_container);
		mErrConnectContainer = findViewById(R.id.err_container);

		mTelNormalBtn = findViewById(R.id.ok_tel);
		mMuteBtn = (CheckBox) findViewById(R.id.mute_btn);
		mSpeakerBtn = (CheckBox) findViewById(R.id.speaker_btn);
		mTelNormalBtn.setOnClickListener(listener);
		stopCallingView.setOnClickListener(listener);
		// The boxes are set from the core before their listeners are attached, so these setChecked
		// calls do not fire toggleMicro or toggleSpeaker.
		if (LinphoneManager.isInstanciated()) {
			LinphoneCore lc = LinphoneManager.getLc();
			isSpeakerEnable = lc.isSpeakerEnabled();
			isMicEnable = lc.isMicMuted();
			mMuteBtn.setChecked(isMicEnable);
			mSpeakerBtn.setChecked(isSpeakerEnable);
		}
		mMuteBtn
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						toggleMicro(isChecked);

					}
				});

		mSpeakerBtn
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						toggleSpeaker(isChecked);
					}
				});

		// The signal icon and label depend on LinphoneUtils.isHightBandwidthConnection and are set
		// only once, here.
		boolean isFast = LinphoneUtils.isHightBandwidthConnection(this);
		if (isFast) {
			img_signalstatus
					.setImageResource(R.drawable.lx_icon_strongsignal);
			tv_network_status
					.setText(getString(R.string.tv_network_status_good));
		} else {
			img_signalstatus
					.setImageResource(R.drawable.lx_icon_weaksignal);
			tv_network_status
					.setText(getString(R.string.tv_network_status_kind));
		}
	}

	private void initData() {
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		// AudioManager and Vibrator are fetched only when extras exist, and startRinging depends
		// on mAudioManager.
		if (bundle != null) {
			uid = bundle.getString(KEY_UIDS);
			mTelNum = bundle.getString(KEY_TEL);
			mSipDomain = bundle.getString(KEY_SIP_DEMAINS);
			mClubId = bundle.getString(KEY_CLUB_ID);
			mClubName = bundle.getString(KEY_CLUB_NAME);
			mClubIconUrl = bundle.getString(KEY_CLUB_ICON_URL);
			// Any non-empty uid passes, because even "u1" splits into 1 part, which is greater
			// than 0.
			if (!TextUtils.isEmpty(uid) && uid.split(",").length > 0
					|| !TextUtils.isEmpty(mClubId))
				isConferenceCall = true;
			mAudioManager = ((AudioManager) getSystemService(Context.AUDIO_SERVICE));
			mVibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
		}
	}

	/**
	 * 进行时话呼出
	 */
	private void doCallingOut() {
		// Looks up the friend on a background thread and returns to the UI thread to use the
		// result. The name shown is the note name if set, otherwise the nickname. A missing friend
		// finishes the screen before the avatar load or the call. The one-element array only
		// carries the result into the inner Runnable.
		mCurrentStatus.setText(R.string.msg_calling);
		mNormalConnectContainer.setVisibility(View.VISIBLE);
		mErrConnectContainer.setVisibility(View.INVISIBLE);
		if (TextUtils.isEmpty(uid)) {
			toast(R.string.user_id_not_empty);
			finish();
		} else {
			Application.getInstance().runInBackground(new Runnable() {

				@Override
				public void run() {
					final FriendResultVO.FriendVO[] friendInfo = { AddFriendUtil
							.getFriendInfoFromUid(uid) };
					Application.getInstance().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (friendInfo[0] != null) {
								if (!TextUtils.isEmpty(friendInfo[0]
										.getNoteName())) {
									mUserName.setText(friendInfo[0]
											.getNoteName());
								} else {
									mUserName.setText(friendInfo[0]
											.getNickname());
								}
							} else {
								finish();
								return;
							}
							initUserHeader(friendInfo[0]);
							newOutComingCall(friendInfo[0]);
						}
					});
				}
			});

		}
	}

	/**
	 * 进行时话呼入
	 * 
	 */
	private void doCallingIn() {
		// Does nothing if the core is gone. Both early returns in this method also skip starting
		// the duration counter.
		if (LinphoneManager.getLcIfManagerNotDestroyedOrNull() == null) {
			return;
		}
		List<LinphoneCall> calls = LinphoneUtils.getLinphoneCalls(LinphoneManager.getLc());
		if (calls.size() > 0) {
			// Only the first call in the core's list is shown.
			mCall = calls.get(0);
			LinphoneAddress address = mCall.getRemoteAddress();
			final String userId = address.getUserName();
			if (TextUtils.isEmpty(userId)) {
				return;

			}
			
			// A remote user name starting with "g" is a group. The text after the prefix is the
			// club id, so "g123" gives "123".
			if(userId.startsWith("g")){
				viewContainer.setBackgroundColor(Color.BLACK);
				// The group prompt is shown only for a conference this app requested, and it hides
				// itself after 10 seconds.
				if (isCallingConferenceCall) {
					mGroupCallPromptContainer.setVisibility(View.VISIBLE);
					mGroupCallPromptContainer.postDelayed(new Runnable() {
						
						@Override
						public void run() {
							mGroupCallPromptContainer.setVisibility(View.GONE);
						}
					}, 10000);
				}
				mUserHeaderBg.setVisibility(View.VISIBLE);
				// Club cover and host name are fetched only when no conference was requested here.
				// A failed fetch leaves the defaults in place.
				if(!isCallingConferenceCall) {
					String clubid = userId.substring("g".length());			
					ClubMessageUtil.getClubDetail(clubid, new ReslultListener(){

						@Override
						public void onSucesss(Club club) {
							DisplayImageOptions.Builder displayImageBuilder = new DisplayImageOptions.Builder();
							displayImageBuilder
									.considerExifParams(true)
									.cacheInMemory(true).cacheOnDisc(
											true);
							if(TextUtils.isEmpty(club.getCoverMiddle())) {
								mUserHeader.setImageResource(R.drawable.found_background_middle);
							}else {
								ImageLoader.getInstance().displayImage(club.getCoverMiddle(), mUserHeader, displayImageBuilder.build());
							}
							mUserName.setText(ClubMessageUtil.decode(club.getHostName()));
						}

						@Override
						public void onFailure(int statusCode, String detailMessage) {
							
						}
						
					});
				}
			}else {
				// One-to-one incoming call: same name rule as doCallingOut, except that a missing
				// friend leaves the screen open with no name or avatar.
				Application.getInstance().runInBackground(new Runnable() {

					@Override
					public void run() {
						final FriendResultVO.FriendVO[] friendInfo = { AddFriendUtil
								.getFriendInfoFromUid(userId) };
						Application.getInstance().runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if (friendInfo[0] != null) {
									if (!TextUtils.isEmpty(friendInfo[0]
											.getNoteName())) {
										mUserName.setText(friendInfo[0]
												.getNoteName());
									} else {
										mUserName.setText(friendInfo[0]
												.getNickname());
									}
									initUserHeader(friendInfo[0]);
								} 
	
							}
						});
					}
				});
			}
			

		}

		// For an incoming call the counter starts here at once instead of waiting for Connected. A
		// null mCall shows a network error toast instead.
		if (mCall != null) {
			startRecordTime();
		} else {
			toast(R.string.msg_network_err);
		}

	}

	/**
	 * 初始化用户头像
	 */
	private void initUserHeader(final FriendResultVO.FriendVO friendInfo) {
		// The avatar URL comes from IOUtils.getSmallAvatar. Whichever bitmap ends up shown, the
		// loaded one or the default avatar after a failure, is also sent to setBlurView for the
		// background.
		String url = IOUtils.getSmallAvatar(friendInfo);
		DisplayImageOptions.Builder displayImageBuilder = new DisplayImageOptions.Builder();
		displayImageBuilder.considerExifParams(true)
				.cacheInMemory(true).cacheOnDisc(true);
		ImageLoader.getInstance().displayImage(url, mUserHeader,
				displayImageBuilder.build(), new ImageLoadingListener() {

					@Override
					public void onLoadingStarted(String imageUri, View view) {

					}

					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {
						Bitmap bitmap = BitmapFactory.decodeResource(
								getResources(), R.drawable.default_avatar_small);
						mUserHeader.setImageBitmap(bitmap);
						setBlurView(bitmap);
					}

					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {

						setBlurView(loadedImage);
					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {

					}
				});
	}

	/**
	 * 给模糊背景控件设置模糊背景
	 * 
	 */
	private void setBlurView(final Bitmap blurBitmap) {
		// A null bitmap is skipped. The radius-15 blur runs on a background thread, and only the
		// resulting bitmap is handed back to the UI thread.
		if (blurBitmap != null) {

			Application.getInstance().runInBackground(new Runnable() {

				@Override
				public void run() {
					mStackBlurManager = new StackBlurManager(blurBitmap);
					mStackBlurManager.process(15);
					final Bitmap bitmap = mStackBlurManager
							.returnBlurredImage();
					Application.getInstance().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							img_vague.setImageBitmap(bitmap);
						}
					});
				}
			});

		}
	}

	/**
	 * 当前网络可用，进行时话呼出
	 * 
	 * @param friendDo
	 *            当前的用户对象
	 */
	private void newOutComingCall(final FriendResultVO.FriendVO friendDo) {
		// Without a network it shows the call error and finishes after 5 seconds. A null friend
		// does nothing.
		if (!AppInfoUtil.isNetworkAvailable(getBaseContext())) {
			mCurrentStatus.setText(R.string.msg_call_err);
			removeCallingView();
			return;

		} else {
			if (friendDo != null) {
				final StringBuilder to = new StringBuilder();

				// Example: user id "42" with SIP domain "d" gives "sip:42@d:443".
				to.append("sip:").append(friendDo.getUserid()).append("@")
						.append(friendDo.getSipDomain()).append(":443");
				if (LinphoneManager.isInstanciated()) {
					// The call is placed on a background thread. If LinphoneManager is not
					// instantiated, the screen finishes instead.
					Application.getInstance().runInBackground(new Runnable() {

						@Override
						public void run() {
							LinphoneManager.getInstance().newOutgoingCall(
									to.toString());
						}
					});
				} else {
					finish();
				}
			}
		}
	}

	private View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The stop button ends the call. ok_tel only closes the screen and leaves any call
			// running.
			switch (v.getId()) {
			case R.id.stop_calling:
				decline();
				break;
			case R.id.ok_tel:
				finish();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Hides the status and error views and ends every call the core holds, if there are any, then
	 * finishes without waiting for CallEnd.
	 */
	private void decline() {
		mCurrentStatus.setVisibility(View.GONE);
		this.mErrConnectContainer.setVisibility(View.GONE);
		if (LinphoneManager.isInstanciated()) {
			LinphoneCall[] calls = LinphoneManager.getLc().getCalls();
			if (calls != null && calls.length > 0)
				LinphoneManager.getLc().terminateAllCalls();
		}
		this.mErrConnectContainer.setVisibility(View.GONE);
		finish();
	}

	/**
	 * 切换静音状态
	 * 
	 */
	@SuppressLint({ "ResourceAsColor", "NewApi" })
	private void toggleMicro(boolean state) {
		// Does nothing, including to the core, until initView has found mMuteBtn. true means mute:
		// the button is restyled in club or normal style, and then muteMic(state) is passed to the
		// core.
		if (mMuteBtn != null) {
			if (state) {
				if (!TextUtils.isEmpty(mClubId)) {
					mMuteBtn
							.setBackgroundResource(R.drawable.lx_btn_mute_speaker_pressed);
				} else {
					mMuteBtn
							.setBackgroundResource(R.drawable.lx_btn_gray_selected);
					mMuteBtn.setTextColor(getResources().getColor(R.color.text_switch_selected));
				}
				mMuteBtn
						.setCompoundDrawablesWithIntrinsicBounds(
								null,
								getResources().getDrawable(
										R.drawable.lx_icon_mute_pressed), null,
								null);
			} else {
				if (!TextUtils.isEmpty(mClubId)) {
					mMuteBtn
							.setBackgroundResource(R.drawable.lx_btn_mute_speaker_normal);
				} else {
					mMuteBtn
							.setBackgroundResource(R.color.text_switch_selected);
					mMuteBtn.setTextColor(getResources().getColor(R.color.black_color));
					mMuteBtn
							.setCompoundDrawablesWithIntrinsicBounds(
									null,
									getResources().getDrawable(
											R.drawable.lx_icon_mute_normal),
									null, null);
				}
			}

			if (LinphoneManager.isInstanciated()) {
				LinphoneCore lc = LinphoneManager.getLc();
				if (lc != null) {
					lc.muteMic(state);
				}
			}
		}
	}

	/**
	 * 切换免提状态
	 * 
	 */
	@SuppressLint({ "ResourceAsColor" })
	private void toggleSpeaker(boolean enable) {
		// The pressed style is applied first. Enabling routes audio to the speaker and returns
		// early, so the receiver routing at the end runs only when disabling, after the normal
		// style is put back. Nothing happens before initView sets mSpeakerBtn.
		if (mSpeakerBtn != null) {
			if (!TextUtils.isEmpty(mClubId)) {
				mSpeakerBtn
						.setBackgroundResource(R.drawable.lx_btn_mute_speaker_pressed);
			} else {
				mSpeakerBtn
						.setBackgroundResource(R.drawable.lx_btn_gray_selected);
				mSpeakerBtn.setTextColor(getResources().getColor(R.color.text_switch_selected));
			}
			mSpeakerBtn
					.setCompoundDrawablesWithIntrinsicBounds(
							null,
							getResources().getDrawable(
									R.drawable.lx_icon_loudspeaker_pressed),
							null, null);
			//判断扬声器是否应该打开
			if (enable ) {
				if (LinphoneManager.isInstanciated()) {
					LinphoneManager.getInstance().routeAudioToSpeaker();
					LinphoneManager.getLc().enableSpeaker(enable);
				}
				return;
			}else {
				if (!TextUtils.isEmpty(mClubId)) {
					mSpeakerBtn
							.setBackgroundResource(R.drawable.lx_btn_mute_speaker_normal);
					mSpeakerBtn
					.setCompoundDrawablesWithIntrinsicBounds(
							null,
							getResources().getDrawable(
									R.drawable.lx_icon_loudspeaker_pressed),
							null, null);
				} else {
					mSpeakerBtn
							.setBackgroundResource(R.color.text_switch_selected);
					mSpeakerBtn.setTextColor(getResources().getColor(R.color.black_color));
					mSpeakerBtn
							.setCompoundDrawablesWithIntrinsicBounds(
									null,
									getResources().getDrawable(
											R.drawable.lx_icon_loudspeaker_normal),
									null, null);
				}
			}
			if (LinphoneManager.isInstanciated()) {
				LinphoneManager.getInstance().routeAudioToReceiver();
			}
			
		}
	}

	/**
	 * Origin for the elapsed time. Each call to startRecordTime resets it to now.
	 */
	private long mStartCallingTime = 0;

	/**
	 * Hides the network status row, shows zero elapsed time and schedules the first tick one
	 * second later.
	 */
	private void startRecordTime() {
		rela_network_status.setVisibility(View.GONE);
		mStartCallingTime = System.currentTimeMillis();
		String callingTime = getTimeString();
		mCurrentStatus.setText(callingTime);
		mHandle.postDelayed(timeRunnable, 1000);
	}

	private void stopRecordTime() {
		mHandle.removeCallbacks(timeRunnable);
	}

	/**
	 * Whole seconds since the origin. Example: 125400 ms elapsed gives 125, which is passed to
	 * TimeRender.formatTime.
	 */
	private String getTimeString() {
		long currentTime = System.currentTimeMillis();
		String timeString = TimeRender
				.formatTime((currentTime - mStartCallingTime) / 1000);
		return timeString;
	}

	/**
	 * Hides the calling icon, updates the time, reschedules itself every second and refreshes the
	 * notification. It stops only through stopRecordTime.
	 */
	private final Runnable timeRunnable = new Runnable() {
		@Override
		public void run() {
			img_calling.setVisibility(View.GONE);
			mCurrentStatus.setText(getTimeString());
			mHandle.postDelayed(timeRunnable, 1000);
			showNotification();
		}
	};

	/**
	 * Leaves the final status on screen for 5 seconds and then finishes. The Runnable is
	 * anonymous, so it cannot be removed from mHandle later.
	 */
	private void removeCallingView() {
		mHandle.postDelayed(new Runnable() {

			@Override
			public void run() {
				OutCommingActivity.this.finish();
			}
		}, 5000);
	}

	/**
	 * Disables the keyguard, takes a dim wake lock that also turns the screen on, and lets the
	 * window show over the lock screen. releaseLock undoes all three.
	 */
	private void unlock() {
		KeyguardManager mKeyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
		mKeyguardLock = mKeyguardManager.newKeyguardLock("unLock");
		mKeyguardLock.disableKeyguard();
		PowerManager pManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
		mWakeLock = pManager.newWakeLock(
				PowerManager.SCREEN_DIM_WAKE_LOCK
						| PowerManager.ACQUIRE_CAUSES_WAKEUP, "Whisper wake lock");
		mWakeLock.acquire();
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
	}

	private void releaseLock() {
		// Nulling the wake lock stops a second call from releasing it twice. The keyguard lock is
		// re-enabled but kept.
		if (mWakeLock != null) {
			mWakeLock.release();
			mWakeLock = null;
		}
		if (mKeyguardLock != null) {
			mKeyguardLock.reenableKeyguard();
		}
		getWindow().clearFlags(
				WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
	}

	@Override
	public void onCallStateChanged(final LinphoneCall call,
			final State state, final String message) {
		// The callback is posted to the UI thread because onStatusChange changes views.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				onStatusChange(call, state, message);
			}
		});
	}

	/**
	 * Also called directly with a null call and synthetic states by the conference path. Every
	 * branch ends with a notification refresh.
	 */
	public void onStatusChange(final LinphoneCall call,
			final State state, final String message) {
		mCall = call;
		String log = "current status:" + state.toString()	+ "  current msg: " + message;
		LxLog.d("OutComingActivity", log);
		if (State.OutgoingInit == state || State.OutgoingProgress == state) {
			mCurrentStatus.setText(R.string.msg_calling);
			mNormalConnectContainer.setVisibility(View.VISIBLE);
			mErrConnectContainer.setVisibility(View.INVISIBLE);
		} else if (State.Connected == state) {
			// For outgoing calls the counter starts on Connected. For incoming ones doCallingIn
			// has already started it.
			startRecordTime();
		} else if (state == State.CallEnd || state == State.Error) {
			stopRecordTime();
			isCallingConferenceCall = false;
			// Declined is checked first, then not found, then busy. "Not found" matches any
			// message containing it in any case; busy also matches any message containing "busy"
			// in any case, and "Request Timeout" counts as busy too.
			boolean isDeclined = message != null
					&& message.equals("Call declined.");
			boolean isNotFound = message != null
					&& (message.equals("Not Found") || message
							.equals("User not found.") || message
							.toLowerCase().contains("not found"));
			boolean isBusy = (message != null && (("User is busy.")
					.equals(message) || ("Busy here").equals(message) || message
					.toLowerCase().contains("busy")))
					|| "Request Timeout".equals(message);
			
			// Example: "Call declined." shows the declined icon and text and finishes in 5
			// seconds. An empty message, as the conference failure path sends, falls to the last
			// branch: offline text but no finish. The CallReleased that follows then schedules the
			// finish.
			if (isDeclined) {
				img_calling
						.setBackgroundResource(R.drawable.lx_icon_call_failure);
				mCurrentStatus.setText(R.string.msg_user_declined);
				removeCallingView();
			} else if (isNotFound) {
				mCurrentStatus.setText(R.string.msg_user_offline);
				removeCallingView();
			} else if (isBusy) {
				img_calling
						.setImageResource(R.drawable.lx_icon_call_failure);
				mCurrentStatus.setText(R.string.msg_user_busy);
				removeCallingView();
			} else if (message != null && message.equals("Call ended")) {
				mCurrentStatus.setText(R.string.msg_calling_over);
				removeCallingView();
			} else {
				mCurrentStatus.setText(R.string.msg_user_offline);
			}
			
		} else if (state == State.CallReleased) {
			removeCallingView();
		}
		showNotification();
	}
	
	
	/**
	 * Null until onCreate creates it, which is why enable and disable check for null.
	 */
	private ProximitySensorManager mProximitySensorManager;
	private final ProximitySensorListener mProximitySensorListener = 
			new ProximitySensorListener();
	
	@Override
	public void enableProximitySensor() {
		if (mProximitySensorManager != null) {
			mProximitySensorManager.enable();
		}
	}

	@Override
	public void disableProximitySensor(boolean waitForFarState) {
		if (mProximitySensorManager != null) {
			mProximitySensorManager.disable(waitForFarState);
		}
	}
	
	/**
	 * Blanks the screen by showing the R.id.blank overlay. Its runnables are posted on that view,
	 * so they run on the UI thread.
	 */
	private class ProximitySensorListener implements ProximitySensorManager.Listener {
		private final Runnable mBlankRunnable = new Runnable() {
			@Override
			public void run() {
				findViewById(R.id.blank).setVisibility(View.VISIBLE);
			}
		};
		
		private final Runnable mUnblankRunnable = new Runnable() {
			@Override
			public void run() {
				findViewById(R.id.blank).setVisibility(View.GONE);
			}
		};

		@Override
		public synchronized void onNear() {
			// Clearing both pending changes means only the latest reading takes effect. Example:
			// near then far within 100 ms cancels the blank, and only the unblank runs after 500
			// ms.
			clearPendingRequests();
			postDelayed(mBlankRunnable, PROXIMITY_BLANK_DELAY_MILLIS);
		}
		
		@Override
		public synchronized void onFar() {
			clearPendingRequests();
			postDelayed(mUnblankRunnable, PROXIMITY_UNBLANK_DELAY_MILLIS);
		}
	
		public synchronized void clearPendingRequests() {
			final View blankView = findViewById(R.id.blank);
			blankView.removeCallbacks(mBlankRunnable);
			blankView.removeCallbacks(mUnblankRunnable);
		}
		
		private synchronized void postDelayed(Runnable runnable, long delayMillis) {
			final View blankView = findViewById(R.id.blank);
			blankView.postDelayed(runnable,  delayMillis);
		}
		
	}
	private void doStartConferenceCall() {
		// The black background and the calling state are set up before the network check, so the
		// check's error text replaces them.
		mCurrentStatus.setText(R.string.msg_calling);
		mNormalConnectContainer.setVisibility(View.VISIBLE);
		mErrConnectContainer.setVisibility(View.INVISIBLE);
		viewContainer.setBackgroundColor(Color.BLACK);
		if (!AppInfoUtil.isNetworkAvailable(getBaseContext())) {
			mCurrentStatus.setText(R.string.msg_call_err);
			removeCallingView();
			return;
		} else {
			mUserName.setText(mClubName);
			DisplayImageOptions.Builder displayImageBuilder = new DisplayImageOptions.Builder();
			displayImageBuilder
					.considerExifParams(true)
					.cacheInMemory(true).cacheOnDisc(
							true);
			mUserHeaderBg.setVisibility(View.VISIBLE);
			if(TextUtils.isEmpty(mClubIconUrl)) {
				mUserHeader.setImageResource(R.drawable.found_background_middle);
			}else {
				ImageLoader.getInstance().displayImage(mClubIconUrl, mUserHeader, displayImageBuilder.build());
			}
			// The ringback starts and a synthetic OutgoingProgress updates the status and
			// notification before the request goes out.
			startRinging();
			onStatusChange(null, State.OutgoingProgress, "");
			RequestParams params = new RequestParams();
			params.put("groupid", "g" + mClubId);
			// The callee list is the uid list with the user's own id added. Example: uid "a,b" and
			// own id "c" give "a,b,c". The domains are joined the same way.
			params.put("calleeids", new StringBuilder(String.valueOf(uid)).append(",").append(UserInfoUtil.getUserId(getBaseContext())).toString());
			params.put("calleedomains", new StringBuilder(String.valueOf(mSipDomain)).append(",").append(UserInfoUtil.getSipDomain(getBaseContext())).toString());
			params.put("groupdomain", "sip.example");
			// The stop button stays disabled until the server answers. Meanwhile the 10-second
			// finish acts as the timeout.
			stopCallingView.setEnabled(false);
			stopCallingView.setClickable(false);
			mHandle.postDelayed(finishCallViewRunnable, 10000);
			WhisperDataPrivoder.executeNetworkApi("conferencecall/rpc/conferenceCall", params,new ResponseListener() {
				
				@Override
				public void onResponse(ResponseResult result) {
					stopCallingView.setEnabled(true);
					stopCallingView.setClickable(true);
					// Status 2000 marks the conference as accepted. The 10-second finish stays
					// pending here, and only onNewIntent removes it.
					if(result.status == 2000) {
						isCallingConferenceCall = true;
					}else {
						mHandle.removeCallbacks(finishCallViewRunnable);
						mGroupCallPromptContainer.setVisibility(View.GONE);
						// Error followed by CallReleased gives the offline text and then a finish
						// 5 seconds later.
						onStatusChange(null, State.Error, "");
						onStatusChange(null, State.CallReleased, "");
						stopRinging();
					}
				}
				
				@Override
				public void onFailure(int statusCode, String detailMessage) {
					mHandle.removeCallbacks(finishCallViewRunnable);
					stopCallingView.setEnabled(true);
					stopCallingView.setClickable(true);
					mGroupCallPromptContainer.setVisibility(View.GONE);
					onStatusChange(null, State.Error, "");
					onStatusChange(null, State.CallReleased, "");
					stopRinging();
				}
			});
		}
	}
	/**
	 * Vibrates only in vibrate or normal ringer mode. Pattern {0, 1000, 1000} repeating from index
	 * 1 gives 1 second on and 1 second off. The looping ringback player is created only if none
	 * exists, and any exception is logged instead of thrown.
	 */
	private synchronized void startRinging() {
		if (Hacks.needGalaxySAudioHack())
			mAudioManager.setMode(AudioManager.MODE_RINGTONE);

		try {
			if (mAudioManager.getRingerMode() == AudioManager.RINGER_MODE_VIBRATE
					|| mAudioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL) {
				if (mVibrator != null) {
					long[] patern = { 0, 1000, 1000 };
					mVibrator.vibrate(patern, 1);
				}
			}
			
			if (mRingerPlayer == null) {
				requestAudioFocus();
				mRingerPlayer = new MediaPlayer();
				mRingerPlayer.setAudioStreamType(AudioManager.STREAM_RING);
				 Resources resources = this.getApplicationContext() .getResources();
				 
				 AssetFileDescriptor fd = resources.openRawResourceFd(R.raw.ringback);
				 mRingerPlayer.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(),
				 fd.getLength());
				 fd.close();
					mRingerPlayer.prepare();
					mRingerPlayer.setLooping(true);
					mRingerPlayer.start();
				} else {
				LxLog.w(TAG, "already ringing");
			}
		} catch (Exception e) {
			LxLog.e(TAG, "cannot handle incoming call");
		}
	}

	/**
	 * Each step is guarded, so the repeated calls from onNewIntent, the failure paths and
	 * onDestroy do nothing after the first. The audio mode is reset only when the Hacks check that
	 * set it is true.
	 */
	private synchronized void stopRinging() {

		if (mRingerPlayer != null) {
			mRingerPlayer.stop();
			mRingerPlayer.release();
			mRingerPlayer = null;
		}
		if (mVibrator != null) {
			mVibrator.cancel();
		}

		if (Hacks.needGalaxySAudioHack())
			mAudioManager.setMode(AudioManager.MODE_NORMAL);

	}

	/**
	 * Asks for transient focus on the voice call stream with no change listener. The result is
	 * only logged, and playback starts even when the request is denied.
	 */
	private void requestAudioFocus() {
		int res = mAudioManager.requestAudioFocus(null,
				AudioManager.STREAM_VOICE_CALL, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
		LxLog.w(TAG, "Audio focus requested: "
				+ (res == AudioManager.AUDIOFOCUS_REQUEST_GRANTED ? "Granted"
						: "Denied"));
	}
	
	

}
