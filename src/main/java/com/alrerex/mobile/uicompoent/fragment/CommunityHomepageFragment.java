/*
 * Shows the community home page: a pull-to-refresh XListView of feed messages under a header of
 * navigation tiles that open community screens, plus a send button that opens the publish screen.
 * When the view is built, init finds the views, wires the listeners and gives the adapter an empty
 * list. onActivityCreated then calls loadData, which posts cached messages through mHandler and
 * requests a fresh page from the getGlobalFeeds API. Refresh and load-more page through the feed
 * using the first and last listed feed ids. The food and male tiles depend on two communities
 * picked from the stored community list, which is fetched from getCommunities when nothing is
 * stored. A slider listener on a WhisperMainActivity host blocks input while the slider is open.
 */
package com.alrerex.mobile.uicompoent.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.alrerex.mobile.Application;
import com.alrerex.mobile.R;
import com.alrerex.mobile.activity.CommunityActivity;
import com.alrerex.mobile.activity.DetailCommunityActivity;
import com.alrerex.mobile.activity.DetailFeedActivity;
import com.alrerex.mobile.activity.PublishNewsActivity;
import com.alrerex.mobile.activity.WhisperMainActivity;
import com.alrerex.mobile.common.LxLog;
import com.alrerex.mobile.dataprovider.WhisperDataPrivoder;
import com.alrerex.mobile.dataprovider.entity.CommunityEventResultVO;
import com.alrerex.mobile.dataprovider.entity.CommunityMessageResultVO;
import com.alrerex.mobile.dataprovider.entity.CommunityResult;
import com.alrerex.mobile.dataprovider.entity.RequestParams;
import com.alrerex.mobile.dataprovider.entity.ResponseResult;
import com.alrerex.mobile.dataprovider.network.ResponseListener;
import com.alrerex.mobile.uicompoent.adpter.CommunityHomepageMessageAdapter;
import com.alrerex.mobile.uicompoent.adpter.CommunityMessageAdapter;
import com.alrerex.mobile.uicompoent.view.customwidget.SlidingLayer;
import com.alrerex.mobile.uicompoent.view.customwidget.XListView;
import com.alrerex.mobile.util.AppInfoUtil;
import com.alrerex.mobile.util.AlrerexUtil;
import com.alrerex.mobile.util.UserInfoUtil;

import java.util.ArrayList;

/**
 * communityItems is changed in place by the handler and by the network callbacks. Each change that
 * adds items is followed by notifyDataSetChanged on the adapter.
 */
