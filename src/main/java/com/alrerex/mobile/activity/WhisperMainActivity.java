package com.alrerex.mobile.activity;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alrerex.mobile.R;
import com.alrerex.mobile.common.GlobalVar;
import com.alrerex.mobile.dataprovider.entity.Conversation;
import com.alrerex.mobile.dataprovider.xmpp.android.OnMessageChangedListener;
import com.alrerex.mobile.dataprovider.xmpp.android.VICSingleChatManager;
import com.alrerex.mobile.service.SystemActionReceiver;
import com.alrerex.mobile.service.VICService;
import com.alrerex.mobile.uicompoent.fragment.ChatRecordHistoryFragment;
import com.alrerex.mobile.uicompoent.fragment.CommunityHomepageFragment;
import com.alrerex.mobile.uicompoent.fragment.GroupFragment;
import com.alrerex.mobile.uicompoent.view.UserSettingView;
import com.alrerex.mobile.uicompoent.view.customwidget.SlidingLayer;
import com.alrerex.mobile.util.AlrerexUtil;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * The main screen: chats, clubs and community tabs under a title bar, and the user's slider menu
 * (UserSettingView in a SlidingLayer) that opens from the left. The tab comes from
 * GlobalVar.MAIN_TAB_POSITION (0 chats, 1 clubs, 2 community), which notifications set.
 */
public class WhisperMainActivity extends LxBaseFragmentActivity implements OnMessageChangedListener {

	/** Request code of the chat list's delete confirmation; the dialog answers this activity. */
	private static final int REQUEST_DELETE_CHAT = 111;

	public static WhisperMainActivity instance;

	public interface MessagesDataChangeListener {
		void onMessageDataChanged();
	}

	public interface DeleteChatRecListener {
		void onChatDelete(int position);
	}

	private final List<MessagesDataChangeListener> mChatDataListeners = new ArrayList<MessagesDataChangeListener>();
	private final List<SlidingLayer.OnInteractListener> mSliderListeners = new ArrayList<SlidingLayer.OnInteractListener>();
	private DeleteChatRecListener mDeleteChatRecListener;

	private SlidingLayer mSlidingLayer;
	private UserSettingView mUserSettingView;
	private SystemActionReceiver actionReceiver;
	private TextView mTitleTv;
	private final View[] mTabViews = new View[3];
	private final Fragment[] mFragments = new Fragment[3];
	private static final int[] TAB_TITLES = { R.string.main_tab_chats, R.string.main_tab_clubs,
			R.string.main_tab_community };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// ACTION_TIME_TICK only reaches receivers registered in code; the receiver restarts
		// VICService within a minute of it stopping. Unregistered in onDestroy.
		actionReceiver = new SystemActionReceiver();
		registerReceiver(actionReceiver, new IntentFilter(Intent.ACTION_TIME_TICK));

		UmengUpdateAgent.setUpdateAutoPopup(true);
		UmengUpdateAgent.update(this);
		setContentView(R.layout.whisper_mainactivity_layout);
		instance = this;

		mSlidingLayer = (SlidingLayer) findViewById(R.id.sliding_menu_view);
		// The slider takes 90% of the screen width.
		mSlidingLayer.getLayoutParams().width = 9 * AlrerexUtil.getScreenResolutionWidth(this) / 10;
		mSlidingLayer.setOnInteractListener(mSliderForwarder);
		mUserSettingView = (UserSettingView) findViewById(R.id.user_setting_view);

