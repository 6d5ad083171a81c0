/*
 * Backs a community post's picture grid with a list of image paths. With two or more pictures
 * every cell gets a fixed thumbnail height with center crop, while a lone picture keeps its
 * natural height and is centered. Each cell shows a placeholder, then a cached thumbnail when
 * ThumbCacheManager has one, and otherwise asks CommnuityPicDecoder to decode the path. Tapping a
 * picture opens DetailPicturesActivity with that picture's index and the whole path list.
 */
package com.alrerex.mobile.adpter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.obdaren.app.utils.ThumbCacheManager;
import com.alrerex.mobile.R;
import com.alrerex.mobile.activity.DetailPicturesActivity;
import com.alrerex.mobile.imagecache.CommnuityPicDecoder;
import com.alrerex.mobile.util.BitmapUtils;

import java.util.ArrayList;

/**
 * 社区动态图片网格
 * 
 */
public class GridviewItemAdapter extends ArrayAdapter<String> implements View.OnClickListener{
	/**
	 * viewholder and view are overwritten at the start of each getView call and only mean
	 * something during that call.
	 */
	ViewHolder	viewholder = null;
	View view=null;
	Context mContext;
	String localPath="";

	public GridviewItemAdapter(Context context) {
		super(context, 0, new ArrayList<String>());
				this.mContext = context;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		view = convertView;
		final String path = getItem(position);
		if (view != null) {
			viewholder = (ViewHolder) view.getTag();
		} else {
			viewholder = new ViewHolder();

			view = LayoutInflater.from(mContext).inflate(R.layout.community_news_gridview_item_layout,null);
			viewholder.iamgeView = (ImageView)view.findViewById(R.id.ivCommunityPicSource);
			view.setTag(viewholder);
		}
		
		
		ImageView iv = viewholder.iamgeView;
		if (iv != null) {
			ViewGroup.LayoutParams lp = iv.getLayoutParams();
			// Falls back to new LinearLayout params when the view has none, so the height can
			// still be set.
			if (lp == null) {
				lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			}
			
			if (getCount() > 1) {
				/*
				 * ALWAYS be a standard dimension which is used for grid-column
				 * width, ALWAYS crop image rather than center image.
				 */
				lp.height = mContext.getResources()
						.getDimensionPixelSize(R.dimen.community_image_thumb_height);
				iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
			} else {
				/*
				 * ALWAYS adjust height based on aspect-radio rather than crop
				 * image, ALWAYS center image.
				 */
				lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
				iv.setScaleType(ImageView.ScaleType.CENTER);
			}
			
			iv.setLayoutParams(lp);
			
			// forceLayout marks the cell for a new layout pass so the changed height takes effect
			// on recycled cells.
			view.forceLayout();
		}
		
		viewholder.iamgeView.setOnClickListener(this);
		// The position stored as the tag is what onClick reads back as the index.
		viewholder.iamgeView.setTag(position);
		viewholder.iamgeView.setImageResource(R.drawable.message_bg);
		if (!TextUtils.isEmpty(path)) {
			Bitmap bitmap = ThumbCacheManager.queryCachedThumb(path);
			if (bitmap == null) {
				// On a cache miss the cell keeps the placeholder, because this call does not set
				// an image itself.
				CommnuityPicDecoder.requestDecodeCommunityPicUrl(mContext, path);
			} else {
				// Thumbnails taller than 640 px are scaled with 640 as both the width and the
				// height bound.
				if (bitmap.getHeight() > 640) {
					final int maxSize = 640; 
					bitmap = BitmapUtils.scaleBitmap(bitmap, maxSize, maxSize);
				}
				
				viewholder.iamgeView.setImageBitmap(bitmap);
			}
		}
		return view;
	}

	@Override
	public void onClick(View v) {
		ImageView view = (ImageView) v;
		int index = (Integer) view.getTag();
	    Intent intent=new Intent(mContext,DetailPicturesActivity.class);
	    Bundle bundle=new Bundle();
	    bundle.putInt("index", index);
	    // getItems copies the paths in adapter order, so the index points at the same picture in
	    // the passed list.
	    bundle.putStringArrayList("pic",getItems());
	    intent.putExtras(bundle);
	    mContext.startActivity(intent);
	}
	
	/**
	 * Builds a new ArrayList on every call, so whoever receives it can't change the adapter's
	 * contents through it.
	 */
	public ArrayList<String> getItems() {
        ArrayList<String> items = new ArrayList<String>();  
        int N = getCount();
        for (int i = 0; i < N; i++) {
        	items.add(getItem(i));
        }
        
        return items;
    }

	class ViewHolder {
		public ImageView iamgeView;
	}

}
