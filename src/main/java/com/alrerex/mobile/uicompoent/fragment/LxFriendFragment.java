/*
 * Shows the signed-in user's friends, either all own friends or only private ones, as a list split
 * into letter sections, with a letter side bar, a search box and, for the normal list, a header
 * row of request, recommend, add and shield shortcuts. Friends are read from the local database on
 * a worker thread and handed to a main-thread Handler, which swaps them into the adapter and
 * re-runs any active search. DAO change callbacks, the host activity's refresh hook and first view
 * creation all trigger that same reload. The adapter shares two lists with the fragment:
 * friendsList holds the full load and filtedList the rows on screen. Ban, delete and
 * private-removal requests go to the server first and update local DAOs only on status 2000, and
 * the fragment must be built through getInstance and attached to a FriendListActivity.
 */
package com.alrerex.mobile.uicompoent.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SectionIndexer;
import android.widget.TextView;
import android.widget.Toast;

import com.melrarel.LinphoneUtils;
import com.alrerex.mobile.Application;
import com.alrerex.mobile.R;
import com.alrerex.mobile.activity.AlertDialogManager;
import com.alrerex.mobile.activity.AlertDialogManager.DialogInfo;
import com.alrerex.mobile.activity.FriendListActivity;
import com.alrerex.mobile.activity.FriendListActivity.AgreeToChatListener;
import com.alrerex.mobile.activity.FriendListActivity.ChangeFrdRelationListener;
import com.alrerex.mobile.activity.FriendListActivity.RefreshFriendListListener;
import com.alrerex.mobile.activity.NewSingleChatActivity;
import com.alrerex.mobile.activity.OtherWayActivity;
import com.alrerex.mobile.activity.OutCommingActivity;
import com.alrerex.mobile.activity.PersonalInformation;
import com.alrerex.mobile.activity.RecommondFriActivity;
import com.alrerex.mobile.activity.RequestFriend;
import com.alrerex.mobile.activity.ShareFriendPromptActivity;
import com.alrerex.mobile.activity.ShieldListActivity;
import com.alrerex.mobile.activity.ShieldListDialog;
import com.alrerex.mobile.common.GlobalVar;
import com.alrerex.mobile.common.LxLog;
import com.alrerex.mobile.dataprovider.WhisperDataPrivoder;
import com.alrerex.mobile.dataprovider.entity.Conversation.MsgItem;
import com.alrerex.mobile.dataprovider.entity.FriendResultVO;
import com.alrerex.mobile.dataprovider.entity.FriendResultVO.FriendVO;
import com.alrerex.mobile.dataprovider.entity.MsgType;
import com.alrerex.mobile.dataprovider.entity.RequestParams;
import com.alrerex.mobile.dataprovider.entity.ResponseResult;
import com.alrerex.mobile.dataprovider.network.ResponseListener;
import com.alrerex.mobile.dataprovider.storage.db.dao.BlackListDao;
import com.alrerex.mobile.dataprovider.storage.db.dao.ChatRecordDao;
import com.alrerex.mobile.dataprovider.storage.db.dao.DaoFactory;
import com.alrerex.mobile.dataprovider.storage.db.dao.DaoFactory.DaoType;
import com.alrerex.mobile.dataprovider.storage.db.dao.FriendDao;
import com.alrerex.mobile.dataprovider.storage.db.model.BlackListModel;
import com.alrerex.mobile.dataprovider.xmpp.android.VICMessageUtil;
import com.alrerex.mobile.uicompoent.adpter.StickyListHeadersAdapter;
import com.alrerex.mobile.uicompoent.view.StickyListHeadersListView;
import com.alrerex.mobile.uicompoent.view.customwidget.SideBar;
import com.alrerex.mobile.util.AddFriendUtil;
import com.alrerex.mobile.util.AppInfoUtil;
import com.alrerex.mobile.util.FriendNetworkStatusMamager;
import com.alrerex.mobile.util.FriendNetworkStatusMamager.OnFriendNetworkStatusChangedListener;
import com.alrerex.mobile.util.AlrerexUtil;
import com.alrerex.mobile.util.PinYinUtil;
import com.alrerex.mobile.util.UserInfoUtil;
import com.alrerex.mobile.util.UserSmallAvatar;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import roboguice.inject.InjectView;

/**
 * Lifecycle order matters here. onAttach stores the host and installs its callbacks, onCreate
 * reads the list type and opens the DAOs, and onCreateView keeps the inflater the adapter uses.
 * onViewCreated binds views, starts the first load and registers listeners that onDestroyView
 * removes again.
 */
