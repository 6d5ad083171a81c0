/*
 * Shows one image full screen, first from a Base64 thumbnail in the data extra, then from the
 * remote_path URL through ImageLoader with this activity as the loading listener. The key_dlg_type
 * extra picks the mode. Normal mode offers three long-press choices, private mode offers only
 * saving, and burn-timer mode offers none but starts an 18-second countdown once the full image
 * loads. A completed load reports the message read. In burn-timer mode, the countdown's end or a
 * back press after loading returns the item and its position with RESULT_OK.
 */
package com.alrerex.mobile.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alrerex.mobile.R;
import com.alrerex.mobile.dataprovider.entity.CollectionMessage;
import com.alrerex.mobile.dataprovider.entity.Conversation;
import com.alrerex.mobile.dataprovider.xmpp.android.VICMessageUtil;
import com.alrerex.mobile.uicompoent.fragment.CustomDialogFragment;
import com.alrerex.mobile.util.CollectionMessageManager;
import com.alrerex.mobile.util.IOUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import roboguice.inject.InjectView;

public class ImagePreviewActivity extends LxBaseFragmentActivity implements ImageLoadingListener {
  
    /**
     * Values for the key_dlg_type extra. NORMAL is also the default when that extra is absent.
     */
    public static final int DLG_SHOW_TYPE_NORMAL = 1;
    
    public static final int DLG_SHOW_TYPE_PRIVATE = 2;
  
    public static final int DLG_SHOW_TYPE_BURN_TIMER = 3;
    
    public static final String KEY_DLG_TYPE = "key_dlg_type";
    
    public static String KEY_RES_URI = "remote_path";

    public static String KEY_USER_ID = "userId";
    
    public static String KEY_SEND_TIME = "sendTime";
    
    public static String KEY_RES_DATA = "data";
    
    @InjectView(R.id.iamge_view)
    private ImageView mImageView ;
    
    @InjectView(R.id.loading)
    private View mLoading ;
    // 阅后即焚计时
    private TextView burn_time_tv ;
    // 阅后即焚viewcontainer
    @InjectView(R.id.timer_container)
    private View timerViewContainer;
    
   /**
    * Message passed in the item extra. It is handed back to the caller with its position, and its
    * package id and user id are used to report it read.
    */
   private Conversation.MsgItem item ; 
   
   private int position;
   // 计时器
   private TimeCount time ; 
   
   private String url = "" ;
    
   private int mDlgType = DLG_SHOW_TYPE_NORMAL;
    
   String userId = "" ;
   
   String sendTime = "" ;
   
