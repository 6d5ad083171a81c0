/*
 * Keeps the signed-in user's profile, settings flags and cached server lists in SharedPreferences,
 * and drives login and logout. Most values live in the private "whisper_User" file reached through
 * getSharedPreferences, which keeps the first instance it opens; the SIP domain, friend-status
 * flag, favorite password and tel-signal flag go to the default preferences instead. setUserInfo
 * writes a whole server profile, wiping all local data first when a different user id arrives,
 * then refreshes the community list in the background. loginIn sends the login request and, on a
 * success status, doLogin stores the profile, registers an Android account and opens the main
 * screen; logout undoes these steps. Community, cover and hot-community lists are stored as Gson
 * JSON, with static in-memory copies for the community items and the hot communities.
 */
package com.alrerex.mobile.util;

import android.accounts.Account;
import android.accounts.AccountAuthenticatorActivity;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.View;

import com.google.gson.Gson;
import com.melrarel.LinphoneManager;
import com.alrerex.mobile.Application;
import com.alrerex.mobile.R;
import com.alrerex.mobile.activity.AlertDialogManager;
import com.alrerex.mobile.activity.AutoLoginActivity;
import com.alrerex.mobile.activity.LoginActivity;
import com.alrerex.mobile.activity.LoginPrivateSpaceActivity;
import com.alrerex.mobile.activity.WhisperMainActivity;
import com.alrerex.mobile.common.GloableConfig;
import com.alrerex.mobile.common.GlobalVar;
import com.alrerex.mobile.common.LxLog;
import com.alrerex.mobile.dataprovider.WhisperDataPrivoder;
import com.alrerex.mobile.dataprovider.entity.ClubRecommendCovers;
import com.alrerex.mobile.dataprovider.entity.CommunityEventResultVO;
import com.alrerex.mobile.dataprovider.entity.CommunityMessageResultVO;
import com.alrerex.mobile.dataprovider.entity.CommunityResult;
import com.alrerex.mobile.dataprovider.entity.Cover;
import com.alrerex.mobile.dataprovider.entity.RequestParams;
import com.alrerex.mobile.dataprovider.entity.ResponseResult;
import com.alrerex.mobile.dataprovider.entity.UserInfoVO;
import com.alrerex.mobile.dataprovider.entity.UserSinaResultVO;
import com.alrerex.mobile.dataprovider.network.ResponseListener;
import com.alrerex.mobile.dataprovider.storage.db.dao.DaoFactory;
import com.alrerex.mobile.dataprovider.storage.db.dao.FriendDao;
import com.alrerex.mobile.service.VICService;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.linphone.core.LinphoneCore;

/*****************************************************************************
 *文件名：UserInfoUtil
 *用途：用户数据保存
 ******************************************************************************/
public class UserInfoUtil {

    public static String MALE = "1";
    public static String FEMALE = "2";
    private static final String PREFERENCE_NAME = "whisper_User";
    /**
     * Holds the preferences instance opened on the first getSharedPreferences call; every later
     * call reuses it, whatever context it passes.
     */
    private static SharedPreferences SHAER_PRE_USER = null;
    /**
     * In-memory copy of the community items. getCommunities returns it as soon as it is non-empty
     * and saveCommunities replaces it. Clearing the preference files does not reset it, so it
     * outlives a wipe within the same process.
     */
    private static List<CommunityResult.CommunityItem> COMMUNITY_ITEMS = new ArrayList<CommunityResult.CommunityItem>();
    /**
     * 圈子列表请求中背景图尺寸所用的常量
     */
    private static String BG_SIZE_1080P = "1";
    /**
     * Sent as "backgroundsize" when neither screen dimension exceeds _720P_PHONE_HEIGHT.
     */
    private static String BG_OTHER_SIZE = "0";
    /**
     * Compared against both height and width, so a screen reported in landscape is judged the same
     * as one in portrait.
     */
    private static final int _720P_PHONE_HEIGHT = 1280;

    /**
     * Stores every field of a server profile in the preferences. If an id is already stored and
     * differs from the incoming one, clearAllUserData first wipes the databases, both preference
     * files and external files, so the previous user's data is not mixed in. The incoming user id
     * must be non-null in that case, or equals throws. setVICid and setPrivateSpacePwd skip empty
     * values, so for the same user their earlier values stay. The method ends by resetting the
     * notification flags, marking the user logged in and fetching communities in the background.
     */
    public static void setUserInfo(Context context, UserInfoVO userInfoVO) {
        // getUserId may copy an id over from the default preferences before the comparison is
        // made.
        if (!TextUtils.isEmpty(getUserId(context)) && !userInfoVO.getUserid().equals(getUserId(context))) {
            clearAllUserData(context);
        }

        setUserId(context, userInfoVO.getUserid());
        // setSession also writes GlobalVar.SESSION_KEY, but the assignment further down sets that
        // global back to "". After this method, only the stored preference holds the session.
        setSession(context, userInfoVO.getSessionKey());
        setTelNum(context, userInfoVO.getMobilephone());
        setUserName(context, userInfoVO.getNickname());
        // This setter takes the password before the context, unlike most setters here.
        setUserPassword(userInfoVO.getPassword(), context);
        setSipDomain(userInfoVO.getSipDomain(), context);
        setUserSex(context, userInfoVO.getSex());
        setUserMail(context, userInfoVO.getEmail());
        setDistrict(context, userInfoVO.getDistrict());
        setVICid(context, userInfoVO.getVicid());
        setSinaInfo(context, userInfoVO.getSinaInfo());
        setBirth(context, userInfoVO.getBirthdayStr());
        setSignature(context, userInfoVO.getSignature());
        setAvatar(context, userInfoVO.getAvatar());
        setMiddleAvatar(context, userInfoVO.getAvatarMiddle());
        setSamllAvatar(context, userInfoVO.getAvatarSmall());
        setPrivateSpacePwd(context, userInfoVO.getPrivateboxpw());

        // These defaults are reapplied on every profile save: message details hidden, message
        // notices on, and the login flag set.
        setShowMessage(context, false);
        setReceiveMessageNotice(context, true);
        setLogin(context, true);
        FriendNetworkStatusMamager.initNetworkStatus(context);
        GlobalVar.SESSION_KEY = "";
        // The community request runs off the calling thread. Its result reaches COMMUNITY_ITEMS
        // and the stored JSON through saveCommunities.
        Application.getInstance().runInBackground(new Runnable() {
            @Override
            public void run() {
                initCommunityType();
            }
        });
    }

