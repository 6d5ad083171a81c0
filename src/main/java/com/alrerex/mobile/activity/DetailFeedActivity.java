/*
 * Shows one community feed post and lets the user like, unlike, comment on, forward, collect or
 * delete it. The post's text, forwarded original, picture layout, location and like and comment
 * counts are all displayed here. onCreate takes the post from the intent's serialized MessageVO,
 * or else looks up a bare feed id in the local community table, and failing that calls
 * getDetailFeed with the id. setFeedDetail then lays out the text and the pictures, and
 * setFeedInfo fills the header and the counters. Every network call goes through
 * WhisperDataPrivoder.executeNetworkApi; a successful like or unlike, and onResume, call
 * getDetailFeed, which rebuilds the comment and liker lists and overwrites the counters.
 * messageVO, isSupport, supportCount and commentCount are shared by all handlers, and messageVO is
 * handed back to the caller as the result when the screen closes.
 */
package com.alrerex.mobile.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alrerex.mobile.Application;
import com.alrerex.mobile.R;
import com.alrerex.mobile.common.GloableConfig;
import com.alrerex.mobile.dataprovider.WhisperDataPrivoder;
import com.alrerex.mobile.dataprovider.entity.CollectionMessage.CollectionSource;
import com.alrerex.mobile.dataprovider.entity.CommentFeedResultVO;
import com.alrerex.mobile.dataprovider.entity.CommunityMessageResultVO.MessageVO;
import com.alrerex.mobile.dataprovider.entity.CommunityResult.CommunityItem;
import com.alrerex.mobile.dataprovider.entity.FriendResultVO;
import com.alrerex.mobile.dataprovider.entity.ReplyMessageResultVO;
import com.alrerex.mobile.dataprovider.entity.ReplyMessageResultVO.ReplyMessageVO;
import com.alrerex.mobile.dataprovider.entity.RequestParams;
import com.alrerex.mobile.dataprovider.entity.ResponseResult;
import com.alrerex.mobile.dataprovider.network.ResponseListener;
import com.alrerex.mobile.dataprovider.storage.db.dao.CommunityDao;
import com.alrerex.mobile.dataprovider.storage.db.dao.DaoFactory;
import com.alrerex.mobile.dataprovider.storage.db.dao.DaoFactory.DaoType;
import com.alrerex.mobile.uicompoent.adpter.CommunityMessageAdapter;
import com.alrerex.mobile.uicompoent.adpter.ReplyMessageAdapter;
import com.alrerex.mobile.uicompoent.component.AttachmentBarPraiseAndCommentView;
import com.alrerex.mobile.uicompoent.component.AttachmentResult;
import com.alrerex.mobile.uicompoent.component.onAttachmentCallback;
import com.alrerex.mobile.uicompoent.view.CommunityGalleryView;
import com.alrerex.mobile.util.AppInfoUtil;
import com.alrerex.mobile.util.ClubExpressionUtil;
import com.alrerex.mobile.util.CollectionMessageManager;
import com.alrerex.mobile.util.IOUtils;
import com.alrerex.mobile.util.AlrerexUtil;
import com.alrerex.mobile.util.TimeRender;
import com.alrerex.mobile.util.UserInfoUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 *此类是动态详解界面的Activity
 */
public class DetailFeedActivity extends LxBaseActivity implements OnClickListener {

	private static final String LOGTAG = DetailFeedActivity.class.getSimpleName();
	/**
	 * Intent extra keys. FEED_TAG carries the serialized MessageVO in, and the forward screen gets
	 * the post under the same key. FEED_RESLUT_TAG carries the possibly updated MessageVO back in
	 * the result. FEED_ID carries a bare feed id, used only when no MessageVO is passed.
	 */
	public final static String FEED_TAG = "message";
	public final static String FEED_RESLUT_TAG = "newMessage";
	public final static String FEED_ID = "feedId";
	public final static String FRIEND_NICKNAME ="friendNickName";
	boolean first = true;
	private TextView tvDetailFeedCancel = null;
	private TextView tvDetailFeedTitle = null;
	private TextView tvDetailFeedForward;
	private ImageView forward;
	private TextView tvMessage;

	private CommunityGalleryView gvCommunity;
	private ImageView ivCommunity;
	private TextView tvUserName; // 名称
	private TextView record_time;// 发布时间
	private TextView type_tv;

	private LinearLayout location_linlayout;// 社区时显示位置
	private TextView locationTv;// 位置
	private TextView suppotTv;
	private TextView commitcount;

	private RadioGroup dotGroupButton;
	private ImageView ibSupport; // 点赞,喜欢
	private ListView lvMessageComment;

	private ReplyMessageAdapter replyMessageAdapter = null;
	/**
	 * Holds comments only, that is replies of type 0. After being handed to the adapter's setList,
	 * the list is cleared and filled in place and never reassigned, and each change is followed by
	 * notifyDataSetChanged.
	 */
	private ArrayList<ReplyMessageVO> replyMessageList = null;
	
	private boolean support = false;
	/**
	 * Whether the current user has liked the post; a like tap uses it to choose between
	 * detleteLike and supportFeed. It is set from messageVO's isLike in setFeedDetail and changed
	 * by like responses and by getDetailFeed.
	 */
	private boolean isSupport = false;
	/**
	 * Displayed like and comment totals. They are seeded in onCreate from the MessageVO strings
	 * and stepped by one on each successful single request. Whenever getDetailFeed succeeds, they
	 * are replaced by the sizes of the rebuilt lists.
	 */
	private int supportCount =0;
	private int commentCount =0;
	private ImageView collect;
	private ImageView delete;
	private ProgressBar commentProgressBar;
	private ImageView setHei;
	private LinearLayout network_error_hint_friend_layout;
	private ImageView elite_imageview;
	/**
	 * Replies of type 1, that is likes. initAvatar draws one avatar per entry, and getDetailFeed
	 * compares their user ids with the current user's id to decide isSupport.
	 */
	private List<ReplyMessageVO> avatarList = new ArrayList<ReplyMessageVO>();
	public TextView old_record_time;// 旧原发布时间
	public TextView oldcontent;// 旧原始内容
	public TextView oldName;// 旧原始发布人名字
	public TextView oldLocation;// 旧原始发布人位置
	public LinearLayout transmit_topLayout;// 原始内容布局
	public FrameLayout gallery_framelayout;// 多图自己画
	private TextView tvCommentCount,tvSupportCount;//评论数、点赞数
	/**
	 * Screen variant from the "type" intent extra, default 0. setFeedInfo compares it with
	 * CommunityMessageAdapter's TYPE_MYHOME_PAGE and TYPE_SOMEONE, and it is passed on to the
	 * gallery and to the full-screen picture viewer.
	 */
	private int type = 0;
	/**
	 * The post being shown. It stays null when only a feed id was passed and the local table has
	 * no such feed, which is why the handlers check it and fall back to feedId.
	 */
	private MessageVO messageVO;
	String feedId;
	public View ic_multigraph_two, ic_multigraph_three, ic_multigraph_four,
			ic_multigraph_five, ic_multigraph_six;// 多图自绘
	public ImageView ivCommunity_muktigraph_two_left,
			ivCommunity_muktigraph_two_right;// 2图
	public ImageView ivCommunity_muktigraph_three_left,
			ivCommunity_muktigraph_three_right_top,
			ivCommunity_muktigraph_three_right_bottom;// 3图
	public ImageView ivCommunity_muktigraph_four_left_top,
			ivCommunity_muktigraph_four_left_bottom,
			ivCommunity_muktigraph_four_right_top,
			ivCommunity_muktigraph_four_right_bottom;// 4图
	public ImageView ivCommunity_muktigraph_five_left_top,
			ivCommunity_muktigraph_five_left_bottom,
			ivCommunity_muktigraph_five_right_top,
			ivCommunity_muktigraph_five_right_middle,
			ivCommunity_muktigraph_five_right_bottom;// 5图
	public ImageView ivCommunity_muktigraph_six_top_left,
			ivCommunity_muktigraph_six_top_right,
			ivCommunity_muktigraph_six_top_center,
			ivCommunity_muktigraph_six_bottom_left,
			ivCommunity_muktigraph_six_bottom_middle,
			ivCommunity_muktigraph_six_bottom_right;// 6图
	private LinearLayout llPicScrollView;// 点赞头像列表

