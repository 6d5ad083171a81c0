/*
 * Confirmation screen for sharing to one friend, using the FriendVO and ShareObject passed as
 * intent extras. It shows the friend's avatar and nickname. OK opens the chat with the share
 * object attached, returns RESULT_OK and closes. Cancel closes with no result set.
 */
package com.alrerex.mobile.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alrerex.mobile.R;
import com.alrerex.mobile.common.GlobalVar;
import com.alrerex.mobile.dataprovider.entity.FriendResultVO;
import com.alrerex.mobile.dataprovider.entity.ShareObject;
import com.alrerex.mobile.util.PrivateSettingUtils;
import com.alrerex.mobile.util.UserSmallAvatar;

import roboguice.inject.InjectView;

public class ShareFriendPromptActivity extends LxBaseFragmentActivity {
	
	@InjectView(R.id.choice_share_tofriend_prompt_image)
	ImageView prompt_image;
	
	@InjectView(R.id.choice_share_tofriend_prompt_name)
	TextView prompt_name;
	
	@InjectView(R.id.choice_share_tofriend_prompt_ok)
	TextView prompt_ok;
	
	@InjectView(R.id.choice_share_tofriend_prompt_cancel)
	TextView prompt_cancel;
	
	ShareObject object;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.choice_share_tofriend_prompt);
		
		final FriendResultVO.FriendVO friendVO = (FriendResultVO.FriendVO) getIntent().getSerializableExtra("frienduser");
		object = (ShareObject)getIntent().getSerializableExtra(GlobalVar.SHARE_OBJ_KEY);
		// The default avatar is shown first so the view is not empty while UserSmallAvatar sets
		// the real picture.
		prompt_image.setImageResource(R.drawable.default_avatar_small);
		UserSmallAvatar.setUserSmallAvatar(prompt_image, friendVO);
		prompt_name.setText(friendVO.getNickname());
		
		prompt_ok.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				enterFriendChatView(friendVO);
				// RESULT_OK tells the launching screen the share went ahead; cancel leaves the
				// default canceled result.
				setResult(RESULT_OK);
				finish();
				
			}
		});
		
		prompt_cancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();				
			}
		});
	}
	
	private void enterFriendChatView(FriendResultVO.FriendVO friendVO)
	{
		if (friendVO != null)
		{
			Intent intent = null;
			// Friends flagged private by PrivateSettingUtils go through LoginPrivateSpaceActivity
			// with the friend id; others open NewSingleChatActivity directly.
			if (PrivateSettingUtils.isFrdPrivate(friendVO)) {
				// 私密空间 的好友聊天行为
				intent = new Intent(this, LoginPrivateSpaceActivity.class);
				intent.putExtra("action", 13);
				intent.putExtra("frd_id", friendVO.getUserid());
			} else {
				intent = new Intent(this, NewSingleChatActivity.class);
			}
			
			// Both branches get the same user id, share object and nickname extras.
			intent.putExtra("fragment2userid", friendVO.getUserid());
			intent.putExtra(GlobalVar.SHARE_OBJ_KEY, object);
			intent.putExtra("friendusername", friendVO.getNickname());
			startActivity(intent);
		}
	}
}
