/*
 * Lets the user tick members of one club and send them a "kick" system message. onCreate reads the
 * club id from the intent, fills the member list from local data through initData and hands it to
 * the inner adapter, which shows one checkable row per member. Both row taps and checkbox changes
 * record choices in kickHashMap, keyed by list position, and the top-right view is shown only
 * while choices exist. Tapping it joins the chosen members' JIDs and passes them to kick;
 * onNewIncomingMessage then closes the screen or hides the progress view. The message listener is
 * registered in onCreate and removed in onDestroy.
 */
package com.alrerex.group.dynamic.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alrerex.mobile.Application;
import com.alrerex.mobile.R;
import com.alrerex.mobile.activity.LxBaseFragmentActivity;
import com.alrerex.mobile.dataprovider.db.Club;
import com.alrerex.mobile.dataprovider.db.ClubMessage;
import com.alrerex.mobile.dataprovider.entity.ClubMemberListVO;
import com.alrerex.mobile.dataprovider.entity.FriendResultVO;
import com.alrerex.mobile.dataprovider.entity.MClubContent;
import com.alrerex.mobile.dataprovider.entity.MSystemMessage;
import com.alrerex.mobile.dataprovider.storage.db.dao.DaoFactory;
import com.alrerex.mobile.dataprovider.xmpp.club.ClubMessageUtil;
import com.alrerex.mobile.dataprovider.xmpp.club.OnClubMessageChangedListener;
import com.alrerex.mobile.dataprovider.xmpp.club.VICClubChatManager;
import com.alrerex.mobile.uicompoent.adpter.BaseListAdapter;
import com.alrerex.mobile.uicompoent.view.customwidget.XListView;
import com.alrerex.mobile.util.AlrerexUtil;
import com.alrerex.mobile.util.UserInfoUtil;
import com.alrerex.mobile.util.UserSmallAvatar;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import roboguice.inject.InjectView;

public class KickActivity extends LxBaseFragmentActivity implements View.OnClickListener, OnClubMessageChangedListener {
	@InjectView(R.id.groupcontent_top_left_view)
	LinearLayout top_left_view;//左边view
	@InjectView(R.id.groupcontent_top_right_view)
	LinearLayout top_right_view;//右边view
	@InjectView(R.id.groupcontent_top_right_image)
	ImageView image_top_right;//右边icon
	@InjectView(R.id.groupcontent_top_calling)
	LinearLayout top_calling;
	@InjectView(R.id.group_calling_progressbar_container)
	LinearLayout progressbar_container;//加载页面

	@InjectView(R.id.groupcontent_top_calling_image)
	ImageView image_top_calling;
	@InjectView(R.id.groupcontent_top_title)
	private TextView top_title;

	@InjectView(R.id.groupcalling_listview)
	private XListView mListView;//listview

	KickAdapter mAdapter;

	/**
	 * Chosen members keyed by list position, shared by the activity and KickAdapter; insertion
	 * order fixes the order of JIDs sent by onClick.
	 */
	LinkedHashMap<Integer, ClubMemberListVO.MemberItem> kickHashMap = new LinkedHashMap<Integer, ClubMemberListVO.MemberItem>();

	private ArrayList<ClubMemberListVO.MemberItem> list = new ArrayList<ClubMemberListVO.MemberItem>();

	ArrayList<String> arrayList = new ArrayList<String>();

