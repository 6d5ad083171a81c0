/*
 * Shows the signed-in user's profile card as the header of a pull-to-refresh list of that user's
 * own feed posts. The constructor fills the header from UserInfoUtil, binds feedList to the
 * adapter, registers a ContentObserver and starts the first refresh request. A successful
 * getUserFeeds response is first written into the community DAO under MY_HOME, and rows are then
 * read back from the DAO relative to the first or last shown feed id and merged into feedList
 * before the adapter is notified. Deleting a post takes a confirm dialog, then the deleteFeed API,
 * then the local DAO delete, and only then is the row removed from the list. The observer is
 * registered once on construction and is unregistered and re-registered as the view leaves and
 * rejoins a window, tracked by isObserverRegistered.
 */
package com.alrerex.mobile.uicompoent.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alrerex.mobile.R;
import com.alrerex.mobile.activity.AlertDialogManager;
import com.alrerex.mobile.activity.DetailFeedActivity;
import com.alrerex.mobile.common.GloableConfig;
import com.alrerex.mobile.common.LxLog;
import com.alrerex.mobile.dataprovider.WhisperDataPrivoder;
import com.alrerex.mobile.dataprovider.entity.CommunityMessageResultVO;
import com.alrerex.mobile.dataprovider.entity.FriendResultVO;
import com.alrerex.mobile.dataprovider.entity.RequestParams;
import com.alrerex.mobile.dataprovider.entity.ResponseResult;
import com.alrerex.mobile.dataprovider.network.ResponseListener;
import com.alrerex.mobile.dataprovider.storage.db.dao.CommunityDao;
import com.alrerex.mobile.dataprovider.storage.db.dao.DaoFactory;
import com.alrerex.mobile.dataprovider.storage.db.dao.FriendDao;
import com.alrerex.mobile.uicompoent.adpter.CommunityMessageAdapter;
import com.alrerex.mobile.uicompoent.view.customwidget.XListView;
import com.alrerex.mobile.util.AppInfoUtil;
import com.alrerex.mobile.util.AlrerexUtil;
import com.alrerex.mobile.util.TimeRender;
import com.alrerex.mobile.util.UserInfoUtil;

import java.util.ArrayList;
import java.util.Date;

/**
 * 我的动态
 */
public class MyHomeView extends LinearLayout implements XListView.IXListViewListener {
	/**
	 * Assigned by every constructor call, so getInstance returns whichever MyHomeView was built
	 * last.
	 */
	private static MyHomeView instance;
	/**
	 * 是否已加载过数据
	 */
	public boolean isLoading = false;

	private static final String LOGTAG = MyHomeView.class.getSimpleName();
	/**
	 *上下文实例 
	 */
	private Activity context = null;
	/**
	 * 总布局
	 */
	private View view;
	/**
	 * 我的动态顶部布局
	 */
	private View headView = null;
	/**
	 * 动态列表的 Adapter
	 */
	private CommunityMessageAdapter mAdapter;
	/**
	 *动态列表的列表集合
	 */
	private ArrayList<CommunityMessageResultVO.MessageVO> feedList = new ArrayList<CommunityMessageResultVO.MessageVO>();
	/**
	 * 动态列表项
	 */
	private XListView messagelv = null;
	/**
	 *上下文顶部布局
	 */
	private LinearLayout whisper_main_top_layout;
	/**
	 *个人详细信息头部布局
	 */
	private View personInfoLayout;
	/**
	 *是否已做过超量清理
	 */
	private boolean isNeedToClear = false;
	/**
	 *UI buletin 用户名 
	 */
	private TextView user_name_card;
	/**
	 *用户性别 
	 */
	private ImageView sex;
	/**
	 *用户地址
	 */
	private TextView user_addressTV;
	/**
	 *
	 用户唯一燕语ID 
	 */
	private TextView VicId_TV;
	/**
	 *用户头像
	 */
	private ImageView user_headIV;
	private ImageView mUserAvatar;
	private TextView mUserName;
	/**
	 *个人签名
	 */
	private TextView signaturetv;
	/**
	 *个人星座
	 */
	private TextView user_ConstellationTV;
	/**
	 *星座图标
	 */
	private ImageView constellationIv;
	/**
	 * Local store for MY_HOME feed rows; network results are written here first, and feedList is
	 * filled from what this DAO returns.
	 */
	private CommunityDao communityDao;
	/**
	 * The observer and its URI are kept as fields so the attach and detach callbacks register and
	 * unregister the very same observer object.
	 */
	private ContentObserver dataChangeObserver;
	private Uri dataChangeUri;
	/**
	 * Set by the constructor's registration, so the first attach does not register a second time.
	 */
	private boolean isObserverRegistered = false;

