/*
 * Shows a community message's pictures as a full-screen swipeable gallery, with the message text,
 * place and time, and buttons to like or unlike, collect, comment on and forward the message.
 * onCreate binds the views, then initData reads the intent extras (large and thumbnail URL lists,
 * start index, message, source type) and attaches the pager adapter. The adapter loads each large
 * image and uses its cached thumbnail as the placeholder. Like changes go through the network API
 * and, on status 2000, update the shared messageVO, the icon and the local community cache chosen
 * by type. Leaving by the back icon, the back key or comment returns messageVO to the caller as
 * "newMessage".
 */
package com.alrerex.mobile.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alrerex.mobile.Application;
import com.alrerex.mobile.R;
import com.alrerex.mobile.dataprovider.WhisperDataPrivoder;
import com.alrerex.mobile.dataprovider.entity.CollectionMessage;
import com.alrerex.mobile.dataprovider.entity.CommunityMessageResultVO;
import com.alrerex.mobile.dataprovider.entity.CommunityResult;
import com.alrerex.mobile.dataprovider.entity.FriendResultVO;
import com.alrerex.mobile.dataprovider.entity.RequestParams;
import com.alrerex.mobile.dataprovider.entity.ResponseResult;
import com.alrerex.mobile.dataprovider.network.ResponseListener;
import com.alrerex.mobile.dataprovider.storage.db.dao.CommunityDao;
import com.alrerex.mobile.dataprovider.storage.db.dao.DaoFactory;
import com.alrerex.mobile.uicompoent.adpter.CommunityMessageAdapter;
import com.alrerex.mobile.uicompoent.view.customwidget.UnClickRadioBtn;
import com.alrerex.mobile.util.ClubExpressionUtil;
import com.alrerex.mobile.util.CollectionMessageManager;
import com.alrerex.mobile.util.TimeRender;
import com.alrerex.mobile.util.UserInfoUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class DetailPicturesActivity extends LxBaseActivity implements
		View.OnClickListener, ViewPager.OnPageChangeListener {

	private static final String LOGTAG = DetailPicturesActivity.class
			.getSimpleName();

	/**
	 * Intent extra key for the ArrayList of large-image URLs, one per pager page.
	 */
	public static final String PIC_PATH_LIST_TAG = "pic";

	/**
	 * Intent extra key for the page to open first; a missing value reads as 0.
	 */
	public static final String PIC_PATH_INDEX_TAG = "index";

	/**
	 * Intent extra key for the thumbnail URLs, read by pager position alongside the large list, so
	 * it must hold at least as many entries.
	 */
	public static final String KEY_SMALL_PIC_LIST = "key_snall_pic_list";

	private boolean onTouch = true;

	private ViewPager vpPicViewPager = null;

	/**
	 * Both lists are replaced by the intent's lists in initData; the empty defaults only matter
	 * before that.
	 */
	private List<String> bigPicList = new ArrayList<String>();
	private List<String> smallPicList = new ArrayList<String>();

	private int index;

	private FrameLayout pic_frameLayout;
	private LinearLayout rlPicLayout;
	private LinearLayout downLayout;
	private TextView tvRecord_msg;
	private TextView location_tv;
	private TextView pic_count;
	private TextView dateTV;
	/**
	 * Shown or hidden by tapping any photo in the pager.
	 */
	private View downloadContainer;

	private ImageView comment;
	private ImageView forward;
	private ImageView collect;
	private ImageView support;
	private RadioGroup galRadGroup;
	/**
	 * The message on display; the like callbacks mutate it, and it is handed back as the activity
	 * result and to the comment and forward screens.
	 */
	private CommunityMessageResultVO.MessageVO messageVO;

	/**
	 * Whether the current user has liked the message; it decides whether the support button sends
	 * deleteLike or likeFeed.
	 */
	private boolean isSupport;

	/**
	 * Source-list code from the intent, default 0: 1 writes to MY_HOME, 3 to VIC_COMMUNITY and
	 * TYPE_ELITE to ELITE after a like change, and any other value skips the cache write.
	 */
	private int type;

	private CommunityDao communityDao;

	private ImageView locationIV;
	private ImageView backIV;

	private LinearLayout tvRecord_layout;

	/**
	 * Loaded once in initData and passed on to the comment and forward screens.
	 */
	private ArrayList<CommunityResult.CommunityItem> communityItems;

	ClubExpressionUtil clubExpressionUtil = null;

	/**
	 * initView must run before initData, because initData writes into the views it finds, and the
	 * listeners are attached last.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The window feature has to be requested before setContentView installs the layout.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.pic_item_layout);
		clubExpressionUtil = new ClubExpressionUtil(Application.getContext());
		initView();
		initData();
		setListener();
	}

	private void initData() {
		communityItems = (ArrayList<CommunityResult.CommunityItem>) UserInfoUtil
				.getCommunities(getApplicationContext());
		communityDao = (CommunityDao) DaoFactory.createInstance(
				getApplicationContext(), DaoFactory.DaoType.COMMUNITY_DAO);
		Bundle bundle = getIntent().getExtras();
		index = bundle.getInt(PIC_PATH_INDEX_TAG);
		// The message extra must be present, since every following step calls methods on it.
		messageVO = (CommunityMessageResultVO.MessageVO) bundle.get("message");

		ArrayList<String> tempList = bundle
				.getStringArrayList(PIC_PATH_LIST_TAG);

		smallPicList = bundle.getStringArrayList(KEY_SMALL_PIC_LIST);

		bigPicList = tempList;

		// Builds one radio button per picture; a null or empty list leaves the group and counter
		// untouched.
		setChangeAwardList(tempList, index);

		type = getIntent().getIntExtra("type", 0);

		// This raw timeline is overwritten further down with the formatted date.
		dateTV.setText(messageVO.getTimeline());
		if (!TextUtils.isEmpty(messageVO.getLocation())) {
			location_tv.setText(messageVO.getLocation());
		} else {
			locationIV.setVisibility(View.GONE);
			location_tv.setVisibility(View.GONE);
		}

		if (!TextUtils.isEmpty(messageVO.getContent())) {
			String replaceString = clubExpressionUtil.replaceWithNumber(
					messageVO.getContent(), Application.getContext());
			// Content goes through replaceWithNumber first, then getExpressionsString with a
			// pattern matching tokens f000 to f099 and f100 to f107.
			tvRecord_msg.setText(clubExpressionUtil.getExpressionsString(Application.getContext(), replaceString, "f0[0-9]{2}|f10[0-7]"));
		} else {
			// INVISIBLE rather than GONE keeps the text's space in the layout.
			tvRecord_msg.setVisibility(View.INVISIBLE);
		}
		dateTV.setText(TimeRender.getDateFromSeconds(getApplicationContext(),
				messageVO.getTimeline()));

		// Only "0" and "1" are handled; any other value leaves the layout's icon and isSupport at
		// false.
		if (!TextUtils.isEmpty(messageVO.getIsLike())) {
			if (messageVO.getIsLike().equals("0")) {
				support.setImageResource(R.drawable.full_screen_good);
				isSupport = false;
			} else if (messageVO.getIsLike().equals("1")) {
				isSupport = true;
				support.setImageResource(R.drawable.make_good);
			}
		}

		// The adapter is set before setCurrentItem so the start index refers to an existing page.
		vpPicViewPager.setAdapter(new MyAdapter());
		vpPicViewPager.setOnPageChangeListener(this);
		vpPicViewPager.setCurrentItem(index);

	}

	private void initView() {
		tvRecord_layout = (LinearLayout) findViewById(R.id.tvRecord_layout);
		pic_frameLayout = (FrameLayout) findViewById(R.id.pic_frameLayout);
		rlPicLayout = (LinearLayout) findViewById(R.id.rlPicLayout);
		downLayout = (LinearLayout) findViewById(R.id.down_linlayout);
		pic_count = (TextView) findViewById(R.id.pic_count);
		locationIV = (ImageView) findViewById(R.id.locationIV);
		tvRecord_msg = (TextView) findViewById(R.id.tvRecord_msg);
		location_tv = (TextView) findViewById(R.id.location_tv);
		dateTV = (TextView) findViewById(R.id.dateTV);

		backIV = (ImageView) findViewById(R.id.backIV);
		comment = (ImageView) findViewById(R.id.comment);
		forward = (ImageView) findViewById(R.id.forward);
		collect = (ImageView) findViewById(R.id.collect);
		support = (ImageView) findViewById(R.id.support);
		vpPicViewPager = (ViewPager) findViewById(R.id.vpPicViewPager);
		downloadContainer = findViewById(R.id.download_container);
		galRadGroup = (RadioGroup) findViewById(R.id.rgPicRadioGroup);
		// The radio group stays hidden, yet it is still filled and kept in step by onPageSelected.
		galRadGroup.setVisibility(View.GONE);
	}

	private void setListener() {
		backIV.setOnClickListener(this);
		collect.setOnClickListener(this);
		forward.setOnClickListener(this);
		comment.setOnClickListener(this);
		support.setOnClickListener(this);
	}

	/**
	 * Dispatches by view id, then passes every click on to the base class handler as well.
	 */
	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.forward:
			forward();
			break;
		case R.id.collect:
			collect();
			break;
		case R.id.backIV:
			Intent intent = new Intent();
			if (messageVO != null) {
				intent.putExtra("newMessage", messageVO);
			}
			setResult(Activity.RESULT_OK, intent);
			DetailPicturesActivity.this.finish();
			break;
		case R.id.comment:
			comment();
			break;
		case R.id.support:
			// The same button toggles: a liked message sends an unlike request, otherwise a like
			// request.
			if (isSupport) {
				detleteLike(messageVO.getFeedId());
			} else {
				supportFeed(messageVO.getFeedId());
			}
			break;
		default:
			break;
		}
		super.onClick(v);
	}

	/**
	 * With 3 pictures and index 1 the counter reads "1/3" and radios with ids 0, 1 and 2 are
	 * added, id 1 checked; a single picture hides the counter. The adapter's getCount later
	 * rewrites the counter in 1-based form.
	 */
	private void setChangeAwardList(ArrayList<String> newsPicList, int index) {
		if (newsPicList == null || newsPicList.size() <= 0) {
			return;
		} else {
			int itemCount = newsPicList.size();
			if (itemCount == 1) {
				pic_count.setVisibility(View.GONE);
			} else {
				pic_count.setText(index + "/" + itemCount);
			}

			for (int i = 0; i < itemCount; i++) {
				UnClickRadioBtn radio = new UnClickRadioBtn(this);
				// The radio id equals the page position, so onPageSelected can look the button up
				// by position.
				radio.setId(i);
				radio.setPadding(5, 0, 5, 0);
				radio.setButtonDrawable(new ColorDrawable(
						Color.TRANSPARENT));
				radio.setCompoundDrawablesWithIntrinsicBounds(
						R.drawable.state_radio, 0, 0, 0);
				ColorDrawable transparentDrawable = new ColorDrawable(
						Color.TRANSPARENT);
				radio.setBackgroundDrawable(transparentDrawable);
				radio.setBackgroundColor(Color.TRANSPARENT);

				if (index == i) {
					radio.setChecked(true);
				}
				galRadGroup.addView(radio);

			}
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		if (bigPicList != null && bigPicList.size() > 0) {
			// With 3 pictures, selecting position 2 gives 2 % 3 = 2 and checks the radio with id
			// 2.
			int radId = position % bigPicList.size();
			((RadioButton) galRadGroup.findViewById(radId)).setChecked(true);
		}
	}

	public class MyAdapter extends PagerAdapter {

		/**
		 * Besides returning the list size, it rewrites the counter as the 1-based current page
		 * over the total, e.g. current item 0 of 4 shows "1/4".
		 */
		@Override
		public int getCount() {
			int count = 0;
			if (bigPicList != null) {
				int index = vpPicViewPager.getCurrentItem();
				pic_count.setText((index + 1) + "/" + bigPicList.size());
				count = bigPicList.size();
			}
			return count;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the PhotoView itself as the page key, so plain equality
			// identifies it.
			return view.equals(object);
		}

		@Override
		public int getItemPosition(Object object) {
			return super.getItemPosition(object);
		}

		/**
		 * Needs smallPicList to hold an entry at this position; the thumbnail decides the
		 * placeholder before the large image loads.
		 */
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			PhotoView photoView = new PhotoView(getBaseContext());
			photoView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));

			photoView.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
				@Override
				public void onPhotoTap(View view, float x, float y) {
					if (downloadContainer.getVisibility() == View.VISIBLE) {
						downloadContainer.setVisibility(View.GONE);
					} else {
						downloadContainer.setVisibility(View.VISIBLE);
					}
				}
			});

			DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder()
					.cacheInMemory().considerExifParams(true).cacheOnDisc(true);

			// Use the cached thumbnail as placeholder while the large image loads
			String smallImageUrl = smallPicList.get(position);
			// The disc-cache file is only a location; the exists and non-empty check means a
			// synchronous decode happens only when the thumbnail is already on disc.
			File smallImageFile = ImageLoader.getInstance().getDiscCache()
					.get(smallImageUrl);

			Bitmap smallImageBitmap = null;
			Drawable smallImageDrawable = null;
			if (smallImageFile.exists() && smallImageFile.length() > 0) {
				try {
					// Any exception here is swallowed, leaving the bitmap null so the fallback
					// drawable is used.
					smallImageBitmap = ImageLoader.getInstance()
							.loadImageSync(smallImageUrl, builder.build());
				} catch (Exception e) {
				}

				if (smallImageBitmap != null) {
					smallImageDrawable = new BitmapDrawable(smallImageBitmap);
				}
			}

			// The thumbnail serves as both loading and failure image; without it the message_bg
			// resource fills both roles.
			if (smallImageDrawable != null) {
				builder.showImageOnLoading(smallImageDrawable);
				builder.showImageOnFail(smallImageDrawable);
			} else {
				builder.showImageOnLoading(R.drawable.message_bg);
				builder.showImageOnFail(R.drawable.message_bg);
			}

			// Loads asynchronously into the view, which is added to the container and returned
			// right away.
			ImageLoader.getInstance().displayImage(bigPicList.get(position), photoView,
					builder.build());

			container.addView(photoView);
			return photoView;
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		@Override
		public Parcelable saveState() {
			// Returning null means the pager keeps no adapter state across restores.
			return null;
		}

		@Override
		public void startUpdate(View container) {
		}

		@Override
		public void finishUpdate(View container) {
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);

		}

	}

	/**
	 * Sends deleteLike with the feed id and v=2.2; on status 2000 with a non-empty count it
	 * decrements, e.g. "5" becomes "4". A non-numeric count makes parseInt throw, and onFailure
	 * changes nothing.
	 */
	private void detleteLike(String feedId) {
		RequestParams params = new RequestParams(getApplicationContext());
		params.put("feedid", feedId);
		params.put("v", "2.2");

		WhisperDataPrivoder.executeNetworkApi(
				"deleteLike", params,
				new ResponseListener() {

					@Override
					public void onResponse(ResponseResult result) {
						if (result.status == 2000
								&& !TextUtils.isEmpty(messageVO.getLikeCount())) {
							int supporCount = Integer.parseInt(messageVO
									.getLikeCount());
							--supporCount;
							messageVO.setLikeCount(supporCount + "");
							messageVO.setIsLike("0");
							isSupport = false;
							support.setImageResource(R.drawable.full_screen_good);
							// The cache category follows type, so the list the user came from sees
							// the new count.
							if (type == 1) {
								communityDao
										.addCommunityMessage(
												messageVO,
												CommunityMessageResultVO.CommunityContentType.MY_HOME);
							} else if (type == 3) {
								communityDao
										.addCommunityMessage(
												messageVO,
												CommunityMessageResultVO.CommunityContentType.VIC_COMMUNITY);
							} else if (type == CommunityMessageAdapter.TYPE_ELITE) {
								communityDao
										.addCommunityMessage(
												messageVO,
												CommunityMessageResultVO.CommunityContentType.ELITE);
							}
						}
					}

					@Override
					public void onFailure(int errorNo, String errorMsg) {
					}
				});

	}

	/**
	 * Mirror of detleteLike: likeFeed increments the count, e.g. "4" becomes "5", sets isLike to
	 * "1" and changes the icon only after the cache write.
	 */
	private void supportFeed(String feedId) {
		RequestParams params = new RequestParams(getApplicationContext());
		params.put("feedid", feedId);
		params.put("v", "2.2");
		WhisperDataPrivoder.executeNetworkApi(
				"likeFeed", params,
				new ResponseListener() {

					@Override
					public void onResponse(ResponseResult result) {
						if (result.status == 2000
								&& !TextUtils.isEmpty(messageVO.getLikeCount())) {
							int supporCount = Integer.parseInt(messageVO
									.getLikeCount());
							++supporCount;
							messageVO.setLikeCount(supporCount + "");
							messageVO.setIsLike("1");
							isSupport = true;
							if (type == 1) {
								communityDao
										.addCommunityMessage(
												messageVO,
												CommunityMessageResultVO.CommunityContentType.MY_HOME);
							} else if (type == 3) {
								communityDao
										.addCommunityMessage(
												messageVO,
												CommunityMessageResultVO.CommunityContentType.VIC_COMMUNITY);
							} else if (type == CommunityMessageAdapter.TYPE_ELITE) {
								communityDao
										.addCommunityMessage(
												messageVO,
												CommunityMessageResultVO.CommunityContentType.ELITE);
							}
							support.setImageResource(R.drawable.make_good);
						}
					}

					@Override
					public void onFailure(int errorNo, String errorMsg) {

					}

				});

	}

	/**
	 * The pressed icon is set before anything else, whatever happens after.
	 */
	public void collect() {
		collect.setImageResource(R.drawable.full_screen_press);

		// The current page picks the picture from messageVO's own picture path list, e.g. page 2
		// collects getPicturePath().get(2).
		int index = vpPicViewPager.getCurrentItem();

		FriendResultVO.FriendVO friendVO = new FriendResultVO.FriendVO();
		friendVO.setUserid(messageVO.getUserId());
		friendVO.setAvatar(messageVO.getAvatar());
		friendVO.setAvatarMiddle(messageVO.getAvatarMiddle());
		friendVO.setAvatarSmall(messageVO.getAvatarSmall());
		friendVO.setNickname(messageVO.getNickName());

		// A message without pictures is collected as text instead; both branches parse the
		// timeline as a long, which throws if it is not numeric.
		if (messageVO.getPicturePath().size() > 0 && index >= 0) {
			CollectionMessageManager.collectImageForCommunity(
					messageVO.getPicturePath().get(index),
					Long.parseLong(messageVO.getTimeline()),
					messageVO.getUserId(), CollectionMessage.CollectionSource.CUMMUNITY,
					friendVO, false);
		} else {
			CollectionMessageManager.collectTextForCommunity(
					messageVO.getContent(), messageVO.getUserId(),
					messageVO.getFeedId(), CollectionMessage.CollectionSource.CUMMUNITY,
					Long.parseLong(messageVO.getTimeline()), false, friendVO);
		}

	}

	/**
	 * Passes the message, its author id, type and the community list to the detail screen.
	 */
	public void comment() {

		Intent colleceIntent = new Intent(getApplicationContext(),
				DetailFeedActivity.class);
		colleceIntent.putExtra("message", messageVO);
		colleceIntent.putExtra("community_msg_user_id", messageVO.getUserId());
		colleceIntent.putExtra("type", type);
		colleceIntent.putExtra("communityList", communityItems);
		// This screen returns the possibly changed message and finishes right after launching the
		// detail screen.
		startActivity(colleceIntent);
		Intent resultIntent = new Intent();
		resultIntent.putExtra("newMessage", messageVO);
		setResult(Activity.RESULT_OK, resultIntent);
		DetailPicturesActivity.this.finish();
	}

	/**
	 * Finishes without calling setResult, so the caller receives no newMessage from this path.
	 */
	public void forward() {
		Intent forwardIntent = new Intent(getApplicationContext(),
				ForwardNewsActivity.class);
		forwardIntent.putExtra("communityList", communityItems);
		forwardIntent.putExtra("message", messageVO);
		startActivity(forwardIntent);
		DetailPicturesActivity.this.finish();
	}

	/**
	 * The back key mirrors the back icon, returning messageVO as the result, and returns true to
	 * consume the key; other keys go to the base class.
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent();
			if (messageVO != null) {
				intent.putExtra("newMessage", messageVO);
			}
			setResult(Activity.RESULT_OK, intent);
			DetailPicturesActivity.this.finish();
			return true;

		} else {
			return super.onKeyUp(keyCode, event);
		}
	}

}
