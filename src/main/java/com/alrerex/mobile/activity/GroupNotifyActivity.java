/*
 * Shows the club notification list. onCreate sets up the title bar and an XListView whose adapter
 * shares the clubMessages list, then posts a load message to mHandler. Each load goes through
 * handleMessage into loadNoticeList, whether it comes from onCreate or from the club chat
 * manager's new-message and data-changed callbacks. loadNoticeList refills clubMessages in place
 * from the local database, refreshes the adapter and marks notices read. The activity registers
 * with VICClubChatManager in onCreate and unregisters in onDestroy.
 */
package com.alrerex.mobile.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alrerex.mobile.Application;
import com.alrerex.mobile.R;
import com.alrerex.mobile.dataprovider.db.ClubMessage;
import com.alrerex.mobile.dataprovider.xmpp.club.ClubMessageUtil;
import com.alrerex.mobile.dataprovider.xmpp.club.OnClubMessageChangedListener;
import com.alrerex.mobile.dataprovider.xmpp.club.VICClubChatManager;
import com.alrerex.mobile.uicompoent.adpter.GroupNotifyAdapter;
import com.alrerex.mobile.uicompoent.view.customwidget.XListView;
import com.alrerex.mobile.util.AlrerexUtil;

import java.util.ArrayList;

import roboguice.inject.InjectView;

public class GroupNotifyActivity extends LxBaseActivity implements XListView.IXListViewListener, OnClubMessageChangedListener , Handler.Callback {

    private GroupNotifyAdapter mAdapter;

    @InjectView(R.id.group_notify_list)
    private XListView mListView;
    @InjectView(R.id.top_layout_left_view)
    private LinearLayout headrelaleft;

    @InjectView(R.id.whisper_mainactivity_top_left_iv)
    private ImageView tv_head_left;

    @InjectView(R.id.whisper_mainactivity_top_center_tv)
    private TextView mTitle;
    @InjectView(R.id.top_layout_right_view)
    private View top_right_view;
    /**
     * Shared with mAdapter by reference. Loads clear and refill this same instance instead of
     * assigning a new one, so the adapter sees the new rows.
     */
    private ArrayList<ClubMessage> clubMessages = null;
    private static final int Message_Load_Data = 1;
    protected static final int LOAD_FROM_SERVER_COMPLETE = 1;
    /**
     * Built with no Looper argument, so it binds to the looper of the thread that creates the
     * activity. Posted load messages run loadNoticeList on that thread.
     */
    Handler mHandler = new Handler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.group_notify_centrality);
        // Paired with removeMessagedListener in onDestroy, so change callbacks only arrive while
        // the activity is alive.
        VICClubChatManager.addMessagedListener(this);
        findViews();
        displayNoticeList();
        // The first load is posted rather than run inline, so it happens after onCreate returns,
        // when the handler's looper reaches it.
        Message msg=  mHandler.obtainMessage();
        msg.what = Message_Load_Data;
        msg.sendToTarget();

    }

    @Override
    protected void onDestroy() {
        if (clubMessages != null) {
            clubMessages.clear();
        }
        headrelaleft.setOnClickListener(null);
        // Unregistering before super.onDestroy stops further change callbacks from posting loads
        // for this activity.
        VICClubChatManager.removeMessagedListener(this);
        super.onDestroy();
    }

    private void findViews() {
        tv_head_left.setImageResource(R.drawable.lx_btn_back_normal);
        mTitle.setText(R.string.group_notify);
        top_right_view.setVisibility(View.GONE);
        headrelaleft.setOnClickListener(this);
    }

    /**
     * 显示列表
     */
    private void displayNoticeList() {
        mAdapter = new GroupNotifyAdapter(Application.getContext());
        if (clubMessages == null)
            clubMessages = new ArrayList<ClubMessage>();
        AlrerexUtil.setOnScrollListener(mListView);
        // The adapter keeps this list. loadNoticeList depends on that by refilling it rather than
        // replacing it.
        mAdapter.setList(clubMessages);
        mListView.setAdapter(mAdapter);
        mListView.setPullRefreshEnable(false);
        // Load-more stays on only until the first load runs, because loadNoticeList switches it
        // off.
        mListView.setPullLoadEnable(true);
        mListView.setXListViewListener(this);
    }

    private void loadNoticeList() {
        ArrayList<ClubMessage> notices = ClubMessageUtil.loadNoticeFromDB();

        // With no stored notices, the rows already shown are left as they are and
        // clubNotificationList is called with null.
        if (notices == null || notices.isEmpty()) {
            clubNotificationList(null);
        } else {
            if (clubMessages == null) {
                clubMessages = new ArrayList<ClubMessage>();
            } else {
                // Cleared and refilled instead of replaced, so the adapter, which holds this same
                // list, shows the new rows on notifyDataSetChanged.
                clubMessages.clear();
            }
            clubMessages.addAll(notices);
           // Only taken if displayNoticeList has not created the adapter. Normally the adapter
           // from there is reused.
           if (mAdapter == null) {
               mAdapter = new GroupNotifyAdapter(Application.getContext());
                mAdapter.setList(clubMessages);
           }
            mAdapter.notifyDataSetChanged();
        }
        mListView.setPullLoadEnable(false);
        // Runs on both branches after the list is updated, so stored notices are marked read
        // whenever the screen reloads.
        ClubMessageUtil.updateReadStatus();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_layout_left_view:
                setResult(RESULT_OK);
                finish();
                break;
            default:
                break;
        }
        super.onClick(v);
    }

    public void clubNotificationList(Long activityId) {
    }


    @Override
    public void onRefresh() {
        clubNotificationList(null);
    }

    @Override
    public void onLoadMore() {
        // Passes the activity id of the last row. An empty list has no last row, so load-more is
        // switched off instead.
        if (clubMessages != null && clubMessages.size() > 0) {
            clubNotificationList(clubMessages.get(clubMessages.size() - 1).getActivityId());
        } else {
            mListView.setPullLoadEnable(false);
        }
    }

    @Override
    public void onNewIncomingMessage(ClubMessage clubMessage) {
        // Only messages whose action is notification cause a reload. The constant comes first, so
        // a null action simply fails the test.
        if ("notification".equals(clubMessage.getAction())) {
            Message msg=  mHandler.obtainMessage();
            msg.what = Message_Load_Data;
            msg.sendToTarget();
        }
    }

    @Override
    public void onClubDataChanged() {
        // Any club data change reloads the list, with no filtering.
        Message msg=  mHandler.obtainMessage();
        msg.what = Message_Load_Data;
        msg.sendToTarget();
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case Message_Load_Data:
                loadNoticeList();
                break;

            default:
                break;
        }
        // Returning false lets the Handler also run its own handleMessage, which does nothing for
        // a plain Handler.
        return false;
    }
}