	/**
	 * Root layout; onCreate adds the bottom praise-and-comment bar to it.
	 */
	RelativeLayout list_root = null;
	
	/**
	 * Bottom bar whose like icon is kept in step with ibSupport by setFeedDetail and by both
	 * like-tap paths.
	 */
	private AttachmentBarPraiseAndCommentView praiseAndCommentView = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The no-title feature has to be requested before setContentView; Android rejects window
		// feature requests once content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.community_feed_detail);
		
		// Created before setFeedDetail, which uses it to render the post text.
		clubExpressionUtil = new ClubExpressionUtil(Application.getContext());
		
		if (getIntent().getExtras() != null) {
			messageVO = (MessageVO) getIntent().getSerializableExtra(FEED_TAG);
			if (messageVO != null) {
				// Counts arrive as strings. An empty one leaves the counter at 0, and a
				// non-numeric one makes Integer.parseInt throw here.
				if(!TextUtils.isEmpty(messageVO.getLikeCount())){
			    	supportCount = Integer.parseInt(messageVO.getLikeCount());
			    }
			    if(!TextUtils.isEmpty(messageVO.getCommentCount())){
			    	commentCount = Integer.parseInt(messageVO.getCommentCount());
			    }
			}
			type = getIntent().getIntExtra("type", 0);
			if (getIntent().hasExtra(FEED_ID)) {
				feedId = getIntent().getStringExtra(FEED_ID);
			}
		}

