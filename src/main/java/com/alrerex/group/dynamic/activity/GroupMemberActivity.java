/*
 * Shows the member list of one club, with header buttons that depend on two intent flags: club
 * owner and invite permission. Members are first read from local storage by initData. When that
 * gives fewer than two entries, on pull-to-refresh, or when an invite or kick system message
 * arrives for this club, getClubMember fetches them from the server instead. Both paths post a
 * message with what 3020 to mHandler, which replaces the contents of list and refreshes the
 * adapter. If the invite or kick screen returns RESULT_OK, this screen closes.
 */
package com.alrerex.group.dynamic.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alrerex.group.dynamic.adapter.GroupMemberAdapter;
import com.alrerex.mobile.Application;
import com.alrerex.mobile.R;
import com.alrerex.mobile.activity.LxBaseFragmentActivity;
import com.alrerex.mobile.activity.PersonalInformation;
import com.alrerex.mobile.dataprovider.WhisperDataPrivoder;
import com.alrerex.mobile.dataprovider.db.Club;
import com.alrerex.mobile.dataprovider.db.ClubMessage;
import com.alrerex.mobile.dataprovider.db.DbService;
import com.alrerex.mobile.dataprovider.entity.ClubMemberListVO;
import com.alrerex.mobile.dataprovider.entity.ClubMemberListVO.MemberItem;
import com.alrerex.mobile.dataprovider.entity.RequestParams;
import com.alrerex.mobile.dataprovider.entity.ResponseResult;
import com.alrerex.mobile.dataprovider.network.ResponseListener;
import com.alrerex.mobile.dataprovider.xmpp.club.ClubMessageUtil;
import com.alrerex.mobile.dataprovider.xmpp.club.OnClubMessageChangedListener;
import com.alrerex.mobile.dataprovider.xmpp.club.VICClubChatManager;
import com.alrerex.mobile.uicompoent.view.customwidget.XListView;
import com.alrerex.mobile.util.AddFriendUtil;
import com.alrerex.mobile.util.AlrerexUtil;

import java.util.ArrayList;
import java.util.List;

import roboguice.inject.InjectView;

public class GroupMemberActivity  extends LxBaseFragmentActivity implements View.OnClickListener, OnClubMessageChangedListener,XListView.IXListViewListener {

