/*
 * Sends a named API call to the right server and turns the JSON reply into a typed result.
 * request() is the entry point. It picks the http or https handling from HTTP_API membership and
 * adds the version parameter through setApiVersion. It then calls getResponseByApi, which chooses
 * the server root, the HTTP method and any query string for that API and calls NetworkHelper. Back
 * in request(), the status is checked, a gzip body is unpacked and Gson parses the JSON into the
 * class that getJsonClassByApi picks. The static lists HTTP_API and COMMUNITY_API steer both
 * routing and versioning, so a new API must be declared, routed in getResponseByApi and, when its
 * reply has its own shape, mapped in getJsonClassByApi.
 */
package com.alrerex.mobile.dataprovider.network;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.alrerex.mobile.common.LxLog;
import com.alrerex.mobile.dataprovider.entity.AlbumCommentsListVO;
import com.alrerex.mobile.dataprovider.entity.AlbumDetailVO;
import com.alrerex.mobile.dataprovider.entity.BlackListResultVO;
import com.alrerex.mobile.dataprovider.entity.ClubActivityListVO;
import com.alrerex.mobile.dataprovider.entity.ClubAlbumListVO;
import com.alrerex.mobile.dataprovider.entity.ClubDetailVO;
import com.alrerex.mobile.dataprovider.entity.ClubListVO;
import com.alrerex.mobile.dataprovider.entity.ClubMemberListVO;
import com.alrerex.mobile.dataprovider.entity.ClubMypostListVO;
import com.alrerex.mobile.dataprovider.entity.ClubNoticeListVO;
import com.alrerex.mobile.dataprovider.entity.ClubRecommendCovers;
import com.alrerex.mobile.dataprovider.entity.CollectMsgResult;
import com.alrerex.mobile.dataprovider.entity.CollectionMessagesForServer;
import com.alrerex.mobile.dataprovider.entity.CommentFeedResultVO;
import com.alrerex.mobile.dataprovider.entity.CommunityEventResultVO;
import com.alrerex.mobile.dataprovider.entity.CommunityMessageResultVO;
import com.alrerex.mobile.dataprovider.entity.CommunityResult;
import com.alrerex.mobile.dataprovider.entity.FriendResultVO;
import com.alrerex.mobile.dataprovider.entity.FriendSeachResult;
import com.alrerex.mobile.dataprovider.entity.FriendsNetworkStatusVO;
import com.alrerex.mobile.dataprovider.entity.NewVersionAppVO;
import com.alrerex.mobile.dataprovider.entity.PublishNewsResultVO;
import com.alrerex.mobile.dataprovider.entity.RecommendFrdResultVO;
import com.alrerex.mobile.dataprovider.entity.ReplyMessageResultVO;
import com.alrerex.mobile.dataprovider.entity.RequestParams;
import com.alrerex.mobile.dataprovider.entity.ResponseResult;
import com.alrerex.mobile.dataprovider.entity.StrangersResultVO;
import com.alrerex.mobile.dataprovider.entity.SyncFriendsResultVO;
import com.alrerex.mobile.dataprovider.entity.UserInfoVO;
import com.alrerex.mobile.dataprovider.entity.UserSinaResultVO;
import com.alrerex.mobile.util.IOUtils;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;

/**
 * @description：网络请求Api接口，添加网络请求时请先在此定义Api接口
 *              ，再在request()中添加对新Api接口的支持
 */
public final class ServerInterface {
    /**
     * Log tag passed to every LxLog call in this class.
     */
    private static final String TAG = "ServerInterface";

    /**
     * BASE_URL and BASE_URL_S are the same root over http and https. For each http/https pair of
     * roots below, the http form is chosen only when the API name is in HTTP_API.
     */
    public static final String BASE_URL = "http://api.service.example/QQHApiServer/api/";
    public static final String BASE_URL_S = "https://api.service.example/QQHApiServer/api/";
    /**
     * Used only for getFriendsNetworkStatus and updateNetworkStandard, in the default POST branch,
     * whatever HTTP_API holds.
     */
    public static final String NETWORK_STATUS_URL = "https://netstat.service.example/QQHApiServer/api/";

