/*
 * Shows collected messages in a pull-to-load-more list, filtered by a ContentType that maps to a
 * MsgType, with a text search over the rows already loaded. loadData clears the list and
 * requestCollectionMsg fetches the first page. onLoadMore asks for the next page using the
 * collection time of the last loaded row, and refeshData appends each page to messages. The
 * adapter and shownMessages always point at the same list, either messages or searchReslut, so
 * click positions resolve against what is on screen. Deleting a row calls CollectionMessageManager
 * and, on success, removes the row from both lists.
 */
package com.alrerex.mobile.uicompoent.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.alrerex.mobile.Application;
import com.alrerex.mobile.R;
import com.alrerex.mobile.activity.CheckShareLoactionActivity;
import com.alrerex.mobile.activity.FavoriteDetailsActivity;
import com.alrerex.mobile.common.GlobalVar;
import com.alrerex.mobile.dataprovider.entity.CollectMsgResult;
import com.alrerex.mobile.dataprovider.entity.CollectionMessage;
import com.alrerex.mobile.dataprovider.entity.MsgType;
import com.alrerex.mobile.dataprovider.xmpp.club.ClubMessageUtil;
import com.alrerex.mobile.uicompoent.adpter.FavoriteAdapter;
import com.alrerex.mobile.uicompoent.view.customwidget.XListView;
import com.alrerex.mobile.util.CollectionMessageManager;
import com.alrerex.mobile.util.AlrerexCoreUiHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import roboguice.inject.InjectView;

public class FavoriteFragment extends LxBaseFragment implements XListView.IXListViewListener {

	@InjectView(R.id.xl_favorite)
	private XListView mListView;

	private FavoriteAdapter mAdapter;
	/**
	 * Holds every loaded row of the current type, in load order; the load-more cursor is taken
	 * from its last element.
	 */
	private ArrayList<CollectionMessage> messages = null;
	/**
	 * Holds the TEXT rows of messages that match the search text; it is rebuilt on each edit.
	 */
	private ArrayList<CollectionMessage> searchReslut = null;
	/**
	 * Whichever list the adapter currently shows, used to turn a clicked position into a row.
	 */
	private ArrayList<CollectionMessage> shownMessages = null;
	private ContentType contentType;
	@InjectView(R.id.loadBar)
	private View loadView;
	@InjectView(R.id.pri_space_empty_iv)
	private View emptyView;
	@InjectView(R.id.rlFavoriteBg)
	private RelativeLayout rlFavoriteBg;
	@InjectView(R.id.llFavoriteHeader)
	private LinearLayout llFavoriteHeader;

	@InjectView(R.id.et_favorite_serarch)
	private EditText et_favorite_serarch;
	private boolean isFavorite;

	/**
	 * Shows the footer and the progress view in place of the list. It then requests the first page
	 * with cursor 0 and the MsgType for the given type; TYPE_ALL passes a null type.
	 */
	private void loadDataByContentType(ContentType contentType) {
		mListView.showFootView();
		mListView.setVisibility(View.GONE);
		loadView.setVisibility(View.VISIBLE);
		switch (contentType) {
		case TYPE_ALL:
			requestCollectionMsg(0, null);
			break;
		case TYPE_TEXT:
			requestCollectionMsg(0, MsgType.TEXT);
			break;
		case TYPE_AUDIO:
			requestCollectionMsg(0, MsgType.AUDIO);
			break;
		case TYPE_LOACATION:
			requestCollectionMsg(0, MsgType.LOCATION);
			break;
		case TYPE_IMAGE:
			requestCollectionMsg(0, MsgType.PICTURE);
			break;
		case TYPE_VIDEO:
			requestCollectionMsg(0, MsgType.VIDEO);
			break;
		case TYPE_IMAGE_TEXT:
			requestCollectionMsg(0, MsgType.IMAGE_TEXT);
			break;
		case TYPE_NOTE:
			requestCollectionMsg(0, MsgType.NOTE);
			break;
		}
	}

	/**
	 * Points the adapter and shownMessages at messages before appending. After each page arrives,
	 * the adapter therefore shows the full list rather than search results.
	 */
	protected void refeshData(ArrayList<CollectionMessage> collectionMessages) {
		if (messages == null) {
			messages = new ArrayList<CollectionMessage>();
		}
		mAdapter.setList(messages);
		shownMessages = messages;
		messages.addAll(collectionMessages);
		mAdapter.notifyDataSetChanged();
	}

