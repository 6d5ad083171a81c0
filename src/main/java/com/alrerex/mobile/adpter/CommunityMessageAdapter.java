package com.alrerex.mobile.adpter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alrerex.mobile.R;
import com.alrerex.mobile.activity.DetailFeedActivity;
import com.alrerex.mobile.activity.NewSingleChatActivity;
import com.alrerex.mobile.activity.OutCommingActivity;
import com.alrerex.mobile.activity.SomeOneHomePageActivity;
import com.alrerex.mobile.dataprovider.WhisperDataPrivoder;
import com.alrerex.mobile.entity.CommunityMessageResultVO;
import com.alrerex.mobile.entity.FriendResultVO;
import com.alrerex.mobile.entity.RequestParams;
import com.alrerex.mobile.entity.ResponseResult;
import com.alrerex.mobile.imagecache.ImageLoader;
import com.alrerex.mobile.network.ResponseListener;
import com.alrerex.mobile.persistence.dao.DaoFactory;
import com.alrerex.mobile.persistence.dao.FriendDao;
import com.alrerex.mobile.util.AppInfoUtil;
import com.alrerex.mobile.util.IOUtils;
import com.alrerex.mobile.util.AlrerexUtil;
import com.alrerex.mobile.util.TimeRender;
import com.alrerex.mobile.util.UserInfoUtil;
import com.alrerex.mobile.view.CommunityGalleryView;

import java.util.ArrayList;

/**
 * Extends BaseListAdapter over MessageVO items and is also the click listener for the name, text
 * and right-hand area of every row, which onClick tells apart by view id.
 */
public class CommunityMessageAdapter extends BaseListAdapter<CommunityMessageResultVO.MessageVO> implements View.OnClickListener
{
	
	/**
	 * Display modes compared with type in getView: 1 and 4 hide the avatar, 2 resolves the author
	 * from the friend store or the signed-in user, and 3 takes avatar and nickname from the
	 * message itself. They are not final, so assigning them elsewhere would change that
	 * comparison.
	 */
	public static int TYPE_MYHOME_PAGE = 1;
	public static int TYPE_CLOSEFRIEND = 2;
	public static int TYPE_COMMUNITY = 3;
	public static int TYPE_SOMEONE = 4;
	
	/**
	 * Reassigned on every getView call and every avatar tap, so after binding they point at the
	 * last row bound rather than at a particular row; listeners therefore look rows up again by
	 * position or by view tag.
	 */
	private CommunityMessageResultVO.MessageVO msgItem;
	private FriendResultVO.FriendVO friendVO;
	
	/**
	 * Relation codes kept in relationType; the relation button's click handler branches on the
	 * last three, and R_NONE is only mapped to the add-friend icon in refreshRelationStatePic.
	 */
	public static final int R_NONE = -1;
	public static final int R_NORMAl = 1;
	public static final int R_FRIEND = 2;
	public static final int R_CLOSE_RRIEND = 3;
	//当前好友关系状态
	private int relationType = 0;
	/**
	 * User id of the person shown in the most recent avatar dialog; the relation button and
	 * addFriend's success path act on this id.
	 */
	private String someoneId;
	
	/**
	 * Buttons of the most recently built dialog; refreshRelationStatePic repaints add_superfd, so
	 * a network reply updates whichever dialog was created last.
	 */
	private ImageButton add_superfd;
	private ImageButton home;
	/**
	 * Kept as an Activity rather than a plain Context because the code calls getLayoutInflater,
	 * startActivityForResult and finish on it.
	 */
	Activity context;

	/**
	 * The mode is fixed here and read on every bind and in onClick, which forwards it to
	 * DetailFeedActivity.
	 */
	public CommunityMessageAdapter(Activity context, int type)
	{
		super(context);
		this.context = context;
		this.type=type;
	}
	
