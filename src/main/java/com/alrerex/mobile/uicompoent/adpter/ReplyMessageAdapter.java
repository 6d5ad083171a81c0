/*
 * Binds one reply message per row: the replier's avatar, nick name, the comment with expression
 * codes rendered, and the reply time. A tap on the avatar opens PersonalInformation with the
 * replier's id under "uid". The field item holds whichever row was bound last, so the click
 * listener reads mList again at its own captured position instead of trusting that field. A null
 * entry in mList only gets the default small avatar.
 */
package com.alrerex.mobile.uicompoent.adpter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alrerex.mobile.R;
import com.alrerex.mobile.activity.PersonalInformation;
import com.alrerex.mobile.dataprovider.entity.ReplyMessageResultVO;
import com.alrerex.mobile.dataprovider.storage.db.dao.DaoFactory;
import com.alrerex.mobile.dataprovider.storage.db.dao.FriendDao;
import com.alrerex.mobile.util.ClubExpressionUtil;
import com.alrerex.mobile.util.TimeRender;
import com.alrerex.mobile.util.UserInfoUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

public class ReplyMessageAdapter extends BaseListAdapter<ReplyMessageResultVO.ReplyMessageVO>{
	Activity context;
	private ReplyMessageResultVO.ReplyMessageVO item;	
	public FriendDao dao = (FriendDao) DaoFactory.createInstance(mContext, DaoFactory.DaoType.FRIEND_DAO);
	private ClubExpressionUtil clubExpressionUtil;

	public ReplyMessageAdapter(Activity context) {
		super(context);
		this.context = context;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = convertView;
		// Overwritten on every bind and shared by all rows.
		item = mList.get(position);
		final ViewHolder viewholder;
		if (view != null) {
			viewholder = (ViewHolder) view.getTag();
		} else {
			viewholder = new ViewHolder();
			view = context.getLayoutInflater().inflate(R.layout.reply_message_item, null);
			viewholder.ivReplyAvatar = (ImageView) view.findViewById(R.id.ivReplyAvatar);
			viewholder.tvReplyUserName = (TextView) view.findViewById(R.id.tvReplyUserName);
			viewholder.tvReplyMessage = (TextView) view.findViewById(R.id.tvReplyMessage);
			viewholder.tvReplyTime = (TextView) view.findViewById(R.id.tvReplyTime);
			view.setTag(viewholder);
		}
		if(item != null){
			// The current user's avatar is shown first and stays when the reply's small avatar is
			// null or empty; for example, an empty avatarSmall from another user still leaves the
			// current user's picture.
			ImageLoader.getInstance().displayImage(UserInfoUtil.getSmallvatar(context), viewholder.ivReplyAvatar);
			if(item.getAvatarSmall()!=null){
				// A reply written by the current user always shows the locally stored avatar
				// rather than the one carried in the message.
				if (item.getReplyUserId().equals(UserInfoUtil.getUserId(context))) {
					ImageLoader.getInstance().displayImage(UserInfoUtil.getSmallvatar(context),viewholder.ivReplyAvatar);
				}else if (!TextUtils.isEmpty(item.getAvatarSmall())) {
					ImageLoader.getInstance().displayImage(item.getAvatarSmall(), viewholder.ivReplyAvatar);
				}
			}
			if(!TextUtils.isEmpty(item.getNickName())){
				viewholder.tvReplyUserName.setText(item.getNickName());
			}else{
				viewholder.tvReplyUserName.setText("");
			}
			// Created once on the first bind and reused by every later row.
			if (clubExpressionUtil == null) {
				clubExpressionUtil = new ClubExpressionUtil(mContext);		
			}
			// The reply text is first passed through replaceWithNumber. The pattern then picks the
			// codes to render: "f0" followed by two digits (f000 to f099), or f100 to f107.
			String comment = clubExpressionUtil.replaceWithNumber(item.getReplyComment(), mContext);
			viewholder.tvReplyMessage.setText(clubExpressionUtil.getExpressionsString(mContext, comment,"f0[0-9]{2}|f10[0-7]"));
			// An empty reply time clears the field, so a recycled row shows no stale time.
			if (!TextUtils.isEmpty(item.getReplyTime())) 
			{
				viewholder.tvReplyTime.setText(TimeRender.getDateFromSeconds(context, item.getReplyTime()));
			}else{
				viewholder.tvReplyTime.setText("");
			}
			viewholder.ivReplyAvatar.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Read again at click time, because the shared item field may by then belong
					// to another row.
					item = mList.get(position);
					userid = item.getReplyUserId();
					Intent intent = new Intent(context, PersonalInformation.class);
					intent.putExtra("uid",userid);
					context.startActivity(intent);
				}
			});
		}else
		{
			Bitmap bitMap = BitmapFactory.decodeResource(context.getResources(), R.drawable.default_avatar_small);
			viewholder.ivReplyAvatar.setImageBitmap(bitMap);
			
		}
		return view;
	}
	class ViewHolder {
		public ImageView ivReplyAvatar;
		public TextView tvReplyUserName;
		public TextView tvReplyMessage;
		public TextView tvReplyTime;	
	}
	/**
	 * Holds the id from the last avatar click, set just before the profile screen starts.
	 */
	private String userid;
}