    public static final String COMMUNITY_URL = "http://bbs.service.example/QQHApiServer/api/";
    public static final String COMMUNITY_URLS = "https://bbs.service.example/QQHApiServer/api/";
    /**
     * Has no http twin, so API_CONFERENCECALL always goes to this root with its port, even though
     * the path is appended without a leading slash.
     */
    public static final String CONFERENCE_CALL_URL = "https://conf.service.example:8080/";
    /**
     * The group roots have no trailing "/api/" because the club paths they serve begin with
     * "/rest/". They are used only for the club branch in getResponseByApi.
     */
    public static final String GROUP_URL = "http://group.service.example/QQHApiServer";
    public static final String GROUP_URLS = "https://group.service.example/QQHApiServer";
    /**
     * Default roots in getResponseByApi, used for the "/rest/2.3/..." paths. The black-list,
     * recommend-friend, strangers and isPush requests keep these roots.
     */
    public static final String NEW_VERSION_URL = "http://api.service.example/QQHApiServer";
    public static final String NEW_VERSION_URL_S = "https://api.service.example/QQHApiServer";

    /**
     * Membership here means the request goes over http and has its "sessionkey" parameter removed.
     * The list is public and mutable, so adding a name at runtime changes how that API is routed.
     */
    public static List<String> HTTP_API = new ArrayList<String>();
    static {
        HTTP_API.add("getFeedDetail");
        HTTP_API.add("getCommunities");
        HTTP_API.add("getUserFeeds");
        HTTP_API.add("getGlobalFeeds");
        HTTP_API.add("getActivity");
        HTTP_API.add("getEliteFeeds");
        // This is the only club path in the list, so the recommend-covers request is the only club
        // call sent to GROUP_URL over http.
        HTTP_API.add("/rest/2.0/club/recommendCovers");
    }

    /**
     * One Gson instance is reused by request() for every reply parsed by this object.
     */
    private Gson mGson = new Gson();
    /**
     * Performs the actual HTTP calls for every branch of getResponseByApi. It is shared by all
     * requests made through this instance.
     */
    private NetworkHelper mHelper = new NetworkHelper();

    // 请求群聊时使用的Api接口
    public static final String API_SEND_GROUP_MSG = "api";

    // 获取推荐好友 2.3版本新API
    public static final String API_GET_RECOMMEND_FRD = "/rest/2.3/friend/cofriend/list";
    // 加好友2.3版本新API
    public static final String API_ENTITLE_FRD = "/rest/2.3/friend/entitle";
    public static final String API_ENTITLE = "/rest/2.3/friend/entitle";
    // 获取屏蔽列表2.3版本新API
    public static final String API_GET_BLACK_LIST = "/rest/2.3/friend/blacklist";
    // 设置免打扰2.3版本新API
    public static final String API_BAN_FRIEND = "/rest/2.3/friend/ban";
    // 取消免打扰2.3版本新API
    public static final String API_CANCEL_BLACK_RELATION = "/rest/2.3/friend/permit";
    
    // 修改个人信息2.3版本新API
    public static final String API_UPDATE_USERINFO = "/rest/2.3/user/updateUserInfo";

    // 启动Bang的Api接口
    public static final String API_START_CLIENT = "startClient";
    // 升级Bang的Api接口
    public static final String API_CHECK_LATEST_APP_INFO = "checkLastestAppInfo";
    
    // 上传设备信息的Api接口 
    public static final String API_UPDATA_DEVICE_INFO = "updateDeviceInfo";
    
