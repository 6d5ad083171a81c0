/*
 * Shows club picture messages as a grid of thumbnails. The display options are built once in the
 * constructor, with message_bg for loading, empty and failed images and with memory and disc
 * caching. getView prefers the small-image address and falls back to the local path. As a
 * RecyclerListener, the adapter clears the images of rows that leave the screen.
 */
package com.alrerex.mobile.uicompoent.adpter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;

import com.alrerex.mobile.R;
import com.alrerex.mobile.dataprovider.db.ClubPicMessage;
import com.alrerex.mobile.util.UriUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class GridViewAdapter extends BaseListAdapter<ClubPicMessage> implements AbsListView.RecyclerListener {
	private Context mContext;
	GViewHolder holder;
	DisplayImageOptions defaultOptions = null;
	
	public GridViewAdapter(Context context){
		super(context);
		mContext = context;
		defaultOptions = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.message_bg)
		.showImageForEmptyUri(R.drawable.message_bg) 
		.showImageOnFail(R.drawable.message_bg) 
		.considerExifParams(true) 
		.cacheInMemory(true) 
		.cacheOnDisc(true) 
		.build();
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ClubPicMessage  clubPicMessage = getList().get(position);
		if(convertView==null){
			holder = new GViewHolder();
			
			convertView = LayoutInflater.from(mContext).inflate(R.layout.dynamic_album_item, null);
			holder.mGridImgItem = (ImageView) convertView.findViewById(R.id.img_dynamic_item); 
			
			convertView.setTag(holder);
		}else{
			holder = (GViewHolder) convertView.getTag();
		}
		holder.mGridImgItem.setImageDrawable(mContext.getResources().getDrawable(R.drawable.message_bg));
		// Empty strings and the literal text "null" both count as absent. An entry with neither
		// field set keeps the message_bg placeholder.
		if(!TextUtils.isEmpty(clubPicMessage.getImageSmall()) && !"null".equals(clubPicMessage.getImageSmall())){
			ImageLoader.getInstance().displayImage(clubPicMessage.getImageSmall(), holder.mGridImgItem, defaultOptions);
		}else if(!TextUtils.isEmpty(clubPicMessage.getImageLocalPath()) && !"null".equals(clubPicMessage.getImageLocalPath())){
			// The local path goes through UriUtil.CheckUri before ImageLoader receives it.
			ImageLoader.getInstance().displayImage(UriUtil.CheckUri(clubPicMessage.getImageLocalPath()) , holder.mGridImgItem, defaultOptions);
		}
		return convertView;
	}

	@Override
	public void onMovedToScrapHeap(View view) {
		// Called when a row view moves to the scrap heap; clearing the bitmap lets the image be
		// freed while the view waits for reuse.
		GViewHolder gViewHolder = (GViewHolder) view.getTag();
		gViewHolder.mGridImgItem.setImageBitmap(null);
		gViewHolder.mGridImgItem = null;
	}
	
	public static class GViewHolder {
		ImageView mGridImgItem;
	}
}
