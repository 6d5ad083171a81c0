/*
 * Fills a grid with small avatars of the authors of a photo's messages. Each cell first gets the
 * default avatar and no click listener, then loads the author's small avatar using image options
 * that are built lazily and shared. Only when an avatar exists does a tap open that author's
 * personal information screen. onMovedToScrapHeap clears the image and the holder reference when
 * the grid recycles a cell.
 */
package com.alrerex.mobile.uicompoent.adpter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;

import com.alrerex.mobile.Application;
import com.alrerex.mobile.R;
import com.alrerex.mobile.activity.PersonalInformation;
import com.alrerex.mobile.dataprovider.db.ClubMessage;
import com.alrerex.mobile.dataprovider.xmpp.club.ClubMessageUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

public class GroupPhotoDetailAdapter extends BaseListAdapter<ClubMessage> implements AbsListView.RecyclerListener {

    private DisplayImageOptions options;

    public GroupPhotoDetailAdapter(Context mContext) {
        super(mContext);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        GViewHolder mHolder;
        if (convertView == null) {
            mHolder = new GViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.photo_details_gridview_item, null);
            mHolder.mGridImgItem = (ImageView) convertView.findViewById(R.id.GV_item_img);
            convertView.setTag(mHolder);
        } else {
            mHolder = (GViewHolder) convertView.getTag();
        }
        //默认头像
        mHolder.mGridImgItem.setImageDrawable(mContext.getResources().getDrawable(R.drawable.default_avatar_small));
        // The default avatar and a null listener are set before anything loads, so a recycled cell
        // never keeps the previous author's image or click target, and cells without an avatar
        // stay unclickable.
        mHolder.mGridImgItem.setOnClickListener(null);
        final ClubMessage message = getItem(position);
        String smallAvatar = ClubMessageUtil.getUserSmallAvatar(message.getAuthorId(), Application.getContext());
        if (!TextUtils.isEmpty(smallAvatar)) {
            getOption();
            ImageLoader.getInstance().displayImage(smallAvatar, mHolder.mGridImgItem, options);
            mHolder.mGridImgItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    //个人信息
                    Intent personal=new Intent(mContext, PersonalInformation.class);
                    // The uid is the part of the author id before the first @; for example
                    // abc@host gives abc, and an id with no @ is passed whole.
                    personal.putExtra("uid", message.getAuthorId().split("@")[0]);
                    // NEW_TASK is needed because the start goes through the adapter's context
                    // rather than an Activity.
                    personal.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mContext.startActivity(personal);
                }
            });
        }
        return convertView;
    }

    public static class GViewHolder {
        ImageView mGridImgItem;
    }

    /**
     * Creates the options on the first load only and keeps them for every later cell.
     */
    private void getOption() {
        if (options == null) {
            options = new DisplayImageOptions.Builder()
                    .showImageOnLoading(null)
                    .cacheOnDisc(true)
                    .imageScaleType(ImageScaleType.EXACTLY)
                    .build();
        }
    }

    /* (non-Javadoc)
     * @see android.widget.AbsListView.RecyclerListener#onMovedToScrapHeap(android.view.View)
     */
    @Override
    public void onMovedToScrapHeap(View view) {
        // Drops the bitmap and the view reference of the cell being scrapped.
        GViewHolder gViewHolder = (GViewHolder) view.getTag();
        gViewHolder.mGridImgItem.setImageBitmap(null);
        gViewHolder.mGridImgItem = null;
    }
}