    /**
     * This name is in neither list, so it takes the default branch: a POST to BASE_URL_S with
     * v=2.3, parsed as a plain ResponseResult.
     */
    public static final String API_UPDATA_NOTIFY_NETSTATUS = "updateNotifyNetStatus";
    // 注册时绑定邮箱Api接口
    public static final String API_BIND_MAIL = "bingMail";
    // 解绑邮箱Api接口
    public static final String API_UNBING_MAIL = "unBingMail";
    // 验证密码Api接口
    public static final String API_VERIFY_PASSWORD = "verifyEmailPassword";
    // 设置手机号对应的密码Api接口
    public static final String API_SETPASSWORD = "setPassword";
    // 找回密码设置密码Api接口
    public static final String API_REGISTER_SETPASSWORD = "setpassword";
    // 登录Bang的Api接口
    public static final String API_LOGIN = "login";
     // 退出Bang的Api接口
    public static final String API_LOGOUT = "logout";
    // 更新用户的头像
    public static final String API_UPDATE_AVATAR = "notifyUpdateUserAvatar";
    // 修改用户头像2.3新版本
    public static final String API_NEW_UPDATE_AVATAR = "/rest/2.3/user/updateAvatar";
    // 修改密码的Api接口
    public static final String API_ALTER_PASSWORD = "alterPassword";
    // 使用邮箱登录Bang的Api接口
    public static final String API_LOGIN_BY_EMAIL = "loginByEmail";

    // 登录时验证PIN码Api接口
    public static final String API_VERIFY_PIN_CODE = "verifyUserPIN";
    // 找回密码时获取PIN码Api接口
    public static final String API_GET_PIN = "getPIN";
    // 更改手机号码时获取PIN码Api接口
    public static final String API_GET_PIN_FOR_CHANGE_NUM = "getPINForChangingNumber";
    // 更改手机号码时验证PIN码Api接口
    public static final String API_VERIFY_PIN_FOR_CHANGE_NUM = "verifyPINForChangingNumber";

    // 注册Bang的Api接口
    public static final String API_REGISTER_USER = "registerUserInfo";
    // 同步通信录好友Api接口
    public static final String API_SYNC_FRIENDS = "getFrdUpdatedStatus";
    // 更新用户版本数据
    public static final String API_SYNC_USER_VERSION_DATA = "syncUserVersionData";
    // 获取朋友的最新动态Api接口
    public static final String API_GET_FRIENDS = "getFriendList";
    // 获取手机通信录中的好友Api接口
    public static final String API_GET_FRI_BY_ADDRESS_BOOK = "getFrdbyAddrbook";
    // 通过手机号搜索好友Api接口
    public static final String API_SEARCH_FRI_BY_MOBILE_PHONE = "searchUserByMobilephone";
    // 通过关键字搜索好友Api接口
    public static final String API_SEARCH_FRI_BY_KEYWORD = "searchUserByKeyword";
    // 共同好友Api接口
    public static final String API_MUTUAL_FRIEND = "listCofriendOfUser";
    // 通过userid获取陌生人信息Api接口
    public static final String API_GET_STRRANGER_BY_USERID = "getStrangerByUserid";
    // 添加删减密友接口
    public static final String API_ADD_OR_CANSEL_CLOSEFRIEND = "addPrivateFriend";

    // 添加好友Api接口
    public static final String API_ADD_FRIEND = "addFriend";
    // 删除好友Api接口
    public static final String API_DELETE_FRIEND = "deleteFriend";
    //加为密友的api
    public static final String API_ADD_CLOSEFRIEND = "updateFriendClose";
    //取消密友的api
    public static final String API_CANCEL_CLOSEFRIEND = "updateFriendCommon";
    // 忽略好友请求Api接口
    public static final String API_IGNORE_FRIEND = "ignoreFriend";
    
    //会话窗口获取所有朋友的网络状态Api接口
    public static final String API_GET_FRI_NETWORK_STATUS = "getFriendsNetworkStatus";
    //会话窗口更新自己的状态Api接口
    public static final String API_UPDATE_NETWORK_STANDARDS = "updateNetworkStandard";
    //会话窗口获取状态列表Api接口
    public static final String API_GET_FRI_NETWORK_STANDARDS = "getFriendsNetworkStandards";

    // 修改用户信息Api接口
    public static final String API_MODIFY_USERINFO = "modifyUserInfo";
    // 修改隐私码Api接口
    public static final String API_MODIFY_PRIVATE_BOXPW = "modifyPrivateBoxPW";
    // 设置隐私码Api接口
    public static final String API_SET_PRIVATE_BOX_PWD = "setPrivateBoxPW";
    // 验证隐私码Api接口
    public static final String API_VERIFY_VIC_PWD = "verifyVicPW";

