/*
 * Shows another user's home page: a header with that user's profile (name, district, id,
 * signature, sex icon, constellation, avatar and a blurred copy of it as background) above a
 * pull-to-refresh list of the user's feeds. The profile comes from the local FriendDao, or from
 * the getStrangerByUserid request when it is not stored. Once a profile is known, initSomePager
 * sets the relation type and loads the first page of feeds. Feeds are paged by feed id: a refresh
 * sends the newest id as sinceid and prepends the result, while load-more sends the oldest id as
 * maxid and appends. onResume and onNewIntent both re-run inite; onNewIntent first swaps the
 * intent and clears the list so that the activity can show a different user.
 */
package com.alrerex.mobile.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alrerex.mobile.Application;
import com.alrerex.mobile.R;
import com.alrerex.mobile.common.LxLog;
import com.alrerex.mobile.dataprovider.WhisperDataPrivoder;
import com.alrerex.mobile.dataprovider.entity.CommunityMessageResultVO;
import com.alrerex.mobile.dataprovider.entity.CommunityMessageResultVO.MessageVO;
import com.alrerex.mobile.dataprovider.entity.FriendResultVO.FriendVO;
import com.alrerex.mobile.dataprovider.entity.RequestParams;
import com.alrerex.mobile.dataprovider.entity.ResponseResult;
import com.alrerex.mobile.dataprovider.network.ResponseListener;
import com.alrerex.mobile.dataprovider.storage.db.dao.DaoFactory;
import com.alrerex.mobile.dataprovider.storage.db.dao.FriendDao;
import com.alrerex.mobile.uicompoent.adpter.CommunityMessageAdapter;
import com.alrerex.mobile.uicompoent.view.customwidget.XListView;
import com.alrerex.mobile.util.AddFriendUtil;
import com.alrerex.mobile.util.AlrerexUtil;
import com.alrerex.mobile.util.StackBlurManager;
import com.alrerex.mobile.util.TimeRender;
import com.alrerex.mobile.util.UserInfoUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.util.ArrayList;
import java.util.Date;
import java.util.Observable;
import java.util.Observer;

/**
 * Implements IXListViewListener so that the list's pull-down and pull-up gestures, registered in
 * onCreate with setXListViewListener(this), reach onRefresh and onLoadMore.
 */
