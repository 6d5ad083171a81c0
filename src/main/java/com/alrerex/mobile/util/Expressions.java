/*
 * Holds the resource tables for the emoticon and sticker sets and converts between sticker
 * drawable ids and their string numbers. Two emoticon id arrays, each of 20 images plus a delete
 * icon, pair by index with the instance name arrays, which are read from string resources on each
 * construction through Application.getContext(). Four sticker arrays pair middle and big images by
 * index, and the static map STICKERID_TO_NO ties each big image id to its number; getStickerNo and
 * getStickerResId look it up in each direction with a fixed fallback. Sticker display names are
 * loaded from string arrays on first use and then cached in static fields.
 */
package com.alrerex.mobile.util;

import com.alrerex.mobile.Application;
import com.alrerex.mobile.R;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class Expressions {
    /**
     * 21 ids: f000 to f019 at indexes 0 to 19, the names ExpressionUtil.replace() builds for
     * labels 0 to 19, then the delete icon last at index 20.
     */
    public static int[] newExpressionImgs = {
            R.drawable.f000, R.drawable.f001, R.drawable.f002, R.drawable.f003,
            R.drawable.f004, R.drawable.f005, R.drawable.f006, R.drawable.f007,
            R.drawable.f008, R.drawable.f009, R.drawable.f010, R.drawable.f011,
            R.drawable.f012, R.drawable.f013, R.drawable.f014, R.drawable.f015,
            R.drawable.f016, R.drawable.f017, R.drawable.f018, R.drawable.f019,
            R.drawable.lx_icon_new_delete
    };

    /**
     * Same layout for the second set: f020 to f039 at indexes 0 to 19, so index i here is label i
     * + 20, followed by the delete icon at index 20.
     */
    public static int[] newExpressionImgs2 = {
            R.drawable.f020, R.drawable.f021, R.drawable.f022, R.drawable.f023,
            R.drawable.f024, R.drawable.f025, R.drawable.f026, R.drawable.f027,
            R.drawable.f028, R.drawable.f029, R.drawable.f030, R.drawable.f031,
            R.drawable.f032, R.drawable.f033, R.drawable.f034, R.drawable.f035,
            R.drawable.f036, R.drawable.f037, R.drawable.f038, R.drawable.f039,
            R.drawable.lx_icon_new_delete
    };


    /**
     * Index i here and in BIG_STICKER_RES give the same sticker in its _m and _b drawables, 16 of
     * each, so reordering one array without the other breaks the pairing.
     */
    public static int[] MIDDLE_STICKER_RES = {
            R.drawable.st_sunny1_01_m, R.drawable.st_sunny1_02_m, R.drawable.st_sunny1_03_m, R.drawable.st_sunny1_04_m,
            R.drawable.st_sunny1_05_m, R.drawable.st_sunny1_06_m, R.drawable.st_sunny1_07_m, R.drawable.st_sunny1_08_m,
            R.drawable.st_sunny1_09_m, R.drawable.st_sunny1_10_m, R.drawable.st_sunny1_11_m, R.drawable.st_sunny1_12_m,
            R.drawable.st_sunny1_13_m, R.drawable.st_sunny1_14_m, R.drawable.st_sunny1_15_m, R.drawable.st_sunny1_16_m,
    };
    /**
     * Only these _b ids, not the _m ones, are keys of STICKERID_TO_NO, so getStickerNo on a middle
     * id returns the fallback.
     */
    public static int[] BIG_STICKER_RES = {
            R.drawable.st_sunny1_01_b, R.drawable.st_sunny1_02_b, R.drawable.st_sunny1_03_b, R.drawable.st_sunny1_04_b,
            R.drawable.st_sunny1_05_b, R.drawable.st_sunny1_06_b, R.drawable.st_sunny1_07_b, R.drawable.st_sunny1_08_b,
            R.drawable.st_sunny1_09_b, R.drawable.st_sunny1_10_b, R.drawable.st_sunny1_11_b, R.drawable.st_sunny1_12_b,
            R.drawable.st_sunny1_13_b, R.drawable.st_sunny1_14_b, R.drawable.st_sunny1_15_b, R.drawable.st_sunny1_16_b
    };

    /**
     * Second sticker set, laid out like MIDDLE_STICKER_RES and paired by index with
     * BIG_STICKER2_RES.
     */
    public static int[] MIDDLE_STICKER2_RES = {
            R.drawable.st_catty1_01_m,R.drawable.st_catty1_02_m,R.drawable.st_catty1_03_m,R.drawable.st_catty1_04_m,
            R.drawable.st_catty1_05_m,R.drawable.st_catty1_06_m,R.drawable.st_catty1_07_m,R.drawable.st_catty1_08_m,
            R.drawable.st_catty1_09_m,R.drawable.st_catty1_10_m,R.drawable.st_catty1_11_m,R.drawable.st_catty1_12_m,
            R.drawable.st_catty1_13_m,R.drawable.st_catty1_14_m,R.drawable.st_catty1_15_m,R.drawable.st_catty1_16_m
    };

    /**
     * Big images of the second set; like BIG_STICKER_RES, these are the ids mapped in
     * STICKERID_TO_NO.
     */
    public static int[] BIG_STICKER2_RES = {
            R.drawable.st_catty1_01_b,R.drawable.st_catty1_02_b,R.drawable.st_catty1_03_b,R.drawable.st_catty1_04_b,
            R.drawable.st_catty1_05_b,R.drawable.st_catty1_06_b,R.drawable.st_catty1_07_b,R.drawable.st_catty1_08_b,
            R.drawable.st_catty1_09_b,R.drawable.st_catty1_10_b,R.drawable.st_catty1_11_b,R.drawable.st_catty1_12_b,
            R.drawable.st_catty1_13_b,R.drawable.st_catty1_14_b,R.drawable.st_catty1_15_b,R.drawable.st_catty1_16_b
    };


    // 大表情图资源id到表情编号的映射
    public static Map<Integer, String> STICKERID_TO_NO = new HashMap<Integer, String>();

    static {
        // The number is the drawable name with the size suffix dropped, e.g. st_sunny1_01_b maps
        // to st_sunny1_01; all 32 values are distinct, so the reverse scan in getStickerResId has
        // one answer per number.
        STICKERID_TO_NO.put(R.drawable.st_sunny1_01_b, "st_sunny1_01");
        STICKERID_TO_NO.put(R.drawable.st_sunny1_02_b, "st_sunny1_02");
        STICKERID_TO_NO.put(R.drawable.st_sunny1_03_b, "st_sunny1_03");
        STICKERID_TO_NO.put(R.drawable.st_sunny1_04_b, "st_sunny1_04");
        STICKERID_TO_NO.put(R.drawable.st_sunny1_05_b, "st_sunny1_05");
        STICKERID_TO_NO.put(R.drawable.st_sunny1_06_b, "st_sunny1_06");
        STICKERID_TO_NO.put(R.drawable.st_sunny1_07_b, "st_sunny1_07");
        STICKERID_TO_NO.put(R.drawable.st_sunny1_08_b, "st_sunny1_08");
        STICKERID_TO_NO.put(R.drawable.st_sunny1_09_b, "st_sunny1_09");
        STICKERID_TO_NO.put(R.drawable.st_sunny1_10_b, "st_sunny1_10");
        STICKERID_TO_NO.put(R.drawable.st_sunny1_11_b, "st_sunny1_11");
        STICKERID_TO_NO.put(R.drawable.st_sunny1_12_b, "st_sunny1_12");
        STICKERID_TO_NO.put(R.drawable.st_sunny1_13_b, "st_sunny1_13");
        STICKERID_TO_NO.put(R.drawable.st_sunny1_14_b, "st_sunny1_14");
        STICKERID_TO_NO.put(R.drawable.st_sunny1_15_b, "st_sunny1_15");
        STICKERID_TO_NO.put(R.drawable.st_sunny1_16_b, "st_sunny1_16");
        STICKERID_TO_NO.put(R.drawable.st_catty1_01_b, "st_catty1_01");
        STICKERID_TO_NO.put(R.drawable.st_catty1_02_b, "st_catty1_02");
        STICKERID_TO_NO.put(R.drawable.st_catty1_03_b, "st_catty1_03");
        STICKERID_TO_NO.put(R.drawable.st_catty1_04_b, "st_catty1_04");
        STICKERID_TO_NO.put(R.drawable.st_catty1_05_b, "st_catty1_05");
        STICKERID_TO_NO.put(R.drawable.st_catty1_06_b, "st_catty1_06");
        STICKERID_TO_NO.put(R.drawable.st_catty1_07_b, "st_catty1_07");
        STICKERID_TO_NO.put(R.drawable.st_catty1_08_b, "st_catty1_08");
        STICKERID_TO_NO.put(R.drawable.st_catty1_09_b, "st_catty1_09");
        STICKERID_TO_NO.put(R.drawable.st_catty1_10_b, "st_catty1_10");
        STICKERID_TO_NO.put(R.drawable.st_catty1_11_b, "st_catty1_11");
        STICKERID_TO_NO.put(R.drawable.st_catty1_12_b, "st_catty1_12");
        STICKERID_TO_NO.put(R.drawable.st_catty1_13_b, "st_catty1_13");
        STICKERID_TO_NO.put(R.drawable.st_catty1_14_b, "st_catty1_14");
        STICKERID_TO_NO.put(R.drawable.st_catty1_15_b, "st_catty1_15");
        STICKERID_TO_NO.put(R.drawable.st_catty1_16_b, "st_catty1_16");
    }

    /**
     * Instance field, so it is filled only when an Expressions object is created, and
     * Application.getContext() must be usable then; entry i is the display name for
     * newExpressionImgs[i], and the delete icon at index 20 has none.
     */
    public String[] newExpressionImgNames = {
            Application.getContext().getResources().getString(R.string.expression_0),
            Application.getContext().getResources().getString(R.string.expression_1),
            Application.getContext().getResources().getString(R.string.expression_2),
            Application.getContext().getResources().getString(R.string.expression_3),
            Application.getContext().getResources().getString(R.string.expression_4),
            Application.getContext().getResources().getString(R.string.expression_5),
            Application.getContext().getResources().getString(R.string.expression_6),
            Application.getContext().getResources().getString(R.string.expression_7),
            Application.getContext().getResources().getString(R.string.expression_8),
            Application.getContext().getResources().getString(R.string.expression_9),
            Application.getContext().getResources().getString(R.string.expression_10),
            Application.getContext().getResources().getString(R.string.expression_11),
            Application.getContext().getResources().getString(R.string.expression_12),
            Application.getContext().getResources().getString(R.string.expression_13),
            Application.getContext().getResources().getString(R.string.expression_14),
            Application.getContext().getResources().getString(R.string.expression_15),
            Application.getContext().getResources().getString(R.string.expression_16),
            Application.getContext().getResources().getString(R.string.expression_17),
            Application.getContext().getResources().getString(R.string.expression_18),
            Application.getContext().getResources().getString(R.string.expression_19)
    };
    /**
     * Cache for getStickerNames; null until its first call.
     */
    private static String[] STICKER_NAME = null;

    public static String[] getStickerNames() {
        // An empty array counts as not loaded, so a resource with no items is read again on every
        // call; once filled, the same array instance is returned each time, and changes a caller
        // makes to it are seen by later callers.
        if (STICKER_NAME == null || STICKER_NAME.length <= 0) {
            STICKER_NAME = Application.getContext().getResources().getStringArray(R.array.sticker_names);
            return STICKER_NAME;
        } else {
            return STICKER_NAME;
        }
    }
    private static String[] STICKER_NAME2 = null;
    /**
     * Same lazy load and caching as getStickerNames, for the sticker2_names resource.
     */
    public static String[] getSticker2Names() {
        if (STICKER_NAME2 == null || STICKER_NAME2.length <= 0) {
            STICKER_NAME2 = Application.getContext().getResources().getStringArray(R.array.sticker2_names);
            return STICKER_NAME2;
        } else {
            return STICKER_NAME2;
        }
    }

    /**
     * Maps a big sticker drawable id to its number; any other id, middle-size ones included, gets
     * st_sunny_01.
     */
    public static String getStickerNo(int stickerId) {
        if (STICKERID_TO_NO.containsKey(stickerId)) {
            return STICKERID_TO_NO.get(stickerId);
        } else {
            // No map value equals this fallback, so getStickerResId given it returns its own
            // default, st_sunny1_01_b.
            return "st_sunny_01";
        }
    }
    /**
     * Reverse lookup by a linear scan over the 32 entries; HashMap order doesn't matter because
     * the values are distinct.
     */
    public static int getStickerResId(String stickerNo) {
        // Default when nothing matches, including null input, since equals(null) is false.
        int stickerId = R.drawable.st_sunny1_01_b;
        Iterator<Map.Entry<Integer, String>> it = STICKERID_TO_NO.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<Integer, String> entry = it.next();
            if (entry.getValue().equals(stickerNo)) {
                stickerId = entry.getKey();
                break;
            }
        }
        return stickerId;
    }

    /**
     * Names for newExpressionImgs2, expression_20 to expression_39, so entry i names drawable
     * f0(20 + i); built per instance like newExpressionImgNames.
     */
    public String[] newExpressionImgNames2 = {
            Application.getContext().getResources().getString(R.string.expression_20),
            Application.getContext().getResources().getString(R.string.expression_21),
            Application.getContext().getResources().getString(R.string.expression_22),
            Application.getContext().getResources().getString(R.string.expression_23),
            Application.getContext().getResources().getString(R.string.expression_24),
            Application.getContext().getResources().getString(R.string.expression_25),
            Application.getContext().getResources().getString(R.string.expression_26),
            Application.getContext().getResources().getString(R.string.expression_27),
            Application.getContext().getResources().getString(R.string.expression_28),
            Application.getContext().getResources().getString(R.string.expression_29),
            Application.getContext().getResources().getString(R.string.expression_30),
            Application.getContext().getResources().getString(R.string.expression_31),
            Application.getContext().getResources().getString(R.string.expression_32),
            Application.getContext().getResources().getString(R.string.expression_33),
            Application.getContext().getResources().getString(R.string.expression_34),
            Application.getContext().getResources().getString(R.string.expression_35),
            Application.getContext().getResources().getString(R.string.expression_36),
            Application.getContext().getResources().getString(R.string.expression_37),
            Application.getContext().getResources().getString(R.string.expression_38),
            Application.getContext().getResources().getString(R.string.expression_39)
    };

}
