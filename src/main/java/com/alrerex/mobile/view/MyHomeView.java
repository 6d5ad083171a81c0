/*
 * Builds a personal feed screen: a layout holding an XListView whose header shows a round avatar,
 * backed by feedList through CommunityMessageAdapter. A getMyFeeds response is written to
 * communityDao first, and the rows shown are then read back from that store relative to the first
 * or last loaded feed id. Pull-to-refresh and refresh request type 2 with "0", and load-more
 * requests type 3 with the last feed id. When offline, load-more reads straight from the local
 * store. isLoading becomes true after any response or any non-empty local load.
 */
package com.alrerex.mobile.view;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alrerex.mobile.R;
import com.alrerex.mobile.adpter.CommunityMessageAdapter;
import com.alrerex.mobile.dataprovider.WhisperDataPrivoder;
import com.alrerex.mobile.entity.CommunityMessageResultVO;
import com.alrerex.mobile.entity.CommunityMessageResultVO.MessageVO;
import com.alrerex.mobile.entity.RequestParams;
import com.alrerex.mobile.entity.ResponseResult;
import com.alrerex.mobile.maxwin.view.XListView;
import com.alrerex.mobile.maxwin.view.XListView.IXListViewListener;
import com.alrerex.mobile.network.ResponseListener;
import com.alrerex.mobile.persistence.dao.CommunityDao;
import com.alrerex.mobile.persistence.dao.DaoFactory;
import com.alrerex.mobile.persistence.dao.DaoFactory.DaoType;
import com.alrerex.mobile.util.AppInfoUtil;
import com.alrerex.mobile.util.AlrerexUtil;
import com.alrerex.mobile.util.TimeRender;
import com.alrerex.mobile.util.UserInfoUtil;

import java.util.ArrayList;
import java.util.Date;

public class MyHomeView extends View implements IXListViewListener {
	private static final String LOGTAG = MyHomeView.class.getSimpleName();
	private View view;
	public boolean isLoading = false;
	private Activity context = null;
	private View headView = null;
	private ArrayList<MessageVO> feedList = new ArrayList<MessageVO>();
	private CommunityMessageAdapter mAdapter = null;
	private TextView tvNickName = null;
	private ImageView ivMessageListViewBg;
	private ImageView ivAvatar = null;
	private XListView messagelv = null;
	private boolean isNeedToClear = false;
	private CommunityDao communityDao = null;

	public MyHomeView(final Activity context) {
		super(context);
		this.context = context;
		communityDao = (CommunityDao) DaoFactory.createInstance(context,
				DaoType.COMMUNITY_DAO);
		headView = context.getLayoutInflater()
				.inflate(R.layout.my_home_list_head, null);
		view = context.getLayoutInflater().inflate(R.layout.my_home_view, null);
		tvNickName = (TextView) headView.findViewById(R.id.tvNickName);
		ivAvatar = (ImageView) headView.findViewById(R.id.ivAvatar);
		ivMessageListViewBg = (ImageView) view
				.findViewById(R.id.ivMessageListViewBg);
		// The avatar starts as the bundled portrait. The big head icon is preferred over the small
		// one. If the big icon exists but its file fails to decode, the portrait stays and the
		// small icon is not tried.
		Bitmap bitMap = BitmapFactory.decodeResource(getResources(),
				R.drawable.portrait);
		Bitmap bp = AlrerexUtil.getCircleBitmap(bitMap);
		ivAvatar.setImageBitmap(bp);
		if (null != UserInfoUtil.getUserBigHeadIcon(context)) {
			Bitmap myBitmap = BitmapFactory.decodeFile(UserInfoUtil
					.getUserBigHeadIcon(context).getPath());
			if (null != myBitmap) {
				Bitmap bmp = AlrerexUtil.getCircleBitmap(myBitmap);
				if (bmp != null) {
					ivAvatar.setImageBitmap(bmp);
				}
			}
		} else if (null != UserInfoUtil.getUserHeadIcon(context)) {
			Bitmap myBitmap = BitmapFactory.decodeFile(UserInfoUtil
					.getUserHeadIcon(context).getPath());
			if (null != myBitmap) {
				Bitmap bmp = AlrerexUtil.getCircleBitmap(myBitmap);
				if (bmp != null) {
					ivAvatar.setImageBitmap(bmp);
				}
			}
		}

		messagelv = (XListView) view.findViewById(R.id.lvMessage_list);
		messagelv.addHeaderView(headView);
		mAdapter = new CommunityMessageAdapter(context,
				CommunityMessageAdapter.TYPE_MYHOME_PAGE);
		// feedList is handed over once. All later code changes it in place and calls
		// notifyDataSetChanged, and never passes a new list.
		mAdapter.setList(feedList);
		messagelv.setAdapter(mAdapter);
		messagelv.setPullLoadEnable(true);
		messagelv.setXListViewListener(this);
	}

