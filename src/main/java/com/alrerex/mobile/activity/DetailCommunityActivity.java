/*
 * Shows a paged feed of community messages for one community or one elite category, cached through
 * a DAO and refreshed from the server. onCreate binds the views, reads intent extras into
 * communityId, elite and contentType, and builds the adapter over feedList. It then loads up to 10
 * cached messages on a background thread, and back on the UI thread it replaces them with a first
 * network page. Pull-to-refresh asks the server for rows newer than the first feed id. Load-more
 * pages the DAO below the last feed id and only goes to the server when the cache has no more
 * rows. A popup list switches to another community by restarting this screen.
 */
package com.alrerex.mobile.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TextView;

import com.alrerex.mobile.Application;
import com.alrerex.mobile.R;
import com.alrerex.mobile.common.GloableConfig;
import com.alrerex.mobile.common.LxLog;
import com.alrerex.mobile.dataprovider.WhisperDataPrivoder;
import com.alrerex.mobile.dataprovider.entity.CommunityMessageResultVO;
import com.alrerex.mobile.dataprovider.entity.CommunityMessageResultVO.CommunityContentType;
import com.alrerex.mobile.dataprovider.entity.CommunityMessageResultVO.MessageVO;
import com.alrerex.mobile.dataprovider.entity.CommunityResult.CommunityItem;
import com.alrerex.mobile.dataprovider.entity.RequestParams;
import com.alrerex.mobile.dataprovider.entity.ResponseResult;
import com.alrerex.mobile.dataprovider.network.ResponseListener;
import com.alrerex.mobile.dataprovider.storage.db.dao.CommunityDao;
import com.alrerex.mobile.dataprovider.storage.db.dao.CommunityDao.CommunityDetailDataChangeListener;
import com.alrerex.mobile.dataprovider.storage.db.dao.DaoFactory;
import com.alrerex.mobile.dataprovider.storage.db.dao.DaoFactory.DaoType;
import com.alrerex.mobile.uicompoent.adpter.CommunityMessageAdapter;
import com.alrerex.mobile.uicompoent.view.customwidget.XListView;
import com.alrerex.mobile.uicompoent.view.customwidget.XListView.IXListViewListener;
import com.alrerex.mobile.util.AppInfoUtil;
import com.alrerex.mobile.util.AlrerexUtil;
import com.alrerex.mobile.util.UserInfoUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class DetailCommunityActivity extends LxBaseActivity implements IXListViewListener, OnClickListener, CommunityDetailDataChangeListener  {

	static final String LOGTAG = DetailCommunityActivity.class.getSimpleName();
	public static final String COMMUNITY_LIST = "communityList";
	public static final String COMMUNITY_NAME_TAG = "name";
	public static final String COMMUNITY_TYPE_TAG = "type";
	public static final String COMMUNITY_POSITION = "communityPosition";
	public static final String COMMUNITY_ELITE_TAG = "elite";

	private TextView tvRightFunctionView;
	private TextView tvLeftFunctionView;
	private TextView tvCenterTextView;
	private XListView mRecordListView;

	/**
	 * Rows shown by mAdapter. loadDataFromDb can replace this reference, so the adapter only sees
	 * a new list after setList is called with it.
	 */
	private ArrayList<MessageVO> feedList = new ArrayList<MessageVO>();

	private ArrayList<CommunityItem> communityItems;
	private ListView popWindowLv;

	private int communityId;
	private String communityName;
	private String location;

	private ImageView ivMessageListViewBg;
	private ImageView ppw_image;

	private CommunityMessageAdapter mAdapter;
	private CommunityContentType contentType = CommunityContentType.VIC_COMMUNITY;
	private LinearLayout layout;
	private PopupWindow mPopupWindow;
	private View view;
	private MyAdapter adapter;
	/**
	 * Category id sent as the "elite" parameter and used as the DAO key when contentType is ELITE;
	 * it stays 0 unless the intent carries the elite extra.
	 */
	private int elite = 0;
	private CommunityDao communityDao;

	/**
	 * Redraws the rows when notified, and does nothing before the adapter exists.
	 */
	private Observer mCommunityPicsObserver = new Observer() {
		@Override
		public void update(Observable observable, Object data) {
			LxLog.d("Gallery", "notified: " + String.valueOf(this) + ", adapter: " + String.valueOf(mAdapter));
			if (mAdapter != null) {
				mAdapter.notifyDataSetChanged();
			}
		}
	};

	/**
	 * setupViews must run before initData because configureAdapter attaches to mRecordListView;
	 * setupListeners must run after initData because it registers with the communityDao created
	 * there.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.community_layout);
		setupViews();
		initData();
		setupListeners();
	}

	private void setupListeners() {
		mRecordListView.setXListViewListener(this);
		ppw_image.setOnClickListener(this);
		popWindowLv.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
				// The position indexes communityItems directly because MyAdapter is handed that
				// same list in onClick.
				CommunityItem currentItem = communityItems.get(position);
				if (mPopupWindow != null) {
					mPopupWindow.dismiss();
				}
				intoCommunity(currentItem);
			}
		});
		AlrerexUtil.setOnScrollListener(mRecordListView);
		tvLeftFunctionView.setOnClickListener(this);
		tvRightFunctionView.setOnClickListener(this);
		communityDao.addDetailDataChangeListener(this);
	}

	/**
	 * Sends the id under the "type" key, which initData reads back as communityId. No content-type
	 * extra is sent, so the new screen falls back to VIC_COMMUNITY. Finishing this instance
	 * replaces the screen instead of stacking a second copy.
	 */
	private void intoCommunity(CommunityItem currentItem) {
		Intent intent = new Intent(Application.getContext(),DetailCommunityActivity.class);
		intent.putExtra(COMMUNITY_TYPE_TAG, currentItem.getCommunityId());
		intent.putExtra(COMMUNITY_LIST, communityItems);
		if (AppInfoUtil.isComplexOrSimply())
			intent.putExtra(COMMUNITY_NAME_TAG, currentItem.getCnName());
		else
			intent.putExtra(COMMUNITY_NAME_TAG, currentItem.getEnName());
		startActivity(intent);
		DetailCommunityActivity.this.finish();
	}

	private void setupViews() {
		layout = (LinearLayout) findViewById(R.id.ppw_linlayout);
		ppw_image = (ImageView) findViewById(R.id.ppw_image);
		tvLeftFunctionView = (TextView) findViewById(R.id.tv_head_left_button);
		tvRightFunctionView = (TextView) findViewById(R.id.tv_head_right_button);
		tvCenterTextView = (TextView) findViewById(R.id.tv_head_textView);
		tvLeftFunctionView.setBackgroundResource(R.drawable.back_button_selector);
		tvRightFunctionView.setBackgroundResource(R.drawable.writer);
		mRecordListView = (XListView) findViewById(R.id.record_list);
		// Pull-load starts enabled and is turned off only by the status 2002 branch during
		// LOAD_MORE.
		mRecordListView.setPullLoadEnable(true);
		ivMessageListViewBg = (ImageView) findViewById(R.id.ivMessageListViewBg);
		initPopWindow();
	}

	private void initPopWindow() {
		// Inflated once; each PopupWindow built in onClick reuses this same view.
		view = getLayoutInflater().inflate(R.layout.community_ppw, null);
		popWindowLv = (ListView) view.findViewById(R.id.ppw_listView);
	}

	private void initData() {
		communityItems = (ArrayList<CommunityItem>) UserInfoUtil.getCommunities(this);
		communityDao = (CommunityDao) DaoFactory.createInstance(Application.getContext(), DaoType.COMMUNITY_DAO);

		Bundle mBundle = getIntent().getExtras();
		if (mBundle != null) {
			// The keys "type" and "name" match COMMUNITY_TYPE_TAG and COMMUNITY_NAME_TAG;
			// "location" is only forwarded to the publish screen.
			communityId = mBundle.getInt("type");
			communityName = mBundle.getString("name");
			location = mBundle.getString("location");
			// The content type arrives as an enum ordinal. A missing key defaults to the
			// VIC_COMMUNITY ordinal and is turned back into the enum by
			// CommunityContentType.valueOf(int).
			int type = mBundle.getInt("key_community_content_type", CommunityContentType.VIC_COMMUNITY.ordinal());
			if (mBundle.containsKey(COMMUNITY_ELITE_TAG)) {
				elite = mBundle.getInt(COMMUNITY_ELITE_TAG);
			}
			contentType = CommunityContentType.valueOf(type);
		}
		// The adapter must exist before loadDataFromDb, because its UI-thread callback uses
		// mAdapter.
		configureAdapter();
		tvCenterTextView.setText(communityName);
		loadDataFromDb();
	}

	/**
	 * Reads the top 10 cached rows on a background thread. The key is elite for ELITE and
	 * communityId for every other type. It then posts back to the UI thread, where the isFinishing
	 * check keeps a closing screen from being updated.
	 */
	private void loadDataFromDb() {
		Application.getInstance().runInBackground(new Runnable() {
			@Override
			public void run() {
				final ArrayList<MessageVO> loaded;
				if (CommunityContentType.ELITE == contentType) {
					loaded = (ArrayList<MessageVO>) communityDao.getTopCommunityMessages(
							10, contentType, elite + "");
				} else {
					loaded = (ArrayList<MessageVO>) communityDao.getTopCommunityMessages(
							10, contentType, communityId + "");
				}
				Application.getInstance().runOnUiThread(new Runnable() {

					@Override
					public void run() {
						if (!isFinishing()) {
							feedList = loaded;
							// An empty cache leaves the adapter's current list in place; the
							// network fetch below still runs.
							if (!isEmpty(feedList)) {
								mAdapter.setList(feedList);
								mAdapter.setAdapter(communityItems);
								mAdapter.notifyDataSetChanged();
							}
							loadFromWeb();
						}
					}
				});
			}
		});
	}

	/**
	 * Asks for the first page with neither sinceid nor maxid. Its NORMAL_GET_DATA result replaces
	 * both the cache and the shown list.
	 */
	protected void loadFromWeb() {
		RequestParams mParams = buildRequestParams("", "");
		getFeeds(mParams, ActionType.NORMAL_GET_DATA);
	}

	private void getFeeds(RequestParams mParams, final ActionType actionType) {
		// Every type other than VIC_COMMUNITY uses the elite endpoint.
		String apiAction = (contentType == CommunityContentType.VIC_COMMUNITY) ? "getGlobalFeeds"
				: "getEliteFeeds";
		WhisperDataPrivoder.executeNetworkApi(apiAction, mParams,
				new ResponseListener() {
					@Override
					public void onResponse(ResponseResult result) {
						// Only REFRESH and LOAD_MORE have a spinner to stop; the initial load has
						// none.
						if (ActionType.NORMAL_GET_DATA != actionType) {
							if (ActionType.REFRESH == actionType) {
								mRecordListView.stopRefresh();
							} else if (ActionType.LOAD_MORE == actionType) {
								mRecordListView.stopLoadMore();
							}
						}
						
						// The status 2000 branch casts the result to CommunityMessageResultVO.
						// elite and communityId are passed as strings so that NORMAL_GET_DATA can
						// delete the matching cached rows.
						if (result.status == 2000) {
							CommunityMessageResultVO resultVo = (CommunityMessageResultVO) result;
							setListDataByType(actionType, resultVo, elite + "", communityId + "");
						} else if (2002 == result.getStatus()) {
							// no more data to load
							if (ActionType.LOAD_MORE == actionType) {
								mRecordListView.stopLoadMore();
								mRecordListView.hideFootView();
								mRecordListView.setPullLoadEnable(false);
							}
						}
					}

					// On failure the spinners stop and the error is logged; feedList and the
					// cached rows stay as they were.
					@Override
					public void onFailure(int statusCode, String detailMessage) {
						if (ActionType.NORMAL_GET_DATA != actionType) {
							if (ActionType.REFRESH == actionType) {
								mRecordListView.stopRefresh();
							} else if (ActionType.LOAD_MORE == actionType) {
								mRecordListView.stopLoadMore();
							}
						}
						LxLog.e(LOGTAG, "-getFeeds err-" + detailMessage);
					}
				});
	}

	/**
	 * Merges one server page into both the DAO and feedList. REFRESH inserts at index 0 because
	 * the sinceid page holds newer rows, and LOAD_MORE appends. NORMAL_GET_DATA deletes the cached
	 * rows for this key, clears feedList and rebinds the adapter before storing the page. Example:
	 * 10 cached rows followed by a 10-row response leave exactly the 10 server rows.
	 */
	protected void setListDataByType(ActionType actionType, CommunityMessageResultVO resultVo, String elite, String type) {
		if (resultVo == null || resultVo.items == null || resultVo.items.item == null) {
			return;
		}

		switch (actionType) {
		case REFRESH:
			// The storage type collapses to two values: VIC_COMMUNITY stays as it is, and every
			// other type is stored as ELITE.
			communityDao.addCommunityMessages(resultVo.items.item,
					(contentType == CommunityContentType.VIC_COMMUNITY) ? CommunityContentType.VIC_COMMUNITY
							: CommunityContentType.ELITE);
			feedList.addAll(0, resultVo.items.item);
			break;
		case LOAD_MORE:
			communityDao.addCommunityMessages(resultVo.items.item,
					(contentType == CommunityContentType.VIC_COMMUNITY) ? CommunityContentType.VIC_COMMUNITY
							: CommunityContentType.ELITE);
			feedList.addAll(resultVo.items.item);
			break;
		case NORMAL_GET_DATA:
			communityDao
					.deleteCommunityMessage(contentType, elite, type);
			feedList.clear();
			mAdapter.setList(feedList);
			mAdapter.setAdapter(communityItems);

			communityDao.addCommunityMessages(resultVo.items.item,
					(contentType == CommunityContentType.VIC_COMMUNITY) ? CommunityContentType.VIC_COMMUNITY
							: CommunityContentType.ELITE);
			feedList.addAll(resultVo.items.item);
			break;
		default:
			break;
		}

		mAdapter.notifyDataSetChanged();
	}

	/**
	 * Non-ELITE requests carry "type" and ELITE requests carry "elite". The count of 10 matches
	 * the DAO page size, and an empty sinceId or maxId is left out. Example: a refresh whose first
	 * row id is "123" sends v, type, count=10 and sinceid=123.
	 */
	protected RequestParams buildRequestParams(String sinceId, String maxId) {
		RequestParams mParams = new RequestParams(Application.getContext());
		mParams.put("v", "2.2");
		if (contentType != CommunityContentType.ELITE) {
			mParams.put("type", communityId + "");
		} else {
			mParams.put("elite", elite + "");
		}
		mParams.put("count", "10");
		if (!TextUtils.isEmpty(sinceId)) {
			mParams.put("sinceid", sinceId);
		}

		if (!TextUtils.isEmpty(maxId)) {
			mParams.put("maxid", maxId);
		}
		return mParams;
	}

	private void configureAdapter() {
		if (contentType == CommunityContentType.ELITE) {
			mAdapter = new CommunityMessageAdapter(this,
					CommunityMessageAdapter.TYPE_ELITE);
		} else {
			mAdapter = new CommunityMessageAdapter(this,
					CommunityMessageAdapter.TYPE_COMMUNITY);
		}
		mAdapter.setAdapter(communityItems);
		mAdapter.setList(feedList);
		mAdapter.setCommunityType(getIntent().getIntExtra(
				COMMUNITY_TYPE_TAG, 888));
		mRecordListView.setAdapter(mAdapter);
	}

	/**
	 * Treats null the same as an empty list.
	 */
	private boolean isEmpty(List<MessageVO> result) {
		if (result == null || result.size() == 0) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregisters so the DAO no longer calls onDataChanged on a destroyed screen.
		communityDao.removeDetailDataChangeListener(this);
	}

	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();
	}

	@Override
	public void onRefresh() {
		if (!AlrerexUtil.isNetworkAvailable(Application.getContext())) {
			toast(getString(R.string.network_unwork));
			mRecordListView.stopRefresh();
		} else {
			loadTheLatestData();
		}
	}

	private void loadTheLatestData() {
		// The first row holds the newest feed id, used as sinceid. With no rows it reloads from
		// the cache and stops the spinner at once while that load continues in the background.
		if (feedList != null && feedList.size() > 0) {
			getFeeds(buildRequestParams(feedList.get(0).getFeedId(), ""),
					ActionType.REFRESH);
		} else {
			loadDataFromDb();
			mRecordListView.stopRefresh();
		}
	}

	@Override
	public void onLoadMore() {
		// With rows present the cache is paged first. With none, a full reload runs if the network
		// is available.
		if (feedList.size() > 0) {
			loadMoreDataFromDb();
		} else {
			if (!AlrerexUtil.isNetworkAvailable(Application.getContext())) {
				toast(getString(R.string.network_unwork));
				mRecordListView.stopLoadMore();
			} else {
				loadDataFromDb();
				mRecordListView.stopLoadMore();
			}
		}

	}

	/**
	 * Written in doInBackground and read in onPostExecute of the load-more task.
	 */
	private List<MessageVO> moreData = new ArrayList<MessageVO>();

	private void loadMoreDataFromDb() {
		new AsyncTask<Void, Void, Void>() {

			@Override
			protected Void doInBackground(Void... params) {
				if (CommunityContentType.ELITE == contentType) {
					// Pages the cache below the id of the last shown row, 10 rows at a time, using
					// the same key choice as loadDataFromDb.
					moreData = communityDao.getBottomCommunityMessages(
							feedList.get(feedList.size() - 1).getFeedId(),
							10, contentType,
							elite + "");
				} else {
					moreData = communityDao.getBottomCommunityMessages(
							feedList.get(feedList.size() - 1).getFeedId(),
							10, contentType,
							communityId + "");
				}
				return null;
			}

			protected void onPostExecute(Void result) {
				// When the cache is used up, this asks the server with maxid set to the last row
				// id; offline it only stops the spinner.
				if (isEmpty(moreData)) {
					if (!AlrerexUtil
							.isNetworkAvailable(DetailCommunityActivity.this)) {
						mRecordListView.stopLoadMore();
					} else {
						getFeeds(
								buildRequestParams("",
										feedList.get(feedList.size() - 1)
												.getFeedId()),
								ActionType.LOAD_MORE);
					}
				} else {
					mRecordListView.stopLoadMore();

					// A cache hit is appended without any network call.
					feedList.addAll(moreData);
					mAdapter.notifyDataSetChanged();

				}
			};

		}.execute();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request codes 19 and 521 both swap in the edited message that has the same feed id and
		// store it through the DAO; the 19 branch breaks out of its loop and the 521 branch
		// returns.
		if (RESULT_OK == resultCode
				&& 19 == requestCode) {
			if (data != null) {
				if (data.getExtras().containsKey("newMessage")) {
					MessageVO newMessage = (MessageVO) data.getExtras()
							.getSerializable("newMessage");
					// Linear scan by feed id; only the first match is replaced.
					int j = feedList.size();
					for (int i = 0; i < j; i++) {
						if (newMessage.getFeedId().equals(
								feedList.get(i).getFeedId())) {
							if (newMessage != null) {
								communityDao
										.addCommunityMessage(newMessage, contentType);
								feedList.set(i, newMessage);
							}
							mAdapter.notifyDataSetChanged();
							break;
						}
					}
				}
			}
		}
		if (RESULT_OK == resultCode
				&& 521 == requestCode) {
			if (data != null) {
				if (data.getExtras().containsKey("newMessage")) {
					MessageVO newMessage = (MessageVO) data.getExtras()
							.getSerializable("newMessage");
					int j = feedList.size();
					for (int i = 0; i < j; i++) {
						if (newMessage.getFeedId().equals(
								feedList.get(i).getFeedId())) {
							if (newMessage != null) {
								communityDao
										.addCommunityMessage(newMessage, contentType);
								feedList.set(i, newMessage);
							}
							mAdapter.notifyDataSetChanged();
							return;
						}
					}
				}
			}
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_head_left_button:
			this.finish();
			break;
		case R.id.tv_head_right_button:
			toSendMsg();
			break;
		case R.id.ppw_image:
			if (adapter == null) {
				adapter = new MyAdapter();
			}
			popWindowLv.setSelected(false);
			adapter.setList(communityItems);
			popWindowLv.setAdapter(adapter);
			// With COMPLEX_UNIT_PX the value passes through unchanged, so the popup is 642 pixels
			// tall at any density.
			float height = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX,
					642f, getResources().getDisplayMetrics());
			// The popup is as wide as the header layout. A focusable popup with a background
			// drawable can be dismissed by touching outside it.
			mPopupWindow = new PopupWindow(view,layout.getWidth(), (int) height, true);
			mPopupWindow.setBackgroundDrawable(new ColorDrawable());
			mPopupWindow.setOnDismissListener(new OnDismissListener() {
				@Override
				public void onDismiss() {
					// Restores the arrow icon whenever the popup closes, whether by selection or
					// by an outside tap.
					ppw_image.setImageResource(R.drawable.down);
				}
			});
			mPopupWindow.setFocusable(true);
			mPopupWindow.showAsDropDown(layout, 0, 10);
			break;
		}
		
		// Every click is passed on to the base class after the local handling.
		super.onClick(v);
	}

	/**
	 * Registers this screen with GloableConfig and opens the publish screen with the current
	 * community id, location and community list, using request code 17.
	 */
	private void toSendMsg() {
		GloableConfig.addPublishActivity(this);
		Intent intent = new Intent(this, PublishNewsActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra(COMMUNITY_TYPE_TAG, communityId);
		intent.putExtra("location", location);
		intent.putExtra(COMMUNITY_LIST, communityItems);
		startActivityForResult(intent, 17);
	}

	/**
	 * Selects which spinner to stop and how a server page is merged into feedList.
	 */
	private enum ActionType {
		REFRESH, LOAD_MORE, NORMAL_GET_DATA
	}

	/**
	 * DAO callback: clears the shown rows, then reloads from the cache, and that reload fetches
	 * the first page again.
	 */
	@Override
	public void onDataChanged() {
		if (!isEmpty(feedList)) {
			feedList.clear();
			mAdapter.notifyDataSetChanged();
		}
		loadDataFromDb();
	}
	
	/**
	 * Popup rows for community selection. Being static with an application-context inflater, it
	 * holds no reference to the activity.
	 */
	private static class MyAdapter extends BaseAdapter {
		List<CommunityItem> list = new ArrayList<CommunityItem>();
		private LayoutInflater inflater = (LayoutInflater) Application.getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		public MyAdapter() {
		}

		public void setList(List<CommunityItem> list) {
			// A null list becomes an empty list, so getCount and getItem never read null.
			this.list = (list == null) ? new ArrayList<CommunityItem>() : list;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Inflates a new row on every call without reusing convertView. The label is the
			// Chinese name or getName, depending on AppInfoUtil.isComplexOrSimply.
			View view = inflater.inflate(R.layout.ppw_item, null);
			TextView textView = (TextView) view.findViewById(R.id.typetv);
			if (AppInfoUtil.isComplexOrSimply())
				textView.setText(list.get(position).getCnName());
			else
				textView.setText(list.get(position).getName());
			return view;
		}
	}

}
