/*
 * Shows a club's photo album as a vertical list whose rows are either a grid of pictures for one
 * calendar day or a date divider. Picture messages are read from the local greenDAO database in
 * pages of ten, newest activity id first. When the database has none, they are first pulled from
 * the server and saved. Each message's JSON url array is expanded into one ClubPicMessage per
 * image in the flat list. insertTimeLine then turns that list into albumList rows for the adapter.
 * Background work and push refreshes post numbered Messages to mHandler, which mutates list and
 * albumList, notifies the adapter and toggles the empty background.
 */
package com.alrerex.mobile.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.alrerex.mobile.Application;
import com.alrerex.mobile.R;
import com.alrerex.mobile.common.LxLog;
import com.alrerex.mobile.dataprovider.WhisperDataPrivoder;
import com.alrerex.mobile.dataprovider.db.Club;
import com.alrerex.mobile.dataprovider.db.ClubMessage;
import com.alrerex.mobile.dataprovider.db.ClubMessageDao;
import com.alrerex.mobile.dataprovider.db.ClubPicMessage;
import com.alrerex.mobile.dataprovider.db.DbService;
import com.alrerex.mobile.dataprovider.entity.ClubAlbumListVO;
import com.alrerex.mobile.dataprovider.entity.NormalClubMessageVO;
import com.alrerex.mobile.dataprovider.entity.RequestParams;
import com.alrerex.mobile.dataprovider.entity.ResponseResult;
import com.alrerex.mobile.dataprovider.network.ResponseListener;
import com.alrerex.mobile.dataprovider.xmpp.club.ClubMessageUtil;
import com.alrerex.mobile.uicompoent.adpter.BaseListAdapter;
import com.alrerex.mobile.uicompoent.adpter.GridViewAdapter;
import com.alrerex.mobile.uicompoent.fragment.LxBaseFragment;
import com.alrerex.mobile.uicompoent.view.customwidget.XListView;
import com.alrerex.mobile.util.AppInfoUtil;
import com.alrerex.mobile.util.AlrerexUtil;

import de.greenrobot.dao.query.QueryBuilder;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 俱乐部相册页面
 */
