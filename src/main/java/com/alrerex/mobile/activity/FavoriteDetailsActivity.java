/*
 * Shows one saved favorite (a text, picture or audio message) passed in the launching Intent, and
 * offers save, share, move-to-private-space and delete actions from a bottom popup. onCreate
 * prepares three popup layouts, all wired to one shared click listener. It then reads the
 * CollectionMessage extra and fills and reveals the section that matches its type. A tap on the
 * top-right view picks the popup by message type, and every popup action works on the same
 * collectionMessage field. Audio playback builds a proximity-sensor listener per tap that moves
 * sound to the earpiece when near and restores volume and mode when far.
 */
package com.alrerex.mobile.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alrerex.mobile.Application;
import com.alrerex.mobile.R;
import com.alrerex.mobile.common.GlobalVar;
import com.alrerex.mobile.dataprovider.entity.CollectMsgResult.MsgIdItem;
import com.alrerex.mobile.dataprovider.entity.CollectionMessage;
import com.alrerex.mobile.dataprovider.entity.MsgType;
import com.alrerex.mobile.dataprovider.entity.ShareObject;
import com.alrerex.mobile.dataprovider.storage.db.dao.DaoFactory;
import com.alrerex.mobile.util.ClubExpressionUtil;
import com.alrerex.mobile.util.CollectionMessageManager;
import com.alrerex.mobile.util.IOUtils;
import com.alrerex.mobile.util.AlrerexCoreUiHelper;
import com.alrerex.mobile.util.AlrerexUtil;
import com.alrerex.mobile.util.ProximitySensorManager;
import com.alrerex.mobile.util.TimeRender;
import com.alrerex.mobile.util.UriUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import roboguice.inject.InjectView;

public class FavoriteDetailsActivity extends LxBaseFragmentActivity implements OnClickListener{
	/**
	 * 进入收藏详情的时候,把需要看的message的信息关联到里面来
	 */
	public static final String MESSAGE="message";
	/**
	 * 顶部的三个区域
	 */
	@InjectView(R.id.top_layout_left_view)
	private View leftFunctionView;
	@InjectView(R.id.top_layout_center_view)
	private View topCenterView;
	@InjectView(R.id.top_layout_right_view)
	private View rightFunctionView;
	@InjectView(R.id.topLayout)
	private View topLayout;
	/**
	 * 顶部的三个区域里面的图片文字控件
	 */
	@InjectView(R.id.whisper_mainactivity_top_left_iv)
	private ImageView topLeftIv;
	@InjectView(R.id.whisper_mainactivity_top_right_iv)
	private ImageView topRightIv;
	@InjectView(R.id.whisper_mainactivity_top_center_tv)
	private TextView topCenterTitleTv;
	@InjectView(R.id.whisper_mainactivity_top_center_img)
	private ImageView topCenterIv;
	/**
	 * 弹出对话框有关成员变量
	 */
	private PopupWindow createPopupWindow;
	/**
	 * 背景的FrameLayout
	 */
	@InjectView(R.id.flFavoriteDetails)
	private FrameLayout flFavorite;
	
	/**
	 * 图片类型的收藏
	 */
	@InjectView(R.id.icLayoutImage)
	View icLayoutImage;
	@InjectView(R.id.iv_favotite_image_avatar)
	ImageView iv_favotite_image_avatar;
	@InjectView(R.id.tv_image_user_name)
	TextView tv_image_user_name;
	@InjectView(R.id.tv_image_send_time)
	TextView tv_image_send_time;
	@InjectView(R.id.tv_image_collection_time)
	TextView tv_timage_collection_time;
	@InjectView(R.id.iv_favotite_image_content)
	ImageView iv_favotite_image_content;
	View groupView;
	/**
	 * 图片收藏集合的长按也面
	 */
	View favoriteVieweEditForImage;
	/**
	 * 除了图片收藏的长按页面
	 */
	View favoriteVieweEditForOther;
	
	/**
	 * 文本类型的收藏
	 */
	@InjectView(R.id.icLayoutText)
	View icLayoutText;
	@InjectView(R.id.iv_favotite_text_avatar)
	ImageView iv_favotite_text_avatar;
	@InjectView(R.id.tv_text_user_name)
	TextView tv_text_user_name;
	@InjectView(R.id.tv_text_send_time)
	TextView tv_text_send_time;
	@InjectView(R.id.tv_text_collection_time)
	TextView tv_text_collection_time;
	@InjectView(R.id.tv_text_content)
	TextView tv_text_content;
	