    // 获取当前用户在会众家里发表的所有帖子Api接口
    public static final String API_GET_USER_FEEDS = "getUserFeeds";
    // 获取当前用户及当前用户密友的所有帖子Api接口
    public static final String API_GET_MYANDCLOSEFRIEND_FEEDS = "getMyAndCloseFriendsFeeds";
    // 获取指定用户在会行家里发表的所有帖子Api接口
    public static final String API_GET_SOMEONE_FEEDS = "getSomeoneFeeds";
    // 获取全部用户的帖子Api接口
    public static final String API_GLOBAL_FEEDS = "getGlobalFeeds";
    // 获取指定会行的帖子Api接口
    public static final String API_GET_COMMUNITIES = "getCommunities";
    // 获取指定活动的帖子Api接口
    public static final String API_GET_COMMUNITY_EVENT = "getActivity";
    // 追踪会行(目前只用于上传会行)Api接口
    public static final String API_FOLLOW_COMMUNITY = "followCommunities";
    // 根据帖子ID查看帖子的评论Api接口
    public static final String API_GET_FEED_DETAIL = "getFeedDetail";
    // 发送到会众家Api接口
    public static final String API_POST_FEED = "postFeed";
    // 删除自己发送到会众家的帖子Api接口
    public static final String API_DELETE_MY_FEED = "deleteFeed";
    // 对指定帖子的点赞Api接口
    public static final String API_LIKE_FEED = "likeFeed";
    // 删除指定帖子的点赞Api接口
    public static final String API_DELETE_LIKE = "deleteLike";
    // 评论帖子Api接口
    public static final String API_COMMENT_FEED = "commentFeed";
    // 获取非好友的信息Api接口
    public static final String API_GET_STRANGERS = "/rest/2.3/user/strangers";
    // 转发帖子
    public static final String API_TRANSMIT_FEED = "transmitFeed";

    // 获取推荐文章Api接口
    public static final String API_GET_ELITE_FEEDS = "getEliteFeeds";

    // 建立/结束与会议服务器交互接口的Api接口
    public static final String API_CONFERENCECALL = "conferencecall/rpc/conferenceCall";
    // 请求更新用户新浪登陆token的Api接口
    public static final String API_SYNC_USER_SINA_INFO = "synUserSinaWeiboInfo";
    // 请求获取用户新浪登陆token的Api接口
    public static final String API_GET_USER_SINA_TOKEN = "getUserSinaWeiboInfo";
    // 请求移除用户新浪登陆token的Api接口
    public static final String API_REMOVE_SYNC_SINA = "deleteUserSinaWeiboInfo";
    
    // 删除用户Api接口
    public static final String API_DELETE_USER = "deleteUser";
    // 收藏消息的Api接口
    public static final String API_COLLECT_MESSAGE = "collects";
    // 获取收藏消息的Api接口
    public static final String API_GET_COLLECT_MESSAGES = "getCollects";
    // 删除收藏消息的Api接口
    public static final String API_DELETE_COLLECT_MESSAGES = "deleteCollect";
    
    // 俱乐部 查看所有俱乐部的列表
    public static final String API_CLUB_LIST = "/rest/2.0/club/list";
    // 俱乐部 更新俱乐部的推送信息
    public static final String API_CLUB_MEMBER_ISPUSH = "/rest/2.0/club/member/isPush";
    // 俱乐部 查询俱乐部的成员列表
    public static final String API_CLUB_MEMBER_LIST = "/rest/2.0/club/member/list";
    // 俱乐部 查询俱乐部的活动列表
    public static final String API_CLUB_ACTIVITY_LIST = "/rest/2.0/club/activity/list";
    // 俱乐部 俱乐部渲染推荐封面列表
    public static final String API_CLUB_RECOMMENDCOVERS = "/rest/2.0/club/recommendCovers";
    // 俱乐部 查看该俱乐部的通知列表
    public static final String API_CLUB_NOTIFICATION_LIST = "/rest/2.0/club/notification/list";
    // 俱乐部 获取指定俱乐部相册列表
    public static final String API_CLUB_ALBUM_LIST = "/rest/2.0/club/album/list";
    // 俱乐部 获取指定俱乐部相册详情
    public static final String API_CLUB_ALBUM_DETAIL = "/rest/2.0/club/album/detail";
    // 俱乐部 获取指定相册评论列表
    public static final String API_CLUB_ALBUM_COMMENTS_LIST = "/rest/2.0/club/album/comments/list";
    // 俱乐部 获取俱乐部帖子列表
    public static final String API_CLUB_MYPOST_LIST = "/rest/2.0/club/mypost/list";
    // 俱乐部 获取俱乐部详情
    public static final String API_CLUB_DETAIL = "/rest/2.0/club/detail";
    
