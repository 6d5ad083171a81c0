/*
 * Shows the recent-conversation list for one conversation type: NORMAL by default, or PRIVATE,
 * which changes styling, footer, delete flow and empty view. Loads run off the main thread in
 * LoadConversationThread and reach the main thread through mHandler. Each load carries a sequence
 * number, so only the newest load's result is applied. Reloads start on the first resume, on
 * activity data changes, on onChange and onPrivateStatusChange, and from a broadcast. Long presses
 * open confirmation dialogs through AlertDialogManager. The host activity reports deletions back
 * by list index through listeners installed in onAttach. Receivers and listeners are registered in
 * onAttach, onCreateView and onViewCreated, and removed in onDestroyView and onDetach.
 */
package com.alrerex.mobile.uicompoent.fragment;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melrarel.LinphoneUtils;
import com.alrerex.mobile.Application;
import com.alrerex.mobile.R;
import com.alrerex.mobile.activity.AlertDialogManager;
import com.alrerex.mobile.activity.FriendListActivity;
import com.alrerex.mobile.activity.NewSingleChatActivity;
import com.alrerex.mobile.activity.OutCommingActivity;
import com.alrerex.mobile.activity.PersonalInformation;
import com.alrerex.mobile.activity.PrivateSpaceActivity;
import com.alrerex.mobile.activity.WhisperMainActivity;
import com.alrerex.mobile.common.GlobalVar;
import com.alrerex.mobile.common.LxLog;
import com.alrerex.mobile.dataprovider.WhisperDataPrivoder;
import com.alrerex.mobile.dataprovider.entity.Conversation;
import com.alrerex.mobile.dataprovider.entity.FriendResultVO;
import com.alrerex.mobile.dataprovider.entity.MsgType;
import com.alrerex.mobile.dataprovider.entity.ResponseResult;
import com.alrerex.mobile.dataprovider.network.ResponseListener;
import com.alrerex.mobile.dataprovider.storage.db.dao.ChatRecordDao;
import com.alrerex.mobile.dataprovider.storage.db.dao.DaoFactory;
import com.alrerex.mobile.dataprovider.storage.db.dao.FriendDao;
import com.alrerex.mobile.dataprovider.storage.db.model.BlackListModel;
import com.alrerex.mobile.uicompoent.view.customwidget.SlidingLayer;
import com.alrerex.mobile.uicompoent.view.customwidget.XListView;
import com.alrerex.mobile.uicompoent.view.customwidget.XListViewHeader;
import com.alrerex.mobile.util.AppInfoUtil;
import com.alrerex.mobile.util.ClubExpressionUtil;
import com.alrerex.mobile.util.ExpressionUtil;
import com.alrerex.mobile.util.FriendNetworkStatusMamager;
import com.alrerex.mobile.util.IOUtils;
import com.alrerex.mobile.util.AlrerexUtil;
import com.alrerex.mobile.util.LxDateUtils;
import com.alrerex.mobile.util.TimeRender;
import com.alrerex.mobile.util.UserInfoUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import roboguice.inject.InjectView;

