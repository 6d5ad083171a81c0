package com.alrerex.mobile.uicompoent.adpter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.alrerex.mobile.R;
import com.alrerex.mobile.dataprovider.db.Club;
import com.alrerex.mobile.dataprovider.xmpp.club.ClubMessageUtil;
import com.alrerex.mobile.util.LxDateUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class GroupFragmenAdapter extends BaseListAdapter<Club> implements AbsListView.RecyclerListener {
	private Context mContext;
	private LayoutInflater mInflater;
	DisplayImageOptions defaultOptions = null;
	
	public GroupFragmenAdapter(Context context) {
		super(context);
		mContext = context;
		
		defaultOptions = new DisplayImageOptions.Builder()
		.showImageForEmptyUri(R.drawable.lx_loading_picture) 
		.showImageOnFail(R.drawable.lx_loading_picture) 
		.considerExifParams(true) 
		.cacheInMemory(true) 
		.cacheOnDisc(true) 
		.build();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final Club item = mList.get(position);
		ViewHolder mHolder;
		if (convertView == null) {
			mHolder = new ViewHolder();
			mInflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = mInflater.inflate(R.layout.whisper_group_item, null); // 映射布局
			mHolder.mTvRemind = (TextView) convertView.findViewById(R.id.tv_remind_List_item);
			mHolder.img_group_item = (ImageView) convertView.findViewById(R.id.whisper_img_item_picture);
			mHolder.tv_group_item_name = (TextView) convertView.findViewById(R.id.tv_group_item_name);
			mHolder.tv_group_item_member = (TextView) convertView.findViewById(R.id.tv_group_item_member);
			mHolder.tv_group_item_updateTime = (TextView) convertView.findViewById(R.id.tv_group_item_updateTime);
			mHolder.textView_time = (TextView) convertView.findViewById(R.id.textView_time);
			mHolder.mImgRemind = (ImageView) convertView.findViewById(R.id.img_remind);
			convertView.setTag(mHolder);
		} else {
			mHolder = (ViewHolder) convertView.getTag();
		}
		/*按效果去设置每个UI控件的显示属性*/
		mHolder.tv_group_item_name.setText(ClubMessageUtil.decode(item.getHostName()));
		mHolder.tv_group_item_member.setText(mContext.getString(R.string.group_altogether) + item.getMemberCount() + mContext.getString(R.string.group_crowd_member));
		if(!TextUtils.isEmpty(item.getUpdateTime()) && !"null".equals(item.getUpdateTime())){
			mHolder.textView_time.setText(LxDateUtils.getDateTime(Long.parseLong(item.getUpdateTime())));
		}
		mHolder.img_group_item.setImageDrawable(mContext.getResources().getDrawable(R.drawable.found_background_middle));
		if(!TextUtils.isEmpty(item.getCoverMiddle()) && !"null".equals(item.getCoverMiddle())){
			ImageLoader.getInstance().displayImage(item.getCoverMiddle() , mHolder.img_group_item, defaultOptions);
		}
		
		if(TextUtils.isEmpty(""+item.getHostId()) || "null".equals(""+item.getHostId())){
			mHolder.mTvRemind.setVisibility(View.GONE);
			mHolder.mImgRemind.setVisibility(View.GONE);
		}else{
			// 群里信息未读的数目
			int temp = item.getUnReadMessageCount();
			if("1".equals(item.getIsnotication())){
				if(temp > 0){
					mHolder.mTvRemind.setVisibility(View.VISIBLE);
					mHolder.mTvRemind.setText(""+temp);
				}else{
					mHolder.mTvRemind.setVisibility(View.GONE);
					mHolder.mImgRemind.setVisibility(View.GONE);
				}
			}else{
				mHolder.mTvRemind.setVisibility(View.GONE);
				if(temp > 0){
					mHolder.mImgRemind.setVisibility(View.VISIBLE);
				}else{
					mHolder.mImgRemind.setVisibility(View.GONE);
				}
			}
			
		}
		return convertView;
	}

	@Override
	public void onMovedToScrapHeap(View view) {
	}
	
	static class ViewHolder{
		TextView tv_group_item_name;
		TextView tv_group_item_member;
		TextView textView_time;
		ImageView mImgRemind;
		
		TextView mTvRemind;
		TextView tv_group_item_updateTime;
		TextView tv_group_item_found;
		TextView tv_group_item_friend;
		ImageView img_group_item;
		ImageView img_group_item_insert;
	}

}
