/*
 * Lists friends for sharing a contact card, each row showing nickname, avatar and a checkbox, and
 * records checked rows as positions in selctSet. getView binds a row and installs a checkbox
 * listener that adds or removes that row's position. The set is read through getIsSelected and
 * emptied by clearSelected. When a row view is scrapped, onMovedToScrapHeap clears its image and
 * name.
 */
package com.alrerex.mobile.uicompoent.adpter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.alrerex.mobile.R;
import com.alrerex.mobile.common.LxLog;
import com.alrerex.mobile.dataprovider.entity.FriendResultVO;
import com.alrerex.mobile.util.UserSmallAvatar;

import java.util.HashSet;
import java.util.List;

public class CardAdpter extends BaseAdapter implements AbsListView.RecyclerListener {
	
	List<FriendResultVO.FriendVO> list = null;
	Context mContext;
	/**
	 * Holds list positions, not friend objects, so the entries match friends only while list keeps
	 * its order.
	 */
	public HashSet<Integer> selctSet ;
	
	public CardAdpter(List<FriendResultVO.FriendVO> list,Context context) {
		super();
		this.list = list;
		this.mContext = context;
		selctSet = new HashSet<Integer>();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the FriendVO.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		 View view = null;
		 Holder holder;
		if(convertView == null){
			view = LayoutInflater.from(mContext).inflate(R.layout.single_chat_share_card_listview_item, parent,false);
			holder = new  Holder();
			holder.singlechat_sharecard_checkbox = (CheckBox) view.findViewById(R.id.singlechat_sharecard_checkbox);
			holder.singlechat_sharecard_iv_name = (TextView) view.findViewById(R.id.singlechat_sharecard_tv_name);
			holder.singlechat_sharecard_lv_item_picture = (ImageView) view.findViewById(R.id.singlechat_sharecard_lv_item_picture);
			view.setTag(holder);
		}
		else{
			view = convertView;
			holder = (Holder) view.getTag();
		}

		holder.singlechat_sharecard_iv_name.setText(list.get(position).getNickname());
		// The default avatar is set first, replacing any picture left from the row's previous
		// friend.
		holder.singlechat_sharecard_lv_item_picture.setImageResource(R.drawable.default_avatar_small);
		FriendResultVO.FriendVO friendVO = list.get(position);
		UserSmallAvatar.setUserSmallAvatar(holder.singlechat_sharecard_lv_item_picture,friendVO);
		
		// The listener is installed before setChecked below because setChecked can fire it; since
		// it now belongs to this position it re-adds or removes the same position, whereas a
		// recycled row's old listener would write the previous position into the set.
		holder.singlechat_sharecard_checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						if(isChecked){
							LxLog.d("CARD", "---->getview:,position:"+position);
							selctSet.add(position);
						}
						else{						
							selctSet.remove(position);
						}
					}
				});
		if(selctSet == null){
			holder.singlechat_sharecard_checkbox.setChecked(false);
		}
		else{
			// Restores the check state from the set, e.g. scrolling back to position 3 after
			// checking it shows it checked again.
			holder.singlechat_sharecard_checkbox.setChecked(selctSet.contains(position));
		}
		return view;
	}

	public HashSet<Integer> getIsSelected() {
		return selctSet;
	}
	
	public void clearSelected(){
		selctSet.clear();
	}

	class Holder{
		public ImageView singlechat_sharecard_lv_item_picture;
		public TextView singlechat_sharecard_iv_name;
		public CheckBox singlechat_sharecard_checkbox;
	}

	@Override
	public void onMovedToScrapHeap(View view) {
		// Relies on the Holder that getView stored as the view's tag.
		Holder holder = (Holder) view.getTag();
		holder.singlechat_sharecard_lv_item_picture.setImageBitmap(null);
		holder.singlechat_sharecard_checkbox = null;
		holder.singlechat_sharecard_iv_name.setText("");
	}
}
