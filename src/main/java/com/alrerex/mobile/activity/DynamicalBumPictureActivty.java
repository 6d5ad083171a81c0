/*
 * Shows a swipeable pager of club album pictures that arrive as a parcelable list extra, opening
 * at the page given by the index extra. onCreate inflates one page view per message up front, and
 * the inner adapter binds the picture, caption and sender avatar onto that view each time the
 * pager instantiates it. A long press stores that page's message in picMessage and shows a choice
 * dialog, whose handler reads picMessage to save, collect or privately collect the large image.
 * Tapping the page's frame opens GroupPhotoDetailActivity for the same message and finishes this
 * screen.
 */
package com.alrerex.mobile.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alrerex.mobile.Application;
import com.alrerex.mobile.R;
import com.alrerex.mobile.dataprovider.db.ClubPicMessage;
import com.alrerex.mobile.dataprovider.entity.CollectionMessage;
import com.alrerex.mobile.dataprovider.entity.FriendResultVO;
import com.alrerex.mobile.dataprovider.storage.db.dao.DaoFactory;
import com.alrerex.mobile.uicompoent.view.ClubCustomViewPager;
import com.alrerex.mobile.util.CollectionMessageManager;
import com.alrerex.mobile.util.IOUtils;
import com.alrerex.mobile.util.UriUtil;
import com.alrerex.mobile.util.UserInfoUtil;
import com.alrerex.mobile.util.UserSmallAvatar;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import roboguice.inject.InjectView;

import uk.co.senab.photoview.PhotoView;

/**
 * 集锦图片多图显示
 */
