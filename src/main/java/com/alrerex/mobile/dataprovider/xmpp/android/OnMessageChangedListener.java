package com.alrerex.mobile.dataprovider.xmpp.android;

import com.alrerex.mobile.dataprovider.entity.Conversation;

import java.util.List;

/**
 * 消息状态变化监听
 */
public interface OnMessageChangedListener {

    /**
     * 已经收到来自服务器的消息回执
     *
     * @param packetId
     */
    void onMessageReceipt(String packetId, boolean isSend);

    /**
     * 收到新消息
     */
    void onNewIncomingMessage(Conversation.MsgItem mesage);



    /**
     * @param messageIds 消息ids
     * @param status     状态 true:已读 false:未读
     */
    public void onMessageReadStatusChanged(List<String> messageIds, boolean status);
}