public class CommunityHomepageFragment extends LxBaseFragment implements XListView.IXListViewListener {
	private final String LOG_TAG = getClass().getSimpleName();
	/**
	 * Compared against both screen width and screen height, so orientation makes no difference to
	 * the result.
	 */
	private static final int _720P_PHONE_HEIGHT = 1280;
	/**
	 * Sent as backgroundsize for screens with a side above 1280 pixels; BG_OTHER_SIZE is sent for
	 * all smaller screens.
	 */
	private static String BG_SIZE_1080P = "1";
	private static String BG_OTHER_SIZE = "0";
	private XListView xlCommunityHomepage;
	private TextView sendNewTv;
	private ImageView ivCommunityHomepageNavigationLeftBottom, ivCommunityHomepageNavigationRightTop;
	private TextView tvCommunityHomepageNavigationOne, tvCommunityHomepageNavigationLeftTop, tvCommunityHomepageNavigationLeftBottom,
			tvCommunityHomepageNavigationRightTop, tvCommunityHomepageNavigationRightBottom;
	private View rlCommunityHomepageNavigationOne, rlCommunityHomepageNavigationLeftTop, rlCommunityHomepageNavigationRightBottom;
	private CommunityHomepageMessageAdapter communityHomepageAdapter;
	/**
	 * Set to a new empty list by configureAdapter. While it is null or empty, loadData fetches
	 * instead of scrolling to the top.
	 */
	private ArrayList<CommunityMessageResultVO.MessageVO> communityItems;
	/**community with id 2*/
	private CommunityResult.CommunityItem maleItem = null;
	/**community with id 4*/
	private CommunityResult.CommunityItem foodItem = null;
	private View headerView;
	/**
	 * Only written by getHotCommunitiesFromWeb.
	 */
	private CommunityEventResultVO resultVo;
	/**
	 * While the host's slider is opening or open, the send button and the list stop taking input,
	 * and both closing callbacks give input back. The listener is registered in onAttach and
	 * removed in onDetach.
	 */
	private SlidingLayer.OnInteractListener interactListener = new SlidingLayer.OnInteractListener() {
		@Override
		public void onOpen() {
			sendNewTv.setClickable(false);
			xlCommunityHomepage.setEnabled(false);
		}

		@Override
		public void onClose() {
			sendNewTv.setClickable(true);
			xlCommunityHomepage.setEnabled(true);
		}

		@Override
		public void onOpened() {
			sendNewTv.setClickable(false);
			xlCommunityHomepage.setEnabled(false);
		}

		@Override
		public void onClosed() {
			xlCommunityHomepage.setEnabled(true);
			sendNewTv.setClickable(true);
		}
	};

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Only a WhisperMainActivity host has a slider to listen to, so other hosts register
		// nothing.
		if (activity instanceof WhisperMainActivity) {
			((WhisperMainActivity) activity).addSliderStatusChangeListener(interactListener);
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// configureAdapter has just set communityItems to a new empty list in onCreateView, so
		// this check passes whenever the view is built and loadData runs.
		if (communityItems == null || communityItems.size() == 0) {
			loadData();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = init();
		return rootView;
	}

	/**
	 * The order matters. setupViews adds the header before configureAdapter sets the adapter,
	 * because older ListView versions reject headers added after setAdapter. setupListeners also
	 * needs the views that setupViews found.
	 */
	private View init() {
		LayoutInflater mInflater = (LayoutInflater) Application.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View rootView = mInflater.inflate(R.layout.community_homepage_view, null);
		initCommunityItem();
		setupViews(rootView);
		setupListeners();
		configureAdapter();
		return rootView;
	}

	/**
	 * init the life house item
	 */
	private void initCommunityItem() {
		ArrayList<CommunityResult.CommunityItem> items = (ArrayList<CommunityResult.CommunityItem>) UserInfoUtil
				.getCommunities(Application.getContext());
		if (null != items && 0 != items.size()) {
			int j = items.size();
			// If the same id appears twice, the later entry wins. When an id is absent its field
			// stays null, and its tile then ignores taps.
			for (int i = 0; i < j; i++) {
				CommunityResult.CommunityItem communityItem = items.get(i);
				if (communityItem.getCommunityId() == 2) {
					maleItem = communityItem;
				} else if (communityItem.getCommunityId() == 4) {
					foodItem = communityItem;
				}
			}
		} else {
			// With no stored list and no network, both items stay null until the view is built
			// again.
			if (AppInfoUtil.isNetworkAvailable(Application.getContext())) {
				getWebCommunityLists();
			}
		}
	}
	
	private RequestParams buildRequestParams() {
		RequestParams params = new RequestParams(Application.getContext());
		params.put("v", "2.2");
		// Example: a 720x1280 screen has both sides at most 1280, so backgroundsize is "0"; a
		// 1080x1920 screen has a 1920 side, so it is "1".
		int screenHeight = AlrerexUtil.getScreenResolutionHeight(Application.getContext());
		int screenWidth = AlrerexUtil.getScreenResolutionWidth(Application.getContext());
		String bgSize = "1";
		// screens up to 720p get the other background size, larger ones the 1080p size
		if (screenHeight <= _720P_PHONE_HEIGHT && screenWidth <= _720P_PHONE_HEIGHT) {
			bgSize = BG_OTHER_SIZE;
		} else {
			bgSize = BG_SIZE_1080P;
		}
		params.put("backgroundsize", bgSize);
		return params;
	}

	/**
	 * get life house list and store it, then pick the navigation communities
	 */
	public void getWebCommunityLists() {
		WhisperDataPrivoder.executeNetworkApi("getCommunities", buildRequestParams(),
				new ResponseListener() {

                    @Override
                    public void onResponse(ResponseResult result) {
                        if (2000 == result.status) {
                            CommunityResult resVo = (CommunityResult) result;
                            if (resVo.items.getItems() != null && resVo.items.getItems().size() > 0) {
                                UserInfoUtil.saveCommunities(getActivity(), resVo);
                                // Reads the stored list again; if it now comes back non-empty, no
                                // further request is made.
                                initCommunityItem();
                            }
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, String detailMessage) {
                    }
                });
	}

	/**
	 * get hot Communities event
	 */
	private void getHotCommunitiesFromWeb() {
		RequestParams mParams = new RequestParams(Application.getContext());
		mParams.put("v", "2.2");
		WhisperDataPrivoder.executeNetworkApi("getActivity", mParams, new ResponseListener() {

			@Override
			public void onResponse(ResponseResult result) {
				if (result.status == 2000) {
					resultVo = (CommunityEventResultVO) result;
					LxLog.i(LOG_TAG, "-resultVo total-" + resultVo.getTotal());
					UserInfoUtil.saveHotCommunities(getActivity(), resultVo);
				} else {
					LxLog.e(LOG_TAG, "-getHotCommunitys status-" + result.status);
				}
			}

			@Override
			public void onFailure(int statusCode, String detailMessage) {
				LxLog.e(LOG_TAG, detailMessage);
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@SuppressLint("NewApi")
	private void configureAdapter() {
		// A new list is created each time the view is built, so messages held from an earlier view
		// are dropped.
		communityItems = new ArrayList<CommunityMessageResultVO.MessageVO>();
		communityHomepageAdapter = new CommunityHomepageMessageAdapter(getActivity());
		xlCommunityHomepage.setAdapter(communityHomepageAdapter);
		communityHomepageAdapter.setList(communityItems);
	}

	private void setupViews(View rootView) {
		sendNewTv = (TextView) rootView.findViewById(R.id.tvCommunityHomepageSend);
		xlCommunityHomepage = (XListView) rootView.findViewById(R.id.xlCommunityHomepage);
		LayoutInflater mInflater = (LayoutInflater) Application.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		headerView = mInflater.inflate(R.layout.community_homepage_header_layout, null);
		setupHeaderView(headerView);
		xlCommunityHomepage.addHeaderView(headerView);
		xlCommunityHomepage.setPullRefreshEnable(true);
		xlCommunityHomepage.setPullLoadEnable(true);
		// Pull-down and pull-up both report to this fragment's onRefresh and onLoadMore.
		xlCommunityHomepage.setXListViewListener(this);
	}

	private void setupHeaderView(View headView) {
		rlCommunityHomepageNavigationOne = headView.findViewById(R.id.rlCommunityHomepageNavigationOne);
		rlCommunityHomepageNavigationLeftTop = headView.findViewById(R.id.rlCommunityHomepageNavigationLeftTop);
		ivCommunityHomepageNavigationLeftBottom = (ImageView) headView.findViewById(R.id.ivCommunityHomepageNavigationLeftBottom);
		ivCommunityHomepageNavigationRightTop = (ImageView) headView.findViewById(R.id.ivCommunityHomepageNavigationRightTop);
		rlCommunityHomepageNavigationRightBottom = headView.findViewById(R.id.rlCommunityHomepageNavigationRightBottom);
		tvCommunityHomepageNavigationOne = (TextView) headView.findViewById(R.id.tvCommunityHomepageNavigationOne);
		tvCommunityHomepageNavigationLeftTop = (TextView) headView.findViewById(R.id.tvCommunityHomepageNavigationLeftTop);
		tvCommunityHomepageNavigationLeftBottom = (TextView) headView.findViewById(R.id.tvCommunityHomepageNavigationLeftBottom);
		tvCommunityHomepageNavigationRightTop = (TextView) headView.findViewById(R.id.tvCommunityHomepageNavigationRightTop);
		tvCommunityHomepageNavigationRightBottom = (TextView) headView.findViewById(R.id.tvCommunityHomepageNavigationRightBottom);

		tvCommunityHomepageNavigationOne.setText(Application.getContext().getText(R.string.communityBidName));
		tvCommunityHomepageNavigationLeftTop.setText(Application.getContext().getText(R.string.communityEssenceName));
		tvCommunityHomepageNavigationLeftBottom.setText(Application.getContext().getText(R.string.communityFoodName));
		tvCommunityHomepageNavigationRightTop.setText(Application.getContext().getText(R.string.communityMaleName));
		tvCommunityHomepageNavigationRightBottom.setText(Application.getContext().getText(R.string.communityMoreName));
	}

	private void setupListeners() {
		sendNewTv.setOnClickListener(btnClickListener);
		rlCommunityHomepageNavigationOne.setOnClickListener(btnClickListener);
		rlCommunityHomepageNavigationLeftTop.setOnClickListener(btnClickListener);
		ivCommunityHomepageNavigationLeftBottom.setOnClickListener(btnClickListener);
		ivCommunityHomepageNavigationRightTop.setOnClickListener(btnClickListener);
		rlCommunityHomepageNavigationRightBottom.setOnClickListener(btnClickListener);

		xlCommunityHomepage.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// positions include the header views
				int index = position - xlCommunityHomepage.getHeaderViewsCount();
				// Example: with one header view, a tap at position 3 gives index 2. A tap on a
				// header gives a negative index and is ignored.
				if (index >= 0) {
					CommunityMessageResultVO.MessageVO item = communityItems.get(index);
					intoCommunityById(item);
				}
			}
		});
	}

	/**
	 * NavigationOne opens the elite list with type 2 and LeftTop opens it with type 1. The two
	 * images open foodItem and maleItem only once those are loaded. RightBottom opens
	 * CommunityActivity, and the send text opens the publisher.
	 */
	View.OnClickListener btnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.rlCommunityHomepageNavigationOne:
				intoCommunityByType(2);
				break;
			case R.id.rlCommunityHomepageNavigationLeftTop:
				intoCommunityByType(1);
				break;
			case R.id.ivCommunityHomepageNavigationLeftBottom:
				if (foodItem != null) {
					intoCommunityById(foodItem);
				}
				break;
			case R.id.ivCommunityHomepageNavigationRightTop:
				if (maleItem != null) {
					intoCommunityById(maleItem);
				}
				break;
			case R.id.rlCommunityHomepageNavigationRightBottom:
				Intent intent = new Intent(Application.getContext(), CommunityActivity.class);
				startActivity(intent);
				break;
			case R.id.tvCommunityHomepageSend:
				sendNewMsg();
				break;
			default:
				break;
			}
		}
	};

