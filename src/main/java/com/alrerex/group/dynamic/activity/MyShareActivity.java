/*
 * Shows the current user's own image and text-image posts in one club as a paged list, highest
 * activity id first, with date header rows between days. Pages of ten are read from the local
 * database. When a page is empty locally, the user's posts are fetched from the server, new ones
 * are stored, and the same query runs again. Every page reaches the screen through mHandler, which
 * adds day headers, appends to mData and redraws. Incoming club messages for this club trigger a
 * redraw, and a closed club ends the activity; the message listener is registered in onCreate and
 * removed in onDestroy.
 */
package com.alrerex.group.dynamic.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.alrerex.group.dynamic.adapter.DynamicAdapter;
import com.alrerex.mobile.Application;
import com.alrerex.mobile.R;
import com.alrerex.mobile.activity.LxBaseFragmentActivity;
import com.alrerex.mobile.dataprovider.WhisperDataPrivoder;
import com.alrerex.mobile.dataprovider.db.Club;
import com.alrerex.mobile.dataprovider.db.ClubMessage;
import com.alrerex.mobile.dataprovider.db.ClubMessageDao;
import com.alrerex.mobile.dataprovider.db.DbService;
import com.alrerex.mobile.dataprovider.entity.ClubMypostListVO;
import com.alrerex.mobile.dataprovider.entity.NormalClubMessageVO;
import com.alrerex.mobile.dataprovider.entity.RequestParams;
import com.alrerex.mobile.dataprovider.entity.ResponseResult;
import com.alrerex.mobile.dataprovider.network.ResponseListener;
import com.alrerex.mobile.dataprovider.xmpp.club.ClubMessageUtil;
import com.alrerex.mobile.dataprovider.xmpp.club.OnClubMessageChangedListener;
import com.alrerex.mobile.dataprovider.xmpp.club.VICClubChatManager;
import com.alrerex.mobile.uicompoent.view.customwidget.XListView;
import com.alrerex.mobile.util.AppInfoUtil;
import com.alrerex.mobile.util.AlrerexUtil;
import com.alrerex.mobile.util.UserInfoUtil;

import de.greenrobot.dao.query.QueryBuilder;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import roboguice.inject.InjectView;

/**
 * Acts as its own click listener for the back view, as the club message listener registered with
 * VICClubChatManager, and as the list's pull listener, where only load-more does any work.
 */
