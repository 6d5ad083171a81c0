/*
 * Message kinds, each with a code, mapped to and from short wire strings through the
 * MsgTypeStrings array. For the first fourteen constants the array index, the code and the ordinal
 * are the same number, which is what lets getType and toString use plain indexing.
 */
package com.alrerex.mobile.dataprovider.entity;

public enum MsgType {
    TEXT(0),
    AUDIO(1),
    DIALED_CALL(2),
    RECEIVED_CALL(3),
    MISSED_CALL(4),
    PICTURE(5),
    VIDEO(6),
    LOCATION(7),
    CARD(8),
    STICKER(9),
    UNKNOW_CALL(10),
    READ_STATUS(11),
    TIME_LINE(12),
    TEXT_DRAFT(13),
    /**
     * 图文混排，与TEXT_DRAFT同用13
     */
    IMAGE_TEXT(13),


    NOTE(14);

    /**
     * Index i holds the string for code i, covering codes 0 to 13; IMAGE_TEXT and NOTE have no
     * entry.
     */
    public static String[] MsgTypeStrings = {"text", "audio", "dialed_call", "received_call", "misscall", "image", "video", "location", "card", "sticker","unknowncall",
            "readstate","timeline","textdraft"};

    private final int mType;

    private MsgType(int type) {
        mType = type;
    }
    
    /**
     * Finds the index of an exact string match and converts it with valueOf(int); a null or
     * unknown string yields TEXT, e.g. "image" is index 5, giving PICTURE.
     */
    public static MsgType getType(String type){
        for(int i=0;i<MsgTypeStrings.length;i++){
            String temValue=MsgTypeStrings[i];
            if(temValue.equals(type)){
                return MsgType.valueOf(i);
            }
        }
        return MsgType.TEXT;
    }

    /**
     * Code 13 maps to TEXT_DRAFT, never to IMAGE_TEXT, and 14 or any other unlisted code falls
     * back to TEXT.
     */
    public static MsgType valueOf(int i){
        switch(i){
            case 0:return MsgType.TEXT;
            case 1:return MsgType.AUDIO;
            case 2:return MsgType.DIALED_CALL;
            case 3:return MsgType.RECEIVED_CALL;
            case 4:return MsgType.MISSED_CALL;
            case 5:return MsgType.PICTURE;
            case 6:return MsgType.VIDEO;
            case 7:return MsgType.LOCATION;
            case 8:return MsgType.CARD;
            case 9:return MsgType.STICKER;
            case 10:return MsgType.UNKNOW_CALL;
            case 11:return MsgType.READ_STATUS;
            case 12:return MsgType.TIME_LINE;
            case 13:return MsgType.TEXT_DRAFT;
            default:return MsgType.TEXT;
        }
    }

    @Override
    public String toString() {
        // Uses the ordinal, not the code, so IMAGE_TEXT (ordinal 14) and NOTE (ordinal 15) both
        // print unknow_type.
        int index = this.ordinal();
        return index <MsgTypeStrings.length ? MsgTypeStrings[index] : "unknow_type";
    }
}
