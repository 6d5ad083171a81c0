/*
 * Plays recorded voice clips for chat rows through one shared static MediaManager and sizes a
 * clip's bubble by its length. Each row's speaker icon switches between a static image and an
 * animation. playRecord keeps the last started row's position, view, animation and side in the
 * MediaManager, so a later call can stop it, restore its icon, and either switch to another clip
 * or just stop. An optional proximity sensor manager, set through setSensorManager, is enabled
 * when playback starts and disabled when a clip finishes.
 */
package com.alrerex.mobile.util;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alrerex.mobile.R;
import com.alrerex.mobile.common.GlobalVar;
import com.alrerex.mobile.common.LxLog;

public class AlrerexCoreUiHelper {
    
    private static MediaManager sMediaManager = new MediaManager(false);
    private static ProximitySensorManager mProximitySensorManager;
    
    /**
     * isFriend picks the friend or own animation and stopped icon. currentPostion identifies the
     * row; a second call with the same position stops playback instead of restarting it.
     */
    public static void playRecord(final Context context,final String recordFilePath, final ImageView recordPlayView, final boolean isFriend, final int currentPostion) {
	   
		final int temResId ; 
		final AnimationDrawable mChatBroadcastMeAnimation = (AnimationDrawable) context.getResources().getDrawable(R.drawable.chat_broadcast_me);
		final AnimationDrawable mChatBroadcastFriendAnimation = (AnimationDrawable) context.getResources().getDrawable(R.drawable.chat_broadcast_friend);
		if(isFriend){
		    temResId = R.drawable.lx_icon_broadcast0;
		}else{
		    temResId = R.drawable.lx_icon_voice_green;
		}
		final AnimationDrawable temAnimation = isFriend ? mChatBroadcastFriendAnimation : mChatBroadcastMeAnimation;
		final AnimationDrawable drawable = temAnimation;
		final int stoppedResId = temResId;
		// When a clip is playing, canRecordPlay is cleared whether or not a new clip starts.
		if (sMediaManager.isPlaying()) {
			LxLog.d("info", "在播放，停止播放");
			sMediaManager.stopSound();
			GlobalVar.canRecordPlay = false;
			// A different row was tapped: start its clip and return the previously playing row's
			// icon to the static image for that row's side.
			if(sMediaManager.getPrePostion() != currentPostion){
			    boolean result = sMediaManager.playSound(recordFilePath,context);
			    if(sMediaManager.getPreImageView() !=null){
			        sMediaManager.getPreImageView().setImageResource(sMediaManager.isFriend() ? R.drawable.lx_icon_broadcast0 : R.drawable.lx_icon_voice_green);
			    }
				if(result){
					if(mProximitySensorManager != null){
						mProximitySensorManager.enable();
						LxLog.d("info", "打开距离感应器");
					}
					recordPlayView.setImageDrawable(temAnimation);
					temAnimation.start();
					sMediaManager.setPreAnimationDrawble(temAnimation);
					// Previous-row state is updated only on success, so a failed start leaves it
					// pointing at the row that was just stopped.
					sMediaManager.setPrePostion(currentPostion);
					sMediaManager.setPreImageView(recordPlayView);
					sMediaManager.setFriend(isFriend);
				}else{
				    recordPlayView.setImageResource(temResId);
				}
			}else{
				// The same row was tapped again, so playback stays stopped and the remembered row
				// is cleared, with -1 marking no row.
				recordPlayView.setImageResource(temResId);
				sMediaManager.setPreAnimationDrawble(null);
				sMediaManager.setPrePostion(-1);
				sMediaManager.setPreImageView(null);
				sMediaManager.setFriend(false);
			}
		} else {
			
			LxLog.d("info", "没播放，开始播放");
			// State is recorded before playSound here, so it names this row even if the start
			// fails.
			sMediaManager.setPreAnimationDrawble(temAnimation);
			sMediaManager.setPrePostion(currentPostion);
			sMediaManager.setPreImageView(recordPlayView);
			sMediaManager.setFriend(isFriend);
			boolean result = sMediaManager.playSound(recordFilePath,context);
			Log.i("info", "result:"+result);
			if(result){
				if(mProximitySensorManager != null){
					LxLog.d("info", "播放结果result:"+ result);
					LxLog.d("info", "没有播放：打开距离感应器");
					mProximitySensorManager.enable();
				}
				recordPlayView.setImageDrawable(temAnimation);
				temAnimation.start();
			}else{
				recordPlayView.setImageResource(temResId);
			}
			
			
		}
		// Registered on every call with this call's animation, view and stopped icon captured, so
		// the finish callback resets the row this call started.
		sMediaManager.setOnPalyFinishListener(new MediaManager.OnPalyFinishListener() {
			
			@Override
			public void onFinish(MediaPlayer mp) {
				if (drawable != null ){
					drawable.stop();
					
					recordPlayView.setImageResource(stoppedResId);
					
					// canRecordPlay is cleared and the sensor is turned off only when a sensor
					// manager has been registered.
					if(mProximitySensorManager != null){
						GlobalVar.canRecordPlay = false;
						mProximitySensorManager.disable(true);
						LxLog.d("info", "关闭距离感应器");
					}
				}
					
			}
		});
	}
    
