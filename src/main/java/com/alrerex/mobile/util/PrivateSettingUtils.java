/*
 * Static helpers for the private-space chat feature. Two flags, the new-message red dot and
 * whether the user has entered the private space, live in one SharedPreferences instance that is
 * loaded from the application context when the class loads, and each setter commits synchronously.
 * The password check sends the user id, VIC id and typed password to the verifyVicPW network API
 * and reports back through the login activity's listener. The other helpers match an account
 * against the logged-in user's identifiers, size voice-message bubbles by clip length, and scale
 * or clip chat images into bounds taken from dimension resources.
 */
package com.alrerex.mobile.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.alrerex.mobile.Application;
import com.alrerex.mobile.R;
import com.alrerex.mobile.activity.LoginPrivateSpaceActivity;
import com.alrerex.mobile.activity.PrivateSpaceActivity;
import com.alrerex.mobile.dataprovider.WhisperDataPrivoder;
import com.alrerex.mobile.dataprovider.entity.FriendResultVO;
import com.alrerex.mobile.dataprovider.entity.RequestParams;
import com.alrerex.mobile.dataprovider.entity.ResponseResult;
import com.alrerex.mobile.dataprovider.network.ResponseListener;

public class PrivateSettingUtils {
	public static final String ACTION = "action";
	public static final String FRD_ID = "frd_id";
	public static final String HAS_NEW_MSG = "hasNewMsg";
	public static final String IS_LANDED_PRI_SPACE = "isLanded";
	public static final int ACTION_DO_ENTER_CHAT = 13;
	/**
	 * Row type for incoming messages: setVoiceLayoutWidth left-aligns bubbles of this type and
	 * right-aligns bubbles of every other type.
	 */
	private final static int ITEM_VIEW_TYPE_IN = 1;

	private static SharedPreferences mPreferences = UserInfoUtil
			.getSharedPreferences(Application.getContext());;

	/**
	 * 根据参数判断是否为当前登录用户
	 */
	public static boolean isTheCurrentUser(String account, Context mContext) {
		// Returns true only for a non-empty account that equals one of the four stored
		// identifiers: mail, VIC id, phone number or user id.
		String email = UserInfoUtil.getUserMail(mContext);
		String userVicId = UserInfoUtil.getVICid(mContext);
		String phoneNum = UserInfoUtil.getTelNum(mContext);
		String userId = UserInfoUtil.getUserId(mContext);
		return (!TextUtils.isEmpty(account) && (account.equals(email) || account
				.equals(userVicId) || account.equals(phoneNum) || account
				.equals(userId)));
	}

	/**
	 * 进入私享空间
	 */
	public static void intoPriShareZoon(Activity mContext) {
		Intent mIntent = new Intent(mContext, PrivateSpaceActivity.class);
		mContext.startActivity(mIntent);
	}

	/**
	 * 验证私享空间密码
	 */
	public static void verifyVicPwd(Context mContext, String vicPwd,
			final LoginPrivateSpaceActivity.VerifyVicAccountListener mVerifyVicAccountListener,
			final View loadView) {
		RequestParams mParams = new RequestParams(mContext);
		mParams.put("v", "2.2");
		mParams.put("uid", UserInfoUtil.getUserId(mContext));
		mParams.put("vicid", UserInfoUtil.getVICid(mContext));
		mParams.put("password", vicPwd);

		// Status 2000 counts as success. Any other status reports false and then passes the status
		// code as text to onVerifyFailed. A transport failure calls only onVerifyFailed with its
		// message and never onVerifyResponse. The loading view is hidden before the listener is
		// called on every path.
		WhisperDataPrivoder.executeNetworkApi("verifyVicPW", mParams, new ResponseListener() {

			@Override
			public void onResponse(ResponseResult result) {
				loadView.setVisibility(View.GONE);
				if (result.status == 2000) {
					mVerifyVicAccountListener.onVerifyResponse(true);
				} else {
					mVerifyVicAccountListener.onVerifyResponse(false);
					mVerifyVicAccountListener.onVerifyFailed(String.valueOf(result.status));
				}
			}
			
			@Override
			public void onFailure(int statusCode, final String detailMessage) {
				loadView.setVisibility(View.GONE);
				mVerifyVicAccountListener.onVerifyFailed(detailMessage);
			}
		});
	}

	public static void setVoiceLayoutWidth(Context mContext, long recordTime,
			View voiceLayout, int type) {
		// Bubble width is recordTime/60 of the span between a tenth and two-thirds of the screen
		// width. On a 1080 px screen maxwidth is 720 and minwidth is 72, so a 30 s clip gets 648 ×
		// 30 / 60 = 324 px. Clips of 16 s or less wrap their content instead.
		int screen_width = AlrerexUtil.getScreenResolutionWidth(mContext);
		int maxwidth = (screen_width * 2 / 3);
		int minwidth = (maxwidth * 1 / 10);
		int reminderW = maxwidth - minwidth;

		int width = (int) (reminderW * recordTime / 60);

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				recordTime <= 16 ? LinearLayout.LayoutParams.WRAP_CONTENT : width,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		if (type == ITEM_VIEW_TYPE_IN) {
			params.gravity = Gravity.LEFT;
		} else {
			params.gravity = Gravity.RIGHT;
		}
		voiceLayout.setLayoutParams(params);
	}

