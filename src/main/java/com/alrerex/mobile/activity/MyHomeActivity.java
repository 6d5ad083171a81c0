/*
 * Shows the signed-in user's own home page. A header holds profile details read from UserInfoUtil
 * and a blurred copy of the avatar as its background; below it is a pull-to-refresh XListView of
 * the user's feeds. Feeds come from the "getUserFeeds" API, are saved into CommunityDao under
 * MY_HOME, and are then read back from the database in pages of 10 and merged into feedList, which
 * backs the adapter. Header views are wired before the list, a content observer and a notification
 * listener registered at creation are removed in onDestroy, and edits or deletions made on child
 * screens come back through onActivityResult.
 */
package com.alrerex.mobile.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.database.ContentObserver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alrerex.mobile.Application;
import com.alrerex.mobile.R;
import com.alrerex.mobile.dataprovider.WhisperDataPrivoder;
import com.alrerex.mobile.dataprovider.entity.CommunityMessageResultVO;
import com.alrerex.mobile.dataprovider.entity.CommunityMessageResultVO.CommunityContentType;
import com.alrerex.mobile.dataprovider.entity.CommunityMessageResultVO.MessageVO;
import com.alrerex.mobile.dataprovider.entity.CommunityPushVO;
import com.alrerex.mobile.dataprovider.entity.RequestParams;
import com.alrerex.mobile.dataprovider.entity.ResponseResult;
import com.alrerex.mobile.dataprovider.network.ResponseListener;
import com.alrerex.mobile.dataprovider.storage.db.dao.CommunityDao;
import com.alrerex.mobile.dataprovider.storage.db.dao.CommunityNotificationDao;
import com.alrerex.mobile.dataprovider.storage.db.dao.DaoFactory;
import com.alrerex.mobile.dataprovider.storage.db.dao.DaoFactory.DaoType;
import com.alrerex.mobile.uicompoent.adpter.CommunityMessageAdapter;
import com.alrerex.mobile.uicompoent.view.customwidget.XListView;
import com.alrerex.mobile.util.AppInfoUtil;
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

/**
 * Serves as the list's refresh and load-more listener, and as the receiver of community push
 * notifications, which update the new-message banner.
 */