    /**
     * Names listed here are sent to the community roots and get no "v" parameter. Some also appear
     * in HTTP_API: for example getCommunities goes to COMMUNITY_URL over http, while commentFeed
     * goes to COMMUNITY_URLS.
     */
    private static List<String> COMMUNITY_API = new ArrayList<String>();
    static {
        // 获取所有会行列表
        COMMUNITY_API.add(API_GET_COMMUNITIES);
        // 根据活动ID获取活动的帖子
        COMMUNITY_API.add(API_GET_COMMUNITY_EVENT);
        // 获取当前用户的帖子
        COMMUNITY_API.add(API_GET_USER_FEEDS);
        // 获取当前用户下的密友帖子
        COMMUNITY_API.add(API_GET_MYANDCLOSEFRIEND_FEEDS);
        // 获取当前区域的帖子
        COMMUNITY_API.add(API_GLOBAL_FEEDS);
        // 获取指定用户的帖子
        COMMUNITY_API.add(API_GET_SOMEONE_FEEDS);
        // 获取帖子详情
        COMMUNITY_API.add(API_GET_FEED_DETAIL);
        // 对帖子进行评论
        COMMUNITY_API.add(API_COMMENT_FEED);
        // 获取精华帖子
        COMMUNITY_API.add(API_GET_ELITE_FEEDS);
        // 发表帖子
        COMMUNITY_API.add(API_POST_FEED);
        // 给帖子点赞
        COMMUNITY_API.add(API_LIKE_FEED);
        // 取消点赞
        COMMUNITY_API.add(API_DELETE_LIKE);
        // 对帖子进行转发
        COMMUNITY_API.add(API_TRANSMIT_FEED);
        // 删除我的帖子
        COMMUNITY_API.add(API_DELETE_MY_FEED);
    }