	@InjectView(R.id.groupcontent_top_right_view) 
    LinearLayout top_right_view;
	@InjectView(R.id.groupcontent_top_left_view) 
    LinearLayout top_left_view;
	@InjectView(R.id.groupcontent_top_title)
    private TextView top_title;
	@InjectView(R.id.groupcontent_top_calling)
    LinearLayout top_calling;
	@InjectView(R.id.groupcontent_top_calling_image)
	ImageView image_top_calling;
	@InjectView(R.id.groupcontent_top_right_image)
	ImageView image_top_right;
	@InjectView(R.id.group_calling_progressbar_container)
	private LinearLayout progressbar_containers;
	@InjectView(R.id.groupcalling_listview)
	private XListView mListView;
	@InjectView(R.id.group_member_invite_cancel)
	private TextView invite_cancel;
	/**
	 * Intent extra keys read in onCreate; KEY_ISCLUBLORD is also passed on to KickActivity.
	 */
	private static final String KEY_ISCLUBLORD="isclublordkey";
	private static final String KEY_INVITATEPERMISSION="key_invitatepermission";
	public static final String CLUB_ID = "clubId";
	/**
	 * Request codes for the invite and kick screens; a RESULT_OK for either finishes this activity
	 * in onActivityResult.
	 */
	private static final int REQUEST_INVITE_MEMBER=3012;
	private static final int REQUEST_KICK_=3013;
	private String clubID="";
	GroupMemberAdapter mAdapter;
	/**
	 * Backing data for the list view: mHandler replaces its contents and item clicks index into
	 * it.
	 */
	private ArrayList<MemberItem> list=new ArrayList<MemberItem>();
	/**
	 * setupview unboxes both flags, so each starts as false when its extra is absent from the
	 * intent.
	 */
	Boolean InvitatePermissiony = false;
	Boolean isClubLord = false;
	@Override  
    protected void onCreate(Bundle savedInstanceState) { 
        super.onCreate(savedInstanceState); 
        if (getIntent().hasExtra(CLUB_ID)) {
        	clubID = getIntent().getStringExtra(CLUB_ID);
		}
        if (getIntent().hasExtra(KEY_ISCLUBLORD)) {
        	isClubLord = getIntent().getBooleanExtra(KEY_ISCLUBLORD,false);
		}
        if (getIntent().hasExtra(KEY_INVITATEPERMISSION)) {
        	InvitatePermissiony = getIntent().getBooleanExtra(KEY_INVITATEPERMISSION, false);
		}
        setContentView(R.layout.groupcalling_layout);
        // The progress bar stays visible until mHandler receives a member list or the network
        // request fails.
        progressbar_containers.setVisibility(View.VISIBLE);
        setupview();
		mAdapter=new GroupMemberAdapter(Application.getContext(), clubID);
		mAdapter.setList(list);
		AlrerexUtil.setOnScrollListener(mListView);
		mListView.setAdapter(mAdapter);
		mListView.setPullRefreshEnable(true);
		mListView.setPullLoadEnable(false);
		mListView.setXListViewListener(GroupMemberActivity.this);
    	// Removed again in onDestroy; while registered, onNewIncomingMessage reloads members on
    	// invite and kick messages for this club.
    	VICClubChatManager.addMessagedListener(this);
    	initData(clubID);

    }
	 private void setupview() {
			top_left_view.setOnClickListener(this);
			// The owner block below runs second and overrides this one: for an owner without
			// invite permission, this branch shows invite_cancel and hides the right view, then
			// the owner branch shows the right view again and hides invite_cancel.
			if (InvitatePermissiony) {
				image_top_right.setImageResource(R.drawable.lx_icon_invitation);
				top_right_view.setOnClickListener(this);
				invite_cancel.setVisibility(View.GONE);
			}else {
				invite_cancel.setVisibility(View.VISIBLE);
				top_right_view.setVisibility(View.GONE);
			}
			if (isClubLord) {
				top_right_view.setVisibility(View.VISIBLE);
				top_calling.setVisibility(View.VISIBLE);
				image_top_right.setImageResource(R.drawable.lx_icon_invitation);
				image_top_calling.setImageResource(R.drawable.lx_icon_editor);
				top_calling.setOnClickListener(this);
				invite_cancel.setVisibility(View.GONE);
				top_right_view.setOnClickListener(this);
			}else {
				top_calling.setVisibility(View.GONE);
			}
			top_title.setText(getString(R.string.clubMemember));
			
			mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,int listPosition, long id) {
					MemberItem cuItem=new MemberItem();
					// List view positions count header rows, so they are shifted back; with one
					// header, a tap at position 1 maps to list index 0, and a tap on the header
					// gives -1, which the check below rejects.
					int position=listPosition - mListView.getHeaderViewsCount();
					if (list.size()>position&&position>=0&&list.size() > 0) {
						cuItem=list.get(position);
						if (!TextUtils.isEmpty(cuItem.getUserid())) {//点击应该跳转名片界面
							Intent intent = new Intent(Application.getContext(), PersonalInformation.class);
							intent.putExtra("uid", cuItem.getUserid());
							startActivity(intent);
						}
					}
				}
			});
			
			
		}
	 /**
	  * Locally saved members are shown without a network call only when there are at least two; a
	  * null, empty or single-entry result falls through to getClubMember.
	  */
	 private void initData(String clubId) {
			list.clear();
			List<MemberItem> clubMembers=ClubMessageUtil.loadLoaclData(clubId,Application.getContext(), false);
			if (clubMembers!=null&&clubMembers.size()>1) {
				Message msgs=new Message();
				msgs.obj=clubMembers;
				msgs.what=3020;
				mHandler.sendMessage(msgs);
			}else {
				getClubMember(clubId);
			}
		}
	/**
	 * initData and getClubMember both deliver member lists here as what 3020, so the list is
	 * replaced and the views updated on the thread that created this handler.
	 */
	Handler mHandler=new Handler(){

		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what==3020) {
				List<MemberItem> clubs=(List<MemberItem>) msg.obj;
				mListView.stopRefresh();
				list.clear();
				list.addAll(clubs);
				mAdapter.notifyDataSetChanged();
				progressbar_containers.setVisibility(View.GONE);
			}
		}
		
	};
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.groupcontent_top_left_view) {
			finish();
		} else if (id == R.id.groupcontent_top_right_view) {
			// An owner starts the invite screen for a result, so a successful invite closes this
			// screen; a member who only has invite permission starts it without one, so nothing
			// comes back.
			if (isClubLord) {//群主
				Intent Inviteintent = new Intent(Application.getContext(),InviteMemberActivity.class);
				Inviteintent.putExtra(CLUB_ID, clubID);
				startActivityForResult(Inviteintent, REQUEST_INVITE_MEMBER);
			}else if (InvitatePermissiony) {
				Intent Inviteintent = new Intent(Application.getContext(),InviteMemberActivity.class);
				Inviteintent.putExtra(CLUB_ID, clubID);
				startActivity(Inviteintent);
			}
		} else if (id == R.id.groupcontent_top_calling) {
			if (isClubLord) {
				Intent Deleteintent = new Intent(Application.getContext(),KickActivity.class);
				Deleteintent.putExtra(CLUB_ID, clubID);
				Deleteintent.putExtra(KEY_ISCLUBLORD, isClubLord);
				startActivityForResult(Deleteintent, REQUEST_KICK_);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case REQUEST_INVITE_MEMBER:
				finish();
				break;
			case REQUEST_KICK_:
				finish();
				break;
			}

		}
	}
	
	/**
	 * Fetches the club's members from the server and posts them to mHandler; a failure stops the
	 * pull refresh, hides the progress bar and shows a toast.
	 */
	public void getClubMember(final String clubid) {
		RequestParams local=new RequestParams(Application.getContext());
		WhisperDataPrivoder.executeNetworkApi("/rest/2.0/club/member/list?clubId="+clubid, local, new ResponseListener() {
			@Override
			public void onResponse(ResponseResult obj) {
				ClubMemberListVO clubListVO=(ClubMemberListVO) obj;
				List<MemberItem> clubMembers=clubListVO.data;
				String ownerId = ClubMessageUtil.getOwnerByList(clubMembers);
				Club mClub=ClubMessageUtil.getClub(clubid);
				// On this early return nothing is posted, so the list keeps its current contents.
				if (clubMembers == null || TextUtils.isEmpty(ownerId)) {//找不到群成员
					return;
				}
				
				// When a local club record exists, its owner list is rebuilt from ownerId plus the
				// stored owners and saved before the members are reordered.
				if (mClub!=null) {
					mClub = ClubMessageUtil.updateUserAndCount(mClub, ClubMessageUtil.getNoneDomainOwners(ownerId+","+mClub.getOwnusers()));
		            DbService.getInstance().saveChat(mClub);
				}
				// matchIndex marks the member whose user id equals the club's host JID; if mClub
				// is null or has no host JID, every iteration is skipped and the order stays as
				// received.
				int matchIndex = -1;
				for (int i = 0, length=clubMembers.size(); i < length; i++) {
					MemberItem member = clubMembers.get(i);
					// 空指针
					if (mClub == null || TextUtils.isEmpty(mClub.getHostJID())) {
						continue;
					}
					AddFriendUtil.getFriendInfoFromUid(member.getUserid());
					if (member.getUserid().equals(mClub.getHostJID())) {
						matchIndex = i;
					}
					if (ownerId != null && !TextUtils.isEmpty(ownerId)) {
						if (!ownerId.contains(member.getUserid())) {
							ownerId += "," + member.getUserid();
						}
					} else {
						ownerId += member.getUserid();
					}
				}

				// Moves the host to the top: for members A, B, C with host C, the list becomes C,
				// A, B.
				if (matchIndex >= 0) {
					MemberItem firstItem = clubMembers.get(matchIndex);
					clubMembers.remove(firstItem);
					clubMembers.add(0, firstItem);
				}
				Message msg=new Message();
				msg.what=3020;
				msg.obj=clubMembers;
				mHandler.sendMessage(msg);
			}
			@Override
			public void onFailure(int errorType, String error) {
				mListView.stopRefresh();
				progressbar_containers.setVisibility(View.GONE);
				Toast.makeText(Application.getContext(), Application.getContext().getString(R.string.Group_GainItem_error), Toast.LENGTH_SHORT).show();
			}
		});
	}
	@Override
	protected void onDestroy() {
		VICClubChatManager.removeMessagedListener(this);
		if (mAdapter!=null) {
			mAdapter.clearAll();
		}
		if (list!=null) {
			list.clear();
		}
		super.onDestroy();
	}
	@Override
	public void onNewIncomingMessage(ClubMessage clubMessage) {
		boolean isClosed = ClubMessageUtil.isClosed(clubID, clubMessage,Application.getContext());
		// The club id is compared as text with the message's host id, which + "" turns into a
		// string.
		if ("sysmsg".equals(clubMessage.getAction()) && clubID.equals(clubMessage.getClub().getHostId()+"") && 
				("invite".equals(clubMessage.getType()) || "kick".equals(clubMessage.getType()))) {
			getClubMember(clubID);
		}
		// This runs after the reload check, so a closed club still ends the screen even when a
		// reload was just started.
		if (isClosed) {
			finish();
		}
		
	}

	@Override
	public void onClubDataChanged() {
		
	}
	/**
	 * Pull-to-refresh always asks the server and skips the local store that initData reads.
	 */
	@Override
	public void onRefresh() {
		getClubMember(clubID);
	}
	/**
	 * Loading more is switched off in onCreate, so this callback has no work.
	 */
	@Override
	public void onLoadMore() {
		
	}

}
