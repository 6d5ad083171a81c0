/*
 * Shows one user's collected messages, filtered as all, text-only or voice-only, in a paged list
 * with day dividers and a multi-select delete mode. A first-page request replaces the list for the
 * returned type and empties the other two, so normally only the shown type holds data.
 * Pull-to-load-more appends the page that follows the last shown message. Deleting sends the
 * selected ids to the server and, on success, removes them locally by id. Every server answer ends
 * by giving the adapter the list for mContentType and calling notifyDataSetChanged.
 */
package com.alrerex.mobile.uicompoent.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;

import com.alrerex.mobile.R;
import com.alrerex.mobile.activity.PrivateSpaceActivity;
import com.alrerex.mobile.activity.PrivateSpaceActivity.onRightFunctionClickListener;
import com.alrerex.mobile.common.GlobalVar;
import com.alrerex.mobile.dataprovider.entity.CollectMsgResult.MsgIdItem;
import com.alrerex.mobile.dataprovider.entity.CollectionMessage;
import com.alrerex.mobile.dataprovider.entity.MsgType;
import com.alrerex.mobile.uicompoent.adpter.PrivateSpaceAdapter;
import com.alrerex.mobile.uicompoent.view.customwidget.XListView;
import com.alrerex.mobile.uicompoent.view.customwidget.XListView.IXListViewListener;
import com.alrerex.mobile.util.CollectionMessageManager;
import com.alrerex.mobile.util.CollectionMessageManager.OnMsgDeleteListener;
import com.alrerex.mobile.util.CollectionMessageManager.OnMsgLoadFinishedListener;
import com.alrerex.mobile.util.AlrerexCoreUiHelper;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import roboguice.inject.InjectView;

/**
 * Serves as the host activity's right-button callback, which toggles multi-delete, and as the
 * list's pull callback, which pages.
 */
