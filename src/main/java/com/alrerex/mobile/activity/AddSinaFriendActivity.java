/*
 * Lets a user import friends from a Sina Weibo account through the app's API server and store them
 * locally, or undo that link. A token is taken from shared preferences, from the server via
 * getTokenFromCompanyServer, or from the Weibo SSO flow through mAuthListener, and each path leads
 * into doByAction, which either requests the friend list or starts authorization again. Friends
 * from a successful sync are written to the friend DAO on a background thread. The server's sync
 * time is kept in preferences under "sync_time" and shown in sycTimeTv. Dialog button presses come
 * back through onActivityResult as request code 2 (retry) or 4 (view friends), and the same
 * callback passes results on to the SSO handler.
 */
package com.alrerex.mobile.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alrerex.mobile.R;
import com.alrerex.mobile.common.LxLog;
import com.alrerex.mobile.dataprovider.WhisperDataPrivoder;
import com.alrerex.mobile.dataprovider.entity.FriendResultVO.FriendVO;
import com.alrerex.mobile.dataprovider.entity.RequestParams;
import com.alrerex.mobile.dataprovider.entity.ResponseResult;
import com.alrerex.mobile.dataprovider.entity.UserSinaResultVO;
import com.alrerex.mobile.dataprovider.entity.UserSinaResultVO.SinaAccessTokenVO;
import com.alrerex.mobile.dataprovider.network.ResponseListener;
import com.alrerex.mobile.dataprovider.storage.db.dao.DaoFactory;
import com.alrerex.mobile.dataprovider.storage.db.dao.FriendDao;
import com.alrerex.mobile.util.UserInfoUtil;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import roboguice.inject.InjectView;

public class AddSinaFriendActivity extends LxBaseActivity {

    @InjectView(R.id.whisper_mainactivity_top_center_tv)
    private TextView centerTitleTv;
    @InjectView(R.id.whisper_mainactivity_top_left_iv)
    private ImageView topLeftIv;
    @InjectView(R.id.syc_time_tv)
    private TextView sycTimeTv;
    @InjectView(R.id.remove_sync_sina_tv)
    private TextView removeSyncTv;
    @InjectView(R.id.loadProgressBar)
    private ProgressBar mLoadProgressbar;
    @InjectView(R.id.synchronizeSinaWbTv)
    private LinearLayout synchronizeSinaTv;
    /**
     * Action codes for doByAction. ACTION_REMOVE_SYNC is also the request code of the error
     * dialog, whose positive button retries the sync, and its double (4) is the request code of
     * the success dialog.
     */
    private static final int ACTION_SYNC = 1;
    private static final int ACTION_REMOVE_SYNC = 2;
    @InjectView(R.id.top_layout_left_view)
    private View leftFunctionView;
    /**
     * 存储SinaToken等数据
     */
    private SharedPreferences mPreferences;
    /**
     * Sina授权用到
     */
    private WeiboAuth mWeiboAuth;
    /**
     * Sina授权用到
     */
    private SsoHandler mSsoHandler;