	/**
	 * Field initializers run after super(context) returns and before the constructor body, so this
	 * reads mContext as the superclass left it; this.context is still null at that point.
	 */
	public FriendDao dao = (FriendDao) DaoFactory.createInstance(mContext, DaoFactory.DaoType.FRIEND_DAO);
	private int type = 0;

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// Reuses convertView when the list passes one; its ViewHolder tag spares the findViewById
		// calls in the else branch.
		View view =convertView;
		msgItem = mList.get(position);
		friendVO = dao.getFriendInfo(msgItem.getUserId());
		ViewHolder viewholder;
		if (view != null)
		{
			viewholder = (ViewHolder) view.getTag();
		}
		else
		{
			viewholder = new ViewHolder();
			// Inflated with a null parent, so nothing is attached here; the list attaches the
			// returned view itself.
			view = context.getLayoutInflater().inflate(R.layout.community_record_item, null);
			viewholder.tvRecordTime = (TextView) view.findViewById(R.id.record_time);
			viewholder.tvUserName = (TextView) view.findViewById(R.id.tvUserName);
			viewholder.ivCommunity = (ImageView) view.findViewById(R.id.ivCommunity);
			viewholder.gvCommunity = (CommunityGalleryView) view.findViewById(R.id.gvCommunity);
			viewholder.tvRecordMsg = (TextView) view.findViewById(R.id.tvRecord_msg);
			viewholder.ibComment = (ImageButton) view.findViewById(R.id.ibComment);
			viewholder.tvCommentCount = (TextView) view.findViewById(R.id.tvCommentCount);
			viewholder.ibSupport = (ImageButton) view.findViewById(R.id.ibSupport);
			viewholder.tvSupportCount = (TextView) view.findViewById(R.id.tvSupportCount);
			viewholder.rlRight = (RelativeLayout) view.findViewById(R.id.rlRight);
			viewholder.dotGroupButton = (RadioGroup) view.findViewById(R.id.dotGroupButton);
			// Storing the holder as the tag is what lets the recycled branch above find it again.
			view.setTag(viewholder);
		}
		if (null != msgItem)
		{
			//点击头像进入详情或者添加好友并聊天
			viewholder.ivCommunity.setOnClickListener(new View.OnClickListener()
			{
				
				@Override
				public void onClick(View v)
				{
					// The listener captures position and re-reads the item and friend record at
					// tap time, because by then the shared fields may hold another row's data.
					msgItem = mList.get(position);
					friendVO = dao.getFriendInfo(msgItem.getUserId());
					// A stored record with a non-null status leads to one of the two friend
					// dialogs; otherwise the else branch asks the server for the user's profile.
					if(friendVO!=null&& friendVO.getRelationStatus()!=null){
						someoneId = friendVO.getUserid();
						// Prefix "10" gets the profile layout with home and message buttons and no
						// relation button; every other stored status gets the ppwindow layout with
						// relation, home, chat and call actions.
						if(friendVO.getRelationStatus().startsWith("10")){
							AlertDialog.Builder builder = new AlertDialog.Builder(context);
							final AlertDialog dialog= builder.create();
							// AlertDialog has its window once create() returns, so the background
							// can be set before show().
							dialog.getWindow().setBackgroundDrawableResource(R.drawable.color_transparent);
							View view1 =View.inflate(context, R.layout.people_infor_, null);
							
							ImageView fd_header = (ImageView) view1.findViewById(R.id.fd_header);
							if(!TextUtils.isEmpty(friendVO.avatar))
							{
								String iconPath = IOUtils.getRalativeUrl(friendVO.avatar);
								ImageLoader.getInstance(context).DisplayImage(iconPath, context, 
										fd_header, IOUtils.ImageCacheType.USER_HEAD_ICON);
							}
							
							TextView contactName = (TextView) view1.findViewById(R.id.contactName);
							if(!TextUtils.isEmpty(friendVO.getContactName())){
								contactName.setText(friendVO.getContactName());
							}
							else {
								contactName.setText("");
							}
							
							TextView fd_name = (TextView) view1.findViewById(R.id.fd_name);
							fd_name.setText(friendVO.getNickname());
							
							LinearLayout layout = (LinearLayout) view1.findViewById(R.id.num1_layou);
							home = (ImageButton) view1.findViewById(R.id.home);
							// Both buttons close the dialog after starting their activity; the
							// message button does nothing when the stored record has no user id.
							home.setOnClickListener(new View.OnClickListener(){

								@Override
								public void onClick(View v)
								{
									Intent intent = new Intent(context, SomeOneHomePageActivity.class);
							        intent.putExtra("someoneId", friendVO.getUserid());
									context.startActivity(intent);
							        dialog.dismiss();
								}
								
							
							});
							
							LinearLayout layout1= (LinearLayout) view1.findViewById(R.id.num2_layou);
							ImageButton send_message = (ImageButton) view1.findViewById(R.id.send_message);
							send_message.setOnClickListener(new View.OnClickListener(){
								
								@Override
								public void onClick(View v) {
									
									if(!TextUtils.isEmpty(friendVO.getUserid())){
										enterChatView(friendVO);
										dialog.dismiss();
									}
								}
								
							});
					
							// Zero spacing on every side lets the inflated layout fill the dialog
							// frame.
							dialog.setView(view1, 0, 0, 0, 0);
							dialog.show();
							
						}
						else {
							AlertDialog.Builder builder = new AlertDialog.Builder(context);
							final AlertDialog dialog= builder.create();
							View view1 =View.inflate(context, R.layout.ppwindow, null);
							someoneId = friendVO.getUserid();
							add_superfd = (ImageButton) view1.findViewById(R.id.add_superfd);
							// The action is picked from relationType at tap time, not when the
							// dialog is built, so after addFriend succeeds the same button calls
							// addCloseFriend on its next tap.
							add_superfd.setOnClickListener(new View.OnClickListener(){

								@Override
								public void onClick(View v)
								{
									// This listener is attached only to add_superfd, so the
									// R.id.add_superfd case is the one taken.
									int id=v.getId();
									switch (id)
									{
									case R.id.add_superfd:
										switch (relationType)
										{
										// Each branch checks connectivity first and shows the
										// network error toast instead of sending when offline.
										case R_NORMAl:
											if(AppInfoUtil.isNetworkAvailable(context)){
												addFriend(someoneId);
											}
											else{
												Toast.makeText(context, context.getResources().getString(R.string.msg_network_err), Toast.LENGTH_SHORT).show();
											}
											break;
											
										case R_FRIEND:
											if(AppInfoUtil.isNetworkAvailable(context)){
												addCloseFriend(someoneId);
											}
											else{
												Toast.makeText(context, context.getResources().getString(R.string.msg_network_err), Toast.LENGTH_SHORT).show();
											}
											break;
											
										case R_CLOSE_RRIEND:
											if(AppInfoUtil.isNetworkAvailable(context)){
												cancelCloseFriend(someoneId);
											}
											else{
												Toast.makeText(context, context.getResources().getString(R.string.msg_network_err), Toast.LENGTH_SHORT).show();
											}
											break;
											
										}
										break;

									default:
										break;
									}
								}
								
							});
							
						  
							
							// Sets relationType and the matching icon from the status prefix: "11"
							// or "12" give R_FRIEND and the close-friend icon, "21" gives
							// R_CLOSE_RRIEND, and a status starting with "0" or an unmatched one
							// such as "13" gives R_NORMAl.
							if(friendVO!=null){
								
								if(!TextUtils.isEmpty(friendVO.getRelationStatus())){
									
									if(friendVO.getRelationStatus().startsWith("0"))
									{
										add_superfd.setBackgroundResource(R.drawable.add_friend);
										relationType = R_NORMAl;
									}
									else if(friendVO.getRelationStatus().startsWith("11"))
									{
										add_superfd.setBackgroundResource(R.drawable.add_close_friend);
										relationType = R_FRIEND;
									}
									else if (friendVO.getRelationStatus().startsWith("12")) {
										add_superfd.setBackgroundResource(R.drawable.add_close_friend);
										relationType = R_FRIEND;
									}
									else if(friendVO.getRelationStatus().startsWith("2")){
										add_superfd.setBackgroundResource(R.drawable.cancel_close_friend);
										relationType = R_CLOSE_RRIEND;
									}
									else
									{
										add_superfd.setBackgroundResource(R.drawable.add_friend);
										relationType = R_NORMAl;
									}
								}
								else
								{
									// An empty status shows a notice and falls back to the
									// add-friend action and icon.
									Toast.makeText(context,"关系不明确", Toast.LENGTH_SHORT).show();
									add_superfd.setBackgroundResource(R.drawable.add_friend);
									relationType = R_NORMAl;
								}
							}
							
							
							ImageView fd_header = (ImageView) view1.findViewById(R.id.fd_header);
							if(!TextUtils.isEmpty(friendVO.avatar))
							{
								String iconPath = IOUtils.getRalativeUrl(friendVO.avatar);
								ImageLoader.getInstance(context).DisplayImage(iconPath, context, 
										fd_header, IOUtils.ImageCacheType.USER_HEAD_ICON);
							}
							
							TextView contactName = (TextView) view1.findViewById(R.id.contactName);
							if(!TextUtils.isEmpty(friendVO.getContactName())){
								contactName.setText(friendVO.getContactName());
							}
							else
							{
								contactName.setText("");
							}
							
							TextView fd_name = (TextView) view1.findViewById(R.id.fd_name);
							fd_name.setText(friendVO.getNickname());
							
							LinearLayout num1_layou = (LinearLayout) view1.findViewById(R.id.num1_layou);
							// Row one opens the person's home page and closes the dialog.
							num1_layou.setOnClickListener(new View.OnClickListener(){

								@Override
								public void onClick(View v)
								{
									Intent intent = new Intent(context, SomeOneHomePageActivity.class);
							        intent.putExtra("someoneId", friendVO.getUserid());
									context.startActivity(intent);
							        dialog.dismiss();
								}
								
								
							});
							
							
							LinearLayout num2_layou = (LinearLayout) view1.findViewById(R.id.num2_layou);
							num2_layou.setOnClickListener(new View.OnClickListener(){

								@Override
								public void onClick(View v)
								{
									if(TextUtils.isEmpty(friendVO.getUserid())){
										Toast.makeText(context,"Friend userid is Null", Toast.LENGTH_SHORT).show();
									}
									else{
										enterChatView(friendVO);
										dialog.dismiss();
									}
								}
								
								
							});
							
							// startCalling opens the call screen only when the status is empty or
							// has no '0'; in every case the dialog closes.
							LinearLayout num3_layou = (LinearLayout) view1.findViewById(R.id.num3_layou);
							num3_layou.setOnClickListener(new View.OnClickListener(){

								@Override
								public void onClick(View v)
								{
									startCalling(friendVO);
									dialog.dismiss();
								}
								
								
							});
							
							dialog.setView(view1, 0, 0, 0, 0);
							dialog.show();
							
						}
                    }
					else {
						
						// With no usable local record, the author id from the message is sent to
						// getStrangerByUserid, and the dialog is built only inside the reply.
						msgItem = mList.get(position);
						someoneId = msgItem.getUserId();
						
						
						RequestParams params = new RequestParams(context);
						params.put("v", "1.0");
						params.put("userid", UserInfoUtil.getUserId(context));
						params.put("someoneid", someoneId);
						
						WhisperDataPrivoder.executeNetworkApi("getStrangerByUserid", params, new ResponseListener()
						{

							@Override
							public void onResponse(ResponseResult result)
							{
								// The reply is cast to FriendVO and written to the shared fields
								// before its status is checked; any status other than 2000 shows
								// no dialog.
								friendVO = ((FriendResultVO.FriendVO) result);
								someoneId = friendVO.getUserid();
								if(result.status == 2000)
								{
									AlertDialog.Builder builder = new AlertDialog.Builder(context);
									final AlertDialog dialog= builder.create();
									View view1 =View.inflate(context, R.layout.people_infor_, null);
									// The add button is made visible here and always sends
									// addFriend, whatever relation the reply carries.
									add_superfd = (ImageButton) view1.findViewById(R.id.add_superfd);
									add_superfd.setVisibility(View.VISIBLE);
									add_superfd.setBackgroundResource(R.drawable.add_friend);
									add_superfd.setOnClickListener(new View.OnClickListener(){

										@Override
										public void onClick(View v)
										{
											addFriend(someoneId);
										}
										
									});
									ImageView fd_header = (ImageView) view1.findViewById(R.id.fd_header);
									if(!TextUtils.isEmpty(friendVO.avatar))
									{
										String iconPath = IOUtils.getRalativeUrl(friendVO.avatar);
										ImageLoader.getInstance(context).DisplayImage(iconPath, context, 
												fd_header, IOUtils.ImageCacheType.USER_HEAD_ICON);
									}
									
									TextView contactName = (TextView) view1.findViewById(R.id.contactName);
									if(!TextUtils.isEmpty(friendVO.getContactName())){
										contactName.setText(friendVO.getContactName());
									}
									else {
										contactName.setText("");
									}
									
									TextView fd_name = (TextView) view1.findViewById(R.id.fd_name);
									fd_name.setText(friendVO.getNickname());
									
									LinearLayout num1_layou = (LinearLayout) view1.findViewById(R.id.num1_layou);
									home = (ImageButton) view1.findViewById(R.id.home);
									num1_layou.setOnClickListener(new View.OnClickListener(){

										@Override
										public void onClick(View v) {
											
											// Unlike the friend dialogs, these two handlers finish
											// the hosting activity instead of dismissing the
											// dialog.
											Intent intent = new Intent(context, SomeOneHomePageActivity.class);
									        intent.putExtra("someoneId", friendVO.getUserid());
											context.startActivity(intent);
											context.finish();
										}
									});
									home.setOnClickListener(new View.OnClickListener(){

										@Override
										public void onClick(View v) {
											Intent intent = new Intent(context, SomeOneHomePageActivity.class);
									        intent.putExtra("someoneId", friendVO.getUserid());
											context.startActivity(intent);
											context.finish();
										}
									});
									
									
									LinearLayout num2_layou = (LinearLayout) view1.findViewById(R.id.num2_layou);
									ImageButton send_message = (ImageButton) view1.findViewById(R.id.send_message);
									// Opening a chat from this dialog leaves the dialog open.
									num2_layou.setOnClickListener(new View.OnClickListener(){

										@Override
										public void onClick(View v)
										{
											if(!TextUtils.isEmpty(friendVO.getUserid())){
												enterChatView(friendVO);
											}
										}
										
										
									});
									send_message.setOnClickListener(new View.OnClickListener(){

										@Override
										public void onClick(View v) {
											if(!TextUtils.isEmpty(friendVO.getUserid())){
												enterChatView(friendVO);
											}
										}
										
									});
									
									dialog.setView(view1, 0, 0, 0, 0);
									dialog.show();
								}
							
						}
							
							// A transport failure is ignored, so the tap produces no dialog and no
							// message.
							@Override
							public void onFailure(int statusCode, String detailMessage){}
							});
						
					}
					}
					
				
			});
		
			// These three views share the adapter's onClick, which reads the message from the tag
			// each gets at the end of this method.
			viewholder.tvUserName.setOnClickListener(this);
			viewholder.tvRecordMsg.setOnClickListener(this);
			viewholder.rlRight.setOnClickListener(this);
			
			// 类型，文字，图片，时间，赞，评论
			if (!TextUtils.isEmpty(msgItem.getTimeline()))
			{
				viewholder.tvRecordTime.setText(TimeRender.getDateFromSeconds(context, msgItem.getTimeline()));
			}
			else
			{
				viewholder.tvRecordTime.setText("");
			}
			// The avatar is reset to a circular default portrait on every bind, before the
			// mode-specific lookup, so a row whose author has no avatar shows the portrait rather
			// than a recycled picture.
			Bitmap bitMap = BitmapFactory.decodeResource(context.getResources(), R.drawable.portrait);
			Bitmap bmp =AlrerexUtil.getCircleBitmap(bitMap);
			viewholder.ivCommunity.setImageBitmap(bmp);
			// The name is cleared too, so it stays blank when no nickname is found below.
			viewholder.tvUserName.setText("");
			
			if(TYPE_MYHOME_PAGE == type)
			{
				viewholder.ivCommunity.setVisibility(View.GONE);
				FriendDao dao = (FriendDao) DaoFactory.createInstance(context, DaoFactory.DaoType.FRIEND_DAO);
				friendVO = dao.getFriendInfo(msgItem.getUserId());
			}
			else if (TYPE_CLOSEFRIEND == type)
			{
				Log.d("===", position+"");
				viewholder.tvUserName.setVisibility(View.VISIBLE);
                if(!TextUtils.isEmpty(msgItem.getUserId()))
                {
					// The signed-in user's own posts take name and head icon from UserInfoUtil
					// rather than from the friend store.
					if (UserInfoUtil.getUserId(context).equals(msgItem.getUserId())) 
					{
						viewholder.tvUserName.setText(UserInfoUtil.getUserName(mContext));
						viewholder.ivCommunity.setImageURI(UserInfoUtil.getUserHeadIcon(context));
					} 
					else 
					{
						FriendDao dao = (FriendDao) DaoFactory.createInstance(context, DaoFactory.DaoType.FRIEND_DAO);
						friendVO = dao.getFriendInfo(msgItem.getUserId());
						if (null != friendVO)
						{
							if (!TextUtils.isEmpty(friendVO.getAvatar())) 
							{
								ImageLoader.getInstance(context).dispalyCircleImage(friendVO.getAvatar(), context, 
										viewholder.ivCommunity, IOUtils.ImageCacheType.USER_HEAD_ICON);
							}
							
							if (!TextUtils.isEmpty(friendVO.getNickname()))
							{
								viewholder.tvUserName.setText(friendVO.getNickname());
							}
						}
					}
				}
				
			}
			else if(TYPE_COMMUNITY == type)
			{
				viewholder.tvUserName.setVisibility(View.VISIBLE);
                if(!TextUtils.isEmpty(msgItem.getUserId()))
                {
					if (!TextUtils.isEmpty(msgItem.getAvatar())) 
					{
						// Community mode uses the avatar and nickname carried by the message, with
						// no friend-store lookup.
						ImageLoader.getInstance(context).dispalyCircleImage(msgItem.getAvatar(), context, 
								viewholder.ivCommunity, IOUtils.ImageCacheType.USER_HEAD_ICON);
					}
					
					if (!TextUtils.isEmpty(msgItem.getNickName())) 
					{
						viewholder.tvUserName.setText(msgItem.getNickName());
					}
					
				}
			}
			else if(TYPE_SOMEONE == type)
			{
				viewholder.ivCommunity.setVisibility(View.GONE);
			}
			
			
			// Counts arrive as strings and are shown as they are; empty ones clear any text left
			// by a recycled row.
			if (!TextUtils.isEmpty(msgItem.getCommentCount()))
			{
				viewholder.tvCommentCount.setText(msgItem.getCommentCount());
			}
			else
			{
				viewholder.tvCommentCount.setText("");
			}
			if (!TextUtils.isEmpty(msgItem.getContent())) 
			{
				viewholder.tvRecordMsg.setVisibility(View.VISIBLE);
				viewholder.tvRecordMsg.setText(msgItem.getContent());
			}
			else 
			{
				viewholder.tvRecordMsg.setVisibility(View.GONE);
			}
			
			if (!TextUtils.isEmpty(msgItem.getLikeCount())) 
			{
				viewholder.tvSupportCount.setText(msgItem.getLikeCount());
			}
			else
			{
				viewholder.tvSupportCount.setText("");
			}
			
			int imgCount = msgItem.getPicturePath().size();
			// Dots from a previous bind are removed before the gallery gets this row's group, so a
			// recycled row starts with none.
			viewholder.dotGroupButton.removeAllViews();
			
			// With no pictures the gallery is hidden and given an empty list, so it keeps no
			// images from the previous row.
			if(imgCount>0)
			{
				viewholder.gvCommunity.setVisibility(View.VISIBLE);
				viewholder.gvCommunity.setDotGroupButton(viewholder.dotGroupButton);
				viewholder.gvCommunity.setContext(context);
				viewholder.gvCommunity.setImages(msgItem.getPicturePath());
			}
			else
			{
				viewholder.gvCommunity.setVisibility(View.GONE);
				viewholder.gvCommunity.setImages(new ArrayList<String>());
			}
			
			// onClick reads these tags back; the avatar is tagged as well, although its own
			// listener looks the item up by position.
			viewholder.ivCommunity.setTag(msgItem);
			viewholder.tvUserName.setTag(msgItem);
			viewholder.tvRecordMsg.setTag(msgItem);
			viewholder.rlRight.setTag(msgItem);

		}