public class PrivateSpaceFragment extends LxBaseFragment implements
		onRightFunctionClickListener, IXListViewListener {

	public String FRAGMENT_TAG = getClass().getSimpleName();

	@InjectView(R.id.pri_chat_record_listview)
	private XListView mListView;

	@InjectView(R.id.pri_space_del_layout)
	private View bottomLayout;

	@InjectView(R.id.pri_space_empty_iv)
	private View emptyView;

	private PrivateSpaceAdapter mAdapter;

	/**
	 * Bundle key under which getInstance stores the ContentType and initData reads it back.
	 */
	public final static String CONTNET_TYPE = "content_type";

	private ContentType mContentType;

	/**
	 * Day-only, default-locale format; two times count as the same day exactly when their
	 * formatted strings are equal.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd",
			Locale.getDefault());

	/**
	 * Each of the three lists is null until its type first loads, and holds messages plus inserted
	 * TIME_LINE divider items.
	 */
	private List<CollectionMessage> allMsgItems;

	private List<CollectionMessage> textMsgItems;

	private List<CollectionMessage> voiceMsgItems;

	@InjectView(R.id.loadBar)
	private View loadView;

	OnClickListener mClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.pri_space_del_layout:
				doDelChatRecord();
				break;
			}
		}
	};

	/**
	 * Stored in the arguments Bundle through putSerializable.
	 */
	public enum ContentType implements Serializable {
		TYPE_ALL, TYPE_PRI_MSG, TYPE_PRI_VOICE;
	}

	/**
	 * Expects arguments holding CONTNET_TYPE, as set by getInstance; creates the adapter that
	 * onResume and the delete flow use later.
	 */
	private void initData() {
		mContentType = (ContentType) getArguments().getSerializable(
				CONTNET_TYPE);

		configureAdapter();
	}

	private void configureAdapter() {

		mAdapter = new PrivateSpaceAdapter(getActivity());
	}

	/**
	 * 
	 * @desc Shows the loading state and requests the first page for the given type
	 * 
	 * @param type
	 * 
	 */
	private void loadDataByContentType(ContentType type) {

		// The footer and spinner shown here are reset in the load callback, which hides loadView
		// and hides the footer on an empty page.
		mListView.showFootView();

		loadView.setVisibility(View.VISIBLE);

		switch (type) {
		case TYPE_ALL:

			// Max collection time 0 is what every first-page request passes; a null type stands
			// for all types and later fills allMsgItems.
			requestCollectionMsg(0, null);
			break;

		case TYPE_PRI_MSG:

			requestCollectionMsg(0, MsgType.TEXT);
			break;

		case TYPE_PRI_VOICE:

			requestCollectionMsg(0, MsgType.AUDIO);
			break;
		}

	}

	/**
	 * Clears in place, so an adapter holding the same list reference sees it empty too; null is
	 * ignored.
	 */
	protected void clearOtherList(List<CollectionMessage> msgItems) {
		if (msgItems != null) {
			msgItems.clear();
		}
	}

	/**
	 * 
	 * @desc Gives the adapter the list that belongs to the given content type
	 * 
	 * @param type
	 * 
	 */
	protected void setAdapterDataByType(ContentType type) {

		// Passes the list reference itself, which may still be null if that type never loaded.
		switch (type) {
		case TYPE_ALL:

			mAdapter.setMsgItems(allMsgItems);

			break;

		case TYPE_PRI_MSG:

			mAdapter.setMsgItems(textMsgItems);

			break;

		case TYPE_PRI_VOICE:

			mAdapter.setMsgItems(voiceMsgItems);

			break;
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Inflated with no parent, so the layout's root layout_ attributes are not applied.
		View rootView = inflater.inflate(R.layout.pri_space_fragment_layout,
				null);

		return rootView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {

		super.onViewCreated(view, savedInstanceState);

		// initData runs first so mAdapter exists before onResume needs it.
		initData();

		setupViews();

		setupListeners();
	}

	private void setupListeners() {

		bottomLayout.setOnClickListener(mClickListener);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		// Hands the activity a fresh list whose only entry is this fragment; other activities get
		// no registration.
		if (activity instanceof PrivateSpaceActivity) {

			List<onRightFunctionClickListener> mRightFunctionClickListeners = new ArrayList<onRightFunctionClickListener>();

			mRightFunctionClickListeners.add(this);

			((PrivateSpaceActivity) activity)
					.setmRightClickListeners(mRightFunctionClickListeners);
		}
	}

	/**
	 * Keys are adapter positions, values the selected messages; set by doDelChatRecord and read by
	 * removeListData.
	 */
	SparseArray<CollectionMessage> toDelMsgPositionMap;

	protected void doDelChatRecord() {

		loadView.setVisibility(View.VISIBLE);

		// The selection map is kept in a field because removeListData reads it later, when the
		// server has answered.
		toDelMsgPositionMap = mAdapter.getToDelMsgPositionMap();

		// An empty selection still produces an empty id list and a request.
		List<MsgIdItem> idItems = buildDelItemList(toDelMsgPositionMap);

		CollectionMessageManager.requestDeleteMsg(idItems,
				new OnMsgDeleteListener() {

					@Override
					public void onDeleted(boolean isSuccess,
							List<MsgIdItem> msgIdItems) {

						// Local lists change only on success; either way the selection is cleared,
						// multi-delete ends and the bar and spinner hide.
						if (isSuccess) {
							removeListData();
						}

						mAdapter.getSelectedPositionMap().clear();

						mAdapter.setMutiDelPattern(false);

						setAdapterDataByType(mContentType);

						bottomLayout.setVisibility(View.GONE);

						mAdapter.notifyDataSetChanged();

						loadView.setVisibility(View.GONE);
					}

				});

	}

	/**
	 * 
	 * @desc Removes the deleted messages from the current list, before the list is redrawn
	 * 
	 */
	protected void removeListData() {
		// Removes by message id, not by position, so earlier removals shifting indexes do no harm:
		// with positions 2 and 5 selected, removing 2 moves the other message to 4, but the id
		// lookup still finds it.
		for (int i = 0; i < toDelMsgPositionMap.size(); i++) {
			int position = toDelMsgPositionMap.keyAt(i);
			delListDataByType(mContentType,
					toDelMsgPositionMap.get(position));
		}

	}

	/**
	 * 
	 * @desc Builds the id list for the delete request
	 * 
	 * @param toDelMsgPosition
	 * 
	 * @return
	 * 
	 */
	protected List<MsgIdItem> buildDelItemList(
			SparseArray<CollectionMessage> toDelMsgPosition) {

		// Each entry pairs the message's numeric id, as a string, with its message id.
		List<MsgIdItem> msgIdItems = new ArrayList<MsgIdItem>();

		for (int i = 0; i < toDelMsgPosition.size(); i++) {
			int position = toDelMsgPosition.keyAt(i);

			MsgIdItem msgIdItem = CollectionMessageManager.buildMsgItem(String
					.valueOf(toDelMsgPosition.get(position).getId()),
					toDelMsgPosition.get(position).getMessageid());

			msgIdItems.add(msgIdItem);
		}

		return msgIdItems;
	}

	/**
	 * 
	 * @desc Removes a message from the list of the given content type
	 * 
	 * @param type
	 * 
	 * @param message
	 * 
	 */
	protected void delListDataByType(ContentType type,
			CollectionMessage message) {

		// The message id is the match key for removeMsg.
		long id = message.getId();

		switch (type) {
		case TYPE_ALL:
			removeMsg(allMsgItems, id);
			break;

		case TYPE_PRI_MSG:
			removeMsg(textMsgItems, id);
			break;

		case TYPE_PRI_VOICE:

			removeMsg(voiceMsgItems, id);
			break;
		}

	}

	/**
	 * Removes only the first item whose id matches, then stops; with no match the list is
	 * unchanged.
	 */
	private void removeMsg(List<CollectionMessage> msgItems, long delCollectiontime) {

		for (int i = 0; i < msgItems.size(); i++) {

			if (delCollectiontime == msgItems.get(i).getId()) {
				msgItems.remove(i);
				// A day divider left with no message under it goes too; else, last in the list, it
				// would page the next load from time 0.
				if (i > 0 && msgItems.get(i - 1).getMsgType() == MsgType.TIME_LINE
						&& (i == msgItems.size() || msgItems.get(i).getMsgType() == MsgType.TIME_LINE)) {
					// Example: [T1, a, T2, b], deleting a at i=1 leaves [T1, T2, b]; T1 at i-1 is
					// now followed by T2, so it goes, giving [T2, b].
					msgItems.remove(i - 1);
				}
				break;
			}

		}

	}

	@SuppressLint("NewApi")
	private void setupViews() {

		// Paging is by pull-up only; pull-to-refresh is off, which is why onRefresh does nothing.
		mListView.setPullLoadEnable(true);

		mListView.setPullRefreshEnable(false);

		mListView.setXListViewListener(this);

		// 179 of 255 makes the delete bar's background about 70 percent opaque.
		bottomLayout.getBackground().setAlpha(179);

	}

	/**
	 * 
	 * @desc Switches the shown content type and reloads its data
	 * 
	 */
	public void changeTypeShow(ContentType type) {

		setCurrentType(type);

		bottomLayout.setVisibility(View.GONE);

		mAdapter.getSelectedPositionMap().clear();

		mAdapter.setMsgItems(null);

		mAdapter.setMutiDelPattern(false);

		mAdapter.notifyDataSetChanged();

		clearOtherList(allMsgItems);

		clearOtherList(voiceMsgItems);

		clearOtherList(textMsgItems);

		loadDataByContentType(type);

	}

	public ContentType getCurrentType() {
		return mContentType;
	}

	public void setCurrentType(ContentType mContentType) {
		this.mContentType = mContentType;
	}

	@Override
	public void onRightFunctionClick() {

		intoMutiDelPattern();
	}

	/**
	 * Toggles the mode; the delete bar is visible exactly while the adapter is in multi-delete
	 * mode.
	 */
	private void intoMutiDelPattern() {
		mAdapter.setMutiDelPattern(!mAdapter.isMutiDelPattern());

		bottomLayout.setVisibility(!mAdapter.isMutiDelPattern() ? View.GONE
				: View.VISIBLE);

		mAdapter.notifyDataSetChanged();
	}

	/**
	 * Builds the fragment with its ContentType in the arguments, which initData requires.
	 */
	public static PrivateSpaceFragment getInstance(ContentType type) {

		PrivateSpaceFragment mFragment = new PrivateSpaceFragment();

		Bundle mBundle = new Bundle();

		mBundle.putSerializable(PrivateSpaceFragment.CONTNET_TYPE, type);

		mFragment.setArguments(mBundle);

		return mFragment;

	}

	@Override
	public void onRefresh() {

	}

	@Override
	public void onLoadMore() {

		loadMoreData(mContentType);
	}

	/**
	 * 
	 * @desc Loads the next page after the last message of the current list
	 * 
	 * @param type
	 * 
	 */
	private void loadMoreData(ContentType type) {

		CollectionMessage lastMsgItem = getLastMessage(type);

		if (lastMsgItem != null) {

			switch (type) {
			case TYPE_ALL:

				requestMoreCollectMsg(lastMsgItem.getMsgCollectionTime(), null);
				break;

			case TYPE_PRI_MSG:

				requestMoreCollectMsg(lastMsgItem.getMsgCollectionTime(),
						MsgType.TEXT);
				break;

			case TYPE_PRI_VOICE:

				requestMoreCollectMsg(lastMsgItem.getMsgCollectionTime(),
						MsgType.AUDIO);
				break;
			}

		}

	}

	/**
	 * 
	 * @desc Requests the page of messages collected before the given time
	 * 
	 * @param maxCollectionTime
	 * 
	 * @param msgType
	 * 
	 */
	private void requestMoreCollectMsg(final long maxCollectionTime,
			final MsgType msgType) {
		// Answers come back by callback, so the list is only changed there.
		CollectionMessageManager.requestCollectionMessage(maxCollectionTime,
				msgType, new OnMsgLoadFinishedListener() {

					@Override
					public void onLoadFinished(long currentCollectionTimeStamp,
							MsgType type, List<CollectionMessage> moreMsgItems) {

						// Ends the footer's loading state first; an empty page also hides the
						// footer and stops here.
						mListView.stopLoadMore();

						setLvFooterVisible(moreMsgItems);

						if (moreMsgItems == null
								|| moreMsgItems.size() == 0)
							return;

						// Seeding with the day of maxCollectionTime means a divider goes before
						// the first new message only if it falls on a different day from the last
						// shown one.
						moreMsgItems = insertTimeLine(
								sdf.format(new Date(maxCollectionTime)),
								moreMsgItems);

						// The returned type picks the list to append to: null means all; other
						// MsgType values leave every list unchanged.
						if (type == null) {
							allMsgItems.addAll(moreMsgItems);
						} else {
							switch (type) {
							case TEXT:
								textMsgItems.addAll(moreMsgItems);
								break;

							case AUDIO:
								voiceMsgItems.addAll(moreMsgItems);
								break;
							}
						}

						setAdapterDataByType(mContentType);

						mAdapter.notifyDataSetChanged();

					}

				}, true);

	}

	/**
	 * 
	 * @desc Returns the last message of the list for the given type, or null
	 * 
	 * @param type
	 * 
	 * @return
	 * 
	 */
	private CollectionMessage getLastMessage(ContentType type) {

		// Returns null when the type's list is null or empty.
		CollectionMessage lastMsgItem = null;

		switch (type) {
		case TYPE_ALL:

			if (allMsgItems != null && allMsgItems.size() != 0) {
				lastMsgItem = allMsgItems.get(allMsgItems.size() - 1);
			} else {
				return null;
			}

			break;

		case TYPE_PRI_MSG:

			if (textMsgItems != null && textMsgItems.size() != 0) {
				lastMsgItem = textMsgItems.get(textMsgItems.size() - 1);
			} else {
				return null;
			}

			break;

		case TYPE_PRI_VOICE:

			if (voiceMsgItems != null && voiceMsgItems.size() != 0) {
				lastMsgItem = voiceMsgItems.get(voiceMsgItems.size() - 1);
			} else {
				return null;
			}

			break;
		}

		return lastMsgItem;
	}

	/**
	 * 
	 * @desc Inserts a time line item before each message whose day differs from the previous one
	 * 
	 * @param beforeMsgItemTime
	 * 
	 * @param currentMsgItem
	 * 
	 */
	private List<CollectionMessage> insertTimeLine(String beforeMsgItemTime,
			List<CollectionMessage> currentMsgItem) {

		// Builds a new list and leaves the input as it is; null or empty input gives an empty,
		// non-null list.
		List<CollectionMessage> temMsgItems = new ArrayList<CollectionMessage>();

		if (currentMsgItem != null && currentMsgItem.size() > 0) {
			for (int i = 0; i < currentMsgItem.size(); i++) {

				CollectionMessage currentitem = currentMsgItem.get(i);

				String currentItemDate = sdf.format(new Date(currentitem
						.getMsgCollectionTime()));

				// A null seed never equals a date, so the first message always gets a divider:
				// days A, A, B give [T(A), a1, a2, T(B), b]. Items already of type TIME_LINE get
				// none.
				if (!currentItemDate.equals(beforeMsgItemTime)
						&& currentitem.getMsgType() != MsgType.TIME_LINE) {

					CollectionMessage timelineitem = new CollectionMessage();

					timelineitem.setMsgType(MsgType.TIME_LINE);

					// The divider carries the message's collection time as its message time; its
					// own collection time is never set here.
					timelineitem.setMsgTime(currentitem.getMsgCollectionTime());

					temMsgItems.add(timelineitem);

				}

				beforeMsgItemTime = currentItemDate;

				temMsgItems.add(currentitem);

			}
		}

		return temMsgItems;
	}

	@Override
	public void onResume() {
		if (AlrerexCoreUiHelper.getmProximitySensorManager() != null) {
			AlrerexCoreUiHelper.getmProximitySensorManager().disable(true);
		}

		// Shows the cached list when the current type has data; a null or empty cache triggers a
		// first-page load instead.
		checkAndLoadData();

		super.onResume();

	}

	/**
	 * 
	 * @desc Shows cached data for the current type, or loads it when there is none
	 * 
	 */
	private void checkAndLoadData() {

		switch (mContentType) {
		case TYPE_ALL:

			if (allMsgItems == null || allMsgItems.size() == 0) {
				loadDataByContentType(ContentType.TYPE_ALL);
			} else {

				setAdapterDataByType(ContentType.TYPE_ALL);

				// Re-attaches the adapter on every resume with cached data.
				mListView.setAdapter(mAdapter);

				mAdapter.notifyDataSetChanged();
			}

			break;
		case TYPE_PRI_MSG:

			if (textMsgItems == null || textMsgItems.size() == 0) {
				loadDataByContentType(ContentType.TYPE_PRI_MSG);
			} else {

				setAdapterDataByType(ContentType.TYPE_PRI_MSG);

				mListView.setAdapter(mAdapter);

				mAdapter.notifyDataSetChanged();

			}

			break;
		case TYPE_PRI_VOICE:
			if (voiceMsgItems == null || voiceMsgItems.size() == 0) {
				loadDataByContentType(ContentType.TYPE_PRI_VOICE);
			} else {

				setAdapterDataByType(ContentType.TYPE_PRI_VOICE);

				mListView.setAdapter(mAdapter);

				mAdapter.notifyDataSetChanged();
			}
			break;
		}

	}

	@Override
	public void onPause() {
		if (AlrerexCoreUiHelper.getmProximitySensorManager() != null) {
			AlrerexCoreUiHelper.getmProximitySensorManager().disable(true);
		}

		// On pause this stops any recording and sets GlobalVar.canRecordPlay to false; the
		// proximity sensor manager, if present, is disabled here as in onResume.
		AlrerexCoreUiHelper.stopRecord();

		GlobalVar.canRecordPlay = false;

		super.onPause();
	}

	/**
	 * @desc Requests the first page and replaces the list of the returned type
	 * @param maxCollectiontain
	 * @param type
	 */
	private void requestCollectionMsg(final long maxCollectiontain,
			final MsgType type) {

		CollectionMessageManager.requestCollectionMessage(maxCollectiontain,
				type, new OnMsgLoadFinishedListener() {

					@Override
					public void onLoadFinished(long currentCollectionTimeStamp,
							MsgType type, List<CollectionMessage> msgItems) {

						// Footer, empty view and listener are all judged on the raw server result,
						// before dividers are added.
						setLvFooterVisible(msgItems);

						setEmptyViewVisible(msgItems);

						setTopRightIvVisible(msgItems);

						loadView.setVisibility(View.GONE);

						if (type == null) {
							// The list is replaced by a new one from insertTimeLine, so the
							// adapter has to be given it again below.
							allMsgItems = msgItems;
							allMsgItems = insertTimeLine(null, allMsgItems);
							// Emptying the other two lists keeps normally only the returned type
							// cached; a later switch to another type then reloads it.
							clearOtherList(textMsgItems);
							clearOtherList(voiceMsgItems);
						} else {
							switch (type) {
							case TEXT:
								textMsgItems = msgItems;
								textMsgItems = insertTimeLine(null,
										textMsgItems);
								clearOtherList(allMsgItems);
								clearOtherList(voiceMsgItems);
								break;
							case AUDIO:
								voiceMsgItems = msgItems;
								voiceMsgItems = insertTimeLine(null,
										voiceMsgItems);
								clearOtherList(textMsgItems);
								clearOtherList(allMsgItems);
								break;

							default:
								break;
							}
						}

						// Uses the fragment's current type, not the callback's, to choose what the
						// adapter shows.
						setAdapterDataByType(mContentType);

						mListView.setAdapter(mAdapter);

						mAdapter.notifyDataSetChanged();
					}

					private void setEmptyViewVisible(
							List<CollectionMessage> msgItems) {
						// A null or empty first page shows the empty-state view.
						if (msgItems != null && msgItems.size() != 0) {
							emptyView.setVisibility(View.GONE);
						} else {
							emptyView.setVisibility(View.VISIBLE);
						}
					}

				}, true);

	}

	/**
	 * Reports an empty or non-empty first page to the optional listener; only first-page loads
	 * call this, never paging.
	 */
	protected void setTopRightIvVisible(List<CollectionMessage> msgItems) {
		if (mListener != null) {
			if (msgItems != null && msgItems.size() != 0) {
				mListener.onMsgNotEmpty();
			} else {
				mListener.onMsgEmpty();
			}
		}
	}

	/**
	 * Only hides the footer; it is shown again only by loadDataByContentType.
	 */
	private void setLvFooterVisible(List<CollectionMessage> msgItems) {

		if (msgItems == null || msgItems.size() == 0) {
			mListView.hideFootView();
		}

	}

	/**
	 * Optional; when null, empty and non-empty results are simply not reported.
	 */
	private MsgDataEmptyListener mListener;

	public void setmListener(MsgDataEmptyListener mListener) {
		this.mListener = mListener;
	}

	/**
	 * @desc Whether the adapter is in multi-delete mode
	 * @return
	 */
	public boolean isMutiDelPattern() {
		// Needs mAdapter, which exists only after onViewCreated.
		return mAdapter.isMutiDelPattern();
	}

}
