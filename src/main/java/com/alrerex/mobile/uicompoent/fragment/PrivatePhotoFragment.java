/*
 * Shows the user's collected picture messages in a paged list, grouped by day, with a mode for
 * selecting and deleting several at once. Pages are requested from CollectionMessageManager, and a
 * background task walks each page in the order received to build a flat row list in which each
 * picture group is followed by its day's time line row. The fields mGridViewVos, msgItems and
 * lastMessage are shared by the first load, load more and the grouping task. lastMessage supplies
 * the collection time from which the next page is requested. Deleting sends each child adapter's
 * selected messages to the manager and removes them from memory when the request succeeds.
 */
package com.alrerex.mobile.uicompoent.fragment;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alrerex.mobile.R;
import com.alrerex.mobile.activity.PrivateSpaceActivity;
import com.alrerex.mobile.common.LxLog;
import com.alrerex.mobile.dataprovider.entity.CollectMsgResult;
import com.alrerex.mobile.dataprovider.entity.CollectionMessage;
import com.alrerex.mobile.dataprovider.entity.MsgType;
import com.alrerex.mobile.uicompoent.adpter.PrivatePhotoListViewAdapter;
import com.alrerex.mobile.uicompoent.view.customwidget.XListView;
import com.alrerex.mobile.util.CollectionMessageManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import roboguice.inject.InjectView;

/**
 * Registers with the host activity's right-button listeners so that button toggles delete mode,
 * and listens to the list so that pulling up at the footer loads the next page.
 */
public class PrivatePhotoFragment extends LxBaseFragment implements PrivateSpaceActivity.onRightFunctionClickListener, XListView.IXListViewListener {
	String FRAGMENT_TAG = getClass().getSimpleName();
	
	@InjectView(R.id.pri_photo_listview)
	private XListView mListView;
	
	@InjectView(R.id.pri_photo_bottom_layout)
	private View bottomView;
	
	@InjectView(R.id.pri_photo_del_tv)
	private TextView delTv;
	
	@InjectView(R.id.pri_photo_download_tophone_tv)
	private TextView downloadToPhoneTv;
	
	@InjectView(R.id.loadBar)
	private View loadView;
	
	private PrivatePhotoListViewAdapter mAdapter;
	
	/**
	 * Day key: two messages share a group only when their collection times format to the same
	 * string in the default time zone.
	 */
	SimpleDateFormat mFormat = new SimpleDateFormat("yyyy-MM-dd",Locale.getDefault());
	/**
	 * Last message of the most recently closed group; its collection time is the cursor for load
	 * more, and while it is null load more just stops.
	 */
	private CollectionMessage lastMessage;
	
	/**
	 * One list row: a PICTURE row whose imgs holds one day's messages, or a TIME_LINE row whose
	 * timeLine holds that day's string.
	 */
	public class GridViewItemVo{
		public String toString() {
			return "imgs-"+imgs+"-msgType-"+msgType+"-timeLine-"+timeLine;
		}
		private List<CollectionMessage> imgs;
		private MsgType msgType;
		private String timeLine;
		public List<CollectionMessage> getImgs() {
			return imgs;
		}
		public void setImgs(List<CollectionMessage> imgs) {
			this.imgs = imgs;
		}
		public MsgType getMsgType() {
			return msgType;
		}
		public void setMsgType(MsgType msgType) {
			this.msgType = msgType;
		}
		public String getTimeLine() {
			return timeLine;
		}
		public void setTimeLine(String timeLine) {
			this.timeLine = timeLine;
		}
	}
	
	/**
	 * After grouping, each picture row is directly followed by its time line row, for example
	 * [pics A, line A, pics B, line B].
	 */
	private List<GridViewItemVo> mGridViewVos;
	public enum LoadType{
		LOAD_MORE,NORMAL;
	}
	private void initData() {
		mGridViewVos = new ArrayList<GridViewItemVo>();
		configureAdapter();
	}
	
