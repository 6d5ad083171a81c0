/*
 * Response result holding a list of club members. Each member has a user id, nickname, small
 * avatar, relation status, xmpp and sip domain strings, and a private isChecked flag. The outer
 * toString prints "ClubMemberListVO []" when data is null.
 */
package com.alrerex.mobile.dataprovider.entity;

import java.util.List;

public class ClubMemberListVO extends ResponseResult {

    private static final long serialVersionUID = 1L;
    public List<MemberItem> data;

    public List<MemberItem> getData() {
        return data;
    }

    public void setData(List<MemberItem> data) {
        this.data = data;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("ClubMemberListVO [").append((data != null ? "data=" + data : "")).append("]");
        return builder.toString();
    }

    /**
     * MemberItem has no toString override. The outer toString therefore prints each member with
     * Object's default class-name-and-hash text.
     */
    public static class MemberItem {
        /**
         * userid starts as an empty string, so getUserid returns "" rather than null until set.
         * The other strings start null.
         */
        public String userid = "";
        public String nickname;
        public String avatarSmall;
        public String relationStatus;
        public String xmppDomain;
        public String sipDomain;
        /**
         * isChecked is the only private field. It defaults to false and is read and written only
         * through isChecked and setChecked.
         */
        private boolean isChecked;

        public String getSipDomain() {
            return sipDomain;
        }

        public void setSipDomain(String sipDomain) {
            this.sipDomain = sipDomain;
        }

        public String getUserid() {
            return userid;
        }

        public void setUserid(String userid) {
            this.userid = userid;
        }

        public String getNickname() {
            return nickname;
        }

        public void setNickname(String nickname) {
            this.nickname = nickname;
        }

        public String getAvatarSmall() {
            return avatarSmall;
        }

        public void setAvatarSmall(String avatarSmall) {
            this.avatarSmall = avatarSmall;
        }

        public String getRelationStatus() {
            return relationStatus;
        }

        public void setRelationStatus(String relationStatus) {
            this.relationStatus = relationStatus;
        }

        public String getXmppDomain() {
            return xmppDomain;
        }

        public void setXmppDomain(String xmppDomain) {
            this.xmppDomain = xmppDomain;
        }

        public boolean isChecked() {
            return isChecked;
        }

        public void setChecked(boolean isChecked) {
            this.isChecked = isChecked;
        }
    }

}
