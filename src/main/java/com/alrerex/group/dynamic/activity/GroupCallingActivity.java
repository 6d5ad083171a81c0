/*
 * Shows a club's members so the user can start a group call from them. Members come from local
 * storage, or from the network when local storage holds one or none. They land in `list`, which
 * GroupCallingAdapter renders in the XListView. When the current user is the club host, tapping
 * rows builds the `members` selection. The bottom bar then launches OutCommingActivity with the
 * selected ids and SIP domains. Other users get a per-row icon that starts a call to one member.
 * Network-status and club-message listeners are registered in onCreate and removed in onDestroy;
 * they refresh the rows or close the screen.
 */
package com.alrerex.group.dynamic.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alrerex.mobile.Application;
import com.alrerex.mobile.R;
import com.alrerex.mobile.activity.AlertDialogManager;
import com.alrerex.mobile.activity.LxBaseFragmentActivity;
import com.alrerex.mobile.activity.OutCommingActivity;
import com.alrerex.mobile.dataprovider.WhisperDataPrivoder;
import com.alrerex.mobile.dataprovider.db.Club;
import com.alrerex.mobile.dataprovider.db.ClubDao;
import com.alrerex.mobile.dataprovider.db.ClubMessage;
import com.alrerex.mobile.dataprovider.db.DbService;
import com.alrerex.mobile.dataprovider.entity.ClubMemberListVO;
import com.alrerex.mobile.dataprovider.entity.FriendResultVO;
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
import com.alrerex.mobile.util.FriendNetworkStatusMamager;
import com.alrerex.mobile.util.UserInfoUtil;
import com.alrerex.mobile.util.UserSmallAvatar;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.ArrayList;
import java.util.List;

import roboguice.inject.InjectView;

/**
 * Implements three callbacks: View clicks for the back view and call bar, club-message events, and
 * friend network-status changes.
 */
public class GroupCallingActivity extends LxBaseFragmentActivity implements View.OnClickListener,OnClubMessageChangedListener ,FriendNetworkStatusMamager.OnFriendNetworkStatusChangedListener {

    @InjectView(R.id.groupcontent_top_left_view)
    LinearLayout top_left_view;

    @InjectView(R.id.groupcontent_top_right_view)
    LinearLayout top_right_view;

    @InjectView(R.id.groupcontent_top_title)
    TextView top_title;

    @InjectView(R.id.groupcontent_top_calling)
    LinearLayout top_calling;

    @InjectView(R.id.groupcalling_listview)
    XListView mListView;

    @InjectView(R.id.group_calling_progressbar_container)
    LinearLayout progressbar_container;

    @InjectView(R.id.group_member_invite_cancel)
    TextView invite_cancel;

    @InjectView(R.id.groupcalling_rela_botton)
    private RelativeLayout mRelaBottonCalling;

