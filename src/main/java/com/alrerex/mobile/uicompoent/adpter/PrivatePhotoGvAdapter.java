/*
 * Shows collected photos in a grid with an optional multi-delete mode. While the mode is on, each
 * cell shows a check box; checking it records the position in selectedPositionMap and the message
 * in toDelMsgs, which callers read through getToDelMsgs. Tapping a cell opens the image preview
 * for that photo's URL. Both maps are keyed by position, so they match msgItems only while its
 * order is unchanged. Because check box visibility is applied in getView, the grid must be
 * refreshed after setMutiDelPattern for the change to show.
 */
package com.alrerex.mobile.uicompoent.adpter;

import android.content.Context;
import android.content.Intent;
import android.util.SparseArray;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;

import com.alrerex.mobile.R;
import com.alrerex.mobile.activity.ImagePreviewActivity;
import com.alrerex.mobile.dataprovider.entity.CollectionMessage;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class PrivatePhotoGvAdapter extends BaseAdapter {
	private Context mContext;
	private List<CollectionMessage> msgItems;
	private boolean isMutiDelPattern;
	/**
	 * Checked state for each position; a position that was never stored reads as false.
	 */
	private SparseBooleanArray selectedPositionMap;
	private SparseArray<CollectionMessage> toDelMsgs;
	private LayoutInflater mInflater;
	public PrivatePhotoGvAdapter(Context mContext,List<CollectionMessage> msgItems){
		this.mContext = mContext;
		// The grid starts outside multi-delete mode, so check boxes stay hidden until the mode is
		// switched on.
		setMutiDelPattern(false);
		selectedPositionMap = new SparseBooleanArray();
		toDelMsgs = new SparseArray<CollectionMessage>();
		mInflater = LayoutInflater.from(mContext);
		setMsgItems(msgItems);
	}
	public SparseArray<CollectionMessage> getToDelMsgs() {
		return toDelMsgs;
	}
	public void setMsgItems(List<CollectionMessage> msgItems) {
		// A null list is replaced with an empty one, so getCount and getView never see null.
		if(msgItems == null) msgItems = new ArrayList<CollectionMessage>();
		this.msgItems = msgItems;
	}
	public List<CollectionMessage> getMsgItems() {
		return msgItems;
	}
	
	@Override
	public int getCount() {
		return msgItems.size();
	}

	@Override
	public Object getItem(int position) {
		return msgItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id comes from the item's hashCode rather than its position.
		return msgItems.get(position).hashCode();
	}
	
	class ViewHolder{
		CheckBox checkBox;
		ImageView gvItemIv;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder mViewHolder;
		if(convertView == null){
			mViewHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.private_photo_gv_item_layout, null);
			mViewHolder.gvItemIv = (ImageView)convertView.findViewById(R.id.pri_photo_gv_item_iv);
			mViewHolder.checkBox = (CheckBox)convertView.findViewById(R.id.pri_photo_gv_item_checkBox);
			convertView.setTag(mViewHolder);
		}else{
			mViewHolder = (ViewHolder)convertView.getTag();
		}
		CollectionMessage currentItem = msgItems.get(position);
		// A new listener on every bind points the click at this cell's URL, replacing any listener
		// left on a recycled cell.
		convertView.setOnClickListener(new ImageClickListener(currentItem.getUrl()));
		setViewVisiblity(mViewHolder);
		setupViews(position, mViewHolder);
		return convertView;
	}

	private void setViewVisiblity(ViewHolder mViewHolder) {
		mViewHolder.checkBox.setVisibility(isMutiDelPattern?View.VISIBLE:View.GONE);
	}

	private void setupViews(final int position,ViewHolder mViewHolder) {
		ImageLoader.getInstance().displayImage(msgItems.get(position).getUrl(),mViewHolder.gvItemIv);
		// The old listener is detached before setChecked; otherwise setChecked on a recycled box
		// would fire the previous position's listener and change that position's selection.
		mViewHolder.checkBox.setOnCheckedChangeListener(null);
		mViewHolder.checkBox.setChecked(selectedPositionMap.get(position));
		mViewHolder.checkBox.setOnCheckedChangeListener(new CheckChangeListener(position));
	}
	public boolean isMutiDelPattern() {
		return isMutiDelPattern;
	}
	public void setMutiDelPattern(boolean isMutiDelPattern) {
		this.isMutiDelPattern = isMutiDelPattern;
	}
	class ViewClickListener implements View.OnClickListener{
		int position;
		public ViewClickListener(int position){
			this.position = position;
		}
		@Override
		public void onClick(View v) {
			// Toggles the selection for its position, updating both maps in step.
			boolean isChecked = selectedPositionMap.get(position);
			if(isChecked){
				selectedPositionMap.put(position, false);
				toDelMsgs.remove(position);
			}else{
				selectedPositionMap.put(position, true);
				toDelMsgs.put(position, msgItems.get(position));
			}
		}
		
	}
	class CheckChangeListener implements CompoundButton.OnCheckedChangeListener{
		private int position;
		public CheckChangeListener(int position){this.position = position;}

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// Both maps are updated together, so toDelMsgs holds exactly the positions whose boxes
			// are checked.
			selectedPositionMap.put(position, isChecked);
			if(isChecked)
				toDelMsgs.put(position, msgItems.get(position));
			else 
				toDelMsgs.remove(position);
		}
		
	}
	class ImageClickListener implements View.OnClickListener{
		private String url;
		public ImageClickListener(String url){
			this.url = url;
		}
		@Override
		public void onClick(View v) {
			// The preview is started from the adapter's context without NEW_TASK, so that context
			// is expected to be an Activity.
			Intent mIntent = new Intent(mContext,ImagePreviewActivity.class);
			mIntent.putExtra(ImagePreviewActivity.KEY_RES_URI, url);
			mIntent.putExtra("key_dlg_type", 2);
			mContext.startActivity(mIntent);
		}
		
	}
}
