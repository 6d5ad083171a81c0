/*
 * Shows a club's activity feed in a load-more list, backed by the local ClubMessage table and,
 * when that runs out, by the club activity list REST call. Loaders read pages of up to ten rows,
 * newest first, and post them to mHandler. The handler merges them into the shared data list,
 * adding timeStamp divider rows between days, and refreshes DynamicAdapter, which holds that same
 * list. Server items are first written to the database and then read back as a page. Outgoing
 * items track send state in isSend ("0", "1", "-1"), and a one-minute timeout check is posted on
 * the same handler.
 */
package com.alrerex.group.dynamic.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.alrerex.group.dynamic.adapter.DynamicAdapter;
import com.alrerex.mobile.Application;
import com.alrerex.mobile.R;
import com.alrerex.mobile.activity.GroupMainActivity;
import com.alrerex.mobile.common.GlobalVar;
import com.alrerex.mobile.common.LxLog;
import com.alrerex.mobile.dataprovider.WhisperDataPrivoder;
import com.alrerex.mobile.dataprovider.db.Club;
import com.alrerex.mobile.dataprovider.db.ClubMessage;
import com.alrerex.mobile.dataprovider.db.ClubMessageDao;
import com.alrerex.mobile.dataprovider.db.DbService;
import com.alrerex.mobile.dataprovider.entity.ClubActivityListVO;
import com.alrerex.mobile.dataprovider.entity.CollectionMessage;
import com.alrerex.mobile.dataprovider.entity.NormalClubMessageVO;
import com.alrerex.mobile.dataprovider.entity.RequestParams;
import com.alrerex.mobile.dataprovider.entity.ResponseResult;
import com.alrerex.mobile.dataprovider.entity.SystemClubMessageVO;
import com.alrerex.mobile.dataprovider.network.ResponseListener;
import com.alrerex.mobile.dataprovider.xmpp.club.ClubMessageUtil;
import com.alrerex.mobile.uicompoent.fragment.LxBaseFragment;
import com.alrerex.mobile.uicompoent.view.customwidget.XListView;
import com.alrerex.mobile.util.AppInfoUtil;
import com.alrerex.mobile.util.CollectionMessageManager;
import com.alrerex.mobile.util.AlrerexCoreUiHelper;
import com.alrerex.mobile.util.AlrerexUtil;

import de.greenrobot.dao.query.QueryBuilder;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import org.linphone.mediastream.Log;

import roboguice.inject.InjectView;

/**
 * 动态fragment
 * 
 * @Desc 主要实现动态界面UI 和动态界面的业务逻辑处理
 */
@SuppressLint({ "ValidFragment", "InlinedApi" })
public class DynamicFragment extends LxBaseFragment implements View.OnTouchListener, XListView.IXListViewListener
{
	private static final String TAG = DynamicFragment.class.getSimpleName();

	XListView dynamic_listview;

	View dynamic_layout_view;

	DynamicAdapter mAdapter;

	OnEnabledListener enabledListener;

	// Feed rows shown by mAdapter. initViews hands this same list to the adapter, so the handler
	// branches change it in place and then only need notifyDataSetChanged. It mixes real messages
	// with synthetic timeStamp divider rows, which getMessageCount skips when it works out paging
	// offsets.
	ArrayList<ClubMessage> data = null;

	// Defaults to empty. It is read when initViews builds the adapter and in every query, so it
	// needs setting before the view is created.
	private String clubId = "";

	private FrameLayout dynamic_layout_text_header;

	WindowManager wm = null;

	// Delay in milliseconds before a sent item still marked "0" is flagged as failed: 60 * 1000 =
	// 60000 ms, one minute.
	private static final int CHECK_RECEIPT_TIMEOUT_DELAY = 60 * 1000;

	private TextView mTvSend;

	private RelativeLayout mRelaBotton;

	private RelativeLayout mRelaTop;

	private FrameLayout mFrLayout;

	ClubMessage message;

	private GroupMainActivity.OnTouchDismissListener listener;

	private Gson mGson;

	// Screen width in pixels, taken once in the constructor. updateUploadPicProgress scales it by
	// number/sum to size the progress bar.
	int width;

	// Filled by roboguice view injection rather than findViewById. It is hidden once the first
	// load finishes or fails.
	@InjectView(R.id.dynamic_fragment_progressbar_container)
	LinearLayout progressbar_container;

	LinearLayout top_have_line;

	View mRootview = null;

