/*
 * Shows the "close friend" message feed in a pull-to-refresh list and keeps it in step with the
 * server and a local store. Pull-down calls onRefresh and then getMessages(2, newest id); pull-up
 * calls onLoadMore, which uses getMessages(3, oldest id) when online or reads the store directly
 * when offline. Each successful response is first written to the DAO, and the rows shown are then
 * read back from the DAO around the current first or last feed id. Those rows are spliced into
 * feedList and the adapter is notified. feedList keeps the newest entries at index 0 and the
 * oldest at the end.
 */
package com.alrerex.mobile.view;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.alrerex.mobile.R;
import com.alrerex.mobile.activity.MainActivityTwo;
import com.alrerex.mobile.adpter.CommunityMessageAdapter;
import com.alrerex.mobile.common.LxLog;
import com.alrerex.mobile.dataprovider.WhisperDataPrivoder;
import com.alrerex.mobile.entity.CommunityMessageResultVO;
import com.alrerex.mobile.entity.CommunityMessageResultVO.CommunityContentType;
import com.alrerex.mobile.entity.CommunityMessageResultVO.MessageVO;
import com.alrerex.mobile.entity.RequestParams;
import com.alrerex.mobile.entity.ResponseResult;
import com.alrerex.mobile.maxwin.view.XListView;
import com.alrerex.mobile.maxwin.view.XListView.IXListViewListener;
import com.alrerex.mobile.network.ResponseListener;
import com.alrerex.mobile.persistence.dao.CommunityDao;
import com.alrerex.mobile.persistence.dao.DaoFactory;
import com.alrerex.mobile.util.AppInfoUtil;
import com.alrerex.mobile.util.TimeRender;
import com.alrerex.mobile.util.UserInfoUtil;

import java.util.ArrayList;
import java.util.Date;

public class CloseFriendView extends View implements IXListViewListener {
	private static final String LOGTAG = CloseFriendView.class.getSimpleName();
	private Activity context = null;
	private View view;
	private ListView mRecordListView;
	private ImageView ivMessageListViewBg;
	private CommunityMessageAdapter mAdapter;
	private CommunityDao communityDao;
	/**
	 * Newest entries sit at index 0 and the oldest at the end; the refresh and load-more paths
	 * read the first and last ids from it.
	 */
	private ArrayList<MessageVO> feedList = new ArrayList<MessageVO>();
	private XListView messagelv = null;
	/**
	 * Set to true after any server response and after a non-empty local load; this class never
	 * reads it.
	 */
	public boolean isLoading = false;
	/**
	 * One-shot flag: only the first refresh or default response that finds a non-empty list may
	 * clear it, and every later response just prepends.
	 */
	private boolean isNeedToClear = false;

	public CloseFriendView(Activity context) {
		super(context);
		this.context = context;
		communityDao = (CommunityDao) DaoFactory.createInstance(context, DaoFactory.DaoType.COMMUNITY_DAO);
		view = context.getLayoutInflater().inflate(R.layout.closefriend_view, null);
		mRecordListView = (ListView) view.findViewById(R.id.record_list);
		ivMessageListViewBg = (ImageView) view.findViewById(R.id.ivMessageListViewBg);
		mAdapter = new CommunityMessageAdapter(context, CommunityMessageAdapter.TYPE_CLOSEFRIEND);
		// The same record_list view is looked up again as an XListView, so both setAdapter calls
		// bind the one adapter.
		messagelv = (XListView) view.findViewById(R.id.record_list);
		mRecordListView.setAdapter(mAdapter);
		// The adapter is given feedList before any data arrives; later code changes feedList and
		// then calls notifyDataSetChanged.
		mAdapter.setList(feedList);
		messagelv.setAdapter(mAdapter);
		// Enables the pull-up footer so that onLoadMore is called.
		messagelv.setPullLoadEnable(true);
		messagelv.setXListViewListener(this);
	}

	public View getView() {
		return view != null ? view : null;
	}