	@Override
	public void onResume() {
		// Loads only when no rows exist yet, so returning to the fragment keeps pages already
		// shown.
		if(mGridViewVos == null || mGridViewVos.size() == 0)
		{
			loadMsgData();
		}
		super.onResume();
	}
	/**
	 * Group currently being filled; addTimeLineAndVo sets it to null, and the null checks below
	 * then start a fresh list.
	 */
	private List<CollectionMessage> msgItems = new ArrayList<CollectionMessage>();
	private void loadMsgData() {
		loadView.setVisibility(View.VISIBLE);
		if(mGridViewVos!=null){
			mGridViewVos.clear();
		}
		if(msgItems != null)
		{
			msgItems.clear();
		}
		
		CollectionMessageManager.requestCollectionMessage(0, MsgType.PICTURE,
				new CollectionMessageManager.OnMsgLoadFinishedListener() {//异步获取数据
					
					@Override
					public void onLoadFinished(long maxCollectionTime, MsgType type, List<CollectionMessage> results) {
						if(results == null || results.size() == 0)
						{
							mListView.hideFootView();
						}
						// Runs even on an empty result; the task then returns at once, and
						// onPostExecute still hides the loading bar and hands the cleared rows to
						// the adapter.
						insertTimeLines(null, results,LoadType.NORMAL);
						
					}
				},true);
	}
	
