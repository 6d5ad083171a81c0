/*
 * Shows a club's member list: an avatar, a nickname, a crown for the member whose userid equals
 * the club's host JID, and an add-friend button for other members with no relation yet. Tapping
 * add-friend calls the addFriend network API. On success the friend is stored in the friend table
 * and passed to ContactManager.syncContacts, and the member's relation status is updated locally
 * so the button stays hidden after a redraw. Rows reuse a ViewHolder kept as the view's tag.
 */
package com.alrerex.group.dynamic.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alrerex.mobile.Application;
import com.alrerex.mobile.R;
import com.alrerex.mobile.account.client.User;
import com.alrerex.mobile.account.platform.ContactManager;
import com.alrerex.mobile.dataprovider.WhisperDataPrivoder;
import com.alrerex.mobile.dataprovider.db.Club;
import com.alrerex.mobile.dataprovider.entity.ClubMemberListVO;
import com.alrerex.mobile.dataprovider.entity.FriendResultVO;
import com.alrerex.mobile.dataprovider.entity.RequestParams;
import com.alrerex.mobile.dataprovider.entity.ResponseResult;
import com.alrerex.mobile.dataprovider.network.ResponseListener;
import com.alrerex.mobile.dataprovider.storage.db.dao.DaoFactory;
import com.alrerex.mobile.dataprovider.storage.db.dao.FriendDao;
import com.alrerex.mobile.dataprovider.xmpp.club.ClubMessageUtil;
import com.alrerex.mobile.uicompoent.adpter.BaseListAdapter;
import com.alrerex.mobile.util.AddFriendUtil;
import com.alrerex.mobile.util.UserInfoUtil;
import com.alrerex.mobile.util.UserSmallAvatar;

import java.util.HashMap;

@SuppressLint("UseSparseArrays")
public class GroupMemberAdapter extends BaseListAdapter<ClubMemberListVO.MemberItem> implements AbsListView.RecyclerListener {
	Context activity;
	LayoutInflater mLayoutInflater;
	String clubID;
	/**
	 * Holds the holder of the row bound most recently, because getView overwrites it on each call;
	 * click handlers therefore take their own copy.
	 */
	ViewHolder viewHolder;
	Boolean isInvite;
	Boolean isGroupMemberList;
	HashMap<Integer, ClubMemberListVO.MemberItem> addHashMap;
	String hostJID;
	