    /**
     * 停止播放录音.
     */
    public static void stopRecord() {
        
        if (sMediaManager != null)
            sMediaManager.stopSound();
    }
    
    public static void fitRecordLength(Context context, String recordInfo, TextView timeView, View recordView) {
        
        // Any null argument leaves the views unchanged.
        if (recordInfo == null || timeView == null || recordView == null)
            return;
        String[] sepInfos = splitResourceInfo(recordInfo);
        if (isValidSplittedResourceInfo(sepInfos)) {
            timeView.setText(sepInfos[1]);
            // recordInfo has the form resource|time:duration; the duration part is shown as text
            // and converted to seconds for sizing.
            long recordTime = TimeRender.getSencond(sepInfos[1]);
            int width = AlrerexUtil.getScreenResolutionWidth(context);
            ViewGroup.LayoutParams lp = recordView.getLayoutParams();
            if (lp == null) {
                lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
            // Integer math, multiplying first. On a 720-pixel-wide screen a 15-second clip falls
            // in the 11-to-20 band and gets 720 * 1 / 3 = 240 pixels; 31 seconds or more gets 540.
            if (recordTime < 11) {
                lp.width = width * 1 / 4;
            } else if (recordTime < 21) {
                lp.width = width * 1 / 3;
            } else if (recordTime < 31) {
                lp.width = width * 1 / 2;
            } else {
                lp.width = width * 3 / 4;
            }
            recordView.setLayoutParams(lp);
        }
    }
    
    public static String[] splitResourceInfo(String resInfo) {
        
        // The pipe is escaped because split takes a regex. "a|time:5" gives two parts; a string
        // without the marker gives one.
        return resInfo == null ? null : resInfo.split("\\|time:");
    }
    
    public static boolean isValidSplittedResourceInfo(String[] resInfos) {
        
        // Exactly two parts are required, so the check fails on a repeated marker, or on an empty
        // duration that split drops as a trailing empty string.
        return resInfos != null && resInfos.length==2;
    }

	/**
	 * Passing null turns off sensor handling: playRecord then neither enables the sensor nor, on
	 * finish, clears canRecordPlay.
	 */
	public static void setSensorManager(ProximitySensorManager mProximitySensorManager) {
		AlrerexCoreUiHelper.mProximitySensorManager = mProximitySensorManager;
	}

	public static ProximitySensorManager getmProximitySensorManager() {
		return mProximitySensorManager;
	}

	public static MediaManager getsMediaManager() {
		return sMediaManager;
	}
}
