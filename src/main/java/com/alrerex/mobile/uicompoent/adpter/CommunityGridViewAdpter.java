/*
 * Shows communities in a three-column grid of square cells, each with a background image loaded
 * through Universal Image Loader and a name. The constructor builds shared display options (a
 * placeholder while loading, for an empty URI and on failure, plus memory and disc caching) and
 * computes the cell side from the screen width once; getView applies that size when it inflates a
 * cell. The item list is swapped wholesale through setCommunityItems and read back live through
 * getCommunityItems.
 */
package com.alrerex.mobile.uicompoent.adpter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alrerex.mobile.Application;
import com.alrerex.mobile.R;
import com.alrerex.mobile.dataprovider.entity.CommunityResult;
import com.alrerex.mobile.util.AppInfoUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 *@ClassName：CommunityGridViewAdpter
 */
public class CommunityGridViewAdpter extends BaseAdapter {
    
    String TAG = CommunityGridViewAdpter.class.getSimpleName();
    private List<CommunityResult.CommunityItem> communityItems = new ArrayList<CommunityResult.CommunityItem>();
    
    DisplayImageOptions defaultOptions = null;
    
    /**
     * Side length in pixels of each square cell, fixed at construction.
     */
    int width;
    
    private final LayoutInflater mLayoutInflater;
    
    public CommunityGridViewAdpter(Context c) {
        super();
        // Inflation uses the application context, not the Context passed to the constructor.
        mLayoutInflater = LayoutInflater.from(Application.getContext());
        defaultOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.lx_loading_small_bg) // resource or drawable
                .showImageForEmptyUri(R.drawable.lx_loading_small_bg) // resource or drawable
                .showImageOnFail(R.drawable.lx_loading_small_bg) // resource or drawable
                .considerExifParams(true)
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .build();
        
        WindowManager wm = (WindowManager) Application.getContext().getSystemService(Context.WINDOW_SERVICE);
        // Screen width less four margins (two outer edges plus two gaps) split three ways: a 1080
        // px screen with a 12 px margin gives (1080 - 48) / 3 = 344 px per cell, and integer
        // division drops any remainder.
        width = (wm.getDefaultDisplay().getWidth() - 4 * Application.getContext().getResources().getDimensionPixelSize(R.dimen.communityMargin)) / 3;
        
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        
        ViewHolder mViewHolder = null;

        if (convertView == null) {
        	mViewHolder = new ViewHolder();
        	convertView = mLayoutInflater.inflate(R.layout.community_view_item, null);
            // The size is set only on fresh inflation, since recycled cells already carry it.
            convertView.setLayoutParams(new AbsListView.LayoutParams(width, width));
            
            
            mViewHolder.communityBgIv = (ImageView) convertView.findViewById(R.id.iv);
            mViewHolder.communityNameTv  = (TextView) convertView.findViewById(R.id.communityName);
            convertView.setTag(mViewHolder);
        } else {
            mViewHolder =  (ViewHolder) convertView.getTag();
        }
        
        // A null entry skips binding, so the cell keeps its previous content.
        CommunityResult.CommunityItem item = communityItems.get(position);
        if(item != null){
            // With an empty background URL the loader shows the empty-URI placeholder, so a
            // recycled cell does not keep the earlier item's image.
            if(!TextUtils.isEmpty(item.getBackground())){
                ImageLoader.getInstance().displayImage(item.getBackground(), mViewHolder.communityBgIv, defaultOptions);
            } else {
                ImageLoader.getInstance().displayImage(null, mViewHolder.communityBgIv, defaultOptions);
            }
            // When AppInfoUtil.isComplexOrSimply() is true the Cn name is shown, otherwise the En
            // name.
            if(AppInfoUtil.isComplexOrSimply()){
            	mViewHolder.communityNameTv.setText(item.getCnName());
            }else{
            	mViewHolder.communityNameTv.setText(item.getEnName());
            }
        }
       
        
        return convertView;
    }
    
    @Override
    public int getCount() {
        return communityItems.size();
    }
    
    @Override
    public Object getItem(int i) {
        return communityItems.get(i);
    }
    
    @Override
    public long getItemId(int i) {
        // Row ids come from the item's hashCode, not its position, so items with equal hashes
        // share an id.
        return communityItems.get(i).hashCode();
    }

    /**
     * 用来优化列表视图中holder的处理
     */
    static class ViewHolder {
        ImageView communityBgIv;
        TextView communityNameTv;
    }

	public List<CommunityResult.CommunityItem> getCommunityItems() {
		return communityItems;
	}

	public void setCommunityItems(List<CommunityResult.CommunityItem> communityItems) {
		// Stores the caller's list by reference, so later changes to it show through; this method
		// does not call notifyDataSetChanged itself.
		this.communityItems = communityItems;
	}
    
}
