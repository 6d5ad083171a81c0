/*
 * Backs a list of friends for starting a new chat. Each row shows one Friend's display name and
 * head icon, and rows are recycled through a ViewHolder kept as the view tag.
 */
package com.alrerex.mobile.adpter;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alrerex.mobile.R;
import com.alrerex.mobile.entity.Friend;

import java.util.ArrayList;

public class NewChatAdpter extends BaseAdapter{
	Context mContext;
	private LayoutInflater mInflater;
    ArrayList<Friend> friends = new ArrayList<Friend>();
	/**
	 * Reassigned on every getView call to the row being bound, so it only means something inside
	 * that call.
	 */
	private ViewHolder holder = null;

	public NewChatAdpter(Context context, ArrayList<Friend> friends) {
		this.mContext = context;
		// The adapter keeps the caller's list itself, so getCount and getView see later changes to
		// that list.
		this.friends = friends;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return friends.size();
	}

	@Override
	public Object getItem(int position) {
		return friends.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Rows are inflated once and then reused; the holder caches the two child views so
			// later binds skip findViewById.
			convertView = mInflater.inflate(R.layout.newchat_listview_item,null);
			holder = new ViewHolder();
			holder.newchat_listview_iv = (ImageView) convertView.findViewById(R.id.newchat_listview_iv);
			holder.newchat_listview_tv = (TextView) convertView.findViewById(R.id.newchat_listview_tv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The name falls back from remarks name to nickname to empty text; the empty case also
		// clears text left over from a recycled row.
		if(friends.get(position).getRemarksname()!=null){
			holder.newchat_listview_tv.setText(friends.get(position).getRemarksname());
		}else if(friends.get(position).getNickname()!=null){
			holder.newchat_listview_tv.setText(friends.get(position).getNickname());
		}else{
			holder.newchat_listview_tv.setText("");
		}
		// A null bitmap uses the default avatar, so a reused row never keeps another friend's
		// picture.
		if(friends.get(position).getHeadiconbitmap()!=null){
			holder.newchat_listview_iv.setBackground(new BitmapDrawable(friends.get(position).getHeadiconbitmap()));
		}else{
			holder.newchat_listview_iv.setBackgroundResource(R.drawable.defaultavatar);
		}
		return convertView;
	}

	public class ViewHolder {
		private ImageView newchat_listview_iv;
		private TextView newchat_listview_tv;
	}

}
