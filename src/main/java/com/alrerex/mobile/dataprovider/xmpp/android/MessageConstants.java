/*
 * Holds the shared string keys used in message payloads. METHORD_* and METHOD_* hold method names,
 * MSG_TYPE_* hold message kinds including call-record kinds, and TAG_* hold field names such as
 * messageJson, stamp and delay. Several pairs share a value, so a comparison against either name
 * matches the same text.
 */
package com.alrerex.mobile.dataprovider.xmpp.android;

public class MessageConstants {

    /**
     * Has the same text as METHORD_UPDATE_FRIEND, so either constant matches an "updateFriend"
     * value.
     */
    public static final String METHORD_UPDATE_FRI = "updateFriend";
    /**
     * Has the same text as TAG_METHOD.
     */
    public static final String LABEL_METHORD = "method";
    public static final String METHORD_NEW_CLOSE_FRIEND_FEED = "newCloseFriendFeed";

    public static final String METHORD_ADD_FRIEND="addFrd";

    public static final String METHORD_TRANSMIT_FEED = "transmitfeed";

    public static final String METHORD_COMMENT_FEED = "commentfeed";//评论说说
    public static final String METHORD_LIKE_FEED = "likefeed"; // 赞

    public static final String METHORD_DELETE_FRI = "deleteFriend";//删除好友

    public static final String MSG_TYPE_TEXT = "text";//文字
    /**
     * Differs from MSG_TYPE_TEXT, so an equality check against "text" does not match a draft.
     */
    public static final String MSG_TYPE_TEXT_DRAFT = "textdraft";//文字草稿
    public static final String MSG_TYPE_PICTURE = "image";//图片
    public static final String MSG_TYPE_AUDIO = "audio";// 语音
    public static final String MSG_TYPE_LOCATION = "location";//地图位置
    public static final String MSG_TYPE_STICKER = "sticker";//贴图
    public static final String MSG_TYPE_CARD  = "card";//名片信息
    public static final String MSG_TYPE_READ_STATUS = "readstate";//已读未读
    public static final String MSG_TYPE_TIME_LINE = "timeline";

    public static final String MSG_TYPE_VIDEO="video";//视频

    public static final String TAG_METHOD = "method";
    public static final String METHORD_RECEIPT = "receipt";


    //通话记录：已接通的语音通话
    public static final String MSG_TYPE_RECEIVED_CALL = "received_call";

    //通话记录：已拨出的电话
    public static final String MSG_TYPE_DIALED_CALL = "dialed_call";

    //通话记录：未接通的语音通话
    public static final String MSG_TYPE_MISSED_CALL = "misscall";

    //通话记录：未知的语音通话记录
    public static final String MSG_TYPE_UNKNOW_CALL = "unknowncall";



    public static final String METHORD_NEW_DEVICES_LOGIN = "newDeviceLogin";

    public final static String TAG_MESSAGE_JSON = "messageJson";

    public final static String TAG_STAMP = "stamp";

    public final static String TAG_DELAY = "delay";

    /**
     * Starts with a capital letter, unlike the other method names, and string comparisons are
     * case-sensitive.
     */
    public final static String METHORD_UPDATE_NETWORK_STATUS = "NetworkStatus";

    public final static String METHORD_UPDATE_MSG_READ_STATUS = "updateMsgReadStatus";

    public final static String METHORD_FRI_INFO_CHANGED = "frdInfoChange";
    public final static String METHORD_UPDATA_USER_INFO = "update_userinfo";
    public final static String METHORD_UPDATE_FRIEND = "updateFriend";
    //更新好友关系
    public static final String METHORD_UPDATE_RELATION_FRI = "updateFriendRelation";
    //更新好友电话号码
    public static final String METHORD_UPDATE_PHONE_FRI = "updateFriendPhone";
    public static final String METHORD_UPDATE_FRIEND_AVATAR = "updateUserAvatar";
    //黑名单的状态改变
    public final static String METHOD_BLACKLIST_STATUS = "blacklistStatus";
    public final static int AUDIO_MAX_TIME_FOR_BASE64 = 10;
}