	protected void refeshDataForRemove(CollectionMessage msgItem) {
		// Only the first row with the same id is removed.
		for (int i = 0; i < messages.size(); i++) {
			if (msgItem.getId() == messages.get(i).getId()) {
				messages.remove(i);
				break;
			}
		}
		// A row deleted from the search results leaves them too.
		searchReslut.remove(msgItem);
		mAdapter.notifyDataSetChanged();
	}

 
	public enum ContentType implements Serializable {
		TYPE_ALL, TYPE_TEXT, TYPE_AUDIO, TYPE_LOACATION, TYPE_VIDEO, TYPE_IMAGE, TYPE_IMAGE_TEXT, TYPE_NOTE
	};


	public interface MsgDataEmptyListener {
		public void onMsgEmpty();

		public void onMsgNotEmpty();
	}

	public void setIsFavorite(boolean isFavorite){
		this.isFavorite =  isFavorite;
	}
	public boolean getIsFavorite(){
		return this.isFavorite;
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.favorite_layout, null);
		return rootView;
	}

	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		contentType = getContentType();
		messages = new ArrayList<CollectionMessage>();
		searchReslut = new ArrayList<CollectionMessage>();
		mAdapter = new FavoriteAdapter(getActivity());
		mAdapter.setList(messages);
		shownMessages = messages;
		mListView.setAdapter(mAdapter);
		mListView.setPullLoadEnable(true);
		mListView.setPullRefreshEnable(false);
		mListView.setXListViewListener(this);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The list position counts header rows, so the header count is subtracted to index
				// the shown list.
				CollectionMessage collectionMessage = shownMessages
						.get(position - mListView.getHeaderViewsCount());
				// Audio, text and picture rows open the details screen, started from the hosting
				// activity with request code 6.
				if (MsgType.AUDIO == collectionMessage.getMsgType()
						|| MsgType.TEXT == collectionMessage.getMsgType()
						|| MsgType.PICTURE == collectionMessage.getMsgType()) {
					Intent intent = new Intent(Application.getContext(),
							FavoriteDetailsActivity.class);
					Bundle mBundle = new Bundle();
					mBundle.putSerializable("message", collectionMessage);
					intent.putExtras(mBundle);
					getActivity().startActivityForResult(intent, 6);
				}else if(MsgType.LOCATION == collectionMessage.getMsgType()){
					Intent intent = new Intent(Application.getContext(), CheckShareLoactionActivity.class);
					try {
						String content = collectionMessage.getContent();
				        if (!TextUtils.isEmpty(content)) {
							// The decoded content is split on '|': part 0 is passed as longitude
							// and part 1 as latitude, so 'x|y' gives longtitude x and latitude y.
							// With fewer than two parts, nothing opens.
							String[] locations = ClubMessageUtil.decode(content)
									.split("\\|");
							if (locations.length > 1) {
								String log = locations[0];
								String lat = locations[1];
								intent.putExtra("longtitude", log);
								intent.putExtra("latitude", lat);
								// The start goes through the application context, which is not an
								// activity, so the new-task flag is needed.
								intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								Application.getContext().startActivity(intent);
							}
						}
						
					} catch (Exception e) {
						// Any failure while decoding or starting the screen is only printed, and
						// the click then does nothing.
						e.printStackTrace();
					}
					
				}
			}
		});

		mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					final int position, long id) {
				// The menu has a single delete entry, so any tap on it deletes.
				final String[] items = {getResources().getString(R.string.msg_delete)};
				AlertDialog.Builder mBuilder = new AlertDialog.Builder(
						getActivity());
				mBuilder.setItems(items, new DialogInterface.OnClickListener() {

					@Override
					@SuppressLint("NewApi")
					public void onClick(DialogInterface dialog, int which) {

						// The row is looked up when the entry is tapped, using the position
						// captured at the long press.
						CollectionMessage collectionMessage = shownMessages.get(position-mListView.getHeaderViewsCount());
						doDelChatRecord(collectionMessage);

					}
				}).create().show();
				// Returning true reports the long press as consumed.
				return true;
			}
		});
		et_favorite_serarch.addTextChangedListener(watcher);
		if(getIsFavorite()){
			// isFavorite must be set before the view is created, because it is read only here to
			// choose a plain colour or a drawable background.
			rlFavoriteBg.setBackgroundColor(Application.getContext().getResources().getColor(R.color.favorite_bg_color));
		}else{
			rlFavoriteBg.setBackgroundDrawable(Application.getContext().getResources().getDrawable(R.drawable.lx_set_pri_pwd_bg));
		}
		// getContentType falls back to TYPE_ALL when no type was set before the view was created.
		loadData(getContentType());

	}
	/**
	 * 带搜索关键字的搜索结果list
	 */
	private ArrayList<CollectionMessage> getSearchResult(ArrayList<CollectionMessage> lists,String keyWord){
		// Keeps only TEXT rows whose content contains keyWord, case-sensitively, in the order of
		// lists. For example, the keyword 'hi' keeps a text 'oh hi' but drops 'Hi' and every audio
		// row.
		ArrayList<CollectionMessage> results = new ArrayList<CollectionMessage>();
		for(int i=0,j=lists.size();i<j;i++){
			if(MsgType.TEXT==lists.get(i).getMsgType()&&lists.get(i).getContent().contains(keyWord)){
				results.add(lists.get(i));
			}
			
		}
		return results;
	}
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}


	protected void doDelChatRecord(CollectionMessage msgItem) {
		// The progress view stays up until the delete callback hides it.
		loadView.setVisibility(View.VISIBLE);

		List<CollectMsgResult.MsgIdItem> idItems = buildDelItemList(msgItem);

		CollectionMessageManager.requestDeleteMsg(idItems,
				new CollectionMessageManager.OnMsgDeleteListener() {

					@Override
					public void onDeleted(boolean result,
							List<CollectMsgResult.MsgIdItem> idItems) {
						 // The row is removed only when the delete succeeded.
						 if (result) {
							 refeshDataForRemove(msgItem);
						 }
						 // The list is shown and the progress view is hidden whether or not the
						 // delete succeeded.
						 mListView.setVisibility(View.VISIBLE);
						 loadView.setVisibility(View.GONE); 

					}
				});

	}

	protected List<CollectMsgResult.MsgIdItem> buildDelItemList(
			CollectionMessage toDelMsg) {
		List<CollectMsgResult.MsgIdItem> msgIdItems = new ArrayList<CollectMsgResult.MsgIdItem>();
		// Wraps the one message's id, as a string, together with its message id into a
		// single-element list.
		CollectMsgResult.MsgIdItem msgIdItem = CollectionMessageManager.buildMsgItem(
				String.valueOf(toDelMsg.getId()), toDelMsg.getMessageid());
		msgIdItems.add(msgIdItem);
		return msgIdItems;

	}

	public void loadData(ContentType contentType) {
		// The type is stored before the request so that onLoadMore later pages with the same type.
		setContentType(contentType);
		if (messages != null) {
			// Clearing first and notifying removes the previous type's rows before the new first
			// page arrives.
			messages.clear();
		}
		mAdapter.notifyDataSetChanged();
		loadDataByContentType(contentType);
	}

	public ContentType getCurrentType() {
		return contentType;
	}

	@Override
	public void onRefresh() {
	}

	@Override
	public void onLoadMore() {
		loadMoreData(getContentType());
	}

	private void loadMoreData(ContentType mContentType) {
		CollectionMessage lastMsgItem = null;
		// With no rows loaded there is no cursor, so load-more sends no request.
		if (messages != null && messages.size() > 0) {
			lastMsgItem = messages.get(messages.size() - 1); // 最后一条
		}
		if (lastMsgItem != null) {
			switch (mContentType) {
			case TYPE_ALL:
				// The last row's collection time is the cursor for the next page. For example, if
				// the last row was collected at time 500, the request asks with maxTime 500.
				requestMoreCollectMsg(lastMsgItem.getMsgCollectionTime(), null);
				break;
			case TYPE_TEXT:
				requestMoreCollectMsg(lastMsgItem.getMsgCollectionTime(),
						MsgType.TEXT);
				break;
			case TYPE_AUDIO:
				requestMoreCollectMsg(lastMsgItem.getMsgCollectionTime(),
						MsgType.AUDIO);
				break;
			case TYPE_LOACATION:
				requestMoreCollectMsg(lastMsgItem.getMsgCollectionTime(),
						MsgType.LOCATION);
				break;
			case TYPE_VIDEO:
				requestMoreCollectMsg(lastMsgItem.getMsgCollectionTime(),
						MsgType.VIDEO);
				break;
			case TYPE_IMAGE:
				requestMoreCollectMsg(lastMsgItem.getMsgCollectionTime(),
						MsgType.PICTURE);
				break;
			case TYPE_IMAGE_TEXT:
				requestMoreCollectMsg(lastMsgItem.getMsgCollectionTime(),
						MsgType.IMAGE_TEXT);
				break;
			case TYPE_NOTE:
				requestMoreCollectMsg(lastMsgItem.getMsgCollectionTime(),
						MsgType.NOTE);
				break;
			}
		}
	}

	private void requestMoreCollectMsg(long maxTime,
			MsgType msgType) {
		CollectionMessageManager.requestCollectionMessage(maxTime, msgType,
				new CollectionMessageManager.OnMsgLoadFinishedListener() {

					@Override
					public void onLoadFinished(long maxCollectionTime,
							MsgType type, List<CollectionMessage> results) {
						// The footer's loading state is stopped on every reply, and an empty or
						// null page hides the footer.
						mListView.stopLoadMore();
						setLvFooterVisible(results);
						// Only a non-empty page is appended, and the cast requires the manager to
						// hand back an ArrayList.
						if (results != null && results.size() != 0) {
							ArrayList<CollectionMessage> moreMsgItems = (ArrayList<CollectionMessage>) results;
							refeshData(moreMsgItems);
						}

					}
				}, false);
	}

	 
	@Override
	public void onResume() {
		// The proximity sensor manager is disabled both on resume and on pause whenever it exists.
		if(AlrerexCoreUiHelper.getmProximitySensorManager()!=null){
			AlrerexCoreUiHelper.getmProximitySensorManager().disable(true);
		}
		checkAndLoadData();
		super.onResume();
	}

	private void checkAndLoadData() {
		// Reloads from the server only when messages is null; otherwise it just redraws the rows
		// already held.
		if(messages ==null){
			loadDataByContentType(contentType);
		}else{
			mAdapter.notifyDataSetChanged();	
		}
		
	}

	
	@Override
	public void onPause() {
		if(AlrerexCoreUiHelper.getmProximitySensorManager()!=null){
			AlrerexCoreUiHelper.getmProximitySensorManager().disable(true);
		}
		// Leaving the screen stops any recording and clears the global play flag.
		AlrerexCoreUiHelper.stopRecord();
		GlobalVar.canRecordPlay = false;
		super.onPause();

	}

	private void requestCollectionMsg(long maxCollectTime, MsgType type) {
		CollectionMessageManager.requestCollectionMessage(maxCollectTime, type,
				new CollectionMessageManager.OnMsgLoadFinishedListener() {

					@Override
					public void onLoadFinished(long maxCollectionTime,
							MsgType type, List<CollectionMessage> results) {
						setLvFooterVisible(results);
						// An empty or null first page hides the footer and the header and shows
						// the empty view; otherwise the header is shown and the empty view is
						// hidden.
						setEmptyViewVisible(results);
						mListView.setVisibility(View.VISIBLE);
						loadView.setVisibility(View.GONE);
						// A null result still leaves the list visible but appends nothing.
						if (results != null) {
							ArrayList<CollectionMessage> collectionMessages = (ArrayList<CollectionMessage>) results;
							refeshData(collectionMessages);
						}

					}

					private void setEmptyViewVisible(
							List<CollectionMessage> results) {
						if (results == null || results.size() == 0) {
							mListView.hideFootView();
							llFavoriteHeader.setVisibility(View.GONE);
							emptyView.setVisibility(View.VISIBLE);
						} else {
							llFavoriteHeader.setVisibility(View.VISIBLE);
							emptyView.setVisibility(View.GONE);
						}
					}

				}, false);
	}
	public ContentType getContentType() {
		if(contentType ==null){
			contentType = ContentType.TYPE_ALL;
		}
		return contentType;
	}

	public void setContentType(ContentType mContentType) {
		this.contentType = mContentType;
	}

	/**
	 * Only hides the footer; loadDataByContentType is the only place that shows it again.
	 */
	private void setLvFooterVisible(List<CollectionMessage> msgItems) {
		if (msgItems == null
				|| msgItems.size() == 0) {
			mListView.hideFootView();
		}
	}
	/**
	 * Filters the shown rows as the search text changes; only afterTextChanged does any work.
	 */
	TextWatcher watcher = new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			
			
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			
			
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			
			// Each edit recomputes the results from all loaded rows, and an empty box restores the
			// full list.
			String value = et_favorite_serarch.getText().toString();
			if(!TextUtils.isEmpty(value)){
				searchReslut = getSearchResult(messages, value);
				mAdapter.setList(searchReslut);
				shownMessages = searchReslut;
				mAdapter.notifyDataSetChanged();
			}else{
				mAdapter.setList(messages);
				shownMessages = messages;
				mAdapter.notifyDataSetChanged();
			}
			
			
		}

	};
}
