/*
 * Collects the string parameters for one server API call as a HashMap of keys to values, and
 * declares the key names and fixed values the rest of the app uses. Each constructor first settles
 * mContext and then calls initParams, which puts six defaults: response format, API version,
 * session key, OS, and the user id under both "userid" and "uid". The session key and user id are
 * read through mContext, so the context must be set before initParams runs. clear() puts the same
 * defaults back instead of leaving the map empty. removeDefaltParams drops only the three
 * fixed-value defaults.
 */
package com.alrerex.mobile.dataprovider.entity;

import android.content.Context;

import com.alrerex.mobile.Application;
import com.alrerex.mobile.common.GlobalVar;
import com.alrerex.mobile.util.UserInfoUtil;

import java.util.HashMap;

public final class RequestParams extends HashMap<String, String> {

    private static final long serialVersionUID = 3693700342564975575L;

    /**
     * Context used only by initParams to look up the session key and user id; replacing it later
     * changes nothing until clear() re-runs initParams.
     */
    private Context mContext;

    private static final String API_KEY = "key";

    // request param keys
    private static final String FORMAT = "fmt";
    public static final String SOURCE_FROM = "sourcefrom";
    public static final String PROTOCAL_TYPE = "protocaltype";
    /**
     * A value rather than a key, meant to be put under PROTOCAL_TYPE.
     */
    public static final String PROTOCAL_TYPE_VALUE = "2";
    public static final String VERSION = "v";
    public static final String SESSION_KEY = "sessionkey";
    public static final String PHONE_LIST = "phonelist";
    public static final String KEY_LAST_SYNC_FRIENDS_TIME = "last_sn";
    public static final String FRIEND_IDS = "frds";
    public static final String USER_IDS = "userIds";
    public static final String FRIEND_ID = "frdid";
    public static final String SOMEONEID = "someoneid";
    public static final String USE_ID = "userid";
    public static final String UID = "uid";
    public static final String CLIENT_VERSION = "clientversion";
    public static final String ACCOUNT = "account";
    public static final String VERFICODE = "verificode";
    public static final String PASSWORD = "password";
    public static final String SIGNATURE = "signature";
    public static final String BIG_AVATAR = "big_avatar";
    public static final String MIDDLE_AVATAR = "avatarMiddle";
    public static final String SMALL_AVATAR = "avatarSmall";
    public static final String NOTE_NAME = "noteName";
    public static final String IMEI = "imei";
    public static final String KEY_GROUP_DOMAIN = "groupdomain";
    public static final String KEY_GROUP_ID = "groupid";
    public static final String KEY_NUM = "num";
    public static final String KEY_WORD = "keyword";
    /**
     * Also a value, not a key: the page size to send alongside KEY_PAGE.
     */
    public static final String PAGE_SIZE_VALUE = "10";
    public static final String KEY_PAGE = "page";
    public static final String LOCATION = "location";
    public static final String COUNT = "count";
    public static final String KEY_COLLECTION_ID = "collectid";
    public static final String KEY_COLLECT_TYPE = "collecttype";
    public static final String VIC_ID = "vicid";
    public static final String TYPE = "type";
    public static final String CONTENT = "content";
    public static final String MAXID = "maxid";
    public static final String SINCEID = "sinceid";
    public static final String ELITE = "elite";
    public static final String FORMER = "former";
    public static final String KEY_CALLEE_DOMAINS = "calleedomains";
    public static final String KEY_CALLEEIDS = "calleeids";
    public static final String KEY_STRANGER_IDS = "strangerids";
    public static final String COMMUNITY_IDS = "communityids";
    public static final String KEY_PRI_SPACE_PWD = "privateboxpw";
    public static final String COMMUNITY_BG_SIZE = "backgroundsize";
    public static final String KEY_LAST_COLLECT_TIME = "lastcollecttime";
    public static final String FRD_NOTE_NAME = "noteName";
    public static final String KEY_COLLECTS = "collects";
    /**
     * Holds the same string as TYPE, so both constants address one map entry and the later put
     * overwrites the earlier.
     */
    public static final String KEY_MESSAGE_TYPE = "type";
    public static final String KEY_FORMER_CONTENT = "formercontent";
    public static final String KEY_FORMER_NICKNAME = "formernickname";
    public static final String KEY_FORMER_USERID = "formeruserid";
    public static final String KEY_FORMER_LOCATION = "formerlocation";
    public static final String KEY_FORMER_PUBLICTIME = "formerpublictime";
    public static final String KEY_NOTITY_NETWORK_STATUS_FLAG = "flag";
    public static final String OS_FAMILY = "os_family";
    /**
     * These five FORMER* keys repeat the strings of the KEY_FORMER_* keys above, so either name
     * reads and writes the same entry.
     */
    public static final String FORMERCONTENT = "formercontent";
    public static final String FORMERNICKNAME = "formernickname";
    public static final String FORMERUSERID = "formeruserid";
    public static final String FORMERLOCATION = "formerlocation";
    public static final String FORMERPUBLICTIME = "formerpublictime";
    public static final String TRANSMIT_USERID = "transmituserid";
    public static final String OLD_PASS_WORD = "oldpassword";
    public static final String NEW_PASS_WORD = "newpassword";
    public static final String FEEDID = "feedid";
    public static final String COMMENT = "comment";

