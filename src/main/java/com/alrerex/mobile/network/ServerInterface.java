/*
 * Sends named API calls as POST requests to GloableConfig.LOGIN_URL followed by the API name and
 * parses each JSON reply with Gson into a class picked by getJsonClassByApi. When
 * GlobalVar.IS_SIMULATE_DATE is set, request first tries a bundled asset named after the API and
 * only goes to the network if that asset cannot be opened. download fetches a URL by GET and
 * writes the body to a file. Failures on either path, whether a non-200 status, an I/O error or a
 * parse error, reach callers as NetworkException.
 */
package com.alrerex.mobile.network;

import android.net.Uri;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSyntaxException;
import com.alrerex.mobile.common.GloableConfig;
import com.alrerex.mobile.common.GlobalVar;
import com.alrerex.mobile.common.LxLog;
import com.alrerex.mobile.entity.CommentFeedResultVO;
import com.alrerex.mobile.entity.CommunityMessageResultVO;
import com.alrerex.mobile.entity.CommunityResult;
import com.alrerex.mobile.entity.DownloadResult;
import com.alrerex.mobile.entity.FriendResultVO;
import com.alrerex.mobile.entity.FriendSeachResult;
import com.alrerex.mobile.entity.FriendsNetworkStatusVO;
import com.alrerex.mobile.entity.NewVersionAppVO;
import com.alrerex.mobile.entity.PublishNewsResultVO;
import com.alrerex.mobile.entity.ReplyMessageResultVO;
import com.alrerex.mobile.entity.RequestParams;
import com.alrerex.mobile.entity.ResponseResult;
import com.alrerex.mobile.entity.UserInfoVO;
import com.alrerex.mobile.task.CancelException;
import com.alrerex.mobile.task.NetworkTask;
import com.alrerex.mobile.util.IOUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.util.EntityUtils;

public final class ServerInterface {
	private final static String TAG = "ServerInterface";

	public final static String API_REGISTER_USER = "registerUserInfo";

	public final static String API_GET_PIN = "getPIN";

	public final static String API_VERIFY_PIN_CODE = "verifyUserPIN";

	public final static String API_VERIFY_PASSWORD = "verifyEmailPassword";

	public final static String API_MODIFY_USERINFO = "modifyUserInfo";

	public final static String API_UPDATE_AVATAR = "notifyUpdateUserAvatar";

	public final static String API_GET_FRIENDS = "getFriendList";

	public final static String API_UPDATE_NETWORK_STANDARDS = "updateNetworkStandard";

	public final static String API_ADD_FRIEND = "addFriend";

	public final static String API_MUTUAL_FRIEND = "listCofriendOfUser";

	public final static String API_IGNORE_FRIEND = "ignoreFriend";

	public final static String API_DELETE_FRIEND = "deleteFriend";

	public final static String API_POST_FEED = "postFeed";

	public final static String API_GET_FEED_DETAIL = "getFeedDetail";

	public final static String API_LIKE_FEED = "likeFeed";

	public final static String API_DELETE_LIKE = "deleteLike";

	public final static String API_COMMENT_FEED = "commentFeed";

	public final static String API_START_CLIENT = "startClient";

	public final static String API_LOGIN_BY_EMAIL = "loginByEmail";

	public final static String API_LOGOUT = "logout";

	public final static String API_DELETE_USER = "deleteUser";

	public final static String API_SEARCH_FRI_BY_MOBILE_PHONE = "searchUserByMobilephone";

	public final static String API_GET_MYANDCLOSEFRIEND_FEEDS = "getMyAndCloseFriendsFeeds";

	public final static String API_GLOBAL_FEEDS = "getGlobalFeeds";

	public final static String API_GET_MY_FEEDS = "getMyFeeds";

	public final static String API_GET_SOMEONE_FEEDS = "getSomeoneFeeds";

	public final static String API_FOLLOW_COMMUNITY = "followCommunities";

	public final static String API_ADD_CLOSEFRIEND = "updateFriendClose";

	public final static String API_CANCEL_CLOSEFRIEND = "updateFriendCommon";

	public final static String API_GET_FRI_BY_ADDRESS_BOOK = "getFrdbyAddrbook";

	public final static String API_GET_COMMUNITIES = "getCommunities";

	public final static String API_GET_FRI_NETWORK_STANDARDS = "getFriendsNetworkStandards";

