/*
 * Fills a grid with image paths and loads each through ImageLoader, sizing the image from the
 * parent's width. A tap opens DetailPicturesActivity with the tapped index and a copy of every
 * path, so the detail screen can page through the whole set. The image view's tag holds its
 * position, while the row view's tag holds the holder.
 */
package com.alrerex.mobile.uicompoent.adpter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.alrerex.mobile.R;
import com.alrerex.mobile.activity.DetailPicturesActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class GridviewItemAdapter extends ArrayAdapter<String> implements View.OnClickListener{
	ViewHolder viewholder = null;
	View view = null;
	String localPath = "";
	
	Context mContext;
	
	public GridviewItemAdapter(Context context){
		super(context, 0, new ArrayList<String>());
		this.mContext=context;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		String path = null;
		this.view = convertView;
		path = this.getItem(position);
		if (this.view != null) {

			this.viewholder =(ViewHolder) view.getTag();
		} else {
			this.viewholder = new ViewHolder();
			view = LayoutInflater.from(mContext).inflate(
					R.layout.community_news_gridview_item_layout, null);
			viewholder.iamgeView = (ImageView) view
					.findViewById(R.id.ivCommunityPicSource);
			// image height is 3/4 of the grid width
			int with = parent.getWidth();
			// With a 400-pixel-wide parent the image becomes 400 by 300. The size is set only when
			// a row is first inflated, so recycled rows keep their earlier size.
			int height =with*3/4;

			ViewGroup.LayoutParams params = viewholder.iamgeView.getLayoutParams();
			params.height = height;
			params.width = with;
			viewholder.iamgeView.setLayoutParams(params);
			view.setTag(viewholder);

		}
	
		viewholder.iamgeView.setOnClickListener(this);
		// Re-stored on every bind, so a recycled cell reports its current index to onClick.
		viewholder.iamgeView.setTag(position);
		viewholder.iamgeView.setImageResource(R.drawable.message_bg);
		
		DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.lx_loading_picture)
				.showImageForEmptyUri(R.drawable.message_bg)
				.showImageOnFail(R.drawable.message_bg).considerExifParams(true)
				.cacheInMemory(true).cacheOnDisc(true).build();

		ImageLoader.getInstance().displayImage(path, viewholder.iamgeView, defaultOptions);
		return view;
	}
	class ViewHolder {
		public ImageView iamgeView;
	}
	@Override
	public void onClick(View v) {
		ImageView view = (ImageView) v;
		// Relies on the Integer tag set in getView; v must be one of this adapter's image views.
		int index = (Integer) view.getTag();
	
		Intent intent = new Intent(mContext,
				DetailPicturesActivity.class);
		
		Bundle bundle = new Bundle();
	
		bundle.putInt("index", index);
		bundle.putStringArrayList("pic",
				this.getItems());
		intent.putExtras(bundle);
		mContext.startActivity(intent);


		
	}
	/**
	 * Copies the items in adapter order into a new ArrayList, the type that
	 * Bundle.putStringArrayList takes.
	 */
	public ArrayList<String> getItems() {
		ArrayList<String> items = new ArrayList<String>();

		final int N = getCount();
		for (int i = 0; i < N; i++) {
			items.add(getItem(i));
		}

		return items;
	}
}
