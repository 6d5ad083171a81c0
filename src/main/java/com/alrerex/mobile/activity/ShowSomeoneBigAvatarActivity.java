/*
 * Shows a friend's large avatar in a zoomable PhotoView, loaded by ImageLoader from the path
 * passed in the intent.
 */
package com.alrerex.mobile.activity;

import android.os.Bundle;

import com.alrerex.mobile.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import uk.co.senab.photoview.PhotoView;

/**
 * 显示好友头像大图
 */
public class ShowSomeoneBigAvatarActivity extends LxBaseActivity {
	public static String FRIEND_BIG_AVATAR = "friendBigAvatar";
	private PhotoView bigAvatarIv;
	private String bigAvatarPath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.someone_big_avatar_layout);
		// initView runs first because initData draws into bigAvatarIv.
		initView();
		initData();
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		bigAvatarPath = getIntent().getStringExtra(FRIEND_BIG_AVATAR);
		// Without the extra, a bundled default image is shown instead.
		if (bigAvatarPath != null) {
			ImageLoader.getInstance().displayImage(bigAvatarPath, bigAvatarIv);
		} else
		{
			bigAvatarIv.setImageResource(R.drawable.default_avatar_big);
		}
	}

	/**
	 * 初始化视图
	 */
	private void initView() {
		bigAvatarIv = (PhotoView) findViewById(R.id.someone_big_avatar_iv);

	}

}