	public final static String API_GET_STRRANGER_BY_USERID = "getStrangerByUserid";

	public final static String API_CHECK_LATEST_APP_INFO = "checkLastestAppInfo";

	public final static String API_BIND_MAIL = "bingMail";

	public final static String API_GET_PIN_FOR_CHANGE_NUM = "getPINForChangingNumber";

	public final static String API_VERIFY_PIN_FOR_CHANGE_NUM = "verifyPINForChangingNumber";

	/**
	 * The same Gson instance is used for both simulated and network replies.
	 */
	private Gson mGson;

	private NetworkHelper mHelper;

	public ServerInterface() {
		mGson = new Gson();
		mHelper = new NetworkHelper();

	}

	public ResponseResult request(String api, RequestParams params)
			throws NetworkException {
		// The asset name is the API name plus ".json", for example "getFeedDetail.json", and it is
		// parsed with the same class that a network reply would use; Gson errors on this path are
		// not caught here and propagate unchecked.
		if (GlobalVar.IS_SIMULATE_DATE) {
			InputStream in = null;
			try {
				final String json_file = api + ".json";
				in = GlobalVar.S_ASSERT_MANAGER.open(json_file);
				if (in != null) {
					InputStreamReader reader = new InputStreamReader(in, "UTF-8");
					return mGson.fromJson(reader, getJsonClassByApi(api));
				}
			} catch (IOException e) {
				// no local data: fall back to the server request
			} finally {
				if (in != null) {
					try {
						in.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}

		LxLog.d(TAG, "request. api=[" + api + "]");
		// The API name is appended directly with no separator, so LOGIN_URL must already end where
		// the name belongs.
		HttpResponse response = mHelper.performPost(GloableConfig.LOGIN_URL
				+ api, params);

		HttpEntity entity = response.getEntity();
		StatusLine status = response.getStatusLine();

		// Any status other than 200 throws with the status code and reason phrase before the body
		// is read.
		if (HttpStatus.SC_OK != status.getStatusCode()) {
			throw new NetworkException(status.getStatusCode(),
					status.getReasonPhrase());
		}
		if (entity != null) {
			try {
				final String json = EntityUtils.toString(entity);
				// The body is logged in chunks of at most 2000 characters for the first two. For
				// example, a length of 4500 logs 0–2000, 2000–4000 and 4000–4500, and a length of
				// 3000 logs 0–2000 and 2000–3000; above 4000 the third chunk takes the whole rest,
				// so 9000 characters give a last chunk of 5000.
				final int MAX_LENGTH = 2000;

				LxLog.d(TAG, "request. json.length = " + json.length());
				if (json.length() > 2 * MAX_LENGTH) {
					LxLog.d(TAG, "request. json=\n"
							+ json.substring(0, MAX_LENGTH));
					LxLog.d(TAG, "request. json=\n"
							+ json.substring(MAX_LENGTH, 2 * MAX_LENGTH));
					LxLog.d(TAG, "request. json=\n"
							+ json.substring(2 * MAX_LENGTH));
				} else if (json.length() > MAX_LENGTH) {
					LxLog.d(TAG, "request. json=\n"
							+ json.substring(0, MAX_LENGTH));
					LxLog.d(TAG, "request. json=\n"
							+ json.substring(MAX_LENGTH));
				} else {
					LxLog.d(TAG, "request. json=\n" + json);
				}

				// The class comes from getJsonClassByApi. An I/O error, a Gson parse error or any
				// other exception is wrapped in NetworkException.
				return mGson
						.fromJson(json, getJsonClassByApi(api));
			} catch (IOException e) {
				throw new NetworkException(e);
			} catch (JsonSyntaxException e) {
				Log.e("=========", e.toString());
				throw new NetworkException(e);
			} catch (JsonParseException e) {
				Log.e("=========", e.toString());
				throw new NetworkException(e);
			}

			catch (Exception e) {
				LxLog.e(TAG, e.getMessage(), e);
				throw new NetworkException(e);
			} finally {
				try {
					// consumeContent releases the entity's stream after success or failure; an
					// IOException while doing so is ignored so that it does not hide the result or
					// the exception being thrown.
					entity.consumeContent();
				} catch (IOException e) {

				}
			}
		}
		// The result is null when the response has no entity.
		return null;
	}

	/**
	 * Fetches the URL by GET with no headers and requires status 200. The target file comes from
	 * IOUtils.getFileByUrl(url), and the copy is done by IOUtils.writeTo, which is given the
	 * content length and the task. The result has status 2000 after a completed write and 1001
	 * when the response has no entity.
	 */
	public DownloadResult download(String url, File destDir, NetworkTask task)
			throws NetworkException, CancelException {
		LxLog.d(TAG, "download. url=[" + url + "]");

		HttpResponse response = mHelper.performGet(url, null);

		LxLog.d(TAG, "download, url=[" + url + "] finished");

		HttpEntity entity = response.getEntity();
		StatusLine status = response.getStatusLine();

		if (HttpStatus.SC_OK != status.getStatusCode()) {
			throw new NetworkException(status.getStatusCode(),
					status.getReasonPhrase());
		}

		DownloadResult downloadResult = new DownloadResult();
		if (entity != null) {
			try {
				InputStream is = entity.getContent();
				File file = IOUtils.getFileByUrl(url);
				FileOutputStream out = new FileOutputStream(file);
				IOUtils.writeTo(is, out, entity.getContentLength(), task);

				downloadResult.setStatus(2000);
				downloadResult.url = url;
				downloadResult.uri = Uri.fromFile(file);
			} catch (IOException e) {
				LxLog.e(TAG, e.getMessage(), e);
				throw new NetworkException(e);
			} catch (CancelException ce) {
				// CancelException is rethrown as is, so callers can tell a cancelled download from
				// a network failure.
				throw ce;
			} finally {
				try {
					entity.consumeContent();
				} catch (IOException e) {

				}
			}

		} else {
			downloadResult.setStatus(1001);
		}

		return downloadResult;
	}

	/**
	 * Walks an ordered chain of name checks, and any unlisted API, such as "logout", falls back to
	 * the base ResponseResult. List calls map to FriendResultVO and single-friend actions to
	 * FriendResultVO.FriendVO, which the return type requires to extend ResponseResult.
	 */
	private Class<? extends ResponseResult> getJsonClassByApi(String api) {
		if (API_GET_FRI_BY_ADDRESS_BOOK.equals(api)
				|| API_GET_FRIENDS.equals(api)) {
			return FriendResultVO.class;
		} else if (API_POST_FEED.equals(api)) {
			return PublishNewsResultVO.class;
		} else if (API_GET_MY_FEEDS.equals(api)
				|| API_GET_MYANDCLOSEFRIEND_FEEDS.equals(api)
				|| API_GET_SOMEONE_FEEDS.equals(api)
				|| API_GLOBAL_FEEDS.equals(api)) {
			return CommunityMessageResultVO.class;
		} else if (API_VERIFY_PIN_CODE.equals(api)
				|| API_LOGIN_BY_EMAIL.equals(api)
				|| API_REGISTER_USER.equals(api)) {
			return UserInfoVO.class;
		} else if (API_SEARCH_FRI_BY_MOBILE_PHONE.equals(api)) {
			return FriendSeachResult.class;

		} else if (API_GET_FEED_DETAIL.equals(api)) {// 回复详细信息
			return ReplyMessageResultVO.class;
		} else if (API_COMMENT_FEED.equals(api)) {// 评论
			return CommentFeedResultVO.class;

		} else if (API_GET_COMMUNITIES.equals(api)) {// 取得社交社区
			return CommunityResult.class;

		} else if (API_ADD_FRIEND.equals(api)) {// 添加好友
			return FriendResultVO.FriendVO.class;
		} else if (API_MUTUAL_FRIEND.equals(api)) {// 列出我们双方的共同好友
			return FriendResultVO.class;
		} else if (API_DELETE_FRIEND.equals(api)) {// 删除我的好友
			return FriendResultVO.FriendVO.class;
		} else if (API_IGNORE_FRIEND.equals(api)) {// 忽略好友
			return FriendResultVO.FriendVO.class;
		} else if (API_GET_STRRANGER_BY_USERID.equals(api)) {// 通过帐号id得到我好友的资料和陌生人的资料
			return FriendResultVO.FriendVO.class;
		} else if (API_CHECK_LATEST_APP_INFO.equals(api)) {
			return NewVersionAppVO.class;
		} else if (API_GET_FRI_NETWORK_STANDARDS.equals(api)) {// 得到好友的网络状态
			return FriendsNetworkStatusVO.class;
		} else {
			return ResponseResult.class;
		}
	}
}