	/**
	 * beforeMsgTime is the day of the last message already shown, or null on first load, in which
	 * case the first new message's own day is the starting day.
	 */
	protected void insertTimeLines( final String beforeMsgTime,final List<CollectionMessage> picMsgItems,final LoadType loadType) {
		
		new AsyncTask<Void, Void, Void>() {

			@Override
			protected Void doInBackground(Void... params) {
				if(picMsgItems == null ||picMsgItems.size() == 0)
				{
					return null;
				}
				String prevMsgTime;
				if(beforeMsgTime == null)
				{
					prevMsgTime = mFormat.format(new Date(picMsgItems.get(0).getMsgCollectionTime()));//第一条的时间
				}
				else {
					prevMsgTime = beforeMsgTime;
				}
				
				// Example with days A, A, B and no beforeMsgTime: i=0 and i=1 match and are added,
				// i=2 differs so the A group is closed under A, a new list starts with B, and
				// being last it is closed too, giving [pics(2) A, line A, pics(1) B, line B].
				for (int i = 0; i < picMsgItems.size(); i++) {
					String currentMsgTime = mFormat.format(new Date(picMsgItems.get(i).getMsgCollectionTime()));
					if(!currentMsgTime.equals(prevMsgTime))//不相等
					{
						if(i!=0)//不是第一条
						{
							addTimeLineAndVo(prevMsgTime);
							//开始新一天的分组
							msgItems = new ArrayList<CollectionMessage>();
							msgItems.add(picMsgItems.get(i));
							if(i == picMsgItems.size()-1)
							{
								addTimeLineAndVo(currentMsgTime);
							}
						}
						else//是第一条
						{
							// At i=0 msgItems is normally null after the previous page closed its
							// group, so a new list is made here.
							if(msgItems == null)
							{
								msgItems = new ArrayList<CollectionMessage>();
							}
							msgItems.add(picMsgItems.get(i));//不同直接add，即添加本天的第一条
							if(i == picMsgItems.size()-1)
							{
								addTimeLineAndVo(currentMsgTime);
							}
						}
					}
					else //相等  (要考虑第一条相等（partion）)
					{
						// On load more, when the first new message falls on the same day as the
						// last shown one, that day's group is reopened: the trailing time line row
						// and the picture row before it are removed, and their list keeps growing
						// so the day is re-added once at the end.
						if(i == 0 && loadType == LoadType.LOAD_MORE)
						{
							mGridViewVos.remove(mGridViewVos.size()-1);//去除时间处
							msgItems = mGridViewVos.get(mGridViewVos.size()-1).getImgs();//列表中最后一个
							mGridViewVos.remove(mGridViewVos.size()-1);//分界线前面一条
							if(msgItems != null)
							{
								msgItems.add(picMsgItems.get(i));
							}
							// If this is the only new message the reopened group is closed now;
							// otherwise a later day change or the last index closes it.
							if(i == picMsgItems.size()-1)//总长度大于1的话也不会使用这种方式
							{
								addTimeLineAndVo(prevMsgTime);
							}
						}
						else{
							if(msgItems == null)
							{
								msgItems = new ArrayList<CollectionMessage>();
							}
							msgItems.add(picMsgItems.get(i));
							if(i == picMsgItems.size()-1)//最后一个
							{
								addTimeLineAndVo(currentMsgTime);
							}
						}
					}
					// Each message is compared only with the one just before it.
					prevMsgTime = currentMsgTime;
				}
				return null;
			}
			@Override
			protected void onPostExecute(Void result) {
				loadView.setVisibility(View.GONE);
				// The adapter gets a new list of the same rows, so adding or removing rows in
				// mGridViewVos later does not alter the list it holds.
				mAdapter.setMsgItems(new ArrayList<GridViewItemVo>(mGridViewVos));
				mAdapter.notifyDataSetChanged();
				
			}
		}.execute();
	}
	/**
	 * Expects msgItems to hold at least one message, because its last element becomes lastMessage
	 * before the time line row is appended.
	 */
	private void addTimeLineAndVo(String currentMsgTime) {
		GridViewItemVo mImgVo = new GridViewItemVo();
		mImgVo.setImgs(msgItems);
		mImgVo.setMsgType(MsgType.PICTURE);
		mGridViewVos.add(mImgVo);
		lastMessage = msgItems.get(msgItems.size()-1);
		msgItems = null;
		GridViewItemVo mGridViewVo = new GridViewItemVo();
		mGridViewVo.msgType = MsgType.TIME_LINE;
		mGridViewVo.timeLine= currentMsgTime;
		mGridViewVos.add(mGridViewVo);
	}
	private void configureAdapter() {
		// Starts with no rows; they arrive through setMsgItems after each grouping pass.
		mAdapter = new PrivatePhotoListViewAdapter(getActivity(),null);
		mListView.setAdapter(mAdapter);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Only a PrivateSpaceActivity with a non-null listener list can route its right button
		// here.
		if(activity instanceof PrivateSpaceActivity)
		{
			List<PrivateSpaceActivity.onRightFunctionClickListener> mRightListeners = ((PrivateSpaceActivity)activity).getmRightClickListeners();
			if(mRightListeners != null)
			{
				mRightListeners.add(this);
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		LxLog.i(FRAGMENT_TAG, "onCreate");
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.private_photo_layout, null);
		return rootView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// The adapter is created in initData before listeners are set, and mGridViewVos must exist
		// before onResume loads data.
		setupViews();
		initData();
		setupListeners();
	}

	private void setupListeners() {
		delTv.setOnClickListener(mClickListener);
		downloadToPhoneTv.setOnClickListener(mClickListener);
		mListView.setXListViewListener(this);
	}

	View.OnClickListener mClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Only the delete button is acted on; the download button reaches the default branch.
			switch (v.getId()) {
			case R.id.pri_photo_del_tv:
				doDelPhoto();
				break;

			default:
				break;
			}
		}

	};
	private void setupViews() {
		mListView.setPullLoadEnable(true);
		mListView.setPullRefreshEnable(false);
	}

	@Override
	public void onRightFunctionClick() {
		intoMutiDelPattern();
	}

	private void intoMutiDelPattern() {
		// Bottom bar and adapter mode flip together, so a second call restores both.
		bottomView.setVisibility(bottomView.getVisibility()==View.VISIBLE?View.GONE:View.VISIBLE);
		mAdapter.setMutiDelPattern(!mAdapter.isMutiDelPattern());
		mAdapter.notifyDataSetChanged();
	}

	protected void doDelPhoto() {
		loadView.setVisibility(View.VISIBLE);
		new AsyncTask<Void, Void, Void>() {

			@Override
			protected Void doInBackground(Void... params) {
				// Each child adapter's selected messages, keyed by position, and its message list
				// go to delMsgs, which sends a separate delete request per child.
				for (int i = 0; i < mAdapter.getmGvAdapters().size(); i++) {
					SparseArray<CollectionMessage> toDelMsgs = mAdapter.getmGvAdapters().get(i).getToDelMsgs();
					List<CollectionMessage> msgItems = mAdapter.getmGvAdapters().get(i).getMsgItems();
					delMsgs(toDelMsgs,msgItems);
				}
				return null;
			}
			@Override
			protected void onPostExecute(Void result) {
				// With child adapters present the loading bar is left to each delete callback to
				// hide.
				if(mAdapter.getmGvAdapters().size() == 0)
				{
					loadView.setVisibility(View.GONE);
				}
				mAdapter.notifyDataSetChanged();
			}
		}.execute();
	}

	private void delMsgs(final SparseArray<CollectionMessage> toDelMsgs,
			final List<CollectionMessage> msgItems) {
		List<CollectMsgResult.MsgIdItem> msgIdItems = buildMsgIdItems(toDelMsgs);
		CollectionMessageManager.requestDeleteMsg(msgIdItems,new CollectionMessageManager.OnMsgDeleteListener() {
			@Override
			public void onDeleted(boolean result,List<CollectMsgResult.MsgIdItem> idItems) {
				// Runs per request whether or not the delete succeeded, hiding both bars and
				// leaving delete mode.
				bottomView.setVisibility(View.GONE);
				loadView.setVisibility(View.GONE);
				//从内存中删除
				if(result)
				{
					removeMsgs(toDelMsgs, msgItems);
				}
				mAdapter.setMutiDelPattern(false);
				mAdapter.notifyDataSetChanged();
			}
		});
	}

	private void removeMsgs(SparseArray<CollectionMessage> toDelMsgs, List<CollectionMessage> msgItems) {
		// Entries are removed by object, not position; keys not below the list size are skipped,
		// so keys 1 and 3 in a four-item list both go.
		for(int j = toDelMsgs.size()-1;j>=0;j--)
		{
			int index = toDelMsgs.keyAt(j);
			if(msgItems != null && msgItems.size()>index)
			{
				msgItems.remove(toDelMsgs.get(index));
			}
		}
	}

	/**
	 * One id item per selected message, pairing its local id as a string with its collect id; an
	 * empty selection yields an empty list.
	 */
	private List<CollectMsgResult.MsgIdItem> buildMsgIdItems(SparseArray<CollectionMessage> msgItems) {
		List<CollectMsgResult.MsgIdItem> msgIdItems = new ArrayList<CollectMsgResult.MsgIdItem>();
		for (int i = 0; i < msgItems.size(); i++) {
			int index = msgItems.keyAt(i);
			CollectMsgResult.MsgIdItem item = new CollectMsgResult.MsgIdItem();
			item.setLocalid(String.valueOf(msgItems.get(index).getId()));
			item.setCollectid(msgItems.get(index).getMessageid());
			msgIdItems.add(item);
		}
		return msgIdItems;
	}

	/**
	 * Pull to refresh is disabled in setupViews, so nothing is done here.
	 */
	@Override
	public void onRefresh() {
		
	}

	@Override
	public void onLoadMore() {
		loadMoreData();
	}

	private void loadMoreData() {
		// Held in a final local because the callback needs this message's time even if grouping
		// changes lastMessage meanwhile.
		final CollectionMessage lastMsgItem = lastMessage;
		if (lastMsgItem == null) {
			mListView.stopLoadMore();
			return;
		}
		
		CollectionMessageManager.requestCollectionMessage(lastMsgItem.getMsgCollectionTime(), MsgType.PICTURE,
				new CollectionMessageManager.OnMsgLoadFinishedListener() {//异步获取数据
					
					@Override
					public void onLoadFinished(long maxCollectionTime, MsgType type, List<CollectionMessage> results) {
						// The footer stops loading first; an empty page hides it and leaves the
						// current rows unchanged.
						mListView.stopLoadMore();
						if(results == null || results.size() == 0)
						{
							mListView.hideFootView();
							return;
						}
						// Passing the last shown day lets grouping detect a day that continues
						// across pages.
						String lastMsgTimeFormat = mFormat.format(new Date(lastMsgItem.getMsgCollectionTime()));
						insertTimeLines(lastMsgTimeFormat,results,LoadType.LOAD_MORE);
					}
				},true);
	}
}
