/*
 * Builds the parameter map for an API request, keyed by the string constants declared here, and
 * fills it on construction with the JSON format, API version, session key, OS name and user id.
 * The Context from the first construction is kept in a static field and used by every later
 * instance, since the constructor sets it only while it is null. clear() empties the map and then
 * refills those five defaults, so a cleared map still carries them.
 */
package com.alrerex.mobile.entity;

import android.content.Context;

import com.alrerex.mobile.common.GlobalVar;
import com.alrerex.mobile.util.UserInfoUtil;

import java.util.HashMap;

public final class RequestParams extends HashMap<String, String> {

	/** The Constant serialVersionUID. */
	private static final long serialVersionUID = 3693700342564975575L;

	private static final String API_KEY = "key";

	/** 公共常量 */
	private static final String FORMAT = "fmt";

	/** 当前 API 的版本. */
	public static final String VERSION = "v";
	/**
	 * API_VERSION is the value sent under v; NEW_API_VERION has the same value and is not read in
	 * this class.
	 */
	public static final String API_VERSION = "1.0";
	public static final String NEW_API_VERION = "1.0";

	/** session key. */
	public static final String SESSION_KEY = "sessionkey";
	public static final String OS = "os";
	public static final String OS_ANDROID = "android";

	public static final String LANGUAGE = "lang";
	public static final String LANGUAGE_CN = "CN";
	public static final String LANGUAGE_EN = "EN";

	/**
	 * A string because every value in this map is a String.
	 */
	public static final String PAGE_SIZE_VALUE = "10";

	public static final String NETWORK = "network";

	public static final String IMEI = "imei";

	public static final String SOURCERROM = "sourcefrom";

	public static final String USE_ID = "userid";

	/**
	 * Values for the fmt key; initParams always sends JSON.
	 */
	public interface ResultFormat {
		public static final String JSON = "json";
		public static final String XML = "xml";
	}

	private static Context mContext;

	public RequestParams(final Context context) {
		if (mContext == null)
			mContext = context;
		// Runs after the null check, so mContext is set before the session key and user id are
		// read.
		initParams();
	}

	/**
	 * put overwrites, so callers can replace any default after construction; the session key and
	 * user id are read again each time this runs, as on clear().
	 */
	private void initParams() {
		put(FORMAT, ResultFormat.JSON);
		put(VERSION, API_VERSION);
		put(SESSION_KEY, GlobalVar.getSessionKey(mContext));
		put(OS, OS_ANDROID);
		// Uses the literal userid, the same value as USE_ID.
		put("userid", UserInfoUtil.getUserId(mContext));
	}

	/** reset params. */
	@Override
	public void clear() {
		super.clear();
		initParams();
	}

	public static final String USER_IDS = "userIds";
	public static final String FRIEND_IDS = "frds";
	public static final String PHONE_LIST = "phonelist";
	public static final String SINCEID = "sinceid";
	public static final String MAXID = "maxid";
	public static final String COUNT = "count";
	public static final String FEEDID = "feedid";
	public static final String PERMISSION = "permission";
	public static final String CONTENT = "content";
	public static final String PICTURE = "picture";
	public static final String COMMENT = "comment";
	public static final String USER_AVATAR = "avatar";

	public static final String NEW_USER_AVATAR = "newAvatar";

	public static final String NICK_NAME = "nickname";
	public static final String SOMEONEID = "someoneid";
	/**
	 * FRDID and FRIEND_ID are the same key, as are SOURCERROM and SOURCE_FROM, so either name
	 * writes the same entry.
	 */
	public static final String FRDID = "frdid";
	public static final String FRIEND_ID = "frdid";
	public static final String COMMUNITY_IDS = "communityids";
	public static final String TYPE = "type";

	public static final String BE_ADDED_FRI = "beAddedFriendByAddrBookFlag";// 被添加好友开关
	public static final String AUTO_FRI_FLAG = "autoFriendByAddrBookFlag";// 自动添加好友开关

	public static final String DISTRICT = "district";
	public static final String SEX = "sex";

	public static final String COUNTRY_CODE = "countrycode";

	public static final String TEL_NUM = "tel";
	public static final String VERFICODE = "verificode";

	public static final String MAIL = "mail";

	public static final String SOURCE_FROM = "sourcefrom";
	public static final String MAIL_PASSWORD = "emailpassword";

	public static final String VC = "vc";

}
