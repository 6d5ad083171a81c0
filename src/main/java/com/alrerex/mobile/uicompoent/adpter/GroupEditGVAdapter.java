/*
 * Shows a grid of group-edit pictures, where each entry is either an image path or an add marker
 * shown as the add-picture icon.
 */
package com.alrerex.mobile.uicompoent.adpter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.alrerex.mobile.R;
import com.alrerex.mobile.util.UriUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

public class GroupEditGVAdapter extends BaseListAdapter<String> {
	private Context context;
	public GroupEditGVAdapter(Context context){
		super(context);
		this.context = context;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		GViewHolder holder;
		if(convertView==null){
			holder = new GViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.group_edit_item, null);
			holder.mGridEditItem = (ImageView) convertView.findViewById(R.id.group_edit_img); 
			convertView.setTag(holder);
		}else{
			holder = (GViewHolder) convertView.getTag();
			
		}

		{
			
			// FIT_XY stretches every image to fill its cell, ignoring aspect ratio.
			holder.mGridEditItem.setScaleType(ImageView.ScaleType.FIT_XY);
			// The add icon is the default, which also clears any image left from a recycled row.
			// Empty entries and entries containing "whisper_add" keep it. Every other entry is
			// loaded by ImageLoader after UriUtil.CheckUri.
			holder.mGridEditItem.setImageDrawable(context.getResources().getDrawable(R.drawable.lx_icon_add_picture));
			if(!TextUtils.isEmpty(getList().get(position)) ){
				if(getList().get(position).contains("whisper_add")){
					holder.mGridEditItem.setImageDrawable(context.getResources().getDrawable(R.drawable.lx_icon_add_picture));
				}else{
					String uri = UriUtil.CheckUri(getList().get(position));
					ImageLoader.getInstance().displayImage(uri , holder.mGridEditItem);
				}
			}
		}
		return convertView; 
	}

	class GViewHolder {
		ImageView mGridEditItem;
	}
}
