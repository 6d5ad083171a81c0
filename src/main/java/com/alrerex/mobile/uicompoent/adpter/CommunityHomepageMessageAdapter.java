/*
 * Renders a user's community posts as rows with avatar, nickname, text with expressions, time and
 * an optional first picture. getView resets every field of a possibly recycled row to defaults,
 * then fills only what the post provides, so missing data never shows a previous post's values.
 * The avatar carries the poster's user id as its tag, and tapping it opens PersonalInformation
 * with that id as "uid". Pictures load through Universal Image Loader: avatars with the small-icon
 * options from AlrerexUtil, post pictures with this adapter's own options.
 */
package com.alrerex.mobile.uicompoent.adpter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alrerex.mobile.Application;
import com.alrerex.mobile.R;
import com.alrerex.mobile.activity.PersonalInformation;
import com.alrerex.mobile.dataprovider.entity.CommunityMessageResultVO;
import com.alrerex.mobile.dataprovider.storage.db.dao.DaoFactory;
import com.alrerex.mobile.dataprovider.storage.db.dao.FriendDao;
import com.alrerex.mobile.util.ClubExpressionUtil;
import com.alrerex.mobile.util.AlrerexUtil;
import com.alrerex.mobile.util.LxDateUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 描述：用户个人中心动态
 * ClassName：CommunityHomepageMessageAdapter<br>
 */
public class CommunityHomepageMessageAdapter extends BaseListAdapter<CommunityMessageResultVO.MessageVO> {
    
    /**
     * Overwritten on every getView call, so it holds only the last bound post; the click handler
     * reads the avatar's tag and not this field for that reason.
     */
    private CommunityMessageResultVO.MessageVO msgItem;
    public FriendDao dao = (FriendDao) DaoFactory.createInstance(mContext, DaoFactory.DaoType.FRIEND_DAO);

    // 显示图片设置属性
    DisplayImageOptions defaultOptions = null;
    ClubExpressionUtil clubExpressionUtil = null;
    Activity context;
    private LayoutInflater inflater;

    public CommunityHomepageMessageAdapter(Activity context) {
        super(context);
        this.context = context;
        // The inflater comes from the application context, while the Activity is kept for starting
        // activities and for expression rendering.
        inflater = (LayoutInflater) Application.getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Post pictures show a loading image while fetching and fall back to message_bg for an
        // empty URL or a failed load.
        defaultOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.lx_loading_picture) // resource
                                                                   // or
                                                                   // drawable
                .showImageForEmptyUri(R.drawable.message_bg) // resource or
                                                             // drawable
                .showImageOnFail(R.drawable.message_bg) // resource or drawable
                .considerExifParams(true).cacheInMemory(true)
                .cacheOnDisc(true)
                .build();
        clubExpressionUtil = new ClubExpressionUtil(Application.getContext());
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        msgItem = mList.get(position);
        ViewHolder viewholder;
        if (view == null) {
            viewholder = new ViewHolder();
            view = inflater.inflate(R.layout.community_homepage_messsae_layout,
                    null);
            viewholder.ivCommmunityHomepageAvatar = (ImageView) view
                    .findViewById(R.id.ivCommmunityHomepageAvatar);
            viewholder.tvCommmunityHomepageUserName = (TextView) view
                    .findViewById(R.id.tvCommmunityHomepageUserName);
            viewholder.tvCommmunityHomepageContent = (TextView) view
                    .findViewById(R.id.tvCommmunityHomepageContent);
            viewholder.tvCommmunityHomepageTime = (TextView) view
                    .findViewById(R.id.tvCommmunityHomepageTime);
            viewholder.ivCommmunityHomepageContent = (ImageView) view
                    .findViewById(R.id.ivCommmunityHomepageContent);
            view.setTag(viewholder);
        } else {
            viewholder = (ViewHolder) view.getTag();
        }
        // Clearing first matters because convertView may still show another post's values.
        viewholder.tvCommmunityHomepageUserName.setText("");
        viewholder.tvCommmunityHomepageTime.setText("");
        viewholder.tvCommmunityHomepageContent.setText("");
        viewholder.ivCommmunityHomepageAvatar.setImageResource(R.drawable.app_launcher);
        viewholder.ivCommmunityHomepageContent.setBackgroundResource(R.drawable.message_bg);
        viewholder.ivCommmunityHomepageContent.setImageDrawable(null);
        