	/**
	 * 音频收藏类型的控件大集合
	 */
	@InjectView(R.id.icLayoutAudio)
	View icLayoutAudio;
	@InjectView(R.id.iv_favotite_audio_avatar)
	ImageView iv_favotite_audio_avatar;
	@InjectView(R.id.tv_audio_user_name)
	TextView tv_audio_user_name;
	@InjectView(R.id.tv_audio_send_time)
	TextView tv_audio_send_time;
	@InjectView(R.id.tv_audio_collection_time)
	TextView tv_audio_collection_time;
	@InjectView(R.id.tv_audio_time)
	TextView tv_audio_time;
	@InjectView(R.id.iv_audio_anim)
	ImageView iv_audio_anim;
	@InjectView(R.id.ll_audio_bg)
	View ll_audio_bg;
	/**
	 * Replaced by a new instance on every audio tap and handed to AlrerexCoreUiHelper, so it
	 * always belongs to the latest playback.
	 */
	public ProximitySensorManager mProximitySensorManager;
	private AudioManager mAudioManager;
	View favoriteVieweEditForAudio;
	/**
	 * 当前播放音频的本地路径
	 */
	private String currentAudioLocalPath;
	/**
	 * 当前音量
	 */
	private int currentVolume;
	
	/**
	 * 表情替换
	 */
	ClubExpressionUtil clubExpressionUtil=null;
	/**
	 * 当前被共享或者其他操作的动态消息
	 */
	private CollectionMessage collectionMessage=null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		favoriteVieweEditForImage=((LayoutInflater) Application.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.favorite_edit_for_image_popup_window_layout, null);
		// The @InjectView fields are only filled once the content view is set, so every use of
		// them below must come after this call.
		setContentView(R.layout.favorite_details_activity);
		rightFunctionView.setOnClickListener(this);
		leftFunctionView.setOnClickListener(this);
		topCenterView.setOnClickListener(this);
		topLeftIv.setImageResource(R.drawable.lx_btn_back_normal);
		topRightIv.setImageResource(R.drawable.lx_icon_edit);
		topCenterTitleTv.setText(getString(R.string.favoriteDetails));
		// Shared with SensorListener, which switches the audio mode and stream volume through it.
		mAudioManager = (AudioManager) Application.getContext().getSystemService(Context.AUDIO_SERVICE);
		clubExpressionUtil=new ClubExpressionUtil(Application.getContext());
		/**
		 * 初始化popupWindowView
		 */
		initEditFavoriteDetailsView();
		initEditForOtherFavoriteDetailsView();
		initEditForAudioFavoriteDetailsView();
		/**
		 * 具体收藏记录加载
		 */
		if(getIntent().hasExtra(MESSAGE)){
			collectionMessage = (CollectionMessage) getIntent().getSerializableExtra(MESSAGE);
			// Only AUDIO, TEXT and PICTURE fill a section; for any other type no section is filled
			// here, though the top-right tap still opens the generic popup.
			if(MsgType.AUDIO==collectionMessage.getMsgType()){
				icLayoutAudio.setVisibility(View.VISIBLE);
				if(collectionMessage!=null){
					if(!TextUtils.isEmpty(collectionMessage.getFriSmallAvatarSnapshot())){
						ImageLoader.getInstance().displayImage(collectionMessage.getFriSmallAvatarSnapshot(), iv_favotite_audio_avatar);
					}
					if(collectionMessage.getFriNameSnapshot()!=null&&!TextUtils.isEmpty(collectionMessage.getFriNameSnapshot())){
						tv_audio_user_name.setText(collectionMessage.getFriNameSnapshot());
					}
					tv_audio_send_time.setText(new StringBuilder(getString(R.string.sendPrompt)).append(AlrerexUtil.getTime(Long.valueOf(collectionMessage.getMsgTime()))).toString());
					tv_audio_collection_time.setText(new StringBuilder(getString(R.string.collectPrompt)).append(AlrerexUtil.getTime(Long.valueOf(collectionMessage.getMsgCollectionTime()))).toString());
					// The property string holds the recording length and is parsed as a long for
					// TimeRender. When it is empty, tv_audio_time keeps whatever text the layout
					// gives it.
					if(collectionMessage.getProperty()!=null&&!TextUtils.isEmpty(collectionMessage.getProperty())){
						long recordTime=Long.valueOf(collectionMessage.getProperty());
						tv_audio_time.setText(TimeRender.getTime(recordTime));
					}
					
					//点击播放
					ll_audio_bg.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							String audioPath=collectionMessage.getResLocalPath();
							if(audioPath!=null&&!TextUtils.isEmpty(audioPath)){
								// Bumps the activity-wide counter, so each tap gets a new number
								// (first tap 1, second 2). The same number goes to both the sensor
								// listener and playRecord, tying the two to this playback.
								int i= ++ FavoriteDetailsActivity.this.i;
								// A new sensor manager and listener are built on every tap and
								// handed to AlrerexCoreUiHelper.
								mProximitySensorManager=new ProximitySensorManager(Application.getContext(), new SensorListener(i, iv_audio_anim,true));
								// Kept so onNear can restart the same file through the earpiece.
								currentAudioLocalPath=audioPath;
								AlrerexCoreUiHelper.setSensorManager(mProximitySensorManager);
								// onNear only replays while this flag is true.
								GlobalVar.canRecordPlay = true;
								AlrerexCoreUiHelper.playRecord(Application.getContext(), audioPath, iv_audio_anim, true, i);
							}
						}
					});
				}
				
			}else if(MsgType.TEXT==collectionMessage.getMsgType()){
				icLayoutText.setVisibility(View.VISIBLE);
				if(collectionMessage!=null){
					if(!TextUtils.isEmpty(collectionMessage.getFriSmallAvatarSnapshot())){
						ImageLoader.getInstance().displayImage(collectionMessage.getFriSmallAvatarSnapshot(), iv_favotite_text_avatar);
					}
					if(collectionMessage.getFriNameSnapshot()!=null&&!TextUtils.isEmpty(collectionMessage.getFriNameSnapshot())){
						tv_text_user_name.setText(collectionMessage.getFriNameSnapshot());
					}
					if(collectionMessage.getContent()!=null&&!TextUtils.isEmpty(collectionMessage.getContent())){
						// Two passes: expressions in the text are first turned into numeric codes,
						// then codes matching the pattern (f000 to f099, or f100 to f107) are
						// rendered as expression images.
						String message=clubExpressionUtil.replaceWithNumber(collectionMessage.getContent(), Application.getContext());
						tv_text_content.setText(clubExpressionUtil.getExpressionsString(Application.getContext(), message, "f0[0-9]{2}|f10[0-7]"));
					}
					tv_text_send_time.setText(new StringBuilder(getString(R.string.sendPrompt)).append(AlrerexUtil.getTime(Long.valueOf(collectionMessage.getMsgTime()))).toString());
					tv_text_collection_time.setText(new StringBuilder(getString(R.string.collectPrompt)).append(AlrerexUtil.getTime(Long.valueOf(collectionMessage.getMsgCollectionTime()))).toString());
				}
				
			}else if(MsgType.PICTURE==collectionMessage.getMsgType()){
				icLayoutImage.setVisibility(View.VISIBLE);
				if(collectionMessage!=null){
					if(!TextUtils.isEmpty(collectionMessage.getFriSmallAvatarSnapshot())){
						ImageLoader.getInstance().displayImage(collectionMessage.getFriSmallAvatarSnapshot(), iv_favotite_image_avatar);
					}
					if(collectionMessage.getFriNameSnapshot()!=null&&!TextUtils.isEmpty(collectionMessage.getFriNameSnapshot())){
						tv_image_user_name.setText(collectionMessage.getFriNameSnapshot());
					}
					tv_image_send_time.setText(new StringBuilder(getString(R.string.sendPrompt)).append(AlrerexUtil.getTime(Long.valueOf(collectionMessage.getMsgTime()))).toString());
					tv_timage_collection_time.setText(new StringBuilder(getString(R.string.collectPrompt)).append(AlrerexUtil.getTime(Long.valueOf(collectionMessage.getMsgCollectionTime()))).toString());
					//设置图片
					iv_favotite_image_content.setImageResource(R.drawable.message_bg);
					// The remote URL wins over the local path. A local path is first passed
					// through UriUtil.CheckUri before ImageLoader gets it.
					if(collectionMessage.getUrl()!=null&&!TextUtils.isEmpty(collectionMessage.getUrl())){
						ImageLoader.getInstance().displayImage(collectionMessage.getUrl(), iv_favotite_image_content);
					}else if(collectionMessage.getResLocalPath()!=null&&!TextUtils.isEmpty(collectionMessage.getResLocalPath())){
						ImageLoader.getInstance().displayImage(UriUtil.CheckUri(collectionMessage.getResLocalPath()), iv_favotite_image_content);
					}
					//点击查看大图
					iv_favotite_image_content.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							// Uses the same URL-first order as the thumbnail. getShareObject
							// prefers the local path instead. If both are empty, no preview is
							// started.
							String url="";
							if(collectionMessage.getUrl()!=null&&!TextUtils.isEmpty(collectionMessage.getUrl())){
								url=collectionMessage.getUrl();
							}else if(collectionMessage.getResLocalPath()!=null&&!TextUtils.isEmpty(collectionMessage.getResLocalPath())){
								url=collectionMessage.getResLocalPath();
							}
							if(!TextUtils.isEmpty(url)){
								Intent mIntent = new Intent(Application.getContext(),ImagePreviewActivity.class);
								Bundle mBundle = new Bundle();
								mBundle.putString(ImagePreviewActivity.KEY_RES_URI,url);
								mIntent.putExtras(mBundle);
								mIntent.putExtra("key_dlg_type",2);
								// The activity is started from the application context rather than
								// this Activity, and Android requires FLAG_ACTIVITY_NEW_TASK in
								// that case.
								mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);        
								Application.getContext().startActivity(mIntent);
							}
						}
					});
					
				}
			}
			
		}
	}
	
	
	
	/**
	 * 创建弹出对话框操作函数
	 * @param popView
	 * @param asDropView
	 */
	private void showCreatePopWindow(View popView,View asDropView){
		// A new focusable window is made on each call and stored in createPopupWindow, which the
		// popup click listener later dismisses.
		createPopupWindow=new PopupWindow(popView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT,true);
		// A background drawable is set so that touches outside the window and the back key dismiss
		// it.
		createPopupWindow.setBackgroundDrawable(new ColorDrawable());
		createPopupWindow.setOutsideTouchable(true);
		createPopupWindow.setFocusable(true);
		if(!createPopupWindow.isShowing()){
			createPopupWindow.showAtLocation(asDropView, Gravity.BOTTOM, 0, 0);
			// Dims the page with a black foreground at alpha 100 out of 255 while the popup shows.
			// The dismiss listener below sets the alpha back to 0.
			flFavorite.setForeground(new ColorDrawable(getResources().getColor(R.color.black_color)));
			flFavorite.getForeground().setAlpha(100);
		}else{
			createPopupWindow.dismiss();
		}
		// The popup layout's root must have a background, because its drawable is used here
		// without a null check.
		popView.getBackground().setAlpha(230);
		/**
		 * 设置popupWindow关闭的监听
		 */
		createPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			public void onDismiss() {
				flFavorite.getForeground().setAlpha(0);  
			}
		});
	}
	
	/**
	 * 音频收藏的除了图片收藏的长按页面
	 */
	private void initEditForAudioFavoriteDetailsView(){
		// The audio popup offers only the private-space move, delete and cancel; saving and
		// sharing are not wired for audio.
		favoriteVieweEditForAudio=((LayoutInflater) Application.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.favorite_edit_for_audio_popup_window_layout, null);
		//其他收藏类型隐藏
		View rlFavoriteShareToPrivateSpace=favoriteVieweEditForAudio.findViewById(R.id.rlFavoriteShareToPrivateSpace);
		View rlFavoriteEditePopupWindowDelete=favoriteVieweEditForAudio.findViewById(R.id.rlFavoriteEditePopupWindowDelete);
		Button bnFavoriteEditCancel=(Button) favoriteVieweEditForAudio.findViewById(R.id.bnFavoriteEditCancel);
		// Cancel has no case in popupWindowClickListener. It only triggers the dismiss that every
		// click starts with.
		rlFavoriteShareToPrivateSpace.setOnClickListener(popupWindowClickListener);
		rlFavoriteEditePopupWindowDelete.setOnClickListener(popupWindowClickListener);
		bnFavoriteEditCancel.setOnClickListener(popupWindowClickListener);
	}
	
	
	
	/**
	 * 图片收藏的长按页面
	 */
	private void initEditFavoriteDetailsView(){
		// Replaces the image popup view inflated earlier in onCreate, and this instance is the one
		// that gets the listeners.
		favoriteVieweEditForImage=((LayoutInflater) Application.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.favorite_edit_for_image_popup_window_layout, null);
		//下载视图
		View rlFavoriteEditSaveToMobile=favoriteVieweEditForImage.findViewById(R.id.rlFavoriteEditSaveToMobile);
		//转发好友
		View rlFavoriteEditSendToFriend=favoriteVieweEditForImage.findViewById(R.id.rlFavoriteEditSendToFriend);
		//转发同城会
		View rlFavoriteEditShareToClub=favoriteVieweEditForImage.findViewById(R.id.rlFavoriteEditShareToClub);
		//转发我的空间
		View rlFavoriteEditShareToCommunity=favoriteVieweEditForImage.findViewById(R.id.rlFavoriteEditShareToCommunity);
		//转发我的隐私空间
		View rlFavoriteShareToPrivateSpace=favoriteVieweEditForImage.findViewById(R.id.rlFavoriteShareToPrivateSpace);
		View rlFavoriteEditePopupWindowDelete=favoriteVieweEditForImage.findViewById(R.id.rlFavoriteEditePopupWindowDelete);
		Button bnFavoriteEditCancel=(Button) favoriteVieweEditForImage.findViewById(R.id.bnFavoriteEditCancel);
		rlFavoriteEditSaveToMobile.setOnClickListener(popupWindowClickListener);
		rlFavoriteEditSendToFriend.setOnClickListener(popupWindowClickListener);
		rlFavoriteEditShareToClub.setOnClickListener(popupWindowClickListener);
		rlFavoriteEditShareToCommunity.setOnClickListener(popupWindowClickListener);
		rlFavoriteShareToPrivateSpace.setOnClickListener(popupWindowClickListener);
		rlFavoriteEditePopupWindowDelete.setOnClickListener(popupWindowClickListener);
		bnFavoriteEditCancel.setOnClickListener(popupWindowClickListener);
	}
	
	/**
	 *除了图片收藏的长按页面
	 */
	private void initEditForOtherFavoriteDetailsView(){
		// Used for text and any type other than picture and audio, and offers the full set of
		// actions.
		favoriteVieweEditForOther=((LayoutInflater) Application.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.favorite_edit_for_other_popup_window_layout, null);
		//下载视图(文字收藏隐藏)
		View rlFavoriteEditSaveToMobile=favoriteVieweEditForOther.findViewById(R.id.rlFavoriteEditSaveToMobile);
		//转发好友
		View rlFavoriteEditSendToFriend=favoriteVieweEditForOther.findViewById(R.id.rlFavoriteEditSendToFriend);
		//转发同城会
		View rlFavoriteEditShareToClub=favoriteVieweEditForOther.findViewById(R.id.rlFavoriteEditShareToClub);
		//转发我的空间
		View rlFavoriteEditShareToCommunity=favoriteVieweEditForOther.findViewById(R.id.rlFavoriteEditShareToCommunity);
		//转发我的隐私空间
		View rlFavoriteShareToPrivateSpace=favoriteVieweEditForOther.findViewById(R.id.rlFavoriteShareToPrivateSpace);
		View rlFavoriteEditePopupWindowDelete=favoriteVieweEditForOther.findViewById(R.id.rlFavoriteEditePopupWindowDelete);
		Button bnFavoriteEditCancel=(Button) favoriteVieweEditForOther.findViewById(R.id.bnFavoriteEditCancel);
		rlFavoriteEditSaveToMobile.setOnClickListener(popupWindowClickListener);
		rlFavoriteEditSendToFriend.setOnClickListener(popupWindowClickListener);
		rlFavoriteEditShareToClub.setOnClickListener(popupWindowClickListener);
		rlFavoriteEditShareToCommunity.setOnClickListener(popupWindowClickListener);
		rlFavoriteShareToPrivateSpace.setOnClickListener(popupWindowClickListener);
		rlFavoriteEditePopupWindowDelete.setOnClickListener(popupWindowClickListener);
		bnFavoriteEditCancel.setOnClickListener(popupWindowClickListener);
	}
	/**
	 * 对话框对话框点击监听事件集合
	 */
	OnClickListener popupWindowClickListener=new OnClickListener() {
		public void onClick(View v) {
			// Dismissing first clears the dim overlay through the dismiss listener.
			// createPopupWindow is always set, because these views only become clickable inside a
			// window that showCreatePopWindow created.
			createPopupWindow.dismiss();
			int viewId=v.getId();
			switch (viewId) {
			/**
			 * 保存到手机
			 */
			case R.id.rlFavoriteEditSaveToMobile:
				// Saves from the URL when there is one, otherwise from the local path. If both are
				// empty nothing is saved, but the popup has already closed.
				if(collectionMessage.getUrl()!=null&&!TextUtils.isEmpty(collectionMessage.getUrl())){
					IOUtils.savaImageLocalStorage(collectionMessage.getUrl());
				}else if(collectionMessage.getResLocalPath()!=null&&!TextUtils.isEmpty(collectionMessage.getResLocalPath())){
					IOUtils.savaImageLocalStorageFromLocal(collectionMessage.getResLocalPath());
				}
				break;
				/**
				 * 转发到好友
				 */
			case R.id.rlFavoriteEditSendToFriend:
				Intent intent = new Intent(Application.getContext(),ChoiceFriendShareActivity.class);
				// For an audio favorite getShareObject returns an empty ShareObject, so no content
				// or files are passed along.
				intent.putExtra(GlobalVar.SHARE_OBJ_KEY, getShareObject(collectionMessage));
				intent.putExtra("sharetofriend", true);
				startActivity(intent);
				break;
				/**
				 * 转发同城会
				 */
			case R.id.rlFavoriteEditShareToClub:
				Intent intentClub = new Intent(Application.getContext(),
						ChoiceFriendShareActivity.class);
				intentClub.putExtra(GlobalVar.SHARE_OBJ_KEY, getShareObject(collectionMessage));
				// The same chooser screen serves friends and clubs. The boolean set to false and
				// LIST_TYPE 1 are what set this path apart from the friend path above.
				intentClub.putExtra("sharetofriend", false);
				intentClub.putExtra(GlobalVar.LIST_TYPE, 1);
				startActivity(intentClub);
				break;
				/**
				 * 转发我的空间
				 */
			case R.id.rlFavoriteEditShareToCommunity:
				Intent intentCommunity = new Intent(Application.getContext(),PublishNewsActivity.class);
				intentCommunity.putExtra(GlobalVar.SHARE_OBJ_KEY, getShareObject(collectionMessage));
				startActivity(intentCommunity);
				break;
				/**
				 * 转发到我的隐私空间
				 */
			case R.id.rlFavoriteShareToPrivateSpace:
				//设置这个收藏记录属性为隐藏的
				collectionMessage.setPrivateSpace(true);
				// The flag is stored through the DAO. Only when the update reports success does
				// the caller get RESULT_OK and this screen close. On failure the screen stays open
				// while the in-memory object keeps the flag set.
				boolean result = DaoFactory.getCollectionMessageDao().updateCollectionMessage(collectionMessage);
				if(result){
					/**
					 * 刷新上级视图界面
					 */
					setResult(Activity.RESULT_OK);
					finish();
				}
				break;
				/**
				 * 删除这一条收藏记录
				 */
			case R.id.rlFavoriteEditePopupWindowDelete:
				if(collectionMessage!=null){
					// Deletion is asynchronous; the screen closes from the callback, not here.
					doDelChatRecord(collectionMessage);
				}
				break;
			default:
				break;
			}
		}
	};
	
	
	
	/**
	 * Text copies the content. A picture puts exactly one entry into files: the local path, or the
	 * URL when there is no local path. Every other type returns an empty ShareObject.
	 */
	private ShareObject getShareObject(CollectionMessage message) {
		ShareObject shareObject = new ShareObject();
		if (MsgType.TEXT == message.getMsgType()) {
			shareObject.content = message.getContent();
		} else if (MsgType.PICTURE == message.getMsgType()) {
			List<String> imgStrList = new ArrayList<String>();
			imgStrList.add(!TextUtils.isEmpty(message.getResLocalPath()) ? message.getResLocalPath() : message.getUrl());
			shareObject.files = imgStrList;
		}
		return shareObject;
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_layout_left_view:
			finish();
			break;
		case R.id.top_layout_right_view:
			// The popup is chosen by message type. Picture and audio have their own layouts, and
			// every other type gets the generic one.
			if(MsgType.PICTURE==collectionMessage.getMsgType()){
				showCreatePopWindow(favoriteVieweEditForImage,flFavorite);
			} else if(MsgType.AUDIO==collectionMessage.getMsgType()){
				showCreatePopWindow(favoriteVieweEditForAudio,flFavorite);
			}else{
				showCreatePopWindow(favoriteVieweEditForOther,flFavorite);
			}
			
			break;
		default:
			break;
		}
	}
	
	/**
	 * 删除这一条记录
	 * @param msgItem
	 */
	protected void doDelChatRecord(CollectionMessage msgItem) {
		// The server request always carries a list of exactly one item, built from this message.
		List<MsgIdItem> idItems = buildDelItemList(msgItem);
		// The callback sets RESULT_OK and finishes whatever the success value is, so the calling
		// screen is asked to refresh in both cases.
		CollectionMessageManager.requestDeleteMsg(idItems, new CollectionMessageManager.OnMsgDeleteListener() {
			@Override
			public void onDeleted(boolean success, List<MsgIdItem> idItems) {
				/**
				 * 刷新上级视图界面
				 */
				setResult(Activity.RESULT_OK);
				finish();
			}
		});
	}
	protected List<MsgIdItem> buildDelItemList(CollectionMessage toDelMsg) {
		List<MsgIdItem> msgIdItems = new ArrayList<MsgIdItem>();
		// The local id is converted to a string and paired with the message id, which is what
		// CollectionMessageManager builds the delete item from.
		MsgIdItem msgIdItem = CollectionMessageManager.buildMsgItem(
				String.valueOf(toDelMsg.getId()), toDelMsg.getMessageid());
		msgIdItems.add(msgIdItem);
		return msgIdItems;
	}


	/**
	 * Playback counter, increased on every audio tap; its current value identifies the latest
	 * playback to the helper.
	 */
	int i=0;
	/*
	 * 设置好友播放录音时点击事件
	 */
	class SensorListener implements ProximitySensorManager.Listener{
		int position;
		ImageView animIv;
		boolean isFrd;
		public SensorListener(int position,ImageView animIv,boolean isFrd){
			super();
			this.position=position;
			this.animIv=animIv;
			this.isFrd=isFrd;
		}
		@Override
		public void onNear() {
			// The current volume is saved before any change, so onFar can put it back.
			currentVolume=mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
			// 当音频正在播放时把扬声器切换成听筒
			if (AlrerexCoreUiHelper.getsMediaManager()!=null&&AlrerexCoreUiHelper.getsMediaManager().isPlaying()) {
				mAudioManager.setMode(AudioManager.MODE_IN_CALL);
				AudioManager manager = (AudioManager) Application.getContext().getSystemService(Context.AUDIO_SERVICE);  
				// This local variable shadows the field and holds the maximum, so the value saved
				// just above is left intact for onFar.
				int currentVolume=manager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
				manager.setStreamVolume(AudioManager.STREAM_MUSIC, (currentVolume*3)/4, AudioManager.FLAG_PLAY_SOUND | AudioManager.FLAG_VIBRATE);
			}
			// Stops the current output and restarts the same file with the same number and
			// animation view, so the message plays again from the start in the new audio mode.
			if(GlobalVar.canRecordPlay){
				AlrerexCoreUiHelper.stopRecord();
				AlrerexCoreUiHelper.playRecord(Application.getContext(), currentAudioLocalPath, animIv,isFrd,position);
			}
		} 
		@Override
		public void onFar() {
			// Writes back the volume saved in onNear, then returns to normal mode so output goes
			// to the speaker again.
			mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, currentVolume, AudioManager.FLAG_PLAY_SOUND | AudioManager.FLAG_VIBRATE);
			mAudioManager.setMode(AudioManager.MODE_NORMAL);
		}
	}
}
