/*
 * Lets the user pick friends from their own friend list. The picked friends are either invited
 * into an existing club or sent along with a club being created, including when the screen is
 * opened from a single chat with that friend preselected. onCreate reads the friends from the
 * friend DAO and posts them to mHandler as message 3010, which builds the list adapter and the
 * horizontal strip of selected friends. Row taps toggle entries in addHashMap, the shared
 * selection that the checkboxes, the strip and each outgoing JID string are built from. Confirming
 * either sends an invite at once or goes through a dialog (request code 22), a hosted-club count
 * (message 3011) and club creation, uploading the cover first when only a local path is known. The
 * sent ClubMessage is kept in message, and onNewIncomingMessage finishes the screen when a reply
 * carrying the same message id arrives.
 */
package com.alrerex.group.dynamic.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alrerex.group.dynamic.adapter.FriendSelectAdapter;
import com.alrerex.group.dynamic.interfaces.OnSelectChangedListener;
import com.alrerex.mobile.Application;
import com.alrerex.mobile.R;
import com.alrerex.mobile.activity.AlertDialogManager;
import com.alrerex.mobile.activity.GroupMainActivity;
import com.alrerex.mobile.activity.LxBaseFragmentActivity;
import com.alrerex.mobile.dataprovider.db.Club;
import com.alrerex.mobile.dataprovider.db.ClubDao;
import com.alrerex.mobile.dataprovider.db.ClubMessage;
import com.alrerex.mobile.dataprovider.db.DbService;
import com.alrerex.mobile.dataprovider.entity.Cover;
import com.alrerex.mobile.dataprovider.entity.FriendResultVO;
import com.alrerex.mobile.dataprovider.entity.FriendResultVO.FriendVO;
import com.alrerex.mobile.dataprovider.entity.MClubContent;
import com.alrerex.mobile.dataprovider.entity.MSystemMessage;
import com.alrerex.mobile.dataprovider.storage.db.dao.DaoFactory;
import com.alrerex.mobile.dataprovider.storage.db.dao.FriendDao;
import com.alrerex.mobile.dataprovider.storage.filesys.VICFileStorage;
import com.alrerex.mobile.dataprovider.xmpp.club.ClubMessageUtil;
import com.alrerex.mobile.dataprovider.xmpp.club.OnClubMessageChangedListener;
import com.alrerex.mobile.dataprovider.xmpp.club.VICClubChatManager;
import com.alrerex.mobile.uicompoent.adpter.BaseListAdapter;
import com.alrerex.mobile.uicompoent.view.customwidget.XListView;
import com.alrerex.mobile.util.AlrerexUtil;
import com.alrerex.mobile.util.UserInfoUtil;
import com.alrerex.mobile.util.UserSmallAvatar;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import roboguice.inject.InjectView;

/**
 * The lint warning is suppressed for mHandler, an anonymous Handler subclass that, as an inner
 * class, holds a reference to this activity.
 */
@SuppressLint("HandlerLeak")
public class InviteMemberActivity extends LxBaseFragmentActivity implements OnSelectChangedListener, View.OnClickListener, OnClubMessageChangedListener {

