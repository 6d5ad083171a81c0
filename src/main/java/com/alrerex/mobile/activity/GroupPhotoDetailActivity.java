/*
 * Shows one club album post: its author, text, time and either a single picture or a swipeable
 * pager of pictures, with a grid of users who praised it, its comments below, and a bottom bar for
 * commenting or praising. onCreate reads the ids from the intent, fills the header from the
 * locally stored ClubMessage, then asks the server for the album detail and its comments. Each
 * network response and each incoming chat message is written to the local store first, and only
 * then is a Handler message posted. handleMessage then redraws the comment list or the praise grid
 * from the store. setUpViews must run before displayImage, because the header views it looks up
 * are the ones displayImage fills. The chat listener registered in onCreate is removed in
 * onDestroy.
 */
package com.alrerex.mobile.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alrerex.group.dynamic.adapter.ClubPicAdapter;
import com.alrerex.group.dynamic.interfaces.ClubImageOnPageChangeListener;
import com.alrerex.mobile.Application;
import com.alrerex.mobile.R;
import com.alrerex.mobile.common.LxLog;
import com.alrerex.mobile.dataprovider.WhisperDataPrivoder;
import com.alrerex.mobile.dataprovider.db.Club;
import com.alrerex.mobile.dataprovider.db.ClubComment;
import com.alrerex.mobile.dataprovider.db.ClubMessage;
import com.alrerex.mobile.dataprovider.db.ClubMessageDao;
import com.alrerex.mobile.dataprovider.db.ClubPicMessage;
import com.alrerex.mobile.dataprovider.db.DbService;
import com.alrerex.mobile.dataprovider.entity.AlbumCommentsListVO;
import com.alrerex.mobile.dataprovider.entity.AlbumDetailVO;
import com.alrerex.mobile.dataprovider.entity.RequestParams;
import com.alrerex.mobile.dataprovider.entity.ResponseResult;
import com.alrerex.mobile.dataprovider.network.ResponseListener;
import com.alrerex.mobile.dataprovider.xmpp.club.ClubMessageUtil;
import com.alrerex.mobile.dataprovider.xmpp.club.OnClubMessageChangedListener;
import com.alrerex.mobile.dataprovider.xmpp.club.VICClubChatManager;
import com.alrerex.mobile.uicompoent.adpter.GroupPhotoDetailAdapter;
import com.alrerex.mobile.uicompoent.adpter.GroupPhotoDetailListAdapter;
import com.alrerex.mobile.uicompoent.component.AttachmentBarPraiseAndCommentView;
import com.alrerex.mobile.uicompoent.component.AttachmentResult;
import com.alrerex.mobile.uicompoent.component.onAttachmentCallback;
import com.alrerex.mobile.uicompoent.view.ClubCustomViewPager;
import com.alrerex.mobile.uicompoent.view.customwidget.XListView;
import com.alrerex.mobile.util.LxDateUtils;
import com.alrerex.mobile.util.UriUtil;
import com.alrerex.mobile.util.UserInfoUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import roboguice.inject.InjectView;

