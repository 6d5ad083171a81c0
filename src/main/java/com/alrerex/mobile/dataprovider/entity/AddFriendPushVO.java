/*
 * Push payload whose data field carries one friend record, using the friend type nested in
 * FriendResultVO.
 */
package com.alrerex.mobile.dataprovider.entity;

public class AddFriendPushVO extends PushResult {
    private static final long serialVersionUID = 1L;
    private FriendResultVO.FriendVO data;

    public FriendResultVO.FriendVO getData() {
        return data;
    }

    public void setData(FriendResultVO.FriendVO data) {
        this.data = data;
    }

}
