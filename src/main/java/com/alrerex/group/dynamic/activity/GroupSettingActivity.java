/*
 * Shows a group's settings screen and carries out the host-only actions for the club whose ID
 * arrives in the intent. Clicks on the rows lead to editing the group info, changing who may
 * invite members, clearing the club's local data or disbanding the group. Each confirmation dialog
 * is opened with a request code, and its outcome is handled in onActivityResult under that code.
 * Disbanding sends a "dismiss" system message, then waits for a matching error reply or a
 * 60-second timer before showing the content again. The activity listens to VICClubChatManager
 * from onCreate until onDestroy.
 */
package com.alrerex.group.dynamic.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alrerex.mobile.Application;
import com.alrerex.mobile.R;
import com.alrerex.mobile.activity.AlertDialogManager;
import com.alrerex.mobile.activity.FoundGroupActivity;
import com.alrerex.mobile.activity.LxBaseFragmentActivity;
import com.alrerex.mobile.dataprovider.db.Club;
import com.alrerex.mobile.dataprovider.db.ClubMessage;
import com.alrerex.mobile.dataprovider.entity.MClubContent;
import com.alrerex.mobile.dataprovider.entity.MSystemMessage;
import com.alrerex.mobile.dataprovider.xmpp.club.ClubMessageUtil;
import com.alrerex.mobile.dataprovider.xmpp.club.OnClubMessageChangedListener;
import com.alrerex.mobile.dataprovider.xmpp.club.VICClubChatManager;
import com.alrerex.mobile.util.UserInfoUtil;

import roboguice.inject.InjectView;

/**
 * 群设置界面
 */