	/**
	 * Stays empty when the intent has no "clubId" extra, and is then passed as-is to the adapter
	 * and to kick.
	 */
	private String clubId = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getIntent().hasExtra("clubId")) {
			clubId = getIntent().getStringExtra("clubId");
		}
		setContentView(R.layout.groupcalling_layout);
		// The @InjectView fields are only usable after setContentView, so all view setup must
		// follow it.
		top_title.setText(getString(R.string.Group_kicking));
		top_calling.setVisibility(View.GONE);
		top_right_view.setVisibility(View.GONE);
		top_left_view.setOnClickListener(this);
		top_right_view.setOnClickListener(this);
		image_top_right.setImageResource(R.drawable.lx_icon_delete);
		mAdapter = new KickAdapter(Application.getContext(), clubId);
		mAdapter.setList(list);
		AlrerexUtil.setOnScrollListener(mListView);
		mListView.setAdapter(mAdapter);
		mListView.setPullRefreshEnable(false);
		mListView.setPullLoadEnable(false);
		// Runs after the adapter is attached so the notifyDataSetChanged in initData refreshes the
		// list already on screen.
		initData(clubId);
		VICClubChatManager.addMessagedListener(this);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ClubMemberListVO.MemberItem mMemberItem = new ClubMemberListVO.MemberItem();
				// Converts the list-view position to a list index, e.g. with one header, tapped
				// row 3 becomes index 2.
				position = position - mListView.getHeaderViewsCount();
				// An out-of-range position leaves the fresh empty item in place rather than
				// reading past the list.
				if (list.size() > position) {
					mMemberItem = list.get(position);
				}
				if (!arrayList.contains(mMemberItem.getUserid())) {
					mAdapter.changecheckbox(position, mMemberItem);
					// The top-right view follows the map size after each toggle: visible with one
					// or more choices, hidden at zero.
					if (kickHashMap.size() > 0) {
						top_right_view.setVisibility(View.VISIBLE);
					} else {
						top_right_view.setVisibility(View.GONE);
					}
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.groupcontent_top_left_view:
			finish();
			break;
		case R.id.groupcontent_top_right_view:
			if (kickHashMap == null) {
				return;
			}
			// The progress view stays up until onNewIncomingMessage hides it or the screen
			// finishes.
			progressbar_container.setVisibility(View.VISIBLE);
			String toJid = "";
			// Key 0 is never sent, even if the first row's checkbox put it into the map.
			if (kickHashMap.containsKey(0)) {
				kickHashMap.remove(0);
			}
			Set<Map.Entry<Integer, ClubMemberListVO.MemberItem>> entries = kickHashMap.entrySet();
			for (Map.Entry<Integer, ClubMemberListVO.MemberItem> entry : entries) {
				// For members a@d and b@d this builds "a@d,b@d," and the step below drops the
				// trailing comma.
				toJid = toJid + (entry.getValue().getUserid() + "@" + entry.getValue().getSipDomain()) + ",";
			}
			// With no choices toJid stays empty and kick is still called with an empty recipient
			// string.
			if (!TextUtils.isEmpty(toJid) && toJid.length() > 0) {
				toJid = toJid.substring(0, toJid.length() - 1);
			}
			String fromJid = UserInfoUtil.getUserId(Application.getContext()) + "@"
					+ UserInfoUtil.getSipDomain(Application.getContext());
			kick("kick", clubId, fromJid, toJid);
			break;
		default:
			break;
		}
	}

	public class KickAdapter extends BaseListAdapter<ClubMemberListVO.MemberItem> implements AbsListView.RecyclerListener {
		private LayoutInflater mLayoutInflater;
		Context context;
		String hostJID;
		String clubID;
		private ViewHolder viewHolder;

		/**
		 * Reads the host JID of the club once, so each row can compare its user id against it.
		 */
		public KickAdapter(Context context, String clubID) {
			super(context);
			this.clubID = clubID;
			this.context = context;
			Club club = ClubMessageUtil.getClub(clubID);
			hostJID = club.getHostJID();
			mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		/**
		 * Toggles the choice for a row; position 0 can be removed but is never added here.
		 */
		public void changecheckbox(int position, ClubMemberListVO.MemberItem mMemberItem) {
			if (kickHashMap.containsKey(position)) {
				kickHashMap.remove(position);
			} else {
				if (position != 0) {
					kickHashMap.put(position, mMemberItem);
				}
			}
			notifyDataSetChanged();
		}

		private class ViewHolder {
			public CheckBox hostKickSelector;
			ImageView memberHead;//头像
			ImageView memberHost;//是否是房主的标志
			TextView memberName;//名称
			LinearLayout addFriend;//加好友
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final ClubMemberListVO.MemberItem curMember = mList.get(position);
			viewHolder = null;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = mLayoutInflater.inflate(R.layout.group_member_listview, parent, false);
				viewHolder.memberHead = ((ImageView) convertView.findViewById(R.id.group_member_listview_head));
				viewHolder.memberHost = ((ImageView) convertView.findViewById(R.id.group_member_listview_host));
				viewHolder.memberName = ((TextView) convertView.findViewById(R.id.group_member_listview_name));
				viewHolder.addFriend = ((LinearLayout) convertView.findViewById(R.id.group_member_listview_addfriend));
				viewHolder.hostKickSelector = ((CheckBox) convertView
						.findViewById(R.id.group_host_listview_host_kick));
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			viewHolder.addFriend.setVisibility(View.GONE);
			viewHolder.memberHead.setImageResource(R.drawable.default_avatar_small);
			if (viewHolder.memberName != null)
				viewHolder.memberName.setText("");
			if (null != curMember) {
				// A member whose user id equals hostJID gets the crown icon and no checkbox, so it
				// cannot be ticked in its row.
				if (!curMember.getUserid().equals(hostJID)) {
					viewHolder.memberHost.setVisibility(View.GONE);
					viewHolder.hostKickSelector.setVisibility(View.VISIBLE);
				} else {
					viewHolder.hostKickSelector.setClickable(false);
					viewHolder.hostKickSelector.setVisibility(View.GONE);
					viewHolder.memberHost.setVisibility(View.VISIBLE);
					viewHolder.memberHost.setImageResource(R.drawable.lx_icon_crown);
				}
				// The current user's avatar comes from UserSmallAvatar.setOwnerAvatar; other
				// avatars are looked up from the friend table by user id.
				if (UserInfoUtil.getUserId(KickActivity.this).equals(curMember.getUserid())) {
					UserSmallAvatar.setOwnerAvatar(KickActivity.this, viewHolder.memberHead);
				} else {
					FriendResultVO.FriendVO curFriendVO = DaoFactory.getFriendDao().getFriendInfo(curMember.getUserid());
					UserSmallAvatar.setUserSmallAvatar(viewHolder.memberHead, curFriendVO);
				}
				viewHolder.memberName.setText(curMember.getNickname());
				// The listener is replaced before setChecked below, so a recycled checkbox's
				// change never runs the old listener with another row's position.
				viewHolder.hostKickSelector.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						if (isChecked) {
							kickHashMap.put(position, curMember);
							if (kickHashMap.size() >= 0) {
								top_right_view.setVisibility(View.VISIBLE);
							}
						} else {
							if (kickHashMap.containsKey(position)) {
								kickHashMap.remove(position);
								if (kickHashMap.size() <= 0) {
									top_right_view.setVisibility(View.GONE);
								}
							}
						}
					}
				});
				// Restores the checkbox from kickHashMap; if this changes the state, the new
				// listener fires with the same key and the map is left as it was.
				if (kickHashMap.containsKey(position)) {
					viewHolder.hostKickSelector.setChecked(true);
				} else {
					viewHolder.hostKickSelector.setChecked(false);
				}
			}
			return convertView;
		}
		
		@Override
		public void onMovedToScrapHeap(View view) {
			ViewHolder viewHolder = (ViewHolder) view.getTag();
			viewHolder.memberHead.setImageBitmap(null);
			viewHolder.memberHead = null;
			
			viewHolder.memberHost.setImageBitmap(null);
			viewHolder.memberHost = null;
			
			viewHolder.hostKickSelector = null;
			
			viewHolder.memberName.setText("");
			viewHolder.memberName = null;
			
			viewHolder.addFriend = null;
		}
	}
	/**
	 * 初始化数据
	 * @param clubId
	 */
	private void initData(String clubId) {
		List<ClubMemberListVO.MemberItem> members = ClubMessageUtil.loadLoaclData(clubId, Application.getContext(),
				false);
		if (members != null && members.size() > 0) {
			list.addAll(members);
			mAdapter.notifyDataSetChanged();
		}
		progressbar_container.setVisibility(View.GONE);

	}

	@Override
	public void onNewIncomingMessage(ClubMessage clubMessage) {
		// Only "sysmsg" actions are handled: type "kick" returns RESULT_OK and closes the screen,
		// any other type hides the progress view and shows a short toast.
		if ("sysmsg".equals(clubMessage.getAction())) {
			if ("kick".equals(clubMessage.getType())) {
				setResult(RESULT_OK);
				finish();
			} else {
				progressbar_container.setVisibility(View.GONE);
				Toast.makeText(Application.getContext(), "  ", Toast.LENGTH_SHORT).show();
			}
		}
		// Every incoming message is also checked by ClubMessageUtil.isClosed for this club, and
		// the screen finishes when it returns true.
		boolean isClosed = ClubMessageUtil.isClosed(clubId, clubMessage, Application.getContext());
		if (isClosed) {
			finish();
		}
	}

	@Override
	public void onClubDataChanged() {
	}

	@Override
	protected void onDestroy() {
		// Unregisters first so no message callback reaches the screen while its lists and map are
		// being cleared.
		VICClubChatManager.removeMessagedListener(this);
		if (mAdapter != null) {
			mAdapter.clearAll();
		}
		if (list != null) {
			list.clear();
		}
		if (kickHashMap != null) {
			kickHashMap.clear();
		}
		if (arrayList != null) {
			arrayList.clear();
		}
		super.onDestroy();
	}

	/**
	 * Wraps the sender and recipient JIDs in an MSystemMessage inside a "club" / "sysmsg" envelope
	 * of the given type and sends it through ClubMessageUtil.sendMessage.
	 */
	public void kick(String type, String clubId, String fromjid, String tojid) {
		MClubContent<MSystemMessage> clubContent = new MClubContent<MSystemMessage>();
		clubContent.header = "club";
		clubContent.action = "sysmsg";
		clubContent.type = type;
		clubContent.clubId = clubId;
		MSystemMessage gsm = new MSystemMessage();
		gsm.fromjid = fromjid;
		gsm.tojid = tojid;
		clubContent.body = gsm;
		ClubMessageUtil.sendMessage(clubContent, Application.getContext(), false);
	}
}