    private final static String KEY_CLUB_RECOMMED_COVER = "key_club_covers";
    private final static String KEY_CLUB_LIST_REQUEST_FLAG = "key_club_list_request_flag";

    /**
     * 获取推荐圈子
     *
     * @param context
     * @return List<Cover>
     */
    public static List<Cover> getRecommendCovers(Context context) {
        // Gson returns null for an empty string, so when nothing has been saved this method
        // returns null.
        String jsonResult = getSharedPreferences(context).getString(KEY_CLUB_RECOMMED_COVER, "");
        Gson json = new Gson();
        ClubRecommendCovers result = json.fromJson(jsonResult, ClubRecommendCovers.class);
        // Only a stored status of 2000 yields the items. Any other status also gives null.
        if (result != null && result.status == 2000) {
            return result.items;
        }
        return null;
    }

    /**
     * Serializes the whole result, status included, so the status check in getRecommendCovers sees
     * the server's value.
     */
    public static void saveRecommndCovers(Context context, ClubRecommendCovers result) {
        Gson json = new Gson();
        String resultResult = json.toJson(result);
        // commit writes synchronously before returning. Every writer in this class does the same,
        // so a value is on disk by the time its setter returns.
        getSharedPreferences(context).edit().putString(KEY_CLUB_RECOMMED_COVER, resultResult).commit();
    }

    /**
     * 保存圈子列表请求标识
     *
     * @param context
     * @param flag
     */
    public static void saveClubListRequestFlag(Context context, String flag) {
        // Stored as given. getClubListRequestFlag returns "" until a flag is saved.
        getSharedPreferences(context).edit().putString(KEY_CLUB_LIST_REQUEST_FLAG, flag).commit();
    }

    public static String getClubListRequestFlag(Context context) {
        String jsonResult = getSharedPreferences(context).getString(KEY_CLUB_LIST_REQUEST_FLAG, "");
        return jsonResult;
    }

