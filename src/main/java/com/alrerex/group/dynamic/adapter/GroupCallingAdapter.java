/*
 * Lists the members of a multi-party call, with each row showing the member's nickname and a
 * signal icon. Rows are inflated once and their views cached in a ViewHolder tag.
 * onMovedToScrapHeap clears the icon and the text when a row is scrapped.
 */
package com.alrerex.group.dynamic.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.melrarel.LinphoneUtils;
import com.alrerex.mobile.R;
import com.alrerex.mobile.dataprovider.entity.ClubMemberListVO;
import com.alrerex.mobile.uicompoent.adpter.BaseListAdapter;

/**
 * 多人通话成员列表
 */
public class GroupCallingAdapter extends BaseListAdapter<ClubMemberListVO.MemberItem> implements AbsListView.RecyclerListener {
	Activity context;
	
	public GroupCallingAdapter(Activity activity) {
		super(activity);
		this.context = activity;
		mLayoutInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	private LayoutInflater mLayoutInflater;

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ClubMemberListVO.MemberItem curMemberItem = mList.get(position);
		
		ViewHolder viewHolder = new ViewHolder();
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(R.layout.groupcalling_member_listview, parent, false);
			viewHolder.textView = (TextView) convertView.findViewById(R.id.groupcalling_listview_name);
			viewHolder.mSignal = (ImageView) convertView.findViewById(R.id.groupcalling_listview_signal_image);
			convertView.setTag(viewHolder);
		}

		// The holder is read from the tag for both new and reused rows, so the holder built above
		// only serves to fill a fresh row's tag.
		viewHolder = (ViewHolder) convertView.getTag();
		
		//信号强弱
		boolean isFast = LinphoneUtils.isHightBandwidthConnection(context);
		if (isFast) {
			viewHolder.mSignal.setImageResource(R.drawable.lx_btn_call_strongsignal);
		} else {
			viewHolder.mSignal.setImageResource(R.drawable.lx_btn_call_weaksignal);
		}

		viewHolder.textView.setText(curMemberItem.getNickname());
				
		return convertView;
	}
	
	@Override
	public void onMovedToScrapHeap(View view) {
		ViewHolder viewHolder = (ViewHolder) view.getTag();
		
		viewHolder.mSignal.setImageBitmap(null);
		viewHolder.mSignal = null;
		viewHolder.textView.setText("");
		viewHolder.textView = null;
	}
	
	private class ViewHolder {
		TextView textView;
		ImageView mSignal;
	} 

}
