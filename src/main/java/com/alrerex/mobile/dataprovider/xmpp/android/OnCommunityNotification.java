package com.alrerex.mobile.dataprovider.xmpp.android;

/**
 * 负责推送通知内容解析后，将状态告知UI层
 */
public interface OnCommunityNotification {
    /**
     *
     * @param isread true:会话消息已被读取、false 会话消息尚未被读取
     */
    public void onMessageNotificationStatusChanged(boolean isread);
}
