/*
 * Pairs one friend entry with the section label it is listed under.
 */
package com.alrerex.mobile.dataprovider.entity;

public class SectionListItem {
    public FriendResultVO.FriendVO item;
    public String section;
    public SectionListItem(FriendResultVO.FriendVO it, String s) {
        item = it;  
        section = s;
    }
}