    public static final String APP_TYPE = "VIC";

    public static final String OS = "os";

    public static final String NEW_API_VERION = "2.2";

    public static final String API_VERSION_2_2 = "2.2";

    public static final String API_VERSION_2_3 = "2.3";

    /**
     * API version
     */
    public static final String API_VERSION = API_VERSION_2_2;

    /**
     * Like API_VERSION, this resolves to "2.2"; initParams sends API_VERSION under the "v" key.
     */
    public static final String API_VERSION_2 = API_VERSION_2_2;

    public static final String CLUB_ID = "clubid";

    public static final String OS_ANDROID = "android";

    public static final String PERMISSION = "permission";

    public static final String USER_AVATAR = "avatar";

    public static final String BIRTHDAY = "birthday";

    public static final String NICK_NAME = "nickname";

    public static final String USER_NICK_NAME = "nickName";

    public static final String LANGUAGE = "lang";

    public static final String LANGUAGE_CN = "CN";

    public static final String LANGUAGE_EN = "EN";

    public static final String EXPIRE = "expire";

    public static final String NETWORK = "network";

    public static final String ACCESS_TOKEN = "accesstoken";
    public static final String VC = "vc";
    public static final String MAIL_PASSWORD = "emailpassword";
    public static final String FRI_ID = "frdId";

    public static final String MIDDLE_PICTURE = "smallpicture";

    public static final String SMALL_PICTURE = "tinypicture";

    public static final String PICTURE = "picture";
    /**
     * Same string as SOURCE_FROM, so both names refer to one parameter.
     */
    public static final String SOURCERROM = "sourcefrom";
    public static final String DISTRICT = "district";

    public static final String SEX = "sex";

    public static final String COUNTRY_CODE = "countrycode";

    public static final String MAIL = "mail";

    public static final String FRDID = "fid";
    public static final String AVATAR_SMALL = "avatarSmall";
    public static final String AVATAR_MIDDLE = "avatarMiddle";
    public static final String TEL_NUM = "tel";
    public static final String ADD_FRI_REQUEST_MSG = "message";
    public static final String AUTO_FRI_FLAG = "autoFriendByAddrBookFlag";
    public static final String BE_ADDED_FRI = "beAddedFriendByAddrBookFlag";
    public static final String NEW_USER_AVATAR = "newAvatar";

    public Context getmContext() {
        return mContext;
    }

    /**
     * Setting a new context does not refresh the session key or user id already in the map; call
     * clear() afterwards to re-read them.
     */
    public void setmContext(Context mContext) {
        this.mContext = mContext;
    }

    /**
     * On a new object mContext is still null, so the check always passes and the given context is
     * stored before initParams reads the session key and user id with it.
     */
    public RequestParams(Context context) {
        if (mContext == null) mContext = context;
        initParams();
    }

    /**
     * Falls back to the application-wide context from Application.getContext() so callers without
     * a Context still get the session and user defaults.
     */
    public RequestParams() {
        mContext = Application.getContext();
        initParams();
    }

    /**
     * HashMap.put replaces existing values, so calling this again refreshes all six defaults with
     * the current session key and user id. The two user-id entries always hold the same value.
     */
    private void initParams() {

        // ResultFormat.JSON is "json", so every request asks for a JSON response unless this entry
        // is later removed or overwritten.
        put(FORMAT, ResultFormat.JSON);// 响应格式为JSON
        put(VERSION, API_VERSION);// API版本
        put(SESSION_KEY, GlobalVar.getSessionKey(mContext));
        put(OS, OS_ANDROID);// 操作系统
        put(USE_ID, UserInfoUtil.getUserId(mContext));
        put(UID, UserInfoUtil.getUserId(mContext));
    }

    /**
     * Removes "fmt", "v" and "os" only; "sessionkey", "userid" and "uid" stay in the map. A later
     * clear() restores all six.
     */
    public void removeDefaltParams() {

        remove(FORMAT);
        remove(VERSION);
        remove(OS);

    }

    /**
     * After this call the map holds the six defaults rather than nothing, so size() is 6 and any
     * parameters added before are gone.
     */
    @Override
    public void clear() {
        super.clear();
        initParams();
    }

    /**
     * Response data format
     * 
     */
    public interface ResultFormat {
        /**
         * JSON format
         */
        String JSON = "json";

        /**
         * XML format
         */
        String XML = "xml";
    }
}
