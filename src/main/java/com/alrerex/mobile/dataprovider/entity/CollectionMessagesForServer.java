/*
 * Carries a list of saved-message entries in the shape exchanged with the server, on top of the
 * fields ResponseResult provides. Each entry is a flat record of string ids and names, int type
 * codes, long timestamps and media addresses in tiny, small and big sizes. Where CollectionMessage
 * uses enums and a single url, an entry uses plain ints and separate audio and image strings.
 */
package com.alrerex.mobile.dataprovider.entity;

import java.util.ArrayList;
import java.util.List;

public class CollectionMessagesForServer extends ResponseResult {

    /**
     * Fixed at 1; changing it breaks deserialization of data serialized under the old value.
     */
    private static final long serialVersionUID = 1L;


    /**
     * Starts as an empty ArrayList, so getItems returns a list rather than null for a response
     * with no entries; only setItems(null) makes it null.
     */
    private List<CollectionMsgItem> items = new ArrayList<CollectionMsgItem>();


    /**
     * Returns the stored list itself, so a caller that adds to or removes from the result changes
     * this object.
     */
    public List<CollectionMsgItem> getItems() {
        return items;
    }


    /**
     * Keeps the caller's list reference rather than copying it, so later changes to that list show
     * through here.
     */
    public void setItems(List<CollectionMsgItem> items) {
        this.items = items;
    }

    /**
     * Static nested, so entries can be created on their own without an enclosing
     * CollectionMessagesForServer instance.
     */
    public static class CollectionMsgItem {

        //收藏标示
        public static int STATE_CODE_COLLECT = 0;
        //私密空间标示
        public static int STATE_CODE_PRIVATE = 1;

        private String collectionId;

        /**
         * getMsgtype and setMsgtype sit above the msgtype field they use; the value is a raw int
         * with no range check.
         */
        public int getMsgtype() {
            return msgtype;
        }

        public void setMsgtype(int msgtype) {
            this.msgtype = msgtype;
        }

        private int msgtype;
        private String fromid;
        private String toid;
        private String avatartiny;
        private String avatarsmall;
        private String avatarbig;
        private String content;
        private String audio;
        private String imgtiny;
        private String imgsmall;
        private String imgbig;
        /**
         * messagetime and collecttime are plain longs, both 0 until set.
         */
        private long messagetime;
        private long collecttime;
        private String firname;
        private String localid;
        /**
         * audiotime is kept as a string, not a number, and no numeric check happens here.
         */
        private String audiotime;
        /**
         * collecttype is a plain int; this class never compares it with STATE_CODE_COLLECT or
         * STATE_CODE_PRIVATE.
         */
        private int collecttype;
        private String property;
        /**
         * userid is stored separately from fromid and toid, and nothing here relates the three.
         */
        private String userid;

        public String getCollectionId() {
            return collectionId;
        }

        public void setCollectionId(String collectionId) {
            this.collectionId = collectionId;
        }

        public String getUserid() {
            return userid;
        }

        public void setUserid(String userid) {
            this.userid = userid;
        }

        public String getFromid() {
            return fromid;
        }

        public void setFromid(String fromid) {
            this.fromid = fromid;
        }

        public String getToid() {
            return toid;
        }

        public void setToid(String toid) {
            this.toid = toid;
        }

        public String getAvatartiny() {
            return avatartiny;
        }

        public void setAvatartiny(String avatartiny) {
            this.avatartiny = avatartiny;
        }

        public String getAvatarsmall() {
            return avatarsmall;
        }

        public void setAvatarsmall(String avatarsmall) {
            this.avatarsmall = avatarsmall;
        }

        public String getAvatarbig() {
            return avatarbig;
        }

        public void setAvatarbig(String avatarbig) {
            this.avatarbig = avatarbig;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public String getAudio() {
            return audio;
        }

        public void setAudio(String audio) {
            this.audio = audio;
        }

        public String getImgtiny() {
            return imgtiny;
        }

        public void setImgtiny(String imgtiny) {
            this.imgtiny = imgtiny;
        }

        public String getImgsmall() {
            return imgsmall;
        }

        public void setImgsmall(String imgsmall) {
            this.imgsmall = imgsmall;
        }

        public String getImgbig() {
            return imgbig;
        }

        public void setImgbig(String imgbig) {
            this.imgbig = imgbig;
        }

        public long getMessagetime() {
            return messagetime;
        }

        public void setMessagetime(long messagetime) {
            this.messagetime = messagetime;
        }

        public long getCollecttime() {
            return collecttime;
        }

        public void setCollecttime(long collecttime) {
            this.collecttime = collecttime;
        }

        public String getFirname() {
            return firname;
        }

        public void setFirname(String firname) {
            this.firname = firname;
        }

        public String getLocalid() {
            return localid;
        }

        public void setLocalid(String localid) {
            this.localid = localid;
        }

        public String getAudiotime() {
            return audiotime;
        }

        public void setAudiotime(String audiotime) {
            this.audiotime = audiotime;
        }

        public int getCollecttype() {
            return collecttype;
        }

        public void setCollecttype(int collecttype) {
            this.collecttype = collecttype;
        }

        public String getProperty() {
            return property;
        }

        public void setProperty(String property) {
            this.property = property;
        }
    }
}