		// Thumbnail options for the 2 to 6 picture grids. A loading picture is shown while a
		// thumbnail loads, and message_bg for an empty URI or a failed load. EXIF orientation is
		// applied, and results are cached in memory and on disk.
		defaultOptions = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.lx_loading_picture)
		.showImageForEmptyUri(R.drawable.message_bg)
		.showImageOnFail(R.drawable.message_bg)
		.considerExifParams(true).cacheInMemory(true).cacheOnDisc(true)
		.build();

		GloableConfig.addPublishActivity(this);
		commentProgressBar = (ProgressBar)findViewById(R.id.commentProgressBar);
		setHei = (ImageView)findViewById(R.id.setHei);
		
		network_error_hint_friend_layout=(LinearLayout)findViewById(R.id.network_error_hint_friend_layout);
		elite_imageview=(ImageView)findViewById(R.id.elite_imageview);
		collect = (ImageView) findViewById(R.id.collect);
		suppotTv = (TextView) findViewById(R.id.suppotTv);
		commitcount = (TextView) findViewById(R.id.tvCommitcount);
		llPicScrollView = (LinearLayout) findViewById(R.id.llPicScrollView);
		delete = (ImageView) findViewById(R.id.delete);
		oldcontent = (TextView) findViewById(R.id.old_context);
		oldLocation = (TextView) findViewById(R.id.old_location_tv);
		transmit_topLayout = (LinearLayout) findViewById(R.id.transmit_top);
		oldName = (TextView) findViewById(R.id.old_UserName);
		tvMessage = (TextView) this.findViewById(R.id.tvMessage);
		old_record_time = (TextView) findViewById(R.id.old_record_time);
		gallery_framelayout = (FrameLayout) findViewById(R.id.gallery_framelayout);
		// Each grid container is looked up first, and its image views are then searched inside
		// that container rather than in the whole window.
		ic_multigraph_two = findViewById(R.id.ic_multigraph_two);
		ivCommunity_muktigraph_two_left = (ImageView) ic_multigraph_two
				.findViewById(R.id.ivCommunity_muktigraph_two_left);
		ivCommunity_muktigraph_two_right = (ImageView) ic_multigraph_two
				.findViewById(R.id.ivCommunity_muktigraph_two_right);
		ic_multigraph_three = findViewById(R.id.ic_multigraph_three);
		ivCommunity_muktigraph_three_left = (ImageView) ic_multigraph_three
				.findViewById(R.id.ivCommunity_muktigraph_three_left);
		ivCommunity_muktigraph_three_right_top = (ImageView) ic_multigraph_three
				.findViewById(R.id.ivCommunity_muktigraph_three_right_top);
		ivCommunity_muktigraph_three_right_bottom = (ImageView) ic_multigraph_three
				.findViewById(R.id.ivCommunity_muktigraph_three_right_bottom);

		ic_multigraph_four = findViewById(R.id.ic_multigraph_four);
		ivCommunity_muktigraph_four_left_top = (ImageView) ic_multigraph_four
				.findViewById(R.id.ivCommunity_muktigraph_four_left_top);
		ivCommunity_muktigraph_four_left_bottom = (ImageView) ic_multigraph_four
				.findViewById(R.id.ivCommunity_muktigraph_four_left_bottom);
		ivCommunity_muktigraph_four_right_top = (ImageView) ic_multigraph_four
				.findViewById(R.id.ivCommunity_muktigraph_four_right_top);
		ivCommunity_muktigraph_four_right_bottom = (ImageView) ic_multigraph_four
				.findViewById(R.id.ivCommunity_muktigraph_four_right_bottom);

		ic_multigraph_five = findViewById(R.id.ic_multigraph_five);
		ivCommunity_muktigraph_five_left_top = (ImageView) ic_multigraph_five
				.findViewById(R.id.ivCommunity_muktigraph_five_left_top);
		ivCommunity_muktigraph_five_left_bottom = (ImageView) ic_multigraph_five
				.findViewById(R.id.ivCommunity_muktigraph_five_left_bottom);
		ivCommunity_muktigraph_five_right_top = (ImageView) ic_multigraph_five
				.findViewById(R.id.ivCommunity_muktigraph_five_right_top);
		ivCommunity_muktigraph_five_right_middle = (ImageView) ic_multigraph_five
				.findViewById(R.id.ivCommunity_muktigraph_five_right_middle);
		ivCommunity_muktigraph_five_right_bottom = (ImageView) ic_multigraph_five
				.findViewById(R.id.ivCommunity_muktigraph_five_right_bottom);

		ic_multigraph_six = findViewById(R.id.ic_multigraph_six);
		ivCommunity_muktigraph_six_top_left = (ImageView) ic_multigraph_six
				.findViewById(R.id.ivCommunity_muktigraph_six_top_left);
		ivCommunity_muktigraph_six_top_right = (ImageView) ic_multigraph_six
				.findViewById(R.id.ivCommunity_muktigraph_six_top_right);
		ivCommunity_muktigraph_six_bottom_middle = (ImageView) ic_multigraph_six
				.findViewById(R.id.ivCommunity_muktigraph_six_bottom_middle);
		ivCommunity_muktigraph_six_top_center = (ImageView) ic_multigraph_six
				.findViewById(R.id.ivCommunity_muktigraph_six_top_center);
		ivCommunity_muktigraph_six_bottom_left = (ImageView) ic_multigraph_six
				.findViewById(R.id.ivCommunity_muktigraph_six_bottom_left);
		ivCommunity_muktigraph_six_bottom_right = (ImageView) ic_multigraph_six
				.findViewById(R.id.ivCommunity_muktigraph_six_bottom_right);
		
		// With pictures and a valid selection, collects the picture at the gallery's selected
		// position. Without pictures, or when no item is selected (index below 0), it collects the
		// post text instead. Either way, a FriendVO built from the poster's id, avatars and
		// nickname goes along as the owner.
		collect.setOnClickListener(new OnClickListener() {// 收藏
					@Override
					public void onClick(View v) {
						if (messageVO == null) {
							return;
						}
						collect.setImageResource(R.drawable.full_screen_press);
						int index = gvCommunity.getSelectedItemPosition();
						FriendResultVO.FriendVO item = new FriendResultVO.FriendVO();
						item.setUserid(messageVO.getUserId());
						item.setAvatar(messageVO.getAvatar());
						item.setAvatarMiddle(messageVO.getAvatarMiddle());
						item.setAvatarSmall(messageVO.getAvatarSmall());
						item.setNickname(messageVO.getNickName());
						// Long.parseLong needs getTimeline to be numeric text; an empty or
						// non-numeric timeline throws NumberFormatException inside this click.
						if (messageVO.getPicturePath().size() > 0 && index >= 0) {
							CollectionMessageManager
									.collectImageForCommunity(
											messageVO.getPicturePath().get(
													index), Long
													.parseLong(messageVO
															.getTimeline()),
											messageVO.getUserId(),
											CollectionSource.CUMMUNITY, item,false);

						} else {
							CollectionMessageManager
									.collectTextForCommunity(messageVO
											.getContent(), messageVO
											.getUserId(), messageVO.getFeedId(),
											CollectionSource.CUMMUNITY, Long
													.parseLong(messageVO
															.getTimeline()), false,
											item);
						}
					}
				});
		// Opens a confirm/cancel dialog tagged with request code 102. When that code comes back
		// with RESULT_OK, onActivityResult runs deleteMyHomeMsg.
		delete.setOnClickListener(new OnClickListener() {// 删除

			@Override
			public void onClick(View v) {
				AlertDialogManager.DialogInfo mInfo = new AlertDialogManager.DialogInfo();
				mInfo.title = "";
				mInfo.content = getString(R.string.delete_content);
				mInfo.negativeButton = getString(R.string.cancel);
				mInfo.positiveButton = getString(R.string.confirm);
				mInfo.callBackclass = this.getClass();
				mInfo.requestCode = 102;
				AlertDialogManager.showConfirmOrCancelDialog(
						DetailFeedActivity.this, mInfo);
			}
		});

		ivCommunity = (ImageView) this.findViewById(R.id.ivCommunity);
		tvUserName = (TextView) findViewById(R.id.tvUserName);
		record_time = (TextView) findViewById(R.id.record_time);
		type_tv = (TextView) findViewById(R.id.type_tv);

		locationTv = (TextView) findViewById(R.id.location_tv);
		location_linlayout = (LinearLayout) findViewById(R.id.location_linlayout);

		dotGroupButton = (RadioGroup) findViewById(R.id.dotGroupButton);
		gvCommunity = (CommunityGalleryView) findViewById(R.id.gvCommunity);
		gvCommunity.setMyHomeViewContainer(false);
		forward = (ImageView) findViewById(R.id.forward);
		forward.setOnClickListener(this);
		// The header's left button acts as back, and onClick returns messageVO as the result
		// before finishing.
		tvDetailFeedCancel = (TextView) findViewById(R.id.tv_head_left_button);
		tvDetailFeedCancel.setBackgroundResource(R.drawable.back_button_selector);
		tvDetailFeedCancel.setOnClickListener(this);
		tvDetailFeedTitle = (TextView) findViewById(R.id.tv_head_textView);
		tvDetailFeedForward = (TextView) findViewById(R.id.tv_head_right_forward);
		// The header's forward text button is hidden, so forwarding is reached only through the
		// forward ImageView.
		tvDetailFeedForward.setVisibility(View.GONE);
		tvDetailFeedForward.setOnClickListener(this);
		tvSupportCount = (TextView) findViewById(R.id.tvSupportCount);
		tvCommentCount = (TextView) findViewById(R.id.tvCommentCount);
		
		list_root = (RelativeLayout) findViewById(R.id.feed_detail_root);
		
		// 底部点赞评论栏
		praiseAndCommentView  = new AttachmentBarPraiseAndCommentView(Application.getContext(),attachmentCallback);
		// The bar is built in code and pinned full width to the bottom of the root RelativeLayout.
		// attachmentCallback is a field initializer, so it already exists when it is passed to the
		// bar here.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
		list_root.addView(praiseAndCommentView, params);
		
		praiseAndCommentView.setFocusable(false);

		ibSupport = (ImageView) this.findViewById(R.id.ibSupport);
		ibSupport.setOnClickListener(this);
		ivCommunity.setOnClickListener(this);

		lvMessageComment = (ListView) this.findViewById(R.id.lvMessageComment);
		AlrerexUtil.setOnScrollListener(lvMessageComment);
		
		
		// The adapter and its empty list are set up before any loading, because getDetailFeed,
		// called below or from onResume, fills them.
		replyMessageAdapter = new ReplyMessageAdapter(this);
		replyMessageList = new ArrayList<ReplyMessageVO>();
		replyMessageAdapter.setList(replyMessageList);
		
		lvMessageComment.setAdapter(replyMessageAdapter);
		// Sources are tried in order: the passed MessageVO, then the local community table by
		// feedId, then getDetailFeed. getDetailFeed loads only the comment and like lists and
		// never assigns messageVO. If both extras are missing, nothing is loaded.
		if (messageVO!= null) {
			setFeedDetail();
		} else if (!TextUtils.isEmpty(feedId)) {
			CommunityDao dao = (CommunityDao) DaoFactory.createInstance(
					getBaseContext(), DaoType.COMMUNITY_DAO);
			MessageVO messageVO = dao.getFeed(feedId);
			if (messageVO != null) {
				this.messageVO = messageVO;
				setFeedDetail();
			} else {
				getDetailFeed(feedId);
			}
		}
	}

	/**
	 * Renders messageVO into the views: text or forwarded original, the picture layout chosen by
	 * count, the elite badge and the like icons, then setFeedInfo. It requires a non-null
	 * messageVO and all views already found, so onCreate calls it only at its end.
	 */
	private void setFeedDetail() {
		
		// Only the value "1" shows the elite badge; this method never hides it again.
		if(messageVO.getElite()!=null&&messageVO.getElite().equals("1")){
			elite_imageview.setVisibility(View.VISIBLE);
		}
		// An empty or "0" transmit value is shown as an original post. Any other value is treated
		// as a forward and reads getFormer(), so a forwarded post needs its former data present.
		if (!TextUtils.isEmpty(messageVO.getTransmit())) {
			if (messageVO.getTransmit().equals("0")) {
				if (!TextUtils.isEmpty(messageVO.getContent())) {
					tvMessage.setVisibility(View.VISIBLE);
				
					// replaceWithNumber runs first. getExpressionsString then produces the
					// displayed text, with the pattern matching the tokens f000 through f099 and
					// f100 through f107.
					String str = clubExpressionUtil.replaceWithNumber(messageVO.getContent(),Application.getContext());
					
					tvMessage.setText(clubExpressionUtil.getExpressionsString(Application.getContext(), str, "f0[0-9]{2}|f10[0-7]"));
				} else {
					tvMessage.setVisibility(View.GONE);
				}
			} else {
				transmit_topLayout.setVisibility(View.VISIBLE);
				oldcontent.setVisibility(View.VISIBLE);
				old_record_time.setText(TimeRender.getDateFromSeconds(
						getApplicationContext(), messageVO.getFormer()
								.getFormerpublictime()));
				oldcontent.setText(messageVO.getFormer().getFormercontent());
				oldName.setText(messageVO.getFormer().getFormernickname());
				oldLocation.setText(messageVO.getFormer().getFormerlocation());
				tvMessage.setVisibility(View.VISIBLE);
				
				// The forwarded text is the forward_from string, the original poster's nickname, a
				// colon, then this post's own content; for nickname "nick" and content "hi" that
				// is forward_from + "nick:hi".
				String str = clubExpressionUtil.replaceWithNumber(getString(R.string.forward_from)+ messageVO.getFormer().getFormernickname()+ ":" + messageVO.getContent(),Application.getContext());
				
				tvMessage.setText(clubExpressionUtil.getExpressionsString(Application.getContext(), str, "f0[0-9]{2}|f10[0-7]"));
			}
		} else {
			if (!TextUtils.isEmpty(messageVO.getContent())) {
				tvMessage.setVisibility(View.VISIBLE);
				
				String str = clubExpressionUtil.replaceWithNumber(messageVO.getContent(),Application.getContext());
				
				tvMessage.setText(clubExpressionUtil.getExpressionsString(Application.getContext(), str, "f0[0-9]{2}|f10[0-7]"));
			} else {
				tvMessage.setVisibility(View.GONE);
			}
		}
		// The count comes from the full-size list, but the grids read thumbnails from
		// getSmallPicturePath, so the small list must have at least as many entries as the full
		// one.
		int picCounts = messageVO.getPicturePath().size();
		// Dots are cleared before the gallery branch hands the group to setDotGroupButton, so no
		// earlier dots remain.
		dotGroupButton.removeAllViews();
		// Layout by count. One picture, or more than six, uses the swipe gallery with dot
		// indicators; 2 to 6 pictures use the fixed grid of that size; 0 hides the whole picture
		// area. For example, 7 pictures go to the gallery, and 3 pictures go to the three-cell
		// grid.
		if (1 == picCounts || picCounts > 6) {
			gallery_framelayout.setVisibility(View.VISIBLE);
			gvCommunity.setVisibility(View.VISIBLE);
			ic_multigraph_two.setVisibility(View.GONE);
			ic_multigraph_three.setVisibility(View.GONE);
			ic_multigraph_four.setVisibility(View.GONE);
			ic_multigraph_five.setVisibility(View.GONE);
			ic_multigraph_six.setVisibility(View.GONE);
			gvCommunity.setVisibility(View.VISIBLE);
			gvCommunity.setDotGroupButton(dotGroupButton);
			gvCommunity.setContext(this);
			gvCommunity.setImages(messageVO.getSmallPicturePath(),
					messageVO.getPicturePath(), messageVO, type);
		} else if (2 == picCounts) {
			gallery_framelayout.setVisibility(View.VISIBLE);
			gvCommunity.setVisibility(View.GONE);
			ic_multigraph_two.setVisibility(View.VISIBLE);
			ic_multigraph_three.setVisibility(View.GONE);
			ic_multigraph_four.setVisibility(View.GONE);
			ic_multigraph_five.setVisibility(View.GONE);
			ic_multigraph_six.setVisibility(View.GONE);
			ic_multigraph_two.setBackgroundResource(R.color.white);
			ivCommunity_muktigraph_two_left.setOnClickListener(this);
			ivCommunity_muktigraph_two_right.setOnClickListener(this);
			ImageLoader.getInstance().displayImage(
					messageVO.getSmallPicturePath().get(0),
					ivCommunity_muktigraph_two_left, defaultOptions);
			ImageLoader.getInstance().displayImage(
					messageVO.getSmallPicturePath().get(1),
					ivCommunity_muktigraph_two_right, defaultOptions);
		} else if (3 == picCounts) {
			gallery_framelayout.setVisibility(View.VISIBLE);
			gvCommunity.setVisibility(View.GONE);
			ic_multigraph_two.setVisibility(View.GONE);
			ic_multigraph_three.setVisibility(View.VISIBLE);
			ic_multigraph_four.setVisibility(View.GONE);
			ic_multigraph_five.setVisibility(View.GONE);
			ic_multigraph_six.setVisibility(View.GONE);
			ic_multigraph_three.setBackgroundResource(R.color.white);
			ivCommunity_muktigraph_three_left.setOnClickListener(this);
			ivCommunity_muktigraph_three_right_top.setOnClickListener(this);
			ivCommunity_muktigraph_three_right_bottom.setOnClickListener(this);
			ImageLoader.getInstance().displayImage(
					messageVO.getSmallPicturePath().get(0),
					ivCommunity_muktigraph_three_left, defaultOptions);
			ImageLoader.getInstance().displayImage(
					messageVO.getSmallPicturePath().get(1),
					ivCommunity_muktigraph_three_right_top, defaultOptions);
			ImageLoader.getInstance().displayImage(
					messageVO.getSmallPicturePath().get(2),
					ivCommunity_muktigraph_three_right_bottom, defaultOptions);
		} else if (4 == picCounts) {
			gallery_framelayout.setVisibility(View.VISIBLE);
			gvCommunity.setVisibility(View.GONE);
			ic_multigraph_two.setVisibility(View.GONE);
			ic_multigraph_three.setVisibility(View.GONE);
			ic_multigraph_four.setVisibility(View.VISIBLE);
			ic_multigraph_five.setVisibility(View.GONE);
			ic_multigraph_six.setVisibility(View.GONE);
			ic_multigraph_four.setBackgroundResource(R.color.white);
			ivCommunity_muktigraph_four_left_top.setOnClickListener(this);
			ivCommunity_muktigraph_four_left_bottom.setOnClickListener(this);
			ivCommunity_muktigraph_four_right_top.setOnClickListener(this);
			ivCommunity_muktigraph_four_right_bottom.setOnClickListener(this);
			// Four-cell grid, filled row by row: left_top 0, right_top 1, left_bottom 2,
			// right_bottom 3. onClick opens the viewer at the same indexes.
			ImageLoader.getInstance().displayImage(
					messageVO.getSmallPicturePath().get(0),
					ivCommunity_muktigraph_four_left_top, defaultOptions);
			ImageLoader.getInstance().displayImage(
					messageVO.getSmallPicturePath().get(1),
					ivCommunity_muktigraph_four_right_top, defaultOptions);
			ImageLoader.getInstance().displayImage(
					messageVO.getSmallPicturePath().get(2),
					ivCommunity_muktigraph_four_left_bottom, defaultOptions);
			ImageLoader.getInstance().displayImage(
					messageVO.getSmallPicturePath().get(3),
					ivCommunity_muktigraph_four_right_bottom, defaultOptions);
		} else if (5 == picCounts) {
			gallery_framelayout.setVisibility(View.VISIBLE);
			gvCommunity.setVisibility(View.GONE);
			ic_multigraph_two.setVisibility(View.GONE);
			ic_multigraph_three.setVisibility(View.GONE);
			ic_multigraph_four.setVisibility(View.GONE);
			ic_multigraph_five.setVisibility(View.VISIBLE);
			ic_multigraph_six.setVisibility(View.GONE);
			ic_multigraph_five.setBackgroundResource(R.color.white);
			ivCommunity_muktigraph_five_left_top.setOnClickListener(this);
			ivCommunity_muktigraph_five_left_bottom.setOnClickListener(this);
			ivCommunity_muktigraph_five_right_top.setOnClickListener(this);
			ivCommunity_muktigraph_five_right_middle.setOnClickListener(this);
			ivCommunity_muktigraph_five_right_bottom.setOnClickListener(this);
			// Five-cell grid: the left column gets 0 on top and 2 below, and the right column gets
			// 1, 3 and 4 from top to bottom. onClick uses the same mapping.
			ImageLoader.getInstance().displayImage(
					messageVO.getSmallPicturePath().get(0),
					ivCommunity_muktigraph_five_left_top, defaultOptions);
			ImageLoader.getInstance().displayImage(
					messageVO.getSmallPicturePath().get(2),
					ivCommunity_muktigraph_five_left_bottom, defaultOptions);
			ImageLoader.getInstance().displayImage(
					messageVO.getSmallPicturePath().get(1),
					ivCommunity_muktigraph_five_right_top, defaultOptions);
			ImageLoader.getInstance().displayImage(
					messageVO.getSmallPicturePath().get(3),
					ivCommunity_muktigraph_five_right_middle, defaultOptions);
			ImageLoader.getInstance().displayImage(
					messageVO.getSmallPicturePath().get(4),
					ivCommunity_muktigraph_five_right_bottom, defaultOptions);
		} else if (6 == picCounts) {
			gvCommunity.setVisibility(View.GONE);
			gallery_framelayout.setVisibility(View.VISIBLE);
			ic_multigraph_two.setVisibility(View.GONE);
			ic_multigraph_three.setVisibility(View.GONE);
			ic_multigraph_four.setVisibility(View.GONE);
			ic_multigraph_five.setVisibility(View.GONE);
			ic_multigraph_six.setVisibility(View.VISIBLE);
			ic_multigraph_six.setBackgroundResource(R.color.white);
			ivCommunity_muktigraph_six_top_left.setOnClickListener(this);
			ivCommunity_muktigraph_six_top_right.setOnClickListener(this);
			ivCommunity_muktigraph_six_bottom_middle.setOnClickListener(this);
			ivCommunity_muktigraph_six_top_center.setOnClickListener(this);
			ivCommunity_muktigraph_six_bottom_left.setOnClickListener(this);
			ivCommunity_muktigraph_six_bottom_right.setOnClickListener(this);
			// Six-cell grid: the top row left to right gets 0, 1, 2, and the bottom row gets 3, 4,
			// 5. The top_center view holds index 1 and bottom_middle holds index 4.
			ImageLoader.getInstance().displayImage(
					messageVO.getSmallPicturePath().get(0),
					ivCommunity_muktigraph_six_top_left, defaultOptions);
			ImageLoader.getInstance().displayImage(
					messageVO.getSmallPicturePath().get(2),
					ivCommunity_muktigraph_six_top_right, defaultOptions);
			ImageLoader.getInstance().displayImage(
					messageVO.getSmallPicturePath().get(4),
					ivCommunity_muktigraph_six_bottom_middle, defaultOptions);
			ImageLoader.getInstance().displayImage(
					messageVO.getSmallPicturePath().get(1),
					ivCommunity_muktigraph_six_top_center, defaultOptions);
			ImageLoader.getInstance().displayImage(
					messageVO.getSmallPicturePath().get(3),
					ivCommunity_muktigraph_six_bottom_left, defaultOptions);
			ImageLoader.getInstance().displayImage(
					messageVO.getSmallPicturePath().get(5),
					ivCommunity_muktigraph_six_bottom_right, defaultOptions);
		} else {
			gallery_framelayout.setVisibility(View.GONE);
			gvCommunity.setVisibility(View.GONE);
			// With no pictures, the gallery is reset with empty lists, a fresh MessageVO and type
			// 0, so it holds none of the earlier images.
			gvCommunity.setImages(new ArrayList<String>(),
					new ArrayList<String>(), new MessageVO(), 0);
		}
		// Only "0" and "1" change the like state, and both update ibSupport and the bottom bar
		// together. An empty or other value leaves isSupport as it was.
		if (!TextUtils.isEmpty(messageVO.getIsLike())) {
			if (messageVO.getIsLike().equals("0")) {
				ibSupport.setImageResource(R.drawable.good_normal);
				praiseAndCommentView.setPriseButtonImageResource(false);
				isSupport = false;
			} else if (messageVO.getIsLike().equals("1")) {
				isSupport = true;
				ibSupport.setImageResource(R.drawable.make_good);
				praiseAndCommentView.setPriseButtonImageResource(true);
			}
		}
		setFeedInfo(messageVO);
	}

	private ArrayList<CommunityItem> communityItems;

	/**
	 * Fills the header title, the variant-specific author area, the location, the time and both
	 * counters. The parameter shadows the messageVO field; setFeedDetail passes the field itself.
	 */
	private void setFeedInfo(MessageVO messageVO) {
		tvDetailFeedTitle.setText(getString(R.string.personal_connet));
		if (messageVO != null) {
			// Own-home variant: avatar and name are hidden and a community label is shown instead.
			// The delete button stays visible only in this branch.
			if (type == CommunityMessageAdapter.TYPE_MYHOME_PAGE) {

				ivCommunity.setVisibility(View.GONE);
				tvCommentCount.setVisibility(View.VISIBLE);
				type_tv.setVisibility(View.VISIBLE);
				communityItems = (ArrayList<CommunityItem>) UserInfoUtil
						.getCommunities(getApplicationContext());
				tvUserName.setVisibility(View.GONE);
				if (communityItems != null && communityItems.size() > 0) {
					CommunityItem communityItem = null;
					// This local int shadows the type field and requires getType to be numeric
					// text. The search is linear, and the first community whose id equals it wins.
					// With no match, type_tv keeps whatever text it had.
					int type = Integer.parseInt(messageVO.getType());
					for (int i = 0, j = communityItems.size(); i < j; i++) {
						if (communityItems.get(i).getCommunityId().intValue() == type) {
							communityItem = communityItems.get(i);
							break;
						}
					}
					if (communityItem != null) {
						// AppInfoUtil.isComplexOrSimply decides whether the Chinese name or the
						// English name goes between the datail_type and plate strings.
						if (AppInfoUtil.isComplexOrSimply()) {
							type_tv.setText(getString(R.string.datail_type)
									+ communityItem.getCnName()
									+ getString(R.string.plate));
						} else {
							type_tv.setText(getString(R.string.datail_type)
									+ communityItem.getEnName()
									+ getString(R.string.plate));
						}
					}
				}
			} else if (type == CommunityMessageAdapter.TYPE_SOMEONE) {
				delete.setVisibility(View.GONE);
				ivCommunity.setVisibility(View.GONE);
				tvCommentCount.setVisibility(View.VISIBLE);
				type_tv.setVisibility(View.GONE);
				tvUserName.setVisibility(View.VISIBLE);
			} else {
				// Any other variant hides delete and loads the poster's small avatar into
				// ivCommunity, but only if its URL is non-empty.
				delete.setVisibility(View.GONE);
				String pucUrl = messageVO.getAvatarSmall();
				if (!TextUtils.isEmpty(pucUrl)) {
					ImageLoader.getInstance().displayImage(pucUrl,
							ivCommunity,
							AlrerexUtil.getDisplayOptionsForSmallIcon());
				}
			}
			// The name is cleared first, so a missing nickname shows blank rather than stale text.
			tvUserName.setText("");
			if (!TextUtils.isEmpty(messageVO.getNickName())) {
				tvUserName.setText(messageVO.getNickName());
			}
			
			if (TextUtils.isEmpty(messageVO.getLocation())) {
				location_linlayout.setVisibility(View.GONE);
			} else {
				location_linlayout.setVisibility(View.VISIBLE);
				locationTv.setText(messageVO.getLocation());
			}
			if (!TextUtils.isEmpty(messageVO.getTimeline())) {

				// getTimeline is passed to TimeRender.getDateFromSeconds as seconds; an empty
				// timeline shows no time.
				record_time.setText(TimeRender.getDateFromSeconds(this,
						messageVO.getTimeline()));
			} else {
				record_time.setText("");
			}
			// Counters come from the int fields, not from messageVO's strings. onCreate parsed the
			// fields from those strings, and later calls may have changed them since.
			tvCommentCount.setText(new StringBuilder().append(commentCount).toString());
			commitcount.setText(new StringBuilder().append(commentCount).toString()+getString(R.string.Photo_comment));

			tvSupportCount.setText(new StringBuilder().append(supportCount).toString());
			suppotTv.setText(new StringBuilder().append(supportCount).toString()+getString(R.string.Photo_laud));
		}
	}

	/**
	 * Requests the post's replies through the "getFeedDetail" API (v 2.2) and rebuilds both lists
	 * when status is 2000. The result is cast to ReplyMessageResultVO, so that is the type this
	 * API must yield. Failures are ignored and leave the current lists and counters as they are.
	 */
	private void getDetailFeed(String feedId){
		RequestParams params = new RequestParams(this);
		params.put("v", "2.2");
		params.put("feedid", feedId);
		WhisperDataPrivoder.executeNetworkApi("getFeedDetail", params, new ResponseListener() {
			@SuppressWarnings("unchecked")
			@Override
			public void onResponse(ResponseResult result) {
					if (result.status == 2000) {
						// Both lists are emptied first, so repeated calls from onResume or after a
						// like do not duplicate entries.
						avatarList.clear();
						replyMessageList.clear();
						ReplyMessageResultVO replyMessageResultVO = (ReplyMessageResultVO) result;
						ArrayList<ReplyMessageVO> tempReplyMessageList = replyMessageResultVO.items.getItems();
						// Items are split by reply type: 0 is a comment, 1 is a like, and any
						// other type is dropped. For types 0,1,0,0,1, three items go to
						// replyMessageList and two to avatarList.
						for (int i = 0; i < tempReplyMessageList.size(); i++) {
							if (tempReplyMessageList.get(i).getReplyType() == 0) {
								replyMessageList.add(tempReplyMessageList.get(i));
							}
							if (1 == tempReplyMessageList.get(i).getReplyType()) {
								avatarList.add(tempReplyMessageList.get(i));
							}
						}
						// Sets the like state from the likers. A non-matching entry marks the post
						// unliked, and the first entry matching the current user marks it liked
						// and stops the loop. The outcome is liked exactly when the user is among
						// the likers, so [other, me] ends liked. An empty list leaves isSupport
						// and the icon unchanged.
						for (int j = 0; j < avatarList.size(); j++) {
							if (avatarList != null && avatarList.size() > 0) {
								ReplyMessageVO contact = avatarList.get(j);
								if (contact.getReplyUserId().equals(UserInfoUtil.getUserId(getApplicationContext()))){
									isSupport = true;
									ibSupport.setImageResource(R.drawable.make_good);
									if (messageVO != null ) {
										messageVO.setIsLike("1");
									}
									break;
								} else {
									isSupport = false;
									if (messageVO != null ) {
										messageVO.setIsLike("0");
									}
									ibSupport.setImageResource(R.drawable.good_normal);
								}
							}
						}
						// Counters are replaced by list sizes: the 0,1,0,0,1 example gives 3
						// comments and 2 likes. messageVO's strings are updated too, so the result
						// returned on close carries the same numbers.
						commentCount = replyMessageList.size();
						supportCount = avatarList.size();
						if (messageVO != null ) {
							messageVO.setCommentCount(new StringBuilder().append(replyMessageList.size()).toString());
							messageVO.setLikeCount(new StringBuilder().append(avatarList.size()).toString());
						}
						tvCommentCount.setText(new StringBuilder().append(replyMessageList.size()).toString());
						commitcount.setText(new StringBuilder().append(replyMessageList.size()).toString()+getString(R.string.Photo_comment));

						tvSupportCount.setText(new StringBuilder().append(avatarList.size()).toString());
						suppotTv.setText(new StringBuilder().append(avatarList.size()).toString()+getString(R.string.Photo_laud));
						
						// The avatar strip is rebuilt and the comment list redrawn only after both
						// lists are complete.
						initAvatar();
						replyMessageAdapter.notifyDataSetChanged();
					}
			}
			
			@Override
			public void onFailure(int statusCode, String detailMessage) {
			}
		});
	}
	/**
	 * Rebuilds the liker strip from avatarList. It first removes all old avatars, so an empty list
	 * leaves the strip blank.
	 */
	protected void initAvatar() {
		llPicScrollView.removeAllViews();
		if (avatarList == null || avatarList.size() == 0) {
			llPicScrollView.removeAllViews();
			return;
		}
		for (int i = 0, j = avatarList.size(); i < j; i++) {
			// The loop index is copied into a final local for the anonymous listener. The listener
			// reads avatarList at click time, not at build time.
			final int index = i;
			// Each avatar is a picSize by picSize square with a rightMargin gap on its right;
			// getDimension returns pixels as a float, which is truncated to int.
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					(int) getResources().getDimension(R.dimen.picSize),
					(int) getResources().getDimension(R.dimen.picSize));
			layoutParams.setMargins(0, 0,
					(int) getResources().getDimension(R.dimen.rightMargin), 0);
			ImageView roundImageView = new ImageView(this);
			roundImageView.setLayoutParams(layoutParams);
			roundImageView.setScaleType(ScaleType.FIT_XY);
			roundImageView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (avatarList != null) {
						Intent intent = new Intent(DetailFeedActivity.this,
								PersonalInformation.class);
						intent.putExtra("uid", avatarList.get(index)
								.getReplyUserId());
						startActivity(intent);
					}
				}
			});
			ImageLoader.getInstance().displayImage(
					avatarList.get(i).getAvatarSmall(), roundImageView,
					AlrerexUtil.getDisplayOptionsForSmallIcon());
			llPicScrollView.addView(roundImageView);
		}
	}

	/**
	 * Posts a comment through the "commentFeed" API. replyuserid is the poster's id and is sent
	 * only when messageVO is known. The progress bar is shown for the duration, then hidden on
	 * failure and after any response.
	 */
	private void commentFeed(final String feedId, final String comment) {

		commentProgressBar.setVisibility(View.VISIBLE);
		RequestParams params = new RequestParams(this);
		params.put("v", "2.2");
		params.put("feedid", feedId);
		if (messageVO != null) {
			params.put("replyuserid", messageVO.getUserId());
		}
		params.put("comment", comment);
		WhisperDataPrivoder.executeNetworkApi("commentFeed",
				params, new ResponseListener() {
					@Override
					public void onFailure(int statusCode, String detailMessage) {
						commentProgressBar.setVisibility(View.GONE);
					}
					@Override
					public void onResponse(ResponseResult result) {
						// Status 2000 is the only success case. Any other status shows the
						// commentFail toast and changes no counters.
						if (result.status == 2000) {
							CommentFeedResultVO commentFeedResultVO = (CommentFeedResultVO) result;
							// The counter is stepped locally rather than refetched: 4 becomes 5,
							// and both labels and messageVO's string follow.
							commentCount++;
							tvCommentCount.setText( new StringBuilder().append(commentCount).toString());
							commitcount.setText(new StringBuilder().append(commentCount).toString()+getString(R.string.Photo_comment));
							if (messageVO != null) {
								messageVO.setCommentCount(new StringBuilder().append(commentCount).toString());
							}
							// The new entry is assembled locally from the server's reply id and
							// time plus the current user's id, name and avatar path. That path is
							// the local head-icon directory followed by the user id and ".png".
							ReplyMessageVO replyMessageVO = new ReplyMessageVO();
							replyMessageVO.setFeedId(feedId);
							replyMessageVO.setFeedReplyId(commentFeedResultVO.getFeedreplyId());
							replyMessageVO.setReplyComment(comment);
							replyMessageVO.setReplyTime(commentFeedResultVO.getReplyTime());
							replyMessageVO.setReplyType(0);

							replyMessageVO.setReplyUserId(UserInfoUtil.getUserId(DetailFeedActivity.this));
							replyMessageVO.setAvatar(IOUtils.getUserHeadIconDir()+ UserInfoUtil.getUserId(DetailFeedActivity.this)+ ".png");
							replyMessageVO.setNickName(UserInfoUtil.getUserName(DetailFeedActivity.this));

							// Inserted at position 0, so the new comment is listed first.
							replyMessageList.add(0, replyMessageVO);
							
							replyMessageAdapter.notifyDataSetChanged();
							Toast.makeText(DetailFeedActivity.this, getString(R.string.commentSuccess), Toast.LENGTH_SHORT).show();
						}else{
							Toast.makeText(DetailFeedActivity.this, getString(R.string.commentFail), Toast.LENGTH_SHORT).show();
						}
						commentProgressBar.setVisibility(View.GONE);
					}
				});
	}

	/**
	 * Likes the post through the "likeFeed" API. The button is disabled while the request is
	 * pending, so repeated taps send nothing, and it is re-enabled on failure and after any
	 * response.
	 */
	private void supportFeed(final String feedId) {
		ibSupport.setEnabled(false);
		final RequestParams params = new RequestParams(this);
		params.put("v", "2.2");
		params.put("feedid", feedId);
		WhisperDataPrivoder.executeNetworkApi("likeFeed",
				params, new ResponseListener() {
					@Override
					public void onFailure(int statusCode, String detailMessage) {
						ibSupport.setEnabled(true);
					}
					@Override
					public void onResponse(ResponseResult result) {
						if (result.status == 2000) {
							// The count goes up by one at once, and then getDetailFeed reloads the
							// likers. When that reload succeeds, supportCount is replaced by the
							// server's liker count.
							supportCount++;
							tvSupportCount.setText(new StringBuilder().append(supportCount).toString());
							suppotTv.setText(new StringBuilder().append(supportCount).toString()+getString(R.string.Photo_laud));
							if (messageVO != null) {
								messageVO.setLikeCount(new StringBuilder().append(supportCount).toString());
								messageVO.setIsLike("1");
							}
							isSupport = true;
							ibSupport.setImageResource(R.drawable.make_good);
							// avatarList is emptied before the reload; getDetailFeed empties it
							// again on success before refilling it.
							avatarList.clear();
							getDetailFeed(feedId);
						}
						ibSupport.setEnabled(true);
					}
				});
	}
	/**
	 * Removes the user's like through the "deleteLike" API. It mirrors supportFeed: the button is
	 * disabled while pending, and a success triggers a reload through getDetailFeed.
	 */
	private void detleteLike(final String feedid){
		this.ibSupport.setEnabled(false);
		final RequestParams params = new RequestParams(this);
		params.put("v", "2.2");
		params.put("feedid", feedid);
		WhisperDataPrivoder.executeNetworkApi("deleteLike",
				params, new ResponseListener() {
					@Override
					public void onFailure(int statusCode, String detailMessage) {
						ibSupport.setEnabled(true);
					}
					
					@Override
					public void onResponse(ResponseResult result) {
						if (result.status == 2000) {
							// The count is clamped at zero, so 0 goes to -1 and back to 0, while 3
							// becomes 2.
							supportCount--;
							if(supportCount < 0)
								supportCount = 0;
							
							tvSupportCount.setText(new StringBuilder().append(supportCount).toString());
							suppotTv.setText(new StringBuilder().append(supportCount).toString()+getString(R.string.Photo_laud));
							if(messageVO != null){
								messageVO.setLikeCount(new StringBuilder().append(supportCount).toString());
								messageVO.setIsLike("0");
							}
							isSupport = false;
							ibSupport.setImageResource(R.drawable.good_normal);
							avatarList.clear();
							getDetailFeed(feedid);
						}
						ibSupport.setEnabled(true);
					}
				});
	}
	
	/**
	 * Shared click handler for the grid thumbnails, header back, poster avatar, forward and like
	 * buttons. Grid cases pass the picture index laid out in setFeedDetail to previewInFullscreen.
	 * After the switch, every click is also passed to the base class's onClick.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ivCommunity_muktigraph_two_left:// 单击2图
			MessageVO message5 = messageVO;
			previewInFullscreen(0, message5);
			break;
		case R.id.ivCommunity_muktigraph_two_right:// 单击2图
			MessageVO message6 = messageVO;
			previewInFullscreen(1, message6);
			break;
		case R.id.ivCommunity_muktigraph_three_left:// 单击3图
			MessageVO message7 = messageVO;
			previewInFullscreen(0, message7);
			break;
		case R.id.ivCommunity_muktigraph_three_right_top:// 单击3图
			MessageVO message8 = messageVO;
			previewInFullscreen(1, message8);
			break;
		case R.id.ivCommunity_muktigraph_three_right_bottom:// 单击3图
			MessageVO message9 = messageVO;
			previewInFullscreen(2, message9);
			break;
		case R.id.ivCommunity_muktigraph_four_left_top:// 单击4图
			MessageVO message10 = messageVO;
			previewInFullscreen(0, message10);
			break;
		case R.id.ivCommunity_muktigraph_four_left_bottom:// 单击4图
			MessageVO messagea0 = messageVO;
			previewInFullscreen(2, messagea0);
			break;
		case R.id.ivCommunity_muktigraph_four_right_top:// 单击4图
			MessageVO messagea1 = messageVO;
			previewInFullscreen(1, messagea1);
			break;
		case R.id.ivCommunity_muktigraph_four_right_bottom:// 单击4图
			MessageVO message11 = messageVO;
			previewInFullscreen(3, message11);
			break;
		case R.id.ivCommunity_muktigraph_five_left_top:// 单击5图
			MessageVO messagea = messageVO;
			previewInFullscreen(0, messagea);
			break;
		case R.id.ivCommunity_muktigraph_five_left_bottom:// 单击5图
			MessageVO messageb = messageVO;
			previewInFullscreen(2, messageb);
			break;
		case R.id.ivCommunity_muktigraph_five_right_top:// 单击5图
			MessageVO messagec = messageVO;
			previewInFullscreen(1, messagec);
			break;
		case R.id.ivCommunity_muktigraph_five_right_middle:// 单击5图
			MessageVO messaged = messageVO;
			previewInFullscreen(3, messaged);
			break;
		case R.id.ivCommunity_muktigraph_five_right_bottom:// 单击5图
			MessageVO message12 = messageVO;
			previewInFullscreen(4, message12);
			break;
		case R.id.ivCommunity_muktigraph_six_top_left:// 单击6图
			MessageVO messagee = messageVO;
			previewInFullscreen(0, messagee);
			break;
		case R.id.ivCommunity_muktigraph_six_top_right:// 单击6图
			MessageVO messagef = messageVO;
			previewInFullscreen(2, messagef);
			break;
		case R.id.ivCommunity_muktigraph_six_top_center:// 单击6图
			MessageVO messageg = messageVO;
			previewInFullscreen(1, messageg);
			break;
		case R.id.ivCommunity_muktigraph_six_bottom_left:// 单击6图
			MessageVO messageh = messageVO;
			previewInFullscreen(3, messageh);
			break;
		case R.id.ivCommunity_muktigraph_six_bottom_middle:// 单击6图
			MessageVO messagei = messageVO;
			previewInFullscreen(4, messagei);
			break;
		case R.id.ivCommunity_muktigraph_six_bottom_right:// 单击6图
			MessageVO messagej = messageVO;
			previewInFullscreen(5, messagej);
			break;
		// Returns messageVO, with any changed counts and like flag, to the caller under
		// FEED_RESLUT_TAG with RESULT_OK, then closes. The result intent has no extra when
		// messageVO is null.
		case R.id.tv_head_left_button:
			Intent intent = new Intent();
			if(messageVO != null)
				intent.putExtra(FEED_RESLUT_TAG, messageVO);
			setResult(RESULT_OK, intent);
			finish();
			break;
		// Opens the poster's profile with their id as "uid", only when messageVO and a non-empty
		// user id exist.
		case R.id.ivCommunity:
			if (messageVO != null) {
				if (!TextUtils.isEmpty(messageVO.getUserId())) {
					Intent intent2 = new Intent(DetailFeedActivity.this,
							PersonalInformation.class);
					intent2.putExtra("uid", messageVO.getUserId());
					startActivity(intent2);
				}
			}
			break;
		// Passes this screen's own "communityList" extra and the post on to ForwardNewsActivity,
		// then finishes this screen.
		case R.id.forward:// 转发
			
			Intent forwardIntent = new Intent(getApplicationContext(), ForwardNewsActivity.class);
			forwardIntent.putExtra("communityList", getIntent().getSerializableExtra("communityList"));
			forwardIntent.putExtra(FEED_TAG, messageVO);
			startActivity(forwardIntent);
			finish();
			
			break;
		// Without a network connection, nothing is sent and the error hint is shown and dismissed
		// after 2 * 1000 = 2000 ms.
		case R.id.ibSupport:
			if (AppInfoUtil.isNetworkAvailable(getApplicationContext())) {
				if(isSupport){
					detleteLike(messageVO != null ? messageVO.getFeedId() : feedId);
				}else{
					supportFeed(messageVO != null ? messageVO.getFeedId() : feedId);
				}
				// The bottom bar icon is flipped at once from the state before the request, while
				// isSupport changes only when the response arrives. This path falls back to the
				// feedId extra when messageVO is null.
				praiseAndCommentView.setPriseButtonImageResource(isSupport ? false : true);
			} else {
				network_error_hint_friend_layout.setVisibility(View.VISIBLE);
				AlrerexUtil.dismissHintAfterTime(network_error_hint_friend_layout, 2 * 1000);
			}
			break;
		default:
			break;
		}
		super.onClick(v);
	}

	/**
	 * Opens DetailPicturesActivity at picture index selected. It passes the full list as "pic",
	 * the small list as "key_snall_pic_list", the post as "message" and the variant as "type", and
	 * starts it for result with code 521. A null message opens nothing.
	 */
	private void previewInFullscreen(int selected, MessageVO message) {
		if (message != null) {
			Intent intent = new Intent(Application.getContext(),
					DetailPicturesActivity.class);
			Bundle bundle = new Bundle();
			bundle.putInt("index", selected);
			// The lists are copied into new ArrayLists because Bundle.putStringArrayList takes an
			// ArrayList, not any List.
			ArrayList<String> biglist = new ArrayList<String>();
			biglist.addAll(message.getPicturePath());
			bundle.putStringArrayList("pic", biglist);
			ArrayList<String> smalllist = new ArrayList<String>();
			smalllist.addAll(message.getSmallPicturePath());
			bundle.putStringArrayList("key_snall_pic_list", smalllist);
			intent.putExtras(bundle);
			intent.putExtra("message", message);
			intent.putExtra("type", type);
			startActivityForResult(intent, 521);
		}
	}

	/**
	 * Joins the non-empty entries with commas: ["a", "", "b"] gives "a,b". A null or empty list
	 * gives "".
	 */
	private String arrayListToString(List<String> keys) {
		StringBuilder pucUrls = new StringBuilder();
		if (keys != null && keys.size() > 0) {
			for (String path : keys) {
				if (!TextUtils.isEmpty(path)) {
					pucUrls.append(path).append(',');
				}
			}
		}
		// Every kept entry is followed by a comma, so only the last comma needs removing: "a,b,"
		// becomes "a,b".
		if (pucUrls.length() > 0
				&& ',' == pucUrls
						.charAt(pucUrls.length() - 1)) {
			pucUrls.deleteCharAt(pucUrls.length() - 1);
		}
		return pucUrls.toString();
	}

	/**
	 * Back is handled on key release the same way as the header back button. Returning true keeps
	 * the base class from handling that key; all other keys go to super.
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent();
			if(messageVO != null){
				intent.putExtra(FEED_RESLUT_TAG, messageVO);
			}
			setResult(RESULT_OK, intent);
			finish();
			return true;
		} else {
			return super.onKeyUp(keyCode, event);
		}
	}

	/**
	 * Expression renderer for the post text. onCreate creates it before setFeedDetail uses it.
	 */
	ClubExpressionUtil clubExpressionUtil = null;

	/**
	 * Deletes the post on the server through the "deleteFeed" API, sending the session key and
	 * feed id. The parameter shadows the messageVO field. Server failures are ignored.
	 */
	private void deleteMyHomeMsg(final MessageVO messageVO) {
		RequestParams mRequestParams = new RequestParams(this);
		mRequestParams.put("sessionkey",UserInfoUtil.getSession(this));
		mRequestParams.put("feedid", messageVO.getFeedId());

		WhisperDataPrivoder.executeNetworkApi("deleteFeed", mRequestParams, new ResponseListener() {

					@Override
					public void onFailure(int statusCode,String detailMessage) {
					}

					@Override
					public void onResponse(ResponseResult result) {
						if (result.status == 2000) {
							CommunityDao dao = (CommunityDao) DaoFactory.createInstance(
									getBaseContext(), DaoType.COMMUNITY_DAO);
							boolean res = dao.deleteFeed(messageVO.getFeedId());
							if (res) {
								Uri uri = Uri.parse("content://deltedate");
								getContentResolver().notifyChange(uri, null);
								DetailFeedActivity.this.finish();
							}
						}
					}
				});
	}

	/**
	 * Only request code 102 from the delete confirmation, with RESULT_OK and a known post, leads
	 * to deleteMyHomeMsg. Any other code or result is ignored after the base call.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (RESULT_OK == resultCode) {
			if (102 == requestCode && messageVO != null) {
				deleteMyHomeMsg(messageVO);
			}
		}
	}
	/**
	 * Runs after onCreate and on every return to the screen, refreshing comments and likes. When
	 * messageVO is null, no refresh happens here.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (messageVO!= null)
			getDetailFeed(messageVO.getFeedId());
	}
	
	/**
	 * Built in onCreate before setFeedDetail reads it for the grid thumbnails.
	 */
	DisplayImageOptions defaultOptions = null;
	
	/**
	 * Receives actions from the bottom bar: type 10 is a like tap and type 1 is a comment
	 * submission; other types are ignored. Being a field initializer, it exists before onCreate
	 * passes it to the bar.
	 */
	onAttachmentCallback attachmentCallback = new onAttachmentCallback() {	
		@Override
		public void onAttachmentAction(AttachmentResult result) {
			int type = result.getType();
			switch(type){
				case 10:// 点赞
					// Follows the same steps as the ibSupport case in onClick, using messageVO's
					// feed id when known and otherwise the feedId extra.
					if (AppInfoUtil.isNetworkAvailable(getApplicationContext())) {
						if(isSupport){
							if (null != messageVO) {
								detleteLike(messageVO.getFeedId());
							} else {
								detleteLike(feedId);
							}
						}else{
							if (null != messageVO) {
								supportFeed(messageVO.getFeedId());
							} else {
								supportFeed(feedId);
							}
						}
						praiseAndCommentView.setPriseButtonImageResource(isSupport ? false : true);
					} else{
						network_error_hint_friend_layout.setVisibility(View.VISIBLE);
						AlrerexUtil.dismissHintAfterTime(network_error_hint_friend_layout, 2 * 1000);
					}
					break;
					
				case 1:// 评论
					String comment = result.getValue();
					// An empty comment only shows the commentIsNullPrompt toast, and the network
					// is checked only for non-empty text. The network hint is hidden before
					// sending, so an earlier hint does not linger; when offline, it is shown for
					// 2000 ms.
					if(!TextUtils.isEmpty(comment)){
						if(AppInfoUtil.isNetworkAvailable(getApplicationContext())){
							network_error_hint_friend_layout.setVisibility(View.GONE);
							if (messageVO != null) {
								commentFeed(messageVO.getFeedId(), comment);
							} else {
								commentFeed(feedId, comment);
							}
						} else{
							network_error_hint_friend_layout.setVisibility(View.VISIBLE);
							AlrerexUtil.dismissHintAfterTime(network_error_hint_friend_layout, 2 * 1000);
						}
					}else{
						Toast.makeText(DetailFeedActivity.this, getString(R.string.commentIsNullPrompt), Toast.LENGTH_SHORT).show();
					}
					break;
				default:
					break;
			}
		}
	};
}
