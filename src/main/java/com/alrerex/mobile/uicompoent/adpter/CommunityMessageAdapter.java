/*
 * Binds community feed messages (MessageVO) into list rows and handles taps on each row. getView
 * inflates a row once and caches its child views in a ViewHolder stored as the row's tag. On each
 * bind it picks a picture layout from the picture count, fills plain or forwarded text, and
 * applies decoration that depends on the page type given to the constructor. Row controls do
 * several things: open the detail, profile, forward and fullscreen-picture screens through the
 * hosting Activity; collect content through CollectionMessageManager; or call the likeFeed and
 * deleteLike network APIs, whose callbacks update mList, the row views and the CommunityDao cache.
 * Click callbacks read their message from mList by the captured position, because the shared
 * msgItem field is overwritten on every bind.
 */
package com.alrerex.mobile.uicompoent.adpter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alrerex.mobile.Application;
import com.alrerex.mobile.R;
import com.alrerex.mobile.activity.AlertDialogManager;
import com.alrerex.mobile.activity.AlertDialogManager.DialogInfo;
import com.alrerex.mobile.activity.DetailFeedActivity;
import com.alrerex.mobile.activity.DetailPicturesActivity;
import com.alrerex.mobile.activity.ForwardNewsActivity;
import com.alrerex.mobile.activity.PersonalInformation;
import com.alrerex.mobile.dataprovider.WhisperDataPrivoder;
import com.alrerex.mobile.dataprovider.entity.CollectionMessage.CollectionSource;
import com.alrerex.mobile.dataprovider.entity.CommunityMessageResultVO.CommunityContentType;
import com.alrerex.mobile.dataprovider.entity.CommunityMessageResultVO.MessageVO;
import com.alrerex.mobile.dataprovider.entity.CommunityResult.CommunityItem;
import com.alrerex.mobile.dataprovider.entity.FriendResultVO.FriendVO;
import com.alrerex.mobile.dataprovider.entity.RequestParams;
import com.alrerex.mobile.dataprovider.entity.ResponseResult;
import com.alrerex.mobile.dataprovider.network.ResponseListener;
import com.alrerex.mobile.dataprovider.storage.db.dao.CommunityDao;
import com.alrerex.mobile.dataprovider.storage.db.dao.DaoFactory;
import com.alrerex.mobile.dataprovider.storage.db.dao.DaoFactory.DaoType;
import com.alrerex.mobile.uicompoent.view.CommunityGalleryView;
import com.alrerex.mobile.util.AppInfoUtil;
import com.alrerex.mobile.util.ClubExpressionUtil;
import com.alrerex.mobile.util.CollectionMessageManager;
import com.alrerex.mobile.util.AlrerexUtil;
import com.alrerex.mobile.util.TimeRender;
import com.alrerex.mobile.util.UserInfoUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter over the MessageVO items in the inherited mList. It is also the click listener for the
 * picture-grid cells: each cell's tag carries the message, and its view id picks which picture
 * index opens fullscreen.
 */
public class CommunityMessageAdapter extends BaseListAdapter<MessageVO> implements OnClickListener {
	/**
	 * Page-type codes (1, 3, 4, 5) compared against the constructor's type. getView uses them to
	 * choose labels and visible controls, and the like/unlike callbacks use them to choose which
	 * cache tables to write.
	 */
	public static int TYPE_MYHOME_PAGE = 1;  //个人社区
	public static int TYPE_COMMUNITY = 3; //门户
	public static int TYPE_SOMEONE = 4;  //别人的社区
	public static int TYPE_ELITE = 5;   //精英
	public boolean Support = false;
	private LayoutInflater inflater;
	/**
	 * Set to true by the latest successful like response and to false by the latest successful
	 * unlike response.
	 */
	private boolean isSupport = false;
	/**
	 * One of the TYPE_ constants, fixed at construction; it is sent as the "type" extra to the
	 * detail and picture screens and selects cache tables after a like change.
	 */
	private int type = 0;
	protected ProgressDialog progressDialog;
	/**
	 * Message bound by the most recent getView call. All rows share it, so it only describes the
	 * current row inside that call; listeners and callbacks re-read mList.get(position) instead.
	 */
	private MessageVO msgItem;
	/**
	 * Nickname taken from the most recently bound row on the TYPE_MYHOME_PAGE page, which is not
	 * necessarily the row that was tapped. It is sent as "friendNickName" only when non-empty.
	 */
	private String nickName;
	private ArrayList<CommunityItem> communityItems;
	/**
	 * Community list passed on as the "communityList" extra. It starts as an empty list so the
	 * extra holds an empty list until setAdapter replaces it.
	 */
	private ArrayList<CommunityItem> list = new ArrayList<CommunityItem>();
	/**
	 * Image options for the two-to-six picture grid cells: a loading placeholder, one fallback
	 * drawable for empty or failed URIs, memory and disk caching, and EXIF-aware orientation.
	 */
	DisplayImageOptions defaultOptions = null;
	ClubExpressionUtil clubExpressionUtil = null;
	int communityType = -1;
	/**
	 * Cache written after a successful like or unlike, so stored copies of the feed carry the new
	 * count and state.
	 */
	private CommunityDao communityDao;
	Activity context;

