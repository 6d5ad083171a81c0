/*
 * Menu of share targets for one ShareObject: club, community, friend or favorites. The object is
 * read from the launching intent by ShareTools. If the object is null, only an error toast is
 * shown and no option has a listener. Each target is started for a result with the object
 * attached, and RESULT_OK from any of them closes this menu as well.
 */
package com.alrerex.mobile.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alrerex.mobile.R;
import com.alrerex.mobile.common.GloableConfig;
import com.alrerex.mobile.common.GlobalVar;
import com.alrerex.mobile.dataprovider.entity.ShareObject;
import com.alrerex.mobile.util.ShareTools;

import roboguice.inject.InjectView;

public class ShareListActivity extends LxBaseFragmentActivity implements View.OnClickListener {
	/**
	 * The four request codes let onActivityResult tell the targets apart.
	 */
	private static final int REQUEST_CLUB = 11;//选择分享到群
	private static final int REQUEST_FRIEND = 12;//选择分享到好友
	private static final int REQUEST_FAVORITES = 13;//选择收藏
	private static final int REQUEST_COMMUNITY = 14;// 选择分享到社区
	@InjectView(R.id.choice_share_toclub)
	LinearLayout share_toclub;
	
	@InjectView(R.id.choice_share_tofriend)
	LinearLayout share_tofriend;
	
	@InjectView(R.id.choice_share_tofavorites)
	LinearLayout share_tofavorites;
	
	@InjectView(R.id.choice_share_cancle)
	TextView choice_share_cancle;
	
	@InjectView(R.id.choice_share_toclub_image)
	Button share_toclub_image;
	
	@InjectView(R.id.choice_share_tocommunity)
	LinearLayout share_tocommunity;
	
	@InjectView(R.id.choice_share_tocommunity_image)
	Button share_tocommunity_image;
	
	@InjectView(R.id.choice_share_tofavorites_image)
	Button share_tofavorites_image;
	
	@InjectView(R.id.choice_share_tofriend_image)
	Button share_tofriend_image;
	
	private ShareObject object;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registers this activity with GloableConfig's publish-activity container.
		GloableConfig.addPublishActivity(this);//加入到容器
		setContentView(R.layout.choice_share);
		object = ShareTools.getShareObject(this, getIntent());
		if (object != null)
		{
			share_toclub.setOnClickListener(this);
			share_tocommunity.setOnClickListener(this);
			share_tofavorites.setOnClickListener(this);
			share_tofriend.setOnClickListener(this);
			choice_share_cancle.setOnClickListener(this);
			
			//图标按钮同样响应点击
			share_tocommunity_image.setOnClickListener(this);
			share_toclub_image.setOnClickListener(this);
			share_tofavorites_image.setOnClickListener(this);
			share_tofriend_image.setOnClickListener(this);
		}
		else
		{
			Toast.makeText(this, getString(R.string.ShareListActivity_parameter_error), Toast.LENGTH_LONG).show();
	
		}
	}


	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Club and friend both open ChoiceFriendShareActivity, told apart by "sharetofriend"
		// (false vs true); only the club branch also sets LIST_TYPE to 1.
		if (id == R.id.choice_share_toclub_image || id == R.id.choice_share_toclub)
		{
			Intent intent = new Intent(this,ChoiceFriendShareActivity.class);
			intent.putExtra(GlobalVar.SHARE_OBJ_KEY, object);
			intent.putExtra("sharetofriend", false);
			intent.putExtra(GlobalVar.LIST_TYPE, 1);
			startActivityForResult(intent, REQUEST_CLUB);
		}
		else if (id == R.id.choice_share_tocommunity || id == R.id.choice_share_tocommunity_image)
		{
			enterChatView(PublishNewsActivity.class,REQUEST_COMMUNITY);
		}
		else if (id == R.id.choice_share_tofriend || id == R.id.choice_share_tofriend_image)
		{
			Intent intent2 = new Intent(this,ChoiceFriendShareActivity.class);
			intent2.putExtra(GlobalVar.SHARE_OBJ_KEY, object);
			intent2.putExtra("sharetofriend", true);
			startActivityForResult(intent2,REQUEST_FRIEND);
		}
		else if (id == R.id.choice_share_tofavorites || id == R.id.choice_share_tofavorites_image)
		{
			enterChatView(FavoriteActivity.class, REQUEST_FAVORITES);
		}
		else if (id == R.id.choice_share_cancle)
		{
			finish();
		}
	}
	
	/**
	 * Used by the community and favorites options, which need only the share object as an extra.
	 */
	public void enterChatView(Class<?> cs, int requestcode)
	{
		Intent intent = new Intent(this,cs);
		intent.putExtra(GlobalVar.SHARE_OBJ_KEY, object);
		startActivityForResult(intent, requestcode);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any other result code, such as a cancel, keeps the menu open so the user can pick
		// another target.
		if (resultCode == RESULT_OK)
		{
			if (requestCode == REQUEST_CLUB)
			{
				finish();
			} 
			else 
				if(requestCode == REQUEST_FRIEND)
			{
				finish();
			}
			else if (requestCode == REQUEST_COMMUNITY)
			{
				finish();
			}
			else if (requestCode == REQUEST_FAVORITES)
			{
				finish();
			}
		}
	}
	


	@Override 
	protected void onDestroy() { 
		if( object != null ) 
			object = null; 
		super.onDestroy(); 
	} 
	
	@Override
	public void onBackPressed() {
		finish();
		super.onBackPressed();
	}
}
