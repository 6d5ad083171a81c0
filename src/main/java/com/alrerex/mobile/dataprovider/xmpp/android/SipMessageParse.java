/*
 * Turns a received Linphone chat message, whose text is JSON, into a Message and passes it to
 * MessageParseManager. The "etype" field picks the path: groupchat goes to
 * convertGroupChatMessage, and any other value goes to convertChatMessage. Both set From to the
 * sender without its "sip:" scheme and To to the current user's "userId@sipDomain" from
 * getMySipUri. Any parse failure is printed and yields null, and processMessage drops null
 * results.
 */
package com.alrerex.mobile.dataprovider.xmpp.android;

import android.text.TextUtils;

import com.alrerex.mobile.Application;
import com.alrerex.mobile.dataprovider.xmpp.Message;
import com.alrerex.mobile.util.UserInfoUtil;

import java.util.Calendar;

import org.json.JSONObject;
import org.linphone.core.LinphoneChatMessage;

/**
 * Sip消息转换成XMPP Message
 *
 */
public class SipMessageParse {
    /**
     * This caches the value built by getMySipUri and is refreshed when the current user changes.
     */
    private static String sipUri = "";

    public static void processMessage(LinphoneChatMessage chatMesssage) {
        Message message = convertXmppMessage(chatMesssage);
        if (message != null){
            MessageParseManager.getInstance().processMessage(message);
        }
    }

    private static Message convertXmppMessage(LinphoneChatMessage chatMesssage) {
        Message message = null;
        try {
            String messageJosn = chatMesssage.getText();
            if (!TextUtils.isEmpty(messageJosn)){
                JSONObject jsonObject = new JSONObject(messageJosn);
                String etype = jsonObject.optString("etype");
                Message.Type type = Message.Type.fromString(etype);
                // Any parsed type other than groupchat takes the single-chat path.
                if (Message.Type.groupchat != type){
                    //聊天
                    message = convertChatMessage(chatMesssage);
                }else{
                    //群聊
                    message = convertGroupChatMessage(chatMesssage);
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return  message;
    }

    /**
     * The final body is the JSON text without its "etype" and "v" keys. The type and body set
     * first are overwritten at the end.
     */
    private static Message convertGroupChatMessage(LinphoneChatMessage chatMesssage) {
        Message message = null;
        try {
            String messageJosn = chatMesssage.getText();
            JSONObject jsonObject = new JSONObject(messageJosn);
            String etype = jsonObject.optString("etype");
            jsonObject.remove("etype");
            jsonObject.remove("v");
            String body = jsonObject.toString();

            message = new Message();
            message.setType(Message.Type.groupchat);
            message.setBody(messageJosn);
            String from = chatMesssage.getFrom().toString();
            // Example: "sip:42@host" becomes "42@host", matching the userId@domain form used for
            // To.
            if (from.startsWith("sip:")){
                from = from.substring("sip:".length());
            }
            message.setFrom(from);
            message.setTo(getMySipUri());
            Message.Type type = Message.Type.fromString(etype);
            message.setType(type);
            message.setBody(body);
        }catch (Exception e){
            e.printStackTrace();
            message = null;
        }
        return  message;
    }

    private static Message convertChatMessage(LinphoneChatMessage chatMesssage) {
        SipMessage message = null;
        try {
            String messageJosn = chatMesssage.getText();
            message = new SipMessage();

            // Offline text may carry a prefix before the JSON. Everything up to and including the
            // first "]" is cut off, and the message time is stored as the delay time. Text with no
            // "]" is kept whole and then fails JSON parsing.
            if (!messageJosn.trim().startsWith("{") && messageJosn.contains("Offline message")){
                int index = messageJosn.indexOf("]");
                if (index >= 0){
                    messageJosn = messageJosn.substring(index + 1);
                    // The round trip through Calendar yields the same millisecond value as
                    // getTime().
                    Calendar cal = Calendar.getInstance();
                    cal.setTimeInMillis(chatMesssage.getTime());
                    long delaytime = cal.getTime().getTime();
                    message.setDelaytime(delaytime);
                }
            }
            // Every chat message records its send time, whether offline or not.
            message.setMsgSendtime(chatMesssage.getTime());
            JSONObject jsonObject = new JSONObject(messageJosn);
            String packageId = jsonObject.optString("mid");
            String etype = jsonObject.optString("etype");
            String body = jsonObject.optString("body");
            // The "body" field holds JSON text of its own. It is parsed, given an "isNotify" entry
            // from the IS_NOTICE header and serialised back, so a missing or non-JSON body makes
            // the whole conversion return null.
            JSONObject jsonBody = new JSONObject(body);
            jsonBody.put("isNotify", chatMesssage.getCustomHeader("IS_NOTICE"));
            body = jsonBody.toString();
            String from = chatMesssage.getFrom().toString();
            if (from.startsWith("sip:")){
                from = from.substring("sip:".length());
            }
            message.setFrom(from);
            message.setTo(getMySipUri());
            // Without a "mid" value the packet id is left untouched.
            if (!TextUtils.isEmpty(packageId)){
                message.setPacketID(packageId);
            }
            Message.Type type = Message.Type.fromString(etype);
            message.setType(type);
            message.setBody(body);
        }catch (Exception e){
            e.printStackTrace();
            message = null;
        }
        return  message;
    }

    /**
     * Produces "userId@sipDomain" for the current user and updates the cached value when it differs.
     */
    private static String getMySipUri() {
        String current = UserInfoUtil.getUserId(Application.getInstance()) + "@" +UserInfoUtil.getSipDomain(Application.getInstance());
        if (!current.equals(sipUri)){
            sipUri = current;
        }
        return sipUri;
    }
}
