/*
 * Pages through club photos, using one pre-built ImageView per page from views and the
 * ClubPicMessage at the same index in messageList, so both lists must stay index-aligned.
 * instantiateItem resets the page to a placeholder, loads the image and adds the view to the
 * container; destroyItem removes the same view. Tapping a page opens one of two detail screens,
 * chosen by isCanExamine, but only when the message's send state is "1"; otherwise a toast is
 * shown.
 */
package com.alrerex.group.dynamic.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.alrerex.mobile.R;
import com.alrerex.mobile.activity.DynamicalBumPictureActivty;
import com.alrerex.mobile.activity.GroupPhotoDetailActivity;
import com.alrerex.mobile.dataprovider.db.ClubPicMessage;
import com.alrerex.mobile.util.UriUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

//俱乐部大图浏览adapter
public class ClubPicAdapter extends PagerAdapter {
	private List<ImageView> views;//每个页面的view数据
	private ArrayList<ClubPicMessage> messageList;
	private Context mContext;
	DisplayImageOptions defaultOptions = null;
	boolean isCanExamine = false;

	public ClubPicAdapter(Context mContext, List<ImageView> views,
			ArrayList<ClubPicMessage> messageList,
			boolean isCanExamine) {
		this.mContext = mContext;
		this.views = views;
		this.messageList = messageList;
		this.isCanExamine = isCanExamine;
		
		// An empty URI and a failed load both fall back to the loading picture; results are cached
		// in memory and on disk, and EXIF orientation is applied.
		defaultOptions = new DisplayImageOptions.Builder()
	    .showImageForEmptyUri(R.drawable.lx_loading_picture) 
	    .showImageOnFail(R.drawable.lx_loading_picture)
	    .considerExifParams(true)
	    .cacheInMemory(true)
	    .cacheOnDisc(true)
		.build();  
		
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		if(position < views.size()){
			View view = views.get(position);
			container.removeView(view);
		}
	}

	@Override
	public Object instantiateItem(ViewGroup container, final int position) {
		ImageView view = null;
		// For a position past the end of views, nothing is added and null is returned as the page
		// key.
		if(position < views.size()){
			view = views.get(position);
			final ClubPicMessage clubPicMessage = messageList.get(position);
			// The placeholder is reset first because a page reuses the same ImageView instance
			// each time it is instantiated again.
			view.setImageDrawable(mContext.getResources().getDrawable(R.drawable.lx_loading_picture));
			view.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if("1".equals(clubPicMessage.getSendState()))
					{
						if(isCanExamine)
						{
							//点击弹出大图
							Intent dynamicalBumPictureIntent = new Intent(mContext, DynamicalBumPictureActivty.class);
							Bundle bundle = new Bundle();
							bundle.putParcelableArrayList("clubPicMessage", messageList);
							bundle.putInt("index", position);
							dynamicalBumPictureIntent.putExtras(bundle);
							// NEW_TASK is needed because mContext may be a non-Activity context,
							// and starting an activity from such a context requires this flag.
							dynamicalBumPictureIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							mContext.startActivity(dynamicalBumPictureIntent);
						}
						else
						{
							Intent intentDynamic = new Intent(mContext, GroupPhotoDetailActivity.class);
							intentDynamic.putExtra("message_id", clubPicMessage.getMessageId());
							intentDynamic.putExtra("activity_id", clubPicMessage.getActivityId());
							intentDynamic.putExtra("club_id", clubPicMessage.getClubId());
							intentDynamic.putExtra("index", position);
							intentDynamic.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							mContext.startActivity(intentDynamic);
						}
						
					}
					else
					{
						//上传过程中
						Toast.makeText(mContext, mContext.getString(R.string.clubploadFailed), Toast.LENGTH_SHORT).show();
					}
					
				}
			});
			
			// The middle-size URL is preferred; the local path, passed through UriUtil.CheckUri,
			// is used only when that URL is empty. If both are empty, the placeholder stays.
			if(!TextUtils.isEmpty(clubPicMessage.getImageMiddle()))
			{
				ImageLoader.getInstance().displayImage(clubPicMessage.getImageMiddle(),view, defaultOptions);
			}
			else
			{
				if(!TextUtils.isEmpty(clubPicMessage.getImageLocalPath()))
				{
					ImageLoader.getInstance().displayImage(UriUtil.CheckUri(clubPicMessage.getImageLocalPath()),view, defaultOptions);
				}
			}
			
			container.addView(view);
		}
		
		return view;
	}

	@Override
	public int getCount() {
		return views != null ? views.size() : 0;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// This works because instantiateItem returns the page view itself as the key.
		return view == object;
	}

}
