/*
 * Lists the comments on a photo, showing the author's avatar, name, comment text and time in each
 * row. The comment text is passed through the expression helper before display. The avatar opens
 * the author's personal information screen only when an avatar path exists; otherwise any pending
 * load is cancelled and the default image is shown. The expression helper is created for the first
 * row and reused for the rest, and onMovedToScrapHeap empties a row when the list recycles it.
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
import android.widget.TextView;

import com.alrerex.mobile.Application;
import com.alrerex.mobile.R;
import com.alrerex.mobile.activity.PersonalInformation;
import com.alrerex.mobile.dataprovider.db.ClubComment;
import com.alrerex.mobile.dataprovider.xmpp.club.ClubMessageUtil;
import com.alrerex.mobile.util.ClubExpressionUtil;
import com.alrerex.mobile.util.LxDateUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

public class GroupPhotoDetailListAdapter extends BaseListAdapter<ClubComment> implements AbsListView.RecyclerListener {

    /**
     * Created in getView the first time a row is bound and shared by all later rows.
     */
    private ClubExpressionUtil clubExpressionUtil;
    private DisplayImageOptions options;

    public GroupPhotoDetailListAdapter(Context mContext) {
        super(mContext);
        // In a new instance options is always null at this point, so the builder always runs and
        // produces disc-cached, exactly scaled options.
        if(options == null){
            options = new DisplayImageOptions.Builder()
                    .showImageOnLoading(null)
                    .cacheOnDisc(true)
                    .imageScaleType(ImageScaleType.EXACTLY)
                    .build();
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ListHolder listHolder;
        if (convertView == null) {
            listHolder = new ListHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.photo_details_listview_item, null);
            listHolder.imgIcon = (ImageView) convertView.findViewById(R.id.img_Icon);
            listHolder.tvDetailsName = (TextView) convertView.findViewById(R.id.tv_details_name);
            listHolder.tvDetailsContent = (TextView) convertView.findViewById(R.id.tv_details_content);
            listHolder.tvDetailsTime = (TextView) convertView.findViewById(R.id.tv_details_time);
            convertView.setTag(listHolder);
        } else {
            listHolder = (ListHolder) convertView.getTag();
        }

        final ClubComment item = getItem(position);

        String smallPath = ClubMessageUtil
                .getUserSmallAvatar(item.getAuthorId(), Application.getContext());
        // With an avatar path the image loads and the avatar opens the author's profile; the uid
        // is the author id up to the first @, so abc@host gives abc.
        if(!TextUtils.isEmpty(smallPath)){
            ImageLoader.getInstance().displayImage(smallPath,listHolder.imgIcon);
            listHolder.imgIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //个人信息
                    Intent personal = new Intent(mContext, PersonalInformation.class);
                    personal.putExtra("uid",item.getAuthorId().split("@")[0]);
                    personal.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mContext.startActivity(personal);
                }
            });
        } else {
            // Cancelling matters for recycled rows: a load started for a previous row could
            // otherwise finish later and replace the default avatar. Removing the listener and
            // clickability stops the old row's profile from opening.
            ImageLoader.getInstance().cancelDisplayTask(listHolder.imgIcon);
            listHolder.imgIcon.setImageResource(R.drawable.default_avatar_small);
            listHolder.imgIcon.setOnClickListener(null);
            listHolder.imgIcon.setClickable(false);
        }
        listHolder.tvDetailsName.setText(ClubMessageUtil.getUserName(item.getAuthorId(), mContext));
        if(clubExpressionUtil == null){
               clubExpressionUtil = new ClubExpressionUtil(mContext);
        }
        // The stored comment is decoded and passed through replaceWithNumber before
        // getExpressionsString matches codes against the pattern, which covers f000 to f099 and
        // f100 to f107; for example f012 and f105 match, but f108 does not.
        String strReplace = clubExpressionUtil.replaceWithNumber(ClubMessageUtil.decode(item.getComment()), mContext);
        listHolder.tvDetailsContent.setText(clubExpressionUtil.getExpressionsString(mContext, strReplace, "f0[0-9]{2}|f10[0-7]"));

        // createTime must parse as a long, or Long.parseLong throws while the row is being bound.
        listHolder.tvDetailsTime.setText(LxDateUtils.getDateTime(Long.parseLong(item.getCreateTime())));
        return convertView;
    }

    public static class ListHolder{
        ImageView imgIcon;

        TextView tvDetailsName;
        TextView tvDetailsTime;
        TextView tvDetailsContent;
    }
	/* (non-Javadoc)
	 * @see android.widget.AbsListView.RecyclerListener#onMovedToScrapHeap(android.view.View)
	 */
    @Override
    public void onMovedToScrapHeap(View view) {
        // Empties the image and the texts of the scrapped row, then drops the holder's view
        // references.
        ListHolder listHolder = (ListHolder) view.getTag();
        listHolder.imgIcon.setImageBitmap(null);
        listHolder.tvDetailsName.setText("");
        listHolder.tvDetailsContent.setText("");
        listHolder.tvDetailsTime.setText("");

        listHolder.imgIcon = null;
        listHolder.tvDetailsContent = null;
        listHolder.tvDetailsName = null;
        listHolder.tvDetailsTime = null;
    }
}
