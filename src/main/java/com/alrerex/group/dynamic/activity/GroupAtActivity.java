/*
 * Lets the user pick members of a club to mention and hands the picks back to the calling screen
 * as result extras. onCreate reads the club id and builds two lists: all members, shown in the
 * XListView through GroupAtAdapter, and the checked members, shown as an avatar strip in a
 * horizontal GridView. Members come from local club data, or from the network when local data has
 * at most one entry, and the current user is removed either way. Tapping a row toggles its flag,
 * and checkedOrUncheckedMember then rebuilds the checked list from the full list. The activity
 * listens for club messages between onCreate and onDestroy and finishes when the club is reported
 * closed.
 */
package com.alrerex.group.dynamic.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView.RecyclerListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout.LayoutParams;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alrerex.group.dynamic.adapter.ClubMemberAvatarAdapter;
import com.alrerex.group.dynamic.interfaces.OnSelectChangedListener;
import com.alrerex.mobile.Application;
import com.alrerex.mobile.R;
import com.alrerex.mobile.activity.LxBaseActivity;
import com.alrerex.mobile.dataprovider.WhisperDataPrivoder;
import com.alrerex.mobile.dataprovider.db.Club;
import com.alrerex.mobile.dataprovider.db.ClubMessage;
import com.alrerex.mobile.dataprovider.db.DbService;
import com.alrerex.mobile.dataprovider.entity.ClubMemberListVO;
import com.alrerex.mobile.dataprovider.entity.ClubMemberListVO.MemberItem;
import com.alrerex.mobile.dataprovider.entity.FriendResultVO.FriendVO;
import com.alrerex.mobile.dataprovider.entity.RequestParams;
import com.alrerex.mobile.dataprovider.entity.ResponseResult;
import com.alrerex.mobile.dataprovider.network.ResponseListener;
import com.alrerex.mobile.dataprovider.storage.db.dao.DaoFactory;
import com.alrerex.mobile.dataprovider.xmpp.club.ClubMessageUtil;
import com.alrerex.mobile.dataprovider.xmpp.club.OnClubMessageChangedListener;
import com.alrerex.mobile.dataprovider.xmpp.club.VICClubChatManager;
import com.alrerex.mobile.uicompoent.adpter.BaseListAdapter;
import com.alrerex.mobile.uicompoent.view.customwidget.XListView;
import com.alrerex.mobile.util.AddFriendUtil;
import com.alrerex.mobile.util.AlrerexUtil;
import com.alrerex.mobile.util.UserInfoUtil;
import com.alrerex.mobile.util.UserSmallAvatar;

import java.util.ArrayList;
import java.util.List;

import roboguice.inject.InjectView;

public class GroupAtActivity extends LxBaseActivity implements OnClickListener ,OnClubMessageChangedListener
{
	@InjectView(R.id.top_title)
	TextView top_title;
	/** 顶部取消按钮 */
	@InjectView(R.id.top_left_view)
	LinearLayout top_left_view;
	/** 顶部确定按钮 */
	@InjectView(R.id.top_right_view)
	LinearLayout top_right_view;
	
	@InjectView(R.id.ll_group_at_layout_linearLayout)
	LinearLayout ll_group_at_layout_linearLayout;


	@InjectView(R.id.group_at_listview)
	XListView group_at_listview;
	
	GroupAtAdapter mAdapter;
	private ArrayList<MemberItem> list = null;
	private ArrayList<MemberItem> checkedList = null;
	@InjectView(R.id.group_at_layout_scrollview)
	HorizontalScrollView group_at_layout_scrollview;
	@InjectView(R.id.group_at_layout_gridview)
	GridView group_at_layout_gridview;
	@InjectView(R.id.ll_group_at_progressbar_container)
	LinearLayout ll_group_at_progressbar_container;
	ClubMemberAvatarAdapter mGridviewAdapter = null;
	@InjectView(R.id.group_member_at_empty)
	TextView group_member_at_empty;