@SuppressLint("ValidFragment")
public class DynamicAlbumFragment extends LxBaseFragment implements
		XListView.IXListViewListener {
	private final String TAG = DynamicAlbumFragment.class.getSimpleName();

	/**
	 * Starts hidden in setupViews and is only shown by the handler once albumList has rows.
	 */
	private XListView mListView;
	private ProgressBar mProgressBar;
	private LinearLayout mLayoutBackground;
	/**
	 * Reads albumList through setList, so the handler changes the rows by mutating albumList and
	 * calling notifyDataSetChanged.
	 */
	private DynamicAblbumListViewAdapter mDynamicAblbumListViewAdapter;
	private Gson mGson;

	LayoutInflater inflater;

	private View rootView;
	private LinearLayout dynamic_album_fragment_progressbar_container;

	/**
	 * Rows actually displayed, always rebuilt from list by insertTimeLine rather than edited item
	 * by item.
	 */
	ArrayList<ClubAlbumPicObject> albumList = null;
	View viewBotton;

	/**
	 * Must be set before initData or any load; getDynamicDatas resolves the Club from it and
	 * returns null when no club matches.
	 */
	private String clubId = "";

	public String getClubId() {
		return clubId;
	}

	public void setClubId(String clubId) {
		this.clubId = clubId;
	}

	/**
	 * 俱乐部相册条目对象
	 */
	public class ClubAlbumPicObject {
		/**
		 * Row kinds compared by string value in getItemViewType and getPicIndex.
		 */
		public static final String TPYE_TIME_STAMP = "1";
		public static final String TYPE_IMAGE = "2";

		// 相册条目的类型（2：图片，1：时间戳）
		private String type;

		// 当前相册小条目的图片集合
		private ArrayList<ClubPicMessage> picList;

		// 当前相册时间戳
		private String time_stamp;
		
		/**
		 * Parsed epoch milliseconds of the row's time_stamp; stays 0 when the closing group's last
		 * picture had no update time.
		 */
		private long updateTime;

		public String getType() {
			return type;
		}

		public void setType(String type) {
			this.type = type;
		}

		public ArrayList<ClubPicMessage> getPicList() {
			return picList;
		}

		public void setPicList(ArrayList<ClubPicMessage> picList) {
			this.picList = picList;
		}

		public String getTime_stamp() {
			return time_stamp;
		}

		public void setTime_stamp(String time_stamp) {
			this.time_stamp = time_stamp;
		}

		public long getUpdateTime() {
			return updateTime;
		}

		public void setUpdateTime(long updateTime) {
			this.updateTime = updateTime;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated without a parent, so layout params from the container are not applied to the
		// root.
		rootView = inflater.inflate(R.layout.dynamic_listview, null);
		setupViews(rootView);
		mGson = new Gson();
		return rootView;
	}

	private void setupViews(View rootView) {
		inflater = (LayoutInflater) Application.getContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		// Flat picture list, newest first; its last element's activity id is the cursor for
		// load-more.
		list = new ArrayList<ClubPicMessage>();
		
		mListView = (XListView) rootView.findViewById(R.id.dynamic_listview);
		mProgressBar = (ProgressBar) rootView
				.findViewById(R.id.dynamic_album_layout_invite_progressbar);
		mLayoutBackground = (LinearLayout) rootView
				.findViewById(R.id.Linear_Dynamic_Listview);
		dynamic_album_fragment_progressbar_container = (LinearLayout) rootView
				.findViewById(R.id.dynamic_album_fragment_progressbar_container);
		// Load-more is the only gesture wired here; pull-to-refresh stays off, so onRefresh is
		// never the path for new data.
		AlrerexUtil.setOnScrollListener(mListView);
			
		mListView.setPullRefreshEnable(false);
		mListView.setPullLoadEnable(true);
		mListView.setXListViewListener(this);
		mListView.setVisibility(View.GONE);
		mProgressBar.setVisibility(View.VISIBLE);
		mListView.setDivider(null);
		mDynamicAblbumListViewAdapter = new DynamicAblbumListViewAdapter(
				Application.getContext());
		albumList = new ArrayList<DynamicAlbumFragment.ClubAlbumPicObject>();
		mDynamicAblbumListViewAdapter.setList(albumList);
		mListView.setAdapter(mDynamicAblbumListViewAdapter);
	}

	/**
	 * 刷新动态
	 */
	public void refreshDyamicData(ClubMessage message) {
		// The argument is not read; what 2 makes the handler query the database itself for
		// anything newer than the top picture.
		Message msg = mHandler.obtainMessage();
		msg.what = 2;
		msg.sendToTarget();
	}

	// list被添加数据用于处理
	ArrayList<ClubPicMessage> list ;

	/**
	 * All mutations of list and albumList go through this handler, so background threads only hand
	 * it query results.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			// what 1 appends a page: the first page from initData, or an older page from
			// onLoadMore or a network load-more.
			if (msg.what == 1) {
				if(list==null) {
					list = new ArrayList<ClubPicMessage>();
				}
				mListView.stopLoadMore();
				dynamic_album_fragment_progressbar_container
						.setVisibility(View.GONE);
				
				// 接受初 始化数据
				ArrayList<ClubMessage> mList = (ArrayList<ClubMessage>) msg.obj;
				if (mList != null && !mList.isEmpty()) {
					// Checked before the append because list is no longer empty afterwards.
					boolean firstPage = list.isEmpty();
					ArrayList<ClubPicMessage> tempList = conversionClubMessageToClubPicMessage(mList);
					list.addAll(tempList);
					albumList.clear();
					albumList.addAll(insertTimeLine(list));
					// Only a first page jumps to the top; a load-more append keeps the position.
					if (firstPage) {
						mListView.setSelection(0);
					}
					mDynamicAblbumListViewAdapter.notifyDataSetChanged();
				}

				// A null or empty mList reaches here untouched, so a failed first load ends with
				// the empty background shown.
				if (albumList == null || albumList.size() == 0) {
					mListView.setVisibility(View.GONE);
					mLayoutBackground.setVisibility(View.VISIBLE);
				} else {
					mListView.setVisibility(View.VISIBLE);
					mLayoutBackground.setVisibility(View.GONE);
				}
			} else if (msg.what == 2) {
				// 推送通知过来的动态
				ArrayList<ClubMessage> mlist = null;
				
				// The first picture of row 0 is the newest, so its activity id is the lower bound
				// for the TYPE_REFRESH query.
				if(albumList!=null && albumList.size() > 0) {
					if(albumList.get(0).getPicList() != null &&
							albumList.get(0).getPicList().size() > 0) {
						// 当列表有数据进行刷新
						// 则从数据库获取当前位置0，获取大于当前activityId进行数据恢复
						mlist = getDynamicDatas(ClubMessageUtil.TYPE_REFRESH, albumList.get(0).getPicList().get(0).getActivityId());
					}
				} else {
					// 当从来没有数据的情况下无论xmpp还是摇一摇推送来的都调用第一次获取
					mlist = getDynamicDatas(ClubMessageUtil.TYPE_NORMAL, null);
				}
				
				if (mlist!=null&&!mlist.isEmpty()) {
					ArrayList<ClubPicMessage> tempList = conversionClubMessageToClubPicMessage(mlist);
					// Refresh results are newer than everything held, so they are placed before
					// the existing pictures.
					list.addAll(0,tempList);
					//插入之前清空
					albumList.clear();
					// Rows are rebuilt from the whole flat list so that new pictures merge into an
					// existing day group instead of forming a separate one.
					albumList.addAll(0,insertTimeLine(list));
					mListView.setSelection(0);
					mDynamicAblbumListViewAdapter.notifyDataSetChanged();
				}

				if (albumList == null || albumList.size() == 0) {
					mListView.setVisibility(View.GONE);
					mLayoutBackground.setVisibility(View.VISIBLE);
				} else {
					mListView.setVisibility(View.VISIBLE);
					mLayoutBackground.setVisibility(View.GONE);
				}
			} else if (msg.what == 3) {
				//网络拉取消息并添加
				albumList.clear();
				// Prepends like what 2 but takes already loaded messages and skips the
				// empty-background toggle.
				ArrayList<ClubMessage> mList = (ArrayList<ClubMessage>) msg.obj;
				if(mList!= null) {
					ArrayList<ClubPicMessage> tempList = conversionClubMessageToClubPicMessage(mList);
					list.addAll(0,tempList);
					albumList.addAll(0,insertTimeLine(list));
				}
				if(mListView != null) {
					mListView.setSelection(0);
					mDynamicAblbumListViewAdapter.notifyDataSetChanged();
				}
				mDynamicAblbumListViewAdapter.notifyDataSetChanged();
			} else if (msg.what == 6) {
				// 重新加载数据库数据并替换当前列表
				ArrayList<ClubMessage> mList = (ArrayList<ClubMessage>) msg.obj;
				// what 6 discards both lists and rebuilds from the supplied first page, as posted
				// by reloadData.
				list.clear();
				albumList.clear();
				if(mList != null) {
					list.addAll(conversionClubMessageToClubPicMessage(mList));
					albumList.addAll(insertTimeLine(list));
				}
				mDynamicAblbumListViewAdapter.notifyDataSetChanged();
			}

		}
	};

	/**
	 * 获取当前相册数组下标
	 * @param tempAlbumList 相册集合
	 * @param gridViewIndex gridView图片的索引
	 * @param position 相册的索引下标
	 * @return
	 */
	private int getPicIndex(ArrayList<ClubAlbumPicObject> tempAlbumList,int gridViewIndex,int position) {
		// Counts pictures in every image row above the tapped row and adds the tapped cell index.
		// Rows [image of 3, divider, image of 2] with position 2 and gridViewIndex 1 give 3 + 1 =
		// 4. insertTimeLine keeps pictures in list order, so this is the picture's index in list,
		// which is the array passed to the viewer.
		int index = 0;
		for (int i = 0, j = position; i < j; i++) {
			ClubAlbumPicObject object = tempAlbumList.get(i);
			if(ClubAlbumPicObject.TYPE_IMAGE.equals(object.getType()) && object.getPicList() != null) {//为图片
				index += tempAlbumList.get(i).getPicList().size();
			}
		}
		return index += gridViewIndex;
	}
	
	/**
	 * 获取最新十条动态信息，本地没有数据时从服务器获取
	 */
	public void initData() {
		// Only loads when nothing is held yet; otherwise it just hides the spinner, so repeated
		// calls do not duplicate pictures.
		if ((list == null || list.size() == 0)) {
			if(dynamic_album_fragment_progressbar_container!= null) {
				dynamic_album_fragment_progressbar_container
					.setVisibility(View.VISIBLE);
			}
			
			// The database query and any network call run off the calling thread; results come
			// back to the handler as what 1.
			new Thread(new Runnable() {

				@Override
				public void run() {
					ArrayList<ClubMessage> messageList = null;
					messageList = getDynamicDatas(ClubMessageUtil.TYPE_NORMAL, null);
					// 判断查询数据库的数据量
					if (messageList != null && messageList.size() > 0) {
						Message msg = mHandler.obtainMessage();
						msg.what = 1;
						msg.obj = messageList;
						msg.sendToTarget();
					} else {
						// 如果本地数据为空则去网络请求
						if (AppInfoUtil.isNetworkAvailable(Application
								.getContext())) {
							// The network path reports back through its own callback, which
							// re-reads the database and posts what 1.
							getMessageList(clubId, null, ClubMessageUtil.TYPE_NORMAL);
						} else {
							// Posting a null or empty list still lets the handler hide the loader
							// and show the empty background.
							Message msg = mHandler.obtainMessage();
							msg.what = 1;
							msg.obj = messageList;
							msg.sendToTarget();
						}
					}
				}
			}).start();
		} else {
			if(dynamic_album_fragment_progressbar_container!= null) {
				dynamic_album_fragment_progressbar_container
					.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * 读取本地数据库获取俱乐部信息
	 * @param type 三种类型 TYPE_NORMAL:首次查询数据 TYPE_LOADMORE:上拉获取更多数据  TYPE_REFRESH:推送更新数据
	 * @param activityId 比较用的动态编号
	 * @return
	 */
	private ArrayList<ClubMessage> getDynamicDatas(int type, Long activityId) {

		// Returns null when the club is unknown or the type matches no case; callers check for
		// null before use.
		ArrayList<ClubMessage> messageList = null;

		Club club = ClubMessageUtil.getClub(clubId);
		// Only messages of type image or textImage carry album pictures.
		Collection<String> collection = new ArrayList<String>();
		collection.add("image");
		collection.add("textImage");
		QueryBuilder<ClubMessage> queryBuilderMessage = DbService
				.getInstance().getClubMessageDao().queryBuilder();
		if (club != null) {
			switch (type) {
			case ClubMessageUtil.TYPE_NORMAL:// 第一次读取数据库
				// Filters shared by all three cases: this club, picture types, action msg and
				// IsSend "1".
				messageList = (ArrayList<ClubMessage>) queryBuilderMessage
						.where(ClubMessageDao.Properties.ClubId.eq(club.getId()),
								ClubMessageDao.Properties.Type.in(collection),
								ClubMessageDao.Properties.Action
										.eq("msg"),
								ClubMessageDao.Properties.IsSend
										.eq("1"))
						.orderDesc(ClubMessageDao.Properties.ActivityId)
						.limit(10).list();
				break;
			// Unlike the other two cases this orders by UpdateTime, not ActivityId, while still
			// taking at most ten.
			case ClubMessageUtil.TYPE_REFRESH:// 推送更新
					// 查询编号大于当前第一条的数据
				messageList = (ArrayList<ClubMessage>) queryBuilderMessage
						.where(ClubMessageDao.Properties.ClubId.eq(club.getId()),
								ClubMessageDao.Properties.Type.in(collection),
								ClubMessageDao.Properties.Action
										.eq("msg"),
								ClubMessageDao.Properties.IsSend
										.eq("1"),
								ClubMessageDao.Properties.ActivityId.gt(activityId))
						.orderDesc(ClubMessageDao.Properties.UpdateTime)
						.limit(10).list();
				break;
			// Cursor paging: ids below the oldest one held, newest first, ten at a time.
			case ClubMessageUtil.TYPE_LOADMORE:// 上拉刷新
					// 查询编号比上次加载的最后一条小的数据
				messageList = (ArrayList<ClubMessage>) queryBuilderMessage
						.where(ClubMessageDao.Properties.ClubId.eq(club.getId()),
								ClubMessageDao.Properties.Type.in(collection),
								ClubMessageDao.Properties.Action
										.eq("msg"),
								ClubMessageDao.Properties.IsSend
										.eq("1"),
								ClubMessageDao.Properties.ActivityId.lt(activityId))
						.orderDesc(ClubMessageDao.Properties.ActivityId)
						.limit(10).list();
				break;
			}
		}
		return messageList;
	}

	/**
	 * Runs the database query on the calling thread, then asks the handler to replace everything
	 * with the first ten.
	 */
	public void reloadData() {
		ArrayList<ClubMessage> mList = null;
		mList = getDynamicDatas(ClubMessageUtil.TYPE_NORMAL, null);
		Message msg = mHandler.obtainMessage();
		msg.what = 6;
		msg.obj = mList;
		msg.sendToTarget();

	}

	/**
	 * 将消息体转换为图片对象
	 * @param messageList
	 * @return
	 */
	private ArrayList<ClubPicMessage> conversionClubMessageToClubPicMessage(ArrayList<ClubMessage> messageList) {
		// One output entry per element of each message's url JSON array, so a message with three
		// images yields three entries sharing its activity id and text.
		ArrayList<ClubPicMessage> clubPicMessageList = new ArrayList<ClubPicMessage>();

		for (int i = 0, j = messageList.size(); i < j; i++) {
			ClubMessage message = messageList.get(i);
			// 将URL解析归类获取字段
			String url = message.getUrl();
			try {
				// Messages without images are skipped rather than producing an empty entry.
				if (TextUtils.isEmpty(url) || "null".equals(url)) {
					continue;
				}
				// A JSONException ends only this message; entries already added from its array
				// stay in the result.
				JSONArray jsonArray = new JSONArray(url);
				for (int k = 0, l = jsonArray.length(); k < l; k++) {
					ClubPicMessage clubPicMessage = new ClubPicMessage();
					JSONObject jsonObject = jsonArray
							.getJSONObject(k);
					// Absent keys leave the field as an empty string, never null.
					String imageMiddle = "";
					if (jsonObject.has("imageMiddle")) {// 网络对象
						imageMiddle = jsonObject.getString("imageMiddle");
					}
					String imageBig = "";
					if (jsonObject.has("imageBig")) {// 网络对象
						imageBig = jsonObject.getString("imageBig");
					}
					String imageSmall = "";
					if (jsonObject.has("imageSmall")) {// 网络对象
						imageSmall = jsonObject.getString("imageSmall");
					}
					String imageLocalPath = "";
					if (jsonObject.has("imageLocalPath")) {// 本地路径
						imageLocalPath = jsonObject.getString("imageLocalPath");
					}

					// 设值
					clubPicMessage.setActivityId(message.getActivityId());
					// Pictures take the fragment's clubId, not a value from the message.
					clubPicMessage.setClubId(clubId);
					clubPicMessage.setContext(ClubMessageUtil.decode(message
							.getContext()));// 解码
					clubPicMessage.setFromJId(message.getFromjid());
					clubPicMessage.setType(message.getType());
					clubPicMessage.setUpdateTime(message.getUpdateTime());
					clubPicMessage.setImageBig(imageBig);
					clubPicMessage.setImageMiddle(imageMiddle);
					clubPicMessage.setImageSmall(imageSmall);
					clubPicMessage.setImageLocalPath(imageLocalPath);
					clubPicMessage.setSendState(message.getIsSend());
					clubPicMessage.setUserId(message.getAuthorId());
					clubPicMessageList.add(clubPicMessage);
				}
			} catch (JSONException e) {
				LxLog.e(TAG, e.getLocalizedMessage());
			}
		}
		return clubPicMessageList;
	}

	/**
	 * 将图片实例化成相册列表的数据，按日期分组并插入时间分割条目
	 * @param clubPicMessageItems
	 * @return
	 */
	private List<ClubAlbumPicObject> insertTimeLine(
			List<ClubPicMessage> clubPicMessageItems) {
		// Groups pictures by yyyy-MM-dd of their update time. A divider row is added before each
		// new day except the first day seen. Newest-first dates 05-02, 05-02, 05-01 give image[2
		// pictures], divider "05-01", image[1 picture]. Pictures without an update time join the
		// current group without changing the day.
		ArrayList<ClubAlbumPicObject> clubAlbumPicObjectItems = null;

		// Empty or null input gives an empty list, never null.
		if (clubPicMessageItems == null || clubPicMessageItems.isEmpty()) {
			clubAlbumPicObjectItems = new ArrayList<ClubAlbumPicObject>();
			return clubAlbumPicObjectItems;
		}

		clubAlbumPicObjectItems = new ArrayList<ClubAlbumPicObject>();

		// Formats in the device's default time zone, so the day boundary follows local time.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

		// Day of the previous dated picture; null until the first one is parsed.
		String beforeMsgItemTime = null;
		// First day seen; a day equal to it gets no divider, which keeps a divider off the top of
		// the list.
		String firstTime = null;

		ClubPicMessage currentitem;
		ArrayList<ClubPicMessage> albumPicList = new ArrayList<ClubPicMessage>();

		for (int i = 0; i < clubPicMessageItems.size(); i++) {

			currentitem = clubPicMessageItems.get(i);

			// 只有图片没有时间戳的也归为一类
			if (TextUtils.isEmpty(currentitem.getUpdateTime())
					|| "null".equals(currentitem.getUpdateTime())) {
				// Undated pictures do not set beforeMsgItemTime, so the next dated one is compared
				// with the last dated day.
				albumPicList.add(currentitem);
			} else {
				String currentItemDate = null;
				try {
					// updateTime is a string of epoch milliseconds.
					currentItemDate = sdf.format(new Date(Long.parseLong(currentitem.getUpdateTime())));
					if(firstTime == null) {
						firstTime = currentItemDate;
					}
				} catch (NumberFormatException e) {
					// formater.format数据为时间戳不正确，最好的情况不应该进行后面的操作
					e.printStackTrace();
					// A malformed time ends the whole grouping; rows built so far are returned and
					// pending pictures are dropped.
					return clubAlbumPicObjectItems;
				}
				// A new day closes the pending group before the current picture starts the next
				// one.
				if (!currentItemDate.equals(beforeMsgItemTime)) {
					// 之前的图片做为一组image显示
					if (beforeMsgItemTime != null) {
						ClubAlbumPicObject imageItem = new ClubAlbumPicObject();
						imageItem.setType(ClubAlbumPicObject.TYPE_IMAGE);
						// The closed group takes its label and time from the picture that starts
						// the next day.
						imageItem.setTime_stamp(currentitem.getUpdateTime());
						imageItem.setUpdateTime(Long.parseLong(currentitem
								.getUpdateTime()));
						// A copy is needed because albumPicList is cleared and reused for the next
						// group.
						imageItem.setPicList(new ArrayList<ClubPicMessage>(
								albumPicList));
						clubAlbumPicObjectItems.add(imageItem);
						albumPicList.clear();
						//有可能第一条时时间戳不用写入
						if(!firstTime.equals(currentItemDate)) {
							// 插入时间分割条目
							ClubAlbumPicObject timelineitem = new ClubAlbumPicObject();
							// The divider goes after the closed group, so it sits directly above
							// the pictures of the day it names.
							timelineitem
									.setType(ClubAlbumPicObject.TPYE_TIME_STAMP);
							timelineitem.setTime_stamp(currentItemDate);
							clubAlbumPicObjectItems.add(timelineitem);
						}
					}

					albumPicList.add(currentitem);

				} else {
					albumPicList.add(currentitem);
				}

				// Remembers the day even when unchanged, so only a real change triggers a flush.
				beforeMsgItemTime = currentItemDate;

			}

			// 最后一条
			if (i == clubPicMessageItems.size() - 1 && albumPicList.size() > 0) {
				// Flushes whatever is pending after the last picture, so the final day always
				// becomes a row.
				ClubAlbumPicObject imageItem = new ClubAlbumPicObject();
				imageItem.setType(ClubAlbumPicObject.TYPE_IMAGE);
				imageItem.setTime_stamp(currentitem.getUpdateTime());
				// 没有时间戳的图片不解析更新时间
				if (!TextUtils.isEmpty(currentitem.getUpdateTime())
						&& !"null".equals(currentitem.getUpdateTime())) {
					// Guarded because Long.parseLong would throw on an empty or "null" update
					// time.
					imageItem.setUpdateTime(Long.parseLong(currentitem
							.getUpdateTime()));
				}
				imageItem.setPicList(new ArrayList<ClubPicMessage>(albumPicList));
				clubAlbumPicObjectItems.add(imageItem);
				albumPicList.clear();
			}
		}
		return clubAlbumPicObjectItems;
	}
	
	/**
	 * 从服务端获取列表，并将更新到本地数据库
	 * 
	 * @param clubId
	 *            俱乐部id
	 * @param activityId
	 * @param type
	 *            状态
	 */
	private void getMessageList(String clubId, final Long activityId,
			final int type) {
		// Fetches album items from the server, stores new ones in the database, then re-queries
		// the database for the requested page. The view is therefore always filled from local
		// rows.
		DbService service = DbService.getInstance();// 获取实例
		// clubId 7 and activityId 120 give "?clubId=7&sinceId=120"; a null activityId sends only
		// clubId.
		String url = "?clubId=" + clubId;
		if (activityId != null) {
			url += "&sinceId=" + activityId;
		}

		RequestParams requestParams = new RequestParams(Application
				.getContext());
		WhisperDataPrivoder.executeNetworkApi("/rest/2.0/club/album/list" + url,
				requestParams, new ResponseListener() {

					@Override
					public void onResponse(ResponseResult result) {
						// Ends whichever loading indicator belongs to this request before looking
						// at the result.
						if (ClubMessageUtil.TYPE_LOADMORE == type) {
							mListView.stopLoadMore();
						} else if (ClubMessageUtil.TYPE_NORMAL == type) {
							dynamic_album_fragment_progressbar_container
									.setVisibility(View.GONE);
						}
						// 2000 is the success status; the result is then read as a
						// ClubAlbumListVO.
						if (2000 == result.getStatus()) {// 则说明请求成功
							ClubAlbumListVO clubListVO = (ClubAlbumListVO) result;
							List<ClubAlbumListVO.ClubAlbumItem> responseAlbumData = clubListVO.data;
							if (responseAlbumData != null
									&& !responseAlbumData.isEmpty()) {
								for (ClubAlbumListVO.ClubAlbumItem item : responseAlbumData) {

									// A fresh builder per item is needed because where conditions
									// added to a QueryBuilder accumulate.
									QueryBuilder<ClubMessage> queryBuilder = service
											.getClubMessageDao()
											.queryBuilder();
									// Matches by activity id and action msg; unique() expects at
									// most one such row.
									ClubMessage clubMessage = queryBuilder
											.where(ClubMessageDao.Properties.ActivityId
													.eq(item.id),
													ClubMessageDao.Properties.Action
															.eq("msg"))
											.unique();

									boolean isNew = false;
									Club club = null;
									// Only new rows are linked to the club and filled; existing
									// rows are written back unchanged.
									if (clubMessage == null) {
										isNew = true;
										clubMessage = new ClubMessage();
										// 关联俱乐部
										club = ClubMessageUtil
												.getClub(getClubId());
										clubMessage.setClub(club);
									}

									if (isNew) {
										// 填充对象,存储
										clubMessage.setIsNotice(item.isNotice);
										clubMessage.setIsDeleted(item.isDeleted);
										clubMessage.setType(item.type);
										clubMessage.setUpdateTime(item.updateTime);
										clubMessage.setActivityId(Long
												.parseLong(item.id));
										// 对body进行赋值
										NormalClubMessageVO normalClubMessageVO = null;
										try {
											// The item body is a JSON string holding the message
											// payload; an unparseable or empty body skips the
											// item.
											normalClubMessageVO = mGson
													.fromJson(
															item.body,
															NormalClubMessageVO.class);
										} catch (JsonSyntaxException e) {
											LxLog.e(TAG,
													e.getLocalizedMessage());
										}
										if (normalClubMessageVO == null) {
											continue;
										}
										clubMessage.setMessageId(normalClubMessageVO
												.getMessageId());
										clubMessage
												.setAction("msg");
										// The author id is the jid part before "@", so "u123@host"
										// gives "u123" and a jid without "@" is kept whole.
										clubMessage
												.setFromjid(normalClubMessageVO
														.getFromjid());
										//有些会没有from加jid
										clubMessage.setAuthorId(normalClubMessageVO.getFromjid().split("@")[0]);
										clubMessage
												.setAllowComment(normalClubMessageVO
														.getAllowComment());
										clubMessage
												.setContext(normalClubMessageVO
														.getContent());
										clubMessage
												.setIsNotice(normalClubMessageVO
														.getIsNotice());
										// The image list is stored back as a JSON string, the
										// format conversionClubMessageToClubPicMessage parses.
										clubMessage.setUrl(mGson
												.toJson(normalClubMessageVO
														.getUrl()));
										clubMessage
												.setCreateTime(normalClubMessageVO
														.getTime());
										clubMessage
												.setCall(normalClubMessageVO
														.getCall());
										clubMessage
												.setMessageId(normalClubMessageVO
														.getMessageId());
										// These flags let the rows pass the IsSend "1" filter in
										// getDynamicDatas.
										clubMessage.setIsSend("1");//网络加载自动成功
										clubMessage.setIsRead("1");//标记为已读

										// Saves the club as well so the new message's relation
										// points to a stored row.
										service.saveChat(club);
										service.saveMessage(clubMessage);
									} else {
										service.getClubMessageDao().update(
												clubMessage);
									}
								}
							}
							
							//刷新数据重新拉去数据消息
							//可以确保数据的完整性
							
							ArrayList<ClubMessage> messageList = null;
							// For a type other than these two, messageList stays null and the
							// handler only updates visibility.
							switch(type) {
							case ClubMessageUtil.TYPE_NORMAL:
								dynamic_album_fragment_progressbar_container
										.setVisibility(View.GONE);
								messageList = getDynamicDatas(ClubMessageUtil.TYPE_NORMAL, null);
								break;
							case ClubMessageUtil.TYPE_LOADMORE:
								mListView.stopLoadMore();
								// 目前应该请求10数据，发送最小的编号
								messageList = getDynamicDatas(ClubMessageUtil.TYPE_LOADMORE, activityId);
								break;
							}
							
							//更新数据并显示
							Message msg = mHandler.obtainMessage();
							// Load-more results are older than the list, so what 1 appends them
							// without jumping to the top.
							msg.what = 1;
							msg.obj = messageList;
							msg.sendToTarget();

						} else if (2002 == result.getStatus()) {// 说明已经没有数据啦
							// 2002 means the server has no more items, so load-more is turned off
							// for this list.
							mListView.hideFootView();
							mListView.setPullLoadEnable(false);
						}
					}

					@Override
					public void onFailure(int statusCode, String detailMessage) {
						// On failure nothing is stored or posted; the list keeps what it had.
						if (ClubMessageUtil.TYPE_LOADMORE == type) {
							mListView.stopLoadMore();
						} else if (ClubMessageUtil.TYPE_NORMAL == type) {
							dynamic_album_fragment_progressbar_container
									.setVisibility(View.GONE);
						}
					}
				});

	}

	/**
	 * Binds albumList rows to two layouts: a GridView of one day's pictures, or a single TextView
	 * showing a date.
	 */
	class DynamicAblbumListViewAdapter extends
			BaseListAdapter<ClubAlbumPicObject> implements AbsListView.RecyclerListener {

		private Context mContext;
		LayoutInflater inflater;
		/**
		 * Row view types returned by getItemViewType; any other row type maps to -1.
		 */
		final int TYPE_IMAGE = 0, TYPE_TIMELINE = 1;

		public DynamicAblbumListViewAdapter(Context context) {
			super(context);
			mContext = context;
			inflater = LayoutInflater.from(mContext);
		}

		@Override
		public int getViewTypeCount() {
			// Reports three view types while getItemViewType returns only 0, 1 or -1.
			return 3;
		}

		@Override
		public int getItemViewType(int position) {
			ClubAlbumPicObject clubAlbumPicObject = getList().get(position);
			int type = -1;
			if (ClubAlbumPicObject.TYPE_IMAGE.equals(clubAlbumPicObject
					.getType())) {
				type = TYPE_IMAGE;
			} else if (ClubAlbumPicObject.TPYE_TIME_STAMP
					.equals(clubAlbumPicObject.getType())) {
				type = TYPE_TIMELINE;
			}
			return type;
		}

		// 加载图片和时间线属性
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Reuses convertView per type through its tag holder.
			View mView = convertView;
			int type = getItemViewType(position);

			final ClubAlbumPicObject clubAlbumPicObject = getList().get(
					position);

			switch (type) {
			case TYPE_IMAGE:
				ViewHolderGrid holder;
				if (mView == null) {
					mView = inflater.inflate(R.layout.dynamic_album, null);
					holder = new ViewHolderGrid();
					holder.GVdynamic = (GridView) mView
							.findViewById(R.id.GVdynamic);
					mView.setTag(holder);
				} else {
					holder = (ViewHolderGrid) mView.getTag();
				}

				// A new grid adapter is made for each bind, and the shared field only keeps the
				// last one.
				gvAdapter = new GridViewAdapter(mContext);
				holder.GVdynamic.setAdapter(gvAdapter);
				gvAdapter.clearAll();
				gvAdapter.setList(clubAlbumPicObject.getPicList());
				gvAdapter.notifyDataSetChanged();
				holder.GVdynamic
						.setOnItemClickListener(new AdapterView.OnItemClickListener() {

							@Override
							public void onItemClick(AdapterView<?> parent,
									View view, int pos, long id) {
								// The full flat list plus the computed index lets the viewer page
								// through every loaded picture, starting at the tapped one.
								Intent dynamicalBumPictureIntent = new Intent(
										mContext,
										DynamicalBumPictureActivty.class);
								Bundle bundle = new Bundle();
								bundle.putParcelableArrayList("clubPicMessage",
										list);
								// 找到当前的位置
								int index = getPicIndex(getList(), pos, position);
								bundle.putInt("index", index);// 当前打开图片的位置
								dynamicalBumPictureIntent.putExtras(bundle);
								// The adapter's context is Application.getContext(), not the
								// fragment's activity; Android requires FLAG_ACTIVITY_NEW_TASK
								// when an activity is started from a non-Activity context.
								dynamicalBumPictureIntent
										.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								mContext.startActivity(dynamicalBumPictureIntent);
							}
						});
				break;
			case TYPE_TIMELINE:
				ViewHolderTime mHolderTime;
				if (mView == null) {
					mView = inflater.inflate(
							R.layout.dynamic_album_layout_listview_timestamp,
							null);
					mHolderTime = new ViewHolderTime();
					mHolderTime.mDynamicTime = (TextView) mView
							.findViewById(R.id.dynamic_layout_timestamp_text);
					mView.setTag(mHolderTime);
				} else {
					mHolderTime = (ViewHolderTime) mView.getTag();
				}
				// Cleared first so a recycled divider never shows a stale date when the row has no
				// time stamp.
				mHolderTime.mDynamicTime.setText("");
				if (!TextUtils.isEmpty(clubAlbumPicObject.getTime_stamp())) {
					mHolderTime.mDynamicTime.setText(clubAlbumPicObject
							.getTime_stamp());
				}
				break;
			}

			// 一要判断这哥item的类型，从而确定回收利用使用的参数
			// 二要在导入值的时候判断是 否需要回收，如果需要回收把原先的值进行回收置为null
			return mView;
		}

		/**
		 * Clears the holder's view when a row goes to the scrap heap: grid rows lose their child
		 * views and divider rows lose their text, then the holder reference is nulled.
		 */
		@Override
		public void onMovedToScrapHeap(View view) {
			// 将资源进行回收置为空--放入缓存池时需要将数据置为空，为空就不占用堆内存
			if (view.getTag() instanceof ViewHolderGrid) {
				ViewHolderGrid viewHolderGrid = (ViewHolderGrid) view.getTag();
				viewHolderGrid.GVdynamic.removeAllViews();// 移除所有子View
				viewHolderGrid.GVdynamic = null;
			} else if (view.getTag() instanceof ViewHolderTime) {
				ViewHolderTime viewHolderTime = (ViewHolderTime) view.getTag();
				viewHolderTime.mDynamicTime.setText("");// 清空时间文字
				viewHolderTime.mDynamicTime = null;
			}
		}

		/**
		 * Holds only the grid adapter from the latest getView call.
		 */
		GridViewAdapter gvAdapter;

		class ViewHolderGrid {
			GridView GVdynamic;
		}

		class ViewHolderTime {
			TextView mDynamicTime;
		}

	}

	/**
	 * Empty because pull-to-refresh is disabled in setupViews.
	 */
	@Override
	public void onRefresh() {

	}

	@Override
	public void onDestroy() {
		// Empties the adapter and both lists so a later initData on this instance loads from
		// scratch.
		if (mDynamicAblbumListViewAdapter != null) {
			mDynamicAblbumListViewAdapter.clearAll();
		}
		if (albumList != null) {
			albumList.clear();
		}
		if(list != null) {
			list.clear();
		}
		super.onDestroy();
	}

	@Override
	public void onLoadMore() {
		// 获取下一批数据
		if (list.size() > 0) {
			// The last picture in list is the oldest, so its activity id pages further back in the
			// database. This query runs on the thread that called onLoadMore.
			ArrayList<ClubMessage> mlist = getDynamicDatas(ClubMessageUtil.TYPE_LOADMORE, list.get(
					list.size() - 1).getActivityId());
			if (mlist != null && mlist.size() > 0) {
				Message msg = mHandler.obtainMessage();
				msg.what = 1;
				msg.obj = mlist;
				msg.sendToTarget();
			} else {
				// 如果本地数据为空则去网络请求
				if (AppInfoUtil
						.isNetworkAvailable(Application.getContext())) {
					// The server is asked only when the database has nothing older; its callback
					// re-queries below the same id and posts what 1.
					getMessageList(clubId, list.get(list.size() - 1).getActivityId(), ClubMessageUtil.TYPE_LOADMORE);
				} else {// 说明请求网络出现问题
					mListView.stopLoadMore();
				}
			}
		} else {
			// With nothing loaded there is no cursor, so the footer is just reset.
			mListView.stopLoadMore();
		}
	}
}