	private void sendNewMsg() {
		Intent intent = new Intent(Application.getContext(), PublishNewsActivity.class);
		// If PublishNewsActivity is already in the task, CLEAR_TOP brings that instance forward
		// and finishes the activities above it.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("type", 0);
		startActivity(intent);
	}

	/**
	 * Shows cached messages first and then always asks the network for the newest page. If
	 * messages are already listed, it only scrolls back to the top.
	 */
	public void loadData() {
		if (communityItems == null || communityItems.size() == 0) {
			ArrayList<CommunityMessageResultVO.MessageVO> vos = UserInfoUtil.getRecentlyCommunityMessages(Application.getContext());
			if (vos != null && vos.size() > 0) {
				// Posting through mHandler runs the append on a later pass of the handler's
				// message loop, after this call returns.
				Message msg = mHandler.obtainMessage();
				msg.what = 1;
				msg.obj = vos;
				msg.sendToTarget();
			}
			// With empty since and max ids, neither id goes into the request, so the newest page
			// is fetched.
			getWebCommunityLists("", "", ActionType.NORMAL_GET_DATA);
		} else {
			xlCommunityHomepage.setSelection(0);
		}
	}

	/**
	 * Built with no Looper argument, so it binds to the looper of the thread that constructs the
	 * fragment.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				ArrayList<CommunityMessageResultVO.MessageVO> vos = (ArrayList<CommunityMessageResultVO.MessageVO>) msg.obj;
				// Skips the append when the list or adapter has not been created.
				if (vos != null && vos.size() > 0 && communityItems != null && communityHomepageAdapter != null) {
					communityItems.addAll(vos);
					communityHomepageAdapter.notifyDataSetChanged();
				}
				break;
			default:
				break;
			}
		}

	};
	/**
	 * 获取数据类型
	 * 刷新
	 * 加载更多
	 * 普通获取数据
	 */
	private enum ActionType {
		REFRESH, LOAD_MORE, NORMAL_GET_DATA
	};