    /**
     * Runs one API call from start to finish and returns the parsed reply. It throws
     * NetworkException when the status is not 200 or when reading or parsing fails. It returns
     * null when no response or no entity came back, so callers must check for null as well as
     * catch.
     */
    public ResponseResult request(String api, RequestParams params)
            throws NetworkException {
        LxLog.d(TAG, "request. api=[" + api + "]");
        //服务器端返回的Result数据
        ResponseResult res = null;
        String url;
        // 会行请求接口协议为http无需加密请求
        if (HTTP_API.contains(api)) {
            url = ServerInterface.BASE_URL;//非加密请求
            params.remove("sessionkey");//不需要在参数中请求sessionkey
        } else {
            url = ServerInterface.BASE_URL_S;//需要加密请求的支持https。
        }
        // This must run before getResponseByApi so that the "v" entry is already in params when
        // the request is built.
        setApiVersion(api, params);
        // The result is null when getResponseByApi caught a NetworkException or
        // UnsupportedEncodingException; that case falls through to return a null result instead of
        // throwing.
        HttpResponse response = getResponseByApi(url, api, params);
        if (response != null) {
            HttpEntity entity = response.getEntity();
            StatusLine line = response.getStatusLine();
            // For example, a 404 throws NetworkException(404, reason phrase) before the body is
            // read.
            if (200 != line.getStatusCode()) {
                throw new NetworkException(line.getStatusCode(),
                        line.getReasonPhrase());
            }
            if (entity != null) {
                try {
                    InputStream is = entity.getContent();
                    // Only the first Content-Encoding header is checked, and its value is compared
                    // to "gzip" ignoring case. Without this, a compressed body would be handed to
                    // the JSON parser as raw bytes.
                    Header ceheader = response.getFirstHeader("Content-Encoding");
                    //https请求处理
                    if(ceheader!=null && ceheader.getValue().equalsIgnoreCase("gzip")){
                      LxLog.d(TAG, "https response has be gziped!");
                      is = new GZIPInputStream(new BufferedInputStream(is));
                    }
                    // The body is always decoded as UTF-8, whatever charset the response declares.
                    String json = IOUtils.toString(is, "UTF-8");
                    LxLog.d(TAG, "request. json.length = " + (json == null ? 0 : json.length()));

                    // An empty or null body gives a new ResponseResult with default fields, not
                    // null, so an empty reply still counts as a success.
                    if (TextUtils.isEmpty(json)) {// 用于判断端口是否发送成功
                        return new ResponseResult();
                    }

                    // 将Json格式的字符串转换为实体对象，这个转换很重要如果出错，就不能获取想要的值
                    // 通过Api接口动态返回不同的实体对象
                    res = mGson
                            .fromJson(json, getJsonClassByApi(api));

                } catch (Exception e) {
                    // Any failure while reading, unzipping or parsing, including a Gson syntax
                    // error, is logged and rethrown wrapped in NetworkException.
                    LxLog.e(TAG, e.getMessage(), e);
                    throw new NetworkException(e);
                } finally {
                    try {
                        // Frees the entity's content whether parsing worked or not. An IOException
                        // here is ignored so that cleanup never replaces the result or the
                        // exception already thrown.
                        entity.consumeContent();
                    } catch (IOException e) {
                    }
                }
            }
        }
        // This is null when the response or its entity was null.
        return res;
    }
    /**
     * 根据Api接口获取Api接口响应的实体对象
     * 
     * @param api
     *            将要处理的Api接口
     */
    private HttpResponse getResponseByApi(String url,
            String api, RequestParams params) {
        
        HttpResponse response = null;
        try {
          // Default root for the "/rest/" APIs. The later branches may replace it.
          String apiurl = NEW_VERSION_URL_S;
          if(HTTP_API.contains(api)){//非加密请求
              apiurl = NEW_VERSION_URL;
              
          }
            
            // These five APIs are posted through performNewVersionPost, which also receives the
            // bare API name.
            if (api.equals(API_BAN_FRIEND)||api.equals(API_CANCEL_BLACK_RELATION)
                || api.equals(API_ENTITLE_FRD)||api.equals(API_NEW_UPDATE_AVATAR)
                || api.equals(API_UPDATE_USERINFO)) {
                response = mHelper.performNewVersionPost(
                        apiurl + api, api, params);
            }else if(api.equals(API_GET_BLACK_LIST)||api.contains(API_CLUB_LIST)
                    ||api.contains(API_CLUB_MEMBER_LIST)||api.contains(API_CLUB_ACTIVITY_LIST)
                    ||api.contains(API_CLUB_NOTIFICATION_LIST)||api.contains(API_CLUB_ALBUM_DETAIL)
                    ||api.contains(API_CLUB_ALBUM_COMMENTS_LIST)||api.contains(API_CLUB_ALBUM_LIST)
                    ||api.contains(API_CLUB_MYPOST_LIST)
                    ||api.contains(API_CLUB_DETAIL)||api.contains(API_CLUB_RECOMMENDCOVERS)){
                // The black list keeps the NEW_VERSION root, while every matched club path moves
                // to the group host. Club paths are matched with contains, so a club path with
                // extra text appended still takes this branch.
                if(!API_GET_BLACK_LIST.equals(api)){      
                    if(HTTP_API.contains(api)){//非加密请求
                        apiurl = GROUP_URL;
                    }else{
                        apiurl = GROUP_URLS;
                    }
                 }
                // Plain GET to root plus path, with params handed to the helper.
                response = mHelper.performGet(apiurl+api, params);
            }else if(api.equals(API_GET_RECOMMEND_FRD)){
                // frdId is read from params and appended to the URL. For example, frdId 42 gives
                // ".../rest/2.3/friend/cofriend/list?frdId=42". params is still passed to the
                // helper unchanged.
                String pramasForPost = apiurl + api + "?frdId="
                        +params.get("frdId");
                response = mHelper.performGet(pramasForPost, params);
            }else if (API_GET_STRANGERS.equals(api)) {
                // The value is read as "strangerids", removed from params, and sent only in the
                // query string under the key "strangerIds".
                String strangerids = params.get("strangerids");
                params.remove("strangerids");
                String pramasForPost = apiurl + api
                        + "?strangerIds=" + strangerids;
                response = mHelper.performGet(pramasForPost, params);
            }else if (api.contains(API_CLUB_MEMBER_ISPUSH)) {
                String pramasForPost = apiurl + api;
                response = mHelper.postBody(pramasForPost, params);
            }else {
                  // Default branch: the root starts as BASE_URL or BASE_URL_S, then the checks
                  // below may override it.
                  if(HTTP_API.contains(api)){//非加密请求
                      apiurl = BASE_URL;
                  }else{
                      apiurl = BASE_URL_S;        
                  }  
                 
                  // Community APIs get the bbs roots. HTTP_API still decides between http and
                  // https, as it does for the other pairs.
                  if (COMMUNITY_API.contains(api)) {//会行API
                      if(HTTP_API.contains(api)){//非加密请求
                            apiurl = COMMUNITY_URL;
                        }else{
                            apiurl = COMMUNITY_URLS;                        
                        }  
                }else if(API_CONFERENCECALL.equals(api)){  
                      apiurl = CONFERENCE_CALL_URL;        
                } else if(API_GET_FRI_NETWORK_STATUS.equals(api)||API_UPDATE_NETWORK_STANDARDS.equals(api)){
                      apiurl = NETWORK_STATUS_URL;
                }
                
                // Every API not matched by an earlier branch, including unknown names, ends up as
                // a POST here.
                response = mHelper.performPost(apiurl + api, params);
            }
        }  catch (NetworkException e) {
            LxLog.e(TAG, ""+e.toString());
        } catch (UnsupportedEncodingException e) {
            LxLog.e(TAG, ""+e.toString());
        }
        return response;
    }