	// All list changes run here, on the looper of the thread that built the fragment, keyed by
	// msg.what. 1 appends a page at the bottom, 2 and 4 only refresh, 3 puts one message on top, 5
	// moves a resent message to the top, and 6 replaces the whole list. Background loaders post
	// here instead of touching data directly.
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			if (msg.what == 1)
			{
				// Also reached with a null obj when the device is offline and the database is
				// empty; that only hides the spinner.
				if (data == null)
					data = new ArrayList<ClubMessage>();
				dynamic_listview.stopLoadMore();
				progressbar_container.setVisibility(View.GONE);
				ArrayList<ClubMessage> messageList = (ArrayList<ClubMessage>) msg.obj;
				if (messageList != null)
				{
					// insertTimeLineForBottom compares the new page with data's last row, so the
					// page gets a leading divider only when its first day differs from the current
					// bottom.
					data.addAll(insertTimeLineForBottom(data, messageList));
				}
				if (dynamic_listview != null)
				{
					if (mAdapter != null)
					{
						dynamic_listview.setSelection(0);
						mAdapter.notifyDataSetChanged();
					}
				}
			} else if (msg.what == 2)
			{
				mAdapter.notifyDataSetChanged();
			} else if (msg.what == 3)
			{
				// arg1 comes from refreshDyamicData: 1 when the caller asked for a check, 2
				// otherwise. Both branches run the same duplicate-id check and insert at the top.
				ClubMessage message = (ClubMessage) msg.obj;
				int value = msg.arg1;
				if (1 == value)
				{
					if (!isInList(data, message) && message != null)
					{
						if (data == null)
							data = new ArrayList<ClubMessage>();
						if (data.size() > 0)
						{
							// The current first row is passed so that, when the days differ, a
							// divider with that row's date goes between the new message and it.
							// For example, a new item from a later day than the old top gives
							// [new, divider(old day), old top, ...].
							data.addAll(0,insertTimeLineForTop(message, data.get(0)));
						} else
						{
							data.addAll(0,insertTimeLineForTop(message, null));
						}
					}
				} else if (2 == value)
				{
					if (message != null)
					{
						if (!isInList(data, message))
						{
							if (data == null)
								data = new ArrayList<ClubMessage>();
							if (data.size() > 0)
							{
								data.addAll(0,insertTimeLineForTop(message, data.get(0)));
							} else
							{
								data.addAll(0,insertTimeLineForTop(message, null));
							}
						}
					}
				}
				if (dynamic_listview != null)
				{
					dynamic_listview.stopLoadMore();
					dynamic_listview.setSelection(0);
					mAdapter.notifyDataSetChanged();
				}

			} else if (msg.what == 4)
			{
				mAdapter.notifyDataSetChanged();
			} else if (msg.what == 5)
			{
				//重新发送
				ClubMessage message = (ClubMessage) msg.obj;
				// getNowMessage strips the divider rows and moves the resent item to the front.
				// newMessages is a separate list, so clearing data does not empty it.
				ArrayList<ClubMessage> messages = data;
				ArrayList<ClubMessage> newMessages = getNowMessage(messages,
						message);
				data.clear();
				// data is empty at this point, so insertTimeLineForBottom has no earlier row and
				// puts no divider before the first item; dividers reappear between later days.
				data.addAll(0,insertTimeLineForBottom(data, newMessages));
				mAdapter.notifyDataSetChanged();
			} else if (msg.what == 6)
			{
				// Full replacement used by reloadData: clears the list, then appends the first
				// page afresh.
				data.clear();
				ArrayList<ClubMessage> messageList = (ArrayList<ClubMessage>) msg.obj;
				if (messageList != null)
				{
					data.addAll(insertTimeLineForBottom(data, messageList));
				}
				if (dynamic_listview != null)
				{
					dynamic_listview.setSelection(0);
					mAdapter.notifyDataSetChanged();
				}
				mAdapter.notifyDataSetChanged();
			}
		}
	};

	// Reads the display width once, through the application context. The progress bar width is not
	// recomputed afterwards.
	public DynamicFragment()
	{
		wm = (WindowManager)Application.getContext().getSystemService(Context.WINDOW_SERVICE);
		width = wm.getDefaultDisplay().getWidth();
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		mRootview = inflater.inflate(R.layout.dynamic_fragment_layout2, null);

		// initViews must run before initData: it creates the empty data list that initData checks
		// and the adapter that the handler refreshes.
		initViews(mRootview);
		initData();
		return mRootview;
	}

	// Wires up the list (load-more only, no pull-to-refresh), the upload progress views and the
	// long-press menu, then binds a new empty data list to a new DynamicAdapter.
	@SuppressLint("ResourceAsColor")
	private void initViews(View rootView)
	{
		dynamic_listview = (XListView)rootView.findViewById(R.id.dynamic_layout_listview);
		dynamic_listview.setOnTouchListener(this);
		AlrerexUtil.setOnScrollListener(dynamic_listview);
		dynamic_listview.setPullRefreshEnable(false);
		dynamic_listview.setPullLoadEnable(true);
		dynamic_listview.setXListViewListener(this);

		mFrLayout = (FrameLayout)rootView.findViewById(R.id.FrameProgress);

		mRelaBotton = (RelativeLayout)rootView.findViewById(R.id.Rela_Botton);

		// mRelaTop is built in code as the filled part of the upload bar. Only
		// updateUploadPicProgress adds it to mFrLayout.
		mRelaTop = new RelativeLayout(getActivity());
		mRelaTop.setBackgroundColor(getResources().getColor(R.color.black_color));

		mTvSend = (TextView)rootView.findViewById(R.id.tv_Send);
		// Alpha 38 of 255 is about 15% opaque; the 102 below is 40%.
		mRelaBotton.getBackground().setAlpha(38);// 0~255透明度值
		mRelaTop.getBackground().setAlpha(102);// 0~255透明度值

		dynamic_layout_text_header = (FrameLayout)rootView.findViewById(R.id.dynamic_layout_text_header);
		dynamic_layout_text_header.setOnTouchListener(this);
		mGson = new Gson();
		setupviews(rootView);

		data = new ArrayList<ClubMessage>();
		mAdapter = new DynamicAdapter(getActivity(), getClubId());
		mAdapter.setList(data);
		dynamic_listview.setAdapter(mAdapter);
		//设置item的长按事件
		dynamic_listview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> adapter, View v, int position, long id)
			{
				boolean modelMessage = true;
				ClubMessage clubMessage = null;
				// Header rows count in position, so they are subtracted. With one header, position
				// 3 maps to data index 2.
				final int mposition = position - dynamic_listview.getHeaderViewsCount();
				if (data.size() > mposition)
				{
					clubMessage = data.get(mposition);
				}
				if (clubMessage != null)
				{
					String curtype = clubMessage.getType();
					if (!TextUtils.isEmpty(curtype))
					{
						// System event types get no menu, but they still consume the press,
						// because modelMessage is set to false below for any non-empty type.
						if (curtype.equals("create") || curtype.equals("invite")
								|| curtype.equals("subject") || curtype.equals("quit")
								|| curtype.equals("kick") || curtype.equals("cover")
								|| curtype.equals("allowInvite") || curtype.equals("dismiss")
								|| curtype.equals("birthday"))
						{
							// 系统消息不弹出菜单
						} else if (curtype.equals("text"))
						{
							// The menu order fixes the which indices below: 0 copies, 1 collects,
							// 2 collects into the private space.
							final String[] stringItems={getResources().getString(R.string.msg_copy),
									getResources().getString(R.string.msg_collect),
									getResources().getString(R.string.msg_private_space)};
							final AlertDialog.Builder mBuilder=new AlertDialog.Builder(getActivity());
							mBuilder.setItems(stringItems, new DialogInterface.OnClickListener()
							{
								@SuppressLint("NewApi")
								@Override
								public void onClick(DialogInterface dialog, int which)
								{
									switch (which)
									{
										case 0:
											copyMessageToClipboard(mposition, Application.getContext(), data);
											break;
										case 1:
											if (!TextUtils.isEmpty(data.get(mposition).getFromjid())) {
												String fromjid = data.get(mposition).getFromjid();
												// Keeps only the part of the JID before the first @,
												// so user@host becomes user.
												if (fromjid.contains("@")) {
													fromjid = fromjid.substring(0, fromjid.indexOf("@"));
												}
												CollectionMessageManager.collectText(ClubMessageUtil.decode(data.get(mposition).getContext()),
														fromjid,
														ClubMessageUtil.nextPackageId(),
														CollectionMessage.CollectionSource.CLUB,
														System.currentTimeMillis(),
														false);
											}
											break;
										case 2:
											if (!TextUtils.isEmpty(data.get(mposition).getFromjid())) {
												String fromjid = data.get(mposition).getFromjid();
												if (fromjid.contains("@")) {
													fromjid = fromjid.substring(0, fromjid.indexOf("@"));
												}
												// Same as case 1, except that the last argument of
												// collectText is true instead of false.
												CollectionMessageManager.collectText(ClubMessageUtil.decode(data.get(mposition).getContext()),
														fromjid,
														ClubMessageUtil.nextPackageId(),
														CollectionMessage.CollectionSource.CLUB,
														System.currentTimeMillis(),
														true);
											}
											break;
									}
								}
							}).create().show();
						} else if(curtype.equals("audio")){
							final String[] stringItems={getResources().getString(R.string.msg_collect)};
							final AlertDialog.Builder mBuilder=new AlertDialog.Builder(getActivity());
							mBuilder.setItems(stringItems, new DialogInterface.OnClickListener()
							{
								@SuppressLint("NewApi")
								@Override
								public void onClick(DialogInterface dialog, int which)
								{
								}
							}).create().show();
						}
						modelMessage = false;
					}
				}
				// Returning true marks the long press as handled. It stays false only for a
				// missing row or a row with an empty type, so the list handles those itself.
				return modelMessage;
			}
		});

	}

	// Relies on enabledListener having been set in onAttach, which happens only when the host
	// activity implements OnEnabledListener.
	public void setEnabled()
	{
		dynamic_listview.setEnabled(true);
		enabledListener.onEnabledChanged(true);
	}

	public void setUnEnabled()
	{
		dynamic_listview.setEnabled(false);
		enabledListener.onEnabledChanged(false);
	}

	public void setOnTouchDismissListener(GroupMainActivity.OnTouchDismissListener listener)
	{
		this.listener = listener;
	}

	// A host that is not an OnEnabledListener is only logged, and enabledListener stays null.
	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		try
		{
			enabledListener = (OnEnabledListener)activity;
		} catch (ClassCastException e)
		{
			Log.e(TAG, activity.toString() + "must implement OnEnabledListener");
		}
	}

	// 当前文本的索引号
	private ArrayList<ClubMessage> getNowMessage(ArrayList<ClubMessage> messages,
                                                 ClubMessage reSendMessage) {
		// Builds a copy without timeStamp dividers and moves the resent message to index 0.
		// censusIndex counts only real messages, so it indexes newMessages directly. For example,
		// [A, divider, B, C] with B resent gives B an index of 1, and the result is [B, A, C]. If
		// no id matches, the order is kept and the message is not added.
		ArrayList<ClubMessage> newMessages = new ArrayList<ClubMessage>();
		int reSendMessageIndex = -1;// 这次遍历中找到的当前文本的索引号，从0开始计数
		int censusIndex = -1;
		for (int i = 0, j = messages.size(); i < j; i++) {
			// Every row needs a non-null type here, since equals is called on it.
			if (!messages.get(i).getType().equals("timeStamp")) {
				censusIndex++;
				if (messages.get(i).getMessageId()
						.equals(reSendMessage.getMessageId())) {
					reSendMessageIndex = censusIndex;
				}
				newMessages.add(messages.get(i));
			}
		}
		// The passed object, not the old list entry, ends up at the top, so its current send state
		// is what the adapter shows.
		if (reSendMessageIndex >= 0) {
			newMessages.remove(reSendMessageIndex);
			newMessages.add(0, reSendMessage);
		}
		return newMessages;
	}

	// Matches by messageId only, skipping rows without an id such as dividers. Returns false for a
	// null or empty list or a null message.
	private boolean isInList(ArrayList<ClubMessage> list, ClubMessage message)
	{
		boolean isIn = false;
		if (list != null && list.size() > 0 && message != null)
		{
			for (int i = 0, j = list.size(); i < j; i++)
			{
				if (!TextUtils.isEmpty(list.get(i).getMessageId()))
				{
					if (list.get(i).getMessageId()
							.equals(message.getMessageId()))
					{
						isIn = true;
						break;
					}
				}
			}
		}
		return isIn;
	}

	// Scans from the bottom, where the oldest loaded rows sit, and returns the first non-null
	// activityId. onLoadMore sends it as sinceId to the server. Returns null when no row has one.
	private Long getActivityId(ArrayList<ClubMessage> list)
	{
		Long activityId = null;// 从列表末尾找到第一条带activityId的记录
		for (int i = list.size() - 1, j = 0; i >= j; i--)
		{
			if (list.get(i).getActivityId() != null)
			{
				activityId = list.get(i).getActivityId();
				break;
			}
		}
		return activityId;
	}

	// Counts only real messages, skipping dividers, so the result can be used as the offset of the
	// next database page. For example, 10 messages plus 2 dividers gives 10.
	private int getMessageCount(ArrayList<ClubMessage> list)
	{
		int count = 0;
		for (ClubMessage item : list)
		{
			if (!"timeStamp".equals(item.getType()))
				count++;
		}
		return count;
	}

	// 从本地获取动态数据
	private ArrayList<ClubMessage> getDynamicDatas(int type, int size)
	{
		// Returns up to ten stored rows with action msg or sysmsg for the club, newest updateTime
		// first; TYPE_LOADMORE first skips size rows. Returns null when the club is not found
		// locally or the type matches neither case. The query runs on the calling thread.
		Club club = ClubMessageUtil.getClub(getClubId());
		ArrayList<ClubMessage> messageList = null;
		Collection<String> collection = new ArrayList<String>();
		collection.add("msg");
		collection.add("sysmsg");
		QueryBuilder<ClubMessage> queryBuilderMessage = DbService.getInstance().getClubMessageDao().queryBuilder();
		if (club != null)
		{
			switch (type)
			{
				case ClubMessageUtil.TYPE_NORMAL:
					messageList = (ArrayList<ClubMessage>)queryBuilderMessage
							.where(ClubMessageDao.Properties.ClubId.eq(club.getId()),
									ClubMessageDao.Properties.Action.in(collection))
							.orderDesc(ClubMessageDao.Properties.UpdateTime).limit(10).list();
					break;
				case ClubMessageUtil.TYPE_LOADMORE:
					messageList = (ArrayList<ClubMessage>)queryBuilderMessage
							.where(ClubMessageDao.Properties.ClubId.eq(club.getId()),
									ClubMessageDao.Properties.Action.in(collection))
							.orderDesc(ClubMessageDao.Properties.UpdateTime)
							.offset(size)
							.limit(10).list();
					break;
			}
		}
		return messageList;
	}

	// 从数据库中读取
	public void initData()
	{
		// Loads the first page only while the list is still empty. On a worker thread it tries the
		// database first. If that is empty, it asks the server when online; offline, it posts an
		// empty what-1 message, which just hides the spinner.
		if (data != null && data.size() == 0)
		{
			new Thread(new Runnable() {

				@Override
				public void run()
				{
					final int type = ClubMessageUtil.TYPE_NORMAL;
					ArrayList<ClubMessage> messageList = getDynamicDatas(type, 0);
					boolean connected = AppInfoUtil.isNetworkAvailable(Application.getContext());
					if (messageList != null && messageList.size() > 0)
					{
						Message msg = mHandler.obtainMessage();
						msg.what = 1;
						msg.obj = messageList;
						msg.sendToTarget();
					} else
					{
						if (connected)
						{
							getMessageList(getClubId(), null, type, 0);
						} else
						{
							Message msg = mHandler.obtainMessage();
							msg.what = 1;
							msg.sendToTarget();
						}
					}
				}
			}).start();
		}
	}

	// Unlike initData, queries the database on the calling thread. It always posts what 6, which
	// replaces the list; a null result leaves the list empty.
	public void reloadData()
	{
		final int type = ClubMessageUtil.TYPE_NORMAL;
		ArrayList<ClubMessage> messageList = getDynamicDatas(type, 0);
		Message msg = mHandler.obtainMessage();
		msg.what = 6;
		msg.obj = messageList;
		msg.sendToTarget();
	}

	// 从网络上获取
	private void getMessageList(String clubId, Long activityId, final int type, final int size)
	{
		// Fetches activity items from the server, starting after activityId when one is given. It
		// saves new items to the database and updates known ones, then rereads a page from the
		// database and posts it as what 1. size is the offset of that reread on load-more.
		final DbService service = DbService.getInstance();
		RequestParams requestParams = new RequestParams(Application.getContext());
		String url = "?clubId=" + clubId;
		if (activityId != null)
		{
			url += "&sinceId=" + activityId;
		}
		WhisperDataPrivoder.executeNetworkApi("/rest/2.0/club/activity/list" + url, requestParams, new ResponseListener()
		{

			@Override
			public void onResponse(ResponseResult result)
			{
				// Clears the matching loading indicator on any response, whatever the status; the
				// same step is repeated after a successful sync.
				switch (type)
				{
					case ClubMessageUtil.TYPE_NORMAL:
						progressbar_container.setVisibility(View.GONE);
						break;
					case ClubMessageUtil.TYPE_LOADMORE:
						dynamic_listview.stopLoadMore();
						break;
				}
				// Status 2000 takes the sync path. 2002 on load-more hides the footer and turns
				// load-more off. Any other status only clears the indicator.
				if (2000 == result.getStatus())
				{
					ClubActivityListVO clubListVO = (ClubActivityListVO)result;
					List<ClubActivityListVO.ClubActivityItem> messages = clubListVO.data;
					Collection<String> collection = new ArrayList<String>();
					collection.add("msg");
					collection.add("sysmsg");
					if (messages != null)
					{
						for (ClubActivityListVO.ClubActivityItem item : messages)
						{
							QueryBuilder<ClubMessage> queryBuilder = service.getClubMessageDao().queryBuilder();
							// Looks up an existing row by the server activity id so an item
							// already stored is updated, not inserted twice.
							ClubMessage clubMessage = queryBuilder
									.where(ClubMessageDao.Properties.ActivityId.eq(item.id),
											ClubMessageDao.Properties.Action.in(collection)).unique();//在把数据同步到本地数据库之前,判断是否已经有这条数据了
							boolean isNew = false;
							Club club = null;
							if (clubMessage == null)
							{
								clubMessage = new ClubMessage();
								// club is set only for new rows; saveChat stores it below.
								club = ClubMessageUtil.getClub(getClubId());
								clubMessage.setClub(club);
								isNew = true;
							}
							if (isNew)
							{
								// Stores the local id of the club named by the item, when that
								// club is known locally.
								Club tempClub = ClubMessageUtil.getClub(item.clubId);
								if (tempClub != null)
								{
									clubMessage.setClubId(tempClub.getId());
								}
								clubMessage.setIsNotice(item.isNotice);
								clubMessage.setIsDeleted(item.isDeleted);
								clubMessage.setType(item.type);
								clubMessage.setCreateTime(item.updateTime);
								clubMessage.setUpdateTime(item.updateTime);
								clubMessage.setActivityId(item.id);
								// Action 2 carries a user message body and action 1 a system event
								// body, both as JSON. A body that fails to parse skips the item
								// without saving it.
								if (2 == item.action)
								{
									NormalClubMessageVO normalClubMessageVO;
									try
									{
										normalClubMessageVO = mGson.fromJson(item.body, NormalClubMessageVO.class);
									} catch (JsonSyntaxException e)
									{
										e.printStackTrace();
										continue;
									}
									clubMessage.setComment_count(item.comment_count);
									clubMessage.setPraise_count(item.praise_count);
									clubMessage.setIs_praised(item.is_praised);
									clubMessage.setMessageId(normalClubMessageVO.getMessageId());
									clubMessage.setAction("msg");
									clubMessage.setFromjid(normalClubMessageVO.getFromjid());
									// authorId is the part of the JID before @.
									clubMessage.setAuthorId(normalClubMessageVO.getFromjid().split("@")[0]);
									clubMessage.setAllowComment(normalClubMessageVO.getAllowComment());
									clubMessage.setContext(normalClubMessageVO.getContent());
									clubMessage.setIsNotice(normalClubMessageVO.getIsNotice());
									// The url field is stored as JSON, serialized again from the
									// parsed value.
									clubMessage.setUrl(mGson.toJson(normalClubMessageVO.getUrl()));
									clubMessage.setCreateTime(normalClubMessageVO.getTime());
									clubMessage.setCall(normalClubMessageVO.getCall());
									clubMessage.setIsSend("1");
									clubMessage.setMessageId(normalClubMessageVO.getMessageId());

								} else if (1 == item.action)
								{
									SystemClubMessageVO systemClubMessageVO;
									try
									{
										systemClubMessageVO = mGson.fromJson(item.body, SystemClubMessageVO.class);
									} catch (JsonSyntaxException e)
									{
										e.printStackTrace();
										continue;
									}
									clubMessage.setAction("sysmsg");
									clubMessage.setFromjid(systemClubMessageVO.getFromjid());
									clubMessage.setTojid(systemClubMessageVO.getTojid());
									clubMessage.setContext(systemClubMessageVO.getContent());
									clubMessage.setCreateTime(systemClubMessageVO.getTime());
									clubMessage.setMessageId(systemClubMessageVO.getMessageId());
								}
							}
							// Existing rows are not parsed again; they are only marked sent and
							// read and then written back.
							if (clubMessage != null)
							{
								clubMessage.setIsSend("1");
								clubMessage.setIsRead("1");
								if (isNew)
								{
									// New rows are saved together with their club; existing rows
									// go through the DAO update.
									service.saveChat(club);
									service.saveMessage(clubMessage);
								}else{
									service.getClubMessageDao().update(clubMessage);
								}
							}
						}
					}
					// The page is read back from the database so it has the same ordering and
					// paging as local loads.
					ArrayList<ClubMessage> messageList = null;
					switch (type)
					{
						case ClubMessageUtil.TYPE_NORMAL:
							progressbar_container.setVisibility(View.GONE);
							messageList = getDynamicDatas(ClubMessageUtil.TYPE_NORMAL, 0);
							break;
						case ClubMessageUtil.TYPE_LOADMORE:
							dynamic_listview.stopLoadMore();
							messageList = getDynamicDatas(ClubMessageUtil.TYPE_LOADMORE, size);
							break;
					}
					Message msg = mHandler.obtainMessage();
					msg.what = 1;
					msg.obj = messageList;
					msg.sendToTarget();
				} else if (2002 == result.getStatus())
				{
					switch (type)
					{
						case ClubMessageUtil.TYPE_LOADMORE:
							dynamic_listview.hideFootView();
							dynamic_listview.setPullLoadEnable(false);
							break;
					}
				}
			}

			// Only clears the matching loading indicator; the list is left as it was.
			@Override
			public void onFailure(int statusCode, String detailMessage)
			{
				if (ClubMessageUtil.TYPE_LOADMORE == type)
				{
					dynamic_listview.stopLoadMore();
				} else if (ClubMessageUtil.TYPE_NORMAL == type)
				{
					progressbar_container.setVisibility(View.GONE);
				}
			}
		});
	}

	// Copies the decoded text of the row at position. Before API 11 it uses the older text
	// ClipboardManager and trims the text; from API 11 on it sets a plain-text ClipData.
	@SuppressLint("NewApi")
	public void copyMessageToClipboard(final int position, Context context,
                                       ArrayList<ClubMessage> data) {
		if (Application.SDK_INT < 11) {
			ClipboardManager mClipboardManager = (ClipboardManager) context
					.getSystemService(Context.CLIPBOARD_SERVICE);
			mClipboardManager.setText(ClubMessageUtil.decode(data.get(position).getContext()).trim());
		} else {
			android.content.ClipboardManager mClipboardManager = (android.content.ClipboardManager) context
					.getSystemService(Context.CLIPBOARD_SERVICE);
			ClipData mData = ClipData.newPlainText("label",
					ClubMessageUtil.decode(data.get(position).getContext()));
			mClipboardManager.setPrimaryClip(mData);
			mClipboardManager.setPrimaryClip(mData);
		}
	}

	private void setupviews(View view)
	{
		top_have_line = (LinearLayout)view.findViewById(R.id.top_have_line);
		dynamic_layout_view = view.findViewById(R.id.dynamic_layout_view);
	}

	// Hides the upload bar and shows text as a short toast.
	public void showUploadFailed(String text)
	{
		mFrLayout.setVisibility(View.GONE);
		Toast.makeText(Application.getContext(), text, Toast.LENGTH_SHORT).show();
	}

	// Sizes the bar as width * number / sum; on a 1080 px screen with 2 of 4 sent, (float)2 / 4 =
	// 0.5 gives 540 px. mRelaTop is removed and added again so the new layout params take effect.
	// The whole bar hides once number equals sum.
	public void updateUploadPicProgress(int number, int sum)
	{
		mFrLayout.setVisibility(View.VISIBLE);
		mTvSend.setText(getString(R.string.Group_Progress_Send) + "("
				+ number + "/"
				+ sum + ")");
		float percentage = (float)number / (float)sum;
		int progressWidth = (int)((float)width * percentage);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(progressWidth,
				Application.getContext().getResources().getDimensionPixelSize(R.dimen.group_margin15));
		mRelaTop.setLayoutParams(params);
		if (mRelaTop.getParent() != null)
		{
			mFrLayout.removeView(mRelaTop);
			mFrLayout.addView(mRelaTop);
		} else
		{
			mFrLayout.addView(mRelaTop);
		}

		mFrLayout.invalidate();
		if (number == sum)
		{
			mFrLayout.setVisibility(View.GONE);
		}
	}

	public String getClubId()
	{
		return clubId;
	}

	public void setClubId(String clubId)
	{
		this.clubId = clubId;
	}

	// Implemented by the host activity to learn when setEnabled or setUnEnabled turns the list on
	// or off.
	public interface OnEnabledListener
	{
		public void onEnabledChanged(boolean enabled);
	}

	// Before pausing, turns off the proximity sensor manager if there is one, stops any recording
	// and clears the global play flag.
	@Override
	public void onPause()
	{
		if (AlrerexCoreUiHelper.getmProximitySensorManager()!=null)
		{
			AlrerexCoreUiHelper.getmProximitySensorManager().disable(true);
		}
		AlrerexCoreUiHelper.stopRecord();
		GlobalVar.canRecordPlay=false;
		super.onPause();
	}

	/**
	 * 插入分割条(时间戳)
	 */
	private ArrayList<ClubMessage> insertTimeLineForTop(ClubMessage message, ClubMessage topMessage)
	{
		// Returns the message, followed by a divider when it falls on a different yyyy-MM-dd day
		// than topMessage. The divider carries topMessage's day, so it sits just above the old top
		// row. If either side has no usable time, no divider is added; a null message gives an
		// empty list. Times must be decimal millisecond strings.
		if (message == null)
		{
			ArrayList<ClubMessage> result = new ArrayList<ClubMessage>();
			return result;
		}
		// Formats in the device's default time zone, so day boundaries follow local time.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		String beforeMsgItemTime = null;
		if (topMessage != null && !TextUtils.isEmpty(topMessage.getUpdateTime())
				&& !"null".equals(topMessage.getUpdateTime()))
		{
			beforeMsgItemTime = sdf.format(new Date(Long.parseLong(topMessage.getUpdateTime())));
		}
		ArrayList<ClubMessage> result = new ArrayList<ClubMessage>();
		if (!TextUtils.isEmpty(message.getUpdateTime()) && !"null".equals(message.getUpdateTime()))
		{

			String currentItemDate = sdf.format(new Date(Long.parseLong(message.getUpdateTime())));
			if (!currentItemDate.equals(beforeMsgItemTime))
			{

				result.add(message);
				if (beforeMsgItemTime != null)
				{
					ClubMessage timelineitem = new ClubMessage();
					timelineitem.setAction("msg");
					timelineitem.setType("timeStamp");
					timelineitem.setContext(beforeMsgItemTime);
					result.add(timelineitem);
				}
			} else
			{
				result.add(message);
			}
		} else
		{

			result.add(message);
		}
		return result;
	}

	/**
	 * 插入分割条(时间戳)
	 */
	private ArrayList<ClubMessage> insertTimeLineForBottom(ArrayList<ClubMessage> oldItems, ArrayList<ClubMessage> newClubMessageItems)
	{
		// Returns the new items in order, with a divider before each item whose day differs from
		// the previous dated row, starting from oldItems' last row. For example, an old bottom on
		// day D and new items on D, D and D-1 give [item, item, divider(D-1), item]. With no
		// earlier date, the first dated item gets no divider. Items without a time are passed
		// through and do not change the tracked day.
		ArrayList<ClubMessage> result;
		if (newClubMessageItems != null && !newClubMessageItems.isEmpty())
		{

			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			String beforeMsgItemTime = null;
			result = new ArrayList<ClubMessage>();
			if (oldItems != null && !oldItems.isEmpty()
					&& !"null".equals(oldItems.get(oldItems.size() - 1).getUpdateTime()))
			{
				// If the last old row's time cannot be parsed, the result is empty, so none of the
				// new items are returned.
				try
				{
					beforeMsgItemTime = sdf.format(new Date(Long.parseLong(oldItems.get(oldItems.size() - 1).getUpdateTime())));
				} catch (NumberFormatException e)
				{
					e.printStackTrace();
					return result;
				}
			}
			for (int i = 0; i < newClubMessageItems.size(); i++)
			{
				ClubMessage currentitem = newClubMessageItems.get(i);
				if (currentitem != null && !TextUtils.isEmpty(currentitem.getUpdateTime())
						&& !"null".equals(currentitem.getUpdateTime()))
				{
					String currentItemDate = sdf.format(new Date(Long.parseLong(currentitem.getUpdateTime())));
					if (!currentItemDate.equals(beforeMsgItemTime))
					{
						if (beforeMsgItemTime != null)
						{
							ClubMessage timelineitem = new ClubMessage();
							timelineitem.setAction("msg");
							timelineitem.setType("timeStamp");
							timelineitem.setContext(currentItemDate);
							result.add(timelineitem);
						}
						result.add(currentitem);
					} else
					{
						result.add(currentitem);
					}
					// Remembers the last dated row's day, so consecutive same-day items share one
					// divider.
					beforeMsgItemTime = currentItemDate;
				} else
				{
					result.add(currentitem);
				}
			}
		} else
		{
			result = new ArrayList<ClubMessage>();
		}
		return result;
	}

	// When isNeedUpload is set, puts messageItem in place of the listed row with the same id and
	// refreshes. Then, if online and the item is not already failed (-1), it schedules the
	// one-minute receipt check. If offline, it marks the item failed in memory and in the
	// database. messageItem must be non-null here.
	public void updateClubMessage(ClubMessage messageItem, boolean isNeedUpload)
	{
		if (isNeedUpload)
		{
			if (data != null && data.size() > 0 && messageItem != null)
			{
				for (int i = 0, j = data.size(); i < j; i++)
				{
					if (!TextUtils.isEmpty(data.get(i).getMessageId()))
					{
						ClubMessage item = data.get(i);
						if (item.getMessageId().equals(messageItem.getMessageId()))
						{
							data.set(i, messageItem);
							break;
						}
					}
				}
				Message msg = mHandler.obtainMessage();
				msg.what = 2;
				msg.sendToTarget();
			}

		}
		Context context = Application.getContext();
		boolean connected = AppInfoUtil.isNetworkAvailable(context);
		if (connected)
		{
			boolean result;
			result = !messageItem.getIsSend().equals("-1");
			if (result)
			{
				requestCheckDynamicItemReceiptTimeout(messageItem.getMessageId());
			}
		} else
		{
			messageItem.setIsSend("-1");
			DbService.getInstance().getClubMessageDao().update(messageItem);
			Message msg = mHandler.obtainMessage();
			msg.what = 2;
			msg.sendToTarget();
		}
	}

	// Posts the check on mHandler so it runs after CHECK_RECEIPT_TIMEOUT_DELAY. Posting again for
	// the same id schedules another, independent check.
	public void requestCheckDynamicItemReceiptTimeout(String messageId)
	{

		LxLog.d("CHECK-RECEIPT-TIMEOUT", "request checking msgId: " + messageId);
		// 设置超时： 1分钟
		mHandler.postDelayed(new CheckReceiptTimeoutRunnable(messageId), CHECK_RECEIPT_TIMEOUT_DELAY);
	}

	// Carries only the id, not the item, so the check looks the row up again in the current data
	// when it fires.
	private class CheckReceiptTimeoutRunnable implements Runnable
	{
		private String messageId;

		private CheckReceiptTimeoutRunnable(String messageId)
		{
			this.messageId = messageId;
		}

		@Override
		public void run()
		{
			checkAndUpdateDynamicSentTimeout(messageId);
		}
	}

	// Only a row still in state "0" after the delay is marked failed. Rows already at "1" or "-1",
	// or no longer listed, are left alone.
	private void checkAndUpdateDynamicSentTimeout(String messageId)
	{
		LxLog.d("CHECK-RECEIPT-TIMEOUT", "check sent message: " + "id" + messageId);
		// 注意：data 会变，所以不能缓存
		ClubMessage item = findMessageItem(messageId);
		if (item != null)
		{
			String sentState = item.getIsSend();
			// 0:sending, 1:true
			if ("0".equals(sentState))
			{
				LxLog.d("CHECK-RECEIPT-TIMEOUT", "no receipt for message: " + item.getMessageId());
				updateDynamicSentSuccess(messageId, false);
			}
		}
	}

	// Sets isSend to "1" or "-1" on the in-memory row at once. It then writes the row to the
	// database on a new thread and asks the handler to refresh after the write.
	private void updateDynamicSentSuccess(final String msgIdOrPackageId, final boolean success)
	{
		LxLog.d("RECV-RECEIPT", "update sent message: " + "id" + msgIdOrPackageId + ", success = " + success);
		// 注意：data 会变，所以不能缓存
		final ClubMessage item = findMessageItem(msgIdOrPackageId);
		if (item == null)
			return;
		item.setIsSend(success ? "1" : "-1");
		new Thread(new Runnable() {
			@Override
			public void run()
			{
				DbService.getInstance().getClubMessageDao().update(item);
				Message msg = mHandler.obtainMessage();
				msg.what = 2;
				msg.sendToTarget();
			}
		}).start();
	}

	// Linear search of data by messageId. Returns null when nothing matches or the list is empty.
	private ClubMessage findMessageItem(String messageId)
	{
		ClubMessage message = null;
		ArrayList<ClubMessage> list = data;
		if (list != null && !list.isEmpty())
		{
			for (int i = 0, j = list.size(); i < j; i++)
			{
				ClubMessage item = list.get(i);
				if (!TextUtils.isEmpty(item.getMessageId()))
				{
					if (item.getMessageId().equals(messageId) || String.valueOf(item.getMessageId()) == messageId)
					{
						message = item;
						break;
					}
				}
			}
		}
		return message;
	}

	/**
	 * 简单优化，没必要整个列表都刷新数据，更新列表item状态
	 */
	public void refreshDyamicData(final ClubMessage message, final boolean isNeedToChecked, final boolean isSendAgain)
	{
		// Maps the flags to handler codes. isSendAgain gives what 5, which moves the message to
		// the top. Otherwise it gives what 3, with arg1 1 when isNeedToChecked is set and 2 when
		// not. The message travels in obj.
		Message msg = mHandler.obtainMessage();
		if (!isSendAgain)
		{
			msg.what = 3;
			if (isNeedToChecked)
			{
				msg.arg1 = 1;
			} else
			{
				msg.arg1 = 2;
			}
		} else
		{
			msg.what = 5;
		}
		msg.obj = message;
		msg.sendToTarget();
	}

	/**
	 * 刷新下载数据
	 */
	public void refreshDyamicData(final ClubMessage message)
	{
		// what 4 only refreshes the adapter; that branch does not read the message in obj.
		Message msg = mHandler.obtainMessage();
		msg.what = 4;
		msg.obj = message;
		msg.sendToTarget();
	}

	@Override
	public boolean onTouch(View v, MotionEvent event)
	{
		// Returning true below stops the framework from calling the view's own onTouchEvent, so it
		// is called here first to keep normal scrolling and clicks.
		v.onTouchEvent(event);
		if (listener != null)
		{
			listener.onTouch();
		}
		return true;
	}

	@Override
	public void onRefresh()
	{
		//设置没有下拉刷新的动作
	}

	@Override
	public void onDestroy()
	{
		// Releases the adapter's context and items and empties data, which the adapter shares.
		if (mAdapter != null)
		{
			mAdapter.clearContext();
			mAdapter.clearAll();
		}
		if (data != null)
		{
			data.clear();
		}
		super.onDestroy();
	}

	@Override
	public void onLoadMore()
	{
		// The next page's offset is the number of real rows already shown. The database is tried
		// first, on the calling thread. If it has no more rows and the device is online, the
		// server is asked for items after the oldest listed activityId. Otherwise the footer
		// spinner is just stopped.
		if (data.size() > 0)
		{
			ArrayList<ClubMessage> messageList = getDynamicDatas(ClubMessageUtil.TYPE_LOADMORE, getMessageCount(data));
			if (messageList != null && messageList.size() > 0)
			{
				Message msg = mHandler.obtainMessage();
				msg.what = 1;
				msg.obj = messageList;
				msg.sendToTarget();
			} else
			{
				if (AppInfoUtil.isNetworkAvailable(Application.getContext()))
				{
					Long id = getActivityId(data);
					if (id != null)
					{
						getMessageList(clubId, id, ClubMessageUtil.TYPE_LOADMORE, getMessageCount(data));
					} else
					{
						dynamic_listview.stopLoadMore();
					}
				} else
				{
					dynamic_listview.stopLoadMore();
				}
			}
		} else
		{
			dynamic_listview.stopLoadMore();
		}
	}
}