	/**
	 * 判断当前会话是否为私聊
	 *
	 */
	public static boolean isFrdPrivate(FriendResultVO.FriendVO mFriendVO) {
		if (mFriendVO == null) {
			return false;
		}
		// Any positive privatefriend value marks the friend as private. A null friend counts as
		// not private.
		if (mFriendVO.getPrivatefriend() > 0) {
			return true;
		}
		return false;
	}

	/**
	 * 判断是否显示新消息的小红点
	 *
	 */
	public static boolean isShowNewMsgIv(Context mContext) {
		return mPreferences.getBoolean(HAS_NEW_MSG, false);
	}

	/**
	 * 设置是否显示新消息的小红点
	 *
	 */
	public static void setNewMsgIvVisible(boolean showRedPoint) {
		// commit() writes synchronously, so a later isShowNewMsgIv read sees the new value.
		mPreferences.edit().putBoolean(HAS_NEW_MSG, showRedPoint).commit();
	}

	public static void setIsPriSpaceLanded(boolean isLanded) {
		mPreferences.edit().putBoolean(IS_LANDED_PRI_SPACE, isLanded).commit();
	}

	public static boolean getPriSpaceIsLanded() {
		return mPreferences.getBoolean(IS_LANDED_PRI_SPACE, false);
	}

	/**
	 * 将图片缩放、裁剪到聊天内容的尺寸范围内
	 *
	 */
	public static Bitmap scaleBitmap(Bitmap bitmap)
	{
		//将Bitmap缩放到聊天内容的最小/最大尺寸范围内，太大占用内存
		int minwidth = Application.getContext().getResources().getDimensionPixelSize(R.dimen.chat_content_min_width);
		// Images already strictly inside both ranges come back unchanged. Otherwise the width is
		// first raised to the minimum or lowered to the maximum, keeping the aspect ratio. An
		// image that is still too short is then stretched to the minimum height and clipped to the
		// maximum width, keeping its left part. Any excess height is cut off, keeping the top.
		int minHeght = Application.getContext().getResources().getDimensionPixelSize(R.dimen.chat_content_min_height);
		int maxHeight = Application.getContext().getResources().getDimensionPixelSize(R.dimen.chat_content_max_height);
		int maxWidth = Application.getContext().getResources().getDimensionPixelSize(R.dimen.chat_content_max_width);

		int width = bitmap.getWidth();
		int height = bitmap.getHeight();

		// Example with bounds of 100–200 px wide and 100–300 px high: a 50×40 image scales to
		// 100×80. Because it is still under 100 high, it scales again to 125×100, which fits and
		// is returned.
		if (width <= minwidth || width >= maxWidth || height <= minHeght || height >= maxHeight) {
			int scaleWidth;
			int scaleHeight;
			if (width < minwidth) {
				scaleWidth = minwidth;
				scaleHeight = (int) (((float) minwidth/width)*height);
			}
			else if (width > maxWidth)
			{
				scaleWidth = maxWidth;
				scaleHeight = (int) (((float) maxWidth / width) * height);
			}
			else{
				scaleWidth = width;
				scaleHeight = height;
			}

			if (width != scaleWidth) {
				Bitmap temBitmap = Bitmap.createScaledBitmap(bitmap, scaleWidth, scaleHeight, false);
				// Each step recycles the bitmap it replaces, including the caller's original, so
				// callers must use only the returned bitmap.
				bitmap.recycle();
				bitmap = temBitmap;
			}

			if (bitmap.getHeight() < minHeght) {
				scaleHeight = minHeght;
				scaleWidth = (int) (((float) bitmap.getWidth()/ bitmap.getHeight())*minHeght);
				Bitmap temBitmap = Bitmap.createScaledBitmap(bitmap, scaleWidth, scaleHeight, false);
				bitmap.recycle();
				bitmap = temBitmap;

				if (bitmap.getWidth() > maxWidth)
				{
					Bitmap bitmapTemClip = Bitmap.createBitmap(bitmap, 0, 0, maxWidth, bitmap.getHeight());
					bitmap.recycle();
					bitmap = bitmapTemClip;
				}
			}

			if (bitmap.getHeight() > maxHeight) {
				Bitmap bitmapTemClip = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), maxHeight);
				bitmap.recycle();
				bitmap = bitmapTemClip;
			}

		}
		return bitmap;
	}

}