        // Tagging with the user id ties the click below to this row's post; the tag is null when
        // the post is null, and the click handler then opens nothing.
        viewholder.ivCommmunityHomepageAvatar.setTag(msgItem != null ? msgItem.getUserId() : null);
        
        if (msgItem != null) {
            //头像
            String url = msgItem.getAvatarSmall();
            // With no avatar URL the launcher icon set above stays in place.
            if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(url)) {
                ImageLoader.getInstance().displayImage(url,
                        viewholder.ivCommmunityHomepageAvatar,
                        AlrerexUtil.getDisplayOptionsForSmallIcon());
            }
            //用户名
            if (!TextUtils.isEmpty(msgItem.getNickName())) {
                viewholder.tvCommmunityHomepageUserName.setText(msgItem.getNickName());
            }
            //动态状态
            if (!TextUtils.isEmpty(msgItem.getContent())) {

                // The content goes through replaceWithNumber first, then getExpressionsString
                // handles codes matching the pattern, which accepts f000 to f099 and f100 to f107.
                String strMessage = clubExpressionUtil
                        .replaceWithNumber(mList.get(position).getContent(), context);

                viewholder.tvCommmunityHomepageContent.setText(clubExpressionUtil
                        .getExpressionsString(context, strMessage, "f0[0-9]{2}|f10[0-7]"));
            }
            
            if (!TextUtils.isEmpty(msgItem.getTimeline())) {
                viewholder.tvCommmunityHomepageTime.setText(LxDateUtils
                        .getFormatTimeForCommunityHomepage(msgItem.getTimeline()));
            }
            
            // The picture view is shown when the post's picture path list is non-empty, but only
            // the first entry parsed from getTinypicture() is loaded.
            if(msgItem.getTinyPicturePath().size() > 0){
                viewholder.ivCommmunityHomepageContent.setVisibility(View.VISIBLE);
                if (!TextUtils.isEmpty(msgItem.getTinypicture())) {
                    List<String> list = getTinyPicturePath(msgItem.getTinypicture());
                    if(list != null && list.size() > 0){
                        ImageLoader.getInstance().displayImage(list.get(0), viewholder.ivCommmunityHomepageContent,defaultOptions);
                    }
                }
            }else{
                viewholder.ivCommmunityHomepageContent.setVisibility(View.GONE);
            }
            
            viewholder.ivCommmunityHomepageAvatar.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    // The id is read from the tag at click time, so a recycled row opens whichever
                    // user it currently shows.
                    String userId = (String) v.getTag();
                    if (!TextUtils.isEmpty(userId)) {
                        Intent intent = new Intent(Application.getContext(),PersonalInformation.class);
                        intent.putExtra("uid", userId);
                        context.startActivity(intent);
                    }
                
                }
            });

        }


        return view;
    }

    /**
     * 描述：解析图片路径
     * @param pic
     * @return
     */
    public List<String> getTinyPicturePath(String pic){
        // Splits a comma-separated path string, e.g. "a.jpg,b.jpg" gives [a.jpg, b.jpg], and an
        // empty or null string gives an empty list. The split result is a fixed-size list, and
        // String.split drops trailing empty entries left by a final comma.
        List<String> list = new ArrayList<String>();
        if (!TextUtils.isEmpty(pic)) {
            String[] temp = pic.split(",");
            list = Arrays.asList(temp);
        }
        return list;
    }
    class ViewHolder {
        public ImageView ivCommmunityHomepageAvatar;
        public ImageView ivCommmunityHomepageContent;
        public TextView tvCommmunityHomepageUserName;
        public TextView tvCommmunityHomepageContent;
        public TextView tvCommmunityHomepageTime;
    }
    
    /**
     * Drops the Activity reference held in context, which getView and the avatar click handler use
     * to start activities and render expressions.
     */
    public void cleatRes(){
        context = null;
    }
    

}
