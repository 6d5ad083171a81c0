/*
 * Builds club protocol messages of each kind by hand and sends them through
 * ClubMessageUtil.sendMessage, one method per kind. Every message carries the header "club", an
 * action naming its category (sysmsg, msg, comment or praise) and a type naming the operation.
 * Most also name a club id and put sender, target and payload fields in a typed body. The methods
 * share only the Context given to the constructor. login can be called first to push the stored
 * account settings back through UserInfoUtil.
 */
package com.alrerex.mobile.test;

import android.content.Context;

import com.alrerex.mobile.dataprovider.entity.Cover;
import com.alrerex.mobile.dataprovider.entity.MClubContent;
import com.alrerex.mobile.dataprovider.entity.MComment;
import com.alrerex.mobile.dataprovider.entity.MGeneralMessage;
import com.alrerex.mobile.dataprovider.entity.MPraise;
import com.alrerex.mobile.dataprovider.entity.MSystemMessage;
import com.alrerex.mobile.dataprovider.xmpp.club.ClubMessageUtil;
import com.alrerex.mobile.util.UserInfoUtil;

public class ClubCase {
	private static final String Message_Type_Notification = "notification";
	/**
	 * Values for content.action; each pairs with one body class here: MSystemMessage for sysmsg,
	 * MGeneralMessage for msg, MComment for comment and MPraise for praise.
	 */
	private static final String Message_Type_Sysmsg = "sysmsg";
	private static final String Message_Type_Msg = "msg";
	private static final String Message_Type_Comment = "comment";
	private static final String Message_Type_Praise = "praise";
	private static final String CLUB_HEADER = "club";
	private Context context;

	public ClubCase(Context context) {
		this.context = context;
	}
	
	/**
	 * Reads the saved user id, password and SIP domain and writes each one straight back, then
	 * calls updataXmppAcount with true.
	 */
	public void login(){
		UserInfoUtil.setUserId(context, UserInfoUtil.getUserId(context));
		UserInfoUtil.setUserPassword(UserInfoUtil.getPassword(context), context);
		UserInfoUtil.setSipDomain(UserInfoUtil.getSipDomain(context), context);
		UserInfoUtil.updataXmppAcount(context, true);
	}
	
	/**
	 * The only sysmsg here with no clubId. The body carries power "1", empty cover URLs and a name
	 * passed through encode before sending.
	 */
	public void createClub(){
		MClubContent<MSystemMessage> content = new MClubContent<MSystemMessage>();
		content.header = CLUB_HEADER;
		content.action = Message_Type_Sysmsg;
		content.type = "create";
		
		MSystemMessage bodyMessage = new MSystemMessage();
		bodyMessage.fromjid = "100000000000001@xmpp.example";
		bodyMessage.tojid = "100000000000002@xmpp.example";
		bodyMessage.power = "1";
		bodyMessage.content = ClubMessageUtil.encode("邻讯测试群");
		Cover cover = new Cover();
		cover.coverBig = "";
		cover.coverMiddle = "";
		cover.coverSmall = "";
		bodyMessage.cover = cover;
		
		
		content.body = bodyMessage;
		ClubMessageUtil.sendMessage(content, context, false);
	}
	
	/**
	 * Sends a quit for club 352 naming only the sender; quit below targets club 350 and also sets
	 * tojid.
	 */
	public void quite(){
			MClubContent<MSystemMessage> content = new MClubContent<MSystemMessage>();
			content.header = CLUB_HEADER;
			content.action = Message_Type_Sysmsg;
			content.type = "quit";
			content.clubId = "352";
			
			MSystemMessage bodyMessage = new MSystemMessage();
			bodyMessage.fromjid = "100000000000001@xmpp.example";
			content.body = bodyMessage;
			ClubMessageUtil.sendMessage(content, context, false);
	}
	
	public void dismissClub(){
		// Sends ten dismiss messages, one per club id: i runs 350, 349, down to 341 and stops
		// before 340, each id formed by i + "".
		for(int i =350; i > 340; i--){
			// A new content and body are built on each pass, so no send shares objects with an
			// earlier one.
			MClubContent<MSystemMessage> content = new MClubContent<MSystemMessage>();
			content.header = CLUB_HEADER;
			content.action = Message_Type_Sysmsg;
			content.type = "dismiss";
			content.clubId =  i + "";
			
			MSystemMessage bodyMessage = new MSystemMessage();
			bodyMessage.fromjid = "100000000000001@xmpp.example";
			content.body = bodyMessage;
			ClubMessageUtil.sendMessage(content, context, false);
		}
	}
	