	/**
	 * Returns the inflated layout root, which is what callers must add to their hierarchy, not
	 * this View.
	 */
	public View getView() {
		return view != null ? view : null;
	}

	/**
	 * Type 2 sends sinceid and type 3 sends maxid. Any other type sends neither, so it asks for
	 * the first page. Each request asks for 10 items.
	 */
	public void getMyHomePageInfo(final int type, String id) {
		RequestParams params = new RequestParams(getContext());
		params.put("v", "1.0");
		params.put("userid", UserInfoUtil.getUserId(context));
		params.put("count", "10");
		if (2 == type) {
			// 下拉刷新
			params.put("sinceid", id);
		} else if (3 == type) {
			// 上滑加载更多
			params.put("maxid", id);
		}
		WhisperDataPrivoder.executeNetworkApi("getMyFeeds", params,
				new ResponseListener() {
					@Override
					public void onResponse(ResponseResult result) {
						// This is set on every response, including non-2000 ones, and the refresh
						// or load-more indicator is stopped before the status is checked.
						isLoading = true;
						if (2 == type) {
							messagelv.stopRefresh();
							messagelv.setRefreshTime(TimeRender
									.formatDateDT(new Date()));
						} else if (3 == type) {
							messagelv.stopLoadMore();
						}
						if (result.status == 2000) {
							Log.d("==", result.toString());
							CommunityMessageResultVO vo = (CommunityMessageResultVO) result;
							// Rows are stored under MY_HOME before anything is shown, so the list
							// is filled from the local store, not directly from the response.
							if (vo.items.getItems().size() > 0) {
								communityDao
										.addCommunityMessages(
												vo.items.getItems(),
												CommunityMessageResultVO.CommunityContentType.MY_HOME);
								// For a refresh, rows above the current first feed id are
								// prepended; an empty list anchors at "0" instead. isNeedToClear
								// latches on the first non-empty refresh, and only then can a
								// result over 10 rows clear the old list before prepending.
								if (2 == type) {
									ArrayList<MessageVO> tempList = null;
									if (feedList.size() > 0) {
										tempList = (ArrayList<MessageVO>) communityDao
												.getTopCommunityMessages(
														feedList.get(0)
																.getFeedId(),
														10,
														CommunityMessageResultVO.CommunityContentType.MY_HOME,
														"");
										if (!isNeedToClear) {
											isNeedToClear = true;
											if (null != tempList
													&& tempList.size() > 10) {
												feedList.clear();
											}
										}

									} else {
										tempList = (ArrayList<MessageVO>) communityDao
												.getTopCommunityMessages(
														"0",
														10,
														CommunityMessageResultVO.CommunityContentType.MY_HOME,
														"");
									}
									feedList.addAll(0, tempList);
								} else if (3 == type) {
									// Load-more appends up to 10 stored rows below the current
									// last feed id.
									ArrayList<MessageVO> tempList = null;
									if (feedList.size() > 0) {
										tempList = (ArrayList<MessageVO>) communityDao
												.getBottomCommunityMessages(
														feedList.get(
																feedList.size() - 1)
																.getFeedId(),
														10,
														CommunityMessageResultVO.CommunityContentType.MY_HOME,
														"");
									}
									feedList.addAll(tempList);
								} else {
									// Any other type follows the same top-anchored path as a
									// refresh.
									ArrayList<MessageVO> tempList = null;
									if (feedList.size() > 0) {
										tempList = (ArrayList<MessageVO>) communityDao
												.getTopCommunityMessages(
														feedList.get(0)
																.getFeedId(),
														10,
														CommunityMessageResultVO.CommunityContentType.MY_HOME,
														"");
										if (!isNeedToClear) {
											isNeedToClear = true;
											if (null != tempList
													&& tempList.size() > 10) {
												feedList.clear();
											}
										}

									} else {
										tempList = (ArrayList<MessageVO>) communityDao
												.getTopCommunityMessages(
														"0",
														10,
														CommunityMessageResultVO.CommunityContentType.MY_HOME,
														"");
									}
									feedList.addAll(0, tempList);
								}
								ivMessageListViewBg.setVisibility(View.GONE);
								messagelv.setVisibility(View.VISIBLE);
								mAdapter.notifyDataSetChanged();
							} else if (0 == feedList.size()) {
								ivMessageListViewBg.setVisibility(View.VISIBLE);
								ivMessageListViewBg
										.setBackgroundResource(R.drawable.lx_bg_emptypage_cn);
								messagelv.setVisibility(View.GONE);
							}
						} else {
							Log.d(LOGTAG, "Get my feed resultCode is\u3000not 200!");
						}
					}

					@Override
					public void onFailure(int statusCode, String detailMessage) {
						Log.d(LOGTAG, "Get my feed failed!" + detailMessage);
						// Types 2 and 3 stop only their own indicator, and any other type stops
						// both.
						if (2 == type) {
							messagelv.stopRefresh();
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
	 * A null or empty list is ignored, leaving visibility and isLoading unchanged; otherwise the
	 * rows are appended at the end.
	 */
	public void loadLocalData(ArrayList<MessageVO> list) {
		if (null != list && list.size() > 0) {
			ivMessageListViewBg.setVisibility(View.GONE);
			messagelv.setVisibility(View.VISIBLE);
			feedList.addAll(list);
			mAdapter.notifyDataSetChanged();
			isLoading = true;
		}
	}

	/**
	 * The notify here redraws the list as it stands; the response path notifies again once rows
	 * are added.
	 */
	public void refresh() {
		getMyHomePageInfo(2, "0");
		if (null != mAdapter) {
			mAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onRefresh() {
		getMyHomePageInfo(2, "0");
		if (null != mAdapter) {
			mAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onLoadMore() {
		// With nothing loaded there is no feed id to page from, so the indicator is simply
		// stopped.
		if (feedList.size() > 0) {
			if (AppInfoUtil.isNetworkAvailable(context)) {
				getMyHomePageInfo(3,
						feedList.get(feedList.size() - 1).getFeedId());
			} else {
				// Offline, the next 10 stored rows below the last feed id are appended, and the
				// indicator is stopped here because no response will arrive.
				ArrayList<MessageVO> tempList = (ArrayList<MessageVO>) communityDao
						.getBottomCommunityMessages(
								feedList.get(feedList.size() - 1).getFeedId(),
								10,
								CommunityMessageResultVO.CommunityContentType.MY_HOME,
								"");
				loadLocalData(tempList);
				messagelv.stopLoadMore();
			}

		} else {
			messagelv.stopLoadMore();
		}
	}

	/**
	 * 
	 * @param messageVO
	 *            刷新单个点赞、评论对象
	 */
	public void refreshCount(MessageVO messageVO) {
		// Every item with a matching feed id is replaced, and the adapter is notified once per
		// match.
		if(null!=messageVO){
			int size = feedList.size();
			for (int i = 0; i < size; i++) {
				if (messageVO.getFeedId().equals(feedList.get(i).getFeedId())) {
					feedList.set(i, messageVO);
					mAdapter.notifyDataSetChanged();
				}
			} 
		}
		
	}
}
