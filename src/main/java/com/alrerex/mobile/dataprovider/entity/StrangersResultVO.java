/*
 * Response result that adds a list of friend entries, held in data with a getter and setter.
 */
package com.alrerex.mobile.dataprovider.entity;

import java.util.List;

public class StrangersResultVO extends ResponseResult {

    private List<FriendResultVO.FriendVO> data;

    public List<FriendResultVO.FriendVO> getData() {
        return data;
    }

    public void setData(List<FriendResultVO.FriendVO> data) {
        this.data = data;
    }

}