public class MyHomeActivity extends LxBaseFragmentActivity implements XListView.IXListViewListener,CommunityNotificationDao.OnCommunityNotificationInListener{
    private ImageView  headBackground;
    private ImageView  user_headIV;//用户头像
    private TextView   user_name_card;//用户昵称
    private TextView   VicId_TV;//用户vcid
    private TextView   user_addressTV;//用户地址
    private TextView   user_ConstellationTV;//用户星座文字
    private TextView  signaturetv;//用户签名
    private StackBlurManager   mStackBlurManager;//创建一个模糊管理类:
    private ImageView   constellationIv;//用户星座ImageView
    private ImageView   sex;//性别
    private LinearLayout      layout;//消息列表背景
    private ProgressBar   progressbars;//加载圈
    private TextView    leftIV;
    private TextView    rightIV;
    private TextView    centerTV;
    private LinearLayout view;//整个界面LinearLayout
    /**
     * One-shot flag: the first refresh that finds rows already listed sets it, so the
     * clear-when-more-than-10 check runs at most once per activity instance.
     */
    private boolean	isNeedToClear = false;
    private LinearLayout	  network_error_hint_friend_layout;//网络错误提示布局
	private View headView = null;
	private XListView messagelv;
	/**
	 * Passed to the adapter with setList; each change made to it in this class is followed by
	 * mAdapter.notifyDataSetChanged() so the list redraws.
	 */
	private  ArrayList<MessageVO> feedList= new ArrayList<MessageVO>();
	private CommunityMessageAdapter mAdapter;
	/**
	 * Set to true when any getUserFeeds response arrives or stored rows are loaded; nothing in
	 * this class sets it back to false.
	 */
	public boolean isLoading = false;//数据是否已加载的标志位
	private CommunityDao  communityDao;//数据库公有操作类
	private RelativeLayout  newMsgView;//新消息提示布局
	private TextView   countTv;//显示消息数
	private ImageView  email;
	/**
	 * Registered in initHomeView and unregistered in onDestroy.
	 */
	private ContentObserver deleteObserver;
	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		//初始化界面、
		view = (LinearLayout) getLayoutInflater().inflate(R.layout.my_home_view_layout, null);
		headView = getLayoutInflater().inflate(R.layout.my_home_layout, null);
		// Must run before initHomeView, which shows or hides network_error_hint_friend_layout, a
		// field that is assigned only here.
		initHeadView();
		initHomeView();
		// Needs newMsgView, which initHomeView assigns.
		addListeners();
	}
	/**
	 * 加监听
	 */
	private void	addListeners(){
		newMsgView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clearing this flag keeps the banner hidden when setNewMsgCountView runs again,
				// for example in onResume after returning.
				UserInfoUtil.setMyHomeCommunityIvVisible(false);
				Intent	mIntent	= new Intent(MyHomeActivity.this,CommunityNotificationActivity.class);
				startActivity(mIntent);
			}
		});

		// Pushes then arrive through onCommunityNotificationIn; the listener is removed in
		// onDestroy.
		DaoFactory.getCommunityNotificationDao().addNotificationListener(this);
	}
	@SuppressLint("ResourceAsColor")
	private void initHomeView(){
		//加载listView
		layout = (LinearLayout) view.findViewById(R.id.llMessageListBg);
		messagelv = (XListView) view.findViewById(R.id.lvMessage_list);
		progressbars = (ProgressBar) view.findViewById(R.id.progressbars);
		countTv        = (TextView)view.findViewById(R.id.news_count);//消息数
		newMsgView = (RelativeLayout)view.findViewById(R.id.nwe_message_clock_linlayout);
		// Runs only after countTv and newMsgView are looked up above.
		setNewMsgCountView(countTv);
		// The profile header scrolls with the feeds as the list's first row.
		messagelv.addHeaderView(headView);
		setContentView(view);
		//封装adapter
		mAdapter = new CommunityMessageAdapter(this, CommunityMessageAdapter.TYPE_MYHOME_PAGE);
		mAdapter.setList(feedList);
		messagelv.setAdapter(mAdapter);

		// Used for the MY_HOME reads and writes in this class; deleteMyHomeMsg creates its own
		// instance instead.
		communityDao = (CommunityDao) DaoFactory.createInstance(
				getBaseContext(), DaoType.COMMUNITY_DAO);

		// Online, the first load is a type-2 refresh with since-id "0". Offline, the hint is
		// shown, hidden after 2000 ms, and the list stays empty.
		if (AppInfoUtil.isNetworkAvailable(this)) {
			getMyHomePageInfo(2, "0");
			network_error_hint_friend_layout.setVisibility(View.GONE);
		} else {
			network_error_hint_friend_layout.setVisibility(View.VISIBLE);
			AlrerexUtil.dismissHintAfterTime(network_error_hint_friend_layout, 2000);
		}
		AlrerexUtil.setOnScrollListener(messagelv);
		messagelv.setPullLoadEnable(true);
		messagelv.setXListViewListener(this);
		Uri uri = Uri.parse("content://deltedate");
		// The Handler is created on the main thread, so onChange runs there and may touch feedList
		// and the adapter.
		deleteObserver = new ContentObserver(new Handler()) {

			@Override
			public void onChange(boolean selfChange) {
				super.onChange(selfChange);
				// The list is emptied at once, but the refetched rows only arrive later in the
				// network callback, so this notify shows an empty list in the meantime.
				feedList.clear();
				getMyHomePageInfo(2, "0");
				mAdapter.notifyDataSetChanged();
			}
		};
		getContentResolver().registerContentObserver(uri, true, deleteObserver);
		UserInfoUtil.setCommunityNotifIvVisible(false);
	}
    /**
     * Example: a count of 3 shows "3" followed by the new_message string, visible only while
     * getMyHomeCommunityIvVisible() is true; a count of 0 hides the banner whatever that flag
     * holds.
     */
    private void setNewMsgCountView(TextView countTv){
    	int	aCount	= UserInfoUtil.getNewCommunityNotificationCount(this);
    	if(aCount ==0){
    		newMsgView.setVisibility(View.GONE);
    	}else{
    		countTv.setText((String.valueOf(aCount)+getString(R.string.new_message)));
    		newMsgView.setVisibility(UserInfoUtil.getMyHomeCommunityIvVisible()?View.VISIBLE:View.GONE);
    	}

	}
	/**
	 * Also called from onResume, so profile changes made on other screens appear on return; each
	 * call reloads the avatar and its blur.
	 */
	private void initHeadView() {
		network_error_hint_friend_layout = (LinearLayout) headView.findViewById(R.id.network_error_hint_friend_layout);
    	UserInfoUtil.setWhetherWatchNewInfor(getApplicationContext(),false);
		// The title-bar buttons belong to view, not to the list header.
		leftIV = (TextView) view.findViewById(R.id.tv_head_left_button);
		rightIV = (TextView) view.findViewById(R.id.tv_head_right_button);
        centerTV = (TextView) view.findViewById(R.id.tv_head_textView);
		headBackground = (ImageView) headView.findViewById(R.id.headBackground);
		user_name_card = (TextView) headView.findViewById(R.id.user_name_card);
		VicId_TV = (TextView) headView.findViewById(R.id.VicId_TV);
		user_addressTV = (TextView) headView.findViewById(R.id.user_addressTV);
		user_ConstellationTV = (TextView) headView
				.findViewById(R.id.user_Constellationtv);
		user_headIV = (ImageView) headView.findViewById(R.id.user_headIV);
		constellationIv = (ImageView) headView
				.findViewById(R.id.user_ConstellationIv);
		signaturetv = (TextView) headView.findViewById(R.id.signaturetv);
		sex     =(ImageView) headView.findViewById(R.id.sex_Imageview);
		email= (ImageView) headView.findViewById(R.id.email);

		//根据是否绑定邮箱设置邮箱图标
		email= (ImageView) headView.findViewById(R.id.email);
		// A non-empty stored mail shows the pressed icon; a null or empty one shows the plain
		// icon.
		if(!TextUtils.isEmpty(UserInfoUtil.getUserMail(getBaseContext())))
		email.setImageResource(R.drawable.mail_press);
		else {
			email.setImageResource(R.drawable.mail);
		}
		user_name_card.setText(UserInfoUtil.getUserName(getBaseContext()));// 设置昵称
		user_addressTV.setText(UserInfoUtil.getDistrict(getBaseContext()));
		VicId_TV.setText(UserInfoUtil.getVICid(getBaseContext()));// 设置vcid
		signaturetv.setText(UserInfoUtil.getSignature(getBaseContext()));// 设置签名
		user_ConstellationTV.setText(UserInfoUtil.getConstellation(getBaseContext()));
		UserInfoUtil.getUserSex(getBaseContext());
		// Any value other than "1", the empty string included, shows the female icon.
		if (UserInfoUtil.getUserSex(getApplicationContext()).equals("1")) {
			sex.setImageResource(R.drawable.lx_icon_male);
		} else {
			sex.setImageResource(R.drawable.lx_icon_female);
		}
		// Runs after the stored constellation text is set, so whenever a birth date exists the
		// computed sign replaces that text.
		setConstellation();// 通过生日设置星座图案；
		centerTV.setText(getString(R.string.my_homepager));
		leftIV.setBackgroundResource(R.drawable.lx_btn_back_normal);
		rightIV.setBackgroundResource(R.drawable.set);
		rightIV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MyHomeActivity.this, PersonalHomePageActivity.class);
				startActivity(intent);
			}
		});
		// 左边按钮
		leftIV.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		setupViews();
	}

	private void setupViews() {
		// 设置用户头像
		setUserAvatarIv();
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		// -1 is Activity.RESULT_OK. Request 19 returns an edited message: the matching row is
		// updated through refreshCount, and then the shared community DAO is told its data
		// changed.
		if (-1 == resultCode && 19 == requestCode
				&& data != null && data.getExtras().getSerializable("newMessage") != null) {
			MessageVO messageVO = (MessageVO) data.getExtras().getSerializable("newMessage");
			refreshCount(messageVO);
			DaoFactory.getCommunityDao().notifyDataChanged();
		}
		// Request 521 replaces the row with the same feed id in the list and in both the MY_HOME
		// and VIC_COMMUNITY tables; if no id matches, nothing changes.
		if(- 1 == resultCode && 521 == requestCode && data !=null && data.getExtras().containsKey("newMessage")){
			MessageVO messageVO  = (MessageVO) data.getExtras().getSerializable("newMessage");
			for(int i =0,j = feedList.size();i<j;i++){
				if(messageVO.getFeedId().equals(feedList.get(i).getFeedId())){
					communityDao.addCommunityMessage(messageVO, CommunityContentType.MY_HOME);
					communityDao.addCommunityMessage(messageVO, CommunityContentType.VIC_COMMUNITY);
					DaoFactory.getCommunityDao().notifyDataChanged();
					feedList.set(i, messageVO);
					mAdapter.notifyDataSetChanged();
					break;
				}
			}
		}
		// Request 102 returns the list position of the item to delete; deleteMyHomeMsg reads
		// feedList at that index.
		if(-1 == resultCode && requestCode == 102){
			int position = data.getIntExtra("operate_item_position", -1);
			deleteMyHomeMsg(position);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	/**
	 * An empty avatar URL gets the default drawable and its blur at once; the image loader below
	 * runs in either case.
	 */
	private void setUserAvatarIv() {// 设置用户头像并调用设置
		String small = UserInfoUtil.getMiddleAvatar();
		if (small.equals("")) {// 没有头像时使用默认头像
			Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
					R.drawable.default_avatar_small);
			user_headIV.setBackgroundResource(R.drawable.default_avatar_small);
			setBlurView(bitmap);// 设置模糊背景
		}
		// The loaded avatar is cached both in memory and on disk, and EXIF orientation is
		// honoured.
		DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
		DisplayImageOptions options;
		builder.cacheInMemory(true).cacheOnDisc(true).considerExifParams(true);// 存储sd卡
																				// 和
																				// 内存
		options = builder.build();
		// On failure the default avatar is shown and blurred; on success the loaded bitmap is
		// blurred for the header background.
		ImageLoader.getInstance().displayImage(small, user_headIV, options,
				new ImageLoadingListener() {
					@Override
					public void onLoadingStarted(String imageUri, View view) {
					}

					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {
						Bitmap bitmap = BitmapFactory.decodeResource(
								getResources(), R.drawable.default_avatar_small);
						user_headIV.setImageBitmap(bitmap);
						setBlurView(bitmap);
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
	 * A null bitmap is ignored. Otherwise the blur runs on a background thread with radius 20, and
	 * only setting headBackground is posted back to the UI thread.
	 */
	private void setBlurView(final Bitmap bitmap) {
		if (bitmap != null) {
			Application.getInstance().runInBackground(new Runnable() {
				@Override
				public void run() {
					// Each call replaces this field, and the write happens on the background
					// thread.
					mStackBlurManager = new StackBlurManager(bitmap); // 进行模糊处理
					mStackBlurManager.process(20);
					final Bitmap blurBitmap = mStackBlurManager
							.returnBlurredImage(); // return a nonshadow
													// blurred bitmap
					Application.getInstance().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							headBackground.setImageBitmap(blurBitmap);
						}
					});
				}
			});
		}
	}

	@Override//重写onResume()
	protected void onResume(){
		// Refreshes the profile header and the new-message banner on every resume.
		initHeadView();
		setNewMsgCountView(countTv);
		super.onResume();
	}
	  /**
	   * type 2 is a top refresh sent with sinceid, type 3 a bottom load sent with maxid; any other
	   * type sends neither. someoneid and userid are both the logged-in user, and count asks for
	   * 10 feeds.
	   */
	  public void getMyHomePageInfo(final int type, String id){//获取个人主页信息
		  progressbars.setVisibility(View.GONE);
		  RequestParams params = new RequestParams(getBaseContext());
		  params.put("v", "2.2");
		  params.put("someoneid", UserInfoUtil.getUserId(getBaseContext())); //查看的人的ID
		  params.put("userid", UserInfoUtil.getUserId(getBaseContext()));  //登陆的人的ID
		  params.put("count", "10");
		  if (2 == type) {
			  params.put("sinceid", id);
			} else if (3 == type) {
			  params.put("maxid", id);
			  }

		  WhisperDataPrivoder.executeNetworkApi("getUserFeeds", params,
				  new ResponseListener() {
			  @Override
			  public void onResponse(ResponseResult result) {
				  isLoading = true;
				  // The matching list animation is stopped before the status is checked, so it
				  // stops for every response status.
				  if (2 == type) { // 顶部刷新
					  messagelv.stopRefresh();
					  messagelv.setRefreshTime(TimeRender.formatDateDT(new Date()));
					} else if (3 == type) { // 底部加载
					  messagelv.stopLoadMore();
					  }
				   // 2000 is the success status; with items, the server page is saved first and
				   // the rows shown are then read back from the database.
				   if(result.status == 2000){
					   progressbars.setVisibility(View.GONE);
					   CommunityMessageResultVO communityMessageResultVO = (CommunityMessageResultVO) result;
					   if(communityMessageResultVO.items.getItems().size() > 0){
						   //刷新、报存本地数据库
							//如果是刷新则全部保存然后发送给adapter,但首先判断是否需要清空当前list
						   if(2 == type){
							   communityDao.addCommunityMessages(communityMessageResultVO.items.getItems(), CommunityContentType.MY_HOME);
							   ArrayList<MessageVO> tempList = null;
							   // Example: if the first listed feed is A, up to 10 stored rows
							   // above A are read and put at the front; with an empty list, the
							   // top 10 from "0" are read instead.
							   if(feedList.size()>0){
								   tempList = (ArrayList<MessageVO>) communityDao
											.getTopCommunityMessages(feedList.get(0).getFeedId(), 10, CommunityContentType.MY_HOME, "");
								   // Only on the first such refresh: if the database returns more
								   // than 10 rows, the old list is dropped so the new rows replace
								   // it instead of stacking on top.
								   if(isNeedToClear == false){
									   isNeedToClear = true;
	                                   if(tempList!=null && tempList.size()> 10){
	                                	   feedList.clear();
	                                   }
								   }

							   }else{
								   tempList = (ArrayList<MessageVO>) communityDao
											.getTopCommunityMessages("0", 10, CommunityContentType.MY_HOME, "");
							   }
							   feedList.addAll(0,tempList);
						   } else if(3 == type){
							   // Reads up to 10 stored rows below the last listed feed and appends
							   // them.
							   communityDao.addCommunityMessages(communityMessageResultVO.items.getItems(), CommunityContentType.MY_HOME);
							   ArrayList<MessageVO> tempList = null;
							   if(feedList.size() > 0 ){
								    tempList = (ArrayList<MessageVO>) communityDao.getBottomCommunityMessages(feedList.get(feedList.size()-1).getFeedId(), 10, CommunityContentType.MY_HOME, "");
							   }
							   feedList.addAll(tempList);
						    }else{
						    	//清空数据库    feedlist
						    	communityDao.deleteCommunityMessage(CommunityContentType.MY_HOME, "","");
						    	feedList.clear();
						    	communityDao.addCommunityMessages(communityMessageResultVO.items.getItems(), CommunityContentType.MY_HOME);
						    	ArrayList<MessageVO> tempList = null;
						  	    if(feedList.size()>0){
								   tempList = (ArrayList<MessageVO>) communityDao
											.getTopCommunityMessages(feedList.get(0).getFeedId(), 10, CommunityContentType.MY_HOME, "");
								   if(isNeedToClear == false){
									   isNeedToClear = true;
									   if(tempList!=null && tempList.size()> 10){
										   feedList.clear();
									   }
                                    }

							    }else{
								   tempList = (ArrayList<MessageVO>) communityDao
											.getTopCommunityMessages("0", 10, CommunityContentType.MY_HOME, "");
							    }
						  	     feedList.addAll(0,tempList);
						    }
							messagelv.setVisibility(View.VISIBLE);
							mAdapter.notifyDataSetChanged();
					   } else {
						   // An empty page only shows the no_connect toast when nothing is listed
						   // yet.
						   if(feedList.size() == 0){
							   messagelv.setVisibility(View.VISIBLE);
							   Toast.makeText(getApplicationContext(), getString(R.string.no_connect), Toast.LENGTH_SHORT).show();//没数据
						   }
					   }
				   }else if(2002 == (result.getStatus())) {
					   if (3 == type) {
						   messagelv.hideFootView();
						   messagelv.setPullLoadEnable(false);
					   }
					   else{
						   messagelv.setPullLoadEnable(false);
					   }
					   progressbars.setVisibility(View.GONE);
				   }else{
					   progressbars.setVisibility(View.GONE);
				   	}
			}
			   @Override
			   public void onFailure(int statusCode, String detailMessage) {
				   progressbars.setVisibility(View.GONE);
				   Toast.makeText(getApplicationContext(), getString(R.string.fail_load), Toast.LENGTH_SHORT).show();
			   		if (2 == type) { // 顶部刷新
			   			messagelv.stopRefresh();
			   		messagelv.setRefreshTime(TimeRender.formatDateDT(new Date()));
			   	    } else if (3 == type) { // 底部加载
			   		messagelv.stopLoadMore();
			   	    } else {
			   		messagelv.stopRefresh();
			   		messagelv.stopLoadMore();
			   	   }
			  }
		 });

	}
	  /**
	   * Null or empty input is ignored, leaving the list and isLoading unchanged.
	   */
	  public void loadLocalData(final ArrayList<MessageVO> list){//加载已经保存的消息
			if (list != null && list.size() > 0) {
				messagelv.setVisibility(View.VISIBLE);
				feedList.addAll(list);
				mAdapter.notifyDataSetChanged();
				isLoading = true;
			}
		}
	/**
	 * Maps the stored birth date to a sign text and icon; with no birth date nothing is changed.
	 */
	private void setConstellation(){
		String birth = UserInfoUtil.getBirth(getApplicationContext()).replace("-", "");
		if(birth.length() != 0){
			// Example: "1990-04-15" becomes "19900415", the first six characters "199004" give
			// month 4, the rest gives day 15, and together is 415, which falls in the Aries range.
			String year = birth.substring(0, 6);
			int month = Integer.parseInt(year.replace("-", "").substring(4, 6));
			int day = Integer.parseInt(birth.substring(6, birth.length()).replace("-", ""));
			int together = month*100+day;

			if(321<=together && together <= 420){
				user_ConstellationTV.setText(getString(R.string.aries));
				constellationIv.setImageResource(R.drawable.lx_icon_myhome_aries);
			}else if(421<=together && together <=520){
				user_ConstellationTV.setText(getString(R.string.Taurus));
				constellationIv.setImageResource(R.drawable.lx_icon_myhome_taurus);
			}else if(521<=together && together <=621){
				user_ConstellationTV.setText(getString(R.string.Gemini));
				constellationIv.setImageResource(R.drawable.lx_icon_myhome_gemini);
			}else if(622<=together && together <=722){
				user_ConstellationTV.setText(getString(R.string.Cancer));
				constellationIv.setImageResource(R.drawable.lx_icon_myhome_cancer);
			}else if(723<=together && together <=822){
				user_ConstellationTV.setText(getString(R.string.Leo));
				constellationIv.setImageResource(R.drawable.lx_icon_myhome_leo);
			}else if(823<=together && together <=922){
				user_ConstellationTV.setText(getString(R.string.Virgo));
				constellationIv.setImageResource(R.drawable.lx_icon_myhome_virgo);
			}else if(923<=together && together <=1022){
				user_ConstellationTV.setText(getString(R.string.libra));
				constellationIv.setImageResource(R.drawable.lx_icon_myhome_balance);
			}else if(1023<=together && together <=1122){
				user_ConstellationTV.setText(getString(R.string.scorpio));
				constellationIv.setImageResource(R.drawable.lx_icon_myhome_scorpio);
			}else if(1123<=together && together <=1221){
				user_ConstellationTV.setText(getString(R.string.sagittarius));
				constellationIv.setImageResource(R.drawable.lx_icon_myhome_striker);
			}else if(120<=together && together <=218){
				user_ConstellationTV.setText(getString(R.string.aquarius));
				constellationIv.setImageResource(R.drawable.lx_iconmyhome_aquarius);
			}else if(219<=together && together <=320){
				user_ConstellationTV.setText(getString(R.string.Pisces));
				constellationIv.setImageResource(R.drawable.lx_icon_myhome_pisces);
			}else {
				user_ConstellationTV.setText(getString(R.string.Capricorn));
				constellationIv.setImageResource(R.drawable.lx_icon_capricorn);
			}
		}
	}
	/**
	 * Matches on feed id. The first match is replaced in the list and saved under both content
	 * types; a null message or no match leaves everything unchanged.
	 */
	public void refreshCount(MessageVO messageVO){
		if(messageVO!=null){
		for(int i =0,j = feedList.size();i<j;i++){
    		if(messageVO.getFeedId().equals(feedList.get(i).getFeedId())){
    			feedList.set(i, messageVO);
    			communityDao.addCommunityMessage(messageVO, CommunityContentType.MY_HOME);
    			communityDao.addCommunityMessage(messageVO, CommunityContentType.VIC_COMMUNITY);
    			mAdapter.notifyDataSetChanged();
    			return ;
    		}
    	}
		}
	 }
	@Override
	public void onLoadMore() {
		// Only stops the footer on an empty list. Offline, it reads the next 10 older stored rows
		// below the last feed instead.
		if(feedList.size() > 0){
			if (AppInfoUtil.isNetworkAvailable(getBaseContext())) {
				// Online, older feeds are requested using the last listed feed's id as maxid.
				getMyHomePageInfo(3, feedList.get(feedList.size()-1).getFeedId());
			} else {
				ArrayList<MessageVO> tempList = (ArrayList<MessageVO>) communityDao
						.getBottomCommunityMessages(feedList.get(feedList.size()-1).getFeedId(), 10, CommunityContentType.MY_HOME, "");
				loadLocalData(tempList);
				messagelv.stopLoadMore();
			}
		} else {
			messagelv.stopLoadMore();
		}
	}
	@Override
	public void onRefresh() {
		// Same as the first load: online it is a type-2 refresh from "0", offline it shows the
		// hint for 2000 ms.
		if (AppInfoUtil.isNetworkAvailable(this)) {
			getMyHomePageInfo(2, "0");
			network_error_hint_friend_layout.setVisibility(View.GONE);
		} else {
			network_error_hint_friend_layout.setVisibility(View.VISIBLE);
			AlrerexUtil.dismissHintAfterTime(network_error_hint_friend_layout, 2000);
		}
		// The adapter is notified whether or not a request was sent.
		if(mAdapter != null){
			mAdapter.notifyDataSetChanged();
		}
	}
	private void deleteMyHomeMsg(final int position){
		// The row is removed by reference once the server and database deletes both succeed, since
		// feedList may have shifted meanwhile.
		final MessageVO messageVO = feedList.get(position);
		RequestParams	mRequestParams	= new RequestParams(getBaseContext());
		mRequestParams.put("v", "2.2");
		mRequestParams.put("feedid", messageVO.getFeedId());
		WhisperDataPrivoder.executeNetworkApi("deleteFeed", mRequestParams, new ResponseListener() {

			@Override
			public void onResponse(ResponseResult result) {
				if(result!=null && result.status == 2000){
					// Uses a fresh DAO instance here rather than the communityDao field.
					CommunityDao  dao  = (CommunityDao) DaoFactory.createInstance(getBaseContext(), DaoType.COMMUNITY_DAO);
					boolean delResult = dao.deleteFeed(messageVO.getFeedId());
					// If the local delete returns false, the row stays in the list and no toast is
					// shown.
					if(delResult){
						feedList.remove(messageVO);
						mAdapter.notifyDataSetChanged();
						Toast.makeText(getBaseContext(), R.string.msg_delete_success, Toast.LENGTH_SHORT).show();
					}

				}
			}

			@Override
			public void onFailure(int statusCode, String detailMessage) {
				// Only a toast; the list and the database are left as they were.
				Toast.makeText(getBaseContext(), R.string.msg_delete_failed, Toast.LENGTH_SHORT).show();
			}
		});
	}
	@Override
	public void onCommunityNotificationIn(CommunityPushVO pushVo) {
		// The work is posted to the UI thread because it touches views.
		Application.getInstance().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Uri uri = Uri.parse("content://showdetail");
				getContentResolver().notifyChange(uri, null);
				setNewMsgCountView(countTv);
			}
		});
	}
	@Override
	protected void onDestroy() {
		// Undoes the registrations made in addListeners and initHomeView.
		DaoFactory.getCommunityNotificationDao().removeNotificationListener(this);
		getContentResolver().unregisterContentObserver(deleteObserver);
		super.onDestroy();
	}
}