public class MyShareActivity extends LxBaseFragmentActivity implements
        View.OnClickListener, OnClubMessageChangedListener, XListView.IXListViewListener {

    public final static String TAG = MyShareActivity.class.getSimpleName();

    /**
     * Intent extra key for the club id; onCreate reads the same key as a literal string.
     */
    public static final String CLUB_ID = "club_id";

    @InjectView(R.id.groupcontent_top_left_view)
    private LinearLayout top_left_view;

    @InjectView(R.id.groupcontent_top_calling)
    private LinearLayout top_calling;

    @InjectView(R.id.groupcontent_top_right_view)
    private LinearLayout top_right_view;

    @InjectView(R.id.groupcontent_top_title)
    private TextView top_title;

    @InjectView(R.id.xl_group_my_share)
    private XListView xl_group_my_share;//分享列表

    @InjectView(R.id.ll_group_my_share_container)
    private LinearLayout ll_group_my_share_container;//数据加载显示动画

    DynamicAdapter mAdapter;

    /**
     * Handed to the adapter through setList in setupviews; the handler appends to this list and
     * then calls notifyDataSetChanged. While it is empty, no page has been shown yet, which
     * loadData, the handler and onLoadMore all check.
     */
    ArrayList<ClubMessage> mData = new ArrayList<ClubMessage>();

    FrameLayout group_member;

    FrameLayout group_setting;

    LayoutInflater inflater;

    /**
     * Stays empty when the intent has no club_id extra; getDynamicDatas then looks up the club by
     * this empty id, and when no club matches, no rows load.
     */
    private String clubId = "";
    /**
     * Parses each server post body into NormalClubMessageVO and turns its url back into a JSON
     * string for storage.
     */
    private Gson mGson;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.group_my_share_layout);
        mGson = new Gson();

        // Read before setupviews because the adapter is built with clubId, and before loadData,
        // which queries with it.
        if (getIntent().hasExtra("club_id")) {
            clubId = getIntent().getStringExtra("club_id");
        }
        setupviews();
        // Until the removal in onDestroy, incoming club messages call onNewIncomingMessage.
        VICClubChatManager.addMessagedListener(this);
        loadData(clubId);
    }

    private void setupviews() {
        top_title.setText(getString(R.string.myShare));
        top_left_view.setOnClickListener(this);
        top_calling.setVisibility(View.GONE);
        top_right_view.setVisibility(View.GONE);

        mAdapter = new DynamicAdapter(this, clubId);
        mAdapter.setList(mData);

        AlrerexUtil.setOnScrollListener(xl_group_my_share);
        xl_group_my_share.setXListViewListener(this);
        xl_group_my_share.setAdapter(mAdapter);
        // Pull-to-refresh stays off, which matches the empty onRefresh; reaching the list footer
        // fires onLoadMore.
        xl_group_my_share.setPullRefreshEnable(false);
        xl_group_my_share.setPullLoadEnable(true);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.groupcontent_top_left_view:
                finish();
                break;
        }

    }

    /**
     * 初始化数据
     *
     * @param clubId
     */
    private void loadData(final String clubId) {
        // Only loads while nothing is shown, so a call when rows are already present does nothing.
        if (mData == null || mData.size() == 0) {
            ll_group_my_share_container.setVisibility(View.VISIBLE);// 数据读取动画
            // The first database read runs off the main thread, and rows reach the list only
            // through mHandler. The server fallback passes the parameter clubId, while
            // getDynamicDatas reads the field of the same name; both hold the same value here.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // 从数据库总读取当前用户群分享数据
                    List<ClubMessage> clubMessages = getDynamicDatas(ClubMessageUtil.TYPE_NORMAL, null);
                    // 如果数据库中有数据，直接从数据库中取
                    if (clubMessages != null && clubMessages.size() > 0) {
                        // what 1 is the only code the handler acts on; obj carries the page to
                        // append.
                        Message msg = mHandler.obtainMessage();
                        msg.what = 1;
                        msg.obj = clubMessages;
                        msg.sendToTarget();
                    } else {
                        // 数据库中没有数据就去服务器获取
                        getMessageList(clubId, null, ClubMessageUtil.TYPE_NORMAL);

                    }
                }
            }).start();
        }
    }

    /**
     * 从数据库中适配数据
     *
     * @param type
     * @param activityId
     * @return
     */
    private ArrayList<ClubMessage> getDynamicDatas(int type, Long activityId) {
        //首先通过群id获得群数据，而后在club message表中实现数据获取
        Club club = ClubMessageUtil.getClub(clubId);
        // Only these two message types count as shares; the same pair triggers refreshes in
        // onNewIncomingMessage.
        Collection<String> collection = new ArrayList<String>();
        collection.add("image");
        collection.add("textImage");

        QueryBuilder<ClubMessage> queryBuilderMessage = DbService.getInstance()
                .getClubMessageDao().queryBuilder();

        // Stays null when the club is unknown or the type is neither TYPE_NORMAL nor TYPE_LOADMORE.
        // Callers treat null as "no rows".
        ArrayList<ClubMessage> messageList = null;
        // 根据type的不同进行不同的数据获取动作
        if (club != null) {
            // TYPE_NORMAL is the first page and TYPE_LOADMORE the next page. getMessageList uses
            // the same codes.
            switch (type) {
                // 初次加载，获取本地最新10条分享
                case ClubMessageUtil.TYPE_NORMAL:
                    // Ten is the page size for both the first page and later pages.
                    messageList = (ArrayList<ClubMessage>) queryBuilderMessage
                            .where(ClubMessageDao.Properties.ClubId.eq(club.getId()),
                                    ClubMessageDao.Properties.AuthorId.eq(UserInfoUtil
                                            .getUserId(Application.getContext())),
                                    ClubMessageDao.Properties.Type.in(collection),
                                    ClubMessageDao.Properties.Action.eq("msg"),
                                    ClubMessageDao.Properties.IsSend.eq("1"))
                            .orderDesc(ClubMessageDao.Properties.ActivityId)
                            .limit(10).list();
                    break;
                // 加载更多，获取activityId之前的10条分享
                case ClubMessageUtil.TYPE_LOADMORE:
                    // The paging cursor is the activity id, and rows are sorted by it too. If the
                    // last shown row has activity id 120, this returns the 10 rows with the
                    // highest ids below 120.
                    messageList = (ArrayList<ClubMessage>) queryBuilderMessage
                            .where(ClubMessageDao.Properties.ClubId.eq(club.getId()),
                                    ClubMessageDao.Properties.AuthorId.eq(UserInfoUtil
                                            .getUserId(Application.getContext())),
                                    ClubMessageDao.Properties.Type.in(collection),
                                    ClubMessageDao.Properties.ActivityId.lt(activityId),
                                    ClubMessageDao.Properties.Action.eq("msg"),
                                    ClubMessageDao.Properties.IsSend.eq("1"))
                            .orderDesc(ClubMessageDao.Properties.ActivityId)
                            .limit(10).list();
                    break;

            }
        }
        return messageList;
    }

    /**
     * 通知刷新列表
     */
    public void refreshData() {
        // Posts what 1 with no obj, so the handler appends nothing: it stops load-more, scrolls to
        // the first row, redraws and hides the loading view. Rows are not re-read from the
        // database here.
        Message msg = mHandler.obtainMessage();
        msg.what = 1;
        msg.sendToTarget();
    }

    /**
     * 时间分组展示方法，当相邻item之间日期不同时添加时间Item。
     *
     * @param oldItems             数据适配器内原来的数据
     * @param newClubMessageItems 新加载的数据
     * @return 插入时间Item后的新数据
     */
    private ArrayList<ClubMessage> insertTimeLineForBottom(
            ArrayList<ClubMessage> oldItems,
            ArrayList<ClubMessage> newClubMessageItems) {
        ArrayList<ClubMessage> result;
        if (newClubMessageItems != null && !newClubMessageItems.isEmpty()) {
            // Days are compared as yyyy-MM-dd strings in the device's default time zone, from
            // updateTime parsed as epoch milliseconds.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            String itemTime = null;
            String beforeMsgItemTime = null;

            result = new ArrayList<ClubMessage>();

            // Seeds the previous day from the last row already shown, so a page that continues the
            // same day gets no header at its top. With no earlier rows the seed stays null, and
            // the first day of the page gets no header.
            if (oldItems != null && !oldItems.isEmpty()
                    && !"null".equals(oldItems.get(oldItems.size() - 1).getUpdateTime())) {
                try {
                    beforeMsgItemTime = sdf.format(new Date(Long
                            .parseLong(oldItems.get(oldItems.size() - 1)
                                    .getUpdateTime())));
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    // A non-numeric updateTime on the last shown row returns the still empty
                    // result, so this page adds nothing to the list.
                    return result;
                }
            }

            for (int i = 0; i < newClubMessageItems.size(); i++) {
                ClubMessage currentitem = newClubMessageItems.get(i);
                // Rows without a usable time are kept in place and do not change the remembered
                // day.
                if (TextUtils.isEmpty(currentitem.getUpdateTime())
                        || "null".equals(currentitem.getUpdateTime())) {
                    result.add(currentitem);
                } else if (!sdf.format(
                        new Date(Long.parseLong(currentitem.getUpdateTime())))
                        .equals(beforeMsgItemTime)) {
                    itemTime = sdf.format(new Date(Long
                            .parseLong(currentitem.getUpdateTime())));

                    // Example: the last shown row is on day A and the new page holds rows on A, A
                    // and B. The result is the two A rows, then a timeStamp header with B's date
                    // text, then the B row.
                    if (beforeMsgItemTime != null) {

                        // The header is a ClubMessage built only for display; this class adds it
                        // to the list but never stores it.
                        ClubMessage timelineitem = new ClubMessage();
                        timelineitem.setAction("msg");
                        timelineitem.setType("timeStamp");
                        timelineitem.setContext(itemTime);

                        result.add(timelineitem);
                    }

                    result.add(currentitem);

                    beforeMsgItemTime = itemTime;
                } else {
                    itemTime = sdf.format(new Date(Long
                            .parseLong(currentitem.getUpdateTime())));

                    result.add(currentitem);

                    beforeMsgItemTime = itemTime;
                }
            }
        } else {
            result = new ArrayList<>();
        }
        return result;
    }

    /**
     * 从服务器获取用户群分享数据并存入本地数据库
     * @param clubId
     * @param activityId
     * @param type
     */
    private void getMessageList(String clubId, Long activityId, final int type) {
        final DbService service = DbService.getInstance();
        // sinceId is sent only for load-more, carrying the activity id of the last shown row; the
        // first page sends clubId alone.
        String url = "?clubId=" + clubId;
        if (activityId != null) {
            url = url + "&sinceId=" + activityId;
        }
        RequestParams requestParams = new RequestParams(Application.getContext());
        WhisperDataPrivoder.executeNetworkApi(
                "/rest/2.0/club/mypost/list" + url, requestParams,
                new ResponseListener() {
                    @Override
                    public void onResponse(ResponseResult result) {
                        // When data is null nothing is stored, but the local query below still
                        // runs and its result is posted.
                        ClubMypostListVO clubListVO = (ClubMypostListVO) result;
                        List<ClubMypostListVO.ClubMypostItem> messages = clubListVO.data;
                        if (messages != null) {
                            for (ClubMypostListVO.ClubMypostItem item : messages) {
                                QueryBuilder<ClubMessage> queryBuilder = service.getClubMessageDao().queryBuilder();
                                // Looks for an already stored sent post with this server id;
                                // greenDAO's unique() returns null when no row matches, which
                                // marks the item as new.
                                ClubMessage clubMessage = queryBuilder.where(
                                        ClubMessageDao.Properties.ActivityId
                                                .eq(item.id),
                                        ClubMessageDao.Properties.IsSend.eq("1"),
                                        ClubMessageDao.Properties.Action.eq("msg"))
                                        .unique();

                                boolean isNew = false;
                                Club club = null;
                                // A new row starts with the club for this activity's clubId, and
                                // that club is what saveChat stores below; for an existing row
                                // club stays null.
                                if (clubMessage == null) {
                                    clubMessage = new ClubMessage();
                                    club = ClubMessageUtil.getClub(clubId);
                                    clubMessage.setClub(club);
                                    isNew = true;
                                }

                                if (isNew) {
                                    // The club id column is then taken from the item's own clubId,
                                    // but only when that club is known locally.
                                    Club tempClub = ClubMessageUtil
                                            .getClub(item.clubId);
                                    if (tempClub != null) {
                                        clubMessage.setClubId(tempClub.getId());
                                    }

                                    clubMessage.setIsNotice(item.isNotice);
                                    clubMessage.setIsDeleted(item.isDeleted);
                                    clubMessage.setType(item.type);
                                    clubMessage.setUpdateTime(item.updateTime);
                                    clubMessage.setActivityId(item.id);

                                    NormalClubMessageVO normalClubMessageVO = null;
                                    try {
                                        normalClubMessageVO = mGson.fromJson(
                                                item.body,
                                                NormalClubMessageVO.class);
                                    } catch (JsonSyntaxException e) {
                                        e.printStackTrace();
                                        break;
                                    }

                                    clubMessage
                                            .setMessageId(normalClubMessageVO
                                                    .getMessageId());
                                    clubMessage.setAction("msg");
                                    clubMessage.setFromjid(normalClubMessageVO
                                            .getFromjid());
                                    // The author id is the part of the sender's jid before '@',
                                    // and getDynamicDatas compares it with the current user id.
                                    clubMessage
                                            .setAuthorId(normalClubMessageVO
                                                    .getFromjid().split("@")[0]);
                                    clubMessage
                                            .setAllowComment(normalClubMessageVO
                                                    .getAllowComment());
                                    clubMessage.setContext(normalClubMessageVO
                                            .getContent());
                                    clubMessage
                                            .setIsNotice(normalClubMessageVO.getIsNotice());
                                    clubMessage
                                            .setUrl(mGson.toJson(normalClubMessageVO
                                                    .getUrl()));
                                    clubMessage
                                            .setCreateTime(normalClubMessageVO.getTime());
                                    clubMessage
                                            .setCall(normalClubMessageVO.getCall());
                                    clubMessage
                                            .setMessageId(normalClubMessageVO
                                                    .getMessageId());
                                    // IsSend 1 together with action msg is what makes the stored
                                    // row match the getDynamicDatas filters.
                                    clubMessage.setIsSend("1");
                                    clubMessage.setIsRead("1");

                                    service.saveChat(club);
                                    service.saveMessage(clubMessage);

                                } else {
                                    // An existing row is written back as loaded; no fields from
                                    // the server item are copied onto it.
                                    service.getClubMessageDao().update(clubMessage);
                                }
                            }
                        }
                        // The page is re-read from the database rather than built from the
                        // response, so it gets the same filters, order and limit of ten as a local
                        // page.
                        ArrayList<ClubMessage> messageList = null;
                        switch (type) {
                            // 初始化数据
                            case ClubMessageUtil.TYPE_NORMAL:
                                ll_group_my_share_container.setVisibility(View.GONE);// 数据读取动画
                                messageList = getDynamicDatas(ClubMessageUtil.TYPE_NORMAL, null);
                                break;
                            // 加载更多
                            case ClubMessageUtil.TYPE_LOADMORE:
                                xl_group_my_share.stopLoadMore();
                                // The activity id sent to the server as sinceId now bounds the
                                // local query.
                                messageList = getDynamicDatas(ClubMessageUtil.TYPE_LOADMORE, activityId);
                                break;
                        }
                        // A null list is still posted; the handler then only redraws and scrolls
                        // to the first row.
                        Message msg = mHandler.obtainMessage();
                        msg.what = 1;
                        msg.obj = messageList;
                        msg.sendToTarget();
                    }

                    @Override
                    public void onFailure(int statusCode, String detailMessage) {
                        // On failure nothing is posted; only the loading indicator for this
                        // request type is cleared.
                        if (ClubMessageUtil.TYPE_LOADMORE == type) {
                            xl_group_my_share.stopLoadMore();
                        } else if (ClubMessageUtil.TYPE_NORMAL == type) {
                            ll_group_my_share_container.setVisibility(View.GONE);// 数据读取动画
                        }
                    }
                });
    }

    @Override
    protected void onDestroy() {
        if (mAdapter != null) {
            mAdapter.clearContext();
            mAdapter.clearAll();
        }
        if (mData != null) {
            mData.clear();
        }

        // Removes the registration made in onCreate, so incoming messages stop reaching this
        // activity.
        VICClubChatManager.removeMessagedListener(this);
        super.onDestroy();
    }

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                ArrayList<ClubMessage> messageList = (ArrayList<ClubMessage>) msg.obj;
                // Checked before appending, because after addAll the list is no longer empty.
                boolean firstPage = mData.isEmpty();
                if (messageList != null) {
                    // Passing mData as the old items lets day headers continue from the last row
                    // already shown.
                    mData.addAll(insertTimeLineForBottom(mData, messageList));
                }
                // Stopping load-more here also covers the local path of onLoadMore, which posts
                // without touching the list view.
                xl_group_my_share.stopLoadMore();
                // Only a first page or a plain redraw scrolls back to the first row. Appended
                // pages keep the current position.
                if (messageList == null || firstPage) {
                    xl_group_my_share.setSelection(0);
                }
                mAdapter.notifyDataSetChanged();
                ll_group_my_share_container.setVisibility(View.GONE);
            }
        }
    };


    @Override
    public void onNewIncomingMessage(ClubMessage clubMessage) {
        //当前群被删除或者被踢出
        boolean isClosed = ClubMessageUtil.isClosed(clubId, clubMessage, Application.getContext());
        // finish() does not return from this method, so the club match below still runs for the
        // same message.
        if (isClosed) {
            finish();
        }
        //接收到的dynamic数据对应为此群
        if (clubId.equals(String.valueOf(clubMessage.getClub().getHostId()))) {
            if ("msg".equals(clubMessage.getAction())) {
                String type = clubMessage.getType();
                if ("textImage".equals(type)) {
                    refreshData();
                } else if ("image".equals(type)) {
                    refreshData();
                }
            } else if ("comment".equals(clubMessage.getAction())) {
                refreshData();
            } else if ("notification".equals(clubMessage.getAction())) {
                if ("cancelPraise".equals(clubMessage.getType())) {
                    refreshData();
                }
            } else if ("praise".equals(clubMessage.getAction())) {
                refreshData();
            } else if ("sysmsg".equals(clubMessage.getAction())) {
                refreshData();
            }
        }
    }


    @Override
    public void onClubDataChanged() {

    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void onLoadMore() {
        // The cursor is the activity id of the last row. Day headers are only inserted just before
        // a message, so the last row is always a message. Unlike loadData, this database read runs
        // on the calling thread.
        if (mData.size() > 0) {
            // 从数据库中取数据
            ArrayList<ClubMessage> messageList = getDynamicDatas(ClubMessageUtil.TYPE_LOADMORE, mData
                    .get(mData.size() - 1).getActivityId());
            if (messageList != null && messageList.size() > 0) {
                Message msg = mHandler.obtainMessage();
                msg.what = 1;
                msg.obj = messageList;
                msg.sendToTarget();
            } else {
                // 数据库中没有数据再从服务器上去取
                if (AppInfoUtil.isNetworkAvailable(Application.getContext())) {
                    // With no further local rows, the server is asked for posts since that id; its
                    // listener stores them, queries the database again and posts the page.
                    getMessageList(clubId, mData.get(mData.size() - 1)
                            .getActivityId(), ClubMessageUtil.TYPE_LOADMORE);
                } else {
                    // With no network nothing is fetched, so only the footer's loading state is
                    // stopped.
                    xl_group_my_share.stopLoadMore();
                }
            }
        } else {
            // With no rows there is no cursor, so paging waits for loadData to show the first
            // page.
            xl_group_my_share.stopLoadMore();
        }
    }
}
