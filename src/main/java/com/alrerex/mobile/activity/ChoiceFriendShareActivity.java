/*
 * Lets the user pick where to send a shared object that arrives as an intent extra, showing either
 * a chat list or a group list depending on the boolean "sharetofriend" extra. Public helpers
 * launch a follow-up screen for result and pass it the same share object. When that screen reports
 * success, this activity sets RESULT_OK and finishes, so the success result travels back to
 * whoever opened it.
 */
package com.alrerex.mobile.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alrerex.mobile.R;
import com.alrerex.mobile.common.GlobalVar;
import com.alrerex.mobile.dataprovider.entity.FriendResultVO;
import com.alrerex.mobile.dataprovider.entity.ShareObject;
import com.alrerex.mobile.uicompoent.fragment.GroupFragment;

import roboguice.inject.InjectView;

public class ChoiceFriendShareActivity extends LxBaseFragmentActivity implements View.OnClickListener {
	private FragmentManager  fm;
	private Fragment fragment;
	@InjectView(R.id.top_title)TextView top_title;
 	@InjectView(R.id.top_left_view)LinearLayout top_left_view;
	@InjectView(R.id.top_right_view)LinearLayout top_right_view;
	public ShareObject object;
	boolean shareToChat;
	
	/**
	 * Request codes tell onActivityResult which follow-up screen has returned.
	 */
	private static final int REQUEST_SHARETOCLUB=1;
	private static final int REQUEST_SHARETOFRIEND=2;
	private static final int REQUEST_SHARETODIRECTORY=3;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.choice_friend_share_layout);
        top_right_view.setVisibility(View.GONE);
        object=(ShareObject) getIntent().getSerializableExtra(GlobalVar.SHARE_OBJ_KEY);
        fm=getSupportFragmentManager();
        FragmentTransaction trans=fm.beginTransaction();
		// If the extra is absent, shareToChat keeps its default of false, so the group list is
		// shown.
		if (getIntent().hasExtra("sharetofriend")) {
			shareToChat=getIntent().getBooleanExtra("sharetofriend", false);
		}
		if (shareToChat) {
			top_title.setText(getString(R.string.Choice_friend_share_choicefriend));
			fragment= new ShareChatListFragment(); 
			Bundle bundle=new Bundle();
			bundle.putInt(GlobalVar.LIST_TYPE, 1);
			fragment.setArguments(bundle);
			
		} else {
			top_title.setText(getString(R.string.Choice_friend_share_choiceclub));
			fragment= new GroupFragment();
			Bundle bundle=new Bundle();
			bundle.putInt(GlobalVar.LIST_TYPE, 1);
			fragment.setArguments(bundle);
		}
        // The chosen fragment goes into the layout container under the tag "fragment1".
        trans.add(R.id.choice_friend_share_fragment, fragment, "fragment1");
        trans.commit();
        top_left_view.setOnClickListener(this);
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_left_view:
			this.finish();
			break;
		  default:
              break;
		}
		
	}
	
	/**
	 * A null friend does nothing. Otherwise clazz is opened with the share object and the friend,
	 * and its result comes back under REQUEST_SHARETOFRIEND.
	 */
	public void enterFriendChatPromptView(FriendResultVO.FriendVO friendVO,Class<?> clazz)
	{
		if(friendVO!=null)
		{
			Intent intent = new Intent(this, clazz);
			intent.putExtra(GlobalVar.SHARE_OBJ_KEY, object);
			intent.putExtra("frienduser", friendVO);
			startActivityForResult(intent,REQUEST_SHARETOFRIEND); 
		}
		
	}
	/**
	 * Copies the current share object into an intent the caller builds; it is null when the
	 * opening intent carried no SHARE_OBJ_KEY extra.
	 */
	public void setShareObj(Intent intent)
	{
		intent.putExtra(GlobalVar.SHARE_OBJ_KEY, object);
	}
	/**
	 * Opens clazz with the share object, a fixed fragment_type value and a flag marking the call
	 * as coming from this chooser. The result comes back under REQUEST_SHARETODIRECTORY.
	 */
	public void enterChatFriendListView(Class<?> clazz)
	{ Intent intent = new Intent(this, clazz);
		intent.putExtra(GlobalVar.SHARE_OBJ_KEY, object);
		intent.putExtra("fragment_type", 289);
		intent.putExtra("isfromChoiceShareToFriend", true);
 		startActivityForResult(intent,REQUEST_SHARETODIRECTORY);
	 
	}
	

	@Override
	protected void onActivityResult(int requestCode,int resultCode,Intent data)
	{ super.onActivityResult(requestCode, resultCode, data);
	   
		// The club request signals success with the custom result code 1003 instead of RESULT_OK.
		// This check is separate from the RESULT_OK block below.
		if(requestCode == REQUEST_SHARETOCLUB&&resultCode==1003)
		{ setResult(RESULT_OK);
			finish();
		}
		
	    // For the friend and directory requests, RESULT_OK is passed on unchanged and this screen
	    // closes too, so a finished share closes the whole chain.
	    if(resultCode==RESULT_OK){
			if(requestCode == REQUEST_SHARETOFRIEND)
			{ 
				setResult(RESULT_OK);
				finish();
			}
			else  if(requestCode == REQUEST_SHARETODIRECTORY)
			{
				setResult(RESULT_OK);
				finish();
			}
			
		}
		
		
	}
	
}