	/**
	 * Takes an Activity rather than a plain Context because rows start screens for a result and
	 * forward() finishes the host.
	 */
	public CommunityMessageAdapter(Activity context, int type) {
		super(context);
		this.context = context;
		this.type = type;

		// Inflater used once per new row; recycled rows skip inflation entirely.
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		defaultOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.lx_loading_picture)
				.showImageForEmptyUri(R.drawable.message_bg) //
				.showImageOnFail(R.drawable.message_bg).considerExifParams(true).cacheInMemory(true)
				.cacheOnDisc(true).build();
		// The expression helper is built with the application context, not the activity passed in.
		clubExpressionUtil = new ClubExpressionUtil(Application.getContext());
		// Community DAO created from the activity context; it is used only inside the like/unlike
		// response callbacks.
		communityDao = (CommunityDao) DaoFactory.createInstance(context, DaoType.COMMUNITY_DAO);

	}

	/**
	 * Replaces the list handed to the detail and forward screens; the reference is stored as
	 * given.
	 */
	public void setAdapter(ArrayList<CommunityItem> list) {
		this.list = list;
	}

	/**
	 * Binds the row at position. It reuses convertView's ViewHolder when present; otherwise it
	 * inflates the layout and caches every child lookup once. Most visibility and text is then
	 * reset or overwritten, because a recycled view still shows the previous row's state.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewholder = null;
		// Overwrites the shared field; every later step in this call relies on it being the
		// current row's message.
		msgItem = mList.get(position);

		if (convertView == null) {
			viewholder = new ViewHolder();
			convertView = inflater.inflate(R.layout.personal_invitation_layout, null);
			viewholder.location_linlayout = (LinearLayout) convertView.findViewById(R.id.location_linlayout);
			viewholder.collect = (ImageView) convertView.findViewById(R.id.collect);
			viewholder.forward = (ImageView) convertView.findViewById(R.id.forward);
			viewholder.locationtv = (TextView) convertView.findViewById(R.id.location_tv);
			viewholder.oldcontent = (TextView) convertView.findViewById(R.id.old_context);
			viewholder.oldLocation = (TextView) convertView.findViewById(R.id.old_location_tv);
			viewholder.transmit_topLayout = (LinearLayout) convertView.findViewById(R.id.transmit_top);
			viewholder.oldName = (TextView) convertView.findViewById(R.id.old_UserName);
			viewholder.old_record_time = (TextView) convertView.findViewById(R.id.old_record_time);
			viewholder.elite_imageview = (ImageView) convertView.findViewById(R.id.elite_imageview);
			viewholder.type = (TextView) convertView.findViewById(R.id.type);
			viewholder.delete = (ImageView) convertView.findViewById(R.id.delete);
			// The delete button starts hidden on a new row. Only the TYPE_MYHOME_PAGE branch shows
			// it and TYPE_SOMEONE hides it, so on the portal and elite pages it stays hidden.
			viewholder.delete.setVisibility(View.GONE);
			viewholder.feedItemView = (RelativeLayout) convertView.findViewById(R.id.feed_item_ll_view);
			viewholder.tvRecordTime = (TextView) convertView.findViewById(R.id.record_time);
			viewholder.tvUserName = (TextView) convertView.findViewById(R.id.tvUserName);
			viewholder.ivCommunity = (ImageView) convertView.findViewById(R.id.ivCommunity);
			viewholder.gvCommunity = (CommunityGalleryView) convertView.findViewById(R.id.gvCommunity);
			viewholder.information_linlayout = (LinearLayout) convertView.findViewById(R.id.information_linlayout);
			viewholder.gallery_framelayout = (FrameLayout) convertView.findViewById(R.id.gallery_framelayout);
			viewholder.commentLinLayout = (LinearLayout) convertView.findViewById(R.id.comment_linlayout);
			viewholder.forwardLinlayout = (LinearLayout) convertView.findViewById(R.id.forward_linlayout);
			viewholder.supportLinlayout = (LinearLayout) convertView.findViewById(R.id.support_linlayout);
			viewholder.collectLinlayout = (LinearLayout) convertView.findViewById(R.id.collect_linlayout);
			viewholder.tvRecordMsg = (TextView) convertView.findViewById(R.id.tvRecord_msg);
			viewholder.ibComment = (ImageView) convertView.findViewById(R.id.ibComment);
			viewholder.tvCommentCount = (TextView) convertView.findViewById(R.id.tvCommentCount);
			viewholder.ibSupport = (ImageView) convertView.findViewById(R.id.ibSupport);
			viewholder.tvSupportCount = (TextView) convertView.findViewById(R.id.tvSupportCount);
			viewholder.dotGroupButton = (RadioGroup)convertView.findViewById(R.id.dotGroupButton);
			viewholder.setHei = (ImageView)convertView.findViewById(R.id.setHei);

			// Each multi-picture block is a separate sub-view, and its cells are looked up inside
			// that block view rather than across the whole row.
			viewholder.ic_multigraph_two = convertView.findViewById(R.id.ic_multigraph_two);
			viewholder.ivCommunity_muktigraph_two_left = (ImageView) viewholder.ic_multigraph_two
					.findViewById(R.id.ivCommunity_muktigraph_two_left);
			viewholder.ivCommunity_muktigraph_two_right = (ImageView) viewholder.ic_multigraph_two
					.findViewById(R.id.ivCommunity_muktigraph_two_right);

			viewholder.ic_multigraph_three = convertView.findViewById(R.id.ic_multigraph_three);
			viewholder.ivCommunity_muktigraph_three_left = (ImageView) viewholder.ic_multigraph_three
					.findViewById(R.id.ivCommunity_muktigraph_three_left);
			viewholder.ivCommunity_muktigraph_three_right_top = (ImageView) viewholder.ic_multigraph_three
					.findViewById(R.id.ivCommunity_muktigraph_three_right_top);
			viewholder.ivCommunity_muktigraph_three_right_bottom = (ImageView) viewholder.ic_multigraph_three
					.findViewById(R.id.ivCommunity_muktigraph_three_right_bottom);

			viewholder.ic_multigraph_four = convertView.findViewById(R.id.ic_multigraph_four);
			viewholder.ivCommunity_muktigraph_four_left_top = (ImageView) viewholder.ic_multigraph_four
					.findViewById(R.id.ivCommunity_muktigraph_four_left_top);
			viewholder.ivCommunity_muktigraph_four_left_bottom = (ImageView) viewholder.ic_multigraph_four
					.findViewById(R.id.ivCommunity_muktigraph_four_left_bottom);
			viewholder.ivCommunity_muktigraph_four_right_top = (ImageView) viewholder.ic_multigraph_four
					.findViewById(R.id.ivCommunity_muktigraph_four_right_top);
			viewholder.ivCommunity_muktigraph_four_right_bottom = (ImageView) viewholder.ic_multigraph_four
					.findViewById(R.id.ivCommunity_muktigraph_four_right_bottom);

			viewholder.ic_multigraph_five = convertView.findViewById(R.id.ic_multigraph_five);

			viewholder.ivCommunity_muktigraph_five_left_top = (ImageView) viewholder.ic_multigraph_five
					.findViewById(R.id.ivCommunity_muktigraph_five_left_top);
			viewholder.ivCommunity_muktigraph_five_left_bottom = (ImageView) viewholder.ic_multigraph_five
					.findViewById(R.id.ivCommunity_muktigraph_five_left_bottom);
			viewholder.ivCommunity_muktigraph_five_right_top = (ImageView) viewholder.ic_multigraph_five
					.findViewById(R.id.ivCommunity_muktigraph_five_right_top);

			viewholder.ivCommunity_muktigraph_five_right_middle = (ImageView) viewholder.ic_multigraph_five
					.findViewById(R
							.id.ivCommunity_muktigraph_five_right_middle);
			viewholder.ivCommunity_muktigraph_five_right_bottom = (ImageView) viewholder.ic_multigraph_five
					.findViewById(R
							.id.ivCommunity_muktigraph_five_right_bottom);

			viewholder.ic_multigraph_six = convertView.findViewById(R.id.ic_multigraph_six);
			viewholder.ivCommunity_muktigraph_six_top_left = (ImageView) viewholder.ic_multigraph_six
					.findViewById(R.id.ivCommunity_muktigraph_six_top_left);
			viewholder.ivCommunity_muktigraph_six_top_right = (ImageView) viewholder.ic_multigraph_six
					.findViewById(R.id.ivCommunity_muktigraph_six_top_right);
			viewholder.ivCommunity_muktigraph_six_bottom_middle = (ImageView) viewholder.ic_multigraph_six
					.findViewById(R.id.ivCommunity_muktigraph_six_bottom_middle);
			viewholder.ivCommunity_muktigraph_six_top_center = (ImageView) viewholder.ic_multigraph_six
					.findViewById(R.id.ivCommunity_muktigraph_six_top_center);
			viewholder.ivCommunity_muktigraph_six_bottom_left = (ImageView) viewholder.ic_multigraph_six
					.findViewById(R.id.ivCommunity_muktigraph_six_bottom_left);
			viewholder.ivCommunity_muktigraph_six_bottom_right = (ImageView) viewholder.ic_multigraph_six
					.findViewById(R.id.ivCommunity_muktigraph_six_bottom_right);

			// Storing the holder as the tag lets the reuse branch below skip all findViewById
			// calls.
			convertView.setTag(viewholder);
		} else {
			viewholder = (ViewHolder) convertView.getTag();
		}
		// Dots are cleared on every bind. Only the gallery branch hands this RadioGroup to the
		// gallery, so rows in other layouts show no dots.
		viewholder.dotGroupButton.removeAllViews();
		// The picture count chooses the layout: 1 or more than 6 uses the swipeable gallery, 2 to
		// 6 uses the matching fixed grid, and 0 hides the picture area. getPicturePath must not
		// return null.
		int picCounts = msgItem.getPicturePath().size();
		if (1 == picCounts || picCounts > 6) {
			viewholder.gallery_framelayout.setVisibility(View.VISIBLE);
			viewholder.gvCommunity.setVisibility(View.VISIBLE);
			viewholder.ic_multigraph_two.setVisibility(View.GONE);
			viewholder.ic_multigraph_three.setVisibility(View.GONE);
			viewholder.ic_multigraph_four.setVisibility(View.GONE);
			viewholder.ic_multigraph_five.setVisibility(View.GONE);
			viewholder.ic_multigraph_six.setVisibility(View.GONE);
			// The gallery is sized to the list width at a 4:3 ratio. For example, a parent width
			// of 720 gives a height of 720 * 3 / 4 = 540; if the parent has not been laid out yet,
			// both are 0.
			int widthParent = parent.getWidth();
			int heightView = widthParent * 3 / 4;

			ViewGroup.LayoutParams layoutParam = viewholder.gvCommunity.getLayoutParams();
			layoutParam.height = heightView;
			layoutParam.width = widthParent;
			viewholder.gvCommunity.setLayoutParams(layoutParam);
			// Reset to false on every bind. The TYPE_MYHOME_PAGE branch further down sets it to
			// true, and that later call wins.
			viewholder.gvCommunity.setMyHomeViewContainer(false);
			viewholder.setHei.setVisibility(View.VISIBLE);
			// Text is limited to 3 lines whenever pictures are shown; the zero-picture branch
			// raises the limit to 11.
			viewholder.tvRecordMsg.setMaxLines(3);
			viewholder.gvCommunity.setDotGroupButton(viewholder.dotGroupButton);
			viewholder.gvCommunity.setContext(context);
			viewholder.oldcontent.setMaxLines(3);
			// The gallery gets the small paths, the full paths, the message and the page type, all
			// read from mList by position.
			viewholder.gvCommunity.setImages(mList.get(position).getSmallPicturePath(), mList.get(position)
					.getPicturePath(), mList.get(position), type);
		} else {
			viewholder.tvRecordMsg.setMaxLines(3);
			viewholder.oldcontent.setMaxLines(3);
			// Each fixed-grid branch does three things: shows only its own block, tags every cell
			// with the message for onClick, and loads small pictures with defaultOptions. Hiding
			// the other blocks matters because a recycled view may still show the block from a row
			// with a different count.
			if (2 == picCounts) {
				viewholder.gallery_framelayout.setVisibility(View.VISIBLE);
				viewholder.gvCommunity.setVisibility(View.GONE);
				viewholder.ic_multigraph_two.setVisibility(View.VISIBLE);
				viewholder.ic_multigraph_three.setVisibility(View.GONE);
				viewholder.ic_multigraph_four.setVisibility(View.GONE);
				viewholder.ic_multigraph_five.setVisibility(View.GONE);
				viewholder.ic_multigraph_six.setVisibility(View.GONE);
				viewholder.ivCommunity_muktigraph_two_left.setTag(msgItem);
				viewholder.ivCommunity_muktigraph_two_right.setTag(msgItem);

				viewholder.ivCommunity_muktigraph_two_left.setOnClickListener(this);
				viewholder.ivCommunity_muktigraph_two_right.setOnClickListener(this);

				ImageLoader.getInstance().displayImage(msgItem.getSmallPicturePath().get(0),
						viewholder.ivCommunity_muktigraph_two_left, defaultOptions);
				ImageLoader.getInstance().displayImage(msgItem.getSmallPicturePath().get(1),
						viewholder.ivCommunity_muktigraph_two_right, defaultOptions);

			} else {


				if (3 == picCounts) {
					viewholder.gallery_framelayout.setVisibility(View.VISIBLE);
					viewholder.gvCommunity.setVisibility(View.GONE);
					viewholder.ic_multigraph_two.setVisibility(View.GONE);
					viewholder.ic_multigraph_three.setVisibility(View.VISIBLE);
					viewholder.ic_multigraph_four.setVisibility(View.GONE);
					viewholder.ic_multigraph_five.setVisibility(View.GONE);
					viewholder.ic_multigraph_six.setVisibility(View.GONE);

					viewholder.ivCommunity_muktigraph_three_left.setOnClickListener(this);
					viewholder.ivCommunity_muktigraph_three_right_top.setOnClickListener(this);
					viewholder.ivCommunity_muktigraph_three_right_bottom.setOnClickListener(this);

					viewholder.ivCommunity_muktigraph_three_left.setTag(msgItem);
					viewholder.ivCommunity_muktigraph_three_right_top.setTag(msgItem);
					viewholder.ivCommunity_muktigraph_three_right_bottom.setTag(msgItem);

					ImageLoader.getInstance().displayImage(msgItem.getSmallPicturePath().get(0),
							viewholder.ivCommunity_muktigraph_three_left, defaultOptions);
					ImageLoader.getInstance().displayImage(msgItem.getSmallPicturePath().get(1),
							viewholder.ivCommunity_muktigraph_three_right_top, defaultOptions);
					ImageLoader.getInstance().displayImage(msgItem.getSmallPicturePath().get(2),
							viewholder.ivCommunity_muktigraph_three_right_bottom, defaultOptions);
				} else {
					if (4 == picCounts) {
						viewholder.gallery_framelayout.setVisibility(View.VISIBLE);
						viewholder.gvCommunity.setVisibility(View.GONE);
						viewholder.ic_multigraph_two.setVisibility(View.GONE);
						viewholder.ic_multigraph_three.setVisibility(View.GONE);
						viewholder.ic_multigraph_four.setVisibility(View.VISIBLE);
						viewholder.ic_multigraph_five.setVisibility(View.GONE);
						viewholder.ic_multigraph_six.setVisibility(View.GONE);

						viewholder.ivCommunity_muktigraph_four_left_top.setTag(msgItem);
						viewholder.ivCommunity_muktigraph_four_left_bottom.setTag(msgItem);
						viewholder.ivCommunity_muktigraph_four_right_top.setTag(msgItem);
						viewholder.ivCommunity_muktigraph_four_right_bottom.setTag(msgItem);

						viewholder.ivCommunity_muktigraph_four_left_top.setOnClickListener(this);
						viewholder.ivCommunity_muktigraph_four_left_bottom.setOnClickListener(this);
						viewholder.ivCommunity_muktigraph_four_right_top.setOnClickListener(this);
						viewholder.ivCommunity_muktigraph_four_right_bottom.setOnClickListener(this);

						// Four-cell order is row by row: 0 top-left, 1 top-right, 2 bottom-left, 3
						// bottom-right. These are the same indices onClick passes for those cells.
						ImageLoader.getInstance().displayImage(msgItem.getSmallPicturePath().get(0),
								viewholder.ivCommunity_muktigraph_four_left_top, defaultOptions);
						ImageLoader.getInstance().displayImage(msgItem.getSmallPicturePath().get(1),
								viewholder.ivCommunity_muktigraph_four_right_top, defaultOptions);
						ImageLoader.getInstance().displayImage(msgItem.getSmallPicturePath().get(2),
								viewholder.ivCommunity_muktigraph_four_left_bottom, defaultOptions);
						ImageLoader.getInstance().displayImage(msgItem.getSmallPicturePath().get(3),
								viewholder.ivCommunity_muktigraph_four_right_bottom, defaultOptions);
					} else {
						if (5 == picCounts) {
							viewholder.gallery_framelayout.setVisibility(View.VISIBLE);
							viewholder.gvCommunity.setVisibility(View.GONE);
							viewholder.ic_multigraph_two.setVisibility(View.GONE);
							viewholder.ic_multigraph_three.setVisibility(View.GONE);
							viewholder.ic_multigraph_four.setVisibility(View.GONE);
							viewholder.ic_multigraph_five.setVisibility(View.VISIBLE);
							viewholder.ic_multigraph_six.setVisibility(View.GONE);

							viewholder.ivCommunity_muktigraph_five_left_top.setTag(msgItem);
							viewholder.ivCommunity_muktigraph_five_left_bottom.setTag(msgItem);
							viewholder.ivCommunity_muktigraph_five_right_top.setTag(msgItem);
							viewholder.ivCommunity_muktigraph_five_right_middle.setTag(msgItem);
							viewholder.ivCommunity_muktigraph_five_right_bottom.setTag(msgItem);

							viewholder.ivCommunity_muktigraph_five_left_top.setOnClickListener(this);
							viewholder.ivCommunity_muktigraph_five_left_bottom.setOnClickListener(this);
							viewholder.ivCommunity_muktigraph_five_right_top.setOnClickListener(this);
							viewholder.ivCommunity_muktigraph_five_right_middle.setOnClickListener(this);
							viewholder.ivCommunity_muktigraph_five_right_bottom.setOnClickListener(this);

							// Five-cell order: indices 0 and 2 fill the left column top to bottom,
							// and 1, 3, 4 fill the right column top to bottom. onClick maps each
							// cell back to the same index, so fullscreen opens on the tapped
							// picture.
							ImageLoader.getInstance().displayImage(msgItem.getSmallPicturePath().get(0),
									viewholder.ivCommunity_muktigraph_five_left_top, defaultOptions);
							ImageLoader.getInstance().displayImage(msgItem.getSmallPicturePath().get(2),
									viewholder.ivCommunity_muktigraph_five_left_bottom, defaultOptions);
							ImageLoader.getInstance().displayImage(msgItem.getSmallPicturePath().get(1),
									viewholder.ivCommunity_muktigraph_five_right_top, defaultOptions);
							ImageLoader.getInstance().displayImage(msgItem.getSmallPicturePath().get(3),
									viewholder.ivCommunity_muktigraph_five_right_middle, defaultOptions);
							ImageLoader.getInstance().displayImage(msgItem.getSmallPicturePath().get(4),
									viewholder.ivCommunity_muktigraph_five_right_bottom, defaultOptions);

						} else {

							if (6 == picCounts) {

								viewholder.gvCommunity.setVisibility(View.GONE);
								viewholder.gallery_framelayout.setVisibility(View.VISIBLE);
								viewholder.ic_multigraph_two.setVisibility(View.GONE);
								viewholder.ic_multigraph_three.setVisibility(View.GONE);
								viewholder.ic_multigraph_four.setVisibility(View.GONE);
								viewholder.ic_multigraph_five.setVisibility(View.GONE);
								viewholder.ic_multigraph_six.setVisibility(View.VISIBLE);

								viewholder.ivCommunity_muktigraph_six_top_left.setTag(msgItem);
								viewholder.ivCommunity_muktigraph_six_top_right.setTag(msgItem);
								viewholder.ivCommunity_muktigraph_six_bottom_middle.setTag(msgItem);
								viewholder.ivCommunity_muktigraph_six_top_center.setTag(msgItem);
								viewholder.ivCommunity_muktigraph_six_bottom_left.setTag(msgItem);
								viewholder.ivCommunity_muktigraph_six_bottom_right.setTag(msgItem);

								viewholder.ivCommunity_muktigraph_six_top_left.setOnClickListener(this);
								viewholder.ivCommunity_muktigraph_six_top_right.setOnClickListener(this);
								viewholder.ivCommunity_muktigraph_six_bottom_middle.setOnClickListener(this);
								viewholder.ivCommunity_muktigraph_six_top_center.setOnClickListener(this);
								viewholder.ivCommunity_muktigraph_six_bottom_left.setOnClickListener(this);
								viewholder.ivCommunity_muktigraph_six_bottom_right.setOnClickListener(this);

								// Six-cell order is row by row: the top row holds 0, 1, 2 (left,
								// center, right) and the bottom row holds 3, 4, 5. onClick uses
								// the same indices.
								ImageLoader.getInstance().displayImage(msgItem.getSmallPicturePath().get(0),
										viewholder.ivCommunity_muktigraph_six_top_left, defaultOptions);
								ImageLoader.getInstance().displayImage(msgItem.getSmallPicturePath().get(2),
										viewholder.ivCommunity_muktigraph_six_top_right, defaultOptions);
								ImageLoader.getInstance().displayImage(msgItem.getSmallPicturePath().get(4),
										viewholder.ivCommunity_muktigraph_six_bottom_middle, defaultOptions);
								ImageLoader.getInstance().displayImage(msgItem.getSmallPicturePath().get(1),
										viewholder.ivCommunity_muktigraph_six_top_center, defaultOptions);
								ImageLoader.getInstance().displayImage(msgItem.getSmallPicturePath().get(3),
										viewholder.ivCommunity_muktigraph_six_bottom_left, defaultOptions);
								ImageLoader.getInstance().displayImage(msgItem.getSmallPicturePath().get(5),
										viewholder.ivCommunity_muktigraph_six_bottom_right, defaultOptions);

							} else {
								// Zero pictures: the picture area and setHei are hidden and text
								// may run to 11 lines. The gallery receives empty lists, an empty
								// MessageVO and type 0, so it keeps nothing from the previous row.
								viewholder.gallery_framelayout.setVisibility(View.GONE);
								viewholder.setHei.setVisibility(View.GONE);
								viewholder.oldcontent.setMaxLines(11);
								viewholder.tvRecordMsg.setMaxLines(11);
								viewholder.gvCommunity.setVisibility(View.GONE);
								viewholder.gvCommunity.setImages(new ArrayList<String>(),
										new ArrayList<String>(), new MessageVO(), 0);
							}
						}
					}
				}
			}
		}

		// The like icon follows isLike: "0" shows good_normal and "1" shows make_good. Any other
		// value, or an empty one, leaves the icon from the previous bind.
		if (!TextUtils.isEmpty(mList.get(position).getIsLike())) {
			if (msgItem.getIsLike().equals("0")) {
				viewholder.ibSupport.setImageResource(R.drawable.good_normal);
			} else if (msgItem.getIsLike().equals("1")) {
				viewholder.ibSupport.setImageResource(R.drawable.make_good);
			}
		}

		// A getTransmit value of "0" marks an original post, and any other non-empty value renders
		// as a forward. An empty value is drawn like an original but with setHei hidden. These
		// calls override the setHei visibility set in the picture branch above.
		if (!TextUtils.isEmpty(mList.get(position).getTransmit())) {
			if (mList.get(position).getTransmit().equals("0")) {//非转发
				if (!TextUtils.isEmpty(mList.get(position).getContent())) {
					viewholder.tvRecordMsg.setVisibility(View.VISIBLE);
					// Content is passed through replaceWithNumber first; the result and the
					// pattern then go to getExpressionsString, whose CharSequence is what the
					// TextView shows.
					String contentString = clubExpressionUtil.replaceWithNumber(
							mList.get(position).getContent(), context);
					// 匹配表情
					String zhengze = "f0[0-9]{2}|f10[0-7]"; // 正则表达式，用来判断消息内是否有表情
					CharSequence spannableString = clubExpressionUtil.getExpressionsString(context,
							contentString, zhengze);
					viewholder.tvRecordMsg.setText(spannableString);
				} else {
					viewholder.tvRecordMsg.setVisibility(View.GONE);
				}
				viewholder.setHei.setVisibility(View.VISIBLE);
				viewholder.transmit_topLayout.setVisibility(View.GONE);
				viewholder.oldcontent.setVisibility(View.GONE);
			} else {
				// Forwarded branch: setHei is hidden and the original post's block is shown.
				viewholder.setHei.setVisibility(View.GONE);
				viewholder.transmit_topLayout.setVisibility(View.VISIBLE);
				viewholder.oldcontent.setVisibility(View.VISIBLE);
				// The original post's time, content, nickname and location all come from
				// getFormer(), which must not be null in this branch.
				viewholder.old_record_time.setText(TimeRender.getDateFromSeconds(context, mList.get(position)
						.getFormer().getFormerpublictime()));
				// The original content line is hidden when that content is empty; the other
				// original fields are still filled.
				if (!TextUtils.isEmpty(mList.get(position).getFormer().getFormercontent())) {
					viewholder.oldcontent.setText(mList.get(position).getFormer().getFormercontent());
				} else {
					viewholder.oldcontent.setVisibility(View.GONE);
				}
				viewholder.oldName.setText(mList.get(position).getFormer().getFormernickname());
				viewholder.oldLocation.setText(mList.get(position).getFormer().getFormerlocation());
				viewholder.tvRecordMsg.setVisibility(View.VISIBLE);
				// Forwarded display text is the forward_from string, then the original nickname,
				// ":" and this message's content (for example prefix + "nick:hello"). It then goes
				// through the same expression pipeline.
				String forward = context.getResources().getString(R.string.forward_from)
						+ mList.get(position).getFormer().getFormernickname() + ":"
						+ mList.get(position).getContent();
				String contentString = clubExpressionUtil.replaceWithNumber(forward, context);
				// 匹配表情
				String zhengze = "f0[0-9]{2}|f10[0-7]"; // 正则表达式，用来判断消息内是否有表情
				CharSequence spannableString = clubExpressionUtil.getExpressionsString(context,
						contentString, zhengze);
				viewholder.tvRecordMsg.setText(spannableString);
			}
		} else {
			if (!TextUtils.isEmpty(mList.get(position).getContent())) {
				viewholder.tvRecordMsg.setVisibility(View.VISIBLE);
				String contentString = clubExpressionUtil.replaceWithNumber(mList.get(position).getContent(),
						context);
				// 匹配表情
				String zhengze = "f0[0-9]{2}|f10[0-7]"; // 正则表达式，用来判断消息内是否有表情
				CharSequence spannableString = clubExpressionUtil.getExpressionsString(context,
						contentString, zhengze);
				viewholder.tvRecordMsg.setText(spannableString);
			} else {
				viewholder.tvRecordMsg.setVisibility(View.GONE);
			}
			viewholder.setHei.setVisibility(View.GONE);
			viewholder.transmit_topLayout.setVisibility(View.GONE);
			viewholder.oldcontent.setVisibility(View.GONE);
		}

		// Opens a confirm/cancel dialog addressed back to the host activity's class, with request
		// code 102 and the row's position in operateItemPosition.
		viewholder.delete.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				int index = position;
				DialogInfo mInfo = new DialogInfo();
				mInfo.title = ""; //$NON-NLS-1$
				mInfo.content = context.getString(R.string.delete_content);
				mInfo.negativeButton = context.getString(R.string.cancel);
				mInfo.positiveButton = context.getString(R.string.confirm);
				mInfo.callBackclass = context.getClass();
				// If the captured position is greater than the list size, the last index is used
				// instead.
				if (index > mList.size()) {
					index = mList.size() - 1;
				}
				mInfo.operateItemPosition = index;
				mInfo.requestCode = 102;
				AlertDialogManager.showConfirmOrCancelDialog(context, mInfo);
			}
		});

		// Final copy so the anonymous listeners and the network callbacks can update this row's
		// views.
		final ViewHolder holder = viewholder;
		viewholder.collectLinlayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The icon switches to the pressed drawable immediately, before anything is
				// collected.
				holder.collect.setImageResource(R.drawable.full_screen_press);
				// 收藏的图片
				int counts = mList.get(position).getPicturePath().size();
				MessageVO messageVO = mList.get(position);
				FriendVO friendItem = new FriendVO();
				friendItem.setUserid(messageVO.getUserId());
				friendItem.setAvatar(messageVO.getAvatar());
				friendItem.setAvatarMiddle(messageVO.getAvatarMiddle());
				friendItem.setAvatarSmall(messageVO.getAvatarSmall());
				friendItem.setNickname(messageVO.getNickName());

				// One picture or more than six: only the picture currently selected in the gallery
				// is collected. Zero pictures: the text is collected with its feedId. Two to six:
				// every small picture is collected in order. In all cases the timeline must parse
				// as a long.
				if (counts == 1 || counts > 6) {
					int index = holder.gvCommunity.getSelectedItemPosition();
					CollectionMessageManager.collectImageForCommunity(mList.get(position).getSmallPicturePath().get(index),
							Long.parseLong(mList.get(position).getTimeline()), mList.get(position).getUserId(),
							CollectionSource.CUMMUNITY, friendItem, false);
				} else {
					if (counts == 0) {
						CollectionMessageManager.collectTextForCommunity(mList.get(position).getContent(), mList.get(position).getUserId(),
								mList.get(position).getFeedId(), CollectionSource.CUMMUNITY,
								Long.parseLong(mList.get(position).getTimeline()), false, friendItem);
					} else {
						// One collect call per picture, each using the same timeline, author and
						// FriendVO built above.
						for (int i = 0, j = counts; i < j; i++) {
							CollectionMessageManager.collectImageForCommunity(mList.get(position).getSmallPicturePath().get(i),
									Long.parseLong(mList.get(position).getTimeline()), mList.get(position)
											.getUserId(), CollectionSource.CUMMUNITY, friendItem, false);
						}
					}
				}
			}
		});
		viewholder.forwardLinlayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Forwards the message at the captured position, not the shared msgItem.
				forward(mList.get(position));
			}
		});

		viewholder.commentLinLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				/** 触发评论事件,打开评论列表界面 */
				Intent intent = new Intent(Application.getContext(), DetailFeedActivity.class);
				// The message comes from the clicked view's tag, which is set to this row's
				// message at the end of getView. The detail screen is started for result with code
				// 19.
				intent.putExtra("message", (MessageVO) v.getTag());
				intent.putExtra("community_msg_user_id", mList.get(position).getUserId());
				if (!TextUtils.isEmpty(nickName)) {
					intent.putExtra("friendNickName", nickName);
				}
				intent.putExtra("type", type);
				intent.putExtra("communityList", list);
				context.startActivityForResult(intent, 19);
			}
		});
		viewholder.supportLinlayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Acts only when a network is available. An empty isLike does nothing; "1"
				// triggers an unlike and any other value triggers a like.
				if (AppInfoUtil.isNetworkAvailable(Application.getContext())) {
					if (!TextUtils.isEmpty(mList.get(position).getIsLike())) {
						if (mList.get(position).getIsLike().equals("1")) {
							detleteLike(mList.get(position).getFeedId(), holder, position);
						} else {
							// 赞
							supportFeed(mList.get(position).getFeedId(), holder, position);
						}
					}
				} else {
					// Offline: a short toast is shown and no request is sent.
					Toast.makeText(Application.getContext(),
							Application.getContext().getResources().getString(R.string.netWordNo),
							Toast.LENGTH_SHORT).show();
				}
			}

		});

		/** 触发评论事件,打开评论列表界面 */
		viewholder.information_linlayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Application.getContext(), DetailFeedActivity.class);
				intent.putExtra("message", (MessageVO) v.getTag());
				intent.putExtra("community_msg_user_id", mList.get(position).getUserId());

				if (!TextUtils.isEmpty(nickName)) {
					intent.putExtra("friendNickName", nickName);
				}
				intent.putExtra("communityList", list);
				intent.putExtra("type", type);
				context.startActivityForResult(intent, 19);
			}
		});
		// msgItem is mList.get(position), so this whole decoration block is skipped only when the
		// list holds null at that position.
		if (msgItem != null) {
			viewholder.ivCommunity.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Re-reads the message by position, because by the time of the tap msgItem may
					// hold a row bound later.
					msgItem = mList.get(position);
					Intent intent = new Intent(Application.getContext(), PersonalInformation.class);
					intent.putExtra("uid", msgItem.getUserId());
					intent.putExtra("type", "community");
					context.startActivity(intent);
				}
			});

			viewholder.tvUserName.setOnClickListener(this);
			viewholder.tvRecordMsg.setOnClickListener(this);

			// An empty timeline writes a blank, so a recycled row shows no stale time.
			if (!TextUtils.isEmpty(msgItem.getTimeline())) {
				viewholder.tvRecordTime.setText(TimeRender.getDateFromSeconds(context, msgItem.getTimeline()));
			} else {
				viewholder.tvRecordTime.setText("");
			}

			// Reset to clickable on every bind; only the TYPE_MYHOME_PAGE branch turns it off.
			viewholder.tvRecordMsg.setClickable(true);

			// My-home page: the board label comes from the stored communities, found by matching
			// getCommunityId to msgItem.getType() parsed as an int (a non-numeric type makes
			// parseInt throw). The author name, avatar and elite badge are hidden and the delete
			// button is shown.
			if (TYPE_MYHOME_PAGE == type) {

				communityItems = (ArrayList<CommunityItem>) UserInfoUtil.getCommunities(context);
				viewholder.type.setVisibility(View.VISIBLE);
				if (null != communityItems && communityItems.size() > 0) {
					int plate_id = Integer.parseInt(msgItem.getType());
					CommunityItem item = null;
					// Linear scan where the first match wins. If nothing matches, the label keeps
					// the text from the previous bind.
					for (int i = 0, j = communityItems.size(); i < j; i++) {
						if (communityItems.get(i).getCommunityId().intValue() == plate_id) {
							item = communityItems.get(i);
							break;
						}
					}
					if (null != item) {
						// A true result selects getCnName and false selects getEnName. The label
						// reads datail_type + " " + name + " " + plate, and an empty name blanks
						// the label.
						if(AppInfoUtil.isComplexOrSimply()){
					      if (!TextUtils.isEmpty(item.getCnName())) {
						viewholder.type.setText(context.getResources().getString(R.string.datail_type)+ " "
								+ item.getCnName()+" "+ context.getResources().getString(R.string.plate));
					} else {
						viewholder.type.setText("");
					 }	
						}else{
							  if (!TextUtils.isEmpty(item.getEnName())) {
									viewholder.type.setText(context.getResources().getString(R.string.datail_type)+ " "
											+ item.getEnName()+" "+ context.getResources().getString(R.string.plate));
								} else {
									viewholder.type.setText("");
								 }	
						}
						
					}
				}
				viewholder.elite_imageview.setVisibility(View.GONE);
				viewholder.tvUserName.setVisibility(View.GONE);
				viewholder.ivCommunity.setVisibility(View.GONE);
				nickName = msgItem.getNickName();
				viewholder.delete.setVisibility(View.VISIBLE);
				viewholder.gvCommunity.setMyHomeViewContainer(true);
				viewholder.tvRecordMsg.setClickable(false);
			} else if (TYPE_COMMUNITY == type || TYPE_ELITE == type) {//门户社区 或者精英

				// The elite badge shows only when getElite() is exactly "1"; the null check runs
				// before equals.
				if (null != msgItem.getElite() && msgItem.getElite().equals("1")) {
					viewholder.elite_imageview.setVisibility(View.VISIBLE);

				} else {
					viewholder.elite_imageview.setVisibility(View.GONE);
				}
				viewholder.type.setVisibility(View.GONE);
				viewholder.tvUserName.setVisibility(View.VISIBLE);
				String avatarSmall = msgItem.getAvatarSmall();
				// The avatar loads only when a small-avatar URL exists; otherwise the ImageView
				// keeps its previous image.
				if (!TextUtils.isEmpty(avatarSmall)) {
					ImageLoader.getInstance().displayImage(avatarSmall, viewholder.ivCommunity,
							AlrerexUtil.getDisplayOptionsForSmallIcon());
				}

			} else if (TYPE_SOMEONE == type) {

				// Someone else's page: same board lookup as the my-home page, but the label is the
				// bare board name without the prefix and suffix strings.
				viewholder.tvUserName.setVisibility(View.GONE);
				viewholder.type.setVisibility(View.VISIBLE);
				communityItems = (ArrayList<CommunityItem>) UserInfoUtil.getCommunities(Application.getContext());
				if (null != communityItems && communityItems.size() > 0) {
					int plate_id = Integer.parseInt(msgItem.getType());
					CommunityItem item = null;
					for (int i = 0, j = communityItems.size(); i < j; i++) {
						if (communityItems.get(i).getCommunityId().intValue() == plate_id) {
							item = communityItems.get(i);
							break;
						}
					}

					if (null != item) {
						 if(AppInfoUtil.isComplexOrSimply()){
						    if (!TextUtils.isEmpty(item.getCnName())) {
							viewholder.type.setText(item.getCnName());
						     } else {
							viewholder.type.setText("");
						   }
						}else{
							  if (!TextUtils.isEmpty(item.getEnName())) {
									viewholder.type.setText(item.getEnName());
								     } else {
									viewholder.type.setText("");
								   }
						}
						
					}
				}

				viewholder.elite_imageview.setVisibility(View.GONE);
				viewholder.delete.setVisibility(View.GONE);
				viewholder.ivCommunity.setVisibility(View.GONE);
				viewholder.ivCommunity.setVisibility(View.GONE);
			}

			// The comment count, like count and nickname are written only when non-empty, so empty
			// values leave the recycled view's old text. An empty location instead hides its whole
			// row.
			if (!TextUtils.isEmpty(mList.get(position).getCommentCount())) {
				viewholder.tvCommentCount.setText(mList.get(position).getCommentCount());
			}
			if (!TextUtils.isEmpty(mList.get(position).getLocation())) {
				viewholder.location_linlayout.setVisibility(View.VISIBLE);
				viewholder.locationtv.setText(mList.get(position).getLocation());
			} else {
				viewholder.location_linlayout.setVisibility(View.GONE);
			}
			if (!TextUtils.isEmpty(mList.get(position).getLikeCount())) {
				viewholder.tvSupportCount.setText(mList.get(position).getLikeCount());
			}
			if (!TextUtils.isEmpty(mList.get(position).getNickName())) {
				viewholder.tvUserName.setText(mList.get(position).getNickName());
			}

			// Every clickable view is tagged with this row's message; the detail listeners cast
			// v.getTag() to MessageVO.
			viewholder.ivCommunity.setTag(msgItem);
			viewholder.tvUserName.setTag(msgItem);
			viewholder.tvRecordMsg.setTag(msgItem);

			viewholder.ibComment.setTag(msgItem);

			viewholder.feedItemView.setTag(msgItem);
			viewholder.information_linlayout.setTag(msgItem);
			viewholder.ibSupport.setTag(msgItem);
			viewholder.collect.setTag(msgItem);
			viewholder.commentLinLayout.setTag(msgItem);
			viewholder.forwardLinlayout.setTag(msgItem);
			viewholder.supportLinlayout.setTag(msgItem);
			viewholder.collectLinlayout.setTag(msgItem);
		}
		return convertView;
	}

	public void setCommunityType(int communityType) {
		this.communityType = communityType;
	}

	/**
	 * Builds the forward text: the forward_from string, then "name:content". The name is the
	 * message's nickname for other users' posts (empty when missing) and the current user's name
	 * for the user's own posts; empty content leaves only the prefix. It then starts
	 * ForwardNewsActivity with the text, community list and message, and finishes the host
	 * activity.
	 */
	private void forward(MessageVO msgItem) {
		StringBuilder mMessageContent = new StringBuilder("");
		mMessageContent.append(context.getString(R.string.forward_from));
		String friendNickName = msgItem.getNickName();
		// The stored user id is the receiver of equals, so it must be non-null here.
		if (!UserInfoUtil.getUserId(Application.getContext()).equals(msgItem.getUserId())) {
			String name = "";
			if (!TextUtils.isEmpty(friendNickName)) {
				name = friendNickName;
			}
			if (!TextUtils.isEmpty(msgItem.getContent())) {
				mMessageContent.append(name + ":").append(msgItem.getContent());
			}
		} else {
			if (!TextUtils.isEmpty(msgItem.getContent())) {
				mMessageContent.append(UserInfoUtil.getUserName(context) + ":").append(msgItem.getContent());
			}
		}

		msgItem.getPicturePath();
		Intent intent = new Intent(Application.getContext(), ForwardNewsActivity.class);
		intent.putExtra("news", mMessageContent.toString());
		intent.putExtra("communityList", list);
		intent.putExtra("message", msgItem);
		context.startActivity(intent);
		context.finish();
	}

	/**
	 * Joins the non-empty paths with commas and drops the trailing comma. For example, ["a", "",
	 * "b"] gives "a,b"; null or empty input gives "".
	 */
	private String arrayListToString(List<String> ossKeyList2) {
		StringBuilder pucUrls = new StringBuilder();
		if (null != ossKeyList2 && ossKeyList2.size() > 0) {
			for (String path : ossKeyList2) {
				if (!TextUtils.isEmpty(path)) {
					pucUrls.append(path).append(",");
				}
			}
		}

		if (pucUrls.length() > 0 && ',' == pucUrls.charAt(pucUrls.length() - 1)) {
			pucUrls.deleteCharAt(pucUrls.length() - 1);
		}
		return pucUrls.toString();
	}

	/**
	 * Disables the like control to block repeated taps, then posts deleteLike with the feed id and
	 * v "2.2". The control is re-enabled on success, on other statuses and on failure.
	 */
	private void detleteLike(String comments, final ViewHolder viewHolder, final int position) {
		viewHolder.supportLinlayout.setEnabled(false);
		RequestParams rp = new RequestParams(Application.getContext());
		rp.put("feedid", comments);
		rp.put("v", "2.2");
		WhisperDataPrivoder.executeNetworkApi(
				"deleteLike", rp, new ResponseListener() {

					@Override
					public void onResponse(ResponseResult response) {
						// Status 2000 is treated as success; any other status only re-enables the
						// control.
						if (response.status == 2000) {
							viewHolder.supportLinlayout.setEnabled(true);
							if (!TextUtils.isEmpty(mList.get(position).getLikeCount())) {

								// For example, a likeCount of "5" becomes 4, and "4" is written to
								// both the view and the message along with isLike "0". A
								// non-numeric count makes parseInt throw.
								int supporCount = Integer.parseInt(mList.get(position).getLikeCount());
								int count = --supporCount;
								viewHolder.tvSupportCount.setText(count + "");
								mList.get(position).setLikeCount(count + "");
								mList.get(position).setIsLike("0");
								viewHolder.ibSupport.setImageResource(R.drawable.good_normal);
								isSupport = false;
								viewHolder.supportLinlayout.setEnabled(true);

								// For each entry sharing this feed id, the cache is written
								// according to the page type, and the entry is then replaced by
								// the updated object. The my-home page writes MY_HOME and
								// VIC_COMMUNITY and calls notifyDataChanged, the portal writes
								// VIC_COMMUNITY, elite writes ELITE, and someone's page writes
								// nothing. The writes repeat once per matching entry.
								for (int i = 0, j = mList.size(); i < j; i++) {
									if (mList.get(position).getFeedId().equals(mList.get(i).getFeedId())) {

										// 我的动态
										if (type == 1) {
											communityDao.addCommunityMessage(mList.get(position),
													CommunityContentType.MY_HOME);
											// 我的门户社区
											communityDao.addCommunityMessage(mList.get(position),
													CommunityContentType.VIC_COMMUNITY);
											DaoFactory.getCommunityDao().notifyDataChanged();
										} else if (type == 3) {// 门户社区
											communityDao.addCommunityMessage(mList.get(position),
													CommunityContentType.VIC_COMMUNITY);
										} else if (type == TYPE_ELITE) {// 精英
											communityDao.addCommunityMessage(mList.get(position),
													CommunityContentType.ELITE);
										}
										mList.set(i, mList.get(position));
									}
								}

							}
						} else {
							viewHolder.supportLinlayout.setEnabled(true);
						}

					}

					@Override
					public void onFailure(int errorCode, String errorInfo) {
						// A network failure leaves the count and icon unchanged and only unlocks
						// the control.
						viewHolder.supportLinlayout.setEnabled(true);
					}
				});

	}

	/**
	 * 点赞
	 */
	private void supportFeed(String comments, final ViewHolder viewHolder, final int position) {
		// Same flow as detleteLike, but against likeFeed. On status 2000 with a count, the count
		// goes up (for example "5" becomes "6"), isLike becomes "1", the same cache loop runs, and
		// then the icon switches to make_good.
		viewHolder.supportLinlayout.setEnabled(false);
		RequestParams rp = new RequestParams(Application.getContext());
		rp.put("feedid", comments);
		rp.put("v", "2.2");
		WhisperDataPrivoder.executeNetworkApi(
				"likeFeed", rp, new ResponseListener() {
					@Override
					public void onResponse(ResponseResult response) {
						if (response.status == 2000) {
							if (!TextUtils.isEmpty(mList.get(position).getLikeCount())) {
								int supporCount = Integer.parseInt(mList.get(position).getLikeCount());
								int count = ++supporCount;
								viewHolder.tvSupportCount.setText(count + "");
								mList.get(position).setLikeCount(count + "");
								mList.get(position).setIsLike("1");
								isSupport = true;
								viewHolder.supportLinlayout.setEnabled(true);

								for (int i = 0, j = mList.size(); i < j; i++) {
									if (mList.get(position).getFeedId().equals(mList.get(i).getFeedId())) {
										// 我的动态
										if (type == 1) {
											communityDao.addCommunityMessage(mList.get(position),
													CommunityContentType.MY_HOME);
											// 我的门户社区
											communityDao.addCommunityMessage(mList.get(position),
													CommunityContentType.VIC_COMMUNITY);
											DaoFactory.getCommunityDao().notifyDataChanged();
										} else if (type == 3) {
											communityDao.addCommunityMessage(mList.get(position),
													CommunityContentType.VIC_COMMUNITY);
										} else if (type == TYPE_ELITE) {// 精英
											communityDao.addCommunityMessage(mList.get(position),
													CommunityContentType.ELITE);
										}
										mList.set(i, mList.get(position));

									}
								}

								viewHolder.ibSupport.setImageResource(R.drawable.make_good);

							}
						}
						// Re-enabled after every response, whether or not the status is 2000.
						viewHolder.supportLinlayout.setEnabled(true);
					}

					@Override
					public void onFailure(int errorCode, String errorInfo) {
						viewHolder.supportLinlayout.setEnabled(true);
					}
				});
	}

	/**
	 * 全屏查看图片
	 */
	private void previewInFullscreen(int selectedPoint, MessageVO bundle) {
		// A null message does nothing. Both path lists are copied into fresh ArrayLists for the
		// Bundle, with "index" set to the tapped picture. DetailPicturesActivity is then started
		// for result 521 with the message and type.
		if (null != bundle) {
			Intent intent = new Intent(context, DetailPicturesActivity.class);
			Bundle bundl = new Bundle();
			bundl.putInt("index", selectedPoint);
			ArrayList<String> biglist = new ArrayList<String>();
			biglist.addAll(bundle.getPicturePath());
			bundl.putStringArrayList("pic", biglist);

			ArrayList<String> smalllist = new ArrayList<String>();
			smalllist.addAll((bundle.getSmallPicturePath()));
			bundl.putStringArrayList("key_snall_pic_list", smalllist);
			intent.putExtras(bundl);
			intent.putExtra("message", bundle);
			intent.putExtra("type", type);
			context.startActivityForResult(intent, 521);
		}
	}

	/**
	 * Per-row cache of child views, kept as the row view's tag and filled once when the row is
	 * inflated.
	 */
	class ViewHolder {
		public CommunityGalleryView gvCommunity;
		public LinearLayout supportLinlayout;
		public LinearLayout commentLinLayout;
		public LinearLayout forwardLinlayout;
		public LinearLayout information_linlayout;
		/** 对整条通知信息触发点击事件的视图 */
		public RelativeLayout feedItemView;
		/** 头像 */
		public ImageView ivCommunity;
		public ImageView swipAnim;
		/** 发布时间 */
		public TextView tvRecordTime;
		/** 发布用户昵称 */
		public TextView tvUserName;
		/** 发布消息 */
		public TextView tvRecordMsg;
		// 评论
		public ImageView ibComment;
		// 评论数
		public TextView tvCommentCount;
		// 赞
		public ImageView ibSupport;
		// 赞数
		public TextView tvSupportCount;
		public LinearLayout collectLinlayout;
		public ImageView delete;

		public ImageView setHei;
		public ImageView collect;
		public ImageView forward;
		public TextView locationtv;
		public TextView oldcontent;
		public LinearLayout location_linlayout;
		public LinearLayout transmit_topLayout;
		// 转发里的属性
		public TextView oldName;
		public TextView old_record_time;
		public TextView oldLocation;
		public ImageView elite_imageview;
		public TextView type;

		// 图片相关的view
		public View ic_multigraph_two;
		public ImageView ivCommunity_muktigraph_two_left;
		public ImageView ivCommunity_muktigraph_two_right;

		public View ic_multigraph_three;
		public ImageView ivCommunity_muktigraph_three_left;
		public ImageView ivCommunity_muktigraph_three_right_top;
		public ImageView ivCommunity_muktigraph_three_right_bottom;

		public View ic_multigraph_four;

		public ImageView ivCommunity_muktigraph_four_left_top;
		public ImageView ivCommunity_muktigraph_four_left_bottom;
		public ImageView ivCommunity_muktigraph_four_right_top;
		public ImageView ivCommunity_muktigraph_four_right_bottom;

		public View ic_multigraph_five;

		public ImageView ivCommunity_muktigraph_five_left_top;
		public ImageView ivCommunity_muktigraph_five_left_bottom;
		public ImageView ivCommunity_muktigraph_five_right_top;
		public ImageView ivCommunity_muktigraph_five_right_middle;
		public ImageView ivCommunity_muktigraph_five_right_bottom;

		public View ic_multigraph_six;

		public ImageView ivCommunity_muktigraph_six_top_left;
		public ImageView ivCommunity_muktigraph_six_top_right;
		public ImageView ivCommunity_muktigraph_six_bottom_middle;
		public ImageView ivCommunity_muktigraph_six_top_center;
		public ImageView ivCommunity_muktigraph_six_bottom_left;
		public ImageView ivCommunity_muktigraph_six_bottom_right;

		public FrameLayout gallery_framelayout;
		public RadioGroup dotGroupButton;

	}

	/**
	 * Handles taps on grid cells: the view id gives a picture index from 0 to 5 and the tag gives
	 * the message. Ids not listed here fall through with no action.
	 */
	@Override
	public void onClick(View v) {
		int id = v.getId();
		MessageVO bundle = null;
		if (null != v.getTag()) {
			bundle = (MessageVO) v.getTag();
		}
		switch (id) {
		case R.id.ivCommunity_muktigraph_two_left:
		case R.id.ivCommunity_muktigraph_three_left:
		case R.id.ivCommunity_muktigraph_four_left_top:
		case R.id.ivCommunity_muktigraph_five_left_top:
		case R.id.ivCommunity_muktigraph_six_top_left:

			previewInFullscreen(0, bundle);
			break;

		case R.id.ivCommunity_muktigraph_three_right_top:
		case R.id.ivCommunity_muktigraph_four_right_top:
		case R.id.ivCommunity_muktigraph_five_right_top:
		case R.id.ivCommunity_muktigraph_six_top_center:
		case R.id.ivCommunity_muktigraph_two_right:
			previewInFullscreen(1, bundle);
			break;

		case R.id.ivCommunity_muktigraph_three_right_bottom:
		case R.id.ivCommunity_muktigraph_four_left_bottom:
		case R.id.ivCommunity_muktigraph_five_left_bottom:
		case R.id.ivCommunity_muktigraph_six_top_right:
			previewInFullscreen(2, bundle);
			break;
		case R.id.ivCommunity_muktigraph_four_right_bottom:
		case R.id.ivCommunity_muktigraph_five_right_middle:
		case R.id.ivCommunity_muktigraph_six_bottom_left:
			previewInFullscreen(3, bundle);
			break;
		case R.id.ivCommunity_muktigraph_five_right_bottom:
		case R.id.ivCommunity_muktigraph_six_bottom_middle:
			previewInFullscreen(4, bundle);
			break;
		case R.id.ivCommunity_muktigraph_six_bottom_right:
			previewInFullscreen(5, bundle);
			break;
		}
	}

	/**
	 * Drops the held activity reference. getView and every click path dereference context, so this
	 * call belongs after the list is no longer in use.
	 */
	public void cleatRes() {
		context = null;
	}

}
