/*
 * Backs the chat selection list with a list of friends supplied by the caller. Each row shows the
 * friend's remark name, or else the nickname, or else empty text. The friend's head icon bitmap is
 * set as the image background, with the default small avatar when there is none. The adapter keeps
 * the list reference it is given, so later changes to that list appear after notifyDataSetChanged.
 */
package com.alrerex.mobile.uicompoent.adpter;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alrerex.mobile.R;
import com.alrerex.mobile.dataprovider.entity.Friend;

import java.util.ArrayList;

/**
 * 创建聊天选择界面listview的适配器
 */
public class NewChatAdpter extends BaseAdapter {

    Context mContext;
     /**
      * The constructor replaces this with the caller's list, which must not be null because
      * getCount calls size on it.
      */
     ArrayList<Friend> friends = new ArrayList<Friend>();
    private LayoutInflater mInflater;
    private ViewHolder holder = null;

    public NewChatAdpter(Context mContext, ArrayList<Friend> friends) {
        this.mContext = mContext;
        this.friends = friends;
        mInflater = LayoutInflater.from(mContext);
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
        // The position doubles as the id, so an item's id changes when items before it are added
        // or removed.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.newchat_listview_item, null);
            holder = new ViewHolder();
            holder.newchat_listview_iv= (ImageView) convertView.findViewById(R.id.newchat_listview_iv);
            holder.newchat_listview_tv= (TextView) convertView.findViewById(R.id.newchat_listview_tv);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The remark name takes priority over the nickname; setting empty text when both are null
        // stops a recycled row from showing the previous friend's name.
        if(friends.get(position).getRemarksname()!=null){
            holder.newchat_listview_tv.setText(friends.get(position).getRemarksname());
        }else if (friends.get(position).getNickname()!=null){
            holder.newchat_listview_tv.setText(friends.get(position).getNickname());
        }else {
            holder.newchat_listview_tv.setText("");
        }
        // The bitmap goes into the view background, not the image source, and the else branch
        // resets recycled rows to the default avatar.
        if(friends.get(position).getHeadiconbitmap() != null){
            holder.newchat_listview_iv.setBackgroundDrawable(new BitmapDrawable(friends.get(position).getHeadiconbitmap()));
        }else{
            holder.newchat_listview_iv.setBackgroundResource(R.drawable.default_avatar_small);
        }
        return convertView;
    }
    public class ViewHolder{
        private ImageView newchat_listview_iv;
        private TextView newchat_listview_tv;
    }
}
