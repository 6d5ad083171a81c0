/*
 * A debug screen that lays out a single row of test buttons and runs one chat or club action per
 * tap, writing each result into a scrolling on-screen log. onItemClick routes taps by grid
 * position, either to the ClubCase helper or to local methods that call
 * WhisperDataPrivoder.executeNetworkApi with a fixed path and hard-coded ids. Each
 * ResponseListener casts the response to the value-object type for its path. Some listeners upsert
 * Club or ClubMessage rows through DbService, and every listener hands text to printLog. In
 * onCreate the activity also registers itself for single-chat, club and receipt events, which
 * reach the same log.
 */
package com.alrerex.mobile.test;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.alrerex.mobile.Application;
import com.alrerex.mobile.R;
import com.alrerex.mobile.activity.LxBaseActivity;
import com.alrerex.mobile.activity.StartupActivity;
import com.alrerex.mobile.dataprovider.WhisperDataPrivoder;
import com.alrerex.mobile.dataprovider.db.Club;
import com.alrerex.mobile.dataprovider.db.ClubDao;
import com.alrerex.mobile.dataprovider.db.ClubMessage;
import com.alrerex.mobile.dataprovider.db.DbService;
import com.alrerex.mobile.dataprovider.entity.AlbumCommentsListVO;
import com.alrerex.mobile.dataprovider.entity.AlbumDetailVO;
import com.alrerex.mobile.dataprovider.entity.ClubActivityListVO;
import com.alrerex.mobile.dataprovider.entity.ClubAlbumListVO;
import com.alrerex.mobile.dataprovider.entity.ClubDetailVO;
import com.alrerex.mobile.dataprovider.entity.ClubItem;
import com.alrerex.mobile.dataprovider.entity.ClubListVO;
import com.alrerex.mobile.dataprovider.entity.ClubMemberListVO;
import com.alrerex.mobile.dataprovider.entity.ClubMypostListVO;
import com.alrerex.mobile.dataprovider.entity.ClubNoticeListVO;
import com.alrerex.mobile.dataprovider.entity.ClubRecommendCovers;
import com.alrerex.mobile.dataprovider.entity.Conversation;
import com.alrerex.mobile.dataprovider.entity.Cover;
import com.alrerex.mobile.dataprovider.entity.MsgType;
import com.alrerex.mobile.dataprovider.entity.NormalClubMessageVO;
import com.alrerex.mobile.dataprovider.entity.RequestParams;
import com.alrerex.mobile.dataprovider.entity.ResponseResult;
import com.alrerex.mobile.dataprovider.network.ResponseListener;
import com.alrerex.mobile.dataprovider.xmpp.android.OnMessageChangedListener;
import com.alrerex.mobile.dataprovider.xmpp.android.VICMessageUtil;
import com.alrerex.mobile.dataprovider.xmpp.android.VICReceiptManager;
import com.alrerex.mobile.dataprovider.xmpp.android.VICSingleChatManager;
import com.alrerex.mobile.dataprovider.xmpp.club.ClubMessageUtil;
import com.alrerex.mobile.dataprovider.xmpp.club.OnClubMessageChangedListener;
import com.alrerex.mobile.dataprovider.xmpp.club.VICClubChatManager;
import com.alrerex.mobile.util.UserInfoUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.greenrobot.dao.query.QueryBuilder;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import roboguice.inject.InjectView;

/**
 * Implements the grid click callback and both message listener interfaces, so one instance serves
 * as the menu handler and as the receiver of pushed messages and receipts.
 */
public class ClubTestMain extends LxBaseActivity implements AdapterView.OnItemClickListener,OnClubMessageChangedListener,OnMessageChangedListener{

    /**
     * Filled in by view injection from the test_xmpp_main layout; onCreate uses them only after
     * setContentView has run.
     */
    @InjectView(R.id.GridView1) private GridView GridView;
    @InjectView(R.id.log) private TextView log;
    @InjectView(R.id.scrollview) private ScrollView scrollView;

