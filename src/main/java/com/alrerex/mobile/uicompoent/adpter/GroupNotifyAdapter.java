/*
 * Renders club notification messages as list rows. getView turns each message's type into a
 * sentence and picks either the author's small avatar or the club cover. It then builds an Intent
 * and hands it to jump, which shows a clickable content view only when the club is open and the
 * type allows navigation. Read messages get a white background and unread ones a highlight colour.
 * The image options are built once on first need and shared by all rows, and onMovedToScrapHeap
 * empties a row's views when the list recycles it.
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
import com.alrerex.mobile.activity.GroupMainActivity;
import com.alrerex.mobile.activity.GroupPhotoDetailActivity;
import com.alrerex.mobile.dataprovider.db.Club;
import com.alrerex.mobile.dataprovider.db.ClubMessage;
import com.alrerex.mobile.dataprovider.xmpp.club.ClubMessageUtil;
import com.alrerex.mobile.util.LxDateUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

public class GroupNotifyAdapter extends BaseListAdapter<ClubMessage> implements
		AbsListView.RecyclerListener{
	
	/**
	 * Built by getOption the first time a row has an image to load, then reused for every row, so
	 * all avatars load with disc caching and exact scaling.
	 */
	private DisplayImageOptions options;
	
	public GroupNotifyAdapter(Context mContext) {
		super(mContext);
	}
	
	/* (non-Javadoc)
	 * @see android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup)
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder mHolder;
		// A null convertView means the list has no recycled row to offer, so the layout is
		// inflated and its child views are cached in a holder stored as the tag; recycled rows
		// read that holder back instead of calling findViewById again.
		if (convertView == null) {
			mHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.group_notify_centrality_item, null);
			mHolder.imgHead = (ImageView) convertView.findViewById(R.id.img_group_notify_item_photo);
			mHolder.mGroupName = (TextView) convertView.findViewById(R.id.tv_group_notify_item_name);
			mHolder.mTVContent = (TextView) convertView.findViewById(R.id.tv_group_notify_item_content);
			mHolder.mTVVICTime = (TextView) convertView.findViewById(R.id.tv_group_notify_item_Vic);
			
			convertView.setTag(mHolder);
		} else {
			mHolder = (ViewHolder) convertView.getTag();
		}
		
		ClubMessage item = getItem(position);
		String type = item.getType();
		String smallHead = "";
		String authorId = item.getAuthorId();
		String userName="";
		
		// Name and avatar are looked up from the author id on every bind; for club-level events
		// the avatar is later swapped for the club cover.
		userName = ClubMessageUtil.
				getUserName(authorId, mContext);
		smallHead = ClubMessageUtil
				.getUserSmallAvatar(authorId, Application.getContext());
		
		// Fallback club name used when the message carries no club; it also appears in the time
		// line at the bottom of the row.
		String notifyClubName = "\u672a\u77e5";
		
		String clubCover ="";
		
		Club club = item.getClub();
		// Stays empty when the message has no club, and jump hides the link for an empty value, so
		// such messages never navigate.
		String isClosed = "";
		if(club != null) {
			notifyClubName = ClubMessageUtil.decode(club.getHostName());
			clubCover = club.getCoverSmaill();
			isClosed=club.getIsClosed();
		}
		
		String notifyResult = "";
		boolean isShow = false;
		// A single Intent is prepared for every row; types with no target leave it without a
		// component, and isShow stays false for them so jump hides the link.
		Intent intent = new Intent();
		// Each branch fills the sentence, and dismiss, kick, delete and noticeCancel also swap the
		// avatar for the club cover; an unmatched type leaves the sentence empty. type must not be
		// null, because equals is called on it.
		if (type.equals("dismiss")) {
			notifyResult = notifyClubName+mContext.getString(R.string.Group_Notify_dismiss);
			smallHead = clubCover;
		} else if (type.equals("kick")) {
			notifyResult = mContext.getString(R.string.Group_Notify_Kicking)+notifyClubName;
			smallHead = clubCover;
		}else if (type.equals("birthday")) {
			notifyResult = userName+mContext.getString(R.string.Group_Notify_birthday);
			isShow=true;
			// Birthday notices link to the club main screen, passing the club's host id as a
			// string under clubId when a club is present.
			intent.setClass(mContext, GroupMainActivity.class);
			if (club != null) {
				intent.putExtra("clubId",String.valueOf(club.getHostId()));
			}
		}else if (type.equals("delete")) {
			notifyResult = mContext.getString(R.string.Group_Notify_Card)+notifyClubName+mContext.getString(R.string.Group_Notify_Card_delete);
			smallHead = clubCover;
		}else if (type.equals("call")) {
			notifyResult = userName+mContext.getString(R.string.Group_Notify_and)+mContext.getString(R.string.Group_Notify_and);
			isShow=true;
			intent.setClass(mContext, GroupMainActivity.class);
			if (club != null) {
				intent.putExtra("clubId",String.valueOf(club.getHostId()));
			}
		}else if (type.equals("comment")) {
			notifyResult = userName+mContext.getString(R.string.Group_Notify_discuss_Photo);
			isShow=true;
			// Comment and praise notices open the photo detail screen with the message id, the
			// activity id and, if a club is present, its host id under club_id.
			intent.setClass(mContext, GroupPhotoDetailActivity.class);
			intent.putExtra("message_id",item.getMessageId());
			intent.putExtra("activity_id",item.getActivityId());
			if (club != null) {
				intent.putExtra("club_id",club.getHostId().toString());
			}
		}else if (type.equals("addPraise")) {
			notifyResult = userName+mContext.getString(R.string.Group_Notify_laud);
			isShow=true;
			intent.setClass(mContext, GroupPhotoDetailActivity.class);
			intent.putExtra("message_id",item.getMessageId());
			intent.putExtra("activity_id",item.getActivityId());
			if (club != null) {
				intent.putExtra("club_id",club.getHostId().toString());
			}
		}else if (type.equals("noticeCancel")) {
			notifyResult = mContext.getString(R.string.Group_Notify_Card)+notifyClubName+mContext.getString(R.string.Group_Notify_Result);
			smallHead = clubCover;
			// The target is set here, but isShow stays false for this type, so jump hides the link
			// anyway.
			intent.setClass(mContext, GroupMainActivity.class);
			if (club != null) {
				intent.putExtra("clubId",String.valueOf(club.getHostId()));
			}
		}
		//显示加载的小圆形图片
		mHolder.imgHead.setImageDrawable(mContext.getResources().getDrawable(R.drawable.found_background_small));
		//判断是否跳转
		jump(mHolder.mTVContent, intent, isClosed, isShow);
		// The placeholder drawn just above stays when smallHead is empty, so a recycled row never
		// keeps the previous row's picture.
		if(!TextUtils.isEmpty(smallHead)) {
			getOption();
			ImageLoader.getInstance().displayImage(smallHead, mHolder.imgHead, options);
		}
		
		mHolder.mGroupName.setText(notifyResult);
		
		// createTime must hold a string that parses as a long; any other value makes
		// Long.parseLong throw and the row fails to render.
		mHolder.mTVVICTime.setText(notifyClubName + " "
				+ LxDateUtils.getDateTime(Long.parseLong(item.getCreateTime())));
		// Only the exact string 1 counts as read; null or any other value gets the unread colour.
		if("1".equals(item.getIsRead())) {
			convertView.setBackgroundResource(R.color.text_white);
		}else {
			convertView.setBackgroundResource(R.color.group_notify);
		}
		return convertView;
	}
	
	
	/**
	 * 跳转到指定页面
	 * @param mTextView 跳转按钮控件
	 * @param intent 跳转用的Intent
	 * @param isClosed 群是否已关闭
	 * @param isShowJump 判断是否显示
	 */
	public void jump(TextView mTextView,final Intent intent,String isClosed,boolean isShowJump) {
		//判断是否显示
		if(TextUtils.isEmpty(isClosed) || isClosed.equals("1") || isShowJump == false) {
			// The link is hidden when isClosed is empty, equals 1, or isShowJump is false. For
			// example, a birthday notice in a club whose isClosed is 0 shows the link, while the
			// same notice with no club hides it.
			mTextView.setVisibility(View.GONE);
			return;
		}
		mTextView.setVisibility(View.VISIBLE);
		// Setting a new listener replaces the one left by a previous row on a recycled view, so a
		// click always uses this row's Intent.
		mTextView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// NEW_TASK is added because the activity is started through the adapter's context,
				// which need not be an Activity.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				mContext.startActivity(intent);
			}
			 
		 });
	}
	
	/**
	 * Creates the shared options only while options is still null; every later call leaves them as
	 * they are.
	 */
	private void getOption(){
		if(options == null){
			options = new DisplayImageOptions.Builder()
						.showImageOnLoading(null)
						.cacheOnDisc(true)
						.imageScaleType(ImageScaleType.EXACTLY)
						.build();
		}
	}

	static class ViewHolder {
		ImageView imgHead;
		TextView mGroupName;
		TextView mTVContent;
		TextView mTVVICTime;
	}

	/* (non-Javadoc)
	 * @see android.widget.AbsListView.RecyclerListener#onMovedToScrapHeap(android.view.View)
	 */
	@Override
	public void onMovedToScrapHeap(View view) {
		// Clears the image and texts so the scrapped row shows no stale content, then drops the
		// holder's view references.
		ViewHolder mHolder = (ViewHolder) view.getTag();
		mHolder.imgHead.setImageBitmap(null);
		mHolder.mGroupName.setText("");
		mHolder.mTVContent.setText("");
		mHolder.mTVVICTime.setText("");
		mHolder.imgHead = null;
		mHolder.mGroupName = null;
		mHolder.mTVContent = null;
		mHolder.mTVVICTime = null;
	}
}
