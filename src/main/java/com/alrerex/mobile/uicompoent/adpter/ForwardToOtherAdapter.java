/*
 * Lists forward targets as name plus avatar, read from two parallel lists where index i of each
 * describes the same friend. Each row is reset to the default avatar, and ImageLoader replaces it
 * when a location is present.
 */
package com.alrerex.mobile.uicompoent.adpter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alrerex.mobile.R;
import com.alrerex.mobile.util.AlrerexUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class ForwardToOtherAdapter extends BaseAdapter {

	List<String> list = new ArrayList<String>();
	List<String> listAvatar = new ArrayList<String>();
	private LayoutInflater mInflater;
	@SuppressWarnings("unused")
	private Context mContext;

	class ViewHolder {
		ImageView photoIv;
		TextView nameTv;
	}

	/**
	 * Keeps the caller's lists as given. Changes made through getNameList or getAvatarList
	 * therefore show after the next refresh. The avatar list must be at least as long as the name
	 * list.
	 */
	public ForwardToOtherAdapter(Context context, List<String> friendNames,
			List<String> friendPhotoPaths) {
		mInflater = LayoutInflater.from(context);
		this.mContext = context;
		list = friendNames;
		listAvatar = friendPhotoPaths;
	}

	public List<String> getNameList() {
		return list;
	}

	public List<String> getAvatarList() {
		return listAvatar;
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
		// The id is the name's hash, so two entries with the same name share an id.
		return list.get(position).hashCode();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			convertView = mInflater.inflate(
					R.layout.forward_friends_listview_item, null);
			viewHolder = new ViewHolder();
			viewHolder.photoIv = (ImageView) convertView
					.findViewById(R.id.forward_friend_photo);
			viewHolder.nameTv = (TextView) convertView
					.findViewById(R.id.forward_friend_tv_name);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		String friendName = list.get(position);
		viewHolder.nameTv.setText(friendName);
		// Reset first so a recycled row never keeps a previous friend's photo while the new one
		// loads or when this friend has none.
		viewHolder.photoIv.setImageResource(R.drawable.default_avatar_small);
		if (!TextUtils.isEmpty(listAvatar.get(position))) {
			ImageLoader.getInstance().displayImage(listAvatar.get(position),
					viewHolder.photoIv,
					AlrerexUtil.getDisplayOptionsForSmallIcon());
		}
		return convertView;
	}

}