   /**
    * Set true only by onLoadingComplete. It gates the burn-mode back handling, so backing out
    * before the full image loads just closes the screen normally.
    */
   private boolean isOriginalPicLoadSucess = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.image_browser);
        initData();
        setListeners();
    }
    
    
   @Override
	public void onBackPressed() {
	   if(DLG_SHOW_TYPE_BURN_TIMER == mDlgType && isOriginalPicLoadSucess) {
		   Intent intent = new Intent() ;
			intent.putExtra("positon", position);
			intent.putExtra("item", item);
			// Cancelled first so that the timer's onFinish does not also fire and finish the
			// activity again.
			if (time != null) {
				time.cancel();
			}
			if (item != null && !TextUtils.isEmpty(item.getPackageId())
					&& !TextUtils.isEmpty(item.userId)) {
				// Sends the read notice again, after the one onLoadingComplete already sent.
				VICMessageUtil.notifyMsgRead(item.getPackageId(), item.userId);
			}
			setResult(RESULT_OK , intent);
			finish();
	   } else super.onBackPressed();
		
	}



	private void setListeners() {
        mImageView.setOnLongClickListener(new View.OnLongClickListener() {
            
            @Override
            @SuppressLint("NewApi")
            public boolean onLongClick(View v) {
                showDialog() ;
                // Returning false leaves the long press unconsumed.
                return false;
            }
        });
    }


    private void showDialog() {
       // Burn-timer mode shows no menu at all.
       if(mDlgType != DLG_SHOW_TYPE_BURN_TIMER){
           String[] choiceItems = null;
           if (mDlgType == DLG_SHOW_TYPE_NORMAL) {
               choiceItems = new String[]{getString(R.string.collection),
                       getString(R.string.msg_private_space),
                       getString(R.string.save_to_phone)};
           } else {
               // Private mode lists a single choice. The else branches in onFirstChose and
               // onSecondChose save the image in that mode.
               choiceItems = new String[]{getString(R.string.save_to_phone)};
           }

           CustomDialogFragment mDialogFragment = CustomDialogFragment.getInstance(choiceItems,
                   CustomDialogFragment.DialogType.TYPE_MUTI_CHOICE);
           mDialogFragment.setmChoiceListener(new CustomDialogFragment.DialogChoiceListener(){

               @Override
               public void onThridChose() {
                   // The third choice exists only in normal mode, and it saves the image.
                   IOUtils.savaImageLocalStorage(url);
               }

               @Override
               public void onSecondChose() {
                   if(mDlgType == DLG_SHOW_TYPE_NORMAL){
                       // These checks only rule out null and empty values. A non-numeric sendTime
                       // would make Long.parseLong throw.
                       if(userId !=null && !TextUtils.isEmpty(userId) && sendTime !=null && !TextUtils.isEmpty(sendTime)){
                           // The second choice collects with the final flag true, and the first
                           // choice with false.
                           CollectionMessageManager.collectImage(url, Long.parseLong(sendTime), userId, CollectionMessage.CollectionSource.OTHER, true);
                       }
                   } else IOUtils.savaImageLocalStorage(url);

               }

               @Override
               public void onFirstChose() {
                   if(mDlgType == DLG_SHOW_TYPE_NORMAL){
                       if(userId !=null && !TextUtils.isEmpty(userId) && sendTime !=null && !TextUtils.isEmpty(sendTime)){
                           CollectionMessageManager.collectImage(url, Long.parseLong(sendTime), userId, CollectionMessage.CollectionSource.OTHER, false);
                       }
                   } else IOUtils.savaImageLocalStorage(url);

               }
           });

           mDialogFragment.show(getSupportFragmentManager(),"");
       }
    }


	private void initData() {
		burn_time_tv = (TextView)findViewById(R.id.burn_time_tv);
		item = new Conversation.MsgItem() ;
		Bundle buddle = getIntent().getExtras() ;
		item = (Conversation.MsgItem) buddle.get("item");
		// Read under the key positon, the same spelling used in the extras returned on finish.
		position = buddle.getInt("positon");
        Drawable drawable = null;
        if(buddle != null){
            String content = buddle.getString(KEY_RES_DATA);
            url = buddle.getString(KEY_RES_URI);
            // Decodes the Base64 thumbnail. With no data extra, drawable stays null.
            drawable = getDrawable(content);
        }

        if(null !=drawable){
            mImageView.setImageDrawable(drawable);
        }
		if(!TextUtils.isEmpty(url)){
			// The path is URL-decoded before loading. The thumbnail doubles as the loading image
			// and the failure image.
			url = Uri.decode(url);
			DisplayImageOptions options = new DisplayImageOptions.Builder()
					.showImageOnLoading(drawable)
					.showImageOnFail(drawable)
					.considerExifParams(true)
					.cacheOnDisc(true)
					.imageScaleType(ImageScaleType.EXACTLY)
					.build();

			// This activity is the listener, so the callbacks below drive the spinner, the read
			// notice and the countdown.
			ImageLoader.getInstance().displayImage(url, mImageView,  options,this);
		}
		// Defaults to normal when the extra is absent. Only normal mode reads userId and sendTime,
		// which the collect choices need.
		mDlgType = getIntent().getIntExtra(KEY_DLG_TYPE, DLG_SHOW_TYPE_NORMAL);
        if(DLG_SHOW_TYPE_NORMAL == mDlgType){
            userId =getIntent().getStringExtra(KEY_USER_ID);
            sendTime = getIntent().getStringExtra(KEY_SEND_TIME);
        }
	   if(DLG_SHOW_TYPE_BURN_TIMER == mDlgType){
		   timerViewContainer.setVisibility(View.VISIBLE);
	   }
	   else{
		   timerViewContainer.setVisibility(View.GONE);
	   }
	}

    /**
     * Returns null for null or empty content. Otherwise it Base64-decodes the text, decodes the
     * bytes as a bitmap and wraps it in a drawable.
     */
    private Drawable getDrawable(String content) {
        BitmapDrawable drawable = null;
        if(TextUtils.isEmpty(content)){
            return drawable;
        }

        byte[] bitmapBytes = Base64.decode(content, Base64.DEFAULT);
        Bitmap bitmap = BitmapFactory.decodeByteArray(bitmapBytes, 0, bitmapBytes.length);
        drawable = new BitmapDrawable(bitmap);
        return drawable;
    }

    @Override
	public void onLoadingStarted(String imageUri, View view) {
		mLoading.setVisibility(View.VISIBLE);
	}

	@Override
	public void onLoadingFailed(String imageUri, View view,
			FailReason failReason) {
		// A failed load leaves the flag false, so back behaves normally and no countdown starts.
		isOriginalPicLoadSucess = false;
		String message = getString(R.string.toast_load_picture_failure);  
		Toast.makeText(this,message,Toast.LENGTH_SHORT).show();
        mLoading.setVisibility(View.GONE);
	}

	@Override
	public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
		// Only a completed full-size load starts the burn countdown and sends the read notice. A
		// failed or cancelled load leaves the message unread.
		isOriginalPicLoadSucess = true;
		mLoading.setVisibility(View.GONE);
		if(DLG_SHOW_TYPE_BURN_TIMER == mDlgType){
			setCountDownStatus();
		}
		if (item != null && !TextUtils.isEmpty(item.getPackageId())
				&& !TextUtils.isEmpty(item.userId)) {
			VICMessageUtil.notifyMsgRead(item.getPackageId(), item.userId);
		}
	}

	@Override
	public void onLoadingCancelled(String imageUri, View view) {
		isOriginalPicLoadSucess = false;
	}
	
	private void setCountDownStatus() {
		// Guarded so that a repeated completion does not start a second timer.
		if (time == null) {
			if (time == null) {
				// 18000 ms in 1000 ms steps gives an 18-second countdown that ticks about once a
				// second.
				time = new TimeCount(18000, 1000);
			}
			time.start();
		}
	}

	@Override
	protected void onDestroy() {
		// Cancelling here stops a pending onFinish from setting a result and finishing after the
		// activity is destroyed.
		if (time != null) {
			time.cancel();
		}
		super.onDestroy();
	}

	/**
	 * 阅后即焚计时
	 * @param millisInFuture 还剩多长时间
	 * @param countDownInterval 步长（多久更新一次）
	 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 第一个参数 总的时长，第二个参数 每隔多长时间 更新一次
		}
		// 计时完
		@Override
		public void onFinish() {
			// Gives the same result as a burn-mode back press: the position under positon and the
			// item, with RESULT_OK.
			Intent intent = new Intent();
			intent.putExtra("positon", position);
			intent.putExtra("item", item);
			setResult(RESULT_OK, intent);
			finish();
		}
		// 计时中
		@Override
		public void onTick(long millisUntilFinished) {
			// Shows whole seconds left, and below 10 the text is rewritten with a leading zero.
			// For example, 12000 ms gives 12000/1000 = 12 and 00:12, while 9500 ms gives 9 and
			// 00:09.
			burn_time_tv.setText("00:"
					+ String.valueOf(millisUntilFinished / 1000));
			if(millisUntilFinished/1000 < 10){
				burn_time_tv.setText("00:0"
						+ String.valueOf(millisUntilFinished/1000));
			}
		}
	}
}
