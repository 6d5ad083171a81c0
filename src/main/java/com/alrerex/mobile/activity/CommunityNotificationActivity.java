/*
 * Shows community notifications (likes, comments, forwards), which are loaded from the community
 * notification DAO on a background task. The list stays live because this activity registers as
 * the DAO's listener and unregisters in onDestroy. Opening the screen hides the unread badges and
 * clears the count, and tapping a row opens the feed detail. The clear button asks for
 * confirmation through AlertDialogManager. onActivityResult treats RESULT_OK for
 * REQUEST_CLEAR_NOTIFICATION as confirmation and empties both the DAO and the on-screen list.
 */
package com.alrerex.mobile.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alrerex.mobile.Application;
import com.alrerex.mobile.R;
import com.alrerex.mobile.common.LxLog;
import com.alrerex.mobile.dataprovider.entity.CommunityPushVO;
import com.alrerex.mobile.dataprovider.storage.db.dao.CommunityNotificationDao;
import com.alrerex.mobile.dataprovider.storage.db.dao.DaoFactory;
import com.alrerex.mobile.uicompoent.view.UserSettingView;
import com.alrerex.mobile.util.ClubExpressionUtil;
import com.alrerex.mobile.util.LxDateUtils;
import com.alrerex.mobile.util.UserInfoUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import roboguice.inject.InjectView;

public class CommunityNotificationActivity extends LxBaseActivity implements CommunityNotificationDao.OnCommunityNotificationInListener {

    /**
     * Built from the runtime class name, so a subclass logs under its own name.
     */
    private final String LOG_TAG = getClass().getSimpleName();

    @InjectView(R.id.top_layout_left_view) private View leftFunctionView;
    @InjectView(R.id.top_layout_right_view) private View rightFunctionView;

    @InjectView(R.id.whisper_mainactivity_top_center_tv) private TextView centerTitleTv;
    @InjectView(R.id.whisper_mainactivity_top_left_iv) private ImageView leftIv;
    @InjectView(R.id.whisper_mainactivity_top_right_iv) private ImageView rightIv;
    @InjectView(R.id.loadingView) private View loadingView;
    @InjectView(R.id.notification_listView) private ListView mListView;
    /**
     * Used by the adapter to turn expression codes in comment text into displayable expressions.
     */
    ClubExpressionUtil clubExpressionUtil = null;

    /**
     * Assigned on the background thread. This is the same list object that reaches the adapter, so
     * clearing it in onActivityResult also empties what the adapter shows.
     */
    private List<CommunityPushVO> mNotificationItems;
    private NotificationAdapter mAdapter;

