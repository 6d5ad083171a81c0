/*
 * Holds the schema of the mymainpage table (name, column positions, column names and CREATE
 * statement) together with an in-memory object that has one field per data column. The schema part
 * follows the same index-into-COLUMN_NAME pattern as the friend table, with the first eleven of
 * its columns. No code here copies values between the fields and database columns; the getters and
 * setters only store and return them.
 */
package com.alrerex.mobile.persistence.model;

import android.provider.BaseColumns;

public class MyMainpageModel implements BaseColumns {

    public static final String TABLE_NAME = "mymainpage_table";

    /**
     * Each value is the position of its column's name in COLUMN_NAME, so COLUMN_NAME[SIP_DOMAIN]
     * is "sip_domain".
     */
    public static final int ID = 0;
    public static final int USER_ID = 1;
    public static final int USER_NAME = 2;
    public static final int SEX = 3;
    public static final int COUNTRY_CODE = 4;
    public static final int MOBILE_PHONE = 5;
    public static final int AVATAR_URL = 6;
    public static final int DISTRICT = 7;
    public static final int RELATION_STATUS = 8;
    public static final int SIP_DOMAIN = 9;
    public static final int XMPP_DOMAIN = 10;

    /**
     * The order must match the index constants above, because CREATE_SQL and any lookups use those
     * constants as positions in this array.
     */
    public static final String[] COLUMN_NAME = {_ID, "user_id", "user_name", "sex", "country_code", "mobile_phone",
            "avatar_url", "district","relation_status","sip_domain","xmpp_domain"};

    /**
     * The _ID key is INTEGER PRIMARY KEY, sex is INTEGER, and every other column is TEXT.
     */
    public static final String CREATE_SQL = "CREATE TABLE " + TABLE_NAME+ "(" +
            COLUMN_NAME[ID] + " INTEGER PRIMARY KEY, " +
            COLUMN_NAME[USER_ID] + " TEXT, " +
            COLUMN_NAME[USER_NAME] + " TEXT, " +
            COLUMN_NAME[SEX] + " INTEGER, " +
            COLUMN_NAME[COUNTRY_CODE] + " TEXT, " +
            COLUMN_NAME[MOBILE_PHONE] + " TEXT, " +
            COLUMN_NAME[AVATAR_URL] + " TEXT, " +
            COLUMN_NAME[DISTRICT] + " TEXT, " +
            COLUMN_NAME[RELATION_STATUS] + " TEXT, " +
            COLUMN_NAME[SIP_DOMAIN] + " TEXT, " +
            COLUMN_NAME[XMPP_DOMAIN] +" TEXT);";

    /**
     * The fields mirror columns 1 to 10; the _ID key has no field.
     */
    private String mUserId;
    private String mUserName;
    /**
     * An int, to match the INTEGER sex column; it defaults to 0 when it is never set.
     */
    private int mSex;
    private String mCountryCode;
    private String mMobilePhone;
    /**
     * Holds the value of the avatar_url column; the field and its accessors keep the spelling
     * Avtar.
     */
    private String mAvtarUrl;
    private String mDistrict;
    private String mRelationStatus;
    private String mSipDomain;
    private String mXmppDomain;

    public String getUserId() {
        return mUserId;
    }

    public void setUserId(String mUserId) {
        this.mUserId = mUserId;
    }

    public String getUserName() {
        return mUserName;
    }

    public void setUserName(String mUserName) {
        this.mUserName = mUserName;
    }

    public int getSex() {
        return mSex;
    }

    public void setSex(int mSex) {
        this.mSex = mSex;
    }

    public String getCountryCode() {
        return mCountryCode;
    }

    public void setCountryCode(String mCountryCode) {
        this.mCountryCode = mCountryCode;
    }

    public String getMobilePhone() {
        return mMobilePhone;
    }

    public void setMobilePhone(String mMobilePhone) {
        this.mMobilePhone = mMobilePhone;
    }

    public String getAvtarUrl() {
        return mAvtarUrl;
    }

    public void setAvtarUrl(String mAvtarUrl) {
        this.mAvtarUrl = mAvtarUrl;
    }

    public String getDistrict() {
        return mDistrict;
    }

    public void setDistrict(String mDistrict) {
        this.mDistrict = mDistrict;
    }

    public String getRelationStatus() {
        return mRelationStatus;
    }

    public void setRelationStatus(String mRelationStatus) {
        this.mRelationStatus = mRelationStatus;
    }

    public String getSipDomain() {
        return mSipDomain;
    }

    public void setSipDomain(String mSipDomain) {
        this.mSipDomain = mSipDomain;
    }

    public String getXmppDomain() {
        return mXmppDomain;
    }

    public void setXmppDomain(String mXmppDomain) {
        this.mXmppDomain = mXmppDomain;
    }
}