public class DynamicalBumPictureActivty extends LxBaseActivity {
	
	
	public static final String INDEX = "index";
	public static final String PIC_KEY = "clubPicMessage";
	/**
	 * The three PHOTO_ values equal the positions of the options in the dialog's ways array, so
	 * the dialog's which argument can be switched on directly.
	 */
	public static final int PHOTO_SAVE_PHONE = 0;	
	public static final int PHOTO_COLLECT = 1;
	public static final int PHOTO_PRIVATE_SPACE = 2;
	private static final int DIALOG_PICK_WAY_CHOSEN = 0;
	/**
	 * Passed to setOffscreenPageLimit, so the pager keeps up to three pages on each side of the
	 * current one attached.
	 */
	private static int TOTAL_COUNT = 3;  
	ClubAlbumPicAdapter clubAlbumPicAdapter;
	/**
	 * Stays empty when the intent carries no PIC_KEY extra; count is then 0 and the pager shows no
	 * pages.
	 */
	ArrayList<ClubPicMessage> list = new ArrayList<ClubPicMessage>();
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dynamic_album_picture_detail_layout);
		if(getIntent().hasExtra(PIC_KEY))
		{
			list = getIntent().getParcelableArrayListExtra(PIC_KEY);
		}
		if(getIntent().hasExtra(INDEX))
		{
			index = getIntent().getIntExtra(INDEX, 0);
		}			
		int count = list.size();
		LayoutInflater inflater;	
		// 初始化ViewPage里的每个pageView
		for (int i = 0; i < count; i++) {
			inflater = (LayoutInflater) Application.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			
			View iv = inflater.inflate(R.layout.dynamic_album_picture_detail_item_layout, null);
			views.add(iv);
		}
		clubAlbumPicAdapter = new ClubAlbumPicAdapter(Application.getContext(), views , list); 
		vp_dynamic_album_detail_viewpager.setAdapter(clubAlbumPicAdapter);// 放入数据
		vp_dynamic_album_detail_viewpager.setOffscreenPageLimit(TOTAL_COUNT);
		// ViewPager clamps an out-of-range index to the valid page range.
		vp_dynamic_album_detail_viewpager.setCurrentItem(index);
	}
	
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		AlertDialog.Builder builder;
		switch (id) {
		// Only this id is built here; any other id goes to the superclass.
		case DIALOG_PICK_WAY_CHOSEN:
			final String[] ways = new String[] { getString(R.string.Photo_save_phone), getString(R.string.msg_collect),
					getString(R.string.msg_private_space) };
			ListAdapter adapter = new ArrayAdapter<String>(Application.getContext(), R.layout.edit_pic_item, ways);

			builder = new AlertDialog.Builder(this);
			// The -1 checked item means no option starts selected.
			builder.setSingleChoiceItems(adapter, -1, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();

					// which is the tapped row in ways: 0 saves to the phone, 1 collects, 2
					// collects into private space.
					switch (which) {
					case PHOTO_SAVE_PHONE:
						// 存入本地相册
						IOUtils.savaImageLocalStorage(picMessage.getImageBig());
						break;
					case PHOTO_COLLECT:
						// 收藏
						if(!TextUtils.isEmpty(picMessage.getUserId()))
						{
							String fromjid = picMessage.getUserId();
							// Keeps only the part before the first "@", e.g. "alice@host" becomes
							// "alice".
							if(fromjid.contains("@"))
							{
								fromjid=fromjid.substring(0, fromjid.indexOf("@"));
							}
							// The update time must parse as a long, since it is passed as the
							// collection timestamp; the last argument false marks an ordinary
							// collection.
							CollectionMessageManager.collectImage(picMessage.getImageBig(),
									Long.parseLong(picMessage.getUpdateTime()),
									fromjid,
									CollectionMessage.CollectionSource.CLUB,
									false);
						}
						
						break;
					case PHOTO_PRIVATE_SPACE:
						// 保存私人空间
						if(!TextUtils.isEmpty(picMessage.getUserId()))
						{
							String fromjid = picMessage.getUserId();
							if(fromjid.contains("@"))
							{
								fromjid = fromjid.substring(0, fromjid.indexOf("@"));
							}
							// Same as the collect case except the final true, which sends the
							// image to private space.
							CollectionMessageManager.collectImage(picMessage.getImageBig(),
									Long.parseLong(picMessage.getUpdateTime()),
									fromjid,
									CollectionMessage.CollectionSource.CLUB,
									true);
						}
						
						break;

					default:
						break;
					}

				}
			});

			dialog = builder.create();
			Window win = dialog.getWindow();
			WindowManager.LayoutParams params = win.getAttributes();
			params.dimAmount = 0.5f;
			win.setAttributes(params);
			win.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}
	
	@InjectView(R.id.vp_dynamic_album_detail_viewpager)
	private ClubCustomViewPager vp_dynamic_album_detail_viewpager; // 轮播式
	
	List<View> views = new ArrayList<View>();
	/**
	 * Written by each page's long-press listener and read by the dialog's click handler.
	 */
	private ClubPicMessage picMessage;
	private int index = 0;
	
	/**
	 * Page views are owned by the activity and reused: the adapter only attaches and detaches
	 * them, rebinding content on every instantiateItem.
	 */
	public class ClubAlbumPicAdapter extends PagerAdapter{
		private Context mContext;
		private List<View> views;
		private List<ClubPicMessage> messageList;
		public ClubAlbumPicAdapter(Context mContext,List<View> views,List<ClubPicMessage> messageList) {
			this.mContext = mContext;
			this.views = views;
			this.messageList = messageList;
			// Used for local-path images; an empty URI or failed load shows the loading
			// placeholder.
			defaultOptions = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.lx_loading_picture)
					.showImageOnFail(R.drawable.lx_loading_picture).considerExifParams(true).cacheInMemory(true)
					.imageScaleType(ImageScaleType.EXACTLY).cacheOnDisc(true).build();
			// Shared builder whose placeholders are replaced per page before build(), so each
			// page's built options carry that page's middle-image placeholder.
			defaultOptionsMiddleBuilder = new DisplayImageOptions.Builder().considerExifParams(true).cacheInMemory(true).cacheOnDisc(true);

		}
		
		@Override
		public int getCount() {
			return views != null? views.size():0;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Works because instantiateItem returns the page view itself as the key object.
			return view == object;
		}
		
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Out-of-range positions are ignored, matching instantiateItem's guard.
			if (position < views.size()) {
				container.removeView(views.get(position));
			}
		}
		/**
		 * Returns null and adds nothing when position is beyond the inflated views.
		 */
		public Object instantiateItem(final ViewGroup container, final int position) {
			View view = null;
			if(position < views.size())
			{
				view = views.get(position);
				final ClubPicMessage clubPicMessage = messageList.get(position);
				PhotoView ivDyamicAlbum = (PhotoView) view.findViewById(R.id.ivDyamicAlbum);//主要展示
				ImageView ivAlbumAvatar = (ImageView) view.findViewById(R.id.ivAlbumAvatar);
				TextView tvAlbumContext = (TextView) view.findViewById(R.id.tvAlbumContext);
				final ProgressBar mBar = (ProgressBar) view.findViewById(R.id.dynamic_album_Pictyre_progressbar);
				FrameLayout mLayout = (FrameLayout) view.findViewById(R.id.Frame_Dynamic_Picture_button);
				// Resets the reused PhotoView so the previous image does not show while the new
				// one loads.
				ivDyamicAlbum.setImageDrawable(mContext.getResources().getDrawable(R.drawable.message_bg));
				mLayout.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intentDynamic = new Intent(mContext, GroupPhotoDetailActivity.class);
						intentDynamic.putExtra("message_id", clubPicMessage.getMessageId());
						intentDynamic.putExtra("activity_id", clubPicMessage.getActivityId());
						intentDynamic.putExtra("club_id", clubPicMessage.getClubId());
						intentDynamic.putExtra(INDEX, position);
						// mContext is the application context, and starting an activity from a
						// non-activity context requires FLAG_ACTIVITY_NEW_TASK.
						intentDynamic.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						mContext.startActivity(intentDynamic);
						// Closes this pager so the detail screen replaces it.
						finish();
					}
				});
				
				ivDyamicAlbum.setOnLongClickListener(new View.OnLongClickListener() {

					@Override
					public boolean onLongClick(View v) {
						// Re-reads the message by position so the dialog acts on the long-pressed
						// page.
						picMessage = messageList.get(position);
						showDialog(DIALOG_PICK_WAY_CHOSEN, null);
						return true;
					}
				});
				// 用已缓存的中图作为大图加载时的占位图
				File middleImageCache = ImageLoader.getInstance().getDiscCache().get(clubPicMessage.getImageMiddle());
				Drawable defalutImage = Drawable.createFromPath(middleImageCache.getPath());
				defaultOptionsMiddleBuilder.showImageForEmptyUri(defalutImage);
				defaultOptionsMiddleBuilder.showImageOnFail(defalutImage);
				defaultOptionsMiddleBuilder.showImageOnLoading(defalutImage);
				// The big image URL is preferred; an empty value or the literal string "null"
				// counts as absent and falls back to the local path.
				if(!TextUtils.isEmpty(clubPicMessage.getImageBig()) && !"null".equals(clubPicMessage.getImageBig()))
				{
					//加载图片
					ImageLoader.getInstance().displayImage(clubPicMessage.getImageBig() , ivDyamicAlbum, defaultOptionsMiddleBuilder.build(), new ImageLoadingListener() {
						@Override
						public void onLoadingStarted(String imageUri , View view) { 
							// The progress bar shows only for remote big-image loads and is hidden
							// on fail, complete or cancel.
							mBar.setVisibility(View.VISIBLE);
						}
						
						@Override
						public void onLoadingFailed(String imageUri , View view , FailReason failReason) {
							mBar.setVisibility(View.GONE);

						}
					
						@Override
						public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
							mBar.setVisibility(View.GONE);
						}
						//图片加载中被取消
						@Override
						public void onLoadingCancelled(String imageUri, View view) {
							mBar.setVisibility(View.GONE);
	
						}
	
						
					});
					
				}else if (!TextUtils.isEmpty(clubPicMessage.getImageLocalPath()) && !"null".equals(clubPicMessage.getImageLocalPath())) {
					// Local fallback loads without a listener, so the progress bar is not shown
					// for it.
					ImageLoader.getInstance().displayImage(UriUtil.CheckUri(clubPicMessage.getImageLocalPath()) , ivDyamicAlbum, defaultOptions);
				}

				if (clubPicMessage != null) {
					// Cleared first because the view is reused and may still hold another page's
					// caption.
					tvAlbumContext.setText("");//默认为空
					if (!TextUtils.isEmpty(clubPicMessage.getContext())) {
						tvAlbumContext.setText(clubPicMessage.getContext());
					}
					// Default avatar is set before the lookup so a page without a sender keeps it
					// instead of a previous page's avatar.
					ivAlbumAvatar.setImageDrawable(mContext.getResources().getDrawable(R.drawable.default_avatar_small));


					if(!TextUtils.isEmpty(clubPicMessage.getFromJId()) && !"null".equals(clubPicMessage.getFromJId()))
					{
						// If the sender id, the part of the JID before "@", equals the user's own
						// id, the owner's avatar is shown.
						String fromJId = clubPicMessage.getFromJId();
						// E.g. "bob@host" gives "bob", and "bob" stays "bob".
						String senderId = fromJId.contains("@") ? fromJId.substring(0, fromJId.indexOf("@")) : fromJId;
						// A match with the logged-in user's id loads the owner's avatar instead of
						// querying the friend table.
						if (senderId.equals(UserInfoUtil.getUserId(mContext)))
						{
							
							// 如果是自己，显示自己的头像
							UserSmallAvatar.setOwnerAvatar(mContext , ivAlbumAvatar);// 载入自己头像
						} else
						{
							// 载入好友头像
							String userId = "";
							if(clubPicMessage.getFromJId().contains("@"))
							{
								userId = clubPicMessage.getFromJId().substring(0, clubPicMessage.getFromJId().indexOf("@"));
							}else{
								userId = clubPicMessage.getFromJId();
							}
							// The friend record is looked up by the id without its "@" part and
							// handed to setUserAvatarIv to fill the avatar.
							FriendResultVO.FriendVO friendVo = DaoFactory.getFriendDao().getFriendInfo(userId);
							// 设置好友头像
							UserSmallAvatar.setUserAvatarIv(ivAlbumAvatar , friendVo);
						}
					}
					

				}
	
				
				
				// Attaching here pairs with removeView in destroyItem; the same view object is
				// returned as the page key.
				container.addView(view);
			
			}
			return view;
		}
		
		DisplayImageOptions defaultOptions = null; 
		DisplayImageOptions.Builder defaultOptionsMiddleBuilder = null; 
		
		
	}
		
}