	/**
	 * Stays empty when the launching intent has no CLUB_ID extra, and that empty id is still
	 * passed to initData.
	 */
	private String clubID="";
	/**
	 * CALL and CONTENT are keys of the result bundle; CLUB_ID is read from the launching intent.
	 */
	public static final String CALL="call";
	public static final String CLUB_ID="clubId";
	public static final String CONTENT="content";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.group_at_layout);
		if(getIntent().hasExtra(CLUB_ID)){
			clubID=getIntent().getStringExtra(CLUB_ID);
		}
		// Stays visible until the local load, the network response or the network failure hides
		// it.
		ll_group_at_progressbar_container.setVisibility(View.VISIBLE);
		top_title.setText(getString(R.string.group_at_somebody));
		AlrerexUtil.setOnScrollListener(group_at_listview);
		group_at_listview.setPullRefreshEnable(false);
		group_at_listview.setPullLoadEnable(false);
		top_left_view.setOnClickListener(this);
		top_right_view.setOnClickListener(this);
		// These two list instances are handed to the adapters, so they are only changed in place
		// and followed by notifyDataSetChanged; reassigning them would detach the views from the
		// data.
		list = new ArrayList<MemberItem>();
		mAdapter = new GroupAtAdapter(Application.getContext());
		mAdapter.setList(list);
		group_at_listview.setAdapter(mAdapter);
		checkedList = new ArrayList<MemberItem>();
		mGridviewAdapter = new ClubMemberAvatarAdapter(
				Application.getContext());
		mGridviewAdapter.setList(checkedList);
		group_at_layout_gridview.setAdapter(mGridviewAdapter);
		// Runs after the adapter is attached, because initData may fill list and notify mAdapter
		// right away.
		initData(clubID);
		VICClubChatManager.addMessagedListener(this);
		group_at_listview.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
								long id) {
				// Positions from XListView count its header views, so the header count is
				// subtracted to index into list.
				MemberItem item=list.get(position-group_at_listview.getHeaderViewsCount());
				if(item.isChecked()){
					item.setChecked(false);
				}else{
					item.setChecked(true);
				}
				checkedOrUncheckedMember(item);
			}
		});
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.top_left_view) {
			this.finish();
		} else if (id == R.id.top_right_view) {
			String call="";
			String content="";
			// Example: checked members with ids 1 and 2 on domain d and nicknames A and B give
			// call "1@d,2@d," and content "@A @B "; the trailing comma is cut below, the trailing
			// space is kept.
			for(MemberItem userinfo:checkedList){
				call+=userinfo.getUserid()+"@"+userinfo.getSipDomain()+",";
				content+="@"+userinfo.getNickname()+" ";
			}
			// With nothing checked, both extras are empty strings and the result is still
			// RESULT_OK.
			if(!TextUtils.isEmpty(call)){
				call=call.substring(0,call.length()-1);
			}
			Bundle bundle=new Bundle();
			bundle.putString(CALL,call);
			bundle.putString(CONTENT,content);
			Intent intent=new Intent();
			intent.putExtras(bundle);
			setResult(RESULT_OK,intent);
			finish();
		}
	}

	/**
	 * checked或uncheck一个群成员，所有要修改的界面都做修改
	 */
	private void checkedOrUncheckedMember(MemberItem item){
		// The selection is rebuilt from scratch by scanning list in order, so the avatar strip
		// follows list order, not the order of taps.
		ArrayList<MemberItem> tempList=new ArrayList<MemberItem>();
		int j=list.size();
		for(int i=0;i<j;i++){
			MemberItem memberItem=list.get(i);
			if(item.getUserid().equals(memberItem.getUserid())){
				list.set(i,memberItem);
			}
			if(memberItem.isChecked()){
				tempList.add(memberItem);
			}
		}
		checkedList.clear();
		checkedList.addAll(tempList);
		mGridviewAdapter.notifyDataSetChanged();
		mAdapter.notifyDataSetChanged();
		// One column per selected member keeps the avatars on a single row inside the horizontal
		// scroll view.
		group_at_layout_gridview.setNumColumns(checkedList.size());
		group_at_layout_gridview.setColumnWidth(80);
		LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);

		// Width is the per-avatar dimension times the selection size plus one padding; with 3
		// selected, width w and padding p, that is 3w + p pixels.
		params.width = getResources().getDimensionPixelOffset(R.dimen.invite_friend_width)
				* checkedList.size()
				+ getResources()
				.getDimensionPixelOffset(R.dimen.invite_friend_padding);
		ll_group_at_layout_linearLayout.setLayoutParams(params);
		// The strip is hidden when the selection is empty and shown again once a member is
		// selected.
		if(0==checkedList.size()){
			group_at_layout_scrollview.setVisibility(View.GONE);
		}else if(View.GONE ==group_at_layout_scrollview.getVisibility()){
			group_at_layout_scrollview.setVisibility(View.VISIBLE);
		}
	}


	private void initData(String clubId){
		List<MemberItem> list=ClubMessageUtil.loadLoaclData(clubId,Application.getContext(),false);
		// A null local list, or one with at most one entry, triggers the network fetch; otherwise
		// the local members minus the current user are shown at once.
		if(null==list||list.size()<=1){
			getClubMember(clubId);
		}else{
			List<MemberItem> datas=getMemberExpertMyself(list);
			this.list.addAll(datas);
			mAdapter.notifyDataSetChanged();
			ll_group_at_progressbar_container.setVisibility(View.GONE);
		}
	}
	/**
	 * Removes the first entry whose user id equals the current user's id from the passed list
	 * itself, then returns a new list with the remaining entries; only that first match is
	 * removed.
	 */
	private  List<MemberItem> getMemberExpertMyself(List<MemberItem> datas){
		List<MemberItem> list=new ArrayList<MemberItem>();
		int index=-1,j=datas.size();
		for (int i=0;i<j;i++) {
			String userId=datas.get(i).getUserid();
			if(UserInfoUtil.getUserId(Application.getContext()).equals(userId)){
				index=i;
				break;
			}
		}
		if(index>=0){
			datas.remove(index);
		}
		list.addAll(datas);
		return list;
	}

	public void getClubMember(final String clubID) {
		RequestParams requestParams = new RequestParams(Application.getContext());
		// The club id is appended to the request path as the clubId query parameter.
		WhisperDataPrivoder.executeNetworkApi("/rest/2.0/club/member/list?clubId="+clubID,requestParams, new ResponseListener() {

			@Override
			public void onResponse(ResponseResult result) {
				ClubMemberListVO clubListVO = (ClubMemberListVO) result;
				List<MemberItem> members = clubListVO.data;
				String owners = ClubMessageUtil.getOwnerByList(members);
				Club club = ClubMessageUtil.getClub(clubID);
				if(null!=members){
					// When the club record exists and the owner string built from the members is
					// not empty, the club is updated with it and saved.
					if(null!=club&&!TextUtils.isEmpty(owners)){
						club=ClubMessageUtil.updateUserAndCount( club, owners);
						DbService.getInstance().saveChat(club);
					}
					// For clubs with a host JID, each member's friend info is requested and its id
					// is appended to owners, comma separated, unless owners already contains it.
					for (MemberItem memberItem : members) {
						if (null!=club && !TextUtils.isEmpty(club.getHostJID())) {
							AddFriendUtil.getFriendInfoFromUid(memberItem.getUserid());
							if (owners == null || TextUtils.isEmpty(owners)) {
								owners += memberItem.getUserid();
							} else if(!owners.contains(memberItem.getUserid())) {
								owners += ","+memberItem.getUserid();
							}

						}
					}

					List<MemberItem> datas=getMemberExpertMyself(members);
					list.addAll(datas);
					mAdapter.notifyDataSetChanged();
				}else{
					group_member_at_empty.setVisibility(View.VISIBLE);
					group_at_listview.setVisibility(View.GONE);
				}



				ll_group_at_progressbar_container.setVisibility(View.GONE);
			}

			@Override
			public void onFailure(int statusCode, String detailMessage) {
				ll_group_at_progressbar_container.setVisibility(View.GONE);
				group_member_at_empty.setVisibility(View.VISIBLE);
				group_at_listview.setVisibility(View.GONE);
				Toast.makeText(Application.getContext(),
						Application.getContext().getString(R.string.Group_Gain_member_error),
						Toast.LENGTH_SHORT).show();
			}
		});
	}




	/**
	 * Renders one member per row with avatar, nickname and checkbox; mList is the activity's list
	 * after setList in onCreate.
	 */
	public class GroupAtAdapter extends BaseListAdapter<MemberItem>
			implements RecyclerListener {
		ViewHolder viewHolder;
		Context context;
		LayoutInflater mLayoutInflater;

		private OnSelectChangedListener mOnSelectChangedListener;

		public GroupAtAdapter(Context context) {
			super(context);
			this.context = context;
			mLayoutInflater=(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// A fresh holder is built on every call but is replaced by the stored tag when a
			// recycled view is passed in.
			viewHolder = new ViewHolder();
			MemberItem curMember = mList.get(position);
			if(null==convertView){
				convertView=mLayoutInflater.inflate(R.layout.group_at_listview_item, parent,false);
				viewHolder.memberHead =(ImageView)convertView.findViewById(R.id.group_at_listview_head);
				viewHolder.memberName=(TextView)convertView.findViewById(R.id.group_at_listview_name);
				viewHolder.hostKickSelector=(CheckBox)convertView.findViewById(R.id.group_at_checked);
				convertView.setTag(viewHolder);
			}else{
				viewHolder=(ViewHolder)convertView.getTag();
			}
			// The checkbox mirrors the item's checked flag, which onItemClick toggles.
			if(curMember.isChecked()){
				viewHolder.hostKickSelector.setChecked(true);
			}else{
				viewHolder.hostKickSelector.setChecked(false);
			}
			// The listener is replaced on every bind so it captures this row's current position; a
			// checkbox change rescans the selection through checkedOrUncheckedMember.
			viewHolder.hostKickSelector.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					checkedOrUncheckedMember(mList.get(position));
				}
			});
			// Name and avatar are reset first so a recycled row does not keep the previous
			// member's values.
			if (viewHolder.memberName != null) {
				viewHolder.memberName.setText("");
			}
			viewHolder.memberHead.setImageResource(R.drawable.default_avatar_small);
			if (curMember != null) {
				// The avatar is chosen from the local friend record looked up by the member's user
				// id.
				FriendVO uControl = DaoFactory.getFriendDao().getFriendInfo(
						curMember.getUserid());
				UserSmallAvatar.setUserAvatarIv(viewHolder.memberHead,
						uControl);
				viewHolder.memberName.setText(curMember.getNickname());
			}
			return convertView;
		}

		private class ViewHolder {
			ImageView memberHead;
			TextView memberName;
			CheckBox hostKickSelector;

		}

		public OnSelectChangedListener getmOnSelectChangedListener() {
			return mOnSelectChangedListener;
		}

		public void setOnSelectChangedListener(
				OnSelectChangedListener onSelectChangedListener) {
			this.mOnSelectChangedListener = onSelectChangedListener;
		}

		/**
		 * Relies on every row view carrying a ViewHolder tag, set in getView, and clears its
		 * avatar bitmap.
		 */
		@Override
		public void onMovedToScrapHeap(View view) {
			ViewHolder holder = (ViewHolder) view.getTag();
			holder.memberHead.setImageBitmap(null);
		}

	}

	/**
	 * Clears both adapters' data and unregisters from club messages before the base class
	 * teardown.
	 */
	@Override
	protected void onDestroy() {
		if(null!=mGridviewAdapter){
			mGridviewAdapter.clearAll();
		}
		if(null!=list){
			list.clear();
		}
		if(null!=checkedList){
			checkedList.clear();
		}
		VICClubChatManager.removeMessagedListener(this);
		super.onDestroy();
	}

	@Override
	public void onClubDataChanged() {
	}

	@Override
	public void onNewIncomingMessage(ClubMessage clubMessage) {
		// Each incoming club message is checked against this club, and the picker closes if the
		// message marks the club closed.
		boolean isClosed=ClubMessageUtil.isClosed(clubID, clubMessage
				, Application.getContext());
		if (isClosed) {
			finish();
		}
	}

}