	private ImageView headBackground;

	/**
	 * 默认无内容或者无网络连接显示控件
	 */
	private ImageView ivMessageListViewBg;
	private ImageView email;
	/**
	 * Visible from construction until the first response or failure hides it.
	 */
	private ProgressBar progressbars;

	/**
	 * 构造方法
	 * @param context
	 */
	public MyHomeView(final Activity context) {
		super(context);
		this.context = context;
		instance = this;
		// The DAO is created before initData and the first request, both of which depend on the
		// fields set here.
		communityDao = (CommunityDao) DaoFactory.createInstance(
				context, DaoFactory.DaoType.COMMUNITY_DAO);
		headView = context.getLayoutInflater().inflate(
				R.layout.my_home_layout, null);
		headBackground = (ImageView) headView.findViewById(R.id.headBackground);
		user_name_card = (TextView) headView.findViewById(R.id.user_name_card);// 用户名
		VicId_TV = (TextView) headView.findViewById(R.id.VicId_TV);// 燕语ID
		user_addressTV = (TextView) headView.findViewById(R.id.user_addressTV);// 地址
		user_ConstellationTV = (TextView) headView.findViewById(R.id.user_Constellationtv);// 用户星座
		user_headIV = (ImageView) headView.findViewById(R.id.user_headIV);// 用户头像
		constellationIv = (ImageView) headView.findViewById(R.id.user_ConstellationIv);// 用户星座图标
		signaturetv = (TextView) headView.findViewById(R.id.signaturetv);// 用户签名
		sex = (ImageView) headView.findViewById(R.id.sex_Imageview);// 性别
		email = (ImageView) headView.findViewById(R.id.email);
		// Must run after the header widgets above are looked up, because it writes text and images
		// into them.
		initData();		//初始化数据
		view = context.getLayoutInflater().inflate(
				R.layout.my_home_view, null);
		addView(view);
		ivMessageListViewBg = (ImageView) view.findViewById(R.id.ivMessageListViewBg_myhome);
		ivMessageListViewBg.setImageResource(R.drawable.lx_bg_emptypage);
		messagelv = (XListView) view.findViewById(R.id.lvMessage_list);
		progressbars = (ProgressBar) view.findViewById(R.id.progressbars);
		progressbars.setVisibility(View.VISIBLE);
		// The profile header becomes the first list row(s), so item positions in the click
		// listeners below must be shifted by getHeaderViewsCount.
		messagelv.addHeaderView(headView);
		// 设置滑动监听
		AlrerexUtil.setOnScrollListener(messagelv);
		mAdapter = new CommunityMessageAdapter(context,
				CommunityMessageAdapter.TYPE_MYHOME_PAGE);
		// feedList is handed to the adapter once; all later code mutates this same list and then
		// calls notifyDataSetChanged.
		mAdapter.setList(feedList);
		messagelv.setAdapter(mAdapter);

		// 注册数据改变接收器
		Uri uri = Uri.parse("content://dateChange");
		dataChangeUri = uri;
		// new Handler() binds to the constructing thread's Looper, so onChange is delivered on
		// that thread.
		dataChangeObserver = new ContentObserver(new Handler()) {
					@Override
					public void onChange(boolean selfChange) {
						super.onChange(selfChange);
						// The request is asynchronous, so the setList and notify that follow show
						// the list as it is now; the response updates it again later.
						getMyHomePageInfo(2, "0");
						mAdapter.setList(feedList);
						mAdapter.notifyDataSetChanged();
					}
				};
		// The second argument true also delivers changes for URIs below this one.
		context.getContentResolver().registerContentObserver(uri, true,
				dataChangeObserver);
		isObserverRegistered = true;
		messagelv.setPullLoadEnable(true);
		messagelv.setXListViewListener(this);
		messagelv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int poisition, long id) {
				boolean result = true;
				// Maps the list position to a feedList index; for example with 2 header views,
				// position 2 is feedList[0] and position 1 gives -1.
				final int headerCount = messagelv.getHeaderViewsCount();
				final int itenCount = poisition - headerCount;
				// Returning false for a header press leaves the long click unconsumed.
				if (itenCount < 0) {
					// 点击头布局
					result = false;
				} else {
					// Global flag is true while the delete dialog is open and is reset by the
					// dismiss listener below.
					GloableConfig.isDeleteDlgShow = true;
					// The object itself is captured, not its index, so the confirm handler can
					// find it again with indexOf.
					final CommunityMessageResultVO.MessageVO selectedVO = feedList.get(itenCount);
					AlertDialogManager.DialogInfo info = new AlertDialogManager.DialogInfo();
					info.title = context.getString(R.string.label_dlg_title_tip);
					info.content = context.getString(R.string.confirm_delete);
					info.positiveButton = context.getString(R.string.label_ok);
					info.negativeButton = context.getString(R.string.cancel);
					Dialog dialog = AlertDialogManager.createConfirmOrCancelDlg(context,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// The row is looked up again on confirm, since feedList may
									// have shifted while the dialog was open.
									int current = feedList.indexOf(selectedVO);
									if (current >= 0) {
										deleteMyHomeMsg(current);
									}
								}
							}, info);
					dialog.show();
					dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface dialog) {
							GloableConfig.isDeleteDlgShow = false;
						}
					});
				}
				return result;
			}
		});
		messagelv
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// Same header offset as the long-press handler; taps on the header do
						// nothing.
						int headerCount = messagelv.getHeaderViewsCount();
						final int itenCount = position - headerCount;
						if (itenCount < 0) {
							// 点击头布局
						} else {
							CommunityMessageResultVO.MessageVO messageVO = feedList
									.get(itenCount);
							Intent intent = new Intent(context,
									DetailFeedActivity.class);
							intent.putExtra("message", messageVO);
							intent.putExtra("community_msg_user_id",
									messageVO.getUserId());
							FriendDao dao = (FriendDao) DaoFactory
									.createInstance(
											MyHomeView.this.getContext(),
											DaoFactory.DaoType.FRIEND_DAO);
							// The nickname extra is added only when the post's author has a local
							// friend record.
							FriendResultVO.FriendVO friendVO = dao
									.getFriendInfo(messageVO.getUserId());
							if (friendVO != null) {
								intent.putExtra("friendNickName",
										friendVO.getNickname());
							}
							intent.putExtra("type",
									CommunityMessageAdapter.TYPE_MYHOME_PAGE);
							// The detail screen's result is delivered to the hosting Activity's
							// onActivityResult with request code 19.
							context.startActivityForResult(
									intent,
									19);
						}
					}
				});
		// 获取我的动态信息接口
		getMyHomePageInfo(2, "0");
	}

	/**
	 * 获取最近创建的实例
	 * @return
	 */
	public static MyHomeView getInstance() {
		// Returns null until the first MyHomeView has been constructed.
		return instance;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Re-registers only after a detach has unregistered; the first attach after construction
		// finds the flag already true and does nothing.
		if (!isObserverRegistered && dataChangeObserver != null) {
			context.getContentResolver().registerContentObserver(dataChangeUri, true,
					dataChangeObserver);
			isObserverRegistered = true;
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		// Unregisters on detach so the ContentResolver stops holding the observer, and through it
		// this view, once the view is removed.
		if (isObserverRegistered && dataChangeObserver != null) {
			context.getContentResolver().unregisterContentObserver(dataChangeObserver);
			isObserverRegistered = false;
		}
		super.onDetachedFromWindow();
	}
	
	/**
	 * 初始化用户信息数据
	 */
	private void initData() {
		email = (ImageView) headView.findViewById(R.id.email);
		// TextUtils.isEmpty treats null as empty, so a missing mail shows the plain mail icon.
		if (!TextUtils.isEmpty(UserInfoUtil.getUserMail(context))){
		email.setImageResource(R.drawable.mail_press);
		} else{
	    email.setImageResource(R.drawable.mail);	
		}
		/**
		 * 获取用户名
		 */
		user_name_card.setText(UserInfoUtil.getUserName(context));
		/**
		 * 获取地址
		 */
		user_addressTV.setText(UserInfoUtil.getDistrict(context));
		/**
		 * 获取燕语ID
		 */
		VicId_TV.setText(UserInfoUtil.getVICid(context));
		/**
		 * 获取签名
		 */
		signaturetv.setText(UserInfoUtil.getSignature(context));
		/**
		 * 获取用户星座
		 */
		user_ConstellationTV.setText(UserInfoUtil.getConstellation(context));
		/**
		 * 获取性别："1"表示男，其他显示为女
		 */
		if (UserInfoUtil.getUserSex(context).equals("1")) {
			// 男
			sex.setImageResource(R.drawable.lx_icon_male);
		} else {
			// 女
			sex.setImageResource(R.drawable.lx_icon_female);
		}
		// Runs after the constellation text is set, so a usable birth date overwrites the stored
		// constellation name; an empty birth date keeps it.
		setConstellation();// 设置用户星座图标
		
	}

	/**
	 * 获取个人主页内的view
	 * @return
	 */
	public View getView() {
		// Returns the inflated my_home_view child layout, not this LinearLayout.
		if (view == null) {
			return null;
		} else {
			return view;
		}
	}

	/**
	 * 获取个人动态信息
	 * @param type 2为刷新(sinceid)，3为加载更多(maxid)，其他为全量
	 * @param id
	 */
	public void getMyHomePageInfo(final int type, String id) {
		// Requests 10 posts; type 2 sends the id as sinceid, type 3 as maxid, and any other type
		// sends neither, for example onLoadMore passes the last shown feed id as maxid.
		RequestParams params = new RequestParams(getContext());
		params.put("v", "2.2");
		params.put("userid", UserInfoUtil.getUserId(context));
		params.put("count", "10");
		if (2 == type) {
			params.put("sinceid", id);
		} else if (3 == type) {
			params.put("maxid", id);
		}
		WhisperDataPrivoder.executeNetworkApi("getUserFeeds", params,
				new ResponseListener() {
					@Override
					public void onResponse(ResponseResult result) {
						// Set on every response, including non-success statuses.
						isLoading = true;
						// Stops only the indicator that matches the request type: the header for
						// refresh, the footer for load more.
						if (2 == type) {
							messagelv.stopRefresh();
							// 刷新时设置刷新时间
							messagelv.setRefreshTime(TimeRender
									.formatDateDT(new Date()));
						} else if (3 == type) {
							messagelv.stopLoadMore();
						}
						// Only status 2000 is treated as success; any other status just hides the
						// progress bar.
						if (result.status == 2000) {
							// 关闭动画
							progressbars.setVisibility(View.GONE);
							Log.d("==", result.toString());
							// The cast relies on the data provider returning a
							// CommunityMessageResultVO for getUserFeeds.
							CommunityMessageResultVO vo = (CommunityMessageResultVO) result;
							// An empty page changes nothing in feedList; it only shows the
							// empty-page image when no rows are shown either.
							if (vo.items.getItems().size() > 0) {
								if (2 == type) {
									ArrayList<CommunityMessageResultVO.MessageVO> tempList;
									// With rows already shown, the new items are stored and up to
									// 10 rows above the current first feed id are read back and
									// prepended.
									if (feedList.size() > 0) {
										// 上刷新
										communityDao.addCommunityMessages(
												vo.items.getItems(),
												CommunityMessageResultVO.CommunityContentType.MY_HOME);
										tempList = (ArrayList<CommunityMessageResultVO.MessageVO>) communityDao
												.getTopCommunityMessages(feedList
														.get(0).getFeedId(),
														10,
														CommunityMessageResultVO.CommunityContentType.MY_HOME,
														"");
										// 首次超过10条时清空列表
										if (!isNeedToClear) {
											// Only the first refresh with rows shown makes this
											// check; if the DAO then returns more than 10 rows,
											// for example 12, feedList is cleared and only those
											// 12 are inserted, and later refreshes never clear.
											isNeedToClear = true;
											if (tempList != null
													&& tempList.size() > 10) {
												feedList.clear();
											}
										}
									} else {
										// With nothing shown, the new items are stored and rows are
										// read from the top using "0" as the anchor.
										communityDao.addCommunityMessages(
												vo.items.getItems(),
												CommunityMessageResultVO.CommunityContentType.MY_HOME);
										tempList = (ArrayList<CommunityMessageResultVO.MessageVO>) communityDao
												.getTopCommunityMessages(
														"0",
														10,
														CommunityMessageResultVO.CommunityContentType.MY_HOME,
														"");
									}
									// 上刷新 插入数据
									feedList.addAll(0, tempList);
								} else if (3 == type) {
									// 下刷新
									communityDao.addCommunityMessages(
											vo.items.getItems(),
											CommunityMessageResultVO.CommunityContentType.MY_HOME);
									// 下刷新从数据库中取10条数据
									ArrayList<CommunityMessageResultVO.MessageVO> tempList = null;
									// Reads rows stored after the last shown feed id and appends
									// them at the end.
									if (feedList.size() > 0) {
										tempList = (ArrayList<CommunityMessageResultVO.MessageVO>) communityDao
												.getBottomCommunityMessages(
														feedList.get(
																feedList.size() - 1)
																.getFeedId(),
														10,
														CommunityMessageResultVO.CommunityContentType.MY_HOME,
														"");
									}
									// 下刷新 插入数据
									feedList.addAll(tempList);
								} else {
									// Any type other than 2 or 3 is a full reload: all MY_HOME
									// rows are deleted locally and feedList is emptied before the
									// new items are stored and read back.
									communityDao
											.deleteCommunityMessage(
													CommunityMessageResultVO.CommunityContentType.MY_HOME,
													"", "");
									feedList.clear();
									communityDao.addCommunityMessages(
											vo.items.getItems(),
											CommunityMessageResultVO.CommunityContentType.MY_HOME);
									ArrayList<CommunityMessageResultVO.MessageVO> tempList;
									if (feedList.size() > 0) {
										// 上刷新
										tempList = (ArrayList<CommunityMessageResultVO.MessageVO>) communityDao
												.getTopCommunityMessages(feedList
														.get(0).getFeedId(),
														10,
														CommunityMessageResultVO.CommunityContentType.MY_HOME,
														"");
										// 首次超过10条时清空列表
										if (!isNeedToClear) {
											isNeedToClear = true;
											if (tempList != null
													&& tempList.size() > 10) {
												feedList.clear();
											}
										}
									} else {
										tempList = (ArrayList<CommunityMessageResultVO.MessageVO>) communityDao
												.getTopCommunityMessages(
														"0",
														10,
														CommunityMessageResultVO.CommunityContentType.MY_HOME,
														"");
									}
									// 上刷新 插入数据
									feedList.addAll(0, tempList);
								}
								// Once items arrive, the empty-page image is swapped for the list.
								ivMessageListViewBg.setVisibility(View.GONE);
								messagelv.setVisibility(View.VISIBLE);
								LxLog.i(LOGTAG, "" + feedList.size());
								mAdapter.notifyDataSetChanged();
							} else {
								// If rows are already shown, an empty response leaves them and the
								// list in place.
								if (feedList.size() == 0) {
									ivMessageListViewBg
											.setVisibility(View.VISIBLE);
									messagelv.setVisibility(View.GONE);
								}
							}
						} else {
							progressbars.setVisibility(View.GONE);
							Log.d(LOGTAG, "Get my feed resultCode is\u3000not 200!");
						}
					}

					@Override
					public void onFailure(int statusCode, String detailMessage) {
						// On failure the list contents are untouched; a toast is shown and the
						// indicators are stopped, both of them for full-load types.
						Log.d(LOGTAG, "Get my feed failed!" + detailMessage);
						progressbars.setVisibility(View.GONE);
						Toast.makeText(
								context,
								context.getResources().getString(
										R.string.fail_load), Toast.LENGTH_SHORT)
								.show();
						if (2 == type) {
							messagelv.stopRefresh();
							// 刷新时设置刷新时间
							messagelv.setRefreshTime(TimeRender
									.formatDateDT(new Date()));
						} else if (3 == type) {
							messagelv.stopLoadMore();
						} else {
							messagelv.stopRefresh();
							messagelv.stopLoadMore();
						}
					}
				});
	}

	/**
	 * Appends rows read locally; a null or empty list changes nothing and leaves isLoading as it
	 * was.
	 */
	public void loadLocalData(ArrayList<CommunityMessageResultVO.MessageVO> list) {
		// Only a non-empty list hides the empty-page image and sets isLoading.
		if (list != null && list.size() > 0) {
			ivMessageListViewBg.setVisibility(View.GONE);
			messagelv.setVisibility(View.VISIBLE);
			feedList.addAll(list);
			mAdapter.notifyDataSetChanged();
			isLoading = true;
		}
	}

	/**
	 * 刷新
	 */
	public void refresh() {
		// Same as a pull-down refresh; the notify right after reflects the current list, and the
		// response updates it later.
		getMyHomePageInfo(2, "0");
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * 下拉刷新监听回调
	 */
	@Override
	public void onRefresh() {
		// sinceid "0" is passed, so which posts come back is decided by the server.
		getMyHomePageInfo(2, "0");
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * 上拉加载更多回调
	 */
	@Override
	public void onLoadMore() {
		// Does nothing while feedList is empty, because there is no last feed id to page from.
		if (feedList.size() > 0) {
			if (AppInfoUtil.isNetworkAvailable(context)) {
				// Online, the next page is requested from the server using the last shown feed id
				// as maxid.
				getMyHomePageInfo(3, feedList.get(feedList.size() - 1).getFeedId());
			} else {
				// Offline, the next 10 rows after the last shown feed id are read straight from
				// the DAO instead.
				ArrayList<CommunityMessageResultVO.MessageVO> tempList = (ArrayList<CommunityMessageResultVO.MessageVO>) communityDao
						.getBottomCommunityMessages(
								feedList.get(feedList.size() - 1).getFeedId(),
								10, CommunityMessageResultVO.CommunityContentType.MY_HOME, "");
				loadLocalData(tempList);
			}
		}
	}

	/**
	 * 更新MessageVO
	 * @param messageVO
	 */
	public void refreshCount(CommunityMessageResultVO.MessageVO messageVO) {
		// Replaces every entry whose feed id matches, notifying the adapter after each
		// replacement; a null argument does nothing.
		if (messageVO != null) {
			int j = feedList.size();
			for (int i = 0; i < j; i++) {
				if (messageVO.getFeedId().equals(feedList.get(i).getFeedId())) {
					feedList.set(i, messageVO);
					mAdapter.notifyDataSetChanged();
				}
			}
		} else {
			return;
		}
	}
	/**
	 * 删除动态信息
	 * @param position
	 */
	private void deleteMyHomeMsg(final int position) {
		// position must be a valid feedList index; the confirm handler finds it with indexOf just
		// before calling.
		final CommunityMessageResultVO.MessageVO messageVO = feedList.get(position);
		RequestParams mRequestParams = new RequestParams(getContext());
		mRequestParams.put("feedid", messageVO.getFeedId());
		WhisperDataPrivoder.executeNetworkApi("deleteFeed", mRequestParams,
				new ResponseListener() {
					@Override
					public void onFailure(int statusCode,
							String detailMessage) {
						// A duration of 0 is Toast.LENGTH_SHORT.
						Toast.makeText(getContext(),
								R.string.msg_delete_failed, 0).show();
					}

					@Override
					public void onResponse(ResponseResult result) {
						// The local row is deleted only after the server reports status 2000; if
						// the local delete then fails, the list stays as it is and no toast is
						// shown.
						if (result != null 
								&& result.status == 2000) {
							CommunityDao dao = (CommunityDao) DaoFactory
									.createInstance(getContext(),
											DaoFactory.DaoType.COMMUNITY_DAO);
							boolean delResult = dao.deleteFeed(messageVO
									.getFeedId());
							if (delResult) {
								// The row is removed only after both the server and the local
								// database report success. The row is removed by reference, since
								// feedList may have shifted meanwhile.
								feedList.remove(messageVO);
								mAdapter.notifyDataSetChanged();
								Toast.makeText(getContext(),
										R.string.msg_delete_success, 0).show();
							}
						}
					}
				});
	}

	/**
	 * 加载星座
	 */
	private void setConstellation() {
		// Expects a yyyyMMdd date once hyphens are stripped, for example "1990-04-15" becomes
		// "19900415", giving month 4, day 15 and date 415, which falls in the Aries range 321 to
		// 420.
		String birth = UserInfoUtil.getBirth(context);
		birth = birth.replace("-", "");
		// An empty birth date returns early, so the header keeps the constellation text and icon
		// already set.
		if (birth.length() == 0)
			return;
		// Characters 4 and 5 hold the month; the day is everything from index 6 to the end.
		int month = Integer.parseInt(birth.substring(4, 6).replace("-", ""));
		int day = Integer.parseInt(birth.substring(6, birth.length()).replace(
				"-", ""));
		// Packs month and day into one comparable number, for example December 25 becomes 1225, so
		// each sign is a simple inclusive range.
		int date = (month * 100) + day;
		if ((321 <= date) && (date <= 420)) {
			user_ConstellationTV.setText(context.getResources().getString(
					R.string.aries));
			constellationIv.setImageResource(R.drawable.lx_icon_aries);
		} else if ((421 <= date) && (date <= 520)) {
			user_ConstellationTV.setText(context.getResources().getString(
					R.string.Taurus));
			constellationIv.setImageResource(R.drawable.lx_icon_taurus);
		} else if ((521 <= date) && (date <= 621)) {
			user_ConstellationTV.setText(context.getResources().getString(
					R.string.Gemini));
			constellationIv.setImageResource(R.drawable.lx_icon_gemini);
		} else if ((622 <= date) && (date <= 722)) {
			user_ConstellationTV.setText(context.getResources().getString(
					R.string.Cancer));
			constellationIv.setImageResource(R.drawable.lx_icon_cancer);
		} else if ((723 <= date) && (date <= 822)) {
			user_ConstellationTV.setText(context.getResources().getString(
					R.string.Leo));
			constellationIv.setImageResource(R.drawable.lx_icon_leo);
		} else if ((823 <= date) && (date <= 922)) {
			user_ConstellationTV.setText(context.getResources().getString(
					R.string.Virgo));
			constellationIv.setImageResource(R.drawable.lx_icon_virgo);
		} else if ((923 <= date) && (date <= 1022)) {
			user_ConstellationTV.setText(context.getResources().getString(
					R.string.libra));
			constellationIv.setImageResource(R.drawable.lx_icon_balance);
		} else if ((1023 <= date) && (date <= 1122)) {
			user_ConstellationTV.setText(context.getResources().getString(
					R.string.scorpio));
			constellationIv.setImageResource(R.drawable.lx_icon_scorpio);
		} else if ((1123 <= date) && (date <= 1221)) {
			user_ConstellationTV.setText(context.getResources().getString(
					R.string.sagittarius));
			constellationIv.setImageResource(R.drawable.lx_icon_strikerx);
		} else if ((120 <= date) && (date <= 218)) {
			user_ConstellationTV.setText(context.getResources().getString(
					R.string.aquarius));
			constellationIv.setImageResource(R.drawable.lx_icon_aquarius);
		} else if ((219 <= date) && (date <= 320)) {
			user_ConstellationTV.setText(context.getResources().getString(
					R.string.Pisces));
			constellationIv.setImageResource(R.drawable.lx_icon_pisces);
		} else {
			user_ConstellationTV.setText(context.getResources().getString(
					R.string.Capricorn));
			constellationIv.setImageResource(R.drawable.lx_icon_capricorn);
		}
	}

}
