/*
 * Response result holding a list of clubs and an opTime string, both public fields that also have
 * getters and setters.
 */
package com.alrerex.mobile.dataprovider.entity;

import java.util.List;

public class ClubListVO extends ResponseResult {

    private static final long serialVersionUID = 1L;
    public List<ClubItem> data;
    public String opTime;

    public List<ClubItem> getData() {
        return data;
    }

    public void setData(List<ClubItem> data) {
        this.data = data;
    }

    public String getOpTime() {
        return opTime;
    }

    public void setOpTime(String opTime) {
        this.opTime = opTime;
    }
}