    /**
     * Requests "getCommunities" and saves the result only when the status is 2000 and the item
     * list is non-null. A failure is ignored, so the previously cached list stays in use.
     */
    public static void initCommunityType() {
        RequestParams params = buildRequestParams();
        WhisperDataPrivoder.executeNetworkApi("getCommunities", params, new ResponseListener() {
            @Override
            public void onResponse(ResponseResult result) {
                if (2000 == result.status) {
                    // The cast assumes the data provider returns a CommunityResult for this API
                    // name.
                    CommunityResult resVo = (CommunityResult) result;
                    // resVo.items itself must be non-null here, or the call throws inside the
                    // callback.
                    if (resVo.items.getItems() != null) {
                        saveCommunities(Application.getContext(), resVo);
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, String detailMessage) {
            }
        });
    }

    public static final String KEY_HOT_COMMUNITIES = "hot_communities";

    /**
     * Chooses the background size from the screen resolution. For example, 1080x1920 has a height
     * of 1920, which is greater than 1280, so it sends "1". A 720x1280 screen exceeds 1280 in
     * neither dimension, so it sends "0".
     */
    private static RequestParams buildRequestParams() {
        RequestParams params = new RequestParams(Application.getContext());
        params.put("v", "2.2");
        String BgSize = BG_OTHER_SIZE;
        int screenHeight = AlrerexUtil.getScreenResolutionHeight(Application.getContext());
        int screenWidth = AlrerexUtil.getScreenResolutionWidth(Application.getContext());
        if (screenHeight > _720P_PHONE_HEIGHT || screenWidth > _720P_PHONE_HEIGHT) {
            BgSize = BG_SIZE_1080P;
        }
        params.put("backgroundsize", BgSize);
        return params;
    }

    /**
     * Returns the in-memory list when it has items. Otherwise it parses the stored JSON and caches
     * its item list. The caller receives the shared list itself, so changing it changes the cache.
     * If nothing is stored, the current empty list comes back. If it holds null, the null check
     * sends the next call back to the stored JSON.
     */
    public static List<CommunityResult.CommunityItem> getCommunities(Context context) {

        if (COMMUNITY_ITEMS != null && COMMUNITY_ITEMS.size() > 0) {
            return COMMUNITY_ITEMS;
        }
        String jsonResult = getSharedPreferences(context).getString(KEY_COMMUNITIES, "");
        Gson json = new Gson();
        CommunityResult result = json.fromJson(jsonResult, CommunityResult.class);
        // A status-2000 result with a null items object would throw here.
        if (result != null && result.status == 2000) {
            COMMUNITY_ITEMS = result.items.item;
        }
        return COMMUNITY_ITEMS;
    }

    private static final String KEY_COMMUNITIES = "key_communities_new";

    /**
     * Updates the in-memory list before writing to disk, so getCommunities sees the new items at
     * once. A null item list leaves the cache empty-handed, and getCommunities then reparses the
     * stored JSON.
     */
    public static void saveCommunities(Context context, CommunityResult result) {
        COMMUNITY_ITEMS = result.items.getItems();
        Gson json = new Gson();
        String resultResult = json.toJson(result);
        getSharedPreferences(context).edit().putString(KEY_COMMUNITIES, resultResult).commit();
    }

    private static final String KEY_RECENTLY_COMMUNITIES = "key_recently_communities_message";

    /**
     * Saves the whole message result, status included, for getRecentlyCommunityMessages to check.
     */
    public static void saveRecentlyCommunityMessages(Context context, CommunityMessageResultVO result) {
        Gson json = new Gson();
        String resultResult = json.toJson(result);
        getSharedPreferences(context).edit().putString(KEY_RECENTLY_COMMUNITIES, resultResult).commit();
    }

    /**
     * Returns null when nothing is stored or the stored status is not 2000.
     */
    public static ArrayList<CommunityMessageResultVO.MessageVO> getRecentlyCommunityMessages(Context context) {
        String jsonResult = getSharedPreferences(context).getString(KEY_RECENTLY_COMMUNITIES, "");
        Gson json = new Gson();
        CommunityMessageResultVO result = json.fromJson(jsonResult, CommunityMessageResultVO.class);
        ArrayList<CommunityMessageResultVO.MessageVO> items = null;
        if (result != null && result.status == 2000) {
            items = result.items.getItems();
        }
        return items;
    }

    /**
     * Cached hot-community result, shared by saveHotCommunities and getHotCommunities.
     */
    private static CommunityEventResultVO resultVo;

    /**
     * Updates the memory copy first, then the stored JSON, so a later read does not need to parse.
     */
    public static void saveHotCommunities(Context mContext, CommunityEventResultVO resultVo) {
        UserInfoUtil.resultVo = resultVo;
        Gson mGson = new Gson();
        String jsonData = mGson.toJson(resultVo);
        getSharedPreferences(mContext).edit().
                putString(KEY_HOT_COMMUNITIES, jsonData).commit();
    }

    /**
     * Returns the cached result when there is one. Otherwise it parses the stored JSON, with no
     * status check, unlike the other getters here. If nothing is stored, the cache stays null and
     * the next call reads the preferences again.
     */
    public static CommunityEventResultVO getHotCommunities() {
        if (resultVo != null) {
            return resultVo;
        }
        Gson mGson = new Gson();
        java.lang.String jsonData = getSharedPreferences(Application.getContext()).getString(KEY_HOT_COMMUNITIES, "");
        resultVo = mGson.fromJson(jsonData, CommunityEventResultVO.class);
        return resultVo;
    }

    /**
     * 查看是否保存了新浪token
     *
     * @param mContext
     * @return boolean
     */
    public static boolean isExistSinaInfo(Context mContext) {
        // A token counts as present only when the "accesstoken" value is non-empty; "uid" and
        // "expire" are not checked.
        return !TextUtils.isEmpty(getSharedPreferences(mContext)
                .getString("accesstoken", ""));
    }

    /**
     * 保存授权token
     *
     * @param mContext
     * @param mSinaAccessTokenVO
     */
    public static void saveSinaToken(Context mContext, UserSinaResultVO.SinaAccessTokenVO mSinaAccessTokenVO) {
        // One editor holds all three values, so a single commit writes them together.
        SharedPreferences.Editor editor = getSharedPreferences(mContext).edit();
        editor.putString("uid", mSinaAccessTokenVO.getUid());
        editor.putString("accesstoken", mSinaAccessTokenVO.getAccessToken());
        editor.putString("expire", mSinaAccessTokenVO.getExpire());
        editor.commit();
    }

    /**
     * 获取新浪授权token
     *
     * @param mContext
     * @return
     */
    public static UserSinaResultVO.SinaAccessTokenVO getSinaTokenVO(Context mContext) {
        // Never returns null. Each field missing from the preferences comes back as "".
        UserSinaResultVO.SinaAccessTokenVO mSinaAccessTokenVO = new UserSinaResultVO.SinaAccessTokenVO();
        mSinaAccessTokenVO.setUid(getSharedPreferences(mContext).getString("uid", ""));
        mSinaAccessTokenVO.setAccessToken(getSharedPreferences(mContext).getString("accesstoken", ""));
        mSinaAccessTokenVO.setExpire(getSharedPreferences(mContext).getString("expire", ""));
        return mSinaAccessTokenVO;
    }

    /**
     * 移除新浪授权token
     *
     * @param mContext
     */
    public static void deleteSinaToken(Context mContext) {
        // Each removal is committed on its own, so every key is written to disk separately.
        getSharedPreferences(mContext).edit().remove("uid").commit();
        getSharedPreferences(mContext).edit().remove("accesstoken").commit();
        getSharedPreferences(mContext).edit().remove("expire").commit();
    }

    public void forceConnectXmpp() {

    }

    public void clearAllData() {
        // Clears only the user preference file, not the default preferences or the in-memory
        // caches.
        getSharedPreferences(Application.getContext()).edit().clear().commit();

    }

    public static void updataXmppAcount(Context context, boolean isForceConnect) {

    }


    /**
     * Wipes the whole user file: profile, login flag, stored lists and flags. The default
     * preferences and the static caches are left untouched.
     */
    public static void clearUserDate(Context context) {
        getSharedPreferences(context).edit().clear().commit();
    }

    private static final String KEY_IS_LOGIN = "key_is_login";

    public static boolean isLogin(Context context) {
        return getSharedPreferences(context).getBoolean(KEY_IS_LOGIN, false);
    }

    /**
     * Logging out also blanks the stored password. Setting the flag to true leaves the password as
     * it is.
     */
    public static void setLogin(Context context, boolean isLogin) {
        getSharedPreferences(context).edit().putBoolean(KEY_IS_LOGIN, isLogin).commit();
        if (!isLogin) {
            setUserPassword("", context);
        }
    }

    private static final String KEY_SHOW_NAVIGATION = "key_show_navigation";

    public static boolean isShowNavogation(Context context) {
        // Reads true until a value has been stored.
        return getSharedPreferences(context).getBoolean(KEY_SHOW_NAVIGATION, true);
    }

    public static void setShowNavogation(Context context, boolean isShow) {
        getSharedPreferences(context).edit().putBoolean(KEY_SHOW_NAVIGATION, isShow).commit();
    }

    private static final String KEY_ONE_JOIN_TODYNAMIC = "key_one_join_todynamic";

    public static boolean getOnejoinToDynamic(Context context) {
        // Defaults to true until a value is stored.
        return getSharedPreferences(context).getBoolean(KEY_ONE_JOIN_TODYNAMIC, true);
    }

    public static void setOnejoinToDynamic(Context context, boolean isShow) {
        getSharedPreferences(context).edit().putBoolean(KEY_ONE_JOIN_TODYNAMIC, isShow).commit();
    }

    /**
     * Logs the user out in this order: cancel all notifications, clear the login flag (which
     * blanks the password), clear the Linphone credentials and call logs, stop VICService, and
     * queue the background cleanup. It then optionally opens AutoLoginActivity and blanks the
     * account name. Exceptions from the Linphone step are swallowed so the rest of the logout
     * still runs.
     */
    public static void logout(final Context context, boolean isShowLogin) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancelAll();
        setLogin(context, false);

        try {
            // Returns null once the manager is destroyed; the null check skips the clearing in
            // that case.
            LinphoneCore linphoneCore = LinphoneManager.getLcIfManagerNotDestroyedOrNull();
            if (linphoneCore != null) {
                linphoneCore.clearAuthInfos();
                linphoneCore.clearCallLogs();
            }
        } catch (Exception e) {
        }
        context.stopService(new Intent(Intent.ACTION_MAIN).setClass(context, VICService.class));

        // This block runs after logout returns. The login screen can therefore start before the
        // preferences are cleared and the accounts are removed.
        Application.getInstance().runInBackground(new Runnable() {
            @Override
            public void run() {
                AlrerexUtil util = new AlrerexUtil(context);
                util.clearPref();
                GlobalVar.SESSION_KEY = "";
                ImageLoader.getInstance().clearMemoryCache();
                AddFriendUtil.isRequestAddfri = true;
                FriendDao friendDao = (FriendDao) DaoFactory.createInstance(context,
                        DaoFactory.DaoType.FRIEND_DAO);
                friendDao.clearFriendFromCache();
                AccountManager accountManager = AccountManager
                        .get(context);
                // Removes every account of the type that doLogin registers, so a later login can
                // add it again.
                for (Account account : accountManager.getAccountsByType("com.alrerex.mobile.account")) {
                    accountManager.removeAccount(account, null, null);
                }
            }
        });

        if (isShowLogin) {
            Intent intent = new Intent(context, AutoLoginActivity.class);
            // FLAG_ACTIVITY_CLEAR_TASK arrived in API 11. Older devices finish the main activity
            // by hand and drop its static reference instead.
            if (Build.VERSION.SDK_INT < 11) {
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET
                        | Intent.FLAG_ACTIVITY_NEW_TASK);
                if (WhisperMainActivity.instance != null) {
                    WhisperMainActivity.getInstance().finish();
                    WhisperMainActivity.instance = null;
                }
            } else {
                // NEW_TASK is needed because the context may not be an activity. CLEAR_TASK
                // removes every activity below the login screen.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            }

            context.startActivity(intent);
        }

        // Runs on the calling thread after everything above, whether or not the login screen was
        // shown.
        getSharedPreferences(context).edit().putString(KEY_ACCOUNT_NAME, "")
                .commit();
    }

    /**
     * Sends a login request. The account comes from the argument if non-empty, otherwise from the
     * stored VIC id, otherwise from the stored phone number. The uid is the temporary id when set,
     * otherwise the stored user id, sent under both "uid" and "userid". Only statuses 2004 and
     * 2005 count as success. With isNeedLogin false, the call only verifies: the listener hears
     * the outcome and nothing is stored. The listener and loadView may be null.
     */
    public static void loginIn(String account, String passwrod, final AccountAuthenticatorActivity context,
                               final View loadView, final LoginPrivateSpaceActivity.VerifyVicAccountListener listener,
                               final boolean isNeedLogin) {

        RequestParams requestParams = new RequestParams(Application.getContext());
        requestParams.put("v", "2.2");
        requestParams.put("protocaltype", "2");
        // Joins the version name and code with an underscore. For example, name "3.1" and code 42
        // give "3.1_42".
        String versioninfo = AppInfoUtil.getAppVersionName(Application.getContext()) + "_" + AppInfoUtil.getAppVersionCode(Application.getContext());
        requestParams.put("clientversion", versioninfo);
        String VIC_id;
        if (!TextUtils.isEmpty(account)) {
            requestParams.put("account", account);
        } else {
            VIC_id = getVICid(Application.getContext());
            if (TextUtils.isEmpty(VIC_id)) {
                requestParams.put("account", getTelNum(Application.getContext()));
            } else {
                requestParams.put("account", VIC_id);
            }
        }
        requestParams.put("imei", GloableConfig.getIMEI(Application.getContext()));
        requestParams.put("password", passwrod);
        String uid;
        // A stored temporary id wins over the regular user id.
        String temUid = getTemUserId(context);
        if (!TextUtils.isEmpty(temUid)) {
            uid = temUid;
        } else {
            uid = getUserId(Application.getContext());
        }
        requestParams.put("uid", uid);
        requestParams.put("userid", uid);
        WhisperDataPrivoder.executeNetworkApi("login", requestParams, new ResponseListener() {
            @Override
            public void onResponse(ResponseResult result) {
                // The loading view is hidden on both the response and the failure paths.
                if (loadView != null) {
                    loadView.setVisibility(View.GONE);
                }
                // The cast happens before the status check, so the provider must return a
                // UserInfoVO even for failure statuses.
                UserInfoVO userInfo = (UserInfoVO) result;
                if (2004 == result.status || 2005 == result.status) {
                    if (listener != null) {
                        listener.onVerifyResponse(true);
                    }
                    if (isNeedLogin) {
                        doLogin(userInfo, context);
                    }

                } else {
                    if (listener != null) {
                        listener.onVerifyResponse(false);
                    }
                    if (isNeedLogin) {
                        // Any status other than 2004 or 2005, including 2000, leads to the error
                        // dialog.
                        showLoginErrorInfoDialog(context);
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, String detailMessage) {
                if (loadView != null) {
                    loadView.setVisibility(View.GONE);
                }
                if (listener != null) {
                    listener.onVerifyResponse(false);
                }
                if (isNeedLogin) {
                    AlrerexUtil.toastShow(Application.getContext().getString(R.string.msg_net_login_err));

                }
            }
        });

    }

    /**
     * Builds a confirm/cancel dialog. AlertDialogManager receives LoginActivity and the request
     * code, and handles how the button choice is returned.
     */
    private static void showLoginErrorInfoDialog(Context context) {
        AlertDialogManager.DialogInfo mInfo = new AlertDialogManager.DialogInfo();
        mInfo.title = context.getString(R.string.msg_email_login_error);
        mInfo.negativeButton = context.getString(R.string.label_call_ok);
        mInfo.positiveButton = context.getString(R.string.forget_login_dialog_text);
        mInfo.callBackclass = LoginActivity.class;
        mInfo.requestCode = AlertDialogManager.DialogInfo.REQUEST_CODE_LOGINERROE;
        AlertDialogManager.showConfirmOrCancelDialog(context, mInfo);
    }


    /**
     * Stores the profile, starts VICService if it is not ready, logs into Linphone on a new
     * thread, registers an Android account with contact sync, reports the account to the
     * authenticator and opens the main screen. setUserInfo already sets the login flag, so the
     * second setLogin only repeats it.
     */
    private static void doLogin(UserInfoVO userInfoVo, final AccountAuthenticatorActivity context) {
        UserInfoUtil.setUserInfo(Application.getContext(), userInfoVo);
        UserInfoUtil.setLogin(Application.getContext(), true);
        if (!VICService.isReady()) {
            context.startService(new Intent(Intent.ACTION_MAIN).setClass(Application
                    .getContext(), VICService.class));
        }
        final UserInfoVO userInfo = userInfoVo;
        // The Linphone login runs on a plain thread so that its work stays off the caller's
        // thread.
        new Thread() {
            @Override
            public void run() {
                AlrerexUtil alrerexUtil = new AlrerexUtil(
                        Application.getContext());
                alrerexUtil.loginWhisperLinphone(userInfo.getUserid(),
                        userInfo.getPassword(), userInfo.getSipDomain());
            }
        }.start();
        // The name and password are read back after setUserInfo, so they match the profile just
        // stored. getPassword falls back to the default preferences when the stored one is empty.
        String mUserName = UserInfoUtil
                .getUserName(context);
        String mPassword = UserInfoUtil
                .getPassword(context);
        // Account throws IllegalArgumentException for an empty name, so a profile with an empty
        // nickname fails here.
        final Account account = new Account(
                mUserName, "com.alrerex.mobile.account");
        // The boolean result is ignored, so an already-existing account does not stop the flow.
        AccountManager.get(context).addAccountExplicitly(account,
                mPassword, null);
        ContentResolver.setSyncAutomatically(account,
                ContactsContract.AUTHORITY, true);

        Intent acconyIntent = new Intent();
        acconyIntent
                .putExtra(AccountManager.KEY_ACCOUNT_NAME, mUserName);
        acconyIntent.putExtra(AccountManager.KEY_ACCOUNT_TYPE,
                "com.alrerex.mobile.account");
        acconyIntent.putExtra(AccountManager.KEY_AUTHTOKEN, mPassword);
        // These extras are what AccountAuthenticatorActivity hands back to the AccountManager
        // caller when it finishes.
        context.setAccountAuthenticatorResult(acconyIntent
                .getExtras());
        context.setResult(Activity.RESULT_OK, acconyIntent);

        Intent intent3 = new Intent(Application.getContext(), WhisperMainActivity.class);
        // CLEAR_TASK removes the login activities, so Back does not return to them.
        intent3.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent3);
    }

    private static final String KEY_VIC_ID = "key_VIC_id";

    /**
     * An empty id is ignored, so the previously stored VIC id stays in place.
     */
    public static void setVICid(Context context, String vicId) {
        if (!TextUtils.isEmpty(vicId)) {
            getSharedPreferences(context).edit().putString(KEY_VIC_ID, vicId)
                    .commit();
        }
    }

    public static String getVICid(Context context) {
        return getSharedPreferences(context).getString(KEY_VIC_ID, "");
    }

    private static final String KEY_GET_FRIEND_STATUS = "key_get_friend_status";

    public static boolean isRequestFriendSucess(Context context) {
        // Reads false until a successful request is recorded.
        return getSharedPreferences(context).getBoolean(KEY_GET_FRIEND_STATUS,
                false);
    }

    public static void setRequestFriendSucess(Context context, boolean isSucess) {
        getSharedPreferences(context).edit()
                .putBoolean(KEY_GET_FRIEND_STATUS, isSucess).commit();
    }

    private static final String KEY_USER_ID = "key_user_id";

    public static void setUserId(Context context, String userId) {
        getSharedPreferences(context).edit().putString(KEY_USER_ID, userId)
                .commit();
    }

    /**
     * Falls back to the id kept under pref_username_key in the default preferences. A non-empty
     * result there is copied into the user file, so later reads stop falling back.
     */
    public static String getUserId(Context context) {
        String uid = getSharedPreferences(context).getString(KEY_USER_ID, "");
        if (TextUtils.isEmpty(uid)) {
            uid = PreferenceManager.getDefaultSharedPreferences(context)
                    .getString(context.getString(R.string.pref_username_key), "");
            if (!TextUtils.isEmpty(uid)) {
                setUserId(context, uid);
            }
        }

        return uid;
    }

    private static final String KEY_TEL_NUM = "key_tel_num";

    public static void setTelNum(Context context, String telNum) {
        getSharedPreferences(context).edit().putString(KEY_TEL_NUM, telNum)
                .commit();
    }

    public static String getTelNum(Context context) {
        return getSharedPreferences(context).getString(KEY_TEL_NUM, "");
    }

    private static final String KEY_AUTO_ADD_FRI = "key_auto_add_fri";

    public static void setAutoAddFri(Context context, boolean auto) {
        getSharedPreferences(context).edit()
                .putBoolean(KEY_AUTO_ADD_FRI, auto).commit();
    }

    public static boolean getAutoAddFri(Context context) {
        // Defaults to true until set.
        return getSharedPreferences(context).getBoolean(KEY_AUTO_ADD_FRI, true);
    }

    private static final String KEY_ACCEPT_ADD_FRI = "key_accept_add_fri";

    public static void setAcceptAddFri(Context context, boolean auto) {
        getSharedPreferences(context).edit()
                .putBoolean(KEY_ACCEPT_ADD_FRI, auto).commit();
    }

    public static boolean getAcceptAddFri(Context context) {
        // Defaults to true until set.
        return getSharedPreferences(context).getBoolean(KEY_ACCEPT_ADD_FRI,
                true);
    }

    private static final String KEY_USER_SEX = "key_user_sex";

    public static String getUserSex(Context context) {
        return getSharedPreferences(context).getString(KEY_USER_SEX, "");
    }

    public static void setUserSex(Context context, String userName) {
        getSharedPreferences(context).edit().putString(KEY_USER_SEX, userName)
                .commit();
    }

    private static final String KEY_USER_MAIL = "key_user_mail";

    public static String getUserMail(Context context) {
        return getSharedPreferences(context).getString(KEY_USER_MAIL, "");
    }

    public static void setUserMail(Context context, String userName) {
        getSharedPreferences(context).edit().putString(KEY_USER_MAIL, userName)
                .commit();
    }

    private static final String KEY_USER_NAME = "key_user_name";

    public static void setUserName(Context context, String userName) {
        getSharedPreferences(context).edit().putString(KEY_USER_NAME, userName)
                .commit();
    }

    private static final String KEY_USER_DISTRICT = "key_user_district";

    public static String getDistrict(Context context) {
        return getSharedPreferences(context)
                .getString(KEY_USER_DISTRICT, "");
    }

    public static void setDistrict(Context context, String district) {
        getSharedPreferences(context)
                .edit()
                .putString(KEY_USER_DISTRICT, district)
                .commit();
    }

    public static String getUserName(Context context) {
        return getSharedPreferences(context).getString(KEY_USER_NAME, "");
    }

    private static final String KEY_SESSION = "key_session";

    public static String getSession(Context context) {
        return getSharedPreferences(context).getString(KEY_SESSION, "");
    }

    /**
     * Keeps GlobalVar.SESSION_KEY in step with the stored session.
     */
    public static void setSession(Context context, String session) {
        getSharedPreferences(context).edit().putString(KEY_SESSION, session)
                .commit();
        GlobalVar.SESSION_KEY = session;
    }

    private static final String KEY_PASSWORD = "key_password";

    public static void setUserPassword(String password, Context context) {
        getSharedPreferences(context).edit().putString(KEY_PASSWORD, password)
                .commit();

    }

    /**
     * Uses the same fallback-and-copy rule as getUserId, with pref_passwd_key in the default
     * preferences.
     */
    public static String getPassword(Context context) {
        String password = getSharedPreferences(context).getString(KEY_PASSWORD, "");
        if (TextUtils.isEmpty(password)) {
            password = PreferenceManager.getDefaultSharedPreferences(context)
                    .getString(context.getString(R.string.pref_passwd_key), "");
            if (!TextUtils.isEmpty(password)) {
                setUserPassword(password, context);
            }
        }
        return password;
    }

    /**
     * Reads the same key string that setSipDomain writes, in the default preferences.
     */
    public static String getSipDomain(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getString("key_sip_domain", "");
    }

    private static final String KEY_FRIEND_STATUS = "key_friend_status";

    public static void setFriendStatusChanged(boolean isModify, Context context) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putBoolean(KEY_FRIEND_STATUS, isModify).commit();
    }

    public static boolean getFriendStatusChanged(Context context) {
        // Reads true until a value is stored.
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean(KEY_FRIEND_STATUS, true);
    }

    private static final String KEY_FAVORITE_PASSWORD = "key_favorite_password";

    /**
     * Stored in the default preferences, so clearUserDate keeps it, while clearAllPreference and
     * clearAllUserData remove it.
     */
    public static void setFavoritePassword(Context context, String psw) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString(KEY_FAVORITE_PASSWORD, psw).commit();
    }