    /**
     * Intent extra keys for club creation; apart from TAG_FLAG, which is always read, they are
     * read in onCreate only when TAG_FLAG is true.
     */
    public static final String TAG_PIC = "path";
    public static final String TAG_NAME = "name";
    public static final String TAG_FLAG = "isCreate";
    public static final String TAG_PERMISSION = "permissions";
    public static final String TAG_BIG = "coverBig";
    public static final String TAG_MIDDLE = "coverMiddle";
    public static final String TAG_SMALL = "coverSmall";
    /**
     * Extra key for the id of an existing club; the same string "clubId" is the key used when
     * GroupMainActivity is started after a successful create.
     */
    public static final String KEY_CLUBID = "clubId";
    @InjectView(R.id.dynamic_layout_gridview)
    private GridView mGridView;
    @InjectView(R.id.groupcontent_top_right_image)
    ImageView image_top_right;
    @InjectView(R.id.groupcontent_top_right_view)
    LinearLayout top_right_view;
    @InjectView(R.id.groupcontent_top_left_view)
    LinearLayout top_left_view;
    @InjectView(R.id.groupcontent_top_calling_image)
    ImageView image_top_calling;
    @InjectView(R.id.groupcontent_top_calling)
    LinearLayout top_calling;
    @InjectView(R.id.dynamic_layout_invite_progressbar_container)
    LinearLayout progressbar_container;
    @InjectView(R.id.groupcontent_top_title)
    private TextView top_title;
    @InjectView(R.id.dynamic_layout_scrollview)
    private HorizontalScrollView mScrollView;
    @InjectView(R.id.dynamic_layout_listview)
    private XListView mListView;
    /**
     * Adapter for the strip of selected friends; it is created while message 3010 is handled, and
     * changeGridviewHead relies on it existing.
     */
    FriendSelectAdapter mGridviewAdapter;
    /**
     * Row adapter for the friend list; constructing it assigns a fresh empty map to addHashMap,
     * which discards any earlier selection.
     */
    InviteMemberAdapter inviteMemberAdapter;
    private String clubName = "";
    private String path = "";
    private String coverBig = "";
    private String coverMiddle = "";
    private String coverSmall = "";
    /**
     * Sent as the power field of the create message: "1" when true, "0" when false.
     */
    private boolean isAllow = false;
    private boolean isCreate;
    private String mclubID = "";
    Club club;
    /**
     * Current selection keyed by user id. Insertion order is kept, so the strip and every
     * comma-separated JID string list friends in the order they were picked.
     */
    LinkedHashMap<String, FriendVO> addHashMap = new LinkedHashMap<String, FriendVO>();
    public static final String USER_ID = "USER_ID";
    public static final String FROM_NEWSINGLE = "from_act";
    /**
     * User id of the friend to preselect when the screen is opened from a single chat.
     */
    private String singleUserid = "";
    private String mStrNewSingle;
    private boolean fromNewsingle;
    String ownusers;
    /**
     * User ids already in the club, parsed from the club's ownusers string; their rows show a
     * different checkbox background and taps on them change nothing.
     */
    ArrayList<String> arrayList = new ArrayList<String>();
    /**
     * Open clubs hosted by the current user, as delivered with message 3011.
     */
    List<Club> mclub = null;
    /**
     * The same list object the row adapter shows, because it travels as msg.obj with message 3010;
     * removals there also apply here, keeping tap positions aligned with rows.
     */
    ArrayList<FriendVO> friendVOs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.group_member_activity);
        VICClubChatManager.addMessagedListener(this);
        // Only an existing club supplies ownusers, so arrayList stays empty when the screen is
        // used for creation.
        if (getIntent().hasExtra(KEY_CLUBID)) {
            mclubID = getIntent().getStringExtra(KEY_CLUBID);
            club = ClubMessageUtil.getClub(mclubID);
            if (club != null) {
                if (!TextUtils.isEmpty(ownusers)) {
                    ownusers = ownusers + club.getOwnusers();
                } else {
                    ownusers = club.getOwnusers();
                }
            }
            // Splits the member string on commas and skips empty pieces: "a,b,,c" gives [a, b, c],
            // while a string without a comma is added whole.
            if (!TextUtils.isEmpty(ownusers)) {
                if (ownusers.contains(",")) {
                    String str[] = ownusers.split(",");
                    for (int i = 0; i < str.length; i++) {
                        if (!TextUtils.isEmpty(str[i])) {
                            arrayList.add(str[i]);
                        }
                    }
                } else {
                    arrayList.add(ownusers);
                }
            }
        }

        // Both extras are optional; without them fromNewsingle stays false and singleUserid stays
        // empty.
        if (getIntent().hasExtra(FROM_NEWSINGLE)) {
            fromNewsingle = getIntent().getBooleanExtra(
                    FROM_NEWSINGLE, false);
        }

        if (getIntent().hasExtra(USER_ID)) {
            singleUserid = getIntent().getStringExtra(
                    USER_ID);
        }

        top_calling.setVisibility(View.GONE);
        // The progress bar stays up until message 3010 is handled, which hides it and shows the
        // list.
        progressbar_container.setVisibility(View.VISIBLE);
        top_left_view.setOnClickListener(this);
        top_right_view.setOnClickListener(this);

        image_top_right.setImageResource(R.drawable.lx_icon_done);
        top_title.setText(getString(R.string.inviteClubMember));

        // sendMessage only queues the message, so the list and strip are built after onCreate
        // returns, once the rest of this method has read its extras.
        getfriendInfo();

        isCreate = getIntent().getBooleanExtra(TAG_FLAG, false);
        mStrNewSingle = getIntent().getStringExtra("NewSingleChat");

        // The confirm button is always shown when creating or coming from a single chat. Otherwise
        // it is shown only with a selection, and at this point the selection is still empty
        // because message 3010 has not run yet.
        if (isCreate || fromNewsingle) {
            top_right_view.setVisibility(View.VISIBLE);
        } else {
            if (addHashMap.size() > 0 && addHashMap != null) {
                top_right_view.setVisibility(View.VISIBLE);
            } else {
                top_right_view.setVisibility(View.GONE);
            }
        }

        // Values taken from the creation screen; a non-empty path with empty cover values later
        // leads to an upload in create().
        if (isCreate) {
            clubName = getIntent().getStringExtra(TAG_NAME);
            path = getIntent().getStringExtra(TAG_PIC);
            coverBig = getIntent().getStringExtra(TAG_BIG);
            coverMiddle = getIntent().getStringExtra(TAG_MIDDLE);
            coverSmall = getIntent().getStringExtra(TAG_SMALL);
            isAllow = getIntent().getBooleanExtra(TAG_PERMISSION, false);
        }
        VICClubChatManager.addMessagedListener(this);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int listPosition,
                                    long id) {
                // XListView rows include header views, so their count is subtracted: with one
                // header, a tap at list position 3 selects friendVOs index 2.
                int position = listPosition - mListView.getHeaderViewsCount();
                FriendVO friend = new FriendVO();
                // A position past the end leaves friend as an empty FriendVO, so the lookups below
                // use its unset user id.
                if (friendVOs.size() > position) {
                    friend = friendVOs.get(position);
                }
                // While creating, only the selection counts toward the limit of 20. At 20, tapping
                // a picked friend removes it and tapping any other friend shows the limit dialog.
                if (isCreate) {
                    if (addHashMap.size() >= 20) {
                        if (addHashMap.containsKey(friend.getUserid())) {
                            addHashMap.remove(friend.getUserid());
                            inviteMemberAdapter.notifyDataSetChanged();
                        } else {
                            BeyondClubDialogShow();
                        }
                    } else {
                        // Existing members are skipped; other taps toggle the friend in addHashMap
                        // and then redraw the strip.
                        if (!arrayList.contains(friend.getUserid())) {
                            inviteMemberAdapter.changecheckbox(friend.getUserid(), friend);
                            changeGridviewHead();
                        }
                    }
                } else {
                    // For an existing club, the current member count is added to the selections.
                    // For example, a count of "18" with 2 selected gives 20, which blocks further
                    // additions. memberCount must be empty or a decimal integer, or
                    // Integer.valueOf throws NumberFormatException. Without a stored club only the
                    // selections count.
                    String memberCount = club != null ? club.getMemberCount() : "";
                    int invitemember = 0;
                    if (TextUtils.isEmpty(memberCount)) {
                        invitemember = addHashMap.size();
                    } else {
                        invitemember = addHashMap.size()
                                + Integer.valueOf(memberCount);
                    }
                    if (invitemember >= 20) {
                        if (addHashMap.containsKey(friend.getUserid())) {
                            addHashMap.remove(friend.getUserid());
                            inviteMemberAdapter.notifyDataSetChanged();
                        } else {
                            BeyondClubDialogShow();
                        }
                    } else {
                        if (!arrayList.contains(friend.getUserid())) {
                            inviteMemberAdapter.changecheckbox(friend.getUserid(), friend);
                            changeGridviewHead();
                        }
                    }
                }
                // The confirm button's visibility is recomputed after every tap, using the same
                // rule as in onCreate.
                if (isCreate || fromNewsingle) {
                    top_right_view.setVisibility(View.VISIBLE);
                } else {
                    if (addHashMap.size() > 0 && addHashMap != null) {
                        top_right_view.setVisibility(View.VISIBLE);
                    } else {
                        top_right_view.setVisibility(View.GONE);
                    }
                }
            }
        });

    }

    /**
     * Copies the user's own friends into a new list, keeps it in friendVOs and posts that same
     * list as message 3010 for mHandler to display.
     */
    private void getfriendInfo() {
        FriendDao fd = (FriendDao) DaoFactory.createInstance(Application.getContext(), DaoFactory.DaoType.FRIEND_DAO);
        friendVOs = new ArrayList<FriendResultVO.FriendVO>(fd
                .getOwnFriends());
        Message message = new Message();
        message.what = 3010;
        message.obj = friendVOs;
        mHandler.sendMessage(message);
    }

    @Override
    public void OnSelectChanged() {
        // Rebuilds the strip of selected friends from addHashMap.
        changeGridviewHead();
    }

    private void changeGridviewHead() {
        ArrayList<FriendVO> getfriendVOs = new ArrayList<FriendVO>(
                addHashMap.values());

        // One grid column is used per selected friend, and the container is widened to fit them:
        // with a per-friend width of 60px and padding of 10px, three friends give 3 * 60 + 10 =
        // 190px.
        mGridView.setNumColumns(getfriendVOs.size());
        mGridView.setColumnWidth(80);
        LinearLayout ll_gridetableLayout = (LinearLayout) findViewById(R.id.dynamic_layout_linearLayout);
        android.widget.FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        params.width = getResources().getDimensionPixelOffset(
                R.dimen.invite_friend_width)
                * getfriendVOs.size()
                + getResources().getDimensionPixelOffset(
                R.dimen.invite_friend_padding);
        ll_gridetableLayout.setLayoutParams(params);
        mGridviewAdapter.setList(getfriendVOs);
        mGridviewAdapter.notifyDataSetChanged();
        // The strip is hidden when nothing is selected and shown again as soon as one friend is
        // picked.
        if (getfriendVOs.size() == 0) {
            mScrollView.setVisibility(View.GONE);
        } else {
            mScrollView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.groupcontent_top_left_view:// 返回
                finish();
                break;
            case R.id.groupcontent_top_right_view:
                // Invites friends into an existing club directly, with no confirmation dialog;
                // nothing happens when no club was loaded for mclubID.
                if (!isCreate && !fromNewsingle) {
                    if (club != null) {
                        progressbar_container.setVisibility(View.VISIBLE);
                        top_right_view.setVisibility(View.GONE);
                        String toJid = "";
                        Set<Entry<String, FriendVO>> entries = addHashMap
                                .entrySet();
                        // Each picked friend becomes "userid@domain,", and the trailing comma is
                        // cut off: friends a and b on domain d give "a@d,b@d".
                        for (Map.Entry<String, FriendVO> entry : entries) {
                            toJid += entry.getValue().getUserid() + "@"
                                    + entry.getValue().getSipDomain() + ",";
                        }
                        String toJids = "";
                        if (!TextUtils.isEmpty(toJid) && toJid.length() > 0) {
                            toJids = toJid.substring(0, toJid.length() - 1);
                        }

                        // Sending is allowed while the member count plus the selection is at most
                        // 20: 18 + 2 sends, but 19 + 2 hides the progress and shows the limit
                        // dialog. A non-numeric count makes Integer.valueOf throw.
                        String memberCount = club.getMemberCount();
                        int invitemember = 0;
                        if (TextUtils.isEmpty(memberCount)) {
                            invitemember = addHashMap.size();
                        } else {
                            invitemember = addHashMap.size()
                                    + Integer.valueOf(memberCount);
                        }
                        if (invitemember > 20) {
                            progressbar_container.setVisibility(View.GONE);
                            BeyondClubDialogShow();

                        } else {
                            // The sender JID is the club's host JID joined with the current user's
                            // SIP domain; the reply is matched later in onNewIncomingMessage.
                            invite("invite", club.getHostJID() + "@"
                                    + UserInfoUtil.getSipDomain(Application.getContext()), toJids, mclubID);
                        }
                    }
                } else {
                    // Creating, or coming from a single chat, first asks for confirmation; the
                    // dialog uses request code 22, which onActivityResult acts on.
                    String context = getString(R.string.isFoundGroup) + clubName + getString(R.string.club);
                    foundGroupDialog(context);
                }

            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a RESULT_OK result for request code 22, the code foundGroupDialog uses, starts
        // creation; all other results go only to the superclass.
        if (resultCode == Activity.RESULT_OK && 22 == requestCode) {
            if (isCreate || fromNewsingle) {
                progressbar_container.setVisibility(View.VISIBLE);
                // Back is disabled during creation; createGroupFailedDialog and a failed cover
                // upload enable it again.
                top_left_view.setClickable(false);
                // Counts clubs whose HostJID equals the current user id, whose IsClosed is not "1"
                // and whose HostId is set; message 3011 compares this count with 10.
                QueryBuilder<Club> queryBuilder = DbService.getInstance().getClubDao().queryBuilder();
                queryBuilder.where(
                        ClubDao.Properties.HostJID.eq(UserInfoUtil.getUserId(Application.getContext())),
                        ClubDao.Properties.IsClosed.notEq("1"),
                        ClubDao.Properties.HostId.isNotNull());
                List<Club> clubCount = queryBuilder.list();
                Message msg = new Message();
                msg.obj = clubCount;
                msg.what = 3011;
                mHandler.sendMessage(msg);
                // The confirm button is hidden so creation cannot be started twice while it runs.
                top_right_view.setVisibility(View.GONE);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    // 创建
    private void create() {
        // Uploads the local cover before creating the club; only the success callback goes on to
        // createClub.
        final Cover cover = new Cover();
        // The image is decoded at a fixed width of 640 and written back over the same path, so the
        // resized file is the one that gets uploaded.
        Bitmap map = AlrerexUtil.decodeBitmapInFixedWidth(path, 640);
        AlrerexUtil.saveBitmap(map, path);
        VICFileStorage.FileSysParam fparam = new VICFileStorage.FileSysParam();
        fparam.putParamValue("type", "clubCover");
        fparam.putParamValue("localpaths", path);
        fparam.addMulitParam();
        VICFileStorage.upLoadResouseProduceMultiPicture(
                Application.getContext(), fparam,
                new VICFileStorage.UploadStatusListener() {
                    @Override
                    public void onFailed(Exception e) {
                        Toast.makeText(
                                Application.getContext(),
                                Application.getContext().getString(
                                        R.string.Group_Upload_Error),
                                Toast.LENGTH_SHORT).show();
                        // The screen is handed back, so confirm can be pressed again.
                        progressbar_container.setVisibility(View.GONE);
                        top_right_view.setVisibility(View.VISIBLE);
                        top_left_view.setClickable(true);
                    }

                    @Override
                    public void onCompleted(String str) {
                        // The result is expected to hold at least three comma-separated values, in
                        // the order big, middle, small; fewer than three makes the index lookups
                        // throw.
                        String strImages[] = str.split(",");
                        cover.coverBig = strImages[0];
                        cover.coverMiddle = strImages[1];
                        cover.coverSmall = strImages[2];
                        String toJid = "";
                        Set<Entry<String, FriendVO>> entries = addHashMap
                                .entrySet();
                        for (Map.Entry<String, FriendVO> entry : entries) {

                            toJid += entry.getValue().getUserid() + "@"
                                    + entry.getValue().getSipDomain() + ",";
                        }
                        String toJids = "";
                        if (!TextUtils.isEmpty(toJid) && toJid.length() > 0) {
                            toJids = toJid.substring(0, toJid.length() - 1);
                        }
                        // isCanRefresh is false here, so a failed send is reported by posting
                        // message 3012 to mHandler rather than by updating views directly.
                        createClub(
                                "create",
                                clubName,
                                isAllow,
                                cover,
                                UserInfoUtil.getUserId(Application.getContext()) + "@"
                                        + UserInfoUtil.getSipDomain(Application.getContext()),
                                toJids, false);
                    }
                });
    }

    /**
     * Builds a "club"/"sysmsg" content object of the given type whose body carries the sender, the
     * comma-separated invitee JIDs, the encoded club name, the permission flag and the cover. The
     * sent message is kept in message so that its reply can be recognised.
     */
    public void createClub(String type, String clubName, boolean isAllow,
                           Cover cover, String fromjid, String tojid, boolean isCanRefresh) {
        MSystemMessage gsm = null;
        MClubContent<MSystemMessage> gcm = new MClubContent<MSystemMessage>();
        gcm.header = "club";
        gcm.action = "sysmsg";
        gcm.type = type;
        gsm = new MSystemMessage();
        gsm.fromjid = fromjid;
        gsm.tojid = tojid;
        if (isAllow) {
            gsm.power = "1";
        } else {
            gsm.power = "0";
        }
        gsm.content = ClubMessageUtil.encode(clubName);
        gsm.cover = cover;
        gcm.body = gsm;
        message = ClubMessageUtil.sendMessage(gcm, Application.getContext(), false);
        // An isSend value of "-1" is treated as a failed send. With isCanRefresh true the failure
        // dialog is shown right away; otherwise message 3012 is posted.
        if ("-1".equals(message.getIsSend())) {
            if (isCanRefresh) {
                progressbar_container.setVisibility(View.GONE);
                createGroupFailedDialog();
            } else {
                Message msg = new Message();
                msg.what = 3012;
                mHandler.sendMessage(msg);
            }
        } else if (addHashMap != null) {
            // The selection is cleared only once the club is sent, after the callers have built
            // tojid from it; after a failed send a retry invites the same friends.
            addHashMap.clear();
        }
    }

    /**
     * 失败提示
     */
    private void createGroupFailedDialog() {
        // Besides showing the failure dialog, restores the confirm button and re-enables back so
        // the user can try again.
        AlertDialogManager.DialogInfo mInfo = new AlertDialogManager.DialogInfo();
        mInfo.content = Application.getContext().getString(R.string.createGroupFailed);
        mInfo.positiveButton = Application.getContext()
                .getString(R.string.failedPrompt);
        mInfo.callBackclass = InviteMemberActivity.this.getClass();
        mInfo.requestCode = AlertDialogManager.DialogInfo.CREATE_GROUP_FAILED;
        AlertDialogManager.showConfirmOrCancelDialog(this, mInfo);
        top_right_view.setVisibility(View.VISIBLE);
        top_left_view.setClickable(true);
    }

    /**
     * Confirmation dialog for creation; the request code 22 here must match the check in
     * onActivityResult.
     */
    private void foundGroupDialog(String context) {
        // 确定按钮后创建俱乐部
        AlertDialogManager.DialogInfo mInfo = new AlertDialogManager.DialogInfo();
        mInfo.content = context;
        mInfo.negativeButton = Application.getContext()
                .getString(R.string.endCancel);
        mInfo.positiveButton = Application.getContext()
                .getString(R.string.PassOk);
        mInfo.callBackclass = InviteMemberActivity.this.getClass();
        mInfo.requestCode = 22;
        AlertDialogManager.showConfirmOrCancelDialog(InviteMemberActivity.this, mInfo);
    }

    /**
     * Last club message this screen sent, from createClub or invite; replies are matched against
     * its message id.
     */
    ClubMessage message = null;

    // 邀请好友
    public void invite(String type, String fromjid, String tojid, String clubid) {
        // Builds a "club"/"sysmsg" content object carrying clubid, the sender and the invitee
        // JIDs, sends it and keeps the result for reply matching; the send status is not checked
        // here.
        MSystemMessage gsm = null;
        MClubContent<MSystemMessage> gcm = new MClubContent<MSystemMessage>();
        gcm.header = "club";
        gcm.action = "sysmsg";
        gcm.type = type;
        gcm.clubId = clubid;
        gsm = new MSystemMessage();
        gsm.fromjid = fromjid;
        gsm.tojid = tojid;
        gcm.body = gsm;
        message = ClubMessageUtil.sendMessage(gcm, Application.getContext(), false);
    }

    /**
     * Runs on the thread that created the activity. Message 3010 carries the friend list, 3011
     * carries the user's open hosted clubs, and 3012 reports a failed create send.
     */
    Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            if (msg.what == 3010) {
                int index = -1;
                // The adapter must be built before the single-chat friend is preselected, because
                // its constructor replaces addHashMap and would otherwise drop that entry.
                inviteMemberAdapter = new InviteMemberAdapter(Application.getContext());
                inviteMemberAdapter.setOnSelectChangedListener(InviteMemberActivity.this);

                ArrayList<FriendVO> mFriendVOs = (ArrayList<FriendVO>) msg.obj;

                if (fromNewsingle && !TextUtils.isEmpty(singleUserid)) {
                    addHashMap.put(singleUserid, DaoFactory.getFriendDao().getFriendInfo(singleUserid));
                }
                // Only the first friend whose user id is "10000" is removed; since mFriendVOs is
                // friendVOs, that row disappears from both lists.
                for (int i = 0; i < mFriendVOs.size(); i++) {
                    if (mFriendVOs.get(i).getUserid().equals("10000")) {
                        index = i;
                        break;
                    }
                }
                if (index >= 0) {
                    mFriendVOs.remove(index);
                }
                inviteMemberAdapter.setList(mFriendVOs);
                AlrerexUtil.setOnScrollListener(mListView);
                mListView.setAdapter(inviteMemberAdapter);
                mListView.setVisibility(View.VISIBLE);
                progressbar_container.setVisibility(View.GONE);
                mListView.setPullRefreshEnable(false);
                mListView.setPullLoadEnable(false);
                Set<Entry<String, FriendVO>> entries = addHashMap
                        .entrySet();
                // The strip starts from whatever is already selected, which is at most the
                // preselected single-chat friend.
                ArrayList<FriendVO> mInvitefriends = new ArrayList<FriendVO>();
                for (Map.Entry<String, FriendVO> entry : entries) {
                    mInvitefriends.add(entry.getValue());
                }
                mGridviewAdapter = new FriendSelectAdapter(
                        Application.getContext());
                mGridviewAdapter.setList(mInvitefriends);
                mGridView.setAdapter(mGridviewAdapter);
                changeGridviewHead();
            } else if (msg.what == 3011) {
                mclub = (List<Club>) msg.obj;
                // Creation goes ahead only while the user hosts fewer than 10 such clubs; at 10 or
                // more, BeyondClubShow is shown instead.
                if (mclub.size() < 10) {
                    // Three cases: cover values already known are sent as they are, no cover at
                    // all sends empty cover values, and a local path alone goes through create()
                    // to upload first.
                    if (!TextUtils.isEmpty(coverBig)
                            && !TextUtils.isEmpty(coverMiddle)
                            && !TextUtils.isEmpty(coverSmall)) {
                        Cover cover = new Cover();
                        cover.coverBig = coverBig;
                        cover.coverMiddle = coverMiddle;
                        cover.coverSmall = coverSmall;
                        String toJid = "";
                        Set<Entry<String, FriendVO>> entries = addHashMap
                                .entrySet();
                        for (Map.Entry<String, FriendVO> entry : entries) {
                            toJid += entry.getValue().getUserid() + "@"
                                    + entry.getValue().getSipDomain() + ",";
                        }
                        String toJids = "";
                        if (!TextUtils.isEmpty(toJid) && toJid.length() > 0) {
                            toJids = toJid.substring(0, toJid.length() - 1);
                        }
                        createClub(
                                "create",
                                clubName,
                                isAllow,
                                cover,
                                UserInfoUtil.getUserId(Application.getContext())
                                        + "@" + UserInfoUtil.getSipDomain(Application.getContext()),
                                toJids, true);
                    } else if (TextUtils.isEmpty(path)) {
                        // With no picture path, the club is created with all three cover values
                        // empty.
                        String toJid = "";
                        Set<Entry<String, FriendVO>> entries = addHashMap
                                .entrySet();
                        for (Map.Entry<String, FriendVO> entry : entries) {

                            toJid += entry.getValue().getUserid() + "@"
                                    + entry.getValue().getSipDomain() + ",";
                        }
                        String toJids = "";
                        if (!TextUtils.isEmpty(toJid) && toJid.length() > 0) {
                            toJids = toJid.substring(0, toJid.length() - 1);
                        }
                        Cover cover = new Cover();
                        cover.coverBig = "";
                        cover.coverMiddle = "";
                        cover.coverSmall = "";
                        createClub(
                                "create",
                                clubName,
                                isAllow,
                                cover,
                                UserInfoUtil.getUserId(Application.getContext())
                                        + "@" + UserInfoUtil.getSipDomain(Application.getContext()),
                                toJids, true);
                    } else {
                        // Only a local path is known, so the picture is resized and uploaded
                        // first, and createClub runs from the upload callback.
                        create();
                    }
                } else {
                    // The progress bar is hidden here, but the confirm button stays hidden and
                    // back stays disabled from onActivityResult.
                    BeyondClubShow();
                    progressbar_container.setVisibility(View.GONE);
                }

            } else if (msg.what == 3012) {
                // Reached when createClub failed with isCanRefresh false, as after a cover upload.
                progressbar_container.setVisibility(View.GONE);
                createGroupFailedDialog();
            }

        }

        ;
    };

    /**
     * Dialog shown when the user already hosts 10 or more open clubs; its request code 31 is not
     * one onActivityResult acts on.
     */
    private void BeyondClubShow() {
        AlertDialogManager.DialogInfo mInfo = new AlertDialogManager.DialogInfo();
        mInfo.title = Application.getContext()
                .getString(R.string.group_found_club_more_dialog);
        mInfo.positiveButton = Application.getContext().getString(
                R.string.dialog_I_know);
        mInfo.callBackclass = InviteMemberActivity.this.getClass();
        mInfo.requestCode = 31;
        AlertDialogManager.showConfirmOrCancelDialog(this, mInfo);

    }

    /**
     * Dialog shown when a selection or invite would pass the member limit of 20, and on error
     * replies; its request code is 26.
     */
    private void BeyondClubDialogShow() {
        AlertDialogManager.DialogInfo mInfo = new AlertDialogManager.DialogInfo();
        mInfo.title = Application.getContext().getString(R.string.group_invite_friend_more_dialog);
        mInfo.positiveButton = Application.getContext().getString(R.string.dialog_I_know);
        mInfo.callBackclass = InviteMemberActivity.this.getClass();
        mInfo.requestCode = 26;
        AlertDialogManager.showConfirmOrCancelDialog(this, mInfo);
    }


    /**
     * 适配器
     */
    public class InviteMemberAdapter extends
            BaseListAdapter<FriendVO> implements AbsListView.RecyclerListener {

        /**
         * mList, used in getView, is the list given through setList, which for this adapter is
         * friendVOs.
         */
        LayoutInflater mLayoutInflater;
        ViewHolder viewHolder;
        private OnSelectChangedListener mOnSelectChangedListener;
        Context context;

        /**
         * Resets the enclosing activity's addHashMap to an empty map, so creating this adapter
         * also clears the selection.
         */
        public InviteMemberAdapter(Context context) {
            super(context);
            this.context = context;
            addHashMap = new LinkedHashMap<String, FriendVO>();
            mLayoutInflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        /**
         * Adds the friend when absent and removes it when present, then redraws the rows; the
         * strip is redrawn by the caller.
         */
        public void changecheckbox(String userId, FriendVO friendVO) {
            if (addHashMap.containsKey(userId)) {
                addHashMap.remove(userId);
            } else {
                addHashMap.put(userId, friendVO);

            }
            notifyDataSetChanged();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A fresh holder is made on each call but is replaced by the tagged one whenever a
            // recycled view is passed in.
            viewHolder = new ViewHolder();
            FriendVO curMember = mList.get(position);
            if (convertView == null) {
                convertView = mLayoutInflater.inflate(
                        R.layout.group_member_listview, parent, false);
                viewHolder.memberHead = (ImageView) convertView
                        .findViewById(R.id.group_member_listview_head);
                viewHolder.memberHost = (ImageView) convertView
                        .findViewById(R.id.group_member_listview_host);
                viewHolder.memberName = (TextView) convertView
                        .findViewById(R.id.group_member_listview_name);
                viewHolder.addFriend = (LinearLayout) convertView
                        .findViewById(R.id.group_member_listview_addfriend);
                viewHolder.hostKickSelector = (CheckBox) convertView
                        .findViewById(R.id.group_host_listview_host_kick);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            viewHolder.addFriend.setVisibility(View.GONE);
            viewHolder.memberHost.setVisibility(View.GONE);
            viewHolder.hostKickSelector.setVisibility(View.VISIBLE);
            viewHolder.hostKickSelector.setBackgroundResource(0);
            // Existing members get the plain checkbox background and everyone else the selectable
            // one. Both stay non-clickable so that taps reach the list's item listener.
            if (arrayList.contains(curMember.getUserid())) {
                viewHolder.hostKickSelector
                        .setBackgroundResource(R.drawable.lx_checkbox_normal);
                viewHolder.hostKickSelector.setClickable(false);
            } else {
                viewHolder.hostKickSelector
                        .setBackgroundResource(R.drawable.btn_check_bg);
                viewHolder.hostKickSelector.setClickable(false);
            }
            // The checked state comes only from addHashMap, so recycled rows always reflect the
            // current selection.
            if (addHashMap.containsKey(curMember.getUserid())) {
                viewHolder.hostKickSelector.setChecked(true);
            } else {
                viewHolder.hostKickSelector.setChecked(false);
            }
            if (viewHolder.memberName != null) {
                viewHolder.memberName.setText("");
            }
            // The default avatar is set first so a recycled row never shows the previous friend's
            // picture while the new one loads.
            viewHolder.memberHead.setImageResource(R.drawable.default_avatar_small);
            if (curMember != null) {
                UserSmallAvatar.setUserSmallAvatar(viewHolder.memberHead, curMember);
                viewHolder.memberName.setText(curMember.getNickname());
            }
            return convertView;
        }

        private class ViewHolder {
            ImageView memberHead;
            ImageView memberHost;
            TextView memberName;
            LinearLayout addFriend;
            public CheckBox hostKickSelector;
        }

        public OnSelectChangedListener getmOnSelectChangedListener() {
            return mOnSelectChangedListener;
        }

        public void setOnSelectChangedListener(
                OnSelectChangedListener onSelectChangedListener) {
            this.mOnSelectChangedListener = onSelectChangedListener;
        }

        /**
         * Called by an AbsListView that has this adapter as its RecyclerListener when a row moves
         * to the scrap heap; it clears the row's images and text.
         */
        @Override
        public void onMovedToScrapHeap(View view) {
            ViewHolder viewHolder = (ViewHolder) view.getTag();
            viewHolder.memberHead.setImageBitmap(null);
            viewHolder.memberHead = null;
            viewHolder.memberHost.setImageBitmap(null);
            viewHolder.memberHost = null;
            viewHolder.memberName.setText("");
            viewHolder.memberName = null;
            viewHolder.addFriend = null;
            viewHolder.hostKickSelector = null;
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters from club chat messages and empties the adapters, the selection and the
        // cached lists.
        VICClubChatManager.removeMessagedListener(this);
        if (inviteMemberAdapter != null) {
            inviteMemberAdapter.clearAll();
        }
        if (mGridviewAdapter != null) {
            mGridviewAdapter.clearAll();
        }
        if (addHashMap != null) {
            addHashMap.clear();
        }
        if(friendVOs!=null){
            friendVOs.clear();
        }
        if(arrayList!=null){
            arrayList.clear();
        }
        if(mclub!=null){
            mclub.clear();
        }
    }

    @Override
    public void onNewIncomingMessage(ClubMessage clubMessage) {
        // A message that closes this screen's club finishes the screen with RESULT_OK, whether or
        // not anything was sent.
        boolean isClosed = ClubMessageUtil.isClosed(mclubID, clubMessage, Application.getContext());
        if (isClosed) {
            setResult(Activity.RESULT_OK);
            finish();
        }
        // Until this screen has sent a message, no reply can be its own.
        if (message == null) {
            return;
        }
        // Only replies whose message id equals the one this screen sent are acted on; the action
        // and type pick between the success and error paths.
        if ("sysmsg".equals(clubMessage.getAction())) {
            if ("create".equals(clubMessage.getType())) {
                if (message.getMessageId().equals(clubMessage.getMessageId())) {
                    // A successful create opens the new club, using the reply's club host id as
                    // clubId, and closes this screen.
                    Intent intent = new Intent(Application.getContext(), GroupMainActivity.class);
                    intent.putExtra("clubId", "" + clubMessage.getClub().getHostId());
                    intent.putExtra("NewSingleChat", "NewAingleChatActivity");
                    startActivity(intent);
                    finish();
                }
            } else if ("invite".equals(clubMessage.getType())) {
                if (message.getMessageId().equals(clubMessage.getMessageId())) {
                    setResult(Activity.RESULT_OK);
                    finish();
                }
            }

        } else if ("error".equals(clubMessage.getAction())) {
            if ("create".equals(clubMessage.getType())) {
                if (message.getMessageId().equals(clubMessage.getMessageId())) {
                    // An error reply to this screen's own create or invite restores the confirm
                    // button, shows the limit dialog and finishes with RESULT_OK.
                    progressbar_container.setVisibility(View.GONE);
                    top_right_view.setVisibility(View.VISIBLE);
                    setResult(Activity.RESULT_OK);
                    finish();
                    BeyondClubDialogShow();
                }
            } else if ("invite".equals(clubMessage.getType())) {
                if (message.getMessageId().equals(clubMessage.getMessageId())) {
                    progressbar_container.setVisibility(View.GONE);
                    top_right_view.setVisibility(View.VISIBLE);
                    BeyondClubDialogShow();
                    setResult(Activity.RESULT_OK);
                    finish();
                }
            }
        }
    }

    @Override
    public void onClubDataChanged() {
    }
}
