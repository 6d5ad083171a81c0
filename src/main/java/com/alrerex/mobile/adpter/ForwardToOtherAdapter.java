/*
 * Shows a forward-target list from two parallel lists, friend names and avatar paths, matched by
 * index. getView sets the name, puts the default avatar in place and then asks the ImageLoader to
 * replace it when that index has a non-empty path.
 */
package com.alrerex.mobile.adpter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alrerex.mobile.R;
import com.alrerex.mobile.imagecache.ImageLoader;
import com.alrerex.mobile.util.IOUtils;

import java.util.ArrayList;
import java.util.List;

public class ForwardToOtherAdapter extends BaseAdapter {
    List<String> list = new ArrayList<String>();
			  List<String> listAvatar = new ArrayList<String>();
		private LayoutInflater mInflater;
		private Context mContext;
		
		 /**
		  * Both lists are kept by reference rather than copied, so changes made by the caller or
		  * through getNameList and getAvatarList reach this adapter directly.
		  */
		 public ForwardToOtherAdapter(Context context, List<String> friendNames,  List<String> friendPhotoPaths) {
		  mInflater = LayoutInflater.from(context);
		  mContext = context;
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
		// IDs come from the name's hashCode, so two friends with the same name share an ID.
		return list.get(position).hashCode();
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final ViewHolder vh;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.forward_friends_listview_item, null);
				vh = new ViewHolder();
				
				vh.photoIv = (ImageView) convertView.findViewById(R.id.forward_friend_photo);
				vh.nameTv = (TextView) convertView.findViewById(R.id.forward_friend_tv_name);

				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}
		
			final String friendName = list.get(position);
			vh.nameTv.setText(friendName);
			// Resetting to the default avatar first keeps a recycled row from showing the previous
			// friend's photo while the new one loads, or when there is none.
			vh.photoIv.setImageResource(R.drawable.defaultavatar);
			// The avatar list must have at least as many entries as the name list, or
			// get(position) throws IndexOutOfBoundsException.
			if (!TextUtils.isEmpty(listAvatar.get(position))) {
				ImageLoader.getInstance(mContext).DisplayImage(
						IOUtils.getRalativeUrl(listAvatar.get(position)),
						mContext, vh.photoIv, IOUtils.ImageCacheType.USER_HEAD_ICON);
			}
			
			return convertView;
		}
		
		class ViewHolder {
			  TextView nameTv;
			  ImageView photoIv;
		 }

	
	
}