public class GroupPhotoDetailActivity extends LxBaseActivity implements
		OnClubMessageChangedListener, View.OnClickListener, XListView.IXListViewListener,
		AdapterView.OnItemClickListener, Handler.Callback {
	
	public static final String ACTIVITY_ID = "activity_id";
	public static final String MESSAGE_ID = "message_id";
	public static final String CLUB_ID = "club_id";
	public static final String INDEX = "index";
	/**
	 * Handler "what" codes: 1 redraws comments, 2 redraws praises, and 3 redraws both.
	 * handleMessage dispatches on them.
	 */
	private static final int Message_Load_Comment=1;
	private static final int Message_Load_Praise=2;
	private static final int Message_Load_Data=3;
	/**
	 * Used as the image pager's offscreen page limit, so up to three pages on each side of the
	 * current one stay built.
	 */
	private static int TOTAL_COUNT=3;
	private Animation mLitteAnimation= null;


	@InjectView(R.id.groupcontent_top_right_view)
	private View Top_Right_view;
	@InjectView(R.id.groupcontent_top_right_Photo_view)
	private View Top_Right_PhotoView;
	@InjectView(R.id.groupcontent_top_left_view)
	private View Top_left_view;
	@InjectView(R.id.groupcontent_top_calling)
	private View Top_Right_calling;
	@InjectView(R.id.groupcontent_top_title)
	private TextView mTopTitle;
	@InjectView(R.id.ListView)
	private XListView listView;
	
	private TextView Photo_Details_laud,
	tv_Photo_Details,dynamic_layout_imagetext_contenttext;
	private ImageView ivDetailAvatar;
	private TextView mTvName, mTvComment;
	/**
	 * The comment that the next sent comment replies to. When it is null or empty, the comment is
	 * posted without a reply target.
	 */
	private String commentId;
	ClubPicAdapter clubPicAdapter;
	private LinearLayout  mLayoutBotton, mLinearBottonBackground;
	private ImageView mImgPhotoDetailAnimation;
	private RelativeLayout mLinearComment;
	private GroupPhotoDetailAdapter mPhotoGridAdapter;
	private GroupPhotoDetailListAdapter mPhotoListAdapter;
	private GridView mGridView;
	private View detail_header; 
	/**
	 * Set to 1 by an incoming chat message. From then on every comment redraw scrolls to the last
	 * row. Nothing in this class sets it back to 0.
	 */
	int newComment = 0;
	/**
	 * The list handed to the comment adapter in setUpViews. The scroll target and onItemClick both
	 * index into it.
	 */
	ArrayList<ClubComment> list = null;
	private Long activityId = null;
	private String messageId = "";
	private String clubId = "";
	/**
	 * The page the multi-image pager opens on. It comes from the INDEX extra and defaults to 0.
	 */
	private int index = 0;
	/**
	 * Number of comments requested per page from the comments endpoint.
	 */
	private int pageSize = 10;

	DisplayImageOptions defaultOptions;
	/**
	 * views and messageList grow in step, one inflated ImageView and one ClubPicMessage per
	 * picture, and are given together to ClubPicAdapter.
	 */
	List<ImageView> views = null;
	ArrayList<ClubPicMessage> messageList = null;
	RelativeLayout list_root=null;
	private AttachmentBarPraiseAndCommentView praiseAndCommentView = null;
	/**
	 * Built with this activity as its Callback, so posted messages run through handleMessage on
	 * the thread that created the activity.
	 */
	Handler mHandler = new Handler(this);
	ClubMessage mClubMessage ;
	private Club club;
	private ImageView dynamic_layout_viewpager;
	private ClubCustomViewPager vp_dynamic_detail_viewpager;
	RelativeLayout rl_dynamic_detail_container ;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.group_photo_detail);
		Top_Right_view.setVisibility(View.GONE);
		Top_Right_calling.setVisibility(View.GONE);
		Top_Right_PhotoView.setVisibility(View.GONE);
		Top_left_view.setOnClickListener(this);
		Top_Right_PhotoView.setOnClickListener(this);
		views= new ArrayList<ImageView>();
		messageList = new ArrayList<ClubPicMessage>();

		defaultOptions = new DisplayImageOptions.Builder()
		.showImageForEmptyUri(R.drawable.lx_loading_picture)
		.showImageOnFail(R.drawable.lx_loading_picture)
		.considerExifParams(true).cacheInMemory(true).cacheOnDisc(true)
		.build();

		if (getIntent().hasExtra(ACTIVITY_ID)) {
			// The extra is read as a serialized Long. When it is absent, activityId stays null,
			// and displayComment then does nothing.
			activityId = (Long) getIntent().getSerializableExtra(ACTIVITY_ID);
		}

		if (getIntent().hasExtra(MESSAGE_ID)) {
			messageId = getIntent().getStringExtra(MESSAGE_ID);
		}

		if (getIntent().hasExtra(CLUB_ID)) {
			clubId = getIntent().getStringExtra(CLUB_ID);
			if (!TextUtils.isEmpty(clubId)) {
				club = ClubMessageUtil.getClub(clubId);
				if (club != null) {
					mTopTitle.setText(ClubMessageUtil.decode(club.getHostName()));
				}
			}
		}
		
		if (getIntent().hasExtra(INDEX)) {
			index = getIntent().getIntExtra(INDEX, 0);
		}

		// Registered before any data loads so incoming comments and praises can trigger redraws.
		// onDestroy removes the registration.
		VICClubChatManager.addMessagedListener(this);
		setUpViews();
		displayImage(false);
		// Queues a first redraw of comments and praises from whatever the local store already
		// holds, before any network reply arrives.
		Message msg = mHandler.obtainMessage();
		msg.what = Message_Load_Data;
		msg.sendToTarget();
		// When displayImage found no local message, it has already called loadData once, so this
		// is a second call in that case.
		loadData(activityId);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.groupcontent_top_left_view:
			finish();
			break;
		}
	}
	
	
	/**
	 * Loads the picture into the view with the shared display options and makes tapping it open
	 * the full-screen viewer.
	 */
	private void oneImageDisplayImage(String display,ImageView ivImageText,ClubPicMessage clubPicMessage){
		ImageLoader.getInstance().displayImage(display, ivImageText, defaultOptions);
		ivImageText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				oneImageOnclick(clubPicMessage);
			}
		});
	}
	
	/**
	 * Opens the viewer with the whole messageList and start index 0. In the single-image path that
	 * list holds exactly one entry.
	 */
	private void oneImageOnclick(ClubPicMessage clubPicMessage){
		Intent intentDynamic=new Intent(Application.getContext(),DynamicalBumPictureActivty.class);
		Bundle bundle=new Bundle();
		bundle.putParcelableArrayList("clubPicMessage", messageList);
		bundle.putInt("index", 0);
		intentDynamic.putExtras(bundle);
		startActivity(intentDynamic);
	}

	/**
	 * Inflates the header holding the author, text, pictures and praise grid, and puts it above
	 * the comment rows. It also pins the praise/comment bar to the bottom of list_root.
	 */
	private void setUpViews() {
	
		detail_header = ((LayoutInflater) Application.getContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.group_photo_detail_header, null);
		mGridView = (GridView) detail_header.findViewById(R.id.Gv_details_Photo);
		mTvName = (TextView) detail_header.findViewById(R.id.tv_DetailName);
		mLayoutBotton = (LinearLayout) detail_header.findViewById(R.id.Linear_Botton);
		ivDetailAvatar = (ImageView) detail_header.findViewById(R.id.ivDetailAvatar);
		mImgPhotoDetailAnimation = (ImageView) detail_header.findViewById(R.id.image_text_animation);
		Photo_Details_laud =(TextView) detail_header.findViewById(R.id.Photo_Details_laud_Number);
		tv_Photo_Details =(TextView) detail_header.findViewById(R.id.tv_Photo_Details);
		dynamic_layout_imagetext_contenttext=(TextView)detail_header.findViewById(R.id.dynamic_layout_imagetext_contenttext);
		vp_dynamic_detail_viewpager=(ClubCustomViewPager)detail_header.findViewById(R.id.vp_dynamic_detail_viewpager);
		rl_dynamic_detail_container=(RelativeLayout)detail_header.findViewById(R.id.rl_dynamic_detail_container);
		dynamic_layout_viewpager=(ImageView)detail_header.findViewById(R.id.dynamic_layout_viewpager); 
		mLinearComment = (RelativeLayout) detail_header.findViewById(R.id.Rela_Comment_Number);
		mLinearBottonBackground = (LinearLayout) detail_header.findViewById(R.id.Linear_Item_null);
		mTvComment = (TextView) detail_header.findViewById(R.id.tv_comment);
		mPhotoGridAdapter = new GroupPhotoDetailAdapter(Application.getContext());
		mGridView.setAdapter(mPhotoGridAdapter);
		// A ColorDrawable with colour 0 is fully transparent, so tapping a praise avatar shows no
		// selection highlight.
		mGridView.setSelector(new ColorDrawable(0));
		listView.addHeaderView(detail_header);
		// Pull-to-load stays off until displayComment finds at least one stored comment.
		listView.setPullRefreshEnable(false);
		listView.setPullLoadEnable(false);
		listView.setXListViewListener(this);
		mPhotoListAdapter = new GroupPhotoDetailListAdapter(Application.getContext());
		list = new ArrayList<ClubComment>();
		mPhotoListAdapter.setList(list);
		listView.setAdapter(mPhotoListAdapter);
		listView.setOnItemClickListener(this);
		list_root=(RelativeLayout)findViewById(R.id.list_root);
		praiseAndCommentView = new AttachmentBarPraiseAndCommentView(Application.getContext(), attachmentCallback);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
		list_root.addView(praiseAndCommentView,params);
		praiseAndCommentView.setFocusable(false);
	}

    /**
     * Sets the praise grid to one row with a column per praising user and widens its container to
     * match. For example, 4 users with a picSize of 48 px give 4 columns in a 192 px wide
     * container.
     */
    private void setWidth(int coloumnNum) {
        mGridView.setNumColumns(coloumnNum);
        LinearLayout ll_gridetableLayout = (LinearLayout) detail_header.findViewById(R.id.linearLayout_gridtableLayout);
        ll_gridetableLayout.setLayoutParams(new FrameLayout.LayoutParams( getResources().getDimensionPixelSize(R.dimen.picSize) * coloumnNum,ViewGroup.LayoutParams.WRAP_CONTENT));
        ll_gridetableLayout.invalidate();
        mPhotoGridAdapter.notifyDataSetChanged();
    }

	/**
	 * Fills the header from mClubMessage, which is read from the local store by activityId when it
	 * is still null. When no message is found at all, it falls back to loadData. isNeedClear
	 * empties messageList and views first, so a repeated call does not append duplicate pages.
	 */
	private void displayImage(boolean isNeedClear){
		if(mClubMessage==null){
		mClubMessage = ClubMessageUtil.getActivityMessage(activityId);
		}
		
		if (mClubMessage != null) {
			Drawable drawable=Application.getContext().getResources().getDrawable(R.drawable.default_avatar_small);
			ivDetailAvatar.setImageDrawable(drawable);
			// The author id is the part of the sender JID before '@', so "123@host" gives "123".
			final String authorId = mClubMessage.getFromjid().split("@")[0];
			if (!TextUtils.isEmpty(authorId)) {
				mTvName.setText(ClubMessageUtil.getUserName(authorId, Application.getContext()));
				final String smallAvatarPath = ClubMessageUtil.getUserSmallAvatar(authorId, Application.getContext());
				ImageLoader.getInstance().displayImage(smallAvatarPath, ivDetailAvatar);

				ivDetailAvatar.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(Application.getContext(),
								PersonalInformation.class);
						intent.putExtra("uid", authorId);
						startActivity(intent);
					}
				});
			}
			
			final String content=mClubMessage.getContext();
			if (!TextUtils.isEmpty(content)) {
				tv_Photo_Details.setText(ClubMessageUtil.decode(content));
			}
			
			// getCreateTime must hold a decimal long. Otherwise Long.parseLong throws
			// NumberFormatException, which this method does not catch.
			dynamic_layout_imagetext_contenttext.setText(LxDateUtils.getDateTime(Long.parseLong(mClubMessage.getCreateTime())));
			
			String urls=mClubMessage.getUrl();
			if(!TextUtils.isEmpty(urls)){
				if(isNeedClear){
					messageList.clear();
					views.clear();
				}
				try {
					int i=0;
					JSONArray jsonArray=new JSONArray(urls);
					// Two or more pictures go into the pager. Zero or one takes the single-image
					// branch.
					if(jsonArray.length()>1){
						
						for(int j=jsonArray.length();i<j;i++){
							
							JSONObject jsonObject=jsonArray.getJSONObject(i);
							String imageMiddle = jsonObject.optString("imageMiddle");
							String imageBig=jsonObject.optString("imageBig");
							String imageSmall = jsonObject.optString("imageSmall");
							String imageLocalPath = jsonObject.optString("imageLocalPath");
							ImageView imageView= (ImageView)((LayoutInflater) Application.getContext().getSystemService(
									Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.club_pic_detail_item, null);
							// Each page shows a placeholder background. ClubPicAdapter gets the
							// picture URLs through the matching ClubPicMessage.
							imageView.setImageDrawable(Application.getContext().getResources().getDrawable(R.drawable.message_bg));
							ClubPicMessage clubPicMessage=new ClubPicMessage();
							clubPicMessage.setActivityId(mClubMessage.getActivityId());
							clubPicMessage.setMessageId(mClubMessage.getMessageId());
							clubPicMessage.setContext(ClubMessageUtil.decode(content));
							clubPicMessage.setType(mClubMessage.getType());
							clubPicMessage.setFromJId(authorId);
							clubPicMessage.setImageBig(imageBig);
							clubPicMessage.setImageMiddle(imageMiddle);
							clubPicMessage.setImageSmall(imageSmall);
							clubPicMessage.setSendState(mClubMessage.getIsSend());
							clubPicMessage.setImageLocalPath(imageLocalPath);
							clubPicMessage.setUpdateTime(mClubMessage.getUpdateTime());
							clubPicMessage.setUserId(mClubMessage.getAuthorId());
							
							clubPicMessage.setClubId(clubId);
							
							views.add(imageView);
							messageList.add(clubPicMessage);
						}

						clubPicAdapter=new ClubPicAdapter(Application.getContext(), views,messageList,true);
						vp_dynamic_detail_viewpager.setAdapter(clubPicAdapter);
						// The limit keeps nearby pages from being rebuilt while swiping. The
						// page-change listener is given the container so it can react to the
						// current page.
						vp_dynamic_detail_viewpager.setOffscreenPageLimit(TOTAL_COUNT);
						vp_dynamic_detail_viewpager.setCurrentItem(index);
						vp_dynamic_detail_viewpager.setOnPageChangeListener(new ClubImageOnPageChangeListener(vp_dynamic_detail_viewpager,rl_dynamic_detail_container));
					}else{
						// i is still 0 here, so this reads the first entry. An empty array makes
						// getJSONObject throw JSONException, which is logged below, and no picture
						// is shown.
						JSONObject jsonObject=jsonArray.getJSONObject(i);
						String imageMiddle = jsonObject.optString("imageMiddle");
						String imageBig=jsonObject.optString("imageBig");
						String imageSmall = jsonObject.optString("imageSmall");
						String imageLocalPath = jsonObject.optString("imageLocalPath");
						ClubPicMessage clubPicMessage=new ClubPicMessage();
						clubPicMessage.setActivityId(mClubMessage.getActivityId());
						clubPicMessage.setMessageId(mClubMessage.getMessageId());
						clubPicMessage.setContext(ClubMessageUtil.decode(content));
						clubPicMessage.setType(mClubMessage.getType());
						clubPicMessage.setFromJId(authorId);
						clubPicMessage.setImageBig(imageBig);
						clubPicMessage.setImageMiddle(imageMiddle);
						clubPicMessage.setImageSmall(imageSmall);
						clubPicMessage.setImageLocalPath(imageLocalPath);
						clubPicMessage.setSendState(mClubMessage.getIsSend());
						clubPicMessage.setClubId(clubId);
						clubPicMessage.setUpdateTime(mClubMessage.getUpdateTime());
						clubPicMessage.setUserId(mClubMessage.getAuthorId());
						messageList.add(clubPicMessage);
						// Prefers the server's middle-size URL and falls back to the local file
						// path converted by UriUtil. When both are empty, nothing is displayed,
						// but the entry is still added to messageList.
						if(!TextUtils.isEmpty(imageMiddle)){
							oneImageDisplayImage(imageMiddle,dynamic_layout_viewpager,clubPicMessage);
						}else{
							if(!TextUtils.isEmpty(imageLocalPath)){
								String display=UriUtil.CheckUri(imageLocalPath);
								oneImageDisplayImage(display,dynamic_layout_viewpager,clubPicMessage);
							}
						}
					}
				} catch (JSONException e) {
					LxLog.e(TAG, e.getLocalizedMessage());
				}
			}
		}else{
			loadData(activityId);
		}

	}

	/**
	 * Fetches the album detail and stores each praising user locally. It updates mClubMessage's
	 * praise and comment counts and queues a praise redraw. It then always requests the first
	 * comment page, even when data is null.
	 */
	public void clubAlbumDetail(final Long activityId){
		
		RequestParams requestParams = new RequestParams(Application.getContext());
		WhisperDataPrivoder.executeNetworkApi(
				"/rest/2.0/club/album/detail?activityId=" + activityId,
				requestParams, new ResponseListener() {

					@Override
					public void onResponse(ResponseResult response) {
						AlbumDetailVO clubListVO = (AlbumDetailVO) response;
						AlbumDetailVO.AlbumDetailItem data = clubListVO.data;
						if (data != null ) {
							Club club = ClubMessageUtil.getClub(data.clubId);
							String commentCount=data.commentCount;
							int count=0;
							List<AlbumDetailVO.PraisedUser> praisedUsers = data.praisedUsers;
							if(praisedUsers!=null && !praisedUsers.isEmpty()){
								// The praise count is the number of users in the response. A
								// missing or empty list writes 0.
								count=praisedUsers.size();
								for(AlbumDetailVO.PraisedUser praised:praisedUsers){
									ClubMessageUtil.savePraise(praised, activityId, club);
								}
							}
							
							if(mClubMessage!=null){
								mClubMessage.setPraise_count(String.valueOf(count));
								// A comment count missing from the response keeps the stored
								// value, so displayComment still has a number to parse.
								if(!TextUtils.isEmpty(commentCount)){
									mClubMessage.setComment_count(commentCount);
								}
								mClubMessage.update();
							}
							messageShowPraise();
						}
						clubAlbumCommentsList(activityId, "");
					}

					// On failure nothing is redrawn, and the comment list is not requested.
					@Override
					public void onFailure(int statusCode,
							String detailMessage) {

					}
				});
		
	}
	
	/**
	 * Requests one page of comments. With a non-empty recommentId the request adds sinceId so the
	 * server returns the page after that comment. For example, id 42 gives
	 * ...&sinceId=42&pageSize=10.
	 */
	public void clubAlbumCommentsList(final Long activityId,String recommentId){
		RequestParams requestParams = new RequestParams(Application.getContext());
		String url;
		if(!TextUtils.isEmpty(recommentId)){
			url = "/rest/2.0/club/album/comments/list?activityId=" + activityId+ "&sinceId="+recommentId + "&pageSize=" + pageSize;
		}else{
			url = "/rest/2.0/club/album/comments/list?activityId=" + activityId+  "&pageSize=" + pageSize;
		}
		
		WhisperDataPrivoder.executeNetworkApi(
				url,
				requestParams, new ResponseListener() {

					@Override
					public void onResponse(ResponseResult response) {
						AlbumCommentsListVO clubListVO = (AlbumCommentsListVO) response;
						List<AlbumCommentsListVO.AlbumCommentItem> data = clubListVO.data;
						if (data != null ) {
							String time=String.valueOf(System.currentTimeMillis());
							for(AlbumCommentsListVO.AlbumCommentItem item:data){
								// Each comment is saved against mClubMessage. The list is redrawn
								// from the store, not from this response.
								ClubMessageUtil.saveComment(item, mClubMessage);
							}
						}
						// Queued even when data is null, so the list and count are redrawn from
						// the store either way.
						messageShowComment();
					}

					@Override
					public void onFailure(int statusCode,
							String detailMessage) {

					}
				});
		
	}
	
	/**
	 * Rebuilds the comment rows from the local store for this activity and shows the comment
	 * count, or the empty background when the count is 0 or less.
	 */
	private void displayComment() {
		if (activityId != null && !isFinishing()) {
			List<ClubComment> comments = ClubMessageUtil.getCommentList(activityId);
			if (comments != null && !comments.isEmpty()) {
				listView.setPullLoadEnable(true);
				mPhotoListAdapter.clearAll();
				mPhotoListAdapter.addAll(new ArrayList<ClubComment>(comments));
				if (newComment == 1) {
					// The target is the last comment row after the headers. For example, 1 header
					// and 5 comments in list give position 5.
					listView.setSelection(listView.getHeaderViewsCount() + list.size() - 1);
				}
			}else{
				listView.setPullLoadEnable(false);
			}
			
			if (mClubMessage != null) {
				// getComment_count must hold a decimal int. A null or non-numeric value makes
				// parseInt throw.
				int count = Integer.parseInt(mClubMessage.getComment_count());
				if (count <= 0) {
					mLinearComment.setVisibility(View.GONE);
					mLinearBottonBackground.setVisibility(View.VISIBLE);
				} else {
					mLinearComment.setVisibility(View.VISIBLE);
					mLinearBottonBackground.setVisibility(View.GONE);
					mTvComment.setText(new StringBuilder().append(count).toString());
				}
			}
		}
	}

	/**
	 * Sets the praise button's state from mClubMessage and fills the praise grid from stored
	 * praise messages.
	 */
	private void displayPraise() {
		if (mClubMessage != null && !isFinishing()) {
			final String isPraise = mClubMessage.getIs_praised();
			// getIs_praised must not be null here, since equals is called on it. Only "1" shows
			// the button as praised.
			praiseAndCommentView.setPriseButtonImageResource(isPraise.equals("1")?true:false);

			QueryBuilder<ClubMessage> builder = DbService.getInstance()
					.getClubMessageDao().queryBuilder();
			// Each row counted is a sent "addPraise" message for this activity, so the number
			// shown equals the number of those rows.
			List<ClubMessage> messages = builder.where(
					ClubMessageDao.Properties.ActivityId.eq(activityId),
					ClubMessageDao.Properties.Action.eq("praise"),ClubMessageDao.Properties.Type.eq("addPraise"),ClubMessageDao.Properties.IsSend.eq("1")).list();
			if (messages != null && !messages.isEmpty()) {
				mLayoutBotton.setVisibility(View.VISIBLE);
				Photo_Details_laud.setText(new StringBuilder().append(messages.size()).toString());
				mPhotoGridAdapter.clearAll();
				mPhotoGridAdapter.addAll(new ArrayList<ClubMessage>(messages));
                setWidth(mPhotoGridAdapter.getCount());
			} else {
				mLayoutBotton.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Both branches request the album detail, whose reply requests comments in turn. With a local
	 * message, comments are also requested right away, without waiting for the detail reply.
	 */
	private void loadData(Long activityId) {
		if(mClubMessage==null){
			clubAlbumDetail(activityId);
		}else{
			clubAlbumDetail(activityId);
			clubAlbumCommentsList(activityId, "");
		}
	}

	@Override
	public void onClubDataChanged() {

	}

	@Override
	public void onNewIncomingMessage(ClubMessage message) {
		LxLog.e(TAG, message.toString());
		// Any message whose type contains "image" is treated as a new comment and redraws the
		// list, scrolled to the end. Other messages redraw praises only when the action is
		// "praise" and the sender equals the current user id.
		if (message.getType().contains("image")) {
			newComment = 1;
			messageShowComment();
		} else {
			if (message.getAction().equals("praise") && message.getFromjid().equals(UserInfoUtil.getUserId(Application.getContext()))) {
				messageShowPraise();
			}
		}
	}
	
	/**
	 * Posting through the handler means the redraw runs on the handler's thread rather than inside
	 * the caller.
	 */
	private void messageShowComment(){
		Message msg = mHandler.obtainMessage();
		msg.what = Message_Load_Comment;
		msg.sendToTarget();
	}
	
	private void messageShowPraise(){
		Message msg = mHandler.obtainMessage();
		msg.what = Message_Load_Praise;
		msg.sendToTarget();
	}

	@Override
	public void onRefresh() {
		
	}

	@Override
	public void onLoadMore() {
		// Uses the last comment's recommentId as sinceId to fetch the next page. With no comments
		// loaded, nothing is requested.
		ArrayList<ClubComment> list = mPhotoListAdapter.getList();
		if (list != null && list.size() > 0) {
			ClubComment comment = list.get(list.size()-1);
			String since_id = comment.getRecommentId();
			clubAlbumCommentsList(activityId,since_id);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (parent instanceof ListView) {
			// Header rows come first in the list, so positions are shifted by the header count to
			// get the comment index.
			int commentIndex = position - listView.getHeaderViewsCount();
			// header and footer rows have no comment behind them
			if (commentIndex < 0 || commentIndex >= list.size()) {
				return;
			}
			ClubComment comment = list.get(commentIndex);
			if (comment != null) {
				// Remembered so the next sent comment becomes a reply to this one. It is cleared
				// once that comment is sent.
				commentId = comment.getCommentId();
				// The reply hint shows the group_reply text, then the replied-to author's name,
				// then ":".
				String userId = comment.getAuthorId().split("@")[0];
				String userName = ClubMessageUtil.getUserName(userId, Application.getContext());
				praiseAndCommentView.setHintText(new StringBuilder().append(
						getString(R.string.group_reply)).append(userName)
						.append(":").toString());
			}
		}
	}
	
	   @Override
	    public boolean handleMessage(Message msg) {
	        // Returning false lets the Handler also call its own handleMessage, which is not
	        // overridden for mHandler.
	        switch (msg.what) {
	            case Message_Load_Comment:
	            	 displayComment();
	                 break;
	            case Message_Load_Praise:  
	            	displayPraise();
	                 break;
	            case Message_Load_Data:
	            	displayComment();
	                displayPraise();
	                 break;
	            default:
	                break;
	        }
	        return false;
	    }
	   
	   onAttachmentCallback attachmentCallback = new onAttachmentCallback() {
			
			@Override
			public void onAttachmentAction(AttachmentResult result) {
				// Result types 1 and 10 come from the attachment bar. Any other type is ignored.
				int actionId = result.getType();
				switch (actionId) {
				// send a comment
				case 1:
					String content = result.getValue();
		            boolean isCall = result.isCall();
		            String ids = "";
		            // Mentioned user ids are sent only when the bar reports a call. Otherwise an
		            // empty string is passed.
		            if (isCall) {
		                ids = result.getCallIds();
		            }
					if (!TextUtils.isEmpty(commentId)) {
						ClubMessageUtil.sendComment(content, ids, activityId, clubId, Application.getContext(), commentId);
					} else {
						ClubMessageUtil.sendComment(content, ids,  activityId, clubId, Application.getContext(), null);
					}
					commentId = null;
					break;
				// toggle praise
				case 10:
 					// praiseSelf decides the direction of the toggle. Only adding a praise plays
 					// the animation over the header.
 					if (ClubMessageUtil.praiseSelf(activityId)) {
						ClubMessageUtil.cancelPraise(activityId, clubId, Application.getContext());
					} else {
						ClubMessageUtil.addPraise(activityId, clubId, Application.getContext());
						mImgPhotoDetailAnimation.setImageResource(R.drawable.group_animation_images);
						ShowAnimation(mImgPhotoDetailAnimation);
					}
					break;
				default:
					break;
				}
			}
		};
	
	@Override
	protected void onDestroy() {
		// Empties the pager and both adapters before the activity goes away.
		if(vp_dynamic_detail_viewpager!=null){
			vp_dynamic_detail_viewpager.removeAllViews();
		}
		if(mPhotoListAdapter!=null){
			mPhotoListAdapter.clearAll();
		}
		if(mPhotoGridAdapter!=null){
			mPhotoGridAdapter.clearAll();
		}
		if(list!=null){
			list.clear();
		}
		praiseAndCommentView.destory();
		// Pairs with the registration in onCreate so incoming messages no longer call back into
		// this activity.
		VICClubChatManager.removeMessagedListener(this);
		super.onDestroy();
	}
	
	// 点赞动画   
	public void ShowAnimation(final ImageView mAnimation) {
		// Shows the view, plays the animation from R.anim.group_animation_image, and hides the
		// view again when it ends.
		mLitteAnimation = AnimationUtils.loadAnimation(Application.getContext(),R.anim.group_animation_image);
		mAnimation.setVisibility(View.VISIBLE);
		mAnimation.startAnimation(mLitteAnimation);
		mLitteAnimation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				mAnimation.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				mAnimation.setVisibility(View.GONE);
			}
		});
	}

}