public class SomeOneHomePageActivity extends LxBaseActivity implements
		OnClickListener, XListView.IXListViewListener {

	private static final String LOGTAG = SomeOneHomePageActivity.class.getSimpleName();
	
	/**
	 * Intent extra keys read by inite and initSomePager; showHomePager reads the literal
	 * "someoneId", which equals SOMEONEID_TAG.
	 */
	public static final String SOMEONEID_TAG = "someoneId";
	public static final String SOMEONEID_NAME_TAG = "someoneNickName";
	public static final String XMPP_TAG = "xmppDomain";
	public static final String SIP_TAG = "sipDomain";
	public static final String ZXING_TAG = "zxing";
	public static final String SOMEONEID_AVATAR_TAG = "someoneAvatar";
	public static final String SEX_TAG = "sex";
	public static final String DISTRICT_TAG= "district";
	public static final String MOBILE_PHONE_TAG = "mobilePhone";
	public static final String RELATION_STATUS_TAG = "relationStatus";
	public static final String COUNTRY_CODE_TAG = "countryCode";
	
	/**
	 * Values held in relationType; initSomePager uses R_NONE when the stored relation status is
	 * empty.
	 */
	public final static int R_NORMAl = 1;
	public final static int R_FRIEND = 2;
	public final static int R_CLOSE_RRIEND = 3;
	public final static int R_NONE = -1;

	private View headView = null;
	private View titleView = null;
	private LinearLayout view;
	private ArrayList<MessageVO> feedList = new ArrayList<MessageVO>();
	private CommunityMessageAdapter mAdapter;
	private XListView messagelv = null;
	/**
	 * Starts at 0, which matches none of the R_ constants until a profile or a feed response sets
	 * it.
	 */
	private int relationType = 0;
	private String someoneId;
	private String nickName;
	public static boolean first = true;

	/**
	 * Created in inite only when the user id is non-empty, so it stays null for an empty id.
	 */
	public FriendDao dao;
	/**
	 * Profile used to fill the header: the stored or server copy, or someoneVO for a scanned user
	 * the server could not return.
	 */
	public FriendVO friendVO;
	/**
	 * Rebuilt from the intent extras on every inite call; the feed response writes the latest
	 * relation status into it.
	 */
	public FriendVO someoneVO;
	private ProgressBar progressbars;
	private ImageView headBackground;
	private StackBlurManager mStackBlurManager;
	private TextView user_name_card;
	private TextView VicId_TV;
	private TextView user_addressTV;
	private TextView user_ConstellationTV;
	private ImageView user_headIV;
	private ImageView constellationIv;
	private TextView signaturetv;
	private ImageView sex;
	private ImageView email;
	private ImageButton add_superfd;
	private TextView leftIV, rightIV, centerTV;
	private ImageButton home;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The profile layout becomes a list header, so the profile scrolls together with the
		// feeds; initHeadView looks up the profile views in headView and the title bar views in
		// view.
		headView = getLayoutInflater().inflate(R.layout.my_home_layout, null);
		view = (LinearLayout) getLayoutInflater().inflate(
				R.layout.my_home_view, null);
		titleView = view.findViewById(R.id.messageTitle);
		titleView.setVisibility(View.VISIBLE);
		messagelv = (XListView) view.findViewById(R.id.lvMessage_list);
		AlrerexUtil.setOnScrollListener(messagelv);
		messagelv.addHeaderView(headView);
		mAdapter = new CommunityMessageAdapter(this,
				CommunityMessageAdapter.TYPE_SOMEONE);
		mAdapter.setList(feedList);
		messagelv.setAdapter(mAdapter);
		messagelv.setPullLoadEnable(true);
		messagelv.setXListViewListener(this);

		// inite must run before initHeadView, which reads friendVO to fill the header. A user who
		// is not stored yet gets his header when the server has answered.
		setContentView(view);
		someoneId = getIntent().getStringExtra(SOMEONEID_TAG);
		inite(someoneId, true);
		// When the user is not stored yet, friendVO is still null here and requestFriendInfo
		// builds the header later.
		if (friendVO != null) {
			initHeadView();
		}
	}

	/**
	 * Looks up the header and title views and fills them from friendVO, so friendVO must be
	 * non-null before this runs; onCreate, showHomePager and the profile request each check or set
	 * it first.
	 */
	private void initHeadView() {
		leftIV = (TextView) view.findViewById(R.id.tv_head_left_button);
		rightIV = (TextView) view.findViewById(R.id.tv_head_right_button);
		rightIV.setVisibility(View.GONE);
		centerTV = (TextView) view.findViewById(R.id.tv_head_textView);
		headBackground = (ImageView) headView.findViewById(R.id.headBackground);
		user_name_card = (TextView) headView.findViewById(R.id.user_name_card);
		VicId_TV = (TextView) headView.findViewById(R.id.VicId_TV);
		user_addressTV = (TextView) headView.findViewById(R.id.user_addressTV);
		user_ConstellationTV = (TextView) headView
				.findViewById(R.id.user_Constellationtv);
		user_headIV = (ImageView) headView.findViewById(R.id.user_headIV);
		constellationIv = (ImageView) headView.findViewById(R.id.user_ConstellationIv);
		signaturetv = (TextView) headView.findViewById(R.id.signaturetv);
		sex = (ImageView) headView.findViewById(R.id.sex_Imageview);
	
		email = (ImageView) headView.findViewById(R.id.email);

		user_name_card.setText(friendVO.getNickname());
		user_addressTV.setText(friendVO.getDistrict());
		VicId_TV.setText(friendVO.getVicId());
		signaturetv.setText(friendVO.getSignature());
		// Any sex value other than 1 shows the female icon.
		if (friendVO.getSex() == 1) {
			sex.setImageResource(R.drawable.lx_icon_male);
		} else {
			sex.setImageResource(R.drawable.lx_icon_female);
		}
		setConstellation();
		centerTV.setText(friendVO.getNickname());
		leftIV.setBackgroundResource(R.drawable.lx_btn_back_normal);
		rightIV.setBackgroundResource(R.drawable.set);
		rightIV.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SomeOneHomePageActivity.this,PersonalHomePageActivity.class);
				startActivity(intent);
			}
		});
		leftIV.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				SomeOneHomePageActivity.this.finish();
			}
			
		});
		
		setUserAvatarIv();
	}

	/**
	 * Re-reads the name, avatar and SIP domain from the current intent on each call. With an empty
	 * id only someoneVO is rebuilt and friendVO keeps its earlier value. A stored friend builds
	 * the page at once; a missing one triggers the server request, which builds it later. The
	 * first flag is passed through to decide whether feeds are requested.
	 */
	public void inite(String uerId, boolean first) {
		nickName = getIntent().getStringExtra(SOMEONEID_NAME_TAG);
		String userAvatar = getIntent().getStringExtra(SOMEONEID_AVATAR_TAG);
		String xmpp = getIntent().getStringExtra(XMPP_TAG);
		String sip = getIntent().getStringExtra(SIP_TAG);

		someoneVO = new FriendVO();
		someoneVO.setUserid(uerId);
		someoneVO.setAvatar(userAvatar);
		someoneVO.setNickname(nickName);
		someoneVO.setSipDomain(sip);

		if (!TextUtils.isEmpty(uerId)) {
			dao = (FriendDao)DaoFactory.createInstance(this, DaoFactory.DaoType.FRIEND_DAO);
			friendVO = dao.getFriendInfo(uerId);
		
			boolean ZXING = getIntent().getBooleanExtra(ZXING_TAG, false);
			if (friendVO == null) {
				requestFriendInfo(uerId, first);

			} else {
				initSomePager(first);
			}
		}

	}

	private void initUserHeader(FriendVO info) {

	}

	/**
	 * Turns the profile into relationType and then requests feeds. A non-empty relation status
	 * gives R_FRIEND when AddFriendUtil.isFriend accepts it and R_NORMAl otherwise; an empty
	 * status gives R_NONE.
	 */
	private void initSomePager(boolean first) {
		boolean ZXING = getIntent().getBooleanExtra(ZXING_TAG, false);
		// A scanned user with no profile falls back to the intent-built someoneVO, marked with
		// relation status "00".
		if (ZXING && friendVO == null) {
			friendVO = someoneVO;
			friendVO.setRelationStatus("00");
		}

		if (friendVO != null) {
			initUserHeader(friendVO);
			if (!TextUtils.isEmpty(friendVO.getNickname())) {
				nickName = friendVO.getNickname();
			}
			if (!TextUtils.isEmpty(friendVO.getRelationStatus())) {
				if (!AddFriendUtil.isFriend(friendVO.getRelationStatus()))
					relationType = R_NORMAl;
				else if (AddFriendUtil.isFriend(friendVO.getRelationStatus()))
					relationType = R_FRIEND;
				else if (friendVO.getRelationStatus().startsWith("2"))
					relationType = R_CLOSE_RRIEND;
				else
					relationType = R_NONE;
			} else
				relationType = R_NONE;
		}

		// Uses the profile's user id; getSomeHomePager only sends the request when first is true.
		getSomeHomePager(friendVO.getUserid(), first);
	}

	/**
	 * The response is cast to FriendVO, and someoneId is replaced by the server's user id before
	 * the page is built. A failure builds the page only for a scanned user.
	 */
	private void requestFriendInfo(String uid, final boolean first) {
		// Sends the current user's id as userid and the viewed user's id as someoneid.
		RequestParams params = new RequestParams(getApplicationContext());
		params.put("v", "2.2");
		params.put("userid", UserInfoUtil.getUserId(getApplicationContext()));
		params.put("someoneid", uid);
		WhisperDataPrivoder.executeNetworkApi(
				"getStrangerByUserid", params,
				new ResponseListener() {

					@Override
					public void onResponse(ResponseResult result) {
						// Only status 2000 is a success; any other status is routed to onFailure
						// so the scanned-user fallback also applies.
						if (result.status == 2000) {
							friendVO = (FriendVO) result;
							someoneId = friendVO.getUserid();
							initSomePager(first);
							// initSomePager runs first because it may replace friendVO with
							// someoneVO, which the header then reads.
							initHeadView();
						} else {
							onFailure(result.status, null);
						}

					}

					@Override
					public void onFailure(int statusCode, String detailMessage) {
						// A scanned user the server can't name gets the page built from the intent.
						if (getIntent().getBooleanExtra(ZXING_TAG, false)) {
							initSomePager(first);
							initHeadView();
						}
					}
				});
	}

	/**
	 * Loads the newest feeds with type 2 and sinceid "0". onResume passes false, so resuming never
	 * starts a second feed request.
	 */
	public void getSomeHomePager(String userid, boolean first) {
		if (first)
			getSomeoneHomePageInfo(UserInfoUtil.getUserId(SomeOneHomePageActivity.this), userid, 2, "0");
	
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.tv_head_left_button:
			finish();
			break;
		case R.id.ivAvatar:
			Intent intent = new Intent(getApplicationContext(),
					PersonalInformation.class);
			// PersonalInformation receives the viewed user's id under the "uid" key.
			intent.putExtra("uid", someoneId);
			startActivity(intent);
			break;
		case R.id.ibRelationship:
			switch (relationType) {
			case R_NORMAl:
				break;
			case R_FRIEND:
				break;
			case R_CLOSE_RRIEND:
				break;
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Loads the feeds of a user. Type 2 fetches newer feeds (sinceid),
	 * type 3 fetches older feeds (maxid).
	 */
	public void getSomeoneHomePageInfo(String uerId, String someoneid,
			final int type, String id){
		// Asks for 10 feeds per page; with any type other than 2 or 3, neither sinceid nor maxid
		// is sent.
		RequestParams params = new RequestParams(this);
		params.put("v", "2.2");
		params.put("userid", uerId);
		params.put("someoneid", someoneid);
		params.put("count", "10");
		if (2 == type)
			params.put("sinceid", id);
		else if (3 == type)
			params.put("maxid", id);
		WhisperDataPrivoder.executeNetworkApi(
				"getUserFeeds", params,
				new ResponseListener() {

					@Override
					public void onResponse(ResponseResult result) {
						// The refresh header or load-more footer is stopped before the status is
						// checked, so an error or an empty page still ends the animation.
						if (2 == type) {
							messagelv.stopRefresh();
							messagelv.setRefreshTime(TimeRender.formatDateDT(new Date()));
						}
						else if (3 == type){
							messagelv.stopLoadMore();
						}
						if (result.status == 2000) {
							CommunityMessageResultVO vo = (CommunityMessageResultVO) result;
							// The relation status is saved on someoneVO even when the page is
							// empty.
							someoneVO.setRelationStatus(vo.getRelationStatus());
							// relationType changes only when the page holds at least one feed.
							if (vo.items.getItems().size() > 0) {
								if (!TextUtils.isEmpty(vo.getRelationStatus())) {
									// Maps the status by its first character: "0" gives R_NORMAl,
									// "1" R_FRIEND and "2" R_CLOSE_RRIEND; any other or empty
									// status gives R_NORMAl.
									if (vo.getRelationStatus().startsWith("0"))
										relationType = R_NORMAl;
									else if (vo.getRelationStatus().startsWith(
											"1"))
										relationType = R_FRIEND;
									else if (vo.getRelationStatus().startsWith(
											"2"))
										relationType = R_CLOSE_RRIEND;
									else
										relationType = R_NORMAl;
								} else
									relationType = R_NORMAl;
								
								
								// Keeps the newest feed at index 0 and the oldest at the end, as
								// onRefresh and onLoadMore expect. For example, with the list [f9,
								// f8], a refresh returning [f11, f10] gives [f11, f10, f9, f8],
								// and a load-more returning [f7] then appends it.
								if (2 == type) {
									feedList.addAll(0, vo.items.getItems());
								} else if (3 == type) {
									feedList.addAll(vo.items.getItems());
								} else {
									feedList.addAll(vo.items.getItems());
								}
								messagelv.setVisibility(View.VISIBLE);
								mAdapter.notifyDataSetChanged();
								
							}
						}else if (2002 == result.status) {
							if (3 == type) {
								messagelv.hideFootView();
								messagelv.setPullLoadEnable(false);
							}
							
						}
					}

					@Override
					public void onFailure(int statusCode, String detailMessage) {
						if (2 == type) {
							messagelv.stopRefresh();
							messagelv.setRefreshTime(TimeRender.formatDateDT(new Date()));
						} else if (3 == type) {
							messagelv.stopLoadMore();
						}
					}
				});
	}

	@Override
	public void onRefresh() {
		// The newest feed's id is sent as sinceid; with an empty list no request is made and the
		// header is only stopped.
		if (feedList.size() > 0) {
			getSomeoneHomePageInfo(UserInfoUtil.getUserId(SomeOneHomePageActivity.this), someoneId, 2, feedList.get(0).getFeedId());
		} else {
			messagelv.stopRefresh();
		}
	}

	/**
	 * Fetches the profile again and stores it through addFriend, also replacing friendVO, but it
	 * does not rebuild the header.
	 */
	private void refreshInformation(String uid) {
		RequestParams params = new RequestParams(Application.getContext());
		params.put("userid", UserInfoUtil.getUserId(Application.getContext()));
		params.put("v", "2.2");
		params.put("someoneid", uid);
		WhisperDataPrivoder.executeNetworkApi(
				"getStrangerByUserid", params,
				new ResponseListener() {

					@Override
					public void onResponse(ResponseResult result) {
						if (result != null && 2000 == result.status) {
							FriendDao fiendDao = DaoFactory.getFriendDao();
							friendVO = (FriendVO) result;
							fiendDao.addFriend(friendVO);

						}
					}

					@Override
					public void onFailure(int statusCode, String detailMessage) {

					}
				});
	}

	@Override
	public void onLoadMore() {
		// Sends the oldest feed's id as maxid; with an empty list no request is made and only the
		// footer is stopped.
		if (feedList.size() > 0) {
			getSomeoneHomePageInfo(UserInfoUtil.getUserId(SomeOneHomePageActivity.this), someoneId,
					3,
					feedList.get(feedList.size() - 1).getFeedId());
		} else {
			messagelv.stopLoadMore();
		}
	}

	

	/**
	 * Any request code is accepted. When the result carries a "newMessage" MessageVO, every feed
	 * with the same feed id is replaced by it, and the adapter is notified once for each match.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (RESULT_OK == resultCode && data != null) {
			if (data.getExtras().containsKey("newMessage")) {
				MessageVO mv = (MessageVO) data.getExtras().getSerializable(
						"newMessage");
				int j = feedList.size();
				for (int i = 0; i < j; i++) {
					if (mv.getFeedId().equals(feedList.get(i).getFeedId())) {
						feedList.set(i, mv);
						mAdapter.notifyDataSetChanged();
					}
				}
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		// Passing false refreshes the profile from the database or the server without reloading
		// feeds; this also runs right after onCreate, which has already requested them.
		inite(someoneId, false);
		mAdapter.notifyDataSetChanged();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// inite reads the name, avatar and domain from getIntent().
		setIntent(intent);
		showHomePager(intent.getExtras());
	}

	/**
	 * Clears the feeds, switches someoneId to the new user's id and re-runs inite with first set
	 * to true, so feeds load again for that user. The header is rebuilt now only if the profile is
	 * already stored; otherwise the profile request builds it.
	 */
	public void showHomePager(Bundle data) {
		if(data!=null){
			String userid = data.getString("someoneId");
			feedList.clear();
			if (someoneId.equals(userid)) {
				inite(someoneId, true);
			} else {
				someoneId = userid;
				inite(someoneId, true);
			}
			if (friendVO != null) {
				initHeadView();
			}
		}
		
	}

	/**
	 * Loads the middle-size avatar with memory and disk caching and EXIF orientation applied. Both
	 * a loaded image and the default avatar used on failure are passed to setBlurView for the
	 * header background.
	 */
	private void setUserAvatarIv() {
		String small = friendVO.getAvatarMiddle();
		DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
		builder.cacheInMemory(true).cacheOnDisc(true).considerExifParams(true);
		ImageLoader.getInstance().displayImage(small, user_headIV,
				builder.build(), new ImageLoadingListener() {

					@Override
					public void onLoadingStarted(String imageUri, View view) {
					}

					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {
						Bitmap defaultBitmap = BitmapFactory.decodeResource(
								getResources(),
								R.drawable.default_avatar_small);
						user_headIV.setImageBitmap(defaultBitmap);
						setBlurView(defaultBitmap);
					}

					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
						setBlurView(loadedImage);
					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {
					}
				});

	}
	
	/**
	 * A null bitmap is ignored. The blur, with radius 20, runs through
	 * Application.runInBackground, and only the finished bitmap is posted back to the UI thread to
	 * be set on headBackground.
	 */
	private void setBlurView(final Bitmap blurBitmap){
		if (blurBitmap != null) {
			Application.getInstance().runInBackground(new Runnable() {

				@Override
				public void run() {
					mStackBlurManager = new StackBlurManager(blurBitmap);
					mStackBlurManager.process(20);
					final Bitmap blurBitmap = mStackBlurManager
							.returnBlurredImage();
					Application.getInstance()
							.runOnUiThread(new Runnable() {

								@Override
								public void run() {
									headBackground
											.setImageBitmap(blurBitmap);
								}
							});

				}
			});
		}
	}
	
	/**
	 * Strips dashes from the birthday, reads the month from characters 4–5 and the day from the
	 * rest, and compares month*100+day against sign ranges. For example, "1990-04-25" becomes
	 * "19900425", so month 4 and day 25 give 425, which falls in 421–520 and shows the Taurus text
	 * and icon. An empty string after stripping leaves the views unchanged.
	 */
	private void setConstellation(){
		if(friendVO.getBirthdayStr()!=null){
			
			String birth = friendVO.getBirthdayStr().replace("-", "");
			if(birth.length()!=0){
				int month = Integer.parseInt(birth.substring(4, 6).replace("-", ""));
				int day = Integer.parseInt(birth.substring(6, birth.length()).replace("-", ""));
				int date = month*100+day;
				if (321 <= date && date < 420) {
					user_ConstellationTV.setText(getString(R.string.aries));
					constellationIv.setImageResource(R.drawable.lx_icon_myhome_aries);
				} else if (421 <= date && date <= 520) {
					user_ConstellationTV.setText(getString(R.string.Taurus));
					constellationIv.setImageResource(R.drawable.lx_icon_myhome_taurus);
				} else if (521 <= date && date <= 621) {
					user_ConstellationTV.setText(getString(R.string.Gemini));
					constellationIv.setImageResource(R.drawable.lx_icon_myhome_gemini);
				} else if (622 <= date && date <= 722) {
					user_ConstellationTV.setText(getString(R.string.Cancer));
					constellationIv.setImageResource(R.drawable.lx_icon_myhome_cancer);
				} else if (723 <= date && date <= 822) {
					user_ConstellationTV.setText(getString(R.string.Leo));
					constellationIv.setImageResource(R.drawable.lx_icon_myhome_leo);
				} else if (823 <= date && date <= 922) {
					user_ConstellationTV.setText(getString(R.string.Virgo));
					constellationIv.setImageResource(R.drawable.lx_icon_myhome_virgo);
				} else if (923 <= date && date <= 1022) {
					user_ConstellationTV.setText(getString(R.string.libra));
					constellationIv.setImageResource(R.drawable.lx_icon_myhome_balance);
				} else if (1023 <= date && date <= 1122) {
					user_ConstellationTV.setText(getString(R.string.scorpio));
					constellationIv.setImageResource(R.drawable.lx_icon_myhome_scorpio);
				} else if (1123 <= date && date <= 1221) {
					user_ConstellationTV.setText(getString(R.string.sagittarius));
					constellationIv.setImageResource(R.drawable.lx_icon_myhome_striker);
				} else if (120 <= date && date <= 218) {
					user_ConstellationTV.setText(getString(R.string.aquarius));
					constellationIv.setImageResource(R.drawable.lx_iconmyhome_aquarius);
				} else if (219 <= date && date <= 320) {
					user_ConstellationTV.setText(getString(R.string.Pisces));
					constellationIv.setImageResource(R.drawable.lx_icon_myhome_pisces);
				} else {
					user_ConstellationTV.setText(getString(R.string.Capricorn));
					constellationIv.setImageResource(R.drawable.lx_icon_myhome_capricorn);
				}
			}
		}
	}
	
	/**
	 * Whenever an observed model notifies it, this observer logs the event and redraws the feed
	 * list, but only if the adapter exists.
	 */
	private Observer mCommunityPicsObserver = new Observer() {
		
		@Override
		public void update(Observable observable, Object data) {
			LxLog.d("Gallery", "notified: " + this + ", adapter: "
					+ mAdapter);
			if (mAdapter != null) {
				mAdapter.notifyDataSetChanged();
			}
		}
	};
	
}