public class ChatRecordHistoryFragment extends LxBaseFragment implements
		View.OnClickListener, FriendNetworkStatusMamager.OnFriendNetworkStatusChangedListener,
		FriendDao.OnFriendInfoChangedListener, XListView.IXListViewListener,
		SlidingLayer.OnInteractListener, FriendListActivity.ChangeFrdRelationListener {

	/**
	 * Bundle key under which getInstance stores the conversation type; onCreate reads it back.
	 */
	private static String CONVERSATION_TYPE = "conversation_type";
	/**
	 * Set in onCreate. onDestroy clears it only if it still refers to the instance being
	 * destroyed.
	 */
	private static ChatRecordHistoryFragment instance;

	private XListView listView;
	private View loadingView;
	private View emptyView;
	private View mainLayout;
	private View footerRootView;
	private WhisperMainActivity mActivity;
	private WhisperMainActivity.MessagesDataChangeListener mChatDataChangeListener;
	private RelativeLayout lvHeaderIv;
	private ImageView mImgNotWord;
	private TextView mTextNotword;
	public FriendDao dao;
	private ChatRecordDao chatRecordDao;
	private ConversationSummaryAdapter mConversationAdapter;
	/**
	 * Backing list of the adapter, indexed from 0 with no header offset. Loads replace it
	 * wholesale; delete paths remove single entries.
	 */
	private List<Conversation> mRecentChats = new ArrayList<Conversation>();
	/**
	 * Each LoadConversationThread takes the next value when it is constructed, and the handler
	 * applies only the message whose seq equals the current value. Example: loads 3 and 4 start;
	 * if load 3 finishes last, arg1 3 != 4 and its result is dropped.
	 */
	private final AtomicInteger mLoadSeq = new AtomicInteger();
	private Conversation currentMsgItem;

	/**
	 * Only the very first load shows the loading view; later loads keep it invisible.
	 */
	private boolean isFirstLoading = true;
	/**
	 * True between onCreateView and onDestroyView; refreshViews does nothing while it is false.
	 */
	private boolean isViewCreate = false;
	/**
	 * requestChatRecord starts a load only while this is true, and it becomes false after the
	 * first call.
	 */
	private boolean isFirstResume = true;
	/**
	 * Replaced in onCreate by the value from the arguments, before initViews reads it.
	 */
	private Conversation.ConversationType conversationType = Conversation.ConversationType.NORMAL;
	private RefreshBroadcastReceiver mRefreshBroadcastReceiver;

	/**
	 * Transient network error banner, shown by setNetWorkHintVisibility when a pull-to-refresh
	 * status update fails.
	 */
	@InjectView(R.id.top_tips_layout)
	private View mNetworkErrHint;
	/**
	 * Connectivity receiver registered in initViews and unregistered in onDestroyView; each
	 * broadcast re-evaluates the header network row.
	 */
	private BroadcastReceiver mNetworkStateReceiver = new BroadcastReceiver() {
		private final String TAG = "NetworkState";

		@Override
		public void onReceive(Context context, Intent intent) {
			checkAndSyncNetworkState();
		}
	};	
	
	/**
	 * Message code used by LoadConversationThread to hand its result to mHandler.
	 */
	private final int RECORDHISTORY_LOADED = 2;

	/**
	 * Built without an explicit Looper, so it delivers messages on the looper of the thread that
	 * constructs the fragment. onChatRecordLoaded therefore runs there, not on the loader thread.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {

			case RECORDHISTORY_LOADED:
				onChatRecordLoaded(msg);
				break;

			default:
				break;
			}
		}
	};

	/**
	 * Static, so every instance shares it. Each getInstance call reassigns it, and the TEXT branch
	 * of setViewByMsgType uses it.
	 */
	private static ClubExpressionUtil clubExpressionUtil = null;

	/**
	 * Stores the type in the fragment arguments, which the framework keeps when it recreates the
	 * fragment. The type is read back in onCreate.
	 */
	public static ChatRecordHistoryFragment getInstance(
			Conversation.ConversationType conversationType) {
		ChatRecordHistoryFragment mFragment = new ChatRecordHistoryFragment();
		Bundle mBundle = new Bundle();
		mBundle.putSerializable(CONVERSATION_TYPE, conversationType);
		mFragment.setArguments(mBundle);
		clubExpressionUtil = new ClubExpressionUtil(Application.getContext());
		return mFragment;
	}

	/**
	 * Public no-argument constructor, needed so the framework can re-instantiate the fragment; the
	 * type comes from the arguments instead.
	 */
	public ChatRecordHistoryFragment() {

	}

	@SuppressWarnings("unchecked")
	private void onChatRecordLoaded(android.os.Message msg) {
		// msg.obj is the list returned by getConversationsSummary and must not be null. An empty
		// result clears the rows already shown. Only the private list then shows the
		// empty view.
		if (msg.arg1 != mLoadSeq.get()) {
			// The result of a load that is no longer the newest is discarded, and the visible list
			// is left untouched.
			return;
		}
		List<Conversation> temRecentChats = (List<Conversation>) msg.obj;
		// Hidden whatever the result size, so the first-load indicator always ends here for the
		// newest load.
		loadingView.setVisibility(View.INVISIBLE);
		if (temRecentChats.size() > 0) {
			mRecentChats.clear();
			mRecentChats.addAll(0, temRecentChats);// 将最新的数据置前
			emptyView.setVisibility(View.GONE);
			mConversationAdapter.notifyDataSetChanged();
		} else {
			mRecentChats.clear();
			mConversationAdapter.notifyDataSetChanged();
			// For the normal type the empty view keeps its current visibility.
			if (conversationType == Conversation.ConversationType.PRIVATE) {
				emptyView.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Removes at most one entry, the first whose id matches, from the in-memory list only. The
	 * database is not touched, and ids of zero or less are ignored, including the -1 default from
	 * the broadcast. Breaking right after the remove ends the for-each before its iterator is used
	 * again. Callers refresh the adapter.
	 */
	private void deleteConversation(long conversationId) {
		if (conversationId > 0) {
			for (Conversation conversation : mRecentChats) {
				if (conversation.conversationId == conversationId) {
					mRecentChats.remove(conversation);
					break;
				}
			}
		}
	}

	/**
	 * Only a WhisperMainActivity host gets the index-based delete callback, the data-change
	 * listener and the slider listener. onDetach removes the last two.
	 */
	@Override
	public void onAttach(android.app.Activity activity) {
		super.onAttach(activity);
		if (activity instanceof WhisperMainActivity) {
			mActivity = (WhisperMainActivity) activity;
			mActivity
					.setmDeleteChatRecListener(new WhisperMainActivity.DeleteChatRecListener() {
						@Override
						public void onChatDelete(int toDelChatPos) {
							// toDelChatPos is an index into mRecentChats; an index past the end is
							// ignored.
							if (mRecentChats.size() > toDelChatPos) {
								delete_chat(toDelChatPos);
							}
						}
					});
			mChatDataChangeListener = new WhisperMainActivity.MessagesDataChangeListener() {

						@Override
						public void onMessageDataChanged() {
							// Every data change starts a fresh loader thread. Only the results
							// of the most recently started load are applied.
							new LoadConversationThread().start();
						}
					};
			// Added on attach and removed on detach.
			mActivity.addChatDataChangeListener(mChatDataChangeListener);

			// The slider callbacks toggle isSliderShow, which blocks the call button and footer
			// clicks while the slider is showing.
			mActivity.addSliderStatusChangeListener(this);
		}

		setDelCloChatListener(activity);
	}

	/**
	 * For a PrivateSpaceActivity host, installs an index-based delete callback and registers this
	 * fragment as its ChangeFrdRelationListener, so onDelCloFrd reaches doDelCloFrd.
	 */
	private void setDelCloChatListener(android.app.Activity activity) {
		if (activity instanceof PrivateSpaceActivity) {
			((PrivateSpaceActivity) activity)
					.setmDelListener(new PrivateSpaceActivity.PriChatRecordDelListener() {

						@Override
						public void onDelChat(int position) {

							// Same bound check as the main activity callback, because the position
							// indexes mRecentChats directly.
							if (mRecentChats.size() > position) {
								delete_chat(position);
							}
						}
					});

			((PrivateSpaceActivity) activity)
					.setmChangeFrdRelationListener(this);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// onCreate runs after onAttach, so getActivity here returns the attached host used as the
		// DAO context.
		dao = (FriendDao) DaoFactory.createInstance(getActivity(),
				DaoFactory.DaoType.FRIEND_DAO);
		chatRecordDao = (ChatRecordDao) DaoFactory.createInstance(
				getActivity(), DaoFactory.DaoType.CHAT_RECORD_DAO);
		// The static field points at the most recently created instance until it is destroyed.
		instance = this;

		// Requires arguments set by getInstance; with no arguments, getArguments() returns null
		// and this line throws.
		conversationType = (Conversation.ConversationType) getArguments().get(
				CONVERSATION_TYPE);
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.chathistory_view, container,
				false);
		// initViews must run first: it creates the views and the adapter that the receivers and
		// listeners update, and it registers the connectivity receiver.
		initViews(view);
		initReceiver();
		// From here on, refreshViews is allowed to request a load.
		isViewCreate = true;
		setupListeners();
		return view;
	}

	private void setupListeners() {
		footerRootView.setOnClickListener(this);
	}

	/**
	 * Listens for the friend-refresh and chat-insert actions handled in RefreshBroadcastReceiver;
	 * onDestroyView unregisters it.
	 */
	private void initReceiver() {
		mRefreshBroadcastReceiver = new RefreshBroadcastReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("action.refreshFriend");
		intentFilter.addAction("xmpp.qxun.org.insertCharRecord");
		getActivity().registerReceiver(mRefreshBroadcastReceiver, intentFilter);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Both registrations are undone in onDestroyView, so change callbacks arrive only while
		// the view exists.
		dao.setOnFriendsChangeList(this);
		FriendNetworkStatusMamager.addNetworkStatusChangedListener(this);
		FriendNetworkStatusMamager.synchronizedNetworkStatus(
				Application.getInstance(), true);
	}

	@Override
	public void onResume() {
		super.onResume();
		// After the first resume this starts no load; later updates arrive through listeners and
		// broadcasts.
		requestChatRecord();
		checkAndSyncNetworkState();
		// On the first resume the load is still running, so the list is usually empty here and the
		// private empty view shows until onChatRecordLoaded hides it.
		if (mRecentChats != null && mRecentChats.size() > 0) {
			emptyView.setVisibility(View.GONE);
		} else {
			if (conversationType == Conversation.ConversationType.PRIVATE) {
				emptyView.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// An older instance that is destroyed after a newer one was created leaves the static
		// reference to the newer one.
		if (instance == this) {
			instance = null;
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		isViewCreate = false;
		unregisterNetowrkStateListener();

		dao.removeOnFriendsChangeList(this);
		FriendNetworkStatusMamager
				.removeNetworkStatusChangedListener(ChatRecordHistoryFragment.this);
		getActivity().unregisterReceiver(mRefreshBroadcastReceiver);
	}

	/**
	 * Headers and the footer are added before setAdapter, which older ListView versions require.
	 * The added header changes getHeaderViewsCount, which the click handlers subtract from list
	 * positions.
	 */
	private void initViews(View view) {
		mainLayout = view.findViewById(R.id.chat_main_layout);
		listView = (XListView) view.findViewById(R.id.chathistory_listview);
		listView.setHeaderType(XListViewHeader.HeaderType.CHAT_RECORD);
		listView.setXListViewListener(this);
		setViewByFragmentType(conversationType);
		View footerView = getActivity().getLayoutInflater().inflate(
				R.layout.chat_record_lv_footer_layout, null);
		View headerView = getActivity().getLayoutInflater().inflate(
				R.layout.chat_history_lv_header_layout, null);
		initFooterView(footerView);
		initHeaderView(headerView);
		// The footer, whose root view opens FriendListActivity, exists only for the normal type.
		if (conversationType != Conversation.ConversationType.PRIVATE) {
			listView.addFooterView(footerView, null, false);
		}
		listView.addHeaderView(headerView, null, false);
		// Pull-to-load-more is disabled; onLoadMore is empty.
		listView.setPullLoadEnable(false);
		listView.setTopViewGone();
		AlrerexUtil.setOnScrollListener(listView);
		loadingView = view.findViewById(R.id.loading_view);
		emptyView = view.findViewById(R.id.empty_view);
		mConversationAdapter = new ConversationSummaryAdapter();
		listView.setAdapter(mConversationAdapter);
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Turns a list-view position into an index in mRecentChats. Positions past the
				// list size are clamped to the last entry; others have the header count
				// subtracted. Example with two header views and three items: position 3 gives 1,
				// and position 4 takes the clamp branch and gives 2.
				int index = position;
				if (index > mRecentChats.size()) {
					index = mRecentChats.size() - 1;
				} else {
					index -= listView.getHeaderViewsCount();
				}
				// Both paths only show a dialog that records the computed index as
				// operateItemPosition.
				if (conversationType == Conversation.ConversationType.PRIVATE) {
					deleteCloseFriend(index);
				} else {
					deleteConversion(index);
				}
				return true;
			}
		});

		// Registered once per created view and balanced by unregisterNetowrkStateListener in
		// onDestroyView.
		registerNetowrkStateListener();
	}

	private void setViewByFragmentType(
			Conversation.ConversationType conversationType) {
		// The private list uses the private background on the layout and the list, with a 1-pixel
		// white divider.
		if (conversationType == Conversation.ConversationType.PRIVATE) {
			mainLayout.setBackgroundResource(R.drawable.lx_set_pri_pwd_bg);
			listView.setBackgroundResource(R.drawable.lx_set_pri_pwd_bg);
			listView.setDivider(new ColorDrawable(Color.WHITE));
			listView.setDividerHeight(1);
		}

	}

	/* 基于长按好友的Item实现删除功能 */
	private void deleteConversion(final int index) {
		// A single item, so which == 0 is the only value that leads to the delete confirmation.
		CharSequence[] items = { getResources()
				.getString(R.string.msg_delete) };
		AlertDialog.Builder mBuilder = new AlertDialog.Builder(getActivity());
		mBuilder.setItems(items, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

				switch (which) {
				case 0:
					// 显示删除真确对话框
					AlertDialogManager.DialogInfo mInfo = new AlertDialogManager.DialogInfo();
					mInfo.title = "";
					mInfo.content = getString(R.string.delete_tip);
					mInfo.negativeButton = getString(R.string.cancel);
					mInfo.positiveButton = getString(R.string.confirm);
					mInfo.callBackclass = getActivity().getClass();
					mInfo.operateItemPosition = index;
					mInfo.requestCode = 111;
					AlertDialogManager.showConfirmOrCancelDialog(getActivity(),
							mInfo);
					break;
				default:
					break;
				}

			}
		}).create().show();
	}

	/**
	 * Skips the item menu and shows the confirmation directly with request code 17 and the item
	 * index.
	 */
	private void deleteCloseFriend(final int position) {

		AlertDialogManager.DialogInfo mDialogInfo = new AlertDialogManager.DialogInfo();
		mDialogInfo.content = getString(R.string.del_clo_frd);
		mDialogInfo.callBackclass = getActivity().getClass();
		mDialogInfo.positiveButton = getString(R.string.ok);
		mDialogInfo.requestCode = 17;
		mDialogInfo.operateItemPosition = position;
		AlertDialogManager
				.showConfirmOrCancelDialog(getActivity(), mDialogInfo);

	}

	private void initEmptyView(View emptyView) {

	}

	/**
	 * The header row shows the no-network or weak-network warning that checkAndSyncNetworkState
	 * sets.
	 */
	private void initHeaderView(View headerView) {
		lvHeaderIv = (RelativeLayout) headerView
				.findViewById(R.id.chat_historey_header_iv);
		mImgNotWord = (ImageView) headerView.findViewById(R.id.imageView);
		mTextNotword = (TextView) headerView.findViewById(R.id.chat_historey_header_tv);
	}

	private void initFooterView(View footerView) {
		footerRootView = footerView.findViewById(R.id.rootView);
	}

	/**
	 * Picks one of three header states. No connection shows the no-network warning and hides the
	 * top view. A high-bandwidth connection shows the sticker top view and hides the warning. Any
	 * other connection shows the weak-network warning. The getActivity() check skips the update
	 * while the fragment is not attached.
	 */
	private void checkAndSyncNetworkState() {
		if (getActivity() != null) {
			boolean connected = AppInfoUtil.isNetworkAvailable(getActivity());
			if (!connected) {
				lvHeaderIv.setVisibility(View.VISIBLE);
				mImgNotWord.setImageResource(R.drawable.lx_icon_listview_top_no_net);
				mTextNotword.setText(getString(R.string.netWork_no));
				
				listView.setTopViewGone();

			} else {
				if (LinphoneUtils.isHightBandwidthConnection(getActivity())) {
					listView.setTopViewVisible();
					listView.setTopPic(R.drawable.lx_sticker);
					lvHeaderIv.setVisibility(View.GONE);
				} else {
					lvHeaderIv.setVisibility(View.VISIBLE);
					mImgNotWord.setImageResource(R.drawable.lx_icon_net_weak);
					mTextNotword.setText(getString(R.string.netWork_noNet));
					listView.setTopViewGone();
				}
			}
		}
	}

	private boolean isMobileNetWork(NetworkInfo netWorkInfo) {
		return netWorkInfo.getType() == ConnectivityManager.TYPE_MOBILE;
	}

	private void registerNetowrkStateListener() {
		IntentFilter filter = new IntentFilter(
				ConnectivityManager.CONNECTIVITY_ACTION);
		// A failed registration is logged, not thrown, so view creation goes on without network
		// updates.
		try {
			getActivity().registerReceiver(mNetworkStateReceiver, filter);
		} catch (Exception e) {
			LxLog.d("NetworkState",
					"cannot register network state receiver: " + e);
		}
	}

	private void unregisterNetowrkStateListener() {
		// Unregistering a receiver that is not registered throws IllegalArgumentException; it is
		// caught and logged here.
		try {
			getActivity().unregisterReceiver(mNetworkStateReceiver);
		} catch (Exception e) {
			LxLog.d("NetworkState",
					"cannot unregister network state receiver: " + e);
		}
	}

	/**
	 * Public entry point that works only while the view exists. After the first resume it only
	 * clears GlobalVar.IS_CHAT_HISTORY_CHANGED.
	 */
	public void refreshViews() {
		if (isViewCreate) {
			requestChatRecord();
		}
	}

	private void requestChatRecord() {
		if (isFirstResume) {
			loadRecordHistory();
		}
		isFirstResume = false;

		// Cleared on every call, whether or not a load starts.
		GlobalVar.IS_CHAT_HISTORY_CHANGED = false;

	}

	private void loadRecordHistory() {
		// A visible indicator only on the first load, so later reloads do not flash the loading
		// view.
		if (isFirstLoading) {
			loadingView.setVisibility(View.VISIBLE);
		} else {
			loadingView.setVisibility(View.INVISIBLE);
		}
		isFirstLoading = false;
		LoadConversationThread mLoadConversationThread = new LoadConversationThread();
		mLoadConversationThread.start();
	}

	class LoadConversationThread extends Thread {
		/**
		 * The number is taken when the thread object is constructed, so construction order, not
		 * finishing order, decides which load is newest.
		 */
		private final int seq = mLoadSeq.incrementAndGet();

		@Override
		public void run() {
			super.run();
			long lastestConversationId = -1l;
			// Runs the database query on this background thread with its own DAO instance, and
			// hands the result to mHandler instead of touching views.
			ChatRecordDao chatRecordDao = (ChatRecordDao) DaoFactory
					.createInstance(getActivity(),
							DaoFactory.DaoType.CHAT_RECORD_DAO);

			List<Conversation> tempConversations = chatRecordDao
					.getConversationsSummary(lastestConversationId,
							conversationType);
			android.os.Message msg = android.os.Message.obtain();
			msg.what = RECORDHISTORY_LOADED;
			msg.obj = tempConversations;
			// arg1 carries the sequence number that onChatRecordLoaded compares with mLoadSeq.
			msg.arg1 = seq;
			mHandler.sendMessage(msg);
		}
	}

	private void enterChatView(int pos) {
		// Uses the same position-to-index mapping as the long-press handler.
		int i = pos;
		if (i > mRecentChats.size()) {
			i = mRecentChats.size() - 1;
		} else {
			i -= listView.getHeaderViewsCount();
		}
		Conversation con = mRecentChats.get(i);
		// Marks the conversation as read on the in-memory object only.
		con.readStatus = true;
		Intent intent = new Intent(getActivity(), NewSingleChatActivity.class);
		intent.putExtra("fragment2userid",
				con.getRecipentUid());
		FriendResultVO.FriendVO firendinfo = con.getFriendModel();
		// The nickname extra is added only when the conversation has a friend model.
		if (firendinfo != null)
			intent.putExtra("friendusername",
					firendinfo.getNickname());
		getActivity().startActivity(intent);
	}

	/**
	 * Caches the row's child views in the row's tag, so recycled rows skip findViewById.
	 */
	private class ViewHolder {
		ImageView ivMessageFlag;
		ImageView ivIsMute;
		ImageView userPic;
		View telBtn;
		TextView unreadMsgView;
		TextView userName;
		View userAvatarContainer;
		TextView messageSnippet;
		TextView msgTime;
		ImageView mNetworkStatus;
		ImageView cloFrdIv;
	}

	/**
	 * Adapter positions index mRecentChats directly; the list view offsets them for headers and
	 * the footer itself.
	 */
	private class ConversationSummaryAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return mRecentChats.size();
		}

		@Override
		public Object getItem(int position) {
			return mRecentChats.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The id is the position, so ids change whenever the list is reloaded or an entry is
			// removed.
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder viewHolder;
			// A new row is inflated only when there is no view to recycle, and its holder is
			// stored as the tag.
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) getActivity()
						.getSystemService(
								android.content.Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.chathistory_item_view,
						null);
				viewHolder = new ViewHolder();

				viewHolder.ivMessageFlag = ((ImageView) convertView
						.findViewById(R.id.ivMessageFlag));
				viewHolder.ivIsMute = ((ImageView) convertView
						.findViewById(R.id.ivIsMute));
				viewHolder.userPic = ((ImageView) convertView
						.findViewById(R.id.userAvatar));
				viewHolder.telBtn = convertView
						.findViewById(R.id.callButton);
				viewHolder.userName = (TextView) convertView
						.findViewById(R.id.userName);
				viewHolder.messageSnippet = (TextView) convertView
						.findViewById(R.id.message_snippet);
				viewHolder.msgTime = (TextView) convertView
						.findViewById(R.id.msg_time);
				viewHolder.unreadMsgView = (TextView) convertView
						.findViewById(R.id.unreadCountText);

				viewHolder.userAvatarContainer = convertView
						.findViewById(R.id.userAvatarContainer);

				viewHolder.mNetworkStatus = (ImageView) convertView
						.findViewById(R.id.network_status_img);
				viewHolder.cloFrdIv = (ImageView) convertView
						.findViewById(R.id.clo_frd_iv);

				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			// Type-dependent styling is applied on every bind, to new and recycled rows alike.
			setViewBg(convertView);
			setRelationShow(viewHolder);

			final Conversation conversion = mRecentChats.get(position);
			FriendResultVO.FriendVO friendVo = conversion.getFriendModel();
			// A fresh listener on each bind. Clicks are ignored while the slider is showing.
			viewHolder.telBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					if (!isSliderShow) {
						// Re-read the item so a recycled view calls the current entry
						final Conversation conversion = mRecentChats
								.get(position);
						FriendResultVO.FriendVO friendVo = conversion
								.getFriendModel();
						startCalling(friendVo);
					}
				}

			});

			// Avatar, name and the profile click are set only when the conversation has a friend
			// model.
			if (friendVo != null) {
				setUserAvatarIv(viewHolder.userPic, friendVo);
				LxLog.d("XMPP",
						"--------> history name : " + friendVo.getNickname());
				viewHolder.userName.setText(friendVo.getNickname());
				viewHolder.userAvatarContainer
						.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View view) {
								final Conversation conversion = mRecentChats
										.get(position);
								FriendResultVO.FriendVO friendVo = conversion
										.getFriendModel();
								Intent intent = new Intent(getActivity(),
										PersonalInformation.class);
								intent.putExtra("uid", friendVo.getUserid());
								getActivity().startActivity(intent);
							}
						});
			}
			
			// Set on the list view from every bind; each call replaces the previous listener, and
			// every one forwards to enterChatView.
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int index, long id) {
					enterChatView(index);
				}});
			conversion.getCurrentMsgType();

			setViewByMsgType(conversion, viewHolder.ivMessageFlag,
					viewHolder.messageSnippet);

			// getDate() must hold a decimal long, or parseLong throws NumberFormatException.
			viewHolder.msgTime.setText(LxDateUtils
					.getFormatTime(
							Long.valueOf(Long.parseLong(conversion.getDate())),
							18));
			// The badge is hidden for counts of 0 or less and capped in text. Example: 7 shows
			// "7", and 150 shows "99+".
			int num = conversion.getMsgCount();

			if (num > 0) {
				viewHolder.unreadMsgView.setVisibility(View.VISIBLE);
				if (num == 0) {
					viewHolder.unreadMsgView.setVisibility(View.INVISIBLE);
				} else {
					viewHolder.unreadMsgView.setVisibility(View.VISIBLE);
					viewHolder.unreadMsgView.setText(num > 99 ? "99+"
							: String.valueOf(num));
				}
			} else {
				viewHolder.unreadMsgView.setVisibility(View.INVISIBLE);
			}

			// The call button and the status icon are shown only when the friend model has a
			// relation status.
			if (friendVo != null && friendVo.getRelationStatus() != null) {
				friendVo.getRelationStatus();

				viewHolder.telBtn.setVisibility(View.VISIBLE);
				FriendNetworkStatusMamager.getUserNetworkStatus(
						getActivity(), friendVo.userid);
				setNetStutusByType(viewHolder, friendVo);
				
			}

			return convertView;
		}

		/**
		 * Private lists take the close-friend variant of the status drawable for the friend's user
		 * id.
		 */
		private void setNetStutusByType(ViewHolder viewHolder,
				final FriendResultVO.FriendVO mFriendVO) {

			if (conversationType == Conversation.ConversationType.PRIVATE) {
				viewHolder
						.mNetworkStatus
						.setImageResource(FriendNetworkStatusMamager
								.getCloTelSingleDrawable(mFriendVO.getUserid(),
										getActivity()));
			} else {
				viewHolder.mNetworkStatus
						.setImageResource(FriendNetworkStatusMamager
								.getTelSingleDrawable(mFriendVO.getUserid(),
										getActivity()));
			}

		}

		/**
		 * Clears the row background on the private list, so the fragment's private background
		 * shows through.
		 */
		private void setViewBg(View convertView) {
			if (conversationType == Conversation.ConversationType.PRIVATE) {
				convertView.setBackgroundDrawable(null);
			}
		}

		/**
		 * The private list shows the close-friend marker and draws the snippet, time and name in
		 * white.
		 */
		private void setRelationShow(final ViewHolder viewHolder) {

			if (conversationType == Conversation.ConversationType.PRIVATE) {
				viewHolder.cloFrdIv.setVisibility(View.VISIBLE);
				viewHolder.messageSnippet.setTextColor(Color.WHITE);
				viewHolder.msgTime.setTextColor(Color.WHITE);
				viewHolder.userName.setTextColor(Color.WHITE);
			} else {
				viewHolder.cloFrdIv.setVisibility(View.GONE);
			}
		}

		/**
		 * Loads the small avatar URL from IOUtils through Universal Image Loader with the
		 * small-icon display options.
		 */
		private void setUserAvatarIv(final ImageView imgAvatar,
				final FriendResultVO.FriendVO mFriendVO) {
			AlrerexUtil.getDisplayOptionsForSmallIcon();
			String url = IOUtils.getSmallAvatar(mFriendVO);
			ImageLoader.getInstance().displayImage(url, imgAvatar,
					AlrerexUtil.getDisplayOptionsForSmallIcon());
		}

		private void startCalling(FriendResultVO.FriendVO firendInfo) {
			// Starts the outgoing call screen with name, uid and phone number; a null friend model
			// does nothing.
			if (firendInfo != null) {
				Intent intent = new Intent(getActivity(),
						OutCommingActivity.class);
				intent.putExtra("name", firendInfo.getNickname());
				intent.putExtra("uid", firendInfo.getUserid());
				intent.putExtra("tel", firendInfo.getMobilephone());
				getActivity().startActivity(intent);
			}
		}

	}

	/**
	 * Callback type that onRefresh passes to FriendNetworkStatusMamager.refreshNetWorkStatus.
	 */
	public interface onUpdateNetStatusListener {
		public void onUpdateFinished(boolean result);
	}

	/**
	 * Rebinding every row makes setNetStutusByType read the status drawables again.
	 */
	@Override
	public void onFriendNetworkStatusChanged() {
		mConversationAdapter.notifyDataSetChanged();
	}

	/**
	 * 根据msgType设置最新一条会话的显示信息
	 * 
	 * @param mConversation
	 * @param ivMessageFlag
	 * @param messageSnippet
	 */
	public void setViewByMsgType(Conversation mConversation,
			ImageView ivMessageFlag, TextView messageSnippet) {
		// getCurrentMsgType() must not return null, since a switch on a null enum throws
		// NullPointerException.
		MsgType type = mConversation.getCurrentMsgType();
		switch (type) {
		case TEXT:
			ivMessageFlag.setImageResource(R.drawable.lx_icon_msgtype__message);
			// Status "0" shows the real content. Any other status shows the burn-after-reading
			// label when the snippet is non-empty, and blank text otherwise.
			if (mConversation.getMsgStatus().equals("0")) {
				String chat_message = mConversation.getSnippet();
				// Converts the snippet with replaceWithNumber, then renders expression codes that
				// match the pattern: "f0" plus two digits (f000 to f099) or f100 to f107.
				String replaceString = clubExpressionUtil.replaceWithNumber(
						chat_message, Application.getContext());
				messageSnippet
						.setText(clubExpressionUtil
								.getExpressionsString(Application.getContext(),
										replaceString, "f0[0-9]{2}|f10[0-7]"));
			} else {
				if (mConversation.getSnippet() != null&&!mConversation.getSnippet().equals("")) {
					messageSnippet.setText(getActivity().getString(
							R.string.burn_after_reading));
				} else {
					messageSnippet.setText("");
				}

			}
			break;
		/* 显示消息类型 */
		case AUDIO:
			ivMessageFlag.setImageResource(R.drawable.lx_icon_msgtype_voice);
			if (mConversation.getMsgStatus().equals("0")) {
				messageSnippet.setText(getActivity().getString(
						R.string.frd_send_audio_msg));
			} else {
				if (mConversation.getSnippet() != null&&!mConversation.getSnippet().equals("")) {

					messageSnippet.setText(getActivity().getString(
							R.string.burn_after_reading));
				} else {
					messageSnippet.setText("");
				}

			}
			break;
		/* 显示拨出电话的通话时长 */
		case DIALED_CALL:
			// The snippet holds a duration as a decimal long that TimeRender.formatTime formats;
			// non-numeric text throws here.
			messageSnippet.setText(getActivity().getString(R.string.call_time)
					+ " "
					+ TimeRender.formatTime(Long.parseLong(mConversation
							.getSnippet())));
			ivMessageFlag
					.setImageResource(R.drawable.lx_icon_msgtype_call_time);
			break;

		/* 显示接听电话的通话时长 */
		case RECEIVED_CALL:
			messageSnippet.setText(getActivity().getString(R.string.call_time)
					+ " "
					+ TimeRender.formatTime(Long.parseLong(mConversation
							.getSnippet())));
			ivMessageFlag
					.setImageResource(R.drawable.lx_icon_msgtype_call_time);
			break;
		case MISSED_CALL:
			messageSnippet.setText(getString(R.string.un_receive_call));
			ivMessageFlag
					.setImageResource(R.drawable.lx_icon_msgtype_call_interruption);
			break;
		case PICTURE:
			if (mConversation.getMsgStatus().equals("0")) {
				messageSnippet.setText(getActivity().getString(
						R.string.frd_send_pic_msg));
			} else {
				if (mConversation.getSnippet() != null&&!mConversation.getSnippet().equals("")) {
					messageSnippet.setText(getActivity().getString(
							R.string.burn_after_reading));
				} else {
					messageSnippet.setText("");
				}
			}

			ivMessageFlag
					.setImageResource(R.drawable.lx_icon_msgtype_picture);
			break;
		case VIDEO:
			messageSnippet.setText(getActivity().getString(
					R.string.frd_send_video_msg));
			ivMessageFlag.setImageResource(R.drawable.lx_icon_msgtype_video);
			break;

		case LOCATION:
			messageSnippet.setText(getActivity().getString(
					R.string.frd_send_location_msg));
			ivMessageFlag.setImageResource(R.drawable.lx_icon_msgtype_location);
			break;
		case CARD:
			messageSnippet.setText(getString(R.string.frd_send_card_msg));
			ivMessageFlag.setImageResource(R.drawable.lx_icon_msgtype__message);
			break;

		case STICKER:
			ivMessageFlag
					.setImageResource(R.drawable.lx_icon_msgtype_expression);
			messageSnippet.setText(R.string.label_sticker_type);
			break;

		case UNKNOW_CALL:
			ivMessageFlag.setImageResource(R.drawable.lx_icon_msgtype__message);
			// Requires a friend model, since the nickname starts the text.
			messageSnippet.setText(mConversation.getFriendModel()
					.getNickname()
					+ getString(R.string.not_frd_call_tips));
			break;

		case TEXT_DRAFT:
			ivMessageFlag.setImageResource(R.drawable.lx_icon_msgtype__message);
			messageSnippet.setText(mConversation.getSnippet());
			break;

		// 显示表情来源于表情界面
		default:
			// Only the icon is chosen here; the snippet text is not set in this branch.
			String msgText = mConversation.getSnippet();
			if (ExpressionUtil.isTextIsExpression(msgText)) {
				ivMessageFlag
						.setImageResource(R.drawable.lx_icon_msgtype_expression);
			} else {
				ivMessageFlag.setImageBitmap(null);
			}
			break;
		}
	}

	@Override
	public void onClick(View v) {
		// Only the footer root is handled. It opens FriendListActivity unless the slider is
		// showing.
		switch (v.getId()) {
		case R.id.rootView:
			if (!isSliderShow) {
				Intent mIntent = new Intent(getActivity(),
						FriendListActivity.class);
				getActivity().startActivity(mIntent);
			}
			break;

		default:
			break;
		}

	}

	/**
	 * Second loader, started by the chat-insert broadcast. It takes no sequence number, so its
	 * result is applied whatever LoadConversationThread loads start or finish around it.
	 */
	class LoadData extends AsyncTask<Void, Void, Void> {
		private List<Conversation> mTempRecentChats = new ArrayList<Conversation>();

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (isFirstLoading) {
				loadingView.setVisibility(View.VISIBLE);
			} else {
				loadingView.setVisibility(View.INVISIBLE);
			}
			isFirstLoading = false;
		}

		@Override
		protected Void doInBackground(Void... params) {
			// The temporary list belongs to this task, so clearing it leaves the visible list
			// untouched until onPostExecute.
			mTempRecentChats.clear();
			long lastestConversationId = -1l;
			chatRecordDao = (ChatRecordDao) DaoFactory.createInstance(
					getActivity(), DaoFactory.DaoType.CHAT_RECORD_DAO);
			List<Conversation> tempConversations = chatRecordDao
					.getConversationsSummary(lastestConversationId,
							conversationType);

			// A null or empty query result leaves the temporary list empty, which clears the
			// visible list in onPostExecute.
			if (tempConversations != null && tempConversations.size() > 0) {
				mTempRecentChats.addAll(0, tempConversations);
			} else {
				mTempRecentChats.clear();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			loadingView.setVisibility(View.INVISIBLE);
			if (mTempRecentChats.size() > 0) {
				mRecentChats.clear();
				mRecentChats.addAll(0, mTempRecentChats);// 将最新的数据置前
				mConversationAdapter.notifyDataSetChanged();
			} else {
				mRecentChats.clear();
				mConversationAdapter.notifyDataSetChanged();
			}
			super.onPostExecute(result);
		}
	}

	@Override
	public void onChange() {

		// Starts a newer load, so results of any earlier load that finish later are dropped.
		LoadConversationThread mLoadConversationThread = new LoadConversationThread();
		mLoadConversationThread.start();

	}

	@Override
	public void onFriendInfoChanged(FriendResultVO.FriendVO friendVO) {
		// Replaces the friend model of the first conversation with the same user id, then stops.
		// The adapter refresh is posted to the list view, so it runs on the UI thread whichever
		// thread delivered the callback.
		if (friendVO != null) {
			for (Conversation conversation : mRecentChats) {
				if (conversation != null) {
					FriendResultVO.FriendVO friendInfo = conversation.getFriendModel();
					if (friendInfo != null
							&& friendInfo.getUserid().equals(
									friendVO.getUserid())) {
						conversation.setFriendModel(friendVO);
						if (listView != null) {
							listView.post(new Runnable() {

								@Override
								public void run() {
									mConversationAdapter.notifyDataSetChanged();
								}
							});
						}
						return;
					}
				}
			}
		}

	}

	private void delete_chat(int toDelPosition) {
		// toDelPosition is a list index that the callers have already checked against the size.
		// The row is deleted from the database by conversation id first, then from memory.
		Conversation mConversation = this.mRecentChats.get(toDelPosition);
		chatRecordDao.deleteConversation(mConversation.getConversationId());
		mRecentChats.remove(toDelPosition);
		mConversationAdapter.notifyDataSetChanged();
	}

	private class RefreshBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// The friend-refresh action removes one conversation, named by the optional
			// "conversationId" extra, from memory only. The adapter is refreshed even when no
			// extra is present.
			if (action.equals("action.refreshFriend")) {
				Bundle date = intent.getExtras();
				if (date != null) {
					long conversationId = date.getLong("conversationId", -1L);
					deleteConversation(conversationId);
				}

				mConversationAdapter.notifyDataSetChanged();

			} else if (action.equals("xmpp.qxun.org.insertCharRecord")) {
				// LoadData, like LoadConversationThread, clears the list when the database
				// returns no conversations.
				new LoadData().execute();
			}
		}
	}

	/**
	 * Set by the slider callbacks and read by the call button and footer click handlers.
	 */
	private boolean isSliderShow = false;

	@Override
	public void onRefresh() {
		// Pull-to-refresh refreshes the friends' network statuses. On failure the error banner
		// shows and is handed to dismissHintAfterTime with 2000.
		FriendNetworkStatusMamager.refreshNetWorkStatus(getActivity(),
				new onUpdateNetStatusListener() {

					@Override
					public void onUpdateFinished(boolean result) {
						if (!result) {
							setNetWorkHintVisibility(true);
						}
					}
				});
	}

	private void setNetWorkHintVisibility(boolean visibility) {
		if (visibility) {
			mNetworkErrHint.setVisibility(View.VISIBLE);
			AlrerexUtil.dismissHintAfterTime(mNetworkErrHint, 2000);
		} else {
			mNetworkErrHint.setVisibility(View.GONE);
		}
	}

	@Override
	public void onLoadMore() {

	}

	@Override
	public void onPrivateStatusChange() {
		// Reloads the list, since a private-status change can move conversations between the
		// normal and private lists.
		LoadConversationThread mLoadConversationThread = new LoadConversationThread();
		mLoadConversationThread.start();
	}

	@Override
	public void onOpen() {
		// Set at the start and at the end of opening, so clicks are blocked during the whole
		// slide.
		isSliderShow = true;
	}

	@Override
	public void onClose() {
		// Cleared at the start and at the end of closing.
		isSliderShow = false;
	}

	@Override
	public void onOpened() {
		isSliderShow = true;
	}

	@Override
	public void onClosed() {
		isSliderShow = false;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Removes the slider and data-change listeners added in onAttach, so a detached fragment
		// no longer starts loads from activity events.
		android.app.Activity activity = getActivity();
		if (activity instanceof WhisperMainActivity) {
			((WhisperMainActivity) activity).removeSliderStatusChangeListener(this);
			((WhisperMainActivity) activity).removeChatDataChangeListener(mChatDataChangeListener);
		}
	}

	protected void doDelCloFrd(final int itemPosition) {
		// Checks both bounds of the index. Out-of-range positions do nothing and send no request.
		if (itemPosition >= 0 && mRecentChats.size() > itemPosition) {
			// The entry is captured before the request. On success that object is removed, not
			// whatever sits at the index by then.
			final Conversation target = mRecentChats.get(itemPosition);
			String frienduid = target.getRecipentUid();
			loadingView.setVisibility(View.VISIBLE);
			com.alrerex.mobile.dataprovider.entity.RequestParams params = new com.alrerex.mobile.dataprovider.entity.RequestParams(
					getActivity());
			params.put("v", "2.2");
			params.put("uid", UserInfoUtil.getUserId(getActivity()));
			params.put("userid", UserInfoUtil.getUserId(getActivity()));
			params.put("frdid", frienduid);
			params.put("fid", frienduid);
			params.put("type", "1");
			WhisperDataPrivoder.executeNetworkApi(
					"addPrivateFriend", params,
					new ResponseListener() {

						@Override
						public void onResponse(ResponseResult result) {
							loadingView.setVisibility(View.GONE);
							// Status 2000 is treated as success. The local friend record's private
							// flag is cleared, and the row is dropped from the list.
							if (result.status == 2000) {
								FriendDao friendDao = DaoFactory.getFriendDao();
								friendDao.updateFriendPrivateStatus(frienduid,
										false);
								mRecentChats.remove(target);
								mConversationAdapter.notifyDataSetChanged();
								Toast.makeText(
										getActivity(),
										R.string.msg_delete_close_fri_sucess,
										Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(
										getActivity(),
										R.string.msg_delete_close_fri_failed,
										Toast.LENGTH_SHORT).show();
							}

						}

						@Override
						public void onFailure(int statusCode,
								String detailMessage) {

							// A transport failure only hides the indicator and shows the failure
							// toast; the list is left unchanged.
							loadingView.setVisibility(View.GONE);
							Toast.makeText(getActivity(),
									R.string.msg_delete_close_fri_failed,
									Toast.LENGTH_SHORT).show();
						}
					});

		}

	}

	@Override
	public void onFriendBan(BlackListModel mBlackListModel, int cancelPosition) {
		// do nothing

	}

	@Override
	public void onDelCloFrd(int itemPosition) {
		doDelCloFrd(itemPosition);
	}

	@Override
	public void onDeleteFriend(String uid) {

	}
}
