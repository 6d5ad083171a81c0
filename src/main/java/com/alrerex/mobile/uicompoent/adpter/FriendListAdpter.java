/*
 * Shows each friend's nickname and mobile phone number in recycled rows built from the
 * friendlistadpter layout.
 */
package com.alrerex.mobile.uicompoent.adpter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.alrerex.mobile.R;
import com.alrerex.mobile.dataprovider.entity.Friend;

import java.util.ArrayList;

public class FriendListAdpter extends BaseAdapter{

	private  ArrayList<Friend> list=new ArrayList<Friend>();
	/**
	 * Shared field, reassigned on every getView call; it refers to the holder of the most recently
	 * bound row.
	 */
	private ViewHolder holder=null;
	private Context context;
	private LayoutInflater mInflater;
	/**
	 * Uses the given list directly; its size drives getCount, so it must not be null.
	 */
	public FriendListAdpter(Context context,ArrayList<Friend> list ) { 
		this.list=list;
		this.context=context;
		this.mInflater = LayoutInflater.from(context);
	}
	
	@Override
	public int getCount() {
		return list.size();
	}

	/**
	 * Returns the position itself as an Integer rather than the Friend; callers wanting the friend
	 * must index the list.
	 */
	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public class ViewHolder{
		private TextView textview_name;
		private TextView textview_phone;
		private Button button_call;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.friendlistadpter, null);
			holder = new ViewHolder();
			holder.textview_name=(TextView)convertView.findViewById(R.id.textview_name);
			holder.textview_phone=(TextView)convertView.findViewById(R.id.textview_phone);
			holder.button_call=(Button)convertView.findViewById(R.id.button_call);
			convertView.setTag(holder);
	    }else{
	            holder=(ViewHolder) convertView.getTag();
	    }
		// Both text fields are overwritten on each bind, so recycled rows never show the previous
		// friend.
		holder.textview_name.setText(list.get(position).getNickname());
		holder.textview_phone.setText(list.get(position).getMobilephone());
		return convertView;
	}

}
