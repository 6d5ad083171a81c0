/*
 * Shows a searchable list of friends. On each resume, refreshViewData either reloads rows from the
 * local friend DAO in a background task or only redraws them. Loaded rows are sorted and passed
 * through filterFriend before FriendListAdapter shows them, and the search box narrows them
 * through the adapter's Filter. Tapping a row or an avatar opens one of two dialog layouts, chosen
 * by the relation status prefix, to open a home page, a chat or a call, or to change the relation.
 * Relation changes and deletion go through WhisperDataPrivoder network calls. Their callbacks
 * update the DAO and redraw, reading the relationType and someoneId fields that the dialog must
 * set before its button is pressed.
 */
package com.alrerex.mobile.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SectionIndexer;
import android.widget.TextView;
import android.widget.Toast;

import com.alrerex.mobile.R;
import com.alrerex.mobile.activity.NewSingleChatActivity;
import com.alrerex.mobile.activity.OutCommingActivity;
import com.alrerex.mobile.activity.SomeOneHomePageActivity;
import com.alrerex.mobile.base.LxBaseFragment;
import com.alrerex.mobile.dataprovider.WhisperDataPrivoder;
import com.alrerex.mobile.entity.Friend;
import com.alrerex.mobile.entity.FriendResultVO.FriendVO;
import com.alrerex.mobile.entity.RequestParams;
import com.alrerex.mobile.entity.ResponseResult;
import com.alrerex.mobile.imagecache.ImageLoader;
import com.alrerex.mobile.network.ResponseListener;
import com.alrerex.mobile.persistence.dao.ChatRecordDao;
import com.alrerex.mobile.persistence.dao.DaoFactory;
import com.alrerex.mobile.persistence.dao.FriendDao;
import com.alrerex.mobile.util.AppInfoUtil;
import com.alrerex.mobile.util.FriendNetworkStatusMamager;
import com.alrerex.mobile.util.IOUtils;
import com.alrerex.mobile.util.PinYinUtil;
import com.alrerex.mobile.util.UserInfoUtil;
import com.alrerex.mobile.view.SideBar;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Acts as the network-status listener so rows redraw when signal states change. Acts as the click
 * listener for the add_superfd button in the dialog opened from an avatar tap. Acts as a scroll
 * listener only to track the first visible row.
 */
