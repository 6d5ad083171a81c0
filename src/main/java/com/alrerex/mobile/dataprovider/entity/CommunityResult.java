/*
 * Carries a page of community entries in a server response: a total count, plus an Items wrapper
 * whose item list holds CommunityItem records. Each record has an id, follower count, recommended
 * order, names in several languages, a description, background images, a background size and a tag
 * icon. total and the list are set independently, and nothing here checks that they agree.
 */
package com.alrerex.mobile.dataprovider.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class CommunityResult extends ResponseResult {

    private static final long serialVersionUID = 1L;

    /**
     * Public and null until assigned; Items is an inner class, so creating one needs an enclosing
     * instance, as in result.new Items().
     */
    public Items items;
    public int total;

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    /**
     * getItems and setItems read and write the field named item, so the accessor names differ from
     * the field name.
     */
    public class Items {
        public ArrayList<CommunityItem> item;

        public ArrayList<CommunityItem> getItems() {
            return item;
        }

        public void setItems(ArrayList<CommunityItem> items) {
            this.item = items;
        }
    }

    /**
     * Static nested and Serializable, so entries can be built and serialized without a
     * CommunityResult around them.
     */
    public static class CommunityItem implements Serializable {

        /**
         * Explicit id; changing it breaks deserialization of entries serialized under the old
         * value.
         */
        private static final long serialVersionUID = 6285625456415423893L;
        /**
         * communityId, followerCount and recommendedOrder are boxed Integers and can be null;
         * unboxing a null one into an int throws NullPointerException.
         */
        public Integer communityId;

        public Integer followerCount; // 粉丝数量
        public Integer recommendedOrder; // 推荐排序
        public String desc; //简介
        public String name;//显示名称
        public String enName;//英文名称
        public String cnName;//中文名称

        public String background; //背景图片
        public String regBackground;//注册页面背景图片

        /**
         * backgroundsize and tagicon are private and reached only through their accessors, unlike
         * the public fields above.
         */
        private String backgroundsize; // 背景图片尺寸
        private String tagicon;

        public Integer getFollowerCount() {
            return followerCount;
        }

        public void setFollowerCount(Integer followerCount) {
            this.followerCount = followerCount;
        }

        public String getEnName() {
            return enName;
        }

        public void setEnName(String enName) {
            this.enName = enName;
        }

        public String getCnName() {
            return cnName;
        }

        public void setCnName(String cnName) {
            this.cnName = cnName;
        }

        public String getBackground() {
            return background;
        }

        public void setBackground(String background) {
            this.background = background;
        }

        public Integer getCommunityId() {
            return communityId;
        }

        public void setCommunityId(Integer communityId) {
            this.communityId = communityId;
        }

        public String getDesc() {
            return desc;
        }

        public void setDesc(String desc) {
            this.desc = desc;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public Integer getRecommendedOrder() {
            return recommendedOrder;
        }

        public void setRecommendedOrder(Integer recommendedOrder) {
            this.recommendedOrder = recommendedOrder;
        }

        public String getRegBackground() {
            return regBackground;
        }


        public void setRegBackground(String regBackground) {
            this.regBackground = regBackground;
        }


        public String getBackgroundsize() {
            return backgroundsize;
        }


        public void setBackgroundsize(String backgroundsize) {
            this.backgroundsize = backgroundsize;
        }


        /**
         * Lists every field except tagicon; a null field prints as "null".
         */
        @Override
        public String toString() {
            return "CommunityItem [communityId=" + communityId + ", followerCount=" + followerCount
                    + ", recommendedOrder=" + recommendedOrder + ", desc=" + desc + ", name="
                    + name + ", enName=" + enName + ", cnName=" + cnName + ", background="
                    + background + ", regBackground=" + regBackground + ", backgroundsize="
                    + backgroundsize + "]";
        }


        public String getTagicon() {
            return tagicon;
        }


        public void setTagicon(String tagicon) {
            this.tagicon = tagicon;
        }
    }

}
