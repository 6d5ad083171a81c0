/*
 * Describes the SQLite friend table: its name, the column position constants, the column names in
 * the same order, and the CREATE statement built from them. Each constant is the index of its
 * column's name in COLUMN_NAME, so CREATE_SQL and any projection that uses COLUMN_NAME in order
 * line up with these positions.
 */
package com.alrerex.mobile.dataprovider.storage.db.model;

import android.provider.BaseColumns;

public class FriendModel implements BaseColumns {

    public static final String TABLE_NAME = "friend_table";

    /**
     * Each index must equal the position of its name in COLUMN_NAME. For example,
     * COLUMN_NAME[NOTE_NAME] is "note_name" because NOTE_NAME is 14.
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
    public static final int AVATAR_SMALL = 11;
    public static final int AVATAR_MIDDLE = 12;
    public static final int PRIVATE_FRIEND = 13;
    public static final int NOTE_NAME = 14;
    public static final int BAN_STATUS = 15;
    public static final int SIGNATURE = 16;
    public static final int VIC_ID = 17;
    public static final int BIRTHDAY = 18;


    /**
     * The first entry is BaseColumns._ID, so the key column uses Android's standard row id name.
     * Adding a column means appending a constant, a name here, and a clause in CREATE_SQL, all at
     * the same position.
     */
    public static final String[] COLUMN_NAME = {_ID, "user_id", "user_name", "sex", "country_code", "mobile_phone",
            "avatar_url", "district", "relation_status", "sip_domain", "xmpp_domain", "avatar_small",
            "avatar_middle", "private_friend", "note_name", "ban_status", "signature", "vic_id", "birthday"};

    /**
     * The sex and private_friend columns are INTEGER; every other column except the key is TEXT.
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
            COLUMN_NAME[XMPP_DOMAIN] +" TEXT, " +
            COLUMN_NAME[AVATAR_SMALL] + " TEXT, " +
            COLUMN_NAME[AVATAR_MIDDLE] + " TEXT, " +
            COLUMN_NAME[PRIVATE_FRIEND] + " INTEGER, " +
            COLUMN_NAME[NOTE_NAME] + " TEXT, " +
            COLUMN_NAME[BAN_STATUS] + " TEXT, " +
            COLUMN_NAME[SIGNATURE] + " TEXT, " +
            COLUMN_NAME[VIC_ID] + " TEXT, " +
            COLUMN_NAME[BIRTHDAY] + " TEXT);";
}
