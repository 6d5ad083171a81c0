/*
 * Lists Friend entries by nickname and mobile phone using the friendlistadpter layout, and reuses
 * rows through a ViewHolder stored as each row's tag.
 */
package com.alrerex.mobile.adpter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.alrerex.mobile.R;
import com.alrerex.mobile.entity.Friend;

import java.util.ArrayList;

/**
 * 好友列表的活动展示界面所使用到的适配器
 */
public class FriendListAdpter extends BaseAdapter {
	/**
	 * The constructor replaces this with the caller's list, which is used directly, so the count
	 * and rows follow changes made to it.
	 */
	private ArrayList<Friend> list = new ArrayList<Friend>();
	/**
	 * Shared across getView calls; it only holds the holder of the row currently being bound.
	 */
	private ViewHolder holder = null;
	private LayoutInflater mInflater;
	private Context context;

	public FriendListAdpter(Context context, ArrayList<Friend> datas) {
		this.list = datas;
		this.context=context;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself rather than the Friend at it, and getItemId does the same.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {

			convertView = mInflater.inflate(R.layout.friendlistadpter, null);
			holder = new ViewHolder();

			holder.textview_name = (TextView) convertView
					.findViewById(R.id.textview_name);
			holder.textview_phone = (TextView) convertView
					.findViewById(R.id.textview_phone);
			holder.button_call=(Button) convertView
					.findViewById(R.id.button_call);
			convertView.setTag(holder);
		} else {

			holder = (ViewHolder) convertView.getTag();
		}
		// Every call rebinds the row from the list at its position, so a recycled view shows the
		// new friend.
		holder.textview_name.setText(list.get(position).getNickname());
		holder.textview_phone.setText(list.get(position).getMobilephone());
		

		return convertView;
	}

	public class ViewHolder {
		private TextView textview_name;
		private TextView textview_phone;
		private Button button_call;
		
	}
}