    /**
     * Backing list shared with the adapter through setList, so appending here and calling
     * notifyDataSetChanged is how rows appear; row clicks index into it.
     */
    private ArrayList<ClubMemberListVO.MemberItem> list = null;
    public static final String CLUB_ID = "clubId";
    /**
     * Stays empty when the intent has no club id; isClubLord then returns false and the call bar
     * refuses to launch.
     */
    private String clubID = "";
    /**
     * Computed once in onCreate; the adapter reads it on every bind to pick the row layout and
     * whether a checkbox is shown.
     */
    Boolean isClubLord;
    GroupCallingAdapter mAdapter;
    @InjectView(R.id.img_alphaAnimation)
    private ImageView mimgAnimation;
    /**
     * Reloaded each time a selection leaves at least one member checked, so the scale animation
     * replays on every such tap.
     */
    Animation mBigAnimation = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.groupcalling_layout);
        if (getIntent().hasExtra(CLUB_ID)) {
            clubID = getIntent().getStringExtra(CLUB_ID);
        }
        // The progress box stays visible until initData finds enough local members or the network
        // request answers, whether it succeeds or fails.
        progressbar_container.setVisibility(View.VISIBLE);//////////提示 进度条框
        invite_cancel.setVisibility(View.VISIBLE);
        // Must run before the prompt text below, which differs for host and non-host.
        isClubLord = isClubLord(clubID);
        // Registering before the sync call lets this screen receive the status change that the
        // sync may trigger.
        FriendNetworkStatusMamager.addNetworkStatusChangedListener(this);
        FriendNetworkStatusMamager.synchronizedNetworkStatus(Application.getContext(), true);
        if (isClubLord) {
            invite_cancel.setText(getString(R.string.group_calling_Club));
        } else {
            invite_cancel.setText(getString(R.string.group_calling_prompt));
        }
        top_calling.setVisibility(View.GONE);
        top_right_view.setVisibility(View.GONE);
        top_title.setText(getString(R.string.Group_start_Tel));
        mListView.setPullRefreshEnable(false);
        mListView.setPullLoadEnable(false);
        // The click listener adds to and removes from this selection, so it must exist before any
        // row can be tapped.
        members = new ArrayList<>();
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Subtracts header views because the click position counts XListView headers while
                // `list` does not.
                ClubMemberListVO.MemberItem item = list.get(position - mListView.getHeaderViewsCount());
                if (item != null) {
                    // The toggle happens first. A member whose status is "0" is then forced back
                    // to unchecked and kept out of members, so only selectable members are
                    // counted.
                    item.setChecked(!item.isChecked());
                    if(FriendNetworkStatusMamager.getUserNetworkStatus(GroupCallingActivity.this,item.getUserid()).equals("0")){
                        item.setChecked(false);
                        members.remove(item);
                    }else{
                        if (item.isChecked()) {
                            members.add(item);
                        } else {
                            members.remove(item);
                        }
                    }
                    mAdapter.notifyDataSetChanged();
                    // Only the host sees the call bar; it shows while at least one member is
                    // selected and hides when the selection empties.
                    if (isClubLord) {
                        if (members.size() > 0) {
                            mRelaBottonCalling.setVisibility(View.VISIBLE);
                            mBigAnimation = AnimationUtils.loadAnimation(GroupCallingActivity.this, R.anim.scalebig);
                            mimgAnimation.startAnimation(mBigAnimation);
                        } else {
                            mRelaBottonCalling.setVisibility(View.GONE);
                        }
                    }
                }


            }
        });
        top_left_view.setOnClickListener(this);
        mRelaBottonCalling.setOnClickListener(this);
        // The list and adapter are wired before initData so the data it appends reaches the
        // adapter already attached to the list view.
        list = new ArrayList<>();
        mAdapter = new GroupCallingAdapter(Application.getContext());
        mAdapter.setList(list);
        mListView.setAdapter(mAdapter);
        initData(clubID);
        // Registered last; onNewIncomingMessage can finish the screen once any club message
        // arrives.
        VICClubChatManager.addMessagedListener(this);
    }


    //是否为群主
    public boolean isClubLord(String clubId) {
        // A user counts as host only when a Club row whose HostId equals clubId exists and its
        // HostJID is non-empty, not the text "null", and equal to the current user id. For
        // example, HostJID "42" with current user "42" gives true; HostJID "null" gives false.
        boolean isClubLord = false;
        if (!TextUtils.isEmpty(clubId)) {
            QueryBuilder<Club> queryBuilder = DbService.getInstance().getClubDao().queryBuilder();
            Club club = queryBuilder.where(ClubDao.Properties.HostId.eq(clubId)).unique();
            if (club != null && !TextUtils.isEmpty(club.getHostJID()) && !"null".equals(club.getHostJID())) {
                if (UserInfoUtil.getUserId(Application.getContext()).equals(club.getHostJID())) {
                    isClubLord = true;
                }
            }
        }
        return isClubLord;
    }

    @Override
    public void onClubDataChanged() {

    }

    @Override
    public void onClick(View v) {
        // Branches on the view id, since one listener serves both the back view and the call bar.
        int i = v.getId();
        if (i == R.id.groupcontent_top_left_view) {
            finish();

        } else if (R.id.groupcalling_rela_botton == i) {

            // A group call needs at least two selected members; with zero or one the explanatory
            // dialog is shown instead.
            if (members.size() > 1) {

                String userIds = "";
                String demains = "";
                // Builds two parallel comma-terminated strings, skipping null items and items
                // without a user id, so each id position matches its domain. For members "a"@"d1"
                // and "b"@"d2" this gives "a,b," and "d1,d2,".
                for (int j = 0, size = members.size(); j < size; j++) {
                    if (members.get(j) == null || TextUtils.isEmpty(members.get(j).getUserid())) {
                        continue;
                    }
                    userIds += members.get(j).getUserid() + ",";
                    demains += members.get(j).getSipDomain() + ",";
                }
                // Leaves without feedback when the club id is missing or no Club is stored for it.
                if (clubID == null || TextUtils.isEmpty(clubID)) {
                    return;
                }
                Club club = ClubMessageUtil.getClub(clubID);
                if (club == null) {
                    return;
                }
                Intent intent = new Intent(Application.getContext(), OutCommingActivity.class);
                intent.putExtra("club_id", clubID);
                // The decoded host name is passed as the display name only when decoding yields
                // non-empty text.
                if (club != null && !TextUtils.isEmpty(ClubMessageUtil.decode(club.getHostName()))) {
                    intent.putExtra("club_name", ClubMessageUtil.decode(club.getHostName()));
                }
                if (club != null && !TextUtils.isEmpty(club.getCoverMiddle())) {
                    intent.putExtra("club_icon_url", club.getCoverMiddle());
                }
                if (!TextUtils.isEmpty(userIds) && userIds.length() > 0) {
                    // Drops the trailing comma, turning "a,b," into "a,b".
                    intent.putExtra("uid", userIds.substring(0, userIds.length() - 1));
                }
                if (!TextUtils.isEmpty(demains) && demains.length() > 0) {
                    intent.putExtra("sip_demains", demains.substring(0, demains.length() - 1));
                }
                startActivity(intent);
            } else {
                GroupCallDialog();
                return;
            }
        }
    }

    /**
     * Builds a one-button confirm dialog. The callback class and request code go with it so
     * AlertDialogManager can report the result back to this activity.
     */
    private void GroupCallDialog() {
        AlertDialogManager.DialogInfo mInfo = new AlertDialogManager.DialogInfo();
        mInfo.content = getString(R.string.group_call_dialog);
        mInfo.positiveButton = getString(R.string.group_call_cancel);
        mInfo.callBackclass = getClass();
        mInfo.requestCode = AlertDialogManager.DialogInfo.GROUPCALLINGDIAOLOG;
        AlertDialogManager.showConfirmOrCancelDialog(this, mInfo);
    }

    private void initData(String clubId) {
        // Local data of zero or one member counts as not loaded yet; it triggers a network fetch
        // and leaves the progress box showing.
        List<ClubMemberListVO.MemberItem> members = ClubMessageUtil.loadLoaclData(clubId, Application.getContext(), true);
        if (members == null || members.size() <= 1) {
            getClubMember(clubId);
        } else {
            list.addAll(members);
            mAdapter.notifyDataSetChanged();
            progressbar_container.setVisibility(View.GONE);////////去除 提示 进度条框
        }
    }

    //群成员
    public void getClubMember(final String clubID) {
        RequestParams requestParams = new RequestParams(Application.getContext());
        WhisperDataPrivoder.executeNetworkApi("/rest/2.0/club/member/list?clubId=" + clubID, requestParams, new ResponseListener() {
            @Override
            public void onResponse(ResponseResult result) {
                // The response is cast directly, so the listener assumes this endpoint always
                // yields a ClubMemberListVO.
                ClubMemberListVO clubListVO = (ClubMemberListVO) result;
                List<ClubMemberListVO.MemberItem> members = clubListVO.data;
                String owners = ClubMessageUtil.getOwnerByList(members);
                Club club = ClubMessageUtil.getClub(clubID);
                if (members != null) {
//                   更新群主,人数
                    if (club != null && !TextUtils.isEmpty(owners)) {
                        club = ClubMessageUtil.updateUserAndCount(club, owners);
                        DbService.getInstance().saveChat(club);
                    }
                    // Friend info is requested for each member only when the local club has a host
                    // JID; otherwise every member is skipped.
                    for (ClubMemberListVO.MemberItem memberItem : members) {
                        if (club == null || TextUtils.isEmpty(club.getHostJID())) {
                            continue;
                        }
                        AddFriendUtil.getFriendInfoFromUid(memberItem.getUserid());
                        if (owners != null && !TextUtils.isEmpty(owners)) {
                            if (!owners.contains(memberItem.getUserid())) {
                                owners += "," + memberItem.getUserid();
                            }
                            continue;
                        } else {
                            owners += memberItem.getUserid();
                        }
                    }
                    // Rows are taken from local storage after the update, not from the response
                    // list, and appended to whatever `list` already holds.
                    List<ClubMemberListVO.MemberItem> tempMembers = ClubMessageUtil.loadLoaclData(clubID, Application.getContext(), true);
                    list.addAll(tempMembers);
                    mAdapter.notifyDataSetChanged();
                }
                // Hidden even when the response carried no member data, so the screen then shows
                // an empty list.
                progressbar_container.setVisibility(View.GONE);////////去除 提示 进度条框
            }


            @Override
            public void onFailure(int statusCode, String detailMessage) {
                // On failure the list stays as it was and only a short toast explains it.
                Toast.makeText(Application.getContext(), Application.getContext().getString(R.string.Group_Gain_member_error), Toast.LENGTH_SHORT).show();
                progressbar_container.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Renders one member per row. Hosts get a checkbox row whose state mirrors the item's checked
     * flag; other users get a row whose signal area starts a single call. Reused rows keep their
     * layout because isClubLord does not change after onCreate.
     */
    public class GroupCallingAdapter extends BaseListAdapter<ClubMemberListVO.MemberItem> implements AbsListView.RecyclerListener {

        private LayoutInflater mLayoutInflater;
        Context context;

        public GroupCallingAdapter(Context context) {
            super(context);
            this.context = context;
            mLayoutInflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }


        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final ClubMemberListVO.MemberItem curmMemberItem = mList.get(position);
            // A fresh holder is created on every bind but replaced by the stored one when a row is
            // reused.
            ViewHolder viewHolder = new ViewHolder();
            if (isClubLord) {
                if (convertView == null) {
                    convertView = mLayoutInflater.inflate(R.layout.groupcalling_member_club, parent, false);
                    viewHolder.name = (TextView) convertView.findViewById(R.id.groupcalling_listview_name);
                     viewHolder.nickname = (TextView) convertView.findViewById(R.id.groupcalling_listview_englishname);
                    viewHolder.mSignal = (ImageView) convertView.findViewById(R.id.groupcalling_listview_signal_image_club);
                    viewHolder.mHead = (ImageView) convertView.findViewById(R.id.groupcalling_listview_head);
                    viewHolder.mSignalbg = (FrameLayout) convertView.findViewById(R.id.groupcalling_listview_signal_container_club);
                    viewHolder.hostKickSelector = (CheckBox) convertView.findViewById(R.id.group_host_listview_host_kick);
                    // Disabled so taps reach the list's item click handler, which owns toggling
                    // and the `members` bookkeeping.
                    viewHolder.hostKickSelector.setEnabled(false);
                    convertView.setTag(viewHolder);
                } else {
                    viewHolder = (ViewHolder) convertView.getTag();
                }
                // Status "0" shows the unpressed background and forces the box unchecked. This
                // matches the click handler, which refuses to select such members.
                if(FriendNetworkStatusMamager.getUserNetworkStatus(context, curmMemberItem.getUserid()).equals("0")){
                    viewHolder.hostKickSelector.setBackgroundResource(R.drawable.lx_btn_boxes_no_pressed);
                    viewHolder.hostKickSelector.setChecked(false);
                }else{
                    viewHolder.hostKickSelector.setBackgroundResource(R.drawable.btn_check_bg);
                    viewHolder.hostKickSelector.setClickable(false);
                }
            } else {
                if (convertView == null) {
                    convertView = mLayoutInflater.inflate(R.layout.groupcalling_member_listview, parent, false);
                    viewHolder.name = (TextView) convertView.findViewById(R.id.groupcalling_listview_name);
                    viewHolder.nickname = (TextView) convertView.findViewById(R.id.groupcalling_listview_englishname);
                    viewHolder.mSignal = (ImageView) convertView.findViewById(R.id.groupcalling_listview_signal_image);
                    viewHolder.mHead = (ImageView) convertView.findViewById(R.id.groupcalling_listview_head);
                    viewHolder.mSignalbg = (FrameLayout) convertView.findViewById(R.id.groupcalling_listview_signal_container);
                    convertView.setTag(viewHolder);
                } else {
                    viewHolder = (ViewHolder) convertView.getTag();
                }
                // Set on every bind so the listener captures this row's member rather than the one
                // a recycled row last showed.
                viewHolder.mSignalbg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Launches the call screen for this single member with its nickname and
                        // user id.
                        Intent intent = new Intent(Application.getContext(), OutCommingActivity.class);
                        intent.putExtra("name", curmMemberItem.getNickname());
                        intent.putExtra("uid", curmMemberItem.getUserid());
                        startActivity(intent);
                    }
                });
            }
            // Hosts see the group-calling status icon and a checkbox synced to isChecked; others
            // see the telephone status icon.
            if(isClubLord){
                viewHolder.mSignal.setImageResource(FriendNetworkStatusMamager.getPersongroupcallingmap(curmMemberItem.getUserid(),context));
                if (curmMemberItem.isChecked()) {
                    viewHolder.hostKickSelector.setChecked(true);
                } else {
                    viewHolder.hostKickSelector.setChecked(false);
                }
            }else{
                viewHolder.mSignal.setImageResource(FriendNetworkStatusMamager.getTelSingleDrawable(curmMemberItem.getUserid(),context));
            }
            // Cleared first because recycled rows would otherwise show the previous member's texts
            // and avatar until replaced.
            viewHolder.nickname.setText("");
            viewHolder.name.setText("");
            viewHolder.mHead.setImageResource(R.drawable.default_avatar_small);
            if (curmMemberItem != null) {
                // The current user's own avatar comes from UserSmallAvatar directly; any other
                // member's comes from the locally stored friend record.
                if (UserInfoUtil.getUserId(context).equals(curmMemberItem.getUserid())) {
                    UserSmallAvatar.setOwnerAvatar(context, viewHolder.mHead);
                } else {
                    FriendResultVO.FriendVO curFriendVO = DaoFactory.getFriendDao().getFriendInfo(curmMemberItem.getUserid());
                    UserSmallAvatar.setUserSmallAvatar(viewHolder.mHead, curFriendVO);
                }
                // The nickname goes into the name view; the nickname view stays empty from the
                // reset above.
                viewHolder.name.setText(curmMemberItem.getNickname());
            }
            return convertView;
        }

        @Override
        public void onMovedToScrapHeap(View view) {
        }

        /**
         * hostKickSelector is bound only for the host layout. Non-host rows leave it null, which
         * is why only the host branches touch it.
         */
        private class ViewHolder {
            public CheckBox hostKickSelector;
            TextView name;
            TextView nickname;
            ImageView mSignal;
            ImageView mHead;
            FrameLayout mSignalbg;
        }
    }

    /**
     * Members the host has selected; each entry is also an item of `list`, and the call bar's
     * launch builds its id strings from here.
     */
    private ArrayList<ClubMemberListVO.MemberItem> members = null;

    @Override
    protected void onDestroy() {
        // Empties the adapter and backing list before the base teardown.
        if (mAdapter != null) {
            mAdapter.clearAll();
        }
        if (list != null) {
            list.clear();
        }
        super.onDestroy();
        // Removed so the static managers stop calling back into this finished activity.
        VICClubChatManager.removeMessagedListener(this);
        FriendNetworkStatusMamager.removeNetworkStatusChangedListener(this);
    }

    @Override
    public void onNewIncomingMessage(ClubMessage clubMessage) {
        // Closes the screen whenever ClubMessageUtil.isClosed reports true for this club and the
        // incoming message.
        boolean isClosed = ClubMessageUtil.isClosed(clubID, clubMessage, Application.getContext());
        if (isClosed) {
            finish();
        }
    }

    @Override
    public void onFriendNetworkStatusChanged() {
        // Rebinding recomputes each row's signal icon and checkbox background from the updated
        // network status.
        if(mAdapter!=null){
            mAdapter.notifyDataSetChanged();
        }
    }
}