	public GroupMemberAdapter(Context activity, String clubID) {
		super(activity);
		this.activity = activity;
		this.clubID = clubID;
		addHashMap = new HashMap<Integer, ClubMemberListVO.MemberItem>();
		// hostJID is read once here, so a later change of host shows up only in a new adapter.
		Club c = ClubMessageUtil.getClub(clubID);
		hostJID = c.getHostJID();
		System.out.println("hostJID="+hostJID);
		mLayoutInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		final ClubMemberListVO.MemberItem curMember = mList.get(position);
		
		System.out.println("id="+curMember.userid);
		
		viewHolder = new ViewHolder();
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(R.layout.group_member_listview, parent, false);
			viewHolder.memberHead = (ImageView) convertView.findViewById(R.id.group_member_listview_head);
			viewHolder.memberHost = (ImageView) convertView.findViewById(R.id.group_member_listview_host);
			viewHolder.memberName = (TextView) convertView.findViewById(R.id.group_member_listview_name);
			viewHolder.addFriend = (LinearLayout) convertView.findViewById(R.id.group_member_listview_addfriend);
			viewHolder.hostKickSelector = (CheckBox) convertView.findViewById(R.id.group_host_listview_host_kick);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		// The userid is compared with the host JID as a plain string, so the crown appears only
		// when the two are exactly equal.
		if(!curMember.getUserid().equals(hostJID) )
		{
			viewHolder.memberHost.setVisibility(View.GONE);
		}
		else
		{
			//群主
			viewHolder.memberHost.setVisibility(View.VISIBLE);
			viewHolder.memberHost.setImageResource(R.drawable.lx_icon_crown);
		}
		// The default avatar and empty name clear whatever a reused row showed for its previous
		// member.
		viewHolder.memberHead.setImageResource(R.drawable.default_avatar_small);
		viewHolder.memberName.setText("");

		if (curMember != null) {
			// The current user's avatar comes from setOwnerAvatar; other members are looked up in
			// the local friend table by userid, and whatever that lookup returns is passed to
			// setUserSmallAvatar.
			if (UserInfoUtil.getUserId(activity).equals(curMember.getUserid())) {
				UserSmallAvatar.setOwnerAvatar(activity, viewHolder.memberHead);
			} else {
				
				FriendResultVO.FriendVO curFriendVO = DaoFactory.getFriendDao().getFriendInfo(curMember.getUserid());
				UserSmallAvatar.setUserSmallAvatar(viewHolder.memberHead,curFriendVO);
			}

			viewHolder.memberName.setText(curMember.getNickname());
			if(curMember.getUserid().equals(UserInfoUtil.getUserId(activity)))
			{
				//不显示添加关系
				viewHolder.addFriend.setVisibility(View.GONE);
			}
			else
			{
				// The button shows when the relation status is empty or starts with "0"; for
				// example "0" or "05" show it, while "10" hides it.
				if (TextUtils.isEmpty(curMember.getRelationStatus()) || curMember.getRelationStatus().startsWith("0")) {
					viewHolder.addFriend.setVisibility(View.VISIBLE);
					// The row's holder is captured in a final local because every later getView
					// call replaces the viewHolder field, and the callback must hide the button in
					// this row.
					final ViewHolder rowHolder = viewHolder;
					viewHolder.addFriend.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							RequestParams params = new RequestParams(Application.getContext());
							params.put("v", "2.2");
							params.put("userid", UserInfoUtil.getUserId(Application.getContext()));
							params.put("frdid", curMember.getUserid());// 被推荐人ID
							params.put("sourcefrom", "1");// 来源 1安卓 2IOS
							WhisperDataPrivoder.executeNetworkApi("addFriend", params,
									new ResponseListener() {

										@Override
										public void onResponse(ResponseResult result) {
											// The result is cast before its status is checked, so
											// the response object for this API must be a FriendVO.
											FriendResultVO.FriendVO friendVO = (FriendResultVO.FriendVO) result;
											// Only a status of 2000 counts as success; any other
											// status, or a call to onFailure, shows the
											// add-friend-failed toast.
											if (result.status == 2000) {
												
												FriendDao dao = (FriendDao) DaoFactory.createInstance(Application.getContext(), DaoFactory.DaoType.FRIEND_DAO);
												dao.addFriend(friendVO);
												
												rowHolder.addFriend.setVisibility(View.GONE);
												Toast.makeText(Application.getContext(), Application.getContext().getString(R.string.addFriendSuccess), Toast.LENGTH_SHORT).show();
												//俱乐部成员关系变更后本地更新
												curMember.setRelationStatus("10");
												
												User u =  AddFriendUtil.coverToUser(friendVO);
												ContactManager.syncContacts(Application.getContext(), UserInfoUtil.getUserName(Application.getContext()), u);
												notifyDataSetChanged();
											} else {
												Toast.makeText(Application.getContext(), Application.getContext().getString(R.string.addFriendFailed), Toast.LENGTH_SHORT).show();
											}
										}

										@Override
										public void onFailure(int statusCode, String detailMessage) {
											Toast.makeText(Application.getContext(), Application.getContext().getString(R.string.addFriendFailed), Toast.LENGTH_SHORT).show();
										}
									});
						}
					});
				} else {
					viewHolder.addFriend.setVisibility(View.GONE);
				}
			}
			
			// This check runs again after the add-friend branch so that the host's row never shows
			// the add-friend button, whatever its relation status.
			if(!curMember.getUserid().equals(hostJID) )
			{
				//不是群主
				viewHolder.memberHost.setVisibility(View.GONE);
			}
			else
			{
				//群主
				viewHolder.addFriend.setVisibility(View.GONE);
				viewHolder.memberHost.setVisibility(View.VISIBLE);
				viewHolder.memberHost.setImageResource(R.drawable.lx_icon_crown);
			}
		}

		return convertView;
	}

	private class ViewHolder {
		ImageView memberHead;
		TextView memberName;
		ImageView memberHost;
		LinearLayout addFriend;
		public CheckBox hostKickSelector;
	}
	
	@Override
	public void onMovedToScrapHeap(View view) {
		ViewHolder viewHolder = (ViewHolder) view.getTag();
		
		viewHolder.memberHead.setImageBitmap(null);
		viewHolder.memberHost.setImageBitmap(null);
		viewHolder.hostKickSelector = null;
		viewHolder.memberHead = null;
		viewHolder.memberHost = null;
		viewHolder.memberName = null;
		viewHolder.addFriend = null;
	}
	
}