@SuppressLint("NewApi")
public class GroupSettingActivity extends LxBaseFragmentActivity implements
View.OnClickListener,OnClubMessageChangedListener{
	/**
	 * Intent extra keys; GroupSettingAuthority declares the same two strings privately, so the
	 * keys must stay identical in both classes.
	 */
	public static final  String  CLUB_ID = "id";
	public static final  String  InvitatePermissiony = "InvitatePermissiony";
	
	/**
	 * Stays an empty string when the intent has no CLUB_ID extra.
	 */
	private String  clubID="";
	private boolean invitate;
	Dialog dialog;
	/**
	 * Request code for GroupSettingAuthority; a RESULT_OK under it closes this screen too.
	 */
	private static final int REQUEST_CODE_AUTHORITY  = 3014;
	@InjectView(R.id.group_setting_act_settingauthority_container)
	private LinearLayout  settingauthority_container;
	@InjectView(R.id.group_setting_act_settinginfo_container)
	private LinearLayout settinginfo_container;
	@InjectView(R.id.groupcontent_top_title)
	private TextView top_title;
	@InjectView(R.id.groupcontent_top_left_view)
	private LinearLayout top_left_view;
	@InjectView(R.id.group_setting_act_disband_container)
	private LinearLayout  groupDisband;
	@InjectView(R.id.groupcontent_top_calling)
	private LinearLayout top_calling;
	@InjectView(R.id.groupcontent_top_right_view)
	private LinearLayout top_right_view;
	@InjectView(R.id.groupcontent_top_right_image)
	private ImageView image_top_right;
	@InjectView(R.id.llContext)
	View llContext;
	@InjectView(R.id.pbBar)
	ProgressBar pbBar;
	@InjectView(R.id.group_setting_act_clear_club_cache_container)
	private LinearLayout clear_club_cache_container;
    TextView cancelDisband;
    TextView confirmDisband;
    TimeCount timeCount = null;
    /**
     * Holds the dismiss message that was sent, so that an error reply can be matched to it by
     * message ID.
     */
    ClubMessage message= null;
    /**
     * Raised just before the club data is deleted and consumed by onClubDataChanged, so only the
     * data change that follows a confirmed cache clear shows the toast.
     */
    private volatile boolean clearingCache = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.group_setting_activity);
		top_title.setText(getString(R.string.group_settinginfo_title));
		top_calling.setVisibility(View.GONE);
		groupDisband.setOnClickListener(this);
		top_left_view.setOnClickListener(this);
		settingauthority_container.setOnClickListener(this);
		settinginfo_container.setOnClickListener(this);
		clear_club_cache_container.setOnClickListener(this);
		top_right_view.setVisibility(View.GONE);
		// Registered here and removed in onDestroy; without the removal the manager would keep
		// calling a finished activity.
		VICClubChatManager.addMessagedListener(this);
		if (getIntent().hasExtra(CLUB_ID)) 
			clubID = getIntent().getStringExtra(CLUB_ID);
	}
	@Override
	public void onClick(View v) {
		// The club is read from the local store on every click; if it is missing, every click is
		// ignored except the back view.
		Club club = ClubMessageUtil.getClub(clubID);
		if (club == null && v.getId() != R.id.groupcontent_top_left_view) {
			return;
		}
		int id = v.getId();
		if (id == R.id.group_setting_act_disband_container) {
			// Only the host may disband: the stored user ID must equal the club's host JID.
			if (club != null && 
			UserInfoUtil.getUserId(Application.getContext()).equals(club.getHostJID()))
				DialogShow();
		} else if (id == R.id.groupcontent_top_left_view) {
			finish();
		} else if (id == R.id.group_setting_act_settinginfo_container) {
			// Non-hosts get no response from this row; the club cannot be null here because of the
			// early return above.
			if (!UserInfoUtil.getUserId(Application.getContext()).equals(club.getHostJID())) 
				return;
			Intent intent = new Intent(Application.getContext(), FoundGroupActivity.class);
			intent.putExtra("flag", false);
			intent.putExtra("id", clubID);
			startActivity(intent);
		} else if (id == R.id.group_setting_act_settingauthority_container) {
			if (!UserInfoUtil.getUserId(Application.getContext()).equals(club.getHostJID())) 
				return;
			// Reads the current invite permission so that GroupSettingAuthority can start its
			// switch in that position.
			invitate = isHaveInvitatePermission(clubID);
			Intent intentAuthority = new Intent(Application.getContext(), GroupSettingAuthority.class);
			intentAuthority.putExtra(CLUB_ID, clubID);
			intentAuthority.putExtra(InvitatePermissiony, invitate);
			startActivityForResult(intentAuthority, REQUEST_CODE_AUTHORITY);
		} else if (id == R.id.group_setting_act_clear_club_cache_container) {
			if(club == null )
				return;
			
			ClearCacheDialogShow();
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			// REQUEST_CODE_DISBANDGROUP: 解散群确认, 34: 清除缓存确认
			if(requestCode == AlertDialogManager.DialogInfo.REQUEST_CODE_DISBANDGROUP){
				// Hides the content behind the progress bar while the dismiss request is pending.
				pbBar.setVisibility(View.VISIBLE);
				llContext.setVisibility(View.GONE);
				// 60000 ms total with a 1000 ms tick; if no reply arrives, TimeCount.onFinish
				// restores the content after 60 seconds.
				timeCount = new TimeCount(60000, 1000);
				timeCount.start();
				// The sender is built as userId + "@" + sipDomain, for example "user@domain".
				dismissClub("dismiss",clubID, UserInfoUtil.getUserId(Application.getContext())
						+ "@" + UserInfoUtil.getSipDomain(Application.getContext()));
			}else if(requestCode == REQUEST_CODE_AUTHORITY){
				finish();
			}else if(requestCode ==  34){
				// The flag must be set before the delete, so that the data-changed callback it
				// triggers finds the flag raised.
				clearingCache = true;
				ClubMessageUtil.deleteClubData(clubID);
			}
			
		}

	}
	private void ClearCacheDialogShow() {
		AlertDialogManager.DialogInfo mInfo = new AlertDialogManager.DialogInfo();
		mInfo.title = getString(R.string.group_setting_clear_club_cache_dialog);
		mInfo.positiveButton = Application.getContext().getString(
				org.linphone.R.string.ok);
		mInfo.negativeButton = Application.getContext().getString(
				org.linphone.R.string.cancel);
		mInfo.callBackclass = getClass();
		mInfo.requestCode = 34;
		AlertDialogManager.showConfirmOrCancelDialog(this, mInfo);
	}
	
	private void DialogShow() {
		AlertDialogManager.DialogInfo mInfo = new AlertDialogManager.DialogInfo();
		mInfo.title = getString(R.string.group_setting_disband_dialog);
		mInfo.positiveButton = Application.getContext().getString(
				org.linphone.R.string.ok);
		mInfo.negativeButton = Application.getContext().getString(
				org.linphone.R.string.cancel);
		mInfo.callBackclass = getClass();
		mInfo.requestCode = AlertDialogManager.DialogInfo.REQUEST_CODE_DISBANDGROUP;
		AlertDialogManager.showConfirmOrCancelDialog(this, mInfo);
	}

	
	public void dismissClub(String type,String mclubId,String fromjid){
		MClubContent<MSystemMessage> clubContent = new MClubContent<MSystemMessage>();
		clubContent.header = "club";
		clubContent.action = "sysmsg";
		clubContent.type =type;
		clubContent.clubId = mclubId;
		MSystemMessage gsm = new MSystemMessage();
		gsm.fromjid = fromjid;
		clubContent.body = gsm;
		message= ClubMessageUtil.sendMessage(clubContent, Application.getContext(), false);
	}
	/**
	 * Maps "1" to true; "0" and any other value give false.
	 */
	private boolean isHaveInvitatePermission(String clubId){
		boolean isHaveInvitatePermission = false;
		Club club =ClubMessageUtil.getClub(clubId);
		if("1".equals(club.getPermitInviteMember())){
			isHaveInvitatePermission =true;
		}else if("0".equals(club.getPermitInviteMember())){
			isHaveInvitatePermission=false;
		}
		return isHaveInvitatePermission;
	}
	
	@Override
	protected void onDestroy() {
		VICClubChatManager.removeMessagedListener(this);
		super.onDestroy();
		// Cancelling stops onFinish from touching the views after the activity is gone.
		if(timeCount != null)
			timeCount.cancel();
	}

	@Override
	public void onNewIncomingMessage(ClubMessage clubMessage) {
		boolean isClosed = ClubMessageUtil.isClosed(clubID, clubMessage,
				Application.getContext());
		if (isClosed) 
			finish();
		// Only an error reply to a dismiss whose message ID equals the one that was sent ends the
		// wait early; other error messages leave the progress bar showing.
		if("error".equals(clubMessage.getAction())
				&& "dismiss".equals(clubMessage.getType())){
			if(message != null && message.getMessageId().equals(clubMessage.getMessageId())){
				pbBar.setVisibility(View.GONE);
				llContext.setVisibility(View.VISIBLE);
				if(timeCount != null){
					timeCount.cancel();
				}
			}
			
		}
	}

	@Override
	public void onClubDataChanged() {
		if (!clearingCache)
			return;
		// Reset at once, so later data changes do not repeat the toast.
		clearingCache = false;
		Toast.makeText(
				Application.getContext(),
				Application.getContext().getResources()
						.getText(R.string.clearCacheSucess),
				Toast.LENGTH_SHORT).show();
	}

	/**
	 * Only onFinish does any work; the one-second ticks are ignored.
	 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			if (pbBar != null) 
				pbBar.setVisibility(View.GONE);
			if (llContext != null) 
				llContext.setVisibility(View.VISIBLE);
		}

		@Override
		public void onTick(long millisUntilFinished) {
		}
	}
	
}