    private FriendDao mFriendDao;
    /**
     * Holds the friends from the last sync, replaced by the server's list when the status is 2000
     * and the total is positive.
     */
    private List<FriendVO> sinaFrdVos;
    private String LOG_TAG = "sina";
    /**
     * Set only when getTokenFromCompanyServer gets a status-2000 answer, and null until then.
     * doSynchronizeSina checks it to choose between syncing and starting SSO.
     */
    private UserSinaResultVO.SinaAccessTokenVO mSinaAccessTokenVO;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_sina_friend_layout);
        // initData must run before setupViews, because setupViews reads the saved sync time
        // through mPreferences, which initData assigns.
        initData();
        setupViews();
        setupListeners();
    }

    private void initData() {
        initDao();
        // Built once and shared by every SsoHandler that doSynchronizeSina and doByAction create.
        mWeiboAuth = new WeiboAuth(this, "YOUR_SINA_APP_KEY", "http://www.sina.com",
                "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_writefriendship_friendsfriendships_friends_bilateral");
        mPreferences = UserInfoUtil.getSharedPreferences(this);
        // With no Sina data stored locally, a fetch from the app server starts right away; the
        // call returns before its answer arrives.
        if (!UserInfoUtil.isExistSinaInfo(this)) {
            getTokenFromCompanyServer();
        }
        sinaFrdVos = new ArrayList<FriendVO>();
    }

    /**
     * 设置取消同步显示状态
     */
    private void setRemoveSyncViewVisible(boolean isVisible) {
        removeSyncTv.setVisibility(isVisible ? View.VISIBLE :View.GONE);
    }

    private void initDao() {
        mFriendDao = (FriendDao) DaoFactory.createInstance(this, DaoFactory.DaoType.FRIEND_DAO);
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Checked on every resume, so the remove link hides whenever no Sina data is stored;
        // nothing here ever shows it.
        if (!UserInfoUtil.isExistSinaInfo(this)) {
            setRemoveSyncViewVisible(false);
        }
    }

    private void setupViews() {
        topLeftIv.setImageResource(R.drawable.lx_btn_back_normal);
        centerTitleTv.setText(getString(R.string.add_friend_from_sina));
        View rightView = findViewById(R.id.top_layout_right_view);
        rightView.setVisibility(View.GONE);
        // getSycTime yields -1 when nothing was saved, and setSyncTvTime turns that into the
        // never-synced tip.
        setSyncTvTime(getSycTime());
    }

    /**
     * 设置上次同步时间显示
     */
    private void setSyncTvTime(long time){
        // getSyncTimeDate returns null for any time of zero or less, so -1 takes the else branch.
        // The date string is computed twice: once for the test and once for the text.
        if ( getSyncTimeDate(time) != null) {
            sycTimeTv.setText(new StringBuilder(String.valueOf(getString(R.string.latest_sync_time)))
            .append(getSyncTimeDate(time)).toString());
        } else {
            sycTimeTv.setText(getString(R.string.sina_never_sync_tips));
        }
    }

    private void setupListeners() {
        leftFunctionView.setOnClickListener(mClickListener);
        synchronizeSinaTv.setOnClickListener(mClickListener);
        removeSyncTv.setOnClickListener(mClickListener);
    }

    View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Only the three views wired in setupListeners reach this switch; any other id falls
            // through with no action.
            switch (v.getId()) {
                case R.id.top_layout_left_view:
                    finish();
                    break;
                case R.id.synchronizeSinaWbTv:
                    doSynchronizeSina();
                    break;
                case R.id.remove_sync_sina_tv:
                    removeSyncSina();
                    break;
            }
        }
    };

    WeiboAuthListener mAuthListener = new WeiboAuthListener() {
        @Override
        public void onWeiboException(WeiboException e) {
            // An auth error only logs and hides the spinner; no dialog is shown and no token is
            // saved.
            LxLog.e(LOG_TAG, "mAuthListener-" + e.getMessage().toString());
            mLoadProgressbar.setVisibility(View.GONE);
        }

        @Override
        public void onComplete(Bundle values) {
            // 从 Bundle 中解析 Token
            Oauth2AccessToken mAccessToken = Oauth2AccessToken.parseAccessToken(values);
            // A null parse means the Bundle held no token, so its "code" extra is logged instead.
            if (mAccessToken != null) {
                SinaAccessTokenVO mSinaAccessTokenVO = new SinaAccessTokenVO();
                mSinaAccessTokenVO.setUid(mAccessToken.getUid());
                mSinaAccessTokenVO.setAccessToken(mAccessToken.getToken());
                // Expiry is kept as whole seconds. For example, 5000123 ms becomes "5000", and
                // buildToken multiplies it back to 5000000 ms, dropping the sub-second part.
                mSinaAccessTokenVO.setExpire(String.valueOf(mAccessToken.getExpiresTime() / 1000));
                // The token is saved only while valid, but doByAction runs in both cases and
                // checks validity again on its own.
                if (mAccessToken.isSessionValid()) {
                    UserInfoUtil.saveSinaToken(AddSinaFriendActivity.this, mSinaAccessTokenVO);
                }
                doByAction(ACTION_SYNC, mSinaAccessTokenVO);

            } else {
                String code = values.getString("code");
                LxLog.e(LOG_TAG, "-get token err detail-" + code);
                mLoadProgressbar.setVisibility(View.GONE);
            }
        }

        @Override
        public void onCancel() {
            LxLog.d(LOG_TAG, "user cancel operation");
            mLoadProgressbar.setVisibility(View.GONE);
        }
    };

    /**
     * 取消同步新浪好友
     */
    private void removeSyncSina() {
        SinaAccessTokenVO mAccessTokenVO = UserInfoUtil.getSinaTokenVO(this);
        requestRemoveSyncSina(mAccessTokenVO);
    }

    /**
     * Success is judged only by the response status; the token argument does not go into the
     * request parameters.
     */
    private void requestRemoveSyncSina(SinaAccessTokenVO mAccessTokenVO) {
        RequestParams mParams = new RequestParams(this);
        WhisperDataPrivoder.executeNetworkApi("deleteUserSinaWeiboInfo", mParams, new ResponseListener() {
            @Override
            public void onResponse(ResponseResult result) {
                LxLog.d(LOG_TAG, "remove sync status-" + result.status);
                // On status 2000, every local trace is removed: the saved token, the remove link,
                // the shown time (-1 brings back the never-synced tip) and the saved sync_time.
                // Any other status leaves the screen as it is.
                if (result.status == 2000) {
                    UserInfoUtil.deleteSinaToken(AddSinaFriendActivity.this);
                    setRemoveSyncViewVisible(false);
                    setSyncTvTime(-1L);
                    removeSyncTime();
                }
            }

            @Override
            public void onFailure(int statusCode, String detailMessage) {
                // A failure is only logged, and the screen keeps its state.
                LxLog.e(TAG, detailMessage);
            }
        });
    }

    private void removeSyncTime(){
        // commit writes synchronously, so afterwards getSycTime returns its -1 default.
        mPreferences.edit().remove("sync_time").commit();
    }

    private void doSynchronizeSina() {
        // The spinner shows first. Each branch below either hands it on to doByAction or hides it
        // again.
        mLoadProgressbar.setVisibility(View.VISIBLE);
        if (!UserInfoUtil.isExistSinaInfo(this)) {
            // The server call is asynchronous, so the field checked next holds what an earlier
            // response stored, such as the one started in initData, not this call's answer.
            getTokenFromCompanyServer();
            if (mSinaAccessTokenVO != null) {
                doByAction(ACTION_SYNC, mSinaAccessTokenVO);
            } else {
                mLoadProgressbar.setVisibility(View.GONE);
                // With no token, Weibo SSO starts. mAuthListener receives the outcome once
                // onActivityResult passes the result to authorizeCallBack.
                mSsoHandler = new SsoHandler(this, mWeiboAuth);
                mSsoHandler.authorize(mAuthListener);
            }
        } else {
            SinaAccessTokenVO mSinaAccessTokenVO = getSinaTokenFromPrefs(mPreferences);
            doByAction(ACTION_SYNC, mSinaAccessTokenVO);
        }
    }

    /**
     * Reads the uid, accesstoken and expire keys, the same names buildRequestParams sends, from
     * the mPreferences field.
     */
    private SinaAccessTokenVO getSinaTokenFromPrefs(SharedPreferences preferences) {
        SinaAccessTokenVO mSinaAccessTokenVO = new SinaAccessTokenVO();
        mSinaAccessTokenVO.setUid(mPreferences.getString("uid", ""));
        mSinaAccessTokenVO.setAccessToken(mPreferences.getString("accesstoken", ""));
        mSinaAccessTokenVO.setExpire(mPreferences.getString("expire", ""));
        return mSinaAccessTokenVO;
    }

    /**
     * 去公司api服务器获取新浪微博好友列表
     */
    private void getUserSinaFrdInfos(SinaAccessTokenVO mSinaAccessTokenVO) {
        LxLog.i(LOG_TAG, "-SinaAccessTokenVO toString-" + mSinaAccessTokenVO.toString());
        RequestParams mParams = buildRequestParams(mSinaAccessTokenVO);
        WhisperDataPrivoder.executeNetworkApi("synUserSinaWeiboInfo", mParams, new ResponseListener() {
            @Override
            public void onResponse(ResponseResult result) {
                // The result is cast before its status is checked, so this callback expects a
                // UserSinaResultVO for every response.
                UserSinaResultVO mUserSinaResultVO = (UserSinaResultVO) result;
                LxLog.i(LOG_TAG, mUserSinaResultVO.toString());
                mLoadProgressbar.setVisibility(View.GONE);
                // Status 2000 with a positive total stores the friends and shows the success
                // dialog, while 2000 with a total of zero shows nothing. Status 2002 shows the
                // no-data dialog and reveals the remove link. Any other status shows the retry
                // dialog.
                if (result.status == 2000) {
                    if (mUserSinaResultVO.getTotal() > 0) {
                        sinaFrdVos = mUserSinaResultVO.getItems().getItem();
                        saveFrdAndShowSuccessDlg(sinaFrdVos);
                    }
                } else if (result.status == 2002) {
                    LxLog.d(LOG_TAG, "sync failed or no data");
                    AlertDialogManager.DialogInfo mDialogInfo = buildNoDataDlgInfo();
                    AlertDialogManager.showConfirmOrCancelDialog(AddSinaFriendActivity.this, mDialogInfo);
                    setRemoveSyncViewVisible(true);
                } else {
                    showErrDlg();
                }
                // Runs for every status, so any response that carries a sync time updates both the
                // label and the saved time.
                updateTimeShow(mUserSinaResultVO);
            }

            @Override
            public void onFailure(int statusCode, String detailMessage) {
                LxLog.e(LOG_TAG, "--getUserSinaFrdInfos err--" + detailMessage);
                mLoadProgressbar.setVisibility(View.GONE);
                showErrDlg();
            }
        });
    }

    /**
     * The positive button is labelled retry, and request code 2 makes onActivityResult call
     * doSynchronizeSina again.
     */
    private void showErrDlg() {
        AlertDialogManager.DialogInfo mDialogInfo = buildErrDlgInfo();
        AlertDialogManager.showConfirmOrCancelDialog(this, mDialogInfo);
    }

    private AlertDialogManager.DialogInfo buildErrDlgInfo() {
        AlertDialogManager.DialogInfo mDialogInfo = new AlertDialogManager.DialogInfo();
        mDialogInfo.callBackclass = AddSinaFriendActivity.class;
        mDialogInfo.positiveButton = getString(R.string.retry_it);
        mDialogInfo.negativeButton = getString(R.string.cancel);
        mDialogInfo.content = getString(R.string.get_sina_frd_err_tips);
        mDialogInfo.title = getString(R.string.sync_failed);
        mDialogInfo.requestCode = ACTION_REMOVE_SYNC;
        return mDialogInfo;
    }

    /**
     * The dialog appears before the write starts, and the write runs on a separate thread.
     */
    private void saveFrdAndShowSuccessDlg(List<FriendVO> mFriendVos) {
        AlertDialogManager.DialogInfo mDialogInfo = buildAddFrdSuccessDlgInfo();
        AlertDialogManager.showConfirmOrCancelDialog(this, mDialogInfo);
        addSinaFrdToDb(mFriendVos);
    }

    private AlertDialogManager.DialogInfo buildAddFrdSuccessDlgInfo() {
        AlertDialogManager.DialogInfo mDialogInfo = new AlertDialogManager.DialogInfo();
        mDialogInfo.callBackclass = AddSinaFriendActivity.class;
        mDialogInfo.positiveButton = getString(R.string.view_frd);
        mDialogInfo.negativeButton = getString(R.string.confirm);
        mDialogInfo.content = getString(R.string.add_sina_frd_success);
        mDialogInfo.title = getString(R.string.sync_success);
        // Request code 2 + 2 = 4, which onActivityResult matches to open the friend view.
        mDialogInfo.requestCode = ACTION_REMOVE_SYNC + ACTION_REMOVE_SYNC;
        return mDialogInfo;
    }

    /**
     * Leaves negativeButton and requestCode unset, unlike the other two dialog builders.
     */
    private AlertDialogManager.DialogInfo buildNoDataDlgInfo() {
        AlertDialogManager.DialogInfo mDialogInfo = new AlertDialogManager.DialogInfo();
        mDialogInfo.callBackclass = AddSinaFriendActivity.class;
        mDialogInfo.positiveButton = getString(R.string.confirm);
        mDialogInfo.content = getString(R.string.sync_sina_tips);
        mDialogInfo.title = getString(R.string.sync_success);
        return mDialogInfo;
    }


    private RequestParams buildRequestParams(SinaAccessTokenVO mSinaAccessTokenVO) {
        RequestParams mParams = new RequestParams(this);
        // These parameters mirror the stored token fields, with expire in seconds as saved in
        // onComplete; the version value is fixed.
        mParams.put("v", "2.2");
        mParams.put("uid", mSinaAccessTokenVO.getUid());
        mParams.put("accesstoken", mSinaAccessTokenVO.getAccessToken());
        mParams.put("expire", mSinaAccessTokenVO.getExpire());
        return mParams;
    }


    private void updateTimeShow(UserSinaResultVO mUserSinaResultVO) {
        // getSynTime is a string of seconds, and parseLong throws NumberFormatException if it is
        // not a plain integer.
        if (mUserSinaResultVO.getSynTime() != null) {
            setSyncTvTime(Long.parseLong(mUserSinaResultVO.getSynTime()));
            saveSycTime(Long.parseLong(mUserSinaResultVO.getSynTime()));
        }
    }

    private void addSinaFrdToDb(final List<FriendVO> friends) {
        // A plain thread keeps the database insert off the UI thread; nothing reports back when it
        // finishes.
        new Thread() {
            @Override
            public void run() {
                mFriendDao.addFriends(friends);
            }
        }.start();
    }

    /**
     * False for a null VO; otherwise the SDK's session check on the rebuilt token decides.
     */
    private boolean isTokenAvailable(SinaAccessTokenVO mSinaAccessTokenVO) {
        Oauth2AccessToken mAccessToken = buildToken(mSinaAccessTokenVO);
        return mAccessToken != null && mAccessToken.isSessionValid();
    }

    private Oauth2AccessToken buildToken(SinaAccessTokenVO mSinaAccessTokenVO) {
        Oauth2AccessToken mAccessToken = null;
        if (mSinaAccessTokenVO != null) {
            mAccessToken = new Oauth2AccessToken();
            mAccessToken.setUid(mSinaAccessTokenVO.getUid());
            mAccessToken.setToken(mSinaAccessTokenVO.getAccessToken());
            // Throws NumberFormatException when expire is not an integer string.
            mAccessToken.setExpiresTime(Long.parseLong(mSinaAccessTokenVO.getExpire()) * 1000);
        }
        return mAccessToken;
    }

    private Long getSycTime() {
        // Seconds since the epoch as given by the server; the default of -1 means never synced.
        return mPreferences.getLong("sync_time", -1);
    }

    private void saveSycTime(Long synTime) {
        mPreferences.edit().putLong("sync_time", synTime).commit();
    }

    /**
     * 从公司后台获取token
     */
    private void getTokenFromCompanyServer() {
        RequestParams mParams = new RequestParams(this);
        WhisperDataPrivoder.executeNetworkApi("getUserSinaWeiboInfo",
                mParams, new ResponseListener() {
            @Override
            public void onResponse(ResponseResult result) {
                // On status 2000 the result itself is used as the token. An invalid one hides the
                // remove link and resets the time label, but it is still saved and kept in
                // mSinaAccessTokenVO.
                if (result.status == 2000) {
                    SinaAccessTokenVO sinaAccessTokenVO = (SinaAccessTokenVO)result;
                    if (!isTokenAvailable(sinaAccessTokenVO)) {
                        setRemoveSyncViewVisible(false);
                        setSyncTvTime(-1L);
                    }
                    if (sinaAccessTokenVO != null) {
                        UserInfoUtil.saveSinaToken(AddSinaFriendActivity.this, sinaAccessTokenVO);
                        mSinaAccessTokenVO = sinaAccessTokenVO;
                    }

                }
            }

            @Override
            public void onFailure(int statusCode, String detailMessage) {
                LxLog.e(LOG_TAG, detailMessage);
            }
        });
    }

    protected void doByAction(int action, SinaAccessTokenVO mAccessTokenVO) {
        // Shown again here because the SSO branch of doSynchronizeSina hides it before
        // authorizing.
        mLoadProgressbar.setVisibility(View.VISIBLE);
        switch (action) {
            case ACTION_SYNC:
                // A missing or expired token starts SSO again, and the new token comes back
                // through mAuthListener.onComplete, which calls this method again.
                if (!isTokenAvailable(mAccessTokenVO)) {
                    LxLog.e(LOG_TAG, "token is out date");
                    mSsoHandler = new SsoHandler(this, mWeiboAuth);
                    mSsoHandler.authorize(mAuthListener);
                } else {
                    getUserSinaFrdInfos(mAccessTokenVO);
                }
                break;
            case ACTION_REMOVE_SYNC:
                requestRemoveSyncSina(mAccessTokenVO);
                break;

        }
    }

    /**
     * For example, -1 or 0 yields null, while 5000 becomes Date(5000000 ms) formatted with the
     * pattern below in the China locale.
     */
    private String getSyncTimeDate(Long sycTime) {
        String mParseTime = null;
        if (sycTime > 0) {
            SimpleDateFormat mDateFormat = new SimpleDateFormat("yyyy/MM/dd/ HH:mm", Locale.CHINA);
            Date mDate = new Date(sycTime * 1000);
            mParseTime = mDateFormat.format(mDate);
        }
        return mParseTime;
    }

    @Override
    protected void onActivityResult(int requestCode, final int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Dialog results are handled only when the result is RESULT_OK.
        if (resultCode == RESULT_OK) {
            if (requestCode == ACTION_REMOVE_SYNC) { // 对话框重试点击
                doSynchronizeSina();
            } else if (requestCode == ACTION_REMOVE_SYNC + ACTION_REMOVE_SYNC) { // 查看好友列表
                viewAddedFrd();
            }
        }
        // Passed on for every request code and result, so the SSO flow can finish when its
        // activity returns.
        if (mSsoHandler != null) {
            mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }

    private void viewAddedFrd() {

    }
}
