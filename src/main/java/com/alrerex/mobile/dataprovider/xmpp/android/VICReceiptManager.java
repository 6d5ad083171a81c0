/*
 * Handles delivery receipts from two sources: XMPP messages whose JSON body has method receipt,
 * and Linphone chat-message state changes. Both end in onMessageReceipt, which passes the message
 * id and success flag to registered listeners. When no listener is registered, it writes the sent
 * status straight to the chat record DAO. Linphone messages that carry a read-status update also
 * set read flags for the listed package ids. Parse errors are swallowed, so a malformed receipt is
 * dropped without notice.
 */
package com.alrerex.mobile.dataprovider.xmpp.android;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.alrerex.mobile.Application;
import com.alrerex.mobile.dataprovider.entity.MsgReadStatusResult;
import com.alrerex.mobile.dataprovider.storage.db.dao.ChatRecordDao;
import com.alrerex.mobile.dataprovider.storage.db.dao.DaoFactory;
import com.alrerex.mobile.dataprovider.xmpp.Message;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;
import org.linphone.core.LinphoneChatMessage;

public class VICReceiptManager {

    private static List<OnMessageChangedListener> messagedListenerList = new CopyOnWriteArrayList<OnMessageChangedListener>();
    
    /**
     * getString throws if method or content is absent, so the catch drops such bodies. Content
     * holds the message id.
     */
    public static void parseReceiptStatus(Message message) {
	String body = message.getBody();
        if (!TextUtils.isEmpty(body)) {
            try {
                JSONObject jsonObject = new JSONObject(body);
                String methord = jsonObject.getString("method");
                String msgId = jsonObject.getString("content");
                if ("receipt".equals(methord)) {
                    onMessageReceipt(msgId, true);
                }
            } catch (Exception e) {
            }
        }
    }
    
    /**
     * InProgress is skipped. Any other state produces a receipt for the mid field, with success
     * only for Delivered, so every other state marks the message failed. The nested body string is
     * then checked for a read-status update.
     */
    public static void parseReceiptStatus(LinphoneChatMessage message, LinphoneChatMessage.State state){
	try{
	    if(state != LinphoneChatMessage.State.InProgress){
		String josonMesssage = message.getText();
        	if (!TextUtils.isEmpty(josonMesssage)) {
        	    JSONObject jsonBody = new JSONObject(josonMesssage);
        	    String packageid = jsonBody.getString("mid");
        	    onMessageReceipt(packageid, state == LinphoneChatMessage.State.Delivered);
        	    String body = jsonBody.optString("body");
        	    processMsgReadStatusFlag(body, state);
        	}
	    }
        }catch(Exception e){}
    }
 
    /**
     * A missing body becomes an empty string, which JSONObject rejects, so nothing is updated. The
     * flags are set true only when the carrying message was Delivered.
     */
    private static void processMsgReadStatusFlag(String jsonbody, LinphoneChatMessage.State state) {
	 try {
	     JSONObject json = new JSONObject(jsonbody);
	     String methord = json.optString("method");
	     if("updateMsgReadStatus".equals(methord)){
		 Gson gson = new Gson();
		 MsgReadStatusResult result = gson.fromJson(jsonbody, MsgReadStatusResult.class);
		 List<String> packageIds = result.getPackageIdsList();
		 boolean isDelivered = LinphoneChatMessage.State.Delivered == state;
		 DaoFactory.getMessageReadFlagDao().updateMessaeReadFlagStatus(packageIds, isDelivered);
	     }
         } catch (JSONException e) {
         }
    }


    public static void removeMessageReceiptListener(OnMessageChangedListener listener){
	messagedListenerList.remove(listener);
    }

    public static void addMessageReceiptListener(OnMessageChangedListener messagedListener){
	messagedListenerList.add(messagedListener);
    }
    
    /**
     * Exactly one path handles each receipt: listeners when any are registered, the DAO update
     * only when the list is empty.
     */
    public static void onMessageReceipt(String msgId, boolean isSuccess) {
        if (messagedListenerList != null && messagedListenerList.size() != 0) {
            for (OnMessageChangedListener listener : messagedListenerList) {
        	if (listener != null) {
        	    listener.onMessageReceipt(msgId, isSuccess);
        	}
            }
        }else{
            ChatRecordDao recordDao = (ChatRecordDao)DaoFactory.createInstance(Application.getContext(), DaoFactory.DaoType.CHAT_RECORD_DAO);
            recordDao.updateChatRecordSentStatus(msgId, isSuccess);
        }
    }



}