    public static String getFavoritePassword(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getString(KEY_FAVORITE_PASSWORD, "");
    }

    private static final String KEY_SIP_DOMAIN = "key_sip_domain";

    public static void setSipDomain(String sipDomain, Context context) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString(KEY_SIP_DOMAIN, sipDomain).commit();
    }

    /**
     * Same key string as KEY_SHOW_TIPS, but this one lives in the default preferences as a
     * boolean, so the two values do not overwrite each other.
     */
    private static final String KEY_UPDATE_DLG_TIME = "key_show_network_tips";

    public static void setShowTelSignal(Context context, boolean isshow) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putBoolean(KEY_UPDATE_DLG_TIME, isshow).commit();
    }

    public static boolean getShowTelSignal(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean(KEY_UPDATE_DLG_TIME, true);
    }

    /**
     * Wipes the databases, the user preferences, the default preferences and the external files,
     * in that order. The first exception stops the remaining steps and is only logged. The static
     * caches COMMUNITY_ITEMS and resultVo are left as they are.
     */
    public static void clearAllUserData(Context context) {
        try {
            DaoFactory.clearDataAll(context);
            UserInfoUtil.clearUserDate(context);
            PreferenceManager.getDefaultSharedPreferences(context).edit().clear().commit();
            IOUtils.clearExternalFiles();
        } catch (Exception e) {
            LxLog.e(UserInfoUtil.class.getSimpleName(), e.getMessage());
        }
    }

    /**
     * Clears both preference files but leaves the databases and external files alone.
     */
    public static void clearAllPreference(Context context) {
        getSharedPreferences(context).edit().clear().commit();
        PreferenceManager.getDefaultSharedPreferences(context).edit().clear().commit();
    }

    private static final String KEY_SHOW_TIPS = "key_show_network_tips";

    /**
     * Opens the "whisper_User" file in private mode once. Later calls return the same instance and
     * ignore the context they pass.
     */
    public static SharedPreferences getSharedPreferences(Context context) {
        if (SHAER_PRE_USER == null) {
            SHAER_PRE_USER = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        }
        return SHAER_PRE_USER;
    }

    public static void setShowUpdateDlgTime(Context context, long date) {
        // Stores a long value. getShowUpdateDlgTime returns 0 when it has never been set.
        getSharedPreferences(context).edit().putLong(KEY_SHOW_TIPS, date).commit();
    }

    public static long getShowUpdateDlgTime(Context context) {
        return getSharedPreferences(context).getLong(KEY_SHOW_TIPS, 0);
    }

    private static final String KEY_USER_CONSTELLATION = "KEY_USER_CONSTELLATION";

    public static String getConstellation(Context context) {
        return getSharedPreferences(context).getString(KEY_USER_CONSTELLATION, "");
    }

    public static void setConstellation(Context context, String constellation) {
        getSharedPreferences(context).edit().putString(KEY_USER_CONSTELLATION, constellation).commit();
    }

    private static final String KEY_USER_PRI_SHARE_PWD = "key_private_share_pwd";

    public static String getPrivateSpacePwd(Context mContext) {
        return getSharedPreferences(mContext).getString(KEY_USER_PRI_SHARE_PWD, "");
    }

    public static void setPrivateSpacePwd(Context mContext, String pwd){
        // An empty password is ignored, so the previous one stays.
        if(!TextUtils.isEmpty(pwd)) {
            getSharedPreferences(mContext).edit().putString(KEY_USER_PRI_SHARE_PWD, pwd).commit();
        }
    }

    private static final String KEY_SIGNATURE = "key_signature";

    public static void setSignature(Context context, String signature) {
        getSharedPreferences(context).edit().putString(KEY_SIGNATURE, signature).commit();
    }

    public static String getSignature(Context mContext) {
        return getSharedPreferences(mContext).getString(KEY_SIGNATURE, "");
    }

    private static final String KEY_BIRTHDAY = "key_birthday";

    public static void setBirth(Context context, String birth) {
        getSharedPreferences(context).edit().putString(KEY_BIRTHDAY, birth).commit();
    }

    public static String getBirth(Context mContext) {
        return getSharedPreferences(mContext).getString(KEY_BIRTHDAY, "");
    }

    private static final String KEY_AVATAR = "key_avatar";

    public static void setAvatar(Context context, String avatar) {
        getSharedPreferences(context).edit().putString(KEY_AVATAR, avatar).commit();
    }

    public static String getAvatar(Context mContext) {
        return getSharedPreferences(mContext).getString(KEY_AVATAR, "");
    }

    /**
     * Prefers the middle avatar, then the full one, then "". For example, with middle "" and full
     * "a.jpg" it returns "a.jpg".
     */
    public static String getMiddleAvatar() {
    	Context context = Application.getContext();
        String middle = getMiddleAvatar(context), big = getAvatar(context);
        return !TextUtils.isEmpty(middle) ? middle : (!TextUtils.isEmpty(big) ? big : "");
    }

    private static final String KEY_MIDDLE_AVATAR = "key_middle_avatar";

    public static void setMiddleAvatar(Context context, String middleAvatar) {
        getSharedPreferences(context).edit().putString(KEY_MIDDLE_AVATAR, middleAvatar).commit();
    }

    public static String getMiddleAvatar(Context mContext) {
        return getSharedPreferences(mContext).getString(KEY_MIDDLE_AVATAR, "");
    }

    private static final String KEY_SMALL_AVATAR = "key_small_avatar";

    public static void setSamllAvatar(Context context, String smallAvatar) {
        getSharedPreferences(context).edit().putString(KEY_SMALL_AVATAR, smallAvatar).commit();
    }

    public static String getSmallvatar(Context mContext) {
        return getSharedPreferences(mContext).getString(KEY_SMALL_AVATAR, "");
    }

    public static UserInfoVO.SinaInfo getSinaInfo(Context mContext) {
        return null;
    }

    public static Void setSinaInfo(Context mContext, UserInfoVO.SinaInfo sinaInfo) {
        return null;
    }

    private static final String kEY_OPEN_BY_PASSWORD = "open_by_password";

    public static void setOpenPrivate(Context context, boolean key) {
        getSharedPreferences(context).edit().putBoolean(kEY_OPEN_BY_PASSWORD, key).commit();
    }

    public static boolean getOpenPrivate(Context mContext) {
        // Defaults to true until set.
        return getSharedPreferences(mContext).getBoolean(kEY_OPEN_BY_PASSWORD, true);
    }

    private static final String KEY_NEW_COMMUNITY_NOTIFY_COUNT = "key_new_community_notification_count";

    /**
     * Reads the current count, which is 0 when unset, and stores one more. The first call
     * therefore stores 1.
     */
    public static void increaseCommunityNotificationCount(Context context) {
        int count = getNewCommunityNotificationCount(context);
        getSharedPreferences(context).edit().putInt(KEY_NEW_COMMUNITY_NOTIFY_COUNT, count + 1).commit();
    }

    public static void clearCommunityNotificationCount(Context context) {
        // Resets the count to 0 rather than removing the key.
        getSharedPreferences(context).edit().putInt(KEY_NEW_COMMUNITY_NOTIFY_COUNT, 0).commit();
    }

    private static final String KEY_COMMUNITY_NOTIF_IV_VISIBLE = "key_community_notify";

    public static void setCommunityNotifIvVisible(boolean visible) {
        getSharedPreferences(Application.getContext()).edit().putBoolean(KEY_COMMUNITY_NOTIF_IV_VISIBLE, visible).commit();
    }

    public static boolean getCommunityNotifIvVisible() {
        // Reads false until set, using the application context.
        return getSharedPreferences(Application.getContext()).getBoolean(KEY_COMMUNITY_NOTIF_IV_VISIBLE, false);
    }

    public static final String KEY_MYHOME_COMMUNITY = "key_myhome_community";

    public static void setMyHomeCommunityIvVisible(boolean visible) {
        getSharedPreferences(Application.getContext()).edit().putBoolean(KEY_MYHOME_COMMUNITY, visible).commit();
    }

    public static boolean getMyHomeCommunityIvVisible() {
        // Reads false until set.
        return getSharedPreferences(Application.getContext()).getBoolean(KEY_MYHOME_COMMUNITY, false);
    }

    public static int getNewCommunityNotificationCount(Context mContext) {
        return getSharedPreferences(mContext).getInt(KEY_NEW_COMMUNITY_NOTIFY_COUNT, 0);
    }

    private static final String KEY_SHOW_MESSAGE_DETAIL = "key_is_show_msg_detail";

    public static void setShowMessage(Context context, boolean isShow) {
        getSharedPreferences(context).edit().putBoolean(KEY_SHOW_MESSAGE_DETAIL, isShow).commit();
    }

    public static boolean isShowMessageDetail(Context mContext) {
        // Defaults to false, but setUserInfo writes false explicitly on each profile save.
        return getSharedPreferences(mContext).getBoolean(KEY_SHOW_MESSAGE_DETAIL, false);
    }

    private static final String KEY_RECEIVE_MESSAGE_NOTICE = "receive_message_notice";

    public static void setReceiveMessageNotice(Context context, boolean key) {
        getSharedPreferences(context).edit().putBoolean(KEY_RECEIVE_MESSAGE_NOTICE, key).commit();
    }

    public static boolean getReceiveMessageNotice(Context mContext) {
        // Defaults to true, matching the value setUserInfo writes on each profile save.
        return getSharedPreferences(mContext).getBoolean(KEY_RECEIVE_MESSAGE_NOTICE, true);
    }

    private static final String KEY_NO_DISTURB = "no_disturb";

    public static void setNoDisturb(Context context, boolean key) {
        getSharedPreferences(context).edit().putBoolean(KEY_NO_DISTURB, key).commit();
    }

    public static boolean getNoDisturb(Context mContext) {
        // Defaults to false until set.
        return getSharedPreferences(mContext).getBoolean(KEY_NO_DISTURB, false);
    }

    private static final String KEY_WHETHER_WATCH_NEW_INFOR = "Whether_Watch_New_Infor";

    public static boolean getWhetherWatchNewInfor(Context mcontext) {
        // Defaults to true until set.
        return getSharedPreferences(mcontext).getBoolean(KEY_WHETHER_WATCH_NEW_INFOR, true);
    }

    public static void setWhetherWatchNewInfor(Context context, boolean key) {
        getSharedPreferences(context).edit().putBoolean(KEY_WHETHER_WATCH_NEW_INFOR, key).commit();
    }

    private static final String KEY_SHOW_RECOMMEND_COUNT_IV = "show_recmd";

    public static void setShowRecommendCountIv(Context mContext, boolean visible) {
        getSharedPreferences(mContext).edit().putBoolean(KEY_SHOW_RECOMMEND_COUNT_IV, visible).commit();
    }

    public static boolean getRecommendCountIvVisible(Context mContext) {
        // Reads false until set.
        return getSharedPreferences(mContext).getBoolean(KEY_SHOW_RECOMMEND_COUNT_IV, false);
    }

    /**
     * Temporary id that loginIn sends in place of the stored user id whenever it is non-empty.
     */
    private static final String KEY_TEM_USER_ID = "userID";

    public static void setTemUserId(Context mContext, String TEM_USER_ID) {
        getSharedPreferences(mContext).edit().putString(KEY_TEM_USER_ID, TEM_USER_ID).commit();
    }

    public static String getTemUserId(Context mContext) {
        return getSharedPreferences(mContext).getString(KEY_TEM_USER_ID, "");
    }

    private static final String KEY_SHOW_REQUEST_COUNT_IV = "key_show_request_iv";

    public static void setRequestCountTvVisible(boolean visible) {
        getSharedPreferences(Application.getContext()).edit().putBoolean(KEY_SHOW_REQUEST_COUNT_IV, visible).commit();
    }

    public static boolean getRequestCountTvVisible() {
        return getSharedPreferences(Application.getContext()).getBoolean(KEY_SHOW_REQUEST_COUNT_IV, false);
    }

    private static final String KEY_VERSION_CODE = "key_version_code";

    /**
     * Returns 0 when no version code has been stored yet.
     */
    public static int getOlderVersionCode(Context context) {
        return getSharedPreferences(context).getInt(KEY_VERSION_CODE, 0);
    }

    public static void setOlderVersionCode(Context context, int versonCode) {
        getSharedPreferences(context).edit().putInt(KEY_VERSION_CODE, versonCode).commit();
    }

    private static final String KEY_NEW_FRIEND_FLAG = "key_new_friend_flag";

    /**
     * 是否显示总的朋友栏的背景
     *
     * @param isShow
     */
    public static void setShowTotalNewFriendFlag(boolean isShow) {
        getSharedPreferences(Application.getContext()).edit().putBoolean(KEY_NEW_FRIEND_FLAG, isShow).commit();
    }

    /**
     * 判断是否颜色标识
     */
    public static boolean isShowTotalNewFriendFlag() {
        return getSharedPreferences(Application.getContext()).getBoolean(KEY_NEW_FRIEND_FLAG, false);
    }

    private static final String KEY_IS_SHOW_OTR_TIPS = "otr_type_isshow";

    public static void setShowOtrTips(Context context, boolean isShow) {
        getSharedPreferences(context).edit().putBoolean(KEY_IS_SHOW_OTR_TIPS, isShow).commit();
    }

    public static boolean isShowOtrTips(Context context) {
        // Defaults to true until set.
        return getSharedPreferences(context).getBoolean(KEY_IS_SHOW_OTR_TIPS, true);
    }

    private static final String KEY_OTR_SWITCH_MODE_TIPS = "otr_switch_mode";

    public static void setShowSwitchModeTips(Context context, boolean isShow) {
        getSharedPreferences(context).edit().putBoolean(KEY_OTR_SWITCH_MODE_TIPS, isShow).commit();
    }

    public static boolean isShowSwitchModeTips(Context context) {
        // Defaults to true until set.
        return getSharedPreferences(context).getBoolean(KEY_OTR_SWITCH_MODE_TIPS, true);
    }

    /**
     * 存储跟同步通讯录相关的信息
     */
    private static final String KEY_SYNC_FRIENDS_LAST_TIME = "key_sync_friend_last_time";

    public static void setSyncFriendLastTime(Context context, String lasttime) {
        // Stored as a string, exactly as the caller passes it.
        getSharedPreferences(context).edit().putString(KEY_SYNC_FRIENDS_LAST_TIME, lasttime).commit();
    }

    public static String getSyncFriendLastTime(Context context) {
        // Defaults to "0" rather than "", so a first sync sees a numeric-looking start value.
        return getSharedPreferences(context).getString(KEY_SYNC_FRIENDS_LAST_TIME, "0");
    }

    /**
     * A compile-time constant, so logout can use it even though it is declared below that method.
     */
    private static final String KEY_ACCOUNT_NAME = "key_account_name";
}
