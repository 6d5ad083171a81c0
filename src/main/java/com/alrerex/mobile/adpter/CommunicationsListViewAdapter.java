package com.alrerex.mobile.adpter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.alrerex.mobile.R;
import com.alrerex.mobile.activity.OutCommingActivity;
import com.alrerex.mobile.common.LxLog;
import com.alrerex.mobile.entity.ChathistoryFragment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.linphone.mediastream.Log;

/**
 * 通信列表所使用到的适配器
 */
public class CommunicationsListViewAdapter extends BaseAdapter implements android.view.View.OnClickListener{
	/**
	 * Adapter for the recent-communications list; each row shows the contact, a message summary,
	 * the time, an unread badge and a call button.
	 */
	private static final String TAG = CommunicationsListViewAdapter.class.getSimpleName();
	private Context mContext;
	private ArrayList<ChathistoryFragment> mRecentChats = new ArrayList<ChathistoryFragment>();
	private LayoutInflater li;

	/**
	 * Creates a new communications adapter.
	 */
	public CommunicationsListViewAdapter(Context context,
			ArrayList<ChathistoryFragment> list) {
		super();
		this.mContext = context;
		// Keeps the caller's list itself rather than a copy, so changes to it appear once the list
		// view refreshes. The list must not be null, because size() is called right below.
		this.mRecentChats = list;
		Log.d(TAG, "Adapter size:" + mRecentChats.size());
	}

	@Override
	public int getCount() {
		return mRecentChats.size();
	}

	@Override
	public Object getItem(int position) {
		return mRecentChats.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position, so an id does not follow an entry when the list is reordered.
		return position;
	}

	/*
	 * 设置每个listview列表的内容,这里的布局文件为chathistoryfragment_listview_item.xml
	 */
	@SuppressLint("NewApi")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			// The inflater is only looked up when a new row is built; recycled rows reuse their
			// holder.
			li = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = li.inflate(R.layout.chathistoryfragment_listview_item, null);

			viewHolder = new ViewHolder();
			viewHolder.fragment2_lv_item_picture = (ImageView) convertView
					.findViewById(R.id.fragment2_lv_item_picture);
			viewHolder.fragment2_iv_item_icon = (ImageView) convertView
					.findViewById(R.id.fragment2_iv_item_icon);

			viewHolder.fragment2_lv_item_tv_name = (TextView) convertView
					.findViewById(R.id.fragment2_lv_item_tv_name);
			viewHolder.fragment2_lv_item_tv_icon_message = (TextView) convertView
					.findViewById(R.id.fragment2_lv_item_tv_icon_message);
			viewHolder.fragment2_lv_item_tv_time = (TextView) convertView
					.findViewById(R.id.fragment2_lv_item_tv_time);
			viewHolder.fragment2_bt_item_unreadmessage = (Button) convertView
					.findViewById(R.id.fragment2_bt_item_unreadmessage);
			// The holder is stored on the row so recycled rows skip the findViewById lookups.
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.fragment2_lv_item_picture.setOnClickListener(this);
		viewHolder.fragment2_iv_item_icon.setOnClickListener(this);
		final ChathistoryFragment mChats = (ChathistoryFragment) mRecentChats
				.get(position);
		if (mChats.getIcon() != null) {
			viewHolder.fragment2_lv_item_picture.setBackground(mChats.getIcon());
		}
		viewHolder.fragment2_iv_item_icon.setBackgroundResource(R.drawable.btn_call);
		// A new listener is attached on every bind and captures this row's entry, so a recycled
		// row always dials the contact it currently shows. It replaces the listener set a few
		// lines above.
		viewHolder.fragment2_iv_item_icon.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, OutCommingActivity.class);
				LxLog.d("XMPP2", "mChats.getUserid():" + mChats.getUserid());
				intent.putExtra("name", mChats.getUsername());
				intent.putExtra("uid", mChats.getUserid());
				intent.putExtra("tel", mChats.getPhoneNum());
				mContext.startActivity(intent);
				
			}
		});
		viewHolder.fragment2_lv_item_tv_name.setText(mChats.getUsername() + "");
		// Type "0" shows the message text itself; "1" to "8" each show a fixed summary string.
		String type = mChats.getType();
		/*
		 * 提供每条信息的简要(如:语音信息显示[语音信息],拍照显示[照片],短信不变等)
		 */
		if (type.equals("0")) {
			viewHolder.fragment2_lv_item_tv_icon_message.setText((mChats
					.getContent()));
		} else if (type.equals("1")) {
			viewHolder.fragment2_lv_item_tv_icon_message
					.setText(R.string.xmpp_new_chat_recording_message);
		} else if (type.equals("2")) {
			viewHolder.fragment2_lv_item_tv_icon_message
					.setText(R.string.xmpp_new_chat_dialed_call);
		} else if (type.equals("3")) {
			viewHolder.fragment2_lv_item_tv_icon_message
					.setText(R.string.xmpp_new_chat_received_call);
		} else if (type.equals("4")) {
			viewHolder.fragment2_lv_item_tv_icon_message
					.setText(R.string.xmpp_new_chat_missed_call);
		} else if (type.equals("5")) {
			viewHolder.fragment2_lv_item_tv_icon_message
					.setText(R.string.xmpp_recording_time_picture);
		} else if (type.equals("6")) {
			viewHolder.fragment2_lv_item_tv_icon_message
					.setText(R.string.xmpp_recording_time_video);
		} else if (type.equals("7")) {
			viewHolder.fragment2_lv_item_tv_icon_message
					.setText(R.string.xmpp_recording_time_loaction);
		} else if (type.equals("8")) {
			viewHolder.fragment2_lv_item_tv_icon_message
					.setText(R.string.xmpp_recording_time_card);
		}

		// 转化时间格式
		SimpleDateFormat sdf = new SimpleDateFormat("hh:mm");
		// getTime() must hold epoch milliseconds as a decimal string; anything else makes
		// parseLong throw.
		String time = sdf.format(new Date(Long.parseLong(mChats.getTime())));
		viewHolder.fragment2_lv_item_tv_time.setText(time);
		// The badge is hidden at zero, shows the count from 1 to 99, and caps at 99. For example,
		// 150 unread shows "99".
		int num = mChats.getNum();
		
		if (num == 0) {
			viewHolder.fragment2_bt_item_unreadmessage
					.setVisibility(View.INVISIBLE);
		} else if ((num > 0) && (num < 100)) {
			viewHolder.fragment2_bt_item_unreadmessage
					.setVisibility(View.VISIBLE);
			// The count is turned into a String because setText(int) would treat it as a resource
			// id.
			viewHolder.fragment2_bt_item_unreadmessage.setText(num + "");
			viewHolder.fragment2_bt_item_unreadmessage.setTextSize(12);
		} else {
			viewHolder.fragment2_bt_item_unreadmessage
					.setVisibility(View.VISIBLE);
			viewHolder.fragment2_bt_item_unreadmessage.setText(99 + "");
			viewHolder.fragment2_bt_item_unreadmessage.setTextSize(12);
		}
		return convertView;
	}
	
	@Override
	public void onClick(View v) {
	}

	private class ViewHolder {
		ImageView fragment2_lv_item_picture, fragment2_iv_item_icon;
		TextView fragment2_lv_item_tv_name, fragment2_lv_item_tv_icon_message,
				fragment2_lv_item_tv_time;
		Button fragment2_bt_item_unreadmessage;

	}
}