    /**
     * Passed with the confirm dialog and matched again in onActivityResult.
     */
    private static final int REQUEST_CLEAR_NOTIFICATION = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.community_notification_layout);
        clubExpressionUtil = new ClubExpressionUtil(Application.getContext());
        // The load is asynchronous, so the header setup below runs before any rows arrive.
        initData();
        setupViews();
        setupListeners();
    }

    private void setupListeners() {
        leftFunctionView.setOnClickListener(this);
        rightFunctionView.setOnClickListener(this);

        // This registration is paired with the removal in onDestroy, so new notifications stop
        // arriving once the activity is gone.
        DaoFactory.getCommunityNotificationDao().addNotificationListener(this);
    }

    private void setupViews() {
        leftIv.setImageResource(R.drawable.lx_btn_back_normal);
        rightIv.setImageResource(R.drawable.lx_icon_clear_normal);
        centerTitleTv.setText(getString(R.string.community_msg_list));
    }

    private void initData() {
        // The user is now viewing the notifications, so the badge icons elsewhere are turned off.
        UserInfoUtil.setCommunityNotifIvVisible(false);
        UserInfoUtil.setMyHomeCommunityIvVisible(false);
        loadDataFromDb("");
        DaoFactory.getCommunityNotificationDao().notifyDataChanged(null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The count is cleared on every resume, not only on first creation.
        UserInfoUtil.clearCommunityNotificationCount(this);
    }

    private void loadDataFromDb(final String time) {
        // doInBackground runs the DAO query off the UI thread. onPostExecute runs on the UI
        // thread, where it hides the loading view and builds the adapter only if the result is not
        // null.
        new AsyncTask<Void, Void, List<CommunityPushVO>>() {
            @Override
            protected List<CommunityPushVO> doInBackground(Void... params) {
                mNotificationItems = DaoFactory.getCommunityNotificationDao().getNotifications(time);
                LxLog.i(LOG_TAG, "--mNotificationItems size--"+mNotificationItems.size()); 
                return mNotificationItems;
            }
            protected void onPostExecute(List<CommunityPushVO> result) {
                loadingView.setVisibility(View.GONE);
                if (result != null) {
                    configureAdapter(result);
                }
                
            }
        }.execute();
       
    }

    /**
     * The click listener captures the same list the adapter holds. Items inserted at the top later
     * therefore shift positions consistently for both drawing and clicks.
     */
    protected void configureAdapter(final List<CommunityPushVO> result) {
        mAdapter = new NotificationAdapter(result);
        mListView.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // For example, after one push is inserted at index 0, a tap on position 0 opens
                // that newest item's feed.
                CommunityPushVO item = result.get(position);
                Intent intent = new Intent(Application.getContext(), DetailFeedActivity.class);
                intent.putExtra("feedId", item.getFeeid());
                startActivity(intent);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.top_layout_left_view:
            finish();
            break;
        case R.id.top_layout_right_view:
            showConfirmDlg();
            break;
        default:
            break;
        }
        
        // Runs after the local handling, so the base class also sees every click, even one that
        // has just called finish.
        super.onClick(v);
    }

    private void showConfirmDlg() {
        // callBackclass and requestCode identify this screen and the request, which
        // onActivityResult then matches.
        AlertDialogManager.DialogInfo mDialogInfo = new AlertDialogManager.DialogInfo();
        mDialogInfo.callBackclass = this.getClass();
        mDialogInfo.requestCode = REQUEST_CLEAR_NOTIFICATION;
        mDialogInfo.content = getString(R.string.clear_all_community_msg);
        mDialogInfo.negativeButton = getString(R.string.cancel);
        mDialogInfo.positiveButton = getString(R.string.ok);
        AlertDialogManager.showConfirmOrCancelDialog(this, mDialogInfo );
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The DAO is cleared first and then the shared in-memory list, and notifying the adapter
        // redraws the now-empty list.
        if (resultCode == RESULT_OK && requestCode == REQUEST_CLEAR_NOTIFICATION) {
            DaoFactory.getCommunityNotificationDao().clearData();
            if (mNotificationItems != null) {
                mNotificationItems.clear();
            }
            if (mAdapter != null) {
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onCommunityNotificationIn(final CommunityPushVO communityPushVo) {
        // The work is posted to the UI thread through Application, so the badge and adapter
        // changes happen there whatever thread the DAO calls from.
        Application.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                UserInfoUtil.setCommunityNotifIvVisible(false);
                UserInfoUtil.setMyHomeCommunityIvVisible(false);
                UserSettingView.setCommunityNewViewVisible();
                UserInfoUtil.clearCommunityNotificationCount(CommunityNotificationActivity.this);
                // Before the first load finishes mAdapter is null, so a notification arriving in
                // that window is not inserted here.
                if (mAdapter != null && communityPushVo != null) {
                    DaoFactory.getCommunityNotificationDao().notifyDataChanged(null);
                    // Newest items go to index 0, so the list reads newest first.
                    mAdapter.getmNotificationItems().add(0, communityPushVo);
                    mAdapter.notifyDataSetChanged();
                }
            }
        });
        
    }

    class NotificationAdapter extends BaseAdapter {
        /**
         * getCount and getItem use this list directly. The setter turns null into an empty list so
         * neither method dereferences null.
         */
        private List<CommunityPushVO> mNotificationItems = new ArrayList<CommunityPushVO>();

        public NotificationAdapter(List<CommunityPushVO> mNotificationItems) {
            setmNotificationItems(mNotificationItems);
        }

        public void setmNotificationItems(List<CommunityPushVO> mNotificationItems) {
            this.mNotificationItems = mNotificationItems == null ? new ArrayList<CommunityPushVO>() : mNotificationItems;
        }

        public List<CommunityPushVO> getmNotificationItems() {
            return mNotificationItems;
        }

        @Override
        public int getCount() {
            return mNotificationItems.size();
        }

        @Override
        public Object getItem(int position) {
            return mNotificationItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids come from the item's hashCode, not from its position.
            return mNotificationItems.get(position).hashCode();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder vh = null;
            // New rows are inflated once and their child views cached in a ViewHolder tag.
            // Recycled rows reuse that holder.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.community_notif_item_layout, null);
                vh = new ViewHolder();
                vh.userAvatarIv = (ImageView) convertView.findViewById(R.id.user_avatar_iv);
                vh.userNameTv = (TextView) convertView.findViewById(R.id.userName_tv);
                vh.notificationTimeTv = (TextView) convertView.findViewById(R.id.notification_time);
                vh.supportIv = (ImageView) convertView.findViewById(R.id.support_iv);
                vh.messageContentTv = (TextView) convertView.findViewById(R.id.message_content_tv);
                vh.msgPicIv = (ImageView) convertView.findViewById(R.id.message_pic_iv);
                vh.commentTv = (TextView) convertView.findViewById(R.id.comment_tv);
                convertView.setTag(vh);
            } else {
                vh = (ViewHolder) convertView.getTag();
            }
            CommunityPushVO currentNotifItem = mNotificationItems.get(position);
            String picUri = currentNotifItem.getTinypicture();
            setViewVisibleByNotiType(currentNotifItem.getType(), vh, picUri);
            setupViewByNotiType(currentNotifItem.getType(), vh, currentNotifItem);
            return convertView;
        }
        
        /**
         * When a tiny picture URI is present, the picture replaces the feed text. For example, a
         * null or empty picUri shows the text instead. Then LIKE shows the support icon, while
         * COMMENT and FOWARD show the comment text.
         */
        private void setViewVisibleByNotiType(CommunityPushVO.CommunityNotificationType type, ViewHolder vh, String picUri) {
            if (TextUtils.isEmpty(picUri)) {
                vh.msgPicIv.setVisibility(View.GONE);
                vh.messageContentTv.setVisibility(View.VISIBLE);
            } else {
                vh.msgPicIv.setVisibility(View.VISIBLE);
                vh.messageContentTv.setVisibility(View.GONE);
            }
            switch (type) {
            case LIKE:
                vh.supportIv.setVisibility(View.VISIBLE);
                vh.commentTv.setVisibility(View.GONE);
                break;
            case COMMENT:
                vh.supportIv.setVisibility(View.GONE);
                vh.commentTv.setVisibility(View.VISIBLE);
                break;
            case FOWARD:
                vh.supportIv.setVisibility(View.GONE);
                vh.commentTv.setVisibility(View.VISIBLE);
                break;
            default:
                break;
            }
        }
        private void setupViewByNotiType(CommunityPushVO.CommunityNotificationType notifType, ViewHolder vh, CommunityPushVO currentNotifItem) {
            ImageLoader.getInstance().displayImage(currentNotifItem.getAvatarSmall(), vh.userAvatarIv);
            vh.userNameTv.setText(currentNotifItem.getFriendname());
            // The stored time string must parse as a long, because Long.parseLong throws
            // NumberFormatException otherwise.
            vh.notificationTimeTv.setText(LxDateUtils.getFormatTime(Long.parseLong(currentNotifItem.getTime()), 20));
            vh.messageContentTv.setText(currentNotifItem.getFeedcontent());
            // The tiny picture is requested even when its view is hidden.
            ImageLoader.getInstance().displayImage(currentNotifItem.getTinypicture(), vh.msgPicIv);
            switch (notifType) {
            case LIKE:
                break;
            case COMMENT:
                // Expression names in the comment are first replaced with numeric codes. The codes
                // matching the pattern, f000 through f099 and f100 through f107, are then rendered
                // as expressions.
                String replaceString=clubExpressionUtil.replaceWithNumber(currentNotifItem.getCommentcontent(),Application.getContext());
                vh.commentTv.setText(clubExpressionUtil.getExpressionsString(Application.getContext(), replaceString, "f0[0-9]{2}|f10[0-7]"));
                break;
            case FOWARD:
                
                // Forwards show a fixed string in place of comment text.
                vh.commentTv.setText(getString(R.string.forwar_v_post));
                break;
            default:
                break;
            }
        }
        class ViewHolder {
            ImageView userAvatarIv, supportIv, msgPicIv;
            TextView userNameTv, notificationTimeTv, messageContentTv, commentTv;
        }
    }

    @Override
    protected void onDestroy() {
        // Unregisters before super.onDestroy so DAO pushes no longer reach this activity.
        DaoFactory.getCommunityNotificationDao().removeNotificationListener(this);
        super.onDestroy();
    }

}
