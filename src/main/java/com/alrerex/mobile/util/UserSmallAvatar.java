/*
 * Picks and loads small avatar images with Universal Image Loader. A given URL is shown directly.
 * Otherwise the friend is looked up in the local database and shown through
 * IOUtils.getSmallAvatar, or the default drawable is shown when no record exists. For the
 * logged-in user, the stored small, middle and full avatars are tried in that order, skipping
 * empty values and the literal text null.
 */
package com.alrerex.mobile.util;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;

import com.alrerex.mobile.Application;
import com.alrerex.mobile.R;
import com.alrerex.mobile.dataprovider.entity.FriendResultVO;
import com.alrerex.mobile.dataprovider.storage.db.dao.DaoFactory;
import com.nostra13.universalimageloader.core.ImageLoader;

public class UserSmallAvatar {
    public static void setUserAvatar(ImageView imgAvatar, String smallAvatarUrl, String userId) {
        if (!TextUtils.isEmpty(smallAvatarUrl)) {
            ImageLoader.getInstance().displayImage(smallAvatarUrl,
    				imgAvatar, AlrerexUtil.getDisplayOptionsForSmallIcon());
		} else {
			FriendResultVO.FriendVO vo = DaoFactory.getFriendDao().getFriendInfo(userId);
			setUserAvatarIv(imgAvatar, vo);
		}
	}

	public static void setUserAvatarIv(ImageView imgAvatar, FriendResultVO.FriendVO mFriendVO) {
		if (mFriendVO == null) {
			imgAvatar.setImageResource(R.drawable.default_avatar_small);
		} else {
			setUserSmallAvatar(imgAvatar, mFriendVO);
		}
	}

    /**
     * Returns an empty string for a null or empty id, or when the logged-in user has no usable
     * stored avatar. Other users' avatars come from the friend table.
     */
    public static String getUserSmallAvatar(String userId) {
        String smallAvatar = "";
        if (userId != null && !TextUtils.isEmpty(userId)) {
			if (userId.equals(UserInfoUtil.getUserId(Application.getContext()))) {
				if (!TextUtils.isEmpty(UserInfoUtil.getSmallvatar(Application.getContext()))
						&& !"null".equals(UserInfoUtil.getSmallvatar(Application.getContext()))) {
					smallAvatar = UserInfoUtil.getSmallvatar(Application.getContext());
				} else if (!TextUtils.isEmpty(UserInfoUtil.getMiddleAvatar(Application.getContext()))
						&& !"null".equals(UserInfoUtil.getMiddleAvatar(Application.getContext()))) {
					smallAvatar = UserInfoUtil.getMiddleAvatar(Application.getContext());
				} else if (!TextUtils.isEmpty(UserInfoUtil.getAvatar(Application.getContext()))
						&& !"null".equals(UserInfoUtil.getAvatar(Application.getContext()))) {
					smallAvatar = UserInfoUtil.getAvatar(Application.getContext());
				}
			} else {
				smallAvatar = DaoFactory.getFriendDao().getFriendSmallAvatarByUid(userId);
			}

		}
		return smallAvatar;
	}

	public static void setOwnerAvatar(Context context, ImageView imgAvatar) {
		String small = UserInfoUtil.getSmallvatar(context);
		String middle = UserInfoUtil.getMiddleAvatar(context);
		String big = UserInfoUtil.getAvatar(context);
		String url = "";

		if (!TextUtils.isEmpty(small) && !"null".equals(small)) {
			url = small;
		} else if (!TextUtils.isEmpty(middle) && !"null".equals(middle)) {
			url = middle;
		} else if (!TextUtils.isEmpty(big) && !"null".equals(big)) {
			url = big;
		}
		// If none of the three is usable, url stays empty and is still passed to the loader.
		ImageLoader.getInstance().displayImage(url, imgAvatar, AlrerexUtil.getDisplayOptionsForSmallIcon());
	}

	public static void setUserSmallAvatar(ImageView imgAvatar, FriendResultVO.FriendVO mFriendVO) {
		if (mFriendVO != null) {
			String url = IOUtils.getSmallAvatar(mFriendVO);
			ImageLoader.getInstance().displayImage(url, imgAvatar, AlrerexUtil.getDisplayOptionsForSmallIcon());
		}
	}
}