public class LxFriendFragment extends LxBaseFragment implements
		OnFriendNetworkStatusChangedListener, OnClickListener, OnScrollListener,
		FriendDao.OnFriendInfoChangedListener {

	// 好友列表

	public static final int TYPE_CLO_FRD_LIST = 0x111;// 私密好友列表类型
	/**
	 * Default type: all own friends, shown below a header row at list position 0, so a row's list
	 * position is one past its filtedList index.
	 */
	public static final int TYPE_NORMAL_FRD_LIST = 0x121;// 正常的好友列表类型

	public static final String FRAGMENT_TYPE = "fragment_type";
	private FriendListAdapter friendListAdapter;

	public static boolean change = false;

	static final String LOG_TAG = "LxFriendFragment";

	public static final String WHICH_TYPE = "which";

	/**
	 * Created in the constructor with no Looper argument, so it binds to the constructing thread's
	 * Looper; the fragment has to be constructed on the main thread for onFriendsLoaded to touch
	 * views.
	 */
	private Handler mHandler;
	private ProgressBar mLoadingView;
	/**
	 * Rows the adapter shows. After a load it is the same object as friendsList; after a non-empty
	 * search it is a new list holding only the matches.
	 */
	private List<FriendVO> filtedList = new ArrayList<FriendVO>();

	private SideBar indexBar;
	TextView mDialogText;

	private View headerView;
	private BlackListDao mBlackListDao;

	private StickyListHeadersListView listView;

	/**
	 * Controls the loading spinner in requestFriFromDB. onResume clears it so later reloads run
	 * silently, and the activity's refresh hook sets it again so a forced refresh shows the
	 * spinner.
	 */
	private boolean isFirstResume = true;

	/**
	 * Letters from R.array.section_array, refilled by initSections on each load;
	 * getSectionForPosition returns an index into this list.
	 */
	private List<String> sections;

	private View mNetworkErrHint;
	private TextView netWorkMsgTv;

  public static boolean isRefresh = true;

  private View friendRequestView;
  private View recommendFriendView;
  private TextView frdRequestTv;
  private ImageView frdRequestIv;
  private ImageView frdRecmdIv;
  private ImageView addFrdIv;
  private ImageView searchFrdIv;
  private TextView frdRecmdTv;
  private TextView addFrdTv;
  private TextView searchFrdTv;
  /**
   * Last search text, kept so onFriendsLoaded can reapply it and a reload does not drop an active
   * filter.
   */
  private CharSequence searchKey;

  private EditText mSearchEdit;
  private ChatRecordDao chatRecordDao;
	private View mEmptyView;
	@InjectView(R.id.emptyView)
	private View emptyView;
	public FriendDao mFriendDao;
	private TextView requestCountTv;
	private ImageView recommendCountTv;
	private View shieldView;
	private View addFriendView;
	/**
	 * Index of the first visible row as last reported to onScroll; onSaveInstanceState writes it
	 * to the saved state.
	 */
	private int firstVisible;
  private LayoutInflater inflater;
  private FriendLoadedListener mFriendLoadedListener;
  private View friend_about_container;
  /**
   * The unfiltered list. Search and the section-for-position lookup run against this one.
   */
  private List<FriendVO> friendsList = new ArrayList<FriendResultVO.FriendVO>();
  /**
   * Message code for a finished database load; requestFriFromDB sends the literal 1, which must
   * stay equal to this value.
   */
  private final int FRIEND_LOADED = 1;
  public FriendListActivity mActivity;

  @SuppressLint("HandlerLeak")
  public LxFriendFragment() {
    mHandler = new Handler() {

      @Override
      public void handleMessage(Message msg) {
        // Only the FRIEND_LOADED code is acted on; any other message code is ignored.
        switch (msg.what) {
          case FRIEND_LOADED:
            onFriendsLoaded(msg);
            break;
          default:
            break;
        }
      }
    };

  }

  private void onFriendsLoaded(Message msg) {
    // The unchecked cast relies on requestFriFromDB putting a List of FriendVO into msg.obj.
    friendsList = (List<FriendVO>) msg.obj;

    // The private list swaps between the list with its side bar and the empty view; the normal
    // list instead reports its size through setTitleFrdCount.
    if (fragmentType == TYPE_CLO_FRD_LIST) {
      if (friendsList == null || friendsList.size() == 0) {
        indexBar.setVisibility(View.GONE);
        listView.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);
      } else {
        indexBar.setVisibility(View.VISIBLE);
        listView.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);
      }
    } else {
    	setTitleFrdCount();
    }

    // Sections are reloaded on every load; initSections needs an attached activity for the
    // resources, and without one the list stays empty.
    initSections();

    mLoadingView.setVisibility(View.GONE);
    if (friendsList != null && friendsList.size() > 0) {
      mEmptyView.setVisibility(View.GONE);
      // setData points filtedList at the same list object as friendsList. A search typed before
      // the reload is applied again to the new list.
      friendListAdapter.setData(friendsList);
      if (!TextUtils.isEmpty(searchKey)) {
        searchData(searchKey);
      }
      friendListAdapter.notifyDataSetChanged();
      if (friendsList == null && friendsList.size() < 0) {
        toast(R.string.msg_no_fri);
        mEmptyView.setVisibility(View.VISIBLE);
        mLoadingView.setVisibility(View.INVISIBLE);
      } else {
        listView.setVisibility(View.VISIBLE);
        mLoadingView.setVisibility(View.INVISIBLE);
        mEmptyView.setVisibility(View.GONE);
      }
    } else {
      // An empty load still replaces the adapter data, so rows left over from an earlier load
      // disappear.
      friendListAdapter.setData(friendsList);
      friendListAdapter.notifyDataSetChanged();
    }
  }

  private void setTitleFrdCount() {
    // A count is reported only when the list is non-empty and a listener was set. A drop to zero
    // friends sends nothing, so the listener keeps the last number it got.
    if(friendsList != null && friendsList.size() != 0  && mFriendLoadedListener != null){ 
        mFriendLoadedListener.onFriendLoaded(friendsList.size());
    }
  }

  private void initSections() {
    sections = new ArrayList<String>();
    if (this.getActivity() != null) {
      String[] sectionArray = this.getActivity().getResources()
          .getStringArray(R.array.section_array);
      // Arrays.asList gives a fixed-size view backed by the array; indexOf on it is what turns a
      // first letter into a section number.
      sections = Arrays.asList(sectionArray);
    }
  }

  private static final String KEY_LIST_POSITION = "KEY_LIST_POSITION";

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    outState.putInt(KEY_LIST_POSITION, firstVisible);
  }

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    // The cast throws ClassCastException if the host is not a FriendListActivity, and the three
    // hooks below rely on that activity's setters.
    mActivity = (FriendListActivity) activity;
    setBroadCastListener();
    mActivity.setmChangeFrdRelationListener(new ChangeFrdRelationListener() {
      
      @Override
      public void onFriendBan(BlackListModel mBlackListModel, int position) {
				// Without a network the ban is not attempted and only the short-lived hint is
				// shown.
				if (!AppInfoUtil.isNetworkAvailable(getActivity())) {
					showNetworkHit();
				} else {
					// The spinner shown here is hidden again by each outcome of doBanFriend.
					mLoadingView.setVisibility(View.VISIBLE);
					doBanFriend(mBlackListModel, position);
				}
      }
      
      @Override
      public void onDelCloFrd(int itemPosition) {
        doDelCloFrd(itemPosition);
      }

		@Override
		public void onDeleteFriend(String uid) {
			deleteFriend(uid);
		}
    });
		mActivity.setmAgreeToChatListener(new AgreeToChatListener() {

			@Override
			public void onAgreeToChat(int position) {
				// The position indexes the rows on screen, not the full list, so it has to come
				// from the current filtedList.
				FriendVO mFriendVO = filtedList.get(position);
				enterChatView(mFriendVO);
			}
		});
		
		mActivity.setmRefreshFriendListListener(new RefreshFriendListListener() {
			
			@Override public void refresh() {
				// Setting isFirstResume before loading makes requestFriFromDB show the spinner for
				// this refresh.
				isFirstResume = true;
				requestFriends();
				
			}
		});
  }

  protected void doDelCloFrd(final int itemPosition) {
    // Positions at or beyond the shown row count are ignored, so a stale position after a
    // shrinking reload sends no request.
    if (filtedList.size() > itemPosition) {
      final String frdId = filtedList.get(itemPosition).getUserid();
      RequestParams params = new RequestParams(getActivity());

      params.put("v", "2.2");
      params.put("uid", UserInfoUtil.getUserId(getActivity()));
      params.put("userid", UserInfoUtil.getUserId(getActivity()));
      params.put("frdid", filtedList.get(itemPosition).getUserid());
      params.put("fid", filtedList.get(itemPosition).getUserid());
      LxLog.i(LOG_TAG, new StringBuilder(String.valueOf(itemPosition))
          .append(filtedList.get(itemPosition).getUserid()).toString());
      // Both the user id and the friend id are sent under two keys each, with type "1", to the
      // addPrivateFriend call.
      params.put("type", "1");
      WhisperDataPrivoder.executeNetworkApi("addPrivateFriend", params,
          new ResponseListener() {
            @Override
            public void onResponse(ResponseResult result) {
              if (result.status == 2000) {
                // The friend id is taken before the request because the list can be replaced while
                // the request is in flight. The local private flag is cleared only on status 2000,
                // and failures are only logged.
                mFriendDao = DaoFactory.getFriendDao();
                mFriendDao.updateFriendPrivateStatus(frdId, false);

              }

            }

            @Override
            public void onFailure(int statusCode, String detailMessage) {
              LxLog.e(LOG_TAG, detailMessage);
            }
          });
    }
  }

  protected void doBanFriend(final BlackListModel mBlackListModel, int position) {
    RequestParams mParams = new RequestParams(getActivity());
    // Only the friend id from the prepared BlackListModel is sent; the position argument is not
    // part of the request.
    mParams.put("frdId", mBlackListModel.getFrdId());
    WhisperDataPrivoder.executeNetworkApi("/rest/2.3/friend/ban", mParams,
        new ResponseListener() {
			
			@Override
			public void onResponse(ResponseResult result) {
				// Status 2000 counts as success. Only then is the friend added to the local
				// blacklist, and the friend row is marked banned only if that insert reports
				// success. The spinner is hidden on every path.
				if (result.status == 2000) {
					mLoadingView.setVisibility(View.GONE);
					boolean banResult = mBlackListDao
							.addFriToBlackList(mBlackListModel);
					if (banResult) {
						mFriendDao.updateFriendBlankStatus(mBlackListModel, true);
						
					}
					Toast.makeText(getActivity(),
							R.string.msg_operation_sucess, Toast.LENGTH_SHORT)
							.show();
				} else {
					mLoadingView.setVisibility(View.GONE);
					Toast.makeText(getActivity(), R.string.msg_operation_failed,
							Toast.LENGTH_SHORT).show();
				}
			}
			
			@Override
			public void onFailure(int statusCode, String detailMessage) {
				mLoadingView.setVisibility(View.GONE);
				Toast.makeText(getActivity(), R.string.msg_operation_failed,
						Toast.LENGTH_SHORT).show();
				LxLog.d("banErr", detailMessage);
			}
		});
	}

	/**
	 * 删除好友
	 */
	private void deleteFriend(final String uid) {
		// An empty or null uid does nothing, not even showing the spinner.
		if (!TextUtils.isEmpty(uid)) {
			mLoadingView.setVisibility(View.VISIBLE);
			RequestParams params = new RequestParams(Application.getContext());
			params.put("frdid", uid);
			WhisperDataPrivoder.executeNetworkApi("deleteFriend", params,
					new ResponseListener() {

						@Override
						public void onResponse(ResponseResult result) {
							mLoadingView.setVisibility(View.GONE);
							// Any status other than 2000 only hides the spinner and shows no
							// message.
							if (2000 == result.status) {
								boolean isSucess = DaoFactory.getFriendDao().deleteFriend(uid);
								if (isSucess) {
									toast(R.string.delete_friend_success);
									// The conversation lookup and delete run off the main thread
									// after the friend row is gone. The success toast is shown
									// before this work finishes.
									Application.getInstance().runInBackground(new Runnable() {
										@Override
										public void run() {
											long conversationId = DaoFactory.getChatRecordDao()
													.getConversationIdByFriendId(uid);
											DaoFactory.getChatRecordDao().deleteConversation(conversationId);
										}
									});
								} else {
									toast(getString(R.string.delete_friend_false));
								}
							}

						}

						@Override
						public void onFailure(int statusCode, String detailMessage) {
							mLoadingView.setVisibility(View.GONE);
							toast(getString(R.string.delete_friend_false));
						}
					});
		}
	}

  /**
   * Empty; the network receiver is registered in initViews instead.
   */
  private void setBroadCastListener() {
  }

  private int fragmentType = TYPE_NORMAL_FRD_LIST;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // getArguments() is null unless the fragment came from getInstance, and then this line throws.
    // A missing key yields 0, which equals neither list type.
    fragmentType = getArguments().getInt(FRAGMENT_TYPE);
		initDao();

	}

	private void initDao() {
		// Each DAO comes from DaoFactory.createInstance with the host activity; onCreate runs
		// after onAttach, so getActivity() is set here.
		mFriendDao = (FriendDao) DaoFactory.createInstance(getActivity(), DaoType.FRIEND_DAO);
		chatRecordDao = (ChatRecordDao) DaoFactory.createInstance(getActivity(), DaoType.CHAT_RECORD_DAO);
		mBlackListDao = (BlackListDao) DaoFactory.createInstance(getActivity(), DaoType.BLACK_LIST_DAO);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Clearing the flag here means loads started after the first resume, such as DAO change
		// callbacks, run without the spinner.
		isFirstResume = false;

		FriendNetworkStatusMamager.addNetworkStatusChangedListener(this);
		// Registration comes before the sync call, so any status change it reports reaches
		// onFriendNetworkStatusChanged and redraws the rows.
		FriendNetworkStatusMamager.synchronizedNetworkStatus(getActivity(), true);
		setRecAndReqViews();
	}

	private void setRecAndReqViews() {
		setRecommendViewVisible();
		// The request count is read from the database only when the badge flag is on. The read
		// runs in the background and the badge is updated back on the UI thread.
		boolean isVisible = UserInfoUtil.getRequestCountTvVisible();
		if (isVisible) {
			Application.getInstance().runInBackground(new Runnable() {
				
				@Override
				public void run() {
					final int requestFrdCount = DaoFactory.getRequestFriendDao().getRequestFriendCount();
					Application.getInstance().runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							setRequestViewVisible(requestFrdCount);
							requestCountTv.setText(formatRequestCount(requestFrdCount));
						}
					});
				}
			});
		}

	}

	private void setRecommendViewVisible() {
		boolean isVisible = UserInfoUtil.getRecommendCountIvVisible(getActivity());
		recommendCountTv.setVisibility(isVisible ? View.VISIBLE : View.GONE);
	}

	private void setRequestViewVisible(int requestFrdCount) {
		boolean isVisible = UserInfoUtil.getRequestCountTvVisible();
		// The badge shows only when the flag is on and at least one request is pending.
		requestCountTv.setVisibility(isVisible && requestFrdCount > 0 ? View.VISIBLE : View.GONE);
	}

	private String formatRequestCount(int requestFrdCount) {
		// Counts are capped at two digits: 150 gives "99+", 99 gives "99" and 0 gives "0".
		return requestFrdCount > 99 ? "99+" : String.valueOf(requestFrdCount);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Paired with the add in onResume, so status callbacks stop while the fragment is paused.
		FriendNetworkStatusMamager.removeNetworkStatusChangedListener(this);
	}

	public static void refreshView() {
	}

  private void refreshViewData() {
    UserInfoUtil.getFriendStatusChanged(getActivity());
    requestFriends();
	}

  private void requestFriends() {
    // The list is loaded only from the local database; no network fetch happens here.
    requestFriFromDB();

	}

  private void requestFriFromDB() {
    // After onResume has run, reloads keep the current rows on screen without the spinner.
    if (isFirstResume) {
      mLoadingView.setVisibility(View.VISIBLE);
    }
    new Thread() {
      public void run() {
        super.run();
        // A separate DAO instance is made for this thread instead of sharing mFriendDao.
        FriendDao friendDao = (FriendDao) DaoFactory.createInstance(getActivity(),
            DaoFactory.DaoType.FRIEND_DAO);
        List<FriendVO> tempFriendsVO = null;
        // Any type other than the normal list reads private friends.
        if (fragmentType == TYPE_NORMAL_FRD_LIST) {
          tempFriendsVO = friendDao.getOwnFriends();
        } else {
          tempFriendsVO = friendDao.getPrivateFriends();
        }

        LxLog.d(LOG_TAG, "请求" + tempFriendsVO.size());
        Message msg = Message.obtain();
        msg.what = 1;
        msg.obj = tempFriendsVO;
        // Hands the list to the main-thread Handler, where onFriendsLoaded replaces both lists;
        // views are never touched from this worker thread.
        mHandler.sendMessage(msg);

      }
    }.start();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      // Saved for the adapter, which inflates rows and section headers with it.
      this.inflater = inflater;


  	return inflater.inflate(R.layout.friend_layout, container, false);
  }

  private void setupViewByType(int fragmentType) {
    switch (fragmentType) {
      case TYPE_CLO_FRD_LIST:
        // Only the private list gets its own background, white one-pixel dividers and selector;
        // the normal list keeps the layout defaults.
        listView.setBackgroundResource(R.drawable.lx_set_pri_pwd_bg);
        listView.setDivider(new ColorDrawable(Color.WHITE));
        listView.setDividerHeight(1);
        listView.setSelector(R.drawable.pri_clo_frd_lv_selector);
        break;
      default:
        break;
    }
  }

  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // Views must be bound before requestFriends, because requestFriFromDB may touch mLoadingView
    // at once.
    initViews(view);
    requestFriends();
    // From here on, DAO callbacks such as onChange, onFriendInfoChanged and onPrivateStatusChange
    // trigger reloads until onDestroyView removes this listener.
    mFriendDao.setOnFriendsChangeList(this);

    FriendNetworkStatusMamager.addNetworkStatusChangedListener(this);

    setupViewByType(fragmentType);
    addListeners();

  }

  private void addListeners() {
    friendRequestView.setOnClickListener(this);
    recommendFriendView.setOnClickListener(this);
    addFriendView.setOnClickListener(this);
    shieldView.setOnClickListener(this);
  }

  private void initViews(View view) {
    headerView = getActivity().getLayoutInflater().inflate(
        R.layout.friend_list_header_view, null);
    // initHeaderView must come first, because setupViews reads requestCountTv and
    // recommendCountTv, which it assigns.
    initHeaderView(headerView);
    setupViews();
    mNetworkErrHint = view.findViewById(R.id.network_error_hint_friend_layout);
    netWorkMsgTv = (TextView) view.findViewById(R.id.network_error_hint_text);
    listView = (StickyListHeadersListView) view
    		.findViewById(R.id.pinnedListView);

    listView.setHeaderDividersEnabled(true);
    // The header row exists only in the normal list, and it is what shifts positions there by one.
    if (fragmentType != TYPE_CLO_FRD_LIST) {
      listView.addHeaderView(headerView, null, true);
      // When picking a friend to share with, the shortcut block is hidden but the search box
      // stays.
      if (mActivity.isfromChoiceShareToFriend) {
        friend_about_container.setVisibility(View.GONE);
      }

    }

    listView.setSelection(0);
    mLoadingView = (ProgressBar) view.findViewById(R.id.loading_view);
    mEmptyView = view.findViewById(R.id.empty_view);
    mLoadingView.setVisibility(View.VISIBLE);
    indexBar = (SideBar) view.findViewById(R.id.friendlist_sideBar);
    indexBar.setListView(listView);
    mDialogText = (TextView) view.findViewById(R.id.indexCharTv);
    mDialogText.setVisibility(View.INVISIBLE);
    indexBar.setTextView(mDialogText);
    friendListAdapter = new FriendListAdapter();
    listView.setAdapter(friendListAdapter);
    AlrerexUtil.setOnScrollListener(listView);

    setLvItemLongClick();
    // Each row bind in getView installs a new item click listener on listView, so this one is
    // replaced once rows are drawn.
    listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				FriendVO friend = null;
				if (fragmentType == TYPE_NORMAL_FRD_LIST) {
					// Position 0 is the header row, and a tap on it does nothing.
					if (position - 1 < 0) {
						return;
					}

					int i = position >= filtedList.size() ? filtedList.size() - 1 : position - 1;
					friend = friendsList.get(i - 1);

				} else {
					friend = friendsList.get(position);
				}

				if (mActivity.isfromChoiceShareToFriend) {
					Intent intent = new Intent(mActivity, ShareFriendPromptActivity.class);
					intent.putExtra(GlobalVar.SHARE_OBJ_KEY, mActivity.obj);
					intent.putExtra("frienduser", friend);
					mActivity.startActivityForResult(intent, 0);
				} else {
					String frdId = friend.getUserid();
					showFrdInfoCard(frdId);
				}

			}
		});
    // Every change to the text refilters through the adapter's Filter, and searchData also records
    // the text in searchKey.
    mSearchEdit.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				searchData(s);
			}
			
			@Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override public void afterTextChanged(Editable s) {
			}
		});
    // Registered here and unregistered in onDestroyView, so the network hint follows the view's
    // lifetime rather than resume and pause.
    registerNetowrkStateListener();

  }

  private void setupViews() {
    loadRequestFrd();
    setupRecommendTv();
  }

  private void setupRecommendTv() {
    // A zero count from AddFriendUtil hides the recommend badge but keeps its space, because
    // INVISIBLE is used.
    if (AddFriendUtil.muFriendCount == 0) {
      recommendCountTv.setVisibility(View.INVISIBLE);
    } else {
      recommendCountTv.setVisibility(View.VISIBLE);
      int formatCount = AddFriendUtil.muFriendCount;
    }
  }

	private void loadRequestFrd() {
		// The request list is read in the background; the badge change happens in onPostExecute on
		// the main thread.
		new AsyncTask<Void, Void, List<FriendVO>>() {

			@Override
			protected List<FriendVO> doInBackground(Void... params) {
				List<FriendVO> requestFrdList = mFriendDao.getRequestFriend();
				return requestFrdList;
			}

			@Override
			protected void onPostExecute(List<FriendVO> result) {
				super.onPostExecute(result);
				// An empty result hides the badge. At 99 or more the text is set through
				// formatRequestCount, so 120 shows "99+", while sizes 1 to 98 leave the badge text
				// as it was.
				if (result.size() == 0) {
					requestCountTv.setVisibility(View.GONE);
				} else if (result.size() >= 99) {
					requestCountTv.setText(formatRequestCount(result.size()));
				}

			}
		}.execute();
  }

  private void initHeaderView(View headerView) {
    frdRequestIv = (ImageView) headerView.findViewById(R.id.frd_request_iv);
    frdRequestTv = (TextView) headerView.findViewById(R.id.frd_request_tv);
    frdRecmdIv = (ImageView) headerView.findViewById(R.id.frd_recmd_iv);
    frdRecmdTv = (TextView) headerView.findViewById(R.id.frd_recmd_tv);
    addFrdIv = (ImageView) headerView.findViewById(R.id.add_frd_iv);
    addFrdTv = (TextView) headerView.findViewById(R.id.add_frd_tv);
    friend_about_container = headerView.findViewById(R.id.friend_about_container);

    addFriendView = headerView.findViewById(R.id.friend_add_layout);
    friendRequestView = headerView
        .findViewById(R.id.friend_request_layout);
    recommendFriendView = headerView
        .findViewById(R.id.friend_recommend_layout);
    mSearchEdit = (EditText) headerView.findViewById(R.id.serarch_edit);
    mSearchEdit.setLongClickable(false);
    requestCountTv = (TextView) headerView
        .findViewById(R.id.friend_request_count_tv);
    recommendCountTv = (ImageView) headerView
        .findViewById(R.id.friend_recommend_count_tv);
    shieldView = headerView.findViewById(R.id.shield_list_layout);
  }

  private void setLvItemLongClick() {
    listView.setOnItemLongClickListener(new OnItemLongClickListener() {
      public boolean onItemLongClick(AdapterView<?> parent, View view,
          int position, long id) {
        // Returning true consumes the long press, so no item click follows it.
        doByFragmentType(fragmentType, position);
        return true;
      }

    });
  }

  protected void doByFragmentType(int fragmentType, int position) {
    switch (fragmentType) {
      case TYPE_CLO_FRD_LIST:
        // Private list: a confirm dialog with request code 17 keeps the raw position as
        // operateItemPosition. With no header in this list, that position equals the filtedList
        // index.
        AlertDialogManager.DialogInfo mDialogInfo = new AlertDialogManager.DialogInfo();
        mDialogInfo.content = getString(R.string.del_clo_frd);
        mDialogInfo.callBackclass = getActivity().getClass();
        mDialogInfo.positiveButton = getString(R.string.ok);
        mDialogInfo.requestCode = 17;
        int pos = position;
        mDialogInfo.operateItemPosition = pos;
        AlertDialogManager.showConfirmOrCancelDialog(getActivity(),
            mDialogInfo);
        break;
      case TYPE_NORMAL_FRD_LIST:
        int pos_;
        // Position 0 is the header row. Other positions are shifted down by one to index
        // filtedList, but the dialog still gets the unshifted position as cancel_position.
        if (position == 0) {
          break;
        } else {
          pos_ = position - 1;
        }
        FriendVO friendVO = filtedList.get(pos_);
        BlackListModel mBlackListModel = createBlackListModel(friendVO);
        Intent mIntent = buildIntent(mBlackListModel, position);
        startByType(mIntent);
        break;
      default:
        break;
    }
  }

  protected Intent buildIntent(BlackListModel mBlackListModel, int position) {
    // Opens ShieldListDialog with dialog type 11, passing the prepared BlackListModel and the list
    // position.
    Intent mIntent = new Intent(getActivity(), ShieldListDialog.class);
    mIntent.putExtra("friendVo", mBlackListModel);
    mIntent.putExtra("cancel_position", position);
    mIntent.putExtra("dialog_type", 11);
    return mIntent;
  }

  protected BlackListModel createBlackListModel(FriendVO friendVO) {
    String banStatus = mBlackListDao.getFrdBanStatus(friendVO.getUserid());
    if (!TextUtils.isEmpty(banStatus)) {
      // Only the last character of the stored status is kept, prefixed with "1": a stored "01"
      // becomes "11", and no stored status gives "10". The op time is the current time in
      // milliseconds as a string.
      banStatus = "1" + banStatus.charAt(banStatus.length() - 1);
    } else {
      banStatus = "10";
    }
    BlackListModel mBlackListModel = new BlackListModel();
    mBlackListModel.setFrdId(friendVO.getUserid());
    mBlackListModel.setAvatarSmall(friendVO.getAvatarSmall());
    mBlackListModel.setNickName(friendVO.getNickname());
    mBlackListModel.setBanStatus(banStatus);
    mBlackListModel.setOpTime(System.currentTimeMillis() + "");
    return mBlackListModel;
  }

  public void inputMethond(boolean hasFocus) {
    InputMethodManager imm = (InputMethodManager) mActivity
        .getSystemService(Context.INPUT_METHOD_SERVICE);
    // True shows the keyboard for the search box; false hides it using the search box's window
    // token.
    if (hasFocus){
      imm.showSoftInput(mSearchEdit, 0);
    } else {
      imm.hideSoftInputFromWindow(mSearchEdit.getWindowToken(),0);
    }
	}

	private void searchData(CharSequence text) {
		searchKey = text;
		// Filtering is asynchronous. The result reaches filtedList later through publishResults,
		// not before this method returns.
		friendListAdapter.getFilter().filter(searchKey);
	}

  private void startCallFrd(FriendVO friend, int position) {
    // The position argument is not passed on; the call screen gets the friend's nickname, id and
    // phone number.
    doCallFrd(friend);
  }

  @SuppressWarnings("unused")
  private void sendTipsAndShowDialog(int position, FriendVO mFriendVO) {
    // Sends an unknown-call message to the friend, then shows a confirm dialog with request code
    // 19 for the given position.
    MsgItem msgItem = createMsgItem(mFriendVO);
    VICMessageUtil.sendMessage(msgItem, mFriendVO);
    DialogInfo mInfo = buildTipDialogInfo(position);
    AlertDialogManager.showConfirmOrCancelDialog(getActivity(), mInfo);
  }

  private void doCallFrd(FriendVO friend) {
    Intent intent = new Intent(mActivity, OutCommingActivity.class);
    intent.putExtra("name", friend.getNickname());
    intent.putExtra("uid", friend.getUserid());
    intent.putExtra("tel", friend.getMobilephone());
    mActivity.startActivity(intent);
  }

  private MsgItem createMsgItem(FriendVO mFriendVO) {
    MsgItem item = new MsgItem();
    // Only the type and the recipient id are set on the message.
    item.setType(MsgType.UNKNOW_CALL);
    item.setRecipienttUId(mFriendVO.getUserid());
    return item;
  }

  private DialogInfo buildTipDialogInfo(int position) {
    DialogInfo mInfo = new DialogInfo();
    mInfo.positiveButton = getString(R.string.label_call_ok);
    mInfo.negativeButton = getString(R.string.label_not_use);
    mInfo.callBackclass = getActivity().getClass();
    mInfo.content = getString(R.string.call_not_add_frd_tips);
    mInfo.requestCode = 19;
    mInfo.operateItemPosition = position;
    return mInfo;
  }

  private void enterChatView(FriendVO friend) {
    Intent intent = new Intent(this.getActivity(), NewSingleChatActivity.class);
    intent.putExtra("fragment2userid", friend.getUserid());
    intent.putExtra("friendusername", friend.getNickname());
    startActivity(intent);

  }

  /**
   * Cached child views for one friend row, stored as the row's tag so recycled rows skip
   * findViewById.
   */
  class ViewHolder {
		public TextView headerText;
		public View callImage;
		public ImageView imgAvatar;
		public TextView contactName;
		public View UserNameContainer;
		public TextView nickNameTv;
		public ImageView mNetworkStatus;
		ImageView cloFrdIv;
	}

  /**
   * Reads the fragment's filtedList and friendsList fields directly instead of holding its own
   * copy, so any new assignment to those fields changes what the adapter returns on its next call.
   */
  private class FriendListAdapter extends BaseAdapter implements Filterable,
          SectionIndexer, StickyListHeadersAdapter {

    @Override
    public int getCount() {
      return filtedList.size();
    }

    @Override
    public Object getItem(int position) {
      return filtedList.get(position);
    }

    @Override
    public long getItemId(int position) {
      // The id is just the position, so ids do not stay stable across filtering.
      return position;
    }

    public void setData(List<FriendVO> friends) {
      // Stores the reference without copying it, which is what makes filtedList and friendsList
      // the same object after a load.
      filtedList = friends;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
      View returnView = convertView;
      // Any focused view other than the search box in the header loses focus whenever a row is
      // bound.
      View currentFocus = getActivity().getCurrentFocus();
      if (currentFocus != null && currentFocus != mSearchEdit) {
        currentFocus.clearFocus();
      }
      final FriendVO mFriendVO = filtedList.get(position);
      ViewHolder viewHolder = null;
      // A new row is inflated only when there is no view to recycle; otherwise the holder comes
      // from the tag.
      if (returnView == null) {
        viewHolder = new ViewHolder();
        returnView = inflater.inflate(R.layout.section_list_item, null);
        viewHolder.imgAvatar = (ImageView) returnView
            .findViewById(R.id.userAvatar);
        viewHolder.nickNameTv = (TextView) returnView
            .findViewById(R.id.userName);

        viewHolder.callImage = returnView.findViewById(R.id.callButton);
        viewHolder.mNetworkStatus = (ImageView) returnView
            .findViewById(R.id.network_status_imgV);
        viewHolder.UserNameContainer = returnView
            .findViewById(R.id.user_name_container);
        viewHolder.contactName = (TextView) returnView
            .findViewById(R.id.contractName);
        viewHolder.cloFrdIv = (ImageView) returnView
            .findViewById(R.id.clo_frd_iv);
        returnView.setTag(viewHolder);
      } else {
        viewHolder = (ViewHolder) returnView.getTag();
      }
      setViewBg(returnView);
      FriendVO enty = mFriendVO;

      if (enty != null) {
        String noteName = enty.getNoteName();
        String nickName = enty.getNickname();
        // The note name wins over the nickname. When both are empty, the name is cleared.
        if (!TextUtils.isEmpty(noteName)) {
          viewHolder.nickNameTv.setText(noteName);
        } else if (!TextUtils.isEmpty(nickName)) {
          viewHolder.nickNameTv.setText(nickName);
        } else {
          viewHolder.nickNameTv.setText("");
        }
        // setRelationShow only ever makes the private-friend icon visible, and only for the
        // private list; in the normal list the icon stays as laid out.
        setRelationShow(mFriendVO, viewHolder);
        if (mFriendVO != null) {
        	UserSmallAvatar.setUserSmallAvatar(
        			viewHolder.imgAvatar, mFriendVO);
        }

        setContactNameTv(mFriendVO, viewHolder.contactName);

        // In share-picking mode the call button is hidden and the network status icon is not
        // updated.
        if (mActivity.isfromChoiceShareToFriend) {
          viewHolder.callImage.setVisibility(View.GONE);
        } else {
          setNetStutusByType(viewHolder, mFriendVO);
        }

      }

      // Listeners are reset on every bind, so a recycled row acts on the friend it now shows.
      viewHolder.callImage.setOnClickListener(new OnClickListener() {
        public void onClick(View v) {
          startCallFrd(mFriendVO, position);
        }
      });

      viewHolder.imgAvatar.setOnClickListener(new OnClickListener() {

        @Override
        public void onClick(View view) {
          String frdId = mFriendVO.getUserid();
          showFrdInfoCard(frdId);
        }
      });

      // These list-wide listeners are replaced on every row bind; the long-click one behaves the
      // same as the one from setLvItemLongClick.
      listView.setOnItemLongClickListener(new OnItemLongClickListener() {
        public boolean onItemLongClick(AdapterView<?> parent, View view,
                                       int position, long id) {
          doByFragmentType(fragmentType, position);
          return true;
        }

      });

      listView.setOnItemClickListener(new OnItemClickListener() {
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
          FriendVO friend = null;
          // With the header at position 0 and five friends, position 3 maps to index 2, and
          // position 5 or higher is clamped to index 4, the last row. The private list uses the
          // position unchanged.
          if (fragmentType == TYPE_NORMAL_FRD_LIST) {
            if (position == 0) {
              return;
            }
            if (position >= filtedList.size()) {
              position = filtedList.size() - 1;
            } else {
              position--;
            }
          }

          friend = filtedList.get(position);
          if (mActivity.isfromChoiceShareToFriend) {
            Intent intent = new Intent(mActivity, ShareFriendPromptActivity.class);
            intent.putExtra(GlobalVar.SHARE_OBJ_KEY, mActivity.obj);
            intent.putExtra("frienduser", friend);
            mActivity.startActivityForResult(intent, 0);
          } else {
            String frdId = friend.getUserid();
            showFrdInfoCard(frdId);
          }

        }
      });
      return returnView;
    }

    private void setNetStutusByType(ViewHolder viewHolder, FriendVO mFriendVO) {
      // The private list and the normal list each take their signal icon from a different
      // FriendNetworkStatusMamager lookup keyed by the friend id.
      if (fragmentType == TYPE_CLO_FRD_LIST) {
        viewHolder.mNetworkStatus
            .setImageResource(FriendNetworkStatusMamager
                .getCloTelSingleDrawable(mFriendVO.getUserid(),
                getActivity()));
      } else {
        viewHolder.mNetworkStatus.setImageResource(FriendNetworkStatusMamager
            .getTelSingleDrawable(mFriendVO.getUserid(), getActivity()));
      }
    }

    private void setRelationShow(FriendVO mFriendVO, ViewHolder vh) {
      if (fragmentType == TYPE_CLO_FRD_LIST) {
        vh.cloFrdIv.setVisibility(View.VISIBLE);
      }
    }
    private void setContactNameTv(FriendVO mFriendVO, TextView contactNameTv) {
      // An empty contact name clears the text, so a recycled row never shows the previous friend's
      // name.
      if (!TextUtils.isEmpty(mFriendVO.getContactName())) {
        contactNameTv.setText(mFriendVO.getContactName());
      } else {
        contactNameTv.setText("");
      }
    }

		public Filter getFilter() {
			// A new Filter is built on every call, so each text change gets its own filter
			// instance.
			Filter filterb = new Filter() {
				@SuppressWarnings("unchecked")
				@Override
				protected void publishResults(CharSequence constraint, Filter.FilterResults results) {
					// publishResults runs on the main thread, so the list swap and the redraw
					// happen there.
					filtedList = (List<FriendVO>) results.values;
					notifyDataSetChanged();
				}

				@Override
				protected Filter.FilterResults performFiltering(CharSequence constraint) {
					// performFiltering runs on a worker thread and reads friendsList directly.
					List<FriendVO> searchResList = new ArrayList<FriendVO>();
					Filter.FilterResults results = new Filter.FilterResults();

					// A blank or whitespace-only key restores the full list by sharing the
					// friendsList object, not a copy.
					if (TextUtils.isEmpty(constraint.toString().trim())) {
						searchResList = friendsList;
					} else {
						// The key is trimmed before matching, so "  li " searches for "li".
						String key = constraint.toString().trim();
						searchResList = doSearch(searchResList, key);
					}

					results.values = searchResList;
					return results;
				}
			};
			return filterb;
		}

		/**
		 * A friend is added once if the key occurs in any of six fields: pinyin, nickname,
		 * first-letter string, mobile number, contact name or note name. Results keep the order of
		 * friendsList.
		 */
		private List<FriendVO> doSearch(List<FriendVO> searchResList, String key) {
			if (friendsList != null) {
				for (FriendVO friend : friendsList) {
					if (isContains(key, friend.getNamePinyin()) 
							|| isContains(key, friend.getNickname()) || isContains(key, friend.getNameFirstCharStr())
							|| isContains(key, friend.getMobilephone()) || isContains(key, friend.getContactName())
							|| isContains(key, friend.getNoteName())) {
						searchResList.add(friend);
					} 
				}
			}
			return searchResList;
		}

		private boolean isContains(String key, String content) {
			// A case-insensitive substring test under Locale.CHINA; an empty or null field never
			// matches. For example, the key "Li" matches the pinyin "zhangli".
			return !TextUtils.isEmpty(content) && content.toLowerCase(Locale.CHINA).contains(key.toLowerCase(Locale.CHINA));
		}

		@Override
		public String[] getSections() {
			// Returns no section labels; the visible section headers are built in getHeaderView.
			return null;
		}

		/**
		 * The section argument is compared as a character code. The return value is the index in
		 * the shown filtedList of the first friend whose first letter matches. Friends with
		 * an empty nickname are skipped. "#" returns 0 at the first named friend, and no match
		 * returns -1.
		 */
		@Override
		public int getPositionForSection(int section) {
			FriendVO mFriendVO = null;
			char firstChar;
			int position = -1;
			for (int i = 0; i < filtedList.size(); i++) {
				mFriendVO = filtedList.get(i);
				if (!TextUtils.isEmpty(mFriendVO.getNickname())) {
					// The uppercased pinyin is preferred; otherwise the letter derived from the
					// nickname is used.
					if (!TextUtils.isEmpty(mFriendVO.getNamePinyin())) {
						firstChar = mFriendVO.getNamePinyin()
								.toUpperCase(Locale.CHINA).charAt(0);
					} else {
						String nickNameFirstStr = getNickNameFirstChar(mFriendVO);
						firstChar = nickNameFirstStr.charAt(0);
					}
					if (section == "#".charAt(0)) {
						return 0;
					} else if (firstChar == section) {
						return i;
					}
				}
			}
			return position;
		}

		@Override
		public int getSectionForPosition(int position) {
			FriendVO mFriendVO;
			String nameFirstChar;
			// Positions are clamped into friendsList's range: -3 becomes 0, and 20 in a list of 10
			// becomes 9.
			if (position >= friendsList.size()) {
				position = friendsList.size() - 1;
			} else if (position < 0) {
				position = 0;
			}

			mFriendVO = friendsList.get(position);
			nameFirstChar = mFriendVO.getNameFirstCharStr();
			// Falls back to the nickname-derived letter when the stored first-letter string is
			// empty.
			if (TextUtils.isEmpty(nameFirstChar)) {
				nameFirstChar = getNickNameFirstChar(mFriendVO);
			}
			// Returns the index of "#" for a digit or any character outside A to Z, and the index
			// of the uppercased letter otherwise. It returns 0 when no letter is known or sections
			// is unset, and a letter missing from the array gives -1 from indexOf.
			return !TextUtils.isEmpty(nameFirstChar) && sections != null ? (isSpecialChar(nameFirstChar.substring(0,
					1)) ? sections.indexOf("#") : sections.indexOf(nameFirstChar.substring(0, 1)
					.toUpperCase(Locale.CHINA))) : 0;
		}

		private boolean isSpecialChar(String text) {
			// Digits and every character below 'A' or above 'Z' count as special; lowercase
			// letters sort above 'Z' and so count as special too.
			return TextUtils.isDigitsOnly(text) || text.charAt(0) > "Z".charAt(0) || text.charAt(0) < "A".charAt(0);
		}

		@Override
		public View getHeaderView(int position, View convertView, ViewGroup parent) {
			HeaderViewHolder mHeaderViewHolder = new HeaderViewHolder();
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.friend_list_section_header, null);
				mHeaderViewHolder = new HeaderViewHolder();
				mHeaderViewHolder.headerNameTv = (TextView) convertView.findViewById(R.id.headerNameTv);
				convertView.setTag(mHeaderViewHolder);
			} else {
				mHeaderViewHolder = (HeaderViewHolder) convertView.getTag();
			}
			// When sections is unset or no letter is found, the label is left unchanged, so a
			// recycled header can keep its old text.
			if (sections != null) {
				FriendVO mFriendVO = filtedList.get(position);
				String nickNameFirstStr = mFriendVO.getNamePinyin();
				if (!TextUtils.isEmpty(nickNameFirstStr)) {
					// The label is the uppercased first pinyin letter, or else the
					// nickname-derived letter, with anything outside A to Z shown as "#".
					nickNameFirstStr = nickNameFirstStr.substring(0, 1).toUpperCase(Locale.CHINA);
				} else {
					nickNameFirstStr = getNickNameFirstChar(mFriendVO);
				}
				if (!TextUtils.isEmpty(nickNameFirstStr)) {
					if (isSpecialChar(nickNameFirstStr)) {
						nickNameFirstStr = "#";
					}
					mHeaderViewHolder.headerNameTv.setText(nickNameFirstStr);
				}
			}
			// Header views take no clicks or long clicks of their own.
			convertView.setClickable(false);
			convertView.setLongClickable(false);
			return convertView;
		}

		@Override
		public long getHeaderId(int position) {
			FriendVO mFriendVO;
			String nickNameFirstChar;
			long headerId;
			// Positions past the end get the fixed id 12.
			if (position > filtedList.size() - 1) {
				headerId = 12;
			} else {
				mFriendVO = filtedList.get(position);
				nickNameFirstChar = mFriendVO.getNamePinyin();
				if (!TextUtils.isEmpty(nickNameFirstChar)) {
					nickNameFirstChar = nickNameFirstChar.toUpperCase(Locale.CHINA).substring(0, 1);
				} else {
					nickNameFirstChar = getNickNameFirstChar(mFriendVO);
				}

				if (!TextUtils.isEmpty(nickNameFirstChar)) {
					if (isSpecialChar(nickNameFirstChar)) {
						nickNameFirstChar = "#";
					}
					// The id is the character code of the header letter, so rows in the same
					// letter group share an id: "B" gives 66 and "#" gives 35. An empty letter
					// gives 0.
					headerId = nickNameFirstChar.charAt(0);
				} else {
					headerId = 0;
				}
			}
			return headerId;
		}
	}

	private String getNickNameFirstChar(FriendVO mFriendVO) {
		String result = "";
		if (mFriendVO != null) {
			// Derives the letter from the nickname through PinYinUtil's first-spell conversion,
			// uppercased with the default locale. A null friend or an empty conversion gives "".
			String firstSpell = PinYinUtil.converterToFirstSpell(mFriendVO.getNickname());
			if (!TextUtils.isEmpty(firstSpell)) {
				String uppercase = firstSpell.toUpperCase(Locale.getDefault());
				if (!TextUtils.isEmpty(uppercase)) {
					result = uppercase.substring(0, 1);
				}
			}
		}
		return result;
	}

  /**
   * Holds the letter label of one sticky section header.
   */
  class HeaderViewHolder {
    TextView headerNameTv;
  }
  public void setViewBg(View convertView) {
    // Only the private list clears the row background; normal rows keep theirs.
    if (fragmentType == TYPE_CLO_FRD_LIST) {
      // 去掉默认设置的列表item背景
      convertView.setBackgroundDrawable(null);
    }

  }

  protected void startByType(Intent mIntent) {
    // Started from the activity with request code 21, so the result goes to the activity's
    // onActivityResult rather than to this fragment's.
    getActivity().startActivityForResult(mIntent, 21);
  }

  @Override
  public void onScrollStateChanged(AbsListView view, int scrollState) {
  }

  @Override
  public void onScroll(AbsListView view, int firstVisibleItem,
      int visibleItemCount, int totalItemCount) {
    // 实时保存ListView滚动的位置
    firstVisible = firstVisibleItem;

  }

  @Override
  public void onFriendNetworkStatusChanged() {
    // The adapter exists only after initViews; a callback that arrives before that is ignored.
    if (friendListAdapter != null) {
      friendListAdapter.notifyDataSetChanged();
    }

  }

	@Override public void onDestroy() {
		super.onDestroy();
	}

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    // These undo initViews' receiver, onViewCreated's status listener and the DAO listener, so no
    // callback reaches views that are gone.
    unregisterNetowrkStateListener();
    FriendNetworkStatusMamager.removeNetworkStatusChangedListener(this);
    mFriendDao.removeOnFriendsChangeList(this);
  }

  private void setViewByAction(int action, View view, ImageView iv,
      int ivNormalResId, int ivPressResId, TextView tv) {
    // ACTION_DOWN shows the pressed colour and icon, and ACTION_UP restores the normal ones. Other
    // actions, such as cancel, leave the pressed look in place.
    switch (action) {
      case MotionEvent.ACTION_DOWN:
        view.setBackgroundResource(R.color.vic_green_bg);
        iv.setImageResource(ivPressResId);
        tv.setTextColor(getResources().getColor(R.color.press_white));
        break;
      case MotionEvent.ACTION_UP:
        view.setBackgroundResource(R.color.app_white_bg);
        iv.setImageResource(ivNormalResId);
        tv.setTextColor(getResources().getColor(R.color.normal_black));
        break;
      default:
        break;
    }
  }

  /**
   * Starts the target screen on ACTION_DOWN rather than on release, and returns true so the
   * touched view consumes every event of the gesture.
   */
  OnTouchListener mTouchListener = new OnTouchListener() {

    @Override
    public boolean onTouch(View v, MotionEvent event) {
      int action = event.getAction();
      Intent mIntent = null;
      switch (v.getId()) {
        case R.id.friend_request_layout:
          if (action == MotionEvent.ACTION_DOWN) {
            FriendDao.ADD_FRIEND_FLAG = false;
            mIntent = new Intent(getActivity(), RequestFriend.class);
            mIntent.putExtra(WHICH_TYPE, "recommond");
          }

          setViewByAction(action, friendRequestView, frdRequestIv,
              R.drawable.lx_icon_friends_request_normal,
              R.drawable.lx_icon_friends_request_pressed, frdRequestTv);
          break;
        case R.id.friend_recommend_layout:
          if (action == MotionEvent.ACTION_DOWN) {
            mIntent = new Intent(getActivity(), RecommondFriActivity.class);
          }

          setViewByAction(action, recommendFriendView, frdRecmdIv,
              R.drawable.lx_icon_friends_recommend_normal,
              R.drawable.lx_icon_friends_recommend_pressed, frdRecmdTv);
          break;
        case R.id.friend_add_layout:
          if (action == MotionEvent.ACTION_DOWN) {
            mIntent = new Intent(getActivity(), OtherWayActivity.class);
          }

          setViewByAction(action, addFriendView, addFrdIv,
              R.drawable.lx_icon_friends_plus_normal,
              R.drawable.lx_icon_friends_recommend_pressed, addFrdTv);
          break;
        default:
          break;
      }
      if (mIntent != null) {
        startActivity(mIntent);
      }

      return true;
    }
  };

  @Override
  public void onClick(View v) {
    Intent mIntent = null;
    switch (v.getId()) {
      case R.id.friend_request_layout:
        // Clears FriendDao.ADD_FRIEND_FLAG before opening the request screen.
        FriendDao.ADD_FRIEND_FLAG = false;
        mIntent = new Intent(getActivity(), RequestFriend.class);
        mIntent.putExtra(WHICH_TYPE, "recommond");
        break;
      case R.id.friend_recommend_layout:
        mIntent = new Intent(getActivity(), RecommondFriActivity.class);
        // Opening recommendations also turns off the recommend badge flag, so the next
        // setRecommendViewVisible hides the badge.
        UserInfoUtil.setShowRecommendCountIv(getActivity(), false);
        break;
      case R.id.friend_add_layout:
        mIntent = new Intent(getActivity(), OtherWayActivity.class);
        break;
      case R.id.shield_list_layout:
        mIntent = new Intent(getActivity(), ShieldListActivity.class);
        break;
      default:
        break;
    }

    if (mIntent != null) {
      startActivity(mIntent);
    }

  }

  private void checkAndSyncNetworkState() {

    LxLog.d("NetworkState", "mNetworkErrHint:" + mNetworkErrHint);
    // Does nothing before the hint view is bound or while the fragment is detached.
    if (mNetworkErrHint == null || getActivity() == null)
      return;

    boolean connected = AppInfoUtil.isNetworkAvailable(getActivity());
    LxLog.d("NetworkState", "connected:" + connected);
    // The offline hint is set first. On a mobile network, a low-bandwidth check can then replace
    // its text with the weak-connection message and show it again.
    if (connected == true) {
      hideNetworkHint();
    } else {
    	netWorkMsgTv.setText(R.string.network_error_hint_text);
      showNetworkHit();
    }
    NetworkInfo info = AlrerexUtil.getNetworkInfo(getActivity());
    if (info != null
			&& AlrerexUtil.getNetworkInfo(getActivity()).getType() == ConnectivityManager.TYPE_MOBILE) {
    	if (!LinphoneUtils.isHightBandwidthConnection(getActivity())) {
    		netWorkMsgTv.setText(getString(R.string.label_weak_connection_msg));
    		showNetworkHit();
      } else {
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
          hideNetworkHint();
        }
      }
    }
  }

  private void hideNetworkHint() {
    mNetworkErrHint.setVisibility(View.GONE);
  }

  private void showNetworkHit() {
    mNetworkErrHint.setVisibility(View.VISIBLE);
		// The hint is shown, then handed to dismissHintAfterTime with a delay value of 2000.
		AlrerexUtil.dismissHintAfterTime(mNetworkErrHint, 2000);
  }

	private BroadcastReceiver mNetworkStateReceiver = new BroadcastReceiver() {
		private final String TAG = "NetworkState";

		@Override
		public void onReceive(Context context, Intent intent) {
			LxLog.d(TAG, "Network connectivity change");
			// The extras only drive the log lines; the state check below runs for every broadcast.
			if (intent.getExtras() != null) {
				final ConnectivityManager connectivityManager = (ConnectivityManager) context
						.getSystemService(Context.CONNECTIVITY_SERVICE);
				final NetworkInfo ni = connectivityManager.getActiveNetworkInfo();
				if (ni != null && ni.isConnectedOrConnecting()) {
					LxLog.i(TAG, "Network " + ni.getTypeName() + " connected");
				} else if (intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, Boolean.FALSE)) {
					LxLog.d(TAG, "There's no network connectivity");
				}
			}
			checkAndSyncNetworkState();
		}
	};

  private void registerNetowrkStateListener() {
		IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
		// A failure to register is logged and swallowed, which leaves the hint without live
		// updates.
		try {
			getActivity().registerReceiver(mNetworkStateReceiver, filter);
		} catch (Exception e) {
			LxLog.d("NetworkState", "cannot register network state receiver: " + e);
		}
  }

  private void unregisterNetowrkStateListener() {
    // Unregistering a receiver that was never registered throws; here that is logged and ignored.
    try {
      getActivity().unregisterReceiver(mNetworkStateReceiver);
    } catch (Exception e) {
      LxLog.d("NetworkState", "cannot unregister network state receiver: " + e);
    }
  }

  @Override
  public void onChange() {
    // Any change notice from the DAO reloads the whole list from the database.
    requestFriends();
	}

  @Override
  public void onFriendInfoChanged(FriendVO friendVO) {

		if (mActivity != null) {
			// DAO callbacks may arrive off the main thread, so the reload is posted to the UI
			// thread. It is skipped before attach.
			mActivity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					requestFriends();
				}
			});
		}

	}

  /**
   * The listener receives the normal list's friend count after each non-empty load.
   */
  public void setmFriendLoadedListener(
  FriendLoadedListener mFriendLoadedListener) {
    this.mFriendLoadedListener = mFriendLoadedListener;
  }

  public interface FriendLoadedListener {
    public void onFriendLoaded(int frdLen);
  }

  protected void showFrdInfoCard(String frdId) {
    // The profile screen gets the friend id and this list's type as clickFromWhere.
    Intent intent = new Intent(mActivity, PersonalInformation.class);
    intent.putExtra("uid", frdId);
    intent.putExtra("clickFromWhere", fragmentType);
    mActivity.startActivity(intent);
  }

  public static LxFriendFragment getInstance(int fragmentType) {
    // This is how FRAGMENT_TYPE is supplied; onCreate reads it back from these arguments.
    LxFriendFragment mLxFriendFragment = new LxFriendFragment();
    Bundle mBundle = new Bundle();
    mBundle.putInt(FRAGMENT_TYPE, fragmentType);
    mLxFriendFragment.setArguments(mBundle);
    return mLxFriendFragment;
  }

	@Override
	public void onPrivateStatusChange() {
		// A private-status change reloads the list, so the private list can gain or drop rows.
		requestFriends();

	}
}