	/**
	 * Invite, quit and kick all target club 350 with both fromjid and tojid set; they differ only
	 * in type.
	 */
	public void invite(){
		MClubContent<MSystemMessage> content = new MClubContent<MSystemMessage>();
		content.header = CLUB_HEADER;
		content.action = Message_Type_Sysmsg;
		content.type = "invite";
		content.clubId = "350";
		
		MSystemMessage bodyMessage = new MSystemMessage();
		bodyMessage.fromjid = "100000000000001@xmpp.example";
		bodyMessage.tojid = "100000000000002@xmpp.example";
		
		content.body = bodyMessage;
		ClubMessageUtil.sendMessage(content, context, false);
	}
	
	public void quit(){
		MClubContent<MSystemMessage> content = new MClubContent<MSystemMessage>();
		content.header = CLUB_HEADER;
		content.action = Message_Type_Sysmsg;
		content.type = "quit";
		content.clubId = "350";
		
		MSystemMessage bodyMessage = new MSystemMessage();
		bodyMessage.fromjid = "100000000000001@xmpp.example";
		bodyMessage.tojid = "100000000000002@xmpp.example";
		
		content.body = bodyMessage;
		ClubMessageUtil.sendMessage(content, context, false);
	}
	
	public void kick(){
		MClubContent<MSystemMessage> content = new MClubContent<MSystemMessage>();
		content.header = CLUB_HEADER;
		content.action = Message_Type_Sysmsg;
		content.type = "kick";
		content.clubId = "350";
		
		MSystemMessage bodyMessage = new MSystemMessage();
		bodyMessage.fromjid = "100000000000001@xmpp.example";
		bodyMessage.tojid = "100000000000002@xmpp.example";
		
		content.body = bodyMessage;
		ClubMessageUtil.sendMessage(content, context, false);
	}
	
	/**
	 * Subject and cover changes carry only the club id and a body holding fromjid.
	 */
	public void subject(){
		MClubContent<MSystemMessage> content = new MClubContent<MSystemMessage>();
		content.header = CLUB_HEADER;
		content.action = Message_Type_Sysmsg;
		content.type = "subject";
		content.clubId = "350";
		
		MSystemMessage bodyMessage = new MSystemMessage();
		bodyMessage.fromjid = "100000000000001@xmpp.example";
		
		content.body = bodyMessage;
		ClubMessageUtil.sendMessage(content, context, false);
	}
	public void cover(){
		MClubContent<MSystemMessage> content = new MClubContent<MSystemMessage>();
		content.header = CLUB_HEADER;
		content.action = Message_Type_Sysmsg;
		content.type = "cover";
		content.clubId = "350" ;
		
		MSystemMessage bodyMessage = new MSystemMessage();
		bodyMessage.fromjid = "100000000000001@xmpp.example";
		
		content.body = bodyMessage;
		ClubMessageUtil.sendMessage(content, context, false);
	}
	
	/**
	 * Sends power "0" here, where createClub sends "1".
	 */
	public void allowInvite(){
		MClubContent<MSystemMessage> content = new MClubContent<MSystemMessage>();
		content.header = CLUB_HEADER;
		content.action = Message_Type_Sysmsg;
		content.type = "allowInvite";
		content.clubId = "350" ;
		
		MSystemMessage bodyMessage = new MSystemMessage();
		bodyMessage.fromjid = "100000000000001@xmpp.example";
		bodyMessage.power = "0";
		content.body = bodyMessage;
		ClubMessageUtil.sendMessage(content, context, false);
	}
	
	/**
	 * The body carries an encoded greeting and a fixed time string alongside the sender.
	 */
	public void birthday(){
		MClubContent<MSystemMessage> content = new MClubContent<MSystemMessage>();
		content.header = CLUB_HEADER;
		content.action = Message_Type_Sysmsg;
		content.type = "birthday";
		content.clubId = "350" ;
		
		MSystemMessage bodyMessage = new MSystemMessage();
		bodyMessage.fromjid = "100000000000001@xmpp.example";
		bodyMessage.content = ClubMessageUtil.encode("过生日啦");
		bodyMessage.time = "1986-05-12";
		
		content.body = bodyMessage;
		ClubMessageUtil.sendMessage(content, context, false);
	}
	
