/*
 * Shows the About screen, whose title and five clickable views are wired in findViews to this
 * activity as their click listener. onClick routes by view id: the left header finishes the
 * screen, the right header opens TermActivity, the help row opens HelpActivity, and the feedback
 * row either starts a mail app with a preset subject or shows a notice dialog when no mail handler
 * exists. Every click, whatever its id, is then passed on to the base class's onClick.
 */
package com.alrerex.mobile.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alrerex.mobile.R;

import java.util.List;

import roboguice.inject.InjectView;

/**
 * 主要功能：关于设置<br>
 */
public class AboutActivity extends LxBaseActivity {

	/**
	 * Filled by RoboGuice from the matching ids of the layout, so these fields can only be used
	 * once setContentView has run.
	 */
	@InjectView(R.id.User_Setting_About_Title)
	private TextView mTextTitle;
	@InjectView(R.id.top_layout_left_About)
	private LinearLayout mTopLeft;
	@InjectView(R.id.top_layout_right_About)
	private LinearLayout mTopRight;
	
	@InjectView(R.id.AboutRelaHelp)
	private RelativeLayout mAboutHelp;
	@InjectView(R.id.AboutRelaScore)
	private RelativeLayout mAboutScore;
	@InjectView(R.id.AboutRelaFeedback)
	private RelativeLayout mAboutFeed;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before findViews, which calls methods on the injected views taken from this
		// layout.
		setContentView(R.layout.about_setting_user);		
		findViews();
		
	}
	/**
	 * 注册UI视图元素
	 */
	private void findViews(){
		// All five views share this listener, so onClick tells them apart only by view id.
		mTopLeft.setOnClickListener(this);
		mTextTitle.setText(getString(R.string.About));
		mTopRight.setOnClickListener(this);
		mAboutHelp.setOnClickListener(this);
		mAboutScore.setOnClickListener(this);
		mAboutFeed.setOnClickListener(this);
		
	}
	
		
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_layout_left_About:
			finish();
			break;
			
		case R.id.top_layout_right_About:
			startActivity(new Intent(getBaseContext(), TermActivity.class));
			break;
		case R.id.AboutRelaHelp:
			startActivity(new Intent(getBaseContext(), HelpActivity.class));
			break;
		case R.id.AboutRelaFeedback:
		{
			// ACTION_SENDTO with a mailto URI resolves only to apps that handle mail addresses,
			// not to general share targets.
			Intent data=new Intent(Intent.ACTION_SENDTO);  
			data.setData(Uri.parse("mailto:contact@app.example"));  
			// The check runs on the mailto intent, which mail apps match; the subject is attached
			// only after at least one handler is found.
			if(isIntentAvailable(this, data)){
				data.putExtra(Intent.EXTRA_SUBJECT, "vic Andriod反馈");  
				startActivity(data);
			}
			else
			{
				ShowNoEmail();
			}
		}
			break;
		default:
			break;
		}
		// Runs for every id, including after finish() on the back button, so the base class sees
		// each click as well.
		super.onClick(v);
	}
	
	private void ShowNoEmail(){
		AlertDialogManager.DialogInfo mInfo = new AlertDialogManager.DialogInfo();
		// The dialog has only a positive button label and is handed this class and request code 28
		// along with the text.
		mInfo.content = getString(R.string.AboutNoEmail);
		mInfo.positiveButton = getString(R.string.label_call_ok);
		mInfo.callBackclass = getClass();
		mInfo.requestCode = 28;
		AlertDialogManager.showConfirmOrCancelDialog(this,mInfo);
	}
	
	/**
	 * Returns true when the package manager resolves at least one activity for the intent; an
	 * empty list gives false, so the caller never starts an intent with no handler.
	 */
	public static boolean isIntentAvailable(Context context, Intent intent) {  
		 final PackageManager packageManager = context.getPackageManager();  
		 List<ResolveInfo> list =  packageManager.queryIntentActivities(intent,PackageManager.GET_ACTIVITIES);  
		 return list.size() > 0;  
     }  
	
}// end of class