		mTitleTv = (TextView) findViewById(R.id.whisper_mainactivity_top_center_tv);
		((ImageView) findViewById(R.id.whisper_mainactivity_top_left_iv)).setImageResource(R.drawable.lx_icon_mypage);
		findViewById(R.id.top_layout_left_view).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showOrHideSlider(KeyEvent.KEYCODE_MENU);
			}
		});

		mTabViews[0] = findViewById(R.id.whisper_mainfragment_bottom_chat_btn);
		mTabViews[1] = findViewById(R.id.whisper_mainfragment_bottom_group_btn);
		mTabViews[2] = findViewById(R.id.whisper_mainfragment_bottom_community_btn);
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		for (int i = 0; i < mTabViews.length; i++) {
			final int tab = i;
			mTabViews[i].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showTab(tab);
				}
			});
			// After a restart the fragment manager brings the tabs back itself.
			mFragments[i] = fm.findFragmentByTag("tab" + i);
			if (mFragments[i] == null) {
				mFragments[i] = i == 0 ? ChatRecordHistoryFragment.getInstance(Conversation.ConversationType.NORMAL)
						: i == 1 ? new GroupFragment() : new CommunityHomepageFragment();
				ft.add(R.id.main_fragment_container, mFragments[i], "tab" + i);
			}
		}
		ft.commit();
		showTab(GlobalVar.MAIN_TAB_POSITION);

		VICSingleChatManager.addMessagedListener(this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		// A tapped notification sets the tab before it brings this screen to the front.
		showTab(GlobalVar.MAIN_TAB_POSITION);
	}

	private void showTab(int tab) {
		if (tab < 0 || tab >= mFragments.length) {
			tab = 0;
		}
		GlobalVar.MAIN_TAB_POSITION = tab;
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		for (int i = 0; i < mFragments.length; i++) {
			mTabViews[i].setSelected(i == tab);
			if (i == tab) {
				ft.show(mFragments[i]);
			} else {
				ft.hide(mFragments[i]);
			}
		}
		ft.commit();
		mTitleTv.setText(TAB_TITLES[tab]);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume until the service reports ready; a repeated startService reaches
		// the running service instead of creating another.
		if (!VICService.isReady()) {
			startService(new Intent(Intent.ACTION_MAIN).setClass(this, VICService.class));
		}
		mUserSettingView.refreshUserIcon();
		// Chats changed on another screen (sent, read, deleted) while this one was away.
		if (GlobalVar.IS_CHAT_HISTORY_CHANGED) {
			notifyChatDataChanged();
		}
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(actionReceiver);
		VICSingleChatManager.removeMessagedListener(this);
		if (instance == this) {
			instance = null;
		}
		super.onDestroy();
	}

	public static WhisperMainActivity getInstance() {
		return instance;
	}

	/**
	 * MENU toggles the slider; BACK is consumed only when it closes an open slider.
	 */
	private boolean showOrHideSlider(int keyCode) {
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			if (mSlidingLayer.isOpened()) {
				mSlidingLayer.closeLayer(true);
			} else {
				mSlidingLayer.openLayer(true);
			}
			return true;
		}
		if (keyCode == KeyEvent.KEYCODE_BACK && mSlidingLayer.isOpened()) {
			mSlidingLayer.closeLayer(true);
			return true;
		}
		return false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return showOrHideSlider(keyCode) || super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The chat list's delete confirmation returns the row it was opened for.
		if (requestCode == REQUEST_DELETE_CHAT && resultCode == RESULT_OK && data != null
				&& mDeleteChatRecListener != null) {
			mDeleteChatRecListener.onChatDelete(data.getIntExtra("operate_item_position", -1));
		}
	}

	public void setmDeleteChatRecListener(DeleteChatRecListener listener) {
		mDeleteChatRecListener = listener;
	}

	public void addChatDataChangeListener(MessagesDataChangeListener listener) {
		mChatDataListeners.add(listener);
	}

	public void removeChatDataChangeListener(MessagesDataChangeListener listener) {
		mChatDataListeners.remove(listener);
	}

	public void addSliderStatusChangeListener(SlidingLayer.OnInteractListener listener) {
		mSliderListeners.add(listener);
	}

	public void removeSliderStatusChangeListener(SlidingLayer.OnInteractListener listener) {
		mSliderListeners.remove(listener);
	}

	/** Tells the chat list and the slider's badges, on the UI thread, that chats changed. */
	private void notifyChatDataChanged() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				for (MessagesDataChangeListener listener : mChatDataListeners) {
					listener.onMessageDataChanged();
				}
			}
		});
	}

	@Override
	public void onMessageReceipt(String packetId, boolean isSend) {
		notifyChatDataChanged();
	}

	@Override
	public void onNewIncomingMessage(Conversation.MsgItem mesage) {
		notifyChatDataChanged();
	}

	@Override
	public void onMessageReadStatusChanged(List<String> messageIds, boolean status) {
		notifyChatDataChanged();
	}

	/** Passes the slider's moves on to the registered listeners (the tabs lock their lists). */
	private final SlidingLayer.OnInteractListener mSliderForwarder = new SlidingLayer.OnInteractListener() {
		@Override
		public void onOpen() {
			for (SlidingLayer.OnInteractListener l : new ArrayList<SlidingLayer.OnInteractListener>(mSliderListeners)) {
				l.onOpen();
			}
		}

		@Override
		public void onClose() {
			for (SlidingLayer.OnInteractListener l : new ArrayList<SlidingLayer.OnInteractListener>(mSliderListeners)) {
				l.onClose();
			}
		}

		@Override
		public void onOpened() {
			for (SlidingLayer.OnInteractListener l : new ArrayList<SlidingLayer.OnInteractListener>(mSliderListeners)) {
				l.onOpened();
			}
		}

		@Override
		public void onClosed() {
			for (SlidingLayer.OnInteractListener l : new ArrayList<SlidingLayer.OnInteractListener>(mSliderListeners)) {
				l.onClosed();
			}
		}
	};
}
