/*
 * Lets the group host turn member invitations on or off for the club passed in the intent. The
 * switch starts at the permission value handed over by GroupSettingActivity. Changing it reveals a
 * done button, and leaving with an unsaved change opens a save dialog. Saving sends an
 * "allowInvite" system message, and the screen stays open until a matching reply arrives; it then
 * returns RESULT_OK.
 */
package com.alrerex.group.dynamic.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alrerex.mobile.Application;
import com.alrerex.mobile.R;
import com.alrerex.mobile.activity.AlertDialogManager;
import com.alrerex.mobile.activity.LxBaseFragmentActivity;
import com.alrerex.mobile.dataprovider.db.ClubMessage;
import com.alrerex.mobile.dataprovider.entity.MClubContent;
import com.alrerex.mobile.dataprovider.entity.MSystemMessage;
import com.alrerex.mobile.dataprovider.xmpp.club.ClubMessageUtil;
import com.alrerex.mobile.dataprovider.xmpp.club.OnClubMessageChangedListener;
import com.alrerex.mobile.dataprovider.xmpp.club.VICClubChatManager;
import com.alrerex.mobile.util.UserInfoUtil;
import com.telranix.Switch.Switch;

import roboguice.inject.InjectView;

public class GroupSettingAuthority extends LxBaseFragmentActivity implements
		View.OnClickListener ,OnClubMessageChangedListener{
	/**
	 * Must match the keys GroupSettingActivity uses to fill the intent.
	 */
	private static final String  CLUB_ID = "id";
	private static final String  InvitatePermissiony = "InvitatePermissiony";
	@InjectView(R.id.groupcontent_top_title)
	private TextView top_title;
	@InjectView(R.id.groupcontent_top_right_view)
	private LinearLayout top_right_view;
	@InjectView(R.id.groupcontent_top_right_image)
	private ImageView image_top_right;
	@InjectView(R.id.groupcontent_top_left_view)
	LinearLayout   top_left_view;
	@InjectView(R.id.groupcontent_top_calling)
	private LinearLayout top_calling;
	@InjectView(R.id.group_setting_act_switch)
	Switch  mSwitch=null;
	private   boolean  invitate;
	/**
	 * oldinvitate is the value on entry and invitate follows the switch; whenever the two differ,
	 * the done button shows and going back asks to save.
	 */
	private   boolean  oldinvitate;
	private   String   clubID = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.group_setting_authority_activity);
		if (getIntent().hasExtra(CLUB_ID)) 
			clubID = getIntent().getStringExtra(CLUB_ID);
		if (getIntent().hasExtra(InvitatePermissiony)) 
			oldinvitate=getIntent().getBooleanExtra(InvitatePermissiony, false);
		// Both start equal, so nothing counts as changed until the switch is toggled.
		invitate=oldinvitate;
		setupviews();
		VICClubChatManager.addMessagedListener(this);
	}
	@SuppressLint("NewApi")
	private void setupviews() {
		// The done button stays hidden until the switch differs from its starting value.
		top_right_view.setVisibility(View.GONE);
		top_title.setText(getString(R.string.group_host_setting_title));
		top_right_view.setOnClickListener(this);
		top_left_view.setOnClickListener(this);
		image_top_right.setImageResource(R.drawable.lx_icon_done);
		top_calling.setVisibility(View.GONE);
		mSwitch.setChecked(oldinvitate);
		mSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if(isChecked){
					invitate=true;
				}else{
					invitate=false;
				}
				// Toggling back to the starting value hides the done button again, so there is
				// nothing to save.
				if(oldinvitate != invitate){
					top_right_view.setVisibility(View.VISIBLE);
				}else{
					top_right_view.setVisibility(View.GONE);
				}
					}
		});
		
		
	}

	/**
	 * Sends the change without updating anything locally: power is "1" to allow and "0" to forbid,
	 * and the sender is userId@sipDomain.
	 */
	public void allowInvite(String id, boolean isAllow){
		MClubContent<MSystemMessage> clubContent = new MClubContent<MSystemMessage>();
		clubContent.header = "club";
		clubContent.action = "sysmsg";
		clubContent.type = "allowInvite";
		clubContent.clubId = id;
		MSystemMessage gsm = new MSystemMessage();
		gsm.fromjid = UserInfoUtil.getUserId(Application.getContext()) + "@"
				+ UserInfoUtil.getSipDomain(Application.getContext());
		if(isAllow)
			gsm.power="1";
		else
			gsm.power="0";
		clubContent.body=gsm;
		ClubMessageUtil.sendMessage(clubContent, Application.getContext(), false);
	}

	@SuppressLint("NewApi")
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.groupcontent_top_left_view) {
			// Leaving with an unchanged value just closes; a changed value opens the save dialog
			// first.
			if(oldinvitate==invitate){
				finish();
				}else{
					allowinviteDialogShow();
				}
		} else if (id == R.id.groupcontent_top_right_view) {
			// The screen does not close here; it closes when onNewIncomingMessage receives the
			// allowInvite reply.
			allowInvite(clubID,invitate);
		}}
	@Override
	protected void onDestroy() {
		VICClubChatManager.removeMessagedListener(this);
		super.onDestroy();
	}
	@Override
	public void onNewIncomingMessage(ClubMessage clubMessage) {
		boolean isClosed = ClubMessageUtil.isClosed(clubID, clubMessage,
						Application.getContext());
				if (isClosed) 
					finish();
				if ("allowInvite".equals(clubMessage.getType())
						&& clubID.equals(clubMessage.getClub().getHostId() + "")) {
					// RESULT_OK makes GroupSettingActivity finish as well, so both screens close
					// together.
					setResult(RESULT_OK);
					finish();
				}	
	}

	@Override
	public void onClubDataChanged() {

	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			// REQUEST_CODE_SAVE: 保存修改确认
			if (requestCode == AlertDialogManager.DialogInfo.REQUEST_CODE_SAVE) {
				allowInvite(clubID,invitate);
			}

		}else if(resultCode == RESULT_CANCELED) {
			finish();
		}
	}
	private void allowinviteDialogShow() {
		AlertDialogManager.DialogInfo mInfo = new AlertDialogManager.DialogInfo();
		mInfo.title = Application.getContext().getString(R.string.found_group_save);
		mInfo.negativeButton = Application.getContext().getString(
				R.string.endCancel);
		mInfo.positiveButton = Application.getContext().getString(
				R.string.PassOk);
		mInfo.callBackclass = getClass();
		mInfo.requestCode = AlertDialogManager.DialogInfo.REQUEST_CODE_SAVE;
		AlertDialogManager.showConfirmOrCancelDialog(this, mInfo);
	}
}