    /**
     * Adds the API version parameter to params, changing the caller's object in place.
     */
    private void setApiVersion(String api, RequestParams params) {
        // 除会行API和会议API外，其他API定为2.3版.

        if (!(COMMUNITY_API.contains(api)) && !API_CONFERENCECALL.equals(api)) {
            // For example, "login" and the "/rest/" paths get v=2.3, while "getCommunities" and
            // the conference call are sent without any "v".
            params.put("v", "2.3");
        }
    }

    /**
     * 根据Api接口返回不同的Json实体对象
     * 
     * @param api
     *            将要处理的Api接口
     * @return 返回不同的Json实体对象
     */
    public static Class<? extends ResponseResult> getJsonClassByApi(
            String api) {
        // Tests run top to bottom and the first match wins. Most use equals, but the club paths
        // and "getActivity" use contains, so a name that contains an earlier contains-key gets
        // that earlier class. Names with no match fall back to ResponseResult.
        if (API_GET_FRI_BY_ADDRESS_BOOK.equals(api)) {
            return FriendResultVO.class;
        } else if (API_GET_FRIENDS.equals(api)) {
            return FriendResultVO.class;
        } else if (API_POST_FEED.equals(api)||API_TRANSMIT_FEED.equals(api)) { 
            return PublishNewsResultVO.class;
        } else if (API_GET_USER_FEEDS.equals(api)
                || API_GET_MYANDCLOSEFRIEND_FEEDS.equals(api)
                || API_GET_SOMEONE_FEEDS.equals(api)
                || API_GLOBAL_FEEDS.equals(api)
                || API_GET_ELITE_FEEDS.equals(api)) {
            return CommunityMessageResultVO.class;
        } else if (API_VERIFY_PIN_CODE.equals(api)
                || API_LOGIN_BY_EMAIL.equals(api)
                || API_REGISTER_USER.equals(api) 
                || ServerInterface.API_UPDATE_USERINFO.equals(api)) {
            return UserInfoVO.class;
        } else if (API_SEARCH_FRI_BY_MOBILE_PHONE.equals(api)) {
            return FriendSeachResult.class;
        } else if (API_GET_FEED_DETAIL.equals(api)) {
            return ReplyMessageResultVO.class;
        } else if (API_COMMENT_FEED.equals(api)) {
            return CommentFeedResultVO.class;
        } else if (API_GET_COMMUNITIES.equals(api)) {
            return CommunityResult.class;
        } else if (API_ADD_FRIEND.equals(api)) {
            // The add, delete, ignore and stranger-by-userid calls parse into the single-friend
            // FriendVO, not the FriendResultVO list wrapper.
            return FriendResultVO.FriendVO.class;
        } else if (API_MUTUAL_FRIEND.equals(api)) {
            return FriendResultVO.class;
        } else if (API_DELETE_FRIEND.equals(api)) {
            return FriendResultVO.FriendVO.class;
        } else if (API_IGNORE_FRIEND.equals(api)) {
            return FriendResultVO.FriendVO.class;
        } else if (API_GET_STRRANGER_BY_USERID.equals(api)) {
            return FriendResultVO.FriendVO.class;
        } else if (API_CHECK_LATEST_APP_INFO.equals(api)) {
            return NewVersionAppVO.class;
        } else if (API_GET_FRI_NETWORK_STANDARDS.equals(api)
                || API_GET_FRI_NETWORK_STATUS.equals(api)) {
            return FriendsNetworkStatusVO.class;
        }  else if (API_SEARCH_FRI_BY_KEYWORD.equals(api)) {
            return FriendResultVO.class;
        }  else if (API_LOGIN.equals(api)) {
            return UserInfoVO.class;
        } else if (API_GET_BLACK_LIST.equals(api)) {
            return BlackListResultVO.class;
        } else if (API_GET_USER_SINA_TOKEN.equals(api) ) {
            return UserSinaResultVO.SinaAccessTokenVO.class;
        }  else if (API_SYNC_USER_SINA_INFO.equals(api) ) {
            return UserSinaResultVO.class;
        } else if (API_GET_RECOMMEND_FRD.equals(api)) {
            return RecommendFrdResultVO.class;
        } else if (api.contains(API_CLUB_LIST)) {
            return ClubListVO.class;
        } else if (api.contains(API_CLUB_MEMBER_LIST)) {
            return ClubMemberListVO.class;
        } else if (API_COLLECT_MESSAGE.equals(api)) {
            return CollectMsgResult.class;
        } else if (API_GET_COLLECT_MESSAGES.equals(api)) {
            return CollectionMessagesForServer.class;
        } 
         else if (api.contains(API_CLUB_ACTIVITY_LIST)) {
            return ClubActivityListVO.class;
        } else if (api.contains(API_CLUB_NOTIFICATION_LIST)) {
            return ClubNoticeListVO.class;
        } else if (api.contains(API_CLUB_RECOMMENDCOVERS)) {
            return ClubRecommendCovers.class;
        }  else if (api.contains(API_CLUB_ALBUM_LIST)) {
            return ClubAlbumListVO.class;
        }  else if (api.contains(API_CLUB_MYPOST_LIST)) {
            return ClubMypostListVO.class;
        }  else if (api.contains(API_CLUB_DETAIL)) {
            return ClubDetailVO.class;
        } else if (api.contains(API_CLUB_ALBUM_DETAIL)) {
            return AlbumDetailVO.class;
        } else if (api.contains(API_CLUB_ALBUM_COMMENTS_LIST)) {
            return AlbumCommentsListVO.class;
        }
        else if (api.contains("getActivity")) {
            return CommunityEventResultVO.class;
        } else if (API_SYNC_FRIENDS.equals(api)) {
            return SyncFriendsResultVO.class;
        } else if (API_GET_STRANGERS.equals(api)) {
            return StrangersResultVO.class;
        }
        // For example, "logout" or "deleteFeed" reach this fallback and parse only the common
        // ResponseResult fields.
        return ResponseResult.class;
    }
}
