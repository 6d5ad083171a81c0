/*
 * Routes each incoming Message by its type. Chat goes to single-chat handling, groupchat to club
 * handling, and normal to both receipt and push-notification handling. Headline messages and
 * packets that are not Messages are ignored.
 */
package com.alrerex.mobile.dataprovider.xmpp.android;

import com.alrerex.mobile.dataprovider.xmpp.Message;
import com.alrerex.mobile.dataprovider.xmpp.Packet;
import com.alrerex.mobile.dataprovider.xmpp.club.VICClubChatManager;

/**
 * 解析收到的消息类型，根据安排不同，交由不同的管理器进行处理
 */
public class MessageParseManager {

    /**
     * Created eagerly when the class loads, so getInstance never returns null.
     */
    private static MessageParseManager instanse = new MessageParseManager();

    public static MessageParseManager getInstance() {
        return instanse;
    }


    public void processMessage(Packet packet) {
        if (packet instanceof Message) {
            Message message = (Message)packet;
            //单聊消息处理
            if (Message.Type.chat == message.getType()) {
                VICSingleChatManager.parseSingleChat(message);

            } else if (Message.Type.normal == message.getType()) {
                parseNormal(message);

            } else if (Message.Type.groupchat == message.getType()) {
                VICClubChatManager.parseMessage(message);

            } else if (Message.Type.headline == message.getType()) {
                //headline消息不做处理
            }
        }
    }

    /**
     * Both handlers receive every normal message, receipt status first.
     */
    private void parseNormal(Message message) {
        //处理消息发送状态
        VICReceiptManager.parseReceiptStatus(message);
        //推送消息状态
        VICPushMessageNotifyManager.parseNormalNotification(message);
    }

}