	/**
	 * The spinner for the action is stopped first, so it ends whatever the status. On status 2000
	 * with items, LOAD_MORE appends the page at the end, REFRESH caches the page and inserts it at
	 * the front, and NORMAL_GET_DATA caches it and replaces the list. Only REFRESH and
	 * NORMAL_GET_DATA pages are saved to the cache. Example: if the list holds feeds A to J, a
	 * load-more sends maxid J, and the returned page goes after J.
	 */
	public void getWebCommunityLists(String sinceId, String maxId, final ActionType actionType) {
		WhisperDataPrivoder.executeNetworkApi("getGlobalFeeds", buildRequestParams(sinceId, maxId),
				new ResponseListener() {

					@Override
					public void onResponse(ResponseResult result) {
						if (ActionType.LOAD_MORE == actionType) {
							xlCommunityHomepage.stopLoadMore();
						} else if (ActionType.REFRESH == actionType) {
							xlCommunityHomepage.stopRefresh();
						} else if (ActionType.NORMAL_GET_DATA == actionType) {
							if (communityItems == null) {
								communityItems = new ArrayList<CommunityMessageResultVO.MessageVO>();
							}
							// For NORMAL_GET_DATA the list is emptied only when a successful,
							// non-empty response arrives, so whatever loadData showed from the
							// cache is replaced by that response.
						}
						if (2000 == result.status) {
							CommunityMessageResultVO resVo = (CommunityMessageResultVO) result;
							if (resVo.items.getItems() != null && resVo.items.getItems().size() > 0) {
								if (ActionType.LOAD_MORE == actionType) {
									communityItems.addAll(resVo.items.getItems());
								} else if (ActionType.REFRESH == actionType) {
									UserInfoUtil.saveRecentlyCommunityMessages(Application.getContext(), resVo);
									communityItems.addAll(0, resVo.items.getItems());
								} else if (ActionType.NORMAL_GET_DATA == actionType) {
									UserInfoUtil.saveRecentlyCommunityMessages(Application.getContext(), resVo);
									communityItems.clear();
									communityItems.addAll(resVo.items.getItems());
								}
								if (communityHomepageAdapter == null) {
									init();
									communityHomepageAdapter.notifyDataSetChanged();
								} else {
									communityHomepageAdapter.notifyDataSetChanged();
								}
							}
						} else if (2002 == result.status) {
							// Status 2002 on a load-more hides the footer and turns pull-up
							// loading off. Only setupViews turns it back on, when the view is
							// built again.
							if (ActionType.LOAD_MORE == actionType) {
								xlCommunityHomepage.hideFootView();
								xlCommunityHomepage.setPullLoadEnable(false);
							}
						}
					}

					@Override
					public void onFailure(int statusCode, String detailMessage) {
                        if (ActionType.LOAD_MORE == actionType) {
                            xlCommunityHomepage.stopLoadMore();
                        } else if (ActionType.REFRESH == actionType) {
                            xlCommunityHomepage.stopRefresh();
                        } else {
                            ActionType.NORMAL_GET_DATA.equals(actionType);
                        }
					}
				});
	}

