/*
 * Stores incoming one-to-one XMPP chat messages and announces them. parseSingleChat skips packet
 * ids already in the chat record table and parses and inserts new messages under a class-wide
 * lock. It then informs the registered listeners and posts a system notification. Listeners live
 * in a static copy-on-write list shared by all callers.
 */
package com.alrerex.mobile.dataprovider.xmpp.android;

import com.alrerex.mobile.Application;
import com.alrerex.mobile.dataprovider.entity.Conversation;
import com.alrerex.mobile.dataprovider.storage.db.dao.ChatRecordDao;
import com.alrerex.mobile.dataprovider.storage.db.dao.DaoFactory;
import com.alrerex.mobile.dataprovider.xmpp.Message;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class VICSingleChatManager {

    private static List<OnMessageChangedListener> messagedListenerList = new CopyOnWriteArrayList<OnMessageChangedListener>();
    
    /**
     * A message that VICMessageUtil cannot parse returns early inside the lock, so it is neither
     * stored nor announced.
     */
    public static void parseSingleChat(Message message) {
        String fromName = message.getFrom().split("@")[0];
        String packageId = message.getPacketID();
        if(!DaoFactory.getChatRecordDao().isContainMsg(packageId)){
            Conversation.MsgItem messageItem;
            // Locking on the class serializes parsing and insertion between threads that deliver
            // messages at the same time.
            synchronized (VICSingleChatManager.class) {
                messageItem = VICMessageUtil.parseMessageFromChat(message);
                if (messageItem == null) return;
                ChatRecordDao recordDao = (ChatRecordDao) DaoFactory.createInstance(Application.getContext(), DaoFactory.DaoType.CHAT_RECORD_DAO);
                recordDao.insertCharRecord(messageItem);
            }
            // Runs after the lock is released, so listener callbacks do not hold up other threads'
            // inserts.
            notifyNewMessage(messageItem);
            VICMessageNotification.newMessageNotify(messageItem);
        }
    }
    
    public static void notifyNewMessage(final Conversation.MsgItem msgItem) {
        for (OnMessageChangedListener listener : messagedListenerList) {
            if (listener != null) {
                listener.onNewIncomingMessage(msgItem);
            }
        }
    }

    public static void removeMessagedListener(OnMessageChangedListener listener){
	messagedListenerList.remove(listener);
    }

    public static void addMessagedListener(OnMessageChangedListener messagedListener){
	messagedListenerList.add(messagedListener);
    }

}