	/**
	 * A msg of type text with isNotice and allowComment both "1" and encoded content; image and
	 * audio send both flags as "0" and no content.
	 */
	public void text(){
		MClubContent<MGeneralMessage> content = new MClubContent<MGeneralMessage>();
		content.header = CLUB_HEADER;
		content.action = Message_Type_Msg;
		content.type = "text";
		content.clubId = "350" ;
		
		MGeneralMessage bodyMessage = new MGeneralMessage();
		bodyMessage.fromjid = "100000000000001@xmpp.example";
		bodyMessage.isNotice = "1";
		bodyMessage.allowComment = "1";
		bodyMessage.content = ClubMessageUtil.encode("開始群聊啦");
		
		content.body = bodyMessage;
		ClubMessageUtil.sendMessage(content, context, false);
	}
	
public void image(){
		
	MClubContent<MGeneralMessage> content = new MClubContent<MGeneralMessage>();
	content.header = CLUB_HEADER;
	content.action = Message_Type_Msg;
	content.type = "image";
	content.clubId = "350" ;
	
	MGeneralMessage bodyMessage = new MGeneralMessage();
	bodyMessage.fromjid = "100000000000001@xmpp.example";
	bodyMessage.isNotice = "0";
	bodyMessage.allowComment = "0";
	
	content.body = bodyMessage;
	ClubMessageUtil.sendMessage(content, context, false);
		
	}

	public void audio(){
	MClubContent<MGeneralMessage> content = new MClubContent<MGeneralMessage>();
	content.header = CLUB_HEADER;
	content.action = Message_Type_Msg;
	content.type = "audio";
	content.clubId = "350" ;
	
	MGeneralMessage bodyMessage = new MGeneralMessage();
	bodyMessage.fromjid = "100000000000001@xmpp.example";
	bodyMessage.isNotice = "0";
	bodyMessage.allowComment = "0";
	
	content.body = bodyMessage;

	ClubMessageUtil.sendMessage(content, context, false);
		
	}
	/**
	 * Same type "text" as text(), but with call set to a second jid; followText adds encoded
	 * content, while follow sends none.
	 */
	public void followText(){
		MClubContent<MGeneralMessage> content = new MClubContent<MGeneralMessage>();
		content.header = CLUB_HEADER;
		content.action = Message_Type_Msg;
		content.type = "text";
		content.clubId = "350" ;
		
		MGeneralMessage bodyMessage = new MGeneralMessage();
		bodyMessage.fromjid = "100000000000001@xmpp.example";
		bodyMessage.call = "100000000000002@xmpp.example";
		bodyMessage.content = ClubMessageUtil.encode("@ + 文字");
		bodyMessage.isNotice = "0";
		bodyMessage.allowComment = "0";

		content.body = bodyMessage;
		ClubMessageUtil.sendMessage(content, context, false);
		
		}
	
	public void follow(){
		MClubContent<MGeneralMessage> content = new MClubContent<MGeneralMessage>();
		content.header = CLUB_HEADER;
		content.action = Message_Type_Msg;
		content.type = "text";
		content.clubId = "350" ;
		
		MGeneralMessage bodyMessage = new MGeneralMessage();
		bodyMessage.fromjid = "100000000000001@xmpp.example";
		bodyMessage.isNotice = "0";
		bodyMessage.allowComment = "0";
		bodyMessage.call = "100000000000002@xmpp.example";
		
		
		content.body = bodyMessage;
		ClubMessageUtil.sendMessage(content, context, false);
		
		}
	
	/**
	 * Comment and praise set activityId on the content as a long. Here the comment body repeats
	 * 2047 as a string commentId and targets club 364.
	 */
	public void addComment(){
		MClubContent<MComment> content = new MClubContent<MComment>();
		content.header = CLUB_HEADER;
		content.action = Message_Type_Comment;
		content.type = "addComment";
		content.clubId = "364" ;
		content.activityId = 2047L;
		MComment bodyMessage = new MComment();
		bodyMessage.commentId = "2047";
		bodyMessage.fromjid ="100000000000001@xmpp.example";
		bodyMessage.content = ClubMessageUtil.encode("评论一下");
		bodyMessage.call ="100000000000002@xmpp.example";

		content.body = bodyMessage;
		ClubMessageUtil.sendMessage(content, context, false);
				
		}
	
	/**
	 * Praise goes to club 350 with activityId 2074, and its body holds only fromjid.
	 */
	public void addPraise(){
		MClubContent<MPraise> content = new MClubContent<MPraise>();
		content.header = CLUB_HEADER;
		content.action = Message_Type_Praise;
		content.type = "addPraise";
		content.clubId = "350" ;
		content.activityId = 2074L;
				
		MPraise bodyMessage = new MPraise();
		bodyMessage.fromjid ="100000000000001@xmpp.example";

		content.body = bodyMessage;
		ClubMessageUtil.sendMessage(content, context, false);
				
		}

}
