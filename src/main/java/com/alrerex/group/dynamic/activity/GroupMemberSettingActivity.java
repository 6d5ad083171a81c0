/*
 * Offers two club actions, quitting and clearing the local cache, each confirmed through an
 * AlertDialogManager dialog whose positive answer arrives in onActivityResult under that dialog's
 * request code. Quitting hides the content behind a progress bar, starts a 60-second TimeCount and
 * sends a quit system message, keeping the sent message in message. The content returns when the
 * timer finishes or when an error reply with the same message id arrives. A message for which
 * isClosed reports true sets RESULT_OK and finishes. Clearing the cache raises clearingCache, so
 * the next onClubDataChanged shows one success toast.
 */
package com.alrerex.group.dynamic.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alrerex.mobile.Application;
import com.alrerex.mobile.R;
import com.alrerex.mobile.activity.AlertDialogManager;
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

public class GroupMemberSettingActivity extends LxBaseFragmentActivity implements View.OnClickListener,
		OnClubMessageChangedListener  {
	@InjectView(R.id.groupcontent_top_right_view) 
    LinearLayout top_right_view;
	@InjectView(R.id.groupcontent_top_left_view) 
    LinearLayout top_left_view;
	@InjectView(R.id.groupcontent_top_title)
    private TextView top_title;
	@InjectView(R.id.groupcontent_top_calling)
    LinearLayout top_calling;
	@InjectView(R.id.group_member_setting_act_clear_club_cache_container)
	LinearLayout clear_club_cache_container;
	@InjectView(R.id.group_member_setting_quit_container)
	LinearLayout quit_container;
	@InjectView(R.id.llMemberContext)
	View llMemberContext;
	@InjectView(R.id.pbMemberBar)
	ProgressBar pbMemberBar;
	/**
	 * The key's value differs from GroupMemberActivity.CLUB_ID, so callers must use this constant
	 * to pass the club id here.
	 */
	public static final String CLUB_ID = "id";
	private String clubID="";
	/**
	 * Started in onActivityResult for a quit and cancelled by a matching error reply or by
	 * onDestroy.
	 */
	TimeCount timeCount=null;
	/**
	 * Holds what ClubMessageUtil.sendMessage returned for the quit; its message id identifies the
	 * matching error reply.
	 */
	ClubMessage  message=null;
	private boolean clearingCache = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.group_member_setting_activity);
		if (getIntent().hasExtra(CLUB_ID)) {
	        	clubID = getIntent().getStringExtra(CLUB_ID);
			}
		setupviews();
		VICClubChatManager.addMessagedListener(this);
	}
	private void setupviews() {
		top_title.setText(getString(R.string.group_settinginfo_title));
		top_calling.setVisibility(View.GONE);
		top_right_view.setVisibility(View.GONE);
		top_left_view.setOnClickListener(GroupMemberSettingActivity.this);
		clear_club_cache_container.setOnClickListener(GroupMemberSettingActivity.this);
		quit_container.setOnClickListener(GroupMemberSettingActivity.this);
	}
	@Override
	public void onClick(View v) {
		int id=v.getId();
		// Looked up on every click; a missing club record blocks both the quit and the clear-cache
		// dialogs.
		Club club=ClubMessageUtil.getClub(clubID);
		if (id == R.id.group_member_setting_quit_container) {
			//如果当前用户是群主，则不弹出退出对话框
			if (club == null || TextUtils.isEmpty(club.getHostJID()) || UserInfoUtil.getUserId(Application.getContext()).equals(club.getHostJID())) {
				return;
			}else {
				DialogShow();
			}
		} else if (id == R.id.groupcontent_top_left_view) {
			this.finish();
		} else if (id == R.id.group_member_setting_act_clear_club_cache_container) {
			if (club!=null) {
				ClearCacheDialogShow();
			}
		}
		
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			// The cases are the request codes set in DialogShow and ClearCacheDialogShow.
			// Only RESULT_OK acts on them.
			case AlertDialogManager.DialogInfo.REQUEST_CODE_QUITGROUP:
				// Content stays hidden until TimeCount finishes after 60 seconds or a matching
				// error reply arrives.
				pbMemberBar.setVisibility(View.VISIBLE);
				llMemberContext.setVisibility(View.GONE);
				timeCount = new TimeCount(60000, 1000);
				timeCount.start();
				// The sender is given as userId@sipDomain, built from the current user's id and
				// SIP domain.
				quite("quit", clubID, UserInfoUtil.getUserId(Application.getContext()) + "@" + UserInfoUtil.getSipDomain(Application.getContext()));
				break;
			case 35:
				// The flag is raised before deleting so that onClubDataChanged can recognise the
				// change as coming from this screen.
				clearingCache = true;
				ClubMessageUtil.deleteClubData(clubID);
				break;
			default:
				break;
			}
		}
	}
	/**
	 * 弹出清除群缓存的确认对话框
	 */
	 private void ClearCacheDialogShow(){
			AlertDialogManager.DialogInfo mInfo=new AlertDialogManager.DialogInfo();
			mInfo.title=Application.getContext().getString(R.string.group_setting_clear_club_cache_dialog);
			mInfo.positiveButton=Application.getContext().getString(org.linphone.R.string.ok);
			mInfo.negativeButton=Application.getContext().getString(org.linphone.R.string.cancel);
			mInfo.callBackclass=getClass();
			mInfo.requestCode=35;
			AlertDialogManager.showConfirmOrCancelDialog(GroupMemberSettingActivity.this,mInfo);
		}
    private void DialogShow(){
		AlertDialogManager.DialogInfo mInfo=new AlertDialogManager.DialogInfo();
		mInfo.title=getString(R.string.group_member_setting_quit_dialog);
		mInfo.positiveButton=Application.getContext().getString(org.linphone.R.string.ok);
		mInfo.negativeButton=Application.getContext().getString(org.linphone.R.string.cancel);
		mInfo.callBackclass=getClass();
		mInfo.requestCode=AlertDialogManager.DialogInfo.REQUEST_CODE_QUITGROUP;
		AlertDialogManager.showConfirmOrCancelDialog(GroupMemberSettingActivity.this,mInfo);
	}
	//发送一条自定义消息，如踢人、加人等
		public void quite(String type, String clubId, String fromjid) {
			MClubContent<MSystemMessage> clubContent = new MClubContent<MSystemMessage>();
			clubContent.header = "club";
			clubContent.action = "sysmsg";
			clubContent.type = type;
			clubContent.clubId = clubId;
			MSystemMessage gsm = new MSystemMessage();
			gsm.fromjid = fromjid;
			clubContent.body = gsm;
			message = ClubMessageUtil.sendMessage(clubContent,Application.getContext(), false);
		}
		//监听群消息变化用于接收自定义消息
		@Override
		public void onNewIncomingMessage(ClubMessage clubMessage) {
			// A closed club ends the screen with RESULT_OK; the error check below still runs on
			// the same message.
			boolean isClosed = ClubMessageUtil.isClosed(clubID, clubMessage,Application.getContext());
			if (isClosed) {
				setResult(RESULT_OK);
				finish();
			}
			if ("error".equals(clubMessage.getAction())) {
				if ("quit".equals(clubMessage.getType())) {
					// Only an error for the quit sent from this screen restores the content; while
					// message is null no quit has been sent, so nothing changes.
					if (message != null && message.getMessageId().equals(clubMessage.getMessageId())) {
						if (timeCount != null) {
							timeCount.cancel();
						}
						if (pbMemberBar != null) {
							pbMemberBar.setVisibility(View.GONE);
						}
						if (llMemberContext != null) {
							llMemberContext.setVisibility(View.VISIBLE);
						}
					}
				}
			}
		}
		
		@Override
		protected void onDestroy() {
			VICClubChatManager.removeMessagedListener(this);
			super.onDestroy();
			// Cancelling the timer stops onFinish from touching the views once the activity is
			// gone.
			if (timeCount != null) {
				timeCount.cancel();
			}
		}
		@Override
		public void onClubDataChanged() {
			// Shown only for the change that clearing the cache from this screen causes.
			if (!clearingCache)
				return;
			clearingCache = false;
			Toast.makeText(Application.getContext(), Application.getContext().getResources().getText(R.string.clearCacheSucess), Toast.LENGTH_SHORT).show();
		}
		/**
		 * Built with 60000 ms and a 1000 ms interval, so onTick runs about once a second and does
		 * nothing; only onFinish has an effect.
		 */
		class TimeCount extends CountDownTimer {
			public TimeCount(long millisInFuture, long countDownInterval) {
				super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
			}

			@Override
			public void onFinish() {// 计时完毕时触发
				if (pbMemberBar != null) {
					pbMemberBar.setVisibility(View.GONE);
				}
				if (llMemberContext != null) {
					llMemberContext.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onTick(long millisUntilFinished) {
				
			}
		}
}