	/**
	 * Every request asks for count 10 with type -1. Empty ids are left out; onRefresh fills
	 * sinceid from the first listed item, and onLoadMore fills maxid from the last.
	 */
	protected RequestParams buildRequestParams(String sinceId, String maxId) {
		RequestParams mParams = new RequestParams(Application.getContext());
		mParams.put("v", "2.2");
		mParams.put("type", "-1");
		mParams.put("count", "10");

		if (!TextUtils.isEmpty(sinceId)) {
			mParams.put("sinceid", sinceId);
		}
		if (!TextUtils.isEmpty(maxId)) {
			mParams.put("maxid", maxId);
		}

		return mParams;
	}

	/**
	 * into hot community
	 * 
	 * @param type
	 */
	private void intoCommunityByType(int type) {
		Intent mIntent = new Intent(Application.getContext(), DetailCommunityActivity.class);
		Bundle mBundle = new Bundle();
		mBundle.putInt("elite", type);
		mBundle.putInt("key_community_content_type", CommunityMessageResultVO.CommunityContentType.ELITE.ordinal());
		if (1 == type) {
			mBundle.putString("name", getString(R.string.communityEssenceName));
		} else {
			mBundle.putString("name", getString(R.string.communityBidName));
		}
		mIntent.putExtras(mBundle);
		startActivity(mIntent);
	}