		return view;
	}

	/**
	 * Caches a row's child views so rebinding a recycled row skips findViewById.
	 */
	class ViewHolder
	{
		public TextView tvRecordTime;
		public ImageView ivCommunity;
		public TextView tvUserName;
		public RadioGroup dotGroupButton;
		public CommunityGalleryView gvCommunity;
		public TextView tvRecordMsg;
		public ImageButton ibComment;
		public TextView tvCommentCount;
		public ImageButton ibSupport;
		public TextView tvSupportCount;
		public RelativeLayout rlRight;
		public ImageView swipAnim;// 图标
	}

	/**
	 * Handles the three row views registered in getView; any other id falls through with no
	 * action.
	 */
	@Override
	public void onClick(View v)
	{
		int id = v.getId();
		switch (id)
		{
		case R.id.tvUserName:
		case R.id.tvRecord_msg:
		case R.id.rlRight:
			Intent intent = new Intent(context, DetailFeedActivity.class);
			CommunityMessageResultVO.MessageVO clickedMsg = (CommunityMessageResultVO.MessageVO) v.getTag();
			// The nickname extra comes from the local friend store and is left out when the author
			// has no stored record.
			FriendResultVO.FriendVO clickedFriend = dao.getFriendInfo(clickedMsg.getUserId());
			intent.putExtra("message", clickedMsg);
			// The message, its author's id and the author's nickname all come from the clicked
			// view's tag.
			intent.putExtra("community_msg_user_id", clickedMsg.getUserId());
			if(clickedFriend != null)
			{
				intent.putExtra("friendNickName", clickedFriend.getNickname());
			}
			// The adapter mode goes along as an extra, and request code 19 routes the result to
			// the hosting activity's onActivityResult.
			intent.putExtra("type", type);
			context.startActivityForResult(intent, 19);
			break;
		}
		
	}
	
	/**
	 * Opens the outgoing call screen with name, id and phone number only when the status is empty
	 * or has no '0': "11" or "21" start a call, while "10" or "20" do nothing.
	 */
	private void startCalling(FriendResultVO.FriendVO friend)
	{
		String relation = friend.getRelationStatus();
		if (TextUtils.isEmpty(relation) || !relation.contains("0")) {
			Intent intent = new Intent(context, OutCommingActivity.class);
			intent.putExtra("name", friend.getNickname());
			intent.putExtra("uid", friend.getUserid());
			intent.putExtra("tel", friend.getMobilephone());
			context.startActivity(intent);
		}

	}
	
	
	
	/**
	 * Starts a one-to-one chat, passing the friend's id, nickname and XMPP domain as extras.
	 */
	private void enterChatView(FriendResultVO.FriendVO friend) {
		Intent intent = new Intent(context, NewSingleChatActivity.class);
		intent.putExtra("fragment2userid", friend.getUserid());
		intent.putExtra("friendusername", friend.getNickname());
		intent.putExtra("xmppdomain", friend.getXmppDomain());
		context.startActivity(intent);
	}
	
	
	//刷新关系图标状态
		private void refreshRelationStatePic(int type)
		{
			// Repaints whichever add_superfd was last assigned; a code outside these cases leaves
			// the icon unchanged.
			switch (type)
			{
			case R_NORMAl:
			case R_NONE:
				add_superfd.setBackgroundResource(R.drawable.add_friend);
				break;				
			case R_FRIEND:
				add_superfd.setBackgroundResource(R.drawable.add_close_friend);
				break;				
			case R_CLOSE_RRIEND:
				add_superfd.setBackgroundResource(R.drawable.cancel_close_friend);
				break;				
			}
		}
		/**
		 * 添加好友
		 * @param friendId
		 */
		private void addFriend(final String friendId){
			
			// Sends addFriend with the signed-in user's id, the target id and a fixed sourcefrom
			// of "1".
			RequestParams params = new RequestParams(context);
			params.put("v", "1.0");
			params.put("userid", UserInfoUtil.getUserId(context));
			params.put("frdid", friendId);
			params.put("sourcefrom", "1");
			WhisperDataPrivoder.executeNetworkApi("addFriend", params,
					new ResponseListener()
					{
						@Override
						public void onResponse(ResponseResult result)
						{
							// The reply is cast before its status is checked; on 2000 it is saved
							// through the DAO, and friendVO is reloaded by someoneId, the user of
							// the last dialog built.
							FriendResultVO.FriendVO friendVo = (FriendResultVO.FriendVO) result;
							if (result.status == 2000)
							{
								// Moving to R_FRIEND means the next tap on the same button calls
								// addCloseFriend.
								relationType = R_FRIEND;
								refreshRelationStatePic(relationType);
								dao.addFriend(friendVo);
								friendVO = dao.getFriendInfo(someoneId);
								Log.d("==", result.toString());
								Toast.makeText(context, context.getString(R.string.addFriendSuccess), Toast.LENGTH_SHORT).show();
							}
							else
							{
								Toast.makeText(context,context.getString(R.string.addFriendFailed),
										Toast.LENGTH_SHORT).show();
							}
						}
		
						@Override
						public void onFailure(int statusCode, String detailMessage)
						{
							Toast.makeText(context,context.getString(R.string.addFriendFailed),
									Toast.LENGTH_SHORT).show();
						}
					});
		}
		
		
		/**
		 * 取消亲密好友状态
		 * @param friendId
		 */
		private void cancelCloseFriend(final String friendId){
			// Posts updateFriendCommon; only after status 2000 do the stored record, relationType
			// and the button icon return to the plain-friend state.
			RequestParams params = new RequestParams(context);
			params.put("v", "1.0");
			params.put("userid", UserInfoUtil.getUserId(context));
			params.put("frdid", friendId);
			WhisperDataPrivoder.executeNetworkApi("updateFriendCommon", params, new ResponseListener()
			{
		
				@Override
				public void onResponse(ResponseResult result)
				{
					if(result.status == 2000)
					{
						relationType = R_FRIEND;
						// Keeps the second character of the stored status and resets the first to
						// "1", e.g. "21" becomes "11"; the status must have at least two characters.
						dao.updateFriendRelation(friendId, "1"+dao.getFriendInfo(friendId).getRelationStatus().charAt(1));
						refreshRelationStatePic(relationType);
						Toast.makeText(context, context.getString(R.string.cancelCloseFriendSuccess),
								Toast.LENGTH_SHORT).show();
					}
					else
					{
						Toast.makeText(context,context.getString(R.string.cancelCloseFriendFailed),
								Toast.LENGTH_SHORT).show();
					}
				}
				
		
				@Override
				public void onFailure(int statusCode, String detailMessage)
				{
					Toast.makeText(context,context.getString(R.string.cancelCloseFriendFailed),
							Toast.LENGTH_SHORT).show();
				}
			});
		}
		
		/**
			 * 添加关系为认证好友状态
			 */
			private void addCloseFriend(final String friendId){
				// Posts updateFriendClose; store, relationType and icon change only after status
				// 2000, so a failed request leaves all three as they were.
				RequestParams params = new RequestParams(context);
				params.put("v", "1.0");
				params.put("userid", UserInfoUtil.getUserId(context));
				params.put("frdid", friendId);
				WhisperDataPrivoder.executeNetworkApi("updateFriendClose", params, new ResponseListener()
				{
			
					@Override
					public void onResponse(ResponseResult result)
					{
						if(result.status == 2000)
						{
							relationType = R_CLOSE_RRIEND;
							// The list may have rebound rows since the request, so the stored
							// record is read again.
							friendVO = dao.getFriendInfo(friendId);
							//1更新为2，
							if(TextUtils.isEmpty(friendVO.getRelationStatus()) || friendVO.getRelationStatus().equals("null"))
							{
								// A record with no status, or with the literal text "null", is
								// written as "20".
								dao.updateFriendRelation(friendId, "20");
							}
							else
							{
								// Otherwise the first character becomes "2" and the second is
								// kept, e.g. "12" becomes "22"; this needs a status of at least
								// two characters.
								String s="2"+friendVO.getRelationStatus().charAt(1);
								dao.updateFriendRelation(friendId,s);
								// friendVO is refreshed from someoneId, the user of the last
								// dialog built.
								friendVO = dao.getFriendInfo(someoneId);
							}
							refreshRelationStatePic(relationType);
							Toast.makeText(context, context.getString(R.string.addCloseFriendSuccess),
									Toast.LENGTH_SHORT).show();
						}
						else
						{
							Toast.makeText(context,context.getString(R.string.addCloseFriendFailed),
									Toast.LENGTH_SHORT).show();
						}
					}
					
			
					@Override
					public void onFailure(int statusCode, String detailMessage)
					{
						Toast.makeText(context,context.getString(R.string.addCloseFriendFailed),
								Toast.LENGTH_SHORT).show();
					}
				});
				
			}
	
}