    /**
     * onItemClick maps labels to actions only by array index, so inserting or reordering an entry
     * moves every later action under the wrong label. The array length also sets the grid's column
     * count.
     */
    private static String[] MENU_LIST = { "登录","创建群", "单聊消息", "解散群", 
        "纯文字","@+文字","纯@","添加评论","添加赞",
        "群列表", "群成员","群消息","个人通知列表","群相册","个人分享列表","群详情","cover list","相片详情","相片评论列表","设置响铃","清除数据"
    };
    /**
     * printLog uses this from whatever thread delivers a callback. SimpleDateFormat keeps mutable
     * state while formatting, so every use locks on this instance.
     */
    private static final SimpleDateFormat FORMAT = new SimpleDateFormat("HH:mm:ss", Locale.CHINA);

    /**
     * Handles the taps at positions 0, 1 and 3 to 8; created in onCreate with this activity.
     */
    ClubCase clubCase;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.test_xmpp_main);
        // One column per label keeps every button on a single row.
        setWidth(MENU_LIST.length);
        GridView.setAdapter(new ArrayAdapter(this, R.layout.test_item,MENU_LIST));
        GridView.setOnItemClickListener(this);
        
        // Registering with all three managers routes single-chat messages, club messages and
        // delivery receipts into printLog through the callbacks below.
        VICSingleChatManager.addMessagedListener(this);
        VICClubChatManager.addMessagedListener(this);
        VICReceiptManager.addMessageReceiptListener(this);
        
        clubCase = new ClubCase(this);
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        VICClubChatManager.removeMessagedListener(this);
    }
    
    /**
     * Sets the column count to coloumnNum and gives the containing LinearLayout a fixed width of
     * 200 per column. With the 21 menu labels the row is 21 * 200 = 4200 wide.
     */
    private void setWidth(int coloumnNum){
        GridView.setNumColumns(coloumnNum);
        LinearLayout ll_gridetableLayout = (LinearLayout) findViewById(R.id.linearLayout_gridtableLayout);
        // LayoutParams sizes are raw pixels, not density-independent units, so the width of a
        // button depends on screen density.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(coloumnNum * 200, FrameLayout.LayoutParams.MATCH_PARENT);
        ll_gridetableLayout.setLayoutParams(params);
    }
    
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Position 2 has no case, so tapping that label does nothing. Positions 9 to 19 call the
        // REST helpers in this class, and 20 clears local data.
        switch (position) {
            case 0 :
                clubCase.login();
                break;        
            case 1 :
                clubCase.createClub();
                break;
            case 3 :
                clubCase.dismissClub();
                break;
            case 4 :
                clubCase.text();
                break;
            case 5 :
                clubCase.followText();
                break;
            case 6 :
                clubCase.follow();
                break;
            case 7 :
                clubCase.addComment();
                break;
            case 8 :
                clubCase.addPraise();
                break;
            case 9 :
                clubList();
                break;
            case 10 :
                clubMember();
                break;
            case 11 :
                clubActivity();
                break;
            case 12 :
                clubNotificationList();
                break;
            case 13 :
                clubAlbumList();
                break;
            case 14 :
                clubMypostList();
                break;
            case 15 :
                clubDetail();
                break;
            case 16 :
            	recommendCovers();
                break;
            case 17 :
            	clubAlbumDetail();
                break;
            case 18 :
            	clubAlbumCommentsList();
                break;
            case 19 :
            	clubMemberIsPush();
                break;
            case 20 :
                // Asks DbService to clear its tables, so clubs and messages stored by the other
                // actions must be fetched again before they reappear.
                DbService.getInstance().clearAllTable();
                break;
        }
    }
    
    /**
     * Takes a View so it can serve as a click handler; opens StartupActivity on top of this test
     * screen.
     */
    public void lunchApp(View v){
        Intent intent = new Intent(this, StartupActivity.class);
        startActivity(intent);
    }
    
    /**
     * Empties the log and scrolls back to its top.
     */
    public void clear(View v){
        log.setText("");
        scrollView.fullScroll(ScrollView.FOCUS_UP);
    }
    /**
     * Shows a fixed remote image in the clicked view through the shared ImageLoader; the cast
     * requires that this handler is attached to an ImageView.
     */
    public void loadPic(View v){
        ImageView button = (ImageView)v;
        String uri = "http://file.nextweektv.com/2013-03-02/CCTV9_huanyushiye860.jpg";
        ImageLoader.getInstance().displayImage(uri, button);
    }
    
    /**
     * Builds an outgoing text item that is already marked read, with a fresh package id from
     * VICMessageUtil and the current time in milliseconds as a string. Room, recipient and
     * conversation ids are fixed, and the sender id and name come from UserInfoUtil.
     */
    private Conversation.MsgItem createTextMessage(String text){
        Conversation.MsgItem item = new Conversation.MsgItem();
        item.setPackageId(VICMessageUtil.nextPackageId());
        item.setContent(text);
        item.setRead(true);
        item.setSentState(2);
        item.setRoomId("0");
        item.setRoomName("0");
        item.setDate(String.valueOf(System.currentTimeMillis()));
        item.setType(MsgType.TEXT);
        item.setUserId(UserInfoUtil.getUserId(Application.getContext()));
        String username = UserInfoUtil.getUserName(Application.getContext());
        // A null user name is stored as an empty string, so the item never carries null in that
        // field.
        if(username == null){
            username = "";
        }
        item.setUserName(username);
        item.setRecipienttUId("10000");
        item.setConversionId(20000L);
        return item;
    }
    
    /**
     * Callable from any thread. The timestamp is taken on the caller's thread, so it reflects when
     * the event arrived. The TextView update is posted to the UI thread because views may only be
     * touched there.
     */
    private void printLog(final String message){
        final String time;
        synchronized (FORMAT) {
            time = FORMAT.format(Calendar.getInstance().getTime());
        }
        runOnUiThread(new Runnable() {
            public void run() {
                log.append(time +" 接收到包："+ message+"\n");
                // Scrolling after each append keeps the newest line in view.
                scrollView.fullScroll(ScrollView.FOCUS_DOWN);
            }
        });
    }
    @Override
    public void onNewIncomingMessage(ClubMessage msgitem) {
        printLog("onNewIncomingMessage-->"+msgitem);
    }
    @Override
    public void onClubDataChanged() {
        
    }
    @Override
    public void onNewIncomingMessage(Conversation.MsgItem msgitem) {
        printLog("onNewIncomingMessage-->"+msgitem);
    }
    @Override
    public void onMessageReadStatusChanged(List<String> packageId, boolean isRead) {
        printLog("onMessageReadStatusChanged-->"+packageId + ",isRead-->"+isRead );
    }
    @Override
    public void onMessageReceipt(String msgId, boolean isSuccess) {
        printLog("onMessageReceipt-->"+msgId+",isSuccess-->"+isSuccess);
    }
    
      
    /**
     * Fetches the club list and upserts each entry into the local Club table, keyed by the server
     * id stored in HostId.
     */
    private void clubList(){
        RequestParams requestParams = new RequestParams(this);
        WhisperDataPrivoder.executeNetworkApi("/rest/2.0/club/list", requestParams, new ResponseListener() {
            @Override
            public void onResponse(ResponseResult response) {
                DbService dbService = DbService.getInstance();
            	// The cast depends on the network layer producing a ClubListVO for this path; any
            	// other response type throws ClassCastException here.
            	ClubListVO clubListVO = (ClubListVO)response;
        		List<ClubItem> clubListItems = clubListVO.data;
            	// A null data list leaves the table untouched and logs nothing.
            	if(clubListItems != null){
            	    for (ClubItem clubItem : clubListItems) {
            	        QueryBuilder<Club> queryBuilder = dbService.getClubDao().queryBuilder();
                        // unique() returns null when no row matches, and that marks the club as
                        // new. If more than one row has the same HostId, greenDAO throws instead.
                        Club club = queryBuilder.where(ClubDao.Properties.HostId.eq(clubItem.getId())).unique();
                        boolean isNew = false;
                        if(club == null){
                            club = new Club();
                            isNew = true;
                        }
                        club.setCoverBig(clubItem.getCoverBig());
                        club.setCoverMiddle(clubItem.getCoverMiddle());
                        club.setCoverSmaill(clubItem.getCoverSmall());
                        club.setHostName(clubItem.getName());
                        // Keeps only the part before the first '@', so "abc@host" becomes "abc"; a
                        // value with no '@' is kept whole.
                        String hostjid = clubItem.getHostId().split("@")[0];
                        club.setHostJID(hostjid);
                        // The server id must be a numeric string, because Integer.valueOf throws
                        // NumberFormatException otherwise; "344", for example, is stored as 344.
                        club.setHostId(Integer.valueOf(clubItem.getId()));
                        club.setShaPassword(clubItem.getShaPassword());
                        club.setMemberCount(clubItem.getMemberCount());
                        club.setUpdateTime(clubItem.getLastActivityTime());
                        club.setPermitInviteMember(clubItem.getAllowInvite());
                        
                        // New rows go through saveChat, while existing rows are updated directly
                        // through the DAO, so a matched row keeps its local key.
                        if(isNew){
                            dbService.saveChat(club);
                        }else{
                            dbService.getClubDao().update(club);
                        }
                        printLog("onResponse-->"+club.toString());
        	        }
            	}
            }

            @Override
            public void onFailure(int errorStatus, String msg) {
                printLog("onFailure-->"+msg);
            }
        });    	
    }
    
    /**
     * Fetches the members of club 344, derives the creator from the list, and refreshes the stored
     * club through ClubMessageUtil before logging each member.
     */
    public void clubMember(){
    	RequestParams requestParams = new RequestParams(this);
    	WhisperDataPrivoder.executeNetworkApi("/rest/2.0/club/member/list?clubId=344", requestParams, new ResponseListener() {
            @Override
            public void onResponse(ResponseResult response) {
                DbService dbService = DbService.getInstance();
            	ClubMemberListVO clubListVO = (ClubMemberListVO)response;
        		List<ClubMemberListVO.MemberItem> clubListItems = clubListVO.data;
        		
        		String creator = ClubMessageUtil.getOwnerByList(clubListItems);
        		// Looked up before the list is checked. If club 344 is not stored locally, nothing
        		// is saved, but the members are still logged.
        		Club club = ClubMessageUtil.getClub("344");
        		if(clubListItems != null){
    	    		if(club != null){
        	    		// The club is updated and saved only when both the member list and the
        	    		// local club exist.
        	    		ClubMessageUtil.updateUserAndCount(club,creator);
    	                dbService.saveChat(club);
    	    		}
            		for (ClubMemberListVO.MemberItem clubItem : clubListItems) {
            		    printLog("onResponse-->"+clubItem.toString());
            		}
            	}
            }

            @Override
            public void onFailure(int errorStatus, String msg) {
                printLog("onFailure-->"+msg);
            }
        });    	
    }
    
    /**
     * Fetches the activities of club 352 and logs each one. The per-item lookup of the stored club
     * only reads its id and changes nothing.
     */
    public void clubActivity(){
        final DbService dbService = DbService.getInstance();
    	RequestParams requestParams = new RequestParams(this);
    	WhisperDataPrivoder.executeNetworkApi("/rest/2.0/club/activity/list?clubId=352", requestParams, new ResponseListener() {
            @Override
            public void onResponse(ResponseResult response) {
            	ClubActivityListVO clubListVO = (ClubActivityListVO)response;
        		List<ClubActivityListVO.ClubActivityItem> clubListItems = clubListVO.data;
            	if(clubListItems != null){
            		for (ClubActivityListVO.ClubActivityItem clubItem : clubListItems) {
            	        QueryBuilder<Club> queryBuilder = dbService.getClubDao().queryBuilder();
                        // Runs the same query on every iteration, since it depends only on the
                        // fixed club id.
                        Club club = queryBuilder.where(ClubDao.Properties.HostId.eq("352")).unique();
                        if(club != null){
                            club.getId();
                        }
            		    printLog("onResponse-->"+clubItem.toString());
            		}
            	}
            }

            @Override
            public void onFailure(int errorStatus, String msg) {
                printLog("onFailure-->"+msg);
            }
        });    	
    }
    
    /**
     * Fetches club notifications and turns each one into a stored ClubMessage with action
     * "notification" linked to its Club. Either record is created when no match is found.
     */
    public void clubNotificationList(){
        final DbService dbService = DbService.getInstance();
    	RequestParams requestParams = new RequestParams(this);
    	WhisperDataPrivoder.executeNetworkApi("/rest/2.0/club/notification/list", requestParams, new ResponseListener() {
            @Override
            public void onResponse(ResponseResult response) {
            	ClubNoticeListVO clubListVO = (ClubNoticeListVO)response;
        		List<ClubNoticeListVO.ClubNoticeItem> clubListItems = clubListVO.data;
            	if(clubListItems != null){
            		for (ClubNoticeListVO.ClubNoticeItem clubItem : clubListItems) {
            	        // The notice body is JSON. When ClubMessageUtil returns null instead of a
            	        // NormalClubMessageVO, the notice is skipped without logging.
            	        NormalClubMessageVO normalClubMessageVO = (NormalClubMessageVO) ClubMessageUtil.transformJson2Vo(clubItem.body, NormalClubMessageVO.class);
            	            if(normalClubMessageVO != null){
            	                String messageId = normalClubMessageVO.getMessageId();
            	                String time = normalClubMessageVO.getTime();
            	                String type = clubItem.type;
            	                // The sender jid is cut at '@' in the same way as club host ids.
            	                String fromjid = normalClubMessageVO.getFromjid().split("@")[0];
            	                Long activityId = clubItem.activityId;
            	                String clubId = clubItem.clubId;
            	
                	            // The lookup key is the message id, the notice type and the
                	            // "notification" action. A match is updated in place; otherwise a
                	            // new message starts with the notice time as its creation time.
                	            ClubMessage clubMessage = ClubMessageUtil.getClubMessage(messageId, type, "notification");
                	            Club club = null;
                	            if(clubMessage == null){
                	                clubMessage = new ClubMessage();
                	                clubMessage.setMessageId(messageId);
                	                clubMessage.setCreateTime(time);
                	            }else{
                	                // A known message reuses its linked club, which is re-pointed
                	                // to the notice's club id when that id is non-empty.
                	                club = clubMessage.getClub();
                	                if(!TextUtils.isEmpty(clubId)){
                	                    club.setHostId(Integer.valueOf(clubId));
                	                }
                	            }
                	            // The sender and author fields are overwritten only when the
                	            // trimmed jid is non-empty.
                	            if(!TextUtils.isEmpty(fromjid)){
                	                clubMessage.setFromjid(fromjid);
                	                clubMessage.setAuthorId(fromjid);
                	            }
                	            clubMessage.setAction("notification");
                	            clubMessage.setIsSend("1");
                	            clubMessage.setType(type);
                                clubMessage.setUpdateTime(time);
                	            if(activityId != null){
                	                clubMessage.setActivityId(activityId);
                	            }
                    
                            // Clubs are resolved in this order: the message's own club, then the
                            // stored club for clubId, then a new club created with the notice
                            // time. For example, a first notice for club "352" with no stored club
                            // creates a club whose HostId is 352.
                            if(club == null && ! TextUtils.isEmpty(clubId)){
                                club = ClubMessageUtil.getClub(clubId);
                                }
                	        if(club == null){
                	            club = new Club();
                	            club.setCreateTime(time);
                	            if(!TextUtils.isEmpty(clubId)){
                                    club.setHostId(Integer.valueOf(clubId));
                                }
                	        }
                	        // Name, closed flag, small cover and both times are set from the
                	        // current notice each time, overwriting stored values.
                	        club.setHostName(clubItem.name);
                	        club.setIsClosed(clubItem.isClosed);
                	        club.setCoverSmaill(clubItem.coverSmall);
                	        club.setUpdateTime(time);
                	        club.setModtifyTime(time);

                            // A dismiss or kick notice marks the club closed whatever isClosed the
                            // server sent. type must be non-null here, since equals is called on
                            // it.
                            if (type.equals("dismiss") || type.equals("kick")){
                                club.setIsClosed("1");
                            }
                        	        
                            // The club is saved before it is attached, so the message is stored
                            // with a persisted club reference.
                            dbService.saveChat(club);
                            clubMessage.setClub(club);
                	            dbService.saveMessage(clubMessage);
                	            printLog("onResponse-->"+clubItem.toString());
            	        
            	            }
                        }
                    }
            }

            @Override
            public void onFailure(int errorStatus, String msg) {
                printLog("onFailure-->"+msg);
            }
        });    	
    }
    
    /**
     * Fetches the albums of club 352 and only logs them; nothing is stored.
     */
    public void clubAlbumList(){
        DbService.getInstance();
    	RequestParams requestParams = new RequestParams(this);
    	WhisperDataPrivoder.executeNetworkApi("/rest/2.0/club/album/list?clubId=352", requestParams, new ResponseListener() {
            @Override
            public void onResponse(ResponseResult response) {
            	ClubAlbumListVO clubListVO = (ClubAlbumListVO)response;
        		List<ClubAlbumListVO.ClubAlbumItem> clubListItems = clubListVO.data;
            	if(clubListItems != null){
            		for (ClubAlbumListVO.ClubAlbumItem clubItem : clubListItems) {
            		    printLog("onResponse-->"+clubItem.toString());

            		}
            	}
            }

            @Override
            public void onFailure(int errorStatus, String msg) {
                printLog("onFailure-->"+msg);
            }
        });    	
    }

    /**
     * Fetches the mypost list and logs each item without storing anything.
     */
    public void clubMypostList(){
        DbService.getInstance();
    	RequestParams requestParams = new RequestParams(this);
    	WhisperDataPrivoder.executeNetworkApi("/rest/2.0/club/mypost/list", requestParams, new ResponseListener() {
            @Override
            public void onResponse(ResponseResult response) {
            	ClubMypostListVO clubListVO = (ClubMypostListVO)response;
        		List<ClubMypostListVO.ClubMypostItem> clubListItems = clubListVO.data;
            	if(clubListItems != null){
            		for (ClubMypostListVO.ClubMypostItem clubItem : clubListItems) {
            		    printLog("onResponse-->"+clubItem.toString());
            		}
            	}
            }

            @Override
            public void onFailure(int errorStatus, String msg) {
                printLog("onFailure-->"+msg);
            }
        });    	
    }
    
    /**
     * Fetches the details of club 352 and upserts the club with the same field mapping and
     * insert-or-update rule as clubList.
     */
    public void clubDetail(){
        final DbService dbService = DbService.getInstance();
    	RequestParams requestParams = new RequestParams(this);
    	WhisperDataPrivoder.executeNetworkApi("/rest/2.0/club/detail?clubId=352", requestParams, new ResponseListener() {
            @Override
            public void onResponse(ResponseResult response) {
            	ClubDetailVO clubListVO = (ClubDetailVO)response;
        		ClubItem clubItem = clubListVO.data;
            	// A null data object means nothing is stored or logged.
            	if(clubItem != null){
            	    QueryBuilder<Club> queryBuilder = dbService.getClubDao().queryBuilder();
                    Club club = queryBuilder.where(ClubDao.Properties.HostId.eq(clubItem.getId())).unique();
                    boolean isNew = false;
                    if(club == null){
                        club = new Club();
                        isNew = true;
                    }
            	    club.setCoverBig(clubItem.getCoverBig());
                    club.setCoverMiddle(clubItem.getCoverMiddle());
                    club.setCoverSmaill(clubItem.getCoverSmall());
                    club.setHostName(clubItem.getName());
                    String hostjid = clubItem.getHostId().split("@")[0];
                    club.setHostJID(hostjid);
                    club.setHostId(Integer.valueOf(clubItem.getId()));
                    club.setShaPassword(clubItem.getShaPassword());
                    club.setMemberCount(clubItem.getMemberCount());
                    club.setUpdateTime(clubItem.getLastActivityTime());
                    club.setPermitInviteMember(clubItem.getAllowInvite());
                    
                    if(isNew){
                        dbService.saveChat(club);
                    }else{
                        dbService.getClubDao().update(club);
                    }
            	            		    
            		    // Logs the server item, not the stored row.
            		    printLog("onResponse-->"+clubItem);
            	}            
            }

            @Override
            public void onFailure(int errorStatus, String msg) {
                printLog("onFailure-->"+msg);
            }
        });    	
    }
    
    /**
     * Fetches recommended covers, which arrive in items rather than data, and only logs them.
     */
    public void recommendCovers(){
        DbService.getInstance();
    	RequestParams requestParams = new RequestParams(this);
    	WhisperDataPrivoder.executeNetworkApi("/rest/2.0/club/recommendCovers", requestParams, new ResponseListener() {
            @Override
            public void onResponse(ResponseResult response) {
            	ClubRecommendCovers clubListVO = (ClubRecommendCovers)response;
            	List<Cover>  data = clubListVO.items;
            	if(data != null){
            	    for (Cover clubItem : data) {
                        printLog("onResponse-->"+clubItem.toString());
                    }
            	}            
            }

            @Override
            public void onFailure(int errorStatus, String msg) {
                printLog("onFailure-->"+msg);
            }
        });    	
    }
    
    /**
     * The club id is appended to the query string, and the album detail is logged only when data
     * is present.
     */
    public void clubAlbumDetail(){
        final String clubId = "489";
        RequestParams requestParams = new RequestParams(this);
        WhisperDataPrivoder.executeNetworkApi("/rest/2.0/club/album/detail?clubId="+clubId, requestParams, new ResponseListener() {
            @Override
            public void onResponse(ResponseResult response) {
            	AlbumDetailVO clubListVO = (AlbumDetailVO)response;
            	AlbumDetailVO.AlbumDetailItem data = clubListVO.data;
            	if(data != null){
                    printLog("onResponse-->"+data.toString());
            	}            
            }

            @Override
            public void onFailure(int errorStatus, String msg) {
                printLog("onFailure-->"+msg);
            }
        });    	
    }
    
    /**
     * Builds the query from three fixed values, giving
     * "...list?activityId=2977&sinceId=0&pageSize=10"; any new value is concatenated into the path
     * as is.
     */
    public void clubAlbumCommentsList(){
        final String activityId = "2977";
        final String sinceId = "0";
        final String pageSize = "10";
        RequestParams requestParams = new RequestParams(this);
        WhisperDataPrivoder.executeNetworkApi("/rest/2.0/club/album/comments/list?activityId="+activityId+"&sinceId="+sinceId+"&pageSize="+pageSize, requestParams, new ResponseListener() {
            @Override
            public void onResponse(ResponseResult response) {
            	AlbumCommentsListVO clubListVO = (AlbumCommentsListVO)response;
            	List<AlbumCommentsListVO.AlbumCommentItem> data = clubListVO.data;
            	if(data != null){
                    // Logs the whole list on one line through its toString.
                    printLog("onResponse-->"+data.toString());
            	}            
            }

            @Override
            public void onFailure(int errorStatus, String msg) {
                printLog("onFailure-->"+msg);
            }
        });    	
    }
    
    /**
     * Sends the push setting for club 625 as the JSON body {"isPush":1,"clubId":625} under the
     * "post-json-data" parameter rather than in the query string.
     */
    public void clubMemberIsPush(){
        JsonObject jobj = new JsonObject();
        Long clubId = 625L;
        Integer isPush = 1;
        jobj.addProperty("isPush", isPush);
        jobj.addProperty("clubId", clubId);
        RequestParams params = new RequestParams(this);
        // The JsonObject passes through ClubMessageUtil.transformJson2Json before it is put into
        // the params.
        params.put("post-json-data", ClubMessageUtil.transformJson2Json(jobj));
    	WhisperDataPrivoder.executeNetworkApi("/rest/2.0/club/member/isPush", params, new ResponseListener() {
            @Override
            public void onResponse(ResponseResult response) {
                // The response is read as a comments list and logged only when its data is
                // present.
                AlbumCommentsListVO clubListVO = (AlbumCommentsListVO)response;
                List<AlbumCommentsListVO.AlbumCommentItem> data = clubListVO.data;
                if(data != null){
                    printLog("onResponse-->"+data.toString());
                }
            }

            @Override
            public void onFailure(int errorStatus, String msg) {
                printLog("onFailure-->"+msg);
            }
        });    	
    }

}