	/**
	 * Opens the community detail screen keyed by the community id. When isComplexOrSimply returns
	 * true the Cn name is sent, otherwise the En name.
	 */
	private void intoCommunityById(CommunityResult.CommunityItem item) {
		Intent intent = new Intent(Application.getContext(), DetailCommunityActivity.class);
		intent.putExtra("type", item.getCommunityId());
		if (AppInfoUtil.isComplexOrSimply()) {
			intent.putExtra("name", item.getCnName());
		} else {
			intent.putExtra("name", item.getEnName());
		}
		startActivity(intent);
	}

	/**
	 * The whole message goes in as an extra, so MessageVO must be Serializable or Parcelable. The
	 * feed id and user id are also sent as separate extras.
	 */
	private void intoCommunityById(CommunityMessageResultVO.MessageVO item) {
		Intent intent = new Intent(Application.getContext(), DetailFeedActivity.class);
		intent.putExtra("feedId", item.getFeedId());
		intent.putExtra("message", item);
		intent.putExtra("community_msg_user_id", item.getUserId());
		intent.putExtra("type", CommunityMessageAdapter.TYPE_COMMUNITY);
		startActivity(intent);
	}

	@Override
	public void onDetach() {
		Activity activity = getActivity();
		// Removes the same listener object that onAttach added, so the host stops calling into
		// this fragment.
		if (activity instanceof WhisperMainActivity) {
			((WhisperMainActivity) activity).removeSliderStatusChangeListener(interactListener);
		}
		super.onDetach();
	}

	@Override
	public void onRefresh() {
		// Sends the first listed feed id as sinceid, and the result is prepended and cached. With
		// an empty list, it refreshes with no id instead. When offline, it only ends the pull-down
		// spinner.
		if (AppInfoUtil.isNetworkAvailable(Application.getContext())) {
			if (communityItems != null && communityItems.size() > 0) {
				getWebCommunityLists(communityItems.get(0).getFeedId(), "", ActionType.REFRESH);
			} else {
				getWebCommunityLists("", "", ActionType.REFRESH);
			}
		} else {
			xlCommunityHomepage.stopRefresh();
		}
	}

	@Override
	public void onLoadMore() {
		// Sends the last listed feed id as maxid, and the result is appended. With an empty list,
		// it falls back to loadData's normal fetch. When offline, it only ends the footer spinner.
		if (AppInfoUtil.isNetworkAvailable(Application.getContext())) {
			if (communityItems != null && communityItems.size() > 0) {
				getWebCommunityLists("", communityItems.get(communityItems.size() - 1).getFeedId(), ActionType.LOAD_MORE);
			} else {
				loadData();
			}
		} else {
			xlCommunityHomepage.stopLoadMore();
		}
	}
}