public class LxFriendFragment extends LxBaseFragment
		implements FriendNetworkStatusMamager.OnFriendNetworkStatusChangedListener, OnClickListener,
		OnScrollListener {
	/**
	 * Used only by deleteFriend, to drop the stored conversation with the friend being deleted.
	 */
	private ChatRecordDao chatRecordDao;
	/**
	 * Bundle key under which onSaveInstanceState writes the first visible row index.
	 */
	private final static String KEY_LIST_POSITION = "KEY_LIST_POSITION";
	/**
	 * Set in onCreate to the most recently created fragment. refreshView and getInstanse read it,
	 * and the avatar-tap dialog passes it as the add_superfd click listener.
	 */
	private static LxFriendFragment instance;
	/**
	 * Shared by the network callbacks to record relation changes and new friends after the server
	 * reports success.
	 */
	public FriendDao dao;
	/**
	 * Overwritten by getView for each bound row and by the tap handlers, so it holds whichever
	 * friend was bound or touched last.
	 */
	public FriendVO friend;
	private ListView listView;
	private ProgressBar mLoadingView;
	private View mEmptyView;
	private SideBar indexBar;
	public Activity mActivity;
	/**
	 * Relation types stored in relationType. The dialog code picks them from the status prefix:
	 * "0" gives R_NORMAl, "11" or "12" gives R_FRIEND, "2" gives R_CLOSE_RRIEND, and anything
	 * else, including empty, gives R_NONE.
	 */
	public static final int R_NONE = -1;
	public static final int R_NORMAl = 1;
	public static final int R_FRIEND = 2;
	public static final int R_CLOSE_RRIEND = 3;
	/**
	 * Set to true after a delete request is sent; this class only writes it.
	 */
	public static boolean change = false;
	/**
	 * Starts at 0, which matches none of the R_ constants, so add_superfd clicks do nothing until
	 * a dialog has set a type.
	 */
	private int relationType = 0;
	public static boolean isRefresh = true;

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// firstVisible is kept current by onScroll, so this saves the row at the top of the list
		// when state is saved.
		outState.putInt(KEY_LIST_POSITION, firstVisible);
	}

	public static LxFriendFragment getInstanse() {
		// Null until the first onCreate; after that, the latest created fragment.
		return instance;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Kept for dialogs, toasts and intents started from network callbacks.
		mActivity = activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The instance is published before any view exists. refreshViewData needs the views from
		// initViews, so refreshView is only usable once onViewCreated has run.
		instance = this;
		dao = (FriendDao) DaoFactory.createInstance(getActivity(), DaoFactory.DaoType.FRIEND_DAO);
		chatRecordDao = (ChatRecordDao) DaoFactory.createInstance(getActivity(), DaoFactory.DaoType.CHAT_RECORD_DAO);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs while isFirstResume is still true, so the first resume always loads from the DB.
		// The flag is cleared only afterwards.
		refreshViewData();
		isFirstResume = false;
		// Registered only while resumed and removed again in onPause, so status callbacks only
		// redraw a visible list.
		FriendNetworkStatusMamager.addNetworkStatusChangedListener(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		FriendNetworkStatusMamager.removeNetworkStatusChangedListener(this);
	}

	public static void refreshView() {
		// Static entry point for other classes; it does nothing when no fragment has been created.
		if (instance != null) {
			instance.refreshViewData();
		}
	}

	/**
	 * Reloads when the stored friend-status-changed flag is set, on the first resume, or when the
	 * list is empty. Otherwise it only redraws. Example: a later resume with 5 friends and the
	 * flag false just calls notifyDataSetChanged. The flag is cleared right after the load starts,
	 * before the asynchronous rows arrive.
	 */
	private void refreshViewData() {
		boolean changed = UserInfoUtil.getFriendStatusChanged(getActivity());
		// Shows the list and hides the spinner first; RequestFriendInfoFromDB.onPreExecute
		// reverses this when a reload actually starts.
		listView.setVisibility(View.VISIBLE);
		mLoadingView.setVisibility(View.INVISIBLE);
		if (changed || isFirstResume || friendsList.size() <= 0) {
			// Asks FriendNetworkStatusMamager to resync before the reload, so the rebuilt rows
			// show fresh signal icons.
			FriendNetworkStatusMamager.forceSynchronizedNetworkStatus(getActivity());
			requestFriends();
			UserInfoUtil.setFriendStatusChanged(false, getActivity());
		} else {
			friendListAdapter.notifyDataSetChanged();
		}
	}

	private void requestFriends() {
		// Friends come only from the local DB here; no network fetch is made.
		requestFriFromDB();
	}

	private void requestFriFromDB() {
		new RequestFriendInfoFromDB().execute();
	}

	/**
	 * Reads friends on a worker thread in doInBackground, then builds and shows the list on the UI
	 * thread in onPostExecute. Each execute needs a new task object, which is why every caller
	 * constructs one.
	 */
	class RequestFriendInfoFromDB extends AsyncTask<Void, Void, Void> {
		/**
		 * Written on the worker thread and read in onPostExecute after the background step
		 * finishes.
		 */
		private List<FriendVO> tempFriendsVO;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Hides the list behind the spinner for the whole load.
			mLoadingView.setVisibility(View.VISIBLE);
			listView.setVisibility(View.INVISIBLE);
		}

		@Override
		protected Void doInBackground(Void... params) {
			FriendDao friendDao = (FriendDao) DaoFactory.createInstance(getActivity(), DaoFactory.DaoType.FRIEND_DAO);
			tempFriendsVO = friendDao.getFriends();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			mLoadingView.setVisibility(View.GONE);
			// On a null or empty DB result, only the empty view is shown and friendsList keeps its
			// previous contents.
			if (tempFriendsVO != null && tempFriendsVO.size() > 0) {
				mEmptyView.setVisibility(View.GONE);
				// Arrays.sort on an Object array needs FriendVO to be Comparable and orders rows
				// by its natural ordering.
				FriendVO[] list = new FriendVO[tempFriendsVO.size()];
				for (int i = 0; i < tempFriendsVO.size(); i++) {
					list[i] = tempFriendsVO.get(i);
				}
				Arrays.sort(list);
				tempFriendsVO.clear();
				// Arrays.asList gives a fixed-size list. filterFriend copies into a new ArrayList,
				// so friendsList stays removable for deleteFriend.
				tempFriendsVO = Arrays.asList(list);

				// filterFriend can drop every row, which the second emptiness check below handles.
				friendsList = filterFriend(tempFriendsVO);
				// setData stores the same list object as friendsList, so the two fields reference
				// one list until a filter publishes results.
				friendListAdapter.setData(friendsList);
				// Reapplies the current search so typed text still narrows the new rows. The
				// filter runs asynchronously, so the redraw below first shows the full list and
				// publishResults later swaps in the matches.
				if (!TextUtils.isEmpty(searchKey)) {
					searchData(searchKey);
				}
				friendListAdapter.notifyDataSetChanged();
				// Example: the DB returns 3 rows whose statuses all start with "0". filterFriend
				// removes all 3, so the no-friends toast and the empty view appear.
				if (friendsList == null || friendsList.size() <= 0) {
					toast(R.string.msg_no_fri);
					mEmptyView.setVisibility(View.VISIBLE);
					listView.setVisibility(View.INVISIBLE);
					mLoadingView.setVisibility(View.INVISIBLE);
				} else {
					listView.setVisibility(View.VISIBLE);
					mLoadingView.setVisibility(View.INVISIBLE);
					mEmptyView.setVisibility(View.GONE);
				}
			} else {
				mEmptyView.setVisibility(View.VISIBLE);
				listView.setVisibility(View.INVISIBLE);
			}
		}
	}

	/**
	 * Full sorted and filtered friend list, and the source for searching and getSections. Each DB
	 * load replaces it, and deleteFriend removes single items.
	 */
	private List<FriendVO> friendsList = new ArrayList<FriendVO>();
	private FriendListAdapter friendListAdapter;
	/**
	 * Kept from onCreateView so the adapter's getView can inflate rows.
	 */
	private LayoutInflater inflater;
	/**
	 * True until the first onResume completes, which forces the first DB load.
	 */
	private boolean isFirstResume = true;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		this.inflater = inflater;
		View view = inflater.inflate(R.layout.friend_layout, container, false);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// All view fields are null until initViews runs here.
		initViews(view);
	}

	@Override
	public void onDestroyView() {
		// The letter overlay was added straight to the WindowManager, not to the fragment's view
		// tree. It must be removed explicitly, or it stays in the window after the fragment view
		// is gone. Nulling it prevents a second removal.
		if (mLetterOverlay != null) {
			WindowManager windowManager = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
			windowManager.removeView(mLetterOverlay);
			mLetterOverlay = null;
		}
		super.onDestroyView();
	}

	/**
	 * Letter popup handed to the SideBar; it lives in its own window from initViews until
	 * onDestroyView.
	 */
	private TextView mLetterOverlay;
	private EditText mSearchEdit;
	private View mClearSearhKeyView;
	/**
	 * Index of the top visible row, updated by onScroll.
	 */
	private int firstVisible;

	/**
	 * Binds the views and starts with the spinner visible and the list hidden. refreshViewData,
	 * called from onResume, switches these back. It also creates the overlay, the adapter and the
	 * search and long-click listeners.
	 */
	private void initViews(View view) {
		mSearchEdit = (EditText) view.findViewById(R.id.serarch_edit);
		mClearSearhKeyView = view.findViewById(R.id.clear_search_key);
		listView = (ListView) view.findViewById(R.id.pinnedListView);
		mLoadingView = (ProgressBar) view.findViewById(R.id.loading_view);

		mEmptyView = view.findViewById(R.id.empty_view);
		mLoadingView.setVisibility(View.VISIBLE);
		listView.setVisibility(View.INVISIBLE);
		indexBar = (SideBar) view.findViewById(R.id.friendlist_sideBar);
		indexBar.setListView(listView);
		final TextView mDialogText = (TextView) LayoutInflater.from(getActivity())
				.inflate(R.layout.friend_fragment_list_position_tv, null);
		mDialogText.setVisibility(View.INVISIBLE);
		// Wrap-content application window that is neither focusable nor touchable, so the overlay
		// never takes input from the list beneath it. The translucent pixel format allows
		// transparency.
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_APPLICATION,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
				PixelFormat.TRANSLUCENT);
		WindowManager mWindowManager = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
		// Added each time the view is created and removed in onDestroyView.
		mWindowManager.addView(mDialogText, lp);
		mLetterOverlay = mDialogText;
		indexBar.setTextView(mDialogText);

		// Must exist before onResume, because refreshViewData calls notifyDataSetChanged on it.
		friendListAdapter = new FriendListAdapter();
		listView.setAdapter(friendListAdapter);
		listView.setOnScrollListener(this);
		// Indexes friendsList by list position. Once getView binds any row, it installs a
		// replacement listener that indexes filtedList instead.
		listView.setOnItemLongClickListener(new OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, final View view, final int position, long id) {
				final FriendVO frientVO = friendsList.get(position);
				final String[] items = { getResources().getString(R.string.msg_delete) };
				android.app.AlertDialog.Builder extralFunc = new AlertDialog.Builder(mActivity);
				extralFunc.setTitle(frientVO.getNickname()).setItems(items, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The menu has a single item, so index 0 is delete, which opens a
						// confirmation dialog.
						switch (which) {
						case 0:
							AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
							builder.setMessage(getResources().getString(R.string.confirm_delete));
							builder.setMessage(getResources().getString(R.string.message));
							builder.setTitle(getResources().getString(R.string.prompt));
							builder.setPositiveButton(getResources().getString(R.string.confirm),
									new android.content.DialogInterface.OnClickListener() {

										@Override
										public void onClick(DialogInterface dialog, int which) {
											// Without a network, only a toast is shown and nothing
											// changes.
											if (AppInfoUtil.isNetworkAvailable(getActivity())) {
												deleteFriend(friendsList.get(position));
												change = true;
												// Notifies any content observer registered on this
												// URI that friend data changed.
												Uri uri = Uri.parse("content://dateChange");
												mActivity.getContentResolver().notifyChange(uri, null);
											} else {
												Toast.makeText(mActivity,
														getResources().getString(R.string.msg_network_err),
														Toast.LENGTH_SHORT).show();
											}
										}

									});
							builder.setNegativeButton(getResources().getString(R.string.umeng_common_action_cancel),
									new android.content.DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											dialog.dismiss();
										}
									});
							builder.create().show();
						default:
							break;
						}
					}
				}).create().show();
				return true;
			}
		});
		mClearSearhKeyView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clearing the text fires the TextWatcher with empty text, which makes the filter
				// restore the full list.
				mSearchEdit.setText("");
			}
		});
		mSearchEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Filters again on every text change.
				searchData(s);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
			}

		});
	}

	/**
	 * Remembers the key so RequestFriendInfoFromDB can reapply it after a reload. Filter runs
	 * performFiltering off the UI thread and publishResults on it.
	 */
	private void searchData(CharSequence s) {
		searchKey = s;
		friendListAdapter.getFilter().filter(searchKey);
	}

	/**
	 * Null until the first text change; TextUtils.isEmpty treats null as empty.
	 */
	private CharSequence searchKey;

	/**
	 * A "0" anywhere in the status blocks the call with a tip toast. For example, "10" is blocked
	 * and "11" passes. Otherwise OutCommingActivity starts with the name, uid and tel extras.
	 */
	private void startCalling(FriendVO friend) {
		String relation = friend.getRelationStatus();
		if (!TextUtils.isEmpty(relation) && relation.contains("0")) {
			toast(R.string.msg_call_tip);
			return;
		} else {
			Intent in = new Intent(mActivity, OutCommingActivity.class);
			in.putExtra("name", friend.getNickname());
			in.putExtra("uid", friend.getUserid());
			in.putExtra("tel", friend.getMobilephone());
			mActivity.startActivity(in);
		}
	}

	private void enterChatView(FriendVO friend) {
		// The chat screen receives the friend's user id, nickname and XMPP domain under these
		// extra keys.
		Intent intent = new Intent(getActivity(), NewSingleChatActivity.class);
		intent.putExtra("fragment2userid", friend.getUserid());
		intent.putExtra("friendusername", friend.getNickname());
		intent.putExtra("xmppdomain", friend.getXmppDomain());
		startActivity(intent);
	}

	private void enterUserHome(Friend friend) {
	}

	/**
	 * Keeps friends whose status is non-empty and does not start with "0", and drops the current
	 * user's own entry. For example, "01" and "" are dropped and "10" and "21" are kept. The
	 * result is a new ArrayList, independent of the input.
	 */
	private List<FriendVO> filterFriend(List<FriendVO> friendsList2) {
		List<FriendVO> friendList = new ArrayList<FriendVO>();
		String uid = UserInfoUtil.getUserId(getActivity());
		for (FriendVO fri : friendsList2) {
			String relation = fri.getRelationStatus();
			if (!TextUtils.isEmpty(relation) && !relation.startsWith("0") && !fri.userid.equals(uid)) {
				friendList.add(fri);
			}
		}
		return friendList;
	}

	/**
	 * Writes the list through a fresh DAO on a plain background thread. The caller must not change
	 * the list while the thread runs.
	 */
	private void saveFriendsToDb(final List<FriendVO> friendsList) {
		new Thread() {
			@Override
			public void run() {
				super.run();
				FriendDao friendDao = (FriendDao) DaoFactory.createInstance(getActivity(),
						DaoFactory.DaoType.FRIEND_DAO);
				friendDao.addFriends(friendsList);
			}
		}.start();
	}

	/**
	 * Shows filtedList. Filterable narrows it by a case-insensitive nickname substring, and
	 * SectionIndexer maps first pinyin letters to positions.
	 */
	private class FriendListAdapter extends BaseAdapter implements Filterable, SectionIndexer {

		@Override
		public int getCount() {
			// Counts the shown rows, not friendsList, so search results drive the list size.
			return filtedList.size();
		}

		@Override
		public Object getItem(int position) {
			return filtedList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The position serves as the id, so ids change whenever filtering changes the rows.
			return position;
		}

		/**
		 * Stores the reference without copying or notifying; the caller must call
		 * notifyDataSetChanged.
		 */
		public void setData(List<FriendVO> friendsList2) {
			filtedList = friendsList2;

		}

		/**
		 * Reuses inflated rows through the ViewHolder in the view's tag. Every field of a recycled
		 * row is reset on each bind, so no state from a previously shown friend stays visible.
		 */
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = inflater.inflate(R.layout.section_list_item, null);
				viewHolder.imgAvatar = (ImageView) convertView.findViewById(R.id.userAvatar);
				viewHolder.txtViewNick = (TextView) convertView.findViewById(R.id.userName);
				viewHolder.callImage = convertView.findViewById(R.id.callButton);
				viewHolder.mNetworkStatus = (ImageView) convertView.findViewById(R.id.network_status_img);
				viewHolder.sendMsgBtn = convertView.findViewById(R.id.send_msg);
				viewHolder.UserNameContainer = convertView.findViewById(R.id.user_name_container);
				viewHolder.contactName = (TextView) convertView.findViewById(R.id.contractName);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// Also overwrites the fragment-wide friend field with the row being bound.
			friend = filtedList.get(position);
			// The default avatar is set first, so a recycled row does not show the previous
			// friend's picture while a new one loads.
			viewHolder.imgAvatar.setImageResource(R.drawable.defaultavatar);
			if (friend != null) {
				viewHolder.txtViewNick.setText(friend.getNickname());
				String ralation = friend.getRelationStatus();
				// A status starting with "2" puts the closefriend icon right of the nickname.
				// Otherwise the drawables are cleared, because the row may be recycled.
				if (!TextUtils.isEmpty(ralation) && ralation.startsWith("2")) {
					viewHolder.txtViewNick.setCompoundDrawablesWithIntrinsicBounds(null, null,
							getActivity().getResources().getDrawable(R.drawable.lx_icon_closefriend), null);
				} else {
					viewHolder.txtViewNick.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
				}
				if (!TextUtils.isEmpty(friend.avatar)) {
					String iconPath = IOUtils.getRalativeUrl(friend.avatar);
					ImageLoader.getInstance(getActivity()).DisplayImage(iconPath, getActivity(), viewHolder.imgAvatar,
							IOUtils.ImageCacheType.USER_HEAD_ICON);
				}
				if (!TextUtils.isEmpty(friend.getContactName())) {
					viewHolder.contactName.setText(friend.getContactName());
				} else {
					viewHolder.contactName.setText("");
				}
				// A "0" anywhere in the status hides the call button, and so does the userid
				// "10000". All other rows show it, with the good-signal image when
				// FriendNetworkStatusMamager reports "2" and the bad one for any other value.
				if (!TextUtils.isEmpty(ralation) && ralation.contains("0")) {
					viewHolder.callImage.setVisibility(View.INVISIBLE);
				} else if (!friend.userid.equals("10000")) {
					viewHolder.callImage.setVisibility(View.VISIBLE);
					// 获取用户与网络状态
					String status = FriendNetworkStatusMamager.getUserNetworkStatus(getActivity(), friend.userid);

					// 设置网络状态图片
					if ("2".equals(status)) {
						viewHolder.mNetworkStatus.setImageResource(R.drawable.lx_btn_signalgood);
					} else {
						viewHolder.mNetworkStatus.setImageResource(R.drawable.lx_btn_signalbad);
					}
				} else {
					viewHolder.callImage.setVisibility(View.INVISIBLE);
				}
			}
			// Listeners are recreated on each bind and capture this position, so a tap acts on the
			// row currently shown there.
			viewHolder.callImage.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					startCalling(filtedList.get(position));
				}
			});
			// A status starting with "10" opens the people_infor_ layout with home and chat
			// actions only. Any other status opens ppwindow, which adds the relation button and
			// call actions.
			viewHolder.imgAvatar.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					friend = filtedList.get(position);
					someoneId = friend.getUserid();
					if (friend.getRelationStatus().startsWith("10")) {
						AlertDialog.Builder builder_dialog = new AlertDialog.Builder(mActivity);
						final AlertDialog dialog = builder_dialog.create();
						// This changes the hosting activity's window background, not the dialog's.
						mActivity.getWindow().setBackgroundDrawableResource(R.drawable.color_transparent);
						View view = View.inflate(mActivity, R.layout.people_infor_, null);
						ImageView fd_header = (ImageView) view.findViewById(R.id.fd_header);
						if (!TextUtils.isEmpty(friend.avatar)) {
							String iconPath = IOUtils.getRalativeUrl(friend.avatar);
							ImageLoader.getInstance(getActivity()).DisplayImage(iconPath, getActivity(), fd_header,
									IOUtils.ImageCacheType.USER_HEAD_ICON);
						}
						TextView contactName = (TextView) view.findViewById(R.id.contactName);
						if (!TextUtils.isEmpty(friend.getContactName())) {
							contactName.setText(friend.getContactName());
						} else {
							contactName.setText("");
						}
						TextView fd_name = (TextView) view.findViewById(R.id.fd_name);
						fd_name.setText(friend.getNickname());
						LinearLayout num1_layou = (LinearLayout) view.findViewById(R.id.num1_layou);
						// Stored in the home field as well as used locally.
						home = (ImageButton) view.findViewById(R.id.home);
						home.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								Intent intent = new Intent(getActivity(), SomeOneHomePageActivity.class);
								intent.putExtra("someoneId", filtedList.get(position).getUserid());
								startActivity(intent);
								dialog.dismiss();
							}
						});
						num1_layou.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								Intent intent = new Intent(getActivity(), SomeOneHomePageActivity.class);
								intent.putExtra("someoneId", filtedList.get(position).getUserid());
								startActivity(intent);
								dialog.dismiss();
							}
						});

						num2_layou = (LinearLayout) view.findViewById(R.id.num2_layou);
						ImageButton send_message = (ImageButton) view.findViewById(R.id.send_message);
						num2_layou.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								FriendVO friend = filtedList.get(position);
								if (TextUtils.isEmpty(friend.getUserid())) {
									toast("Friend userid is Null ");
								} else {
									enterChatView(friend);
									dialog.dismiss();
								}
							}
						});
						send_message.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								FriendVO friend = filtedList.get(position);
								if (TextUtils.isEmpty(friend.getUserid())) {
									toast("Friend userid is Null ");
								} else {
									enterChatView(friend);
									dialog.dismiss();
								}
							}
						});

						// Zero spacing makes the custom layout fill the dialog without inset.
						dialog.setView(view, 0, 0, 0, 0);
						dialog.show();
					} else {
						friend = filtedList.get(position);
						someoneId = friend.getUserid();
						AlertDialog.Builder builder_dialog = new AlertDialog.Builder(mActivity);
						final AlertDialog dialog = builder_dialog.create();
						mActivity.getWindow().setBackgroundDrawableResource(R.drawable.color_transparent);
						View view = View.inflate(mActivity, R.layout.ppwindow, null);
						// Kept in a field so refreshRelationStatePic can repaint it when a network
						// callback arrives. Its clicks go to the fragment's onClick, which reads
						// the relationType and someoneId set here.
						add_superfd = (ImageButton) view.findViewById(R.id.add_superfd);
						ImageButton home = (ImageButton) view.findViewById(R.id.home);
						add_superfd.setOnClickListener(instance);
						if (friend != null) {
							// Picks the button image and relationType from the status prefix.
							// Example: "21" gives cancel_close_friend and R_CLOSE_RRIEND. "13"
							// falls through to R_NONE, so pressing the button does nothing.
							if (!TextUtils.isEmpty(friend.getRelationStatus())) {
								if (friend.getRelationStatus().startsWith("0")) {
									add_superfd.setBackgroundResource(R.drawable.add_friend);
									relationType = R_NORMAl;
									// Only the "0" case also restyles the home button.
									home.setBackgroundResource(R.drawable.lx_icon_addfriends);
								} else if (friend.getRelationStatus().startsWith("12")) {
									add_superfd.setBackgroundResource(R.drawable.add_close_friend);
									relationType = R_FRIEND;
								} else if (friend.getRelationStatus().startsWith("11")) {
									add_superfd.setBackgroundResource(R.drawable.add_close_friend);
									relationType = R_FRIEND;
								} else if (friend.getRelationStatus().startsWith("2")) {
									add_superfd.setBackgroundResource(R.drawable.cancel_close_friend);
									relationType = R_CLOSE_RRIEND;
								} else {
									add_superfd.setBackgroundResource(R.drawable.add_friend);
									relationType = R_NONE;
								}
							} else {
								add_superfd.setBackgroundResource(R.drawable.add_friend);
								relationType = R_NONE;
							}
						}

						ImageView fd_header = (ImageView) view.findViewById(R.id.fd_header);
						if (!TextUtils.isEmpty(friend.avatar)) {
							String iconPath = IOUtils.getRalativeUrl(friend.avatar);
							ImageLoader.getInstance(getActivity()).DisplayImage(iconPath, getActivity(), fd_header,
									IOUtils.ImageCacheType.USER_HEAD_ICON);
						}
						TextView contactName = (TextView) view.findViewById(R.id.contactName);
						if (!TextUtils.isEmpty(friend.getContactName())) {
							contactName.setText(friend.getContactName());
						} else {
							contactName.setText("");
						}
						TextView fd_name = (TextView) view.findViewById(R.id.fd_name);
						fd_name.setText(friend.getNickname());
						LinearLayout num1_layou = (LinearLayout) view.findViewById(R.id.num1_layou);
						ImageButton homeButton = (ImageButton) view.findViewById(R.id.home);
						num1_layou.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								Intent intent = new Intent(getActivity(), SomeOneHomePageActivity.class);
								intent.putExtra("someoneId", filtedList.get(position).getUserid());
								startActivity(intent);
								dialog.dismiss();
							}
						});
						homeButton.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								Intent intent = new Intent(getActivity(), SomeOneHomePageActivity.class);
								intent.putExtra("someoneId", filtedList.get(position).getUserid());
								startActivity(intent);
								dialog.dismiss();
							}
						});

						LinearLayout num2_layou = (LinearLayout) view.findViewById(R.id.num2_layou);
						ImageButton sendMessageBtn = (ImageButton) view.findViewById(R.id.send_message);
						num2_layou.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								friend = filtedList.get(position);
								if (TextUtils.isEmpty(friend.getUserid())) {
									toast("Friend userid is Null ");
								} else {
									enterChatView(friend);
									dialog.dismiss();
								}
							}
						});
						sendMessageBtn.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								friend = filtedList.get(position);
								if (TextUtils.isEmpty(friend.getUserid())) {
									toast("Friend userid is Null ");
								} else {
									enterChatView(friend);
									dialog.dismiss();
								}
							}
						});

						LinearLayout num3_layou = (LinearLayout) view.findViewById(R.id.num3_layou);
						ImageButton calling = (ImageButton) view.findViewById(R.id.calling);
						num3_layou.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								startCalling(filtedList.get(position));
								dialog.dismiss();
							}
						});
						calling.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								startCalling(filtedList.get(position));
								dialog.dismiss();
							}
						});
						dialog.setView(view, 0, 0, 0, 0);
						dialog.show();
					}
				}
			});

			// Replaces the long-click listener from initViews each time a row binds. It indexes
			// filtedList, so the position matches the rows shown during a search.
			listView.setOnItemLongClickListener(new OnItemLongClickListener() {
				@Override
				public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
					final FriendVO frientVO = filtedList.get(position);
					final String[] items = { getResources().getString(R.string.msg_delete) };
					android.app.AlertDialog.Builder extralFunc = new AlertDialog.Builder(mActivity);
					extralFunc.setTitle(frientVO.getNickname()).setItems(items, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							switch (which) {
							case 0:
								AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
								builder.setMessage(getResources().getString(R.string.confirm_delete));
								builder.setMessage(getResources().getString(R.string.message));
								builder.setTitle(getResources().getString(R.string.prompt));
								builder.setPositiveButton(getResources().getString(R.string.confirm),
										new android.content.DialogInterface.OnClickListener() {

											@Override
											public void onClick(DialogInterface dialog, int which) {
												if (AppInfoUtil.isNetworkAvailable(getActivity())) {
													// While a search is shown the row leaves the visible
													// list at once, before the server answers.
													// deleteFriend removes it from friendsList only on
													// success.
													deleteFriend(filtedList.get(position));
													change = true;
													// Before any filter result is published, the two
													// fields reference the same list. Removing here in
													// that case would drop the row even when the server
													// call fails.
													if (filtedList != friendsList) {
														filtedList.remove(frientVO);
													}
													// Redraws at once, so a row removed from the search
													// results disappears immediately.
													friendListAdapter.notifyDataSetChanged();
													Uri uri = Uri.parse("content://dateChange");
													mActivity.getContentResolver().notifyChange(uri, null);
												} else {
													Toast.makeText(mActivity,
															getResources().getString(R.string.msg_network_err),
															Toast.LENGTH_SHORT).show();
												}
											}

										});
								builder.setNegativeButton(
										getResources().getString(R.string.umeng_common_action_cancel),
										new android.content.DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog, int which) {
												dialog.dismiss();
											}
										});
								builder.create().show();
							default:
								break;
							}
						}
					}).create().show();
					return true;
				}
			});

			// Also replaced on every bind. It offers the same dialogs as the avatar tap, but the
			// ppwindow branch gives add_superfd its own listener instead of the fragment's
			// onClick.
			listView.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View itemView, final int itemPosition, long id) {
					FriendVO friend = filtedList.get(itemPosition);
					someoneId = friend.getUserid();
					if (friend.getRelationStatus().startsWith("10")) {
						FriendVO item = filtedList.get(itemPosition);
						someoneId = item.getUserid();
						AlertDialog.Builder builder_dialog = new AlertDialog.Builder(mActivity);
						final AlertDialog dialog = builder_dialog.create();
						mActivity.getWindow().setBackgroundDrawableResource(R.drawable.color_transparent);
						View view = View.inflate(mActivity, R.layout.people_infor_, null);
						ImageView fd_header = (ImageView) view.findViewById(R.id.fd_header);
						if (!TextUtils.isEmpty(item.avatar)) {
							String iconPath = IOUtils.getRalativeUrl(item.avatar);
							ImageLoader.getInstance(getActivity()).DisplayImage(iconPath, getActivity(), fd_header,
									IOUtils.ImageCacheType.USER_HEAD_ICON);
						}
						TextView contactName = (TextView) view.findViewById(R.id.contactName);
						if (!TextUtils.isEmpty(item.getContactName())) {
							contactName.setText(item.getContactName());
						} else {
							contactName.setText("");
						}
						TextView fd_name = (TextView) view.findViewById(R.id.fd_name);
						fd_name.setText(item.getNickname());
						LinearLayout num1_layou = (LinearLayout) view.findViewById(R.id.num1_layou);
						home = (ImageButton) view.findViewById(R.id.home);
						num1_layou.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								Intent intent = new Intent(getActivity(), SomeOneHomePageActivity.class);
								intent.putExtra("someoneId", filtedList.get(itemPosition).getUserid());
								startActivity(intent);
								dialog.dismiss();
							}
						});
						home.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								Intent intent = new Intent(getActivity(), SomeOneHomePageActivity.class);
								intent.putExtra("someoneId", filtedList.get(itemPosition).getUserid());
								startActivity(intent);
								dialog.dismiss();
							}
						});
						LinearLayout num2_layou = (LinearLayout) view.findViewById(R.id.num2_layou);
						ImageButton send_message = (ImageButton) view.findViewById(R.id.send_message);
						num2_layou.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								FriendVO friend = filtedList.get(itemPosition);
								if (TextUtils.isEmpty(friend.getUserid())) {
									toast("Friend userid is Null ");
								} else {
									enterChatView(friend);
									dialog.dismiss();
								}
							}
						});
						send_message.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								FriendVO friend = filtedList.get(itemPosition);
								if (TextUtils.isEmpty(friend.getUserid())) {
									toast("Friend userid is Null ");
								} else {
									enterChatView(friend);
									dialog.dismiss();
								}
							}
						});

						dialog.setView(view, 0, 0, 0, 0);
						dialog.show();
					} else {
						FriendVO item = filtedList.get(itemPosition);
						someoneId = item.getUserid();
						AlertDialog.Builder builder_dialog = new AlertDialog.Builder(mActivity);
						final AlertDialog dialog = builder_dialog.create();
						View view = View.inflate(mActivity, R.layout.ppwindow, null);
						someoneId = item.getUserid();
						add_superfd = (ImageButton) view.findViewById(R.id.add_superfd);
						if (item != null) {
							if (!TextUtils.isEmpty(item.getRelationStatus())) {
								if (item.getRelationStatus().startsWith("0")) {
									add_superfd.setBackgroundResource(R.drawable.add_friend);
									// The literals 1, 2, 3 and -1 equal R_NORMAl, R_FRIEND,
									// R_CLOSE_RRIEND and R_NONE.
									relationType = 1;
								} else if (item.getRelationStatus().startsWith("11")) {
									add_superfd.setBackgroundResource(R.drawable.add_close_friend);
									relationType = 2;
								} else if (item.getRelationStatus().startsWith("12")) {
									add_superfd.setBackgroundResource(R.drawable.add_close_friend);
									relationType = 2;
								} else if (item.getRelationStatus().startsWith("2")) {
									add_superfd.setBackgroundResource(R.drawable.cancel_close_friend);
									relationType = 3;
								} else {
									add_superfd.setBackgroundResource(R.drawable.add_friend);
									relationType = -1;
								}
							} else {
								add_superfd.setBackgroundResource(R.drawable.add_friend);
								relationType = -1;
							}
						}

						ImageView fd_header = (ImageView) view.findViewById(R.id.fd_header);
						if (!TextUtils.isEmpty(item.avatar)) {
							String iconPath = IOUtils.getRalativeUrl(item.avatar);
							ImageLoader.getInstance(getActivity()).DisplayImage(iconPath, getActivity(), fd_header,
									IOUtils.ImageCacheType.USER_HEAD_ICON);
						}
						TextView contactName = (TextView) view.findViewById(R.id.contactName);
						if (!TextUtils.isEmpty(item.getContactName())) {
							contactName.setText(item.getContactName());
						} else {
							contactName.setText("");
						}
						TextView fd_name = (TextView) view.findViewById(R.id.fd_name);
						fd_name.setText(item.getNickname());
						LinearLayout num1_layou = (LinearLayout) view.findViewById(R.id.num1_layou);

						// Unlike the fragment's onClick, this listener closes the dialog and
						// starts a DB reload right after sending the request. The reload does not
						// wait for the response; the response callback redraws again through
						// refreshRelationStatePic.
						add_superfd.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								// Attached only to add_superfd, so the outer switch always takes
								// this case.
								switch (v.getId()) {
								case R.id.add_superfd:
									// With R_NONE or any other value, nothing is sent and the
									// dialog stays open.
									switch (relationType) {
									case R_NORMAl:
										if (AppInfoUtil.isNetworkAvailable(getActivity())) {
											addFriend(someoneId);
											dialog.dismiss();
											new RequestFriendInfoFromDB().execute();
										} else {
											Toast.makeText(mActivity,
													getResources().getString(R.string.msg_network_err),
													Toast.LENGTH_SHORT).show();
										}
										break;
									case R_FRIEND:
										if (AppInfoUtil.isNetworkAvailable(getActivity())) {
											addCloseFriend(someoneId);
											dialog.dismiss();
											new RequestFriendInfoFromDB().execute();
										} else {
											Toast.makeText(mActivity,
													getResources().getString(R.string.msg_network_err),
													Toast.LENGTH_SHORT).show();
										}
										break;
									case R_CLOSE_RRIEND:
										if (AppInfoUtil.isNetworkAvailable(getActivity())) {
											cancelCloseFriend(someoneId);
											dialog.dismiss();
											new RequestFriendInfoFromDB().execute();
										} else {
											Toast.makeText(mActivity,
													getResources().getString(R.string.msg_network_err),
													Toast.LENGTH_SHORT).show();
										}
										break;
									default:
										break;
									}

									break;
								default:
									break;
								}
							}
						});

						ImageButton home = (ImageButton) view.findViewById(R.id.home);
						home.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								Intent intent = new Intent(getActivity(), SomeOneHomePageActivity.class);
								intent.putExtra("someoneId", filtedList.get(itemPosition).getUserid());
								startActivity(intent);
								dialog.dismiss();
							}
						});
						num1_layou.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								Intent intent = new Intent(getActivity(), SomeOneHomePageActivity.class);
								intent.putExtra("someoneId", filtedList.get(itemPosition).getUserid());
								startActivity(intent);
								dialog.dismiss();
							}
						});

						LinearLayout num2_layou = (LinearLayout) view.findViewById(R.id.num2_layou);
						ImageButton send_messag = (ImageButton) view.findViewById(R.id.send_message);
						send_messag.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								FriendVO friend = filtedList.get(itemPosition);
								if (TextUtils.isEmpty(friend.getUserid())) {
									toast("Friend userid is Null ");
								} else {
									enterChatView(friend);
									dialog.dismiss();
								}
							}
						});
						num2_layou.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								FriendVO friend = filtedList.get(itemPosition);
								if (TextUtils.isEmpty(friend.getUserid())) {
									toast("Friend userid is Null ");
								} else {
									enterChatView(friend);
									dialog.dismiss();
								}
							}
						});

						LinearLayout num3_layou = (LinearLayout) view.findViewById(R.id.num3_layou);
						ImageButton calling = (ImageButton) view.findViewById(R.id.calling);
						calling.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								startCalling(filtedList.get(itemPosition));
								dialog.dismiss();
							}
						});
						num3_layou.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								startCalling(filtedList.get(itemPosition));
								dialog.dismiss();
							}
						});
						dialog.setView(view, 0, 0, 0, 0);
						dialog.show();
					}

				}

			});
			// Opens the chat directly from the row, with a toast instead when the user id is
			// empty.
			viewHolder.sendMsgBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					FriendVO friend = filtedList.get(position);
					if (TextUtils.isEmpty(friend.getUserid())) {
						toast("Friend userid is Null ");
					} else {
						enterChatView(friend);
					}
				}
			});
			return convertView;
		}

		/**
		 * Rows currently shown. It starts empty, and setData and publishResults replace it.
		 */
		private List<FriendVO> filtedList = new ArrayList<FriendVO>();

		@Override
		public Filter getFilter() {
			// A new Filter is built on every call; searchData calls this on each keystroke.
			Filter filterb = new Filter() {
				@Override
				protected void publishResults(CharSequence constraint, FilterResults results) {
					// Replaces the shown list with the result list from performFiltering.
					filtedList = (List<FriendVO>) results.values;
					notifyDataSetChanged();

				}

				@Override
				protected FilterResults performFiltering(CharSequence constraint) {
					List<FriendVO> searchResList = new ArrayList<FriendVO>();
					FilterResults results = new FilterResults();
					// A whitespace-only key counts as empty. Example: "  " returns friendsList
					// itself, so filtedList and friendsList become the same list again. Any other
					// key is trimmed and compared case-insensitively, so "li" matches the nickname
					// "Alice".
					if (TextUtils.isEmpty(constraint.toString().trim())) {
						searchResList = friendsList;
					} else {
						String key = constraint.toString().trim();
						if (friendsList != null) {
							for (FriendVO friend : friendsList) {
								if (!TextUtils.isEmpty(friend.getNickname())
										&& friend.getNickname().toLowerCase().contains(key.toLowerCase())) {
									searchResList.add(friend);
								}
							}
						}
					}
					results.values = searchResList;
					return results;
				}

			};
			return filterb;
		}

		/**
		 * Builds a string of distinct first pinyin letters across friendsList, not the search
		 * results, then splits it into one-letter strings. friendsList must be non-empty, because
		 * index 0 is read first.
		 */
		@Override
		public Object[] getSections() {
			StringBuilder sb = new StringBuilder(
					PinYinUtil.converterToFirstSpell(friendsList.get(0).getNickname()).substring(0, 1));
			for (int i = 1; i < friendsList.size(); i++) {
				if (sb.indexOf(PinYinUtil.converterToFirstSpell(friendsList.get(i).getNickname()).substring(0, 1)) < 0) {
					sb.append(PinYinUtil.converterToFirstSpell(friendsList.get(i).getNickname().substring(0, 1)));
				}
			}
			String[] sectionArray = sb.toString().split("");
			return sectionArray;
		}

		@Override
		public int getPositionForSection(int section) {
			// section is compared as a character code with the upper-cased first letter, so the
			// caller passes the letter itself, e.g. 'L' (76), not an index into getSections().
			// Returns the first matching position in the shown list, or -1 when no friend starts with
			// that letter.
			for (int i = 0; i < filtedList.size(); i++) {
				String spell = PinYinUtil.converterToFirstSpell(filtedList.get(i).getNickname()).substring(0, 1);
				char firstChar = spell.toUpperCase().charAt(0);
				if (firstChar == section) {
					return i;

				}
			}
			return -1;
		}

		@Override
		public int getSectionForPosition(int position) {
			// Every position reports section 0.
			return 0;
		}

	}

	/**
	 * Holds the row's views, found once when the row is inflated and kept in its tag.
	 */
	class ViewHolder {
		public ImageView mNetworkStatus;
		public TextView txtViewNick;
		public ImageView imgAvatar;
		public TextView headerText;
		public View callImage;
		public View sendMsgBtn;
		public View UserNameContainer;
		public TextView contactName;

	}

	class HeaderViewHolder {
		TextView text;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Feeds onSaveInstanceState with the row index at the top.
		firstVisible = firstVisibleItem;
	}

	@Override
	public void onFriendNetworkStatusChanged() {
		// getView reads signal states from FriendNetworkStatusMamager, so a redraw refreshes every
		// icon. The null check covers a callback arriving before initViews.
		if (friendListAdapter != null) {
			friendListAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Reached through the add_superfd button of the avatar-tap dialog. It sends the request for
	 * the current relationType but leaves the dialog open and starts no reload. R_NONE and 0 match
	 * no case.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.add_superfd:
			switch (relationType) {
			case R_NORMAl:
				if (AppInfoUtil.isNetworkAvailable(getActivity())) {
					addFriend(someoneId);
				} else {
					Toast.makeText(mActivity, getResources().getString(R.string.msg_network_err), Toast.LENGTH_SHORT)
							.show();
				}
				break;
			case R_FRIEND:
				if (AppInfoUtil.isNetworkAvailable(getActivity())) {
					addCloseFriend(someoneId);
				} else {
					Toast.makeText(mActivity, getResources().getString(R.string.msg_network_err), Toast.LENGTH_SHORT)
							.show();
				}
				break;
			case R_CLOSE_RRIEND:
				if (AppInfoUtil.isNetworkAvailable(getActivity())) {
					cancelCloseFriend(someoneId);
				} else {
					Toast.makeText(mActivity, getResources().getString(R.string.msg_network_err), Toast.LENGTH_SHORT)
							.show();
				}
				break;
			}
			break;
		}
	}

	/**
	 * Button from the most recently opened ppwindow dialog; network callbacks repaint it.
	 */
	private ImageButton add_superfd;
	private ImageButton home;
	private LinearLayout num2_layou;
	/**
	 * User id of the last tapped friend, and the target of the relation requests.
	 */
	private String someoneId;

	/**
	 * Sets the button image for the type, with R_NONE and R_NORMAl sharing add_friend, and then
	 * runs refreshViewData. Other values do nothing. add_superfd must already be set, which the
	 * dialog does before any request can reach here.
	 */
	private void refreshRelationStatePic(int type) {
		switch (type) {
		case R_NONE:
		case R_NORMAl:
			add_superfd.setBackgroundResource(R.drawable.add_friend);
			refreshViewData();
			break;
		case R_FRIEND:
			add_superfd.setBackgroundResource(R.drawable.add_close_friend);
			refreshViewData();
			break;
		case R_CLOSE_RRIEND:
			add_superfd.setBackgroundResource(R.drawable.cancel_close_friend);
			refreshViewData();
			break;
		}
	}

	/**
	 * Sends the version, the current user id, the friend id and sourcefrom "1". The result is cast
	 * to FriendVO before its status is checked. Only status 2000 counts as success; any other
	 * status, or onFailure, shows the failure toast.
	 */
	private void addFriend(String friendId) {
		RequestParams params = new RequestParams(mActivity);
		params.put("v", "1.0");
		params.put("userid", UserInfoUtil.getUserId(mActivity));
		params.put("frdid", friendId);
		params.put("sourcefrom", "1");
		WhisperDataPrivoder.executeNetworkApi("addFriend", params, new ResponseListener() {

			@Override
			public void onResponse(ResponseResult result) {
				FriendVO friendVo = (FriendVO) result;
				if (result.status == 2000) {
					// After success the same button sends addCloseFriend on its next press.
					relationType = R_FRIEND;
					refreshRelationStatePic(relationType);
					// Stores the returned FriendVO locally.
					dao.addFriend(friendVo);
					dao.getFriendInfo(someoneId);
					Log.d("==", result.toString());
					Toast.makeText(mActivity, getString(R.string.addFriendSuccess), Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(mActivity, getString(R.string.addFriendFailed), Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onFailure(int statusCode, String detailMessage) {
				Toast.makeText(mActivity, getString(R.string.addFriendFailed), Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Second character of the status, or "" when it is null or shorter than 2. Examples: "21"
	 * gives "1", "2" gives "", null gives "".
	 */
	private static String secondChar(String status) {
		return status != null && status.length() > 1 ? String.valueOf(status.charAt(1)) : "";
	}

	/**
	 * Sends the updateFriendCommon request with the version, the current user id and the friend
	 * id. On status 2000, relationType returns to R_FRIEND, so the next press sends
	 * addCloseFriend.
	 */
	private void cancelCloseFriend(final String friendId) {
		RequestParams params = new RequestParams(mActivity);
		params.put("v", "1.0");
		params.put("userid", UserInfoUtil.getUserId(mActivity));
		params.put("frdid", friendId);
		WhisperDataPrivoder.executeNetworkApi("updateFriendCommon", params,
				new ResponseListener() {
					@Override
					public void onResponse(ResponseResult result) {
						if (result.status == 2000) {
							relationType = R_FRIEND;
							// Keeps the second status character and sets the first to "1"; e.g.
							// "21" becomes "11". The character comes from the DB entry for
							// friendId.
							FriendVO target = dao.getFriendInfo(friendId);
							String status = target == null ? null : target.getRelationStatus();
							// When the DB has no entry, status is null and the stored value
							// becomes just "1".
							dao.updateFriendRelation(friendId, "1" + secondChar(status));
							refreshRelationStatePic(relationType);
							Toast.makeText(mActivity, getString(R.string.cancelCloseFriendSuccess), Toast.LENGTH_SHORT)
									.show();
						} else {
							Toast.makeText(mActivity, getString(R.string.cancelCloseFriendFailed), Toast.LENGTH_SHORT)
									.show();
						}
					}

					@Override
					public void onFailure(int statusCode, String detailMessage) {
						Toast.makeText(mActivity, getString(R.string.cancelCloseFriendFailed), Toast.LENGTH_SHORT)
								.show();
					}
				});
	}

	/**
	 * Sends the updateFriendClose request. On status 2000, relationType becomes R_CLOSE_RRIEND, so
	 * the next press sends cancelCloseFriend.
	 */
	private void addCloseFriend(final String friendId) {
		RequestParams params = new RequestParams(mActivity);
		params.put("v", "1.0");
		params.put("userid", UserInfoUtil.getUserId(mActivity));
		params.put("frdid", friendId);
		WhisperDataPrivoder.executeNetworkApi("updateFriendClose", params,
				new ResponseListener() {

					@Override
					public void onResponse(ResponseResult result) {
						if (result.status == 2000) {
							relationType = R_CLOSE_RRIEND;
							FriendVO target = dao.getFriendInfo(friendId);
							String status = target == null ? null : target.getRelationStatus();
							// An empty status, or the literal text "null", stores "20". Otherwise
							// the first character becomes "2" and the second is kept, so "11"
							// gives "21" and "12" gives "22".
							if (TextUtils.isEmpty(status)
									|| status.equals("null")) {
								dao.updateFriendRelation(friendId, "20");
							} else {
								dao.updateFriendRelation(friendId, "2" + secondChar(status));
								// Refreshes the friend field from the DB for someoneId after the
								// update.
								friend = dao.getFriendInfo(someoneId);
							}
							refreshRelationStatePic(relationType);
							Toast.makeText(mActivity, getString(R.string.addCloseFriendSuccess), Toast.LENGTH_SHORT)
									.show();
						} else {
							Toast.makeText(mActivity, getString(R.string.addCloseFriendFailed), Toast.LENGTH_SHORT)
									.show();
						}
					}

					@Override
					public void onFailure(int statusCode, String detailMessage) {
						Toast.makeText(mActivity, getString(R.string.addCloseFriendFailed), Toast.LENGTH_SHORT).show();
					}
				});
	}

	/**
	 * Sends only the friend id. A response other than status 2000 does nothing, not even a toast;
	 * a transport failure shows the failure toast.
	 */
	private void deleteFriend(final FriendVO frientVO) {
		RequestParams params = new RequestParams(mActivity);
		params.put("frdid", frientVO.userid);
		WhisperDataPrivoder.executeNetworkApi("deleteFriend", params, new ResponseListener() {

			@Override
			public void onResponse(ResponseResult result) {
				if (2000 == result.status) {
					FriendVO res = (FriendVO) result;
					String relation = res.relationStatus;
					// A relation status in the response means the delete took effect. That status
					// is stored, and the friend's conversation is deleted.
					if (!TextUtils.isEmpty(relation)) {
						dao.updateFriendRelation(frientVO.getUserid(), relation);
						long conversationId = chatRecordDao.getConversationIdByFriendId(frientVO.getUserid());
						chatRecordDao.deleteConversation(conversationId);
						// The broadcast with the conversation id is sent only for a positive id,
						// so listeners can drop that conversation.
						if (conversationId > 0) {
							Intent intent = new Intent();
							intent.setAction("action.refreshFriend");
							intent.putExtra("conversationId", conversationId);
							getActivity().sendBroadcast(intent);
						}
						Toast.makeText(mActivity, getResources().getString(R.string.delete_friend_success),
								Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(mActivity, getResources().getString(R.string.delete_friend_false),
								Toast.LENGTH_SHORT).show();
					}
					// Runs for every 2000 response, even when the relation was empty. remove
					// matches with FriendVO.equals, which is identity unless FriendVO overrides
					// it.
					friendsList.remove(frientVO);
					friendListAdapter.notifyDataSetChanged();
				}
			}

			@Override
			public void onFailure(int statusCode, String detailMessage) {
				Toast.makeText(mActivity, getResources().getString(R.string.delete_friend_false), Toast.LENGTH_SHORT)
						.show();
			}
		});
	}
}