	/**
	 * type=1, 默认获取最新的10条数据. type=2, 下拉刷新 type=3, 上滑加载更多
	 * */
	public void getMessages(final int type, String id) {
		// type 2 sends sinceid and type 3 sends maxid; any other type sends neither and fetches
		// the latest page.
		RequestParams params = new RequestParams(getContext());
		params.put("v", "1.0");
		params.put("userid", UserInfoUtil.getUserId(context));
		// Page size 10, the same limit the DAO reads below use.
		params.put("count", "10");

		if (2 == type) {
			params.put("sinceid", id);
		} else if (3 == type) {
			params.put("maxid", id);
		}

		WhisperDataPrivoder.executeNetworkApi("getMyAndCloseFriendsFeeds", params, new ResponseListener() {
			@Override
			public void onFailure(int statusCode, String detailMessage) {
				Log.d(LOGTAG, "Get my feed failed!" + detailMessage);
				if (2 == type) {
					messagelv.stopRefresh();
					messagelv.setRefreshTime(TimeRender.formatDateDT(new Date()));
				} else if (3 == type) {
					messagelv.stopLoadMore();
				} else {
					messagelv.stopRefresh();
					messagelv.stopLoadMore();
				}
			}

			@Override
			public void onResponse(ResponseResult result) {
				// Set before the status check, so even a response with a non-2000 status counts.
				isLoading = true;
				if (2 == type) {
					messagelv.stopRefresh();
					messagelv.setRefreshTime(TimeRender.formatDateDT(new Date()));
				} else if (3 == type) {
					messagelv.stopLoadMore();
				}

				if (result.status == 2000) {
					Log.d("==", result.toString());
					CommunityMessageResultVO vo = (CommunityMessageResultVO) result;
					// An empty page changes nothing when entries are already shown; the
					// placeholder logo appears only when feedList is empty too.
					if (vo.items.getItems().size() > 0) {
						// The page is stored before it is read back, so the rows shown come from
						// the local store and not straight from the response.
						communityDao.addCommunityMessages(vo.items.getItems(), CommunityContentType.CLOSE_FRIEND);
						if (2 == type) {
							ArrayList<MessageVO> tempList;
							if(feedList.size()>0){
								// Reads up to 10 stored entries newer than the current head id; if
								// more than 10 come back on the first pass, the old list is
								// dropped before prepending.
								tempList = (ArrayList<MessageVO>) communityDao.getTopCommunityMessages(
										feedList.get(0).getFeedId(), 10, CommunityContentType.CLOSE_FRIEND,"");
								if (!isNeedToClear) {
									isNeedToClear = true;
									if (tempList != null && tempList.size() > 10) {
										feedList.clear();
									}
								}
							}else{
								// An empty list has no head id, so "0" is passed to read the
								// newest stored entries.
								tempList = (ArrayList<MessageVO>) communityDao.getTopCommunityMessages(
										"0", 10, CommunityContentType.CLOSE_FRIEND,"");
							}
							// Prepending at index 0 keeps the newest entries first.
							feedList.addAll(0, tempList);
						}
						// 上滑
						else if (3 == type) {
							ArrayList<MessageVO> tempList = null;
							if (feedList.size() > 0) {
								// Reads up to 10 stored entries older than the current last feed
								// id.
								tempList = (ArrayList<MessageVO>) communityDao
										.getBottomCommunityMessages(feedList.get(feedList.size() - 1).getFeedId(), 10,
												CommunityContentType.CLOSE_FRIEND,"");
							}
							feedList.addAll(tempList);
						}
						// 默认
						else {
							ArrayList<MessageVO> tempList;
							if(feedList.size()>0){
								tempList = (ArrayList<MessageVO>) communityDao.getTopCommunityMessages(
										feedList.get(0).getFeedId(), 10, CommunityContentType.CLOSE_FRIEND,"");
								if (!isNeedToClear) {
									isNeedToClear = true;
									if (tempList != null && tempList.size() > 10) {
										feedList.clear();
									}
								}
							}else{
								tempList = (ArrayList<MessageVO>) communityDao.getTopCommunityMessages(
										"0", 10, CommunityContentType.CLOSE_FRIEND,"");
							}
							feedList.addAll(0, tempList);

						}

						// Data is present, so the placeholder is hidden and the list is shown.
						ivMessageListViewBg.setVisibility(View.GONE);
						messagelv.setVisibility(View.VISIBLE);
						mAdapter.notifyDataSetChanged();
					} else {
						if(feedList.size()==0){
							ivMessageListViewBg.setVisibility(View.VISIBLE);
							ivMessageListViewBg.setBackgroundResource(R.drawable.lx_icon_logo);
							messagelv.setVisibility(View.GONE);
						}
					}

				} else {
					Log.d(LOGTAG, "Get my feed resultCode is　not 200!");
				}
			}
		});
	}

	/**
	 * Appends to the end of the list; a null or empty list is ignored and leaves visibility as it
	 * was.
	 */
	public void loadLocalData(ArrayList<MessageVO> list) {
		if (list != null && list.size() > 0) {
			ivMessageListViewBg.setVisibility(View.GONE);
			messagelv.setVisibility(View.VISIBLE);
			feedList.addAll(list);
			mAdapter.notifyDataSetChanged();
			isLoading = true;
		}
	}

	// 下拉刷新（获取更新的数据）
	@Override
	public void onRefresh() {
		// A pull while the list is empty only stops the refresh indicator. Otherwise the red marker
		// on the main activity is cleared before the request.
		if(feedList.size()>0){
			LxLog.d("PIC", "refresh");
			MainActivityTwo.instance.reFreshCloseFriendOutRed();
			// The head id becomes sinceid, which asks the server only for newer entries.
			getMessages(2, feedList.get(0).getFeedId());
		} else {
			messagelv.stopRefresh();
		}
	}

	/**
	 * Sends "0" as sinceid; on response the DAO read still uses the head id whenever the list is
	 * non-empty.
	 */
	public void refresh() {
		getMessages(2, "0");
	}

	// 上滑刷新（获取更旧的数据）
	@Override
	public void onLoadMore() {
		if (feedList.size() > 0) {
			// Offline, this reads up to 10 older entries below the last feed id from the DAO and
			// appends them through loadLocalData.
			if (AppInfoUtil.isNetworkAvailable(context)) {
				// The tail id becomes maxid, which asks the server for older entries.
				getMessages(3, feedList.get(feedList.size() - 1).getFeedId());
			} else {
				ArrayList<MessageVO> tempList = (ArrayList<MessageVO>) communityDao
						.getBottomCommunityMessages(feedList.get(feedList.size() - 1).getFeedId(), 10,
								CommunityContentType.CLOSE_FRIEND,"");
				loadLocalData(tempList);
				// No network callback will stop the footer on this path, so it is stopped here.
				messagelv.stopLoadMore();
			}
		} else {
			messagelv.stopLoadMore();
		}
	}

	/**
	 * Replaces every entry whose feed id matches messageVO and notifies once per match; a null
	 * argument does nothing. Example: with ids A, B, C and a messageVO with id B, index 1 is
	 * replaced.
	 */
	public void refreshCount(MessageVO messageVO) {
		if (messageVO != null) {
			int j = feedList.size();
			for (int i = 0; i < j; i++) {
				if (messageVO.getFeedId().equals(feedList.get(i).getFeedId())) {
					feedList.set(i, messageVO);
					mAdapter.notifyDataSetChanged();
				}
			}
		}
	}

}
