/*
 * Holds the data for one cover as public string fields: ids, a remark, cover and image addresses
 * in big, middle and small sizes, audio and sticker URLs, and local image and audio paths.
 * toString lists most of the fields that are non-null.
 */
package com.alrerex.mobile.dataprovider.entity;

/*
 * 封面实体类
 */
public class Cover {
    public String id;
    public String remark;
    public String coverBig;
    public String coverMiddle;
    public String coverSmall;
    public String imageBig;
    public String imageMiddle;
    public String imageSmall;
    public String coverid;
    public String audioUrl;
    public String stickerUrl;
    public String imageLocalPath;
    public String audioLocalUrl;


    /**
     * Appends each non-null field as name=value followed by ", ", except stickerUrl, which gets no
     * separator; imageLocalPath and audioLocalUrl are left out. With only id "a" and remark "b"
     * set, the result is "Cover [id=a, remark=b, ]". Adding stickerUrl "s" gives "Cover [id=a,
     * remark=b, stickerUrl=s]", and with every field null the result is "Cover []".
     */
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("Cover [");
        if (id != null) {
            builder.append("id=");
            builder.append(id);
            builder.append(", ");
        }
        if (remark != null) {
            builder.append("remark=");
            builder.append(remark);
            builder.append(", ");
        }
        if (coverBig != null) {
            builder.append("coverBig=");
            builder.append(coverBig);
            builder.append(", ");
        }
        if (coverMiddle != null) {
            builder.append("coverMiddle=");
            builder.append(coverMiddle);
            builder.append(", ");
        }
        if (coverSmall != null) {
            builder.append("coverSmall=");
            builder.append(coverSmall);
            builder.append(", ");
        }
        if (imageBig != null) {
            builder.append("imageBig=");
            builder.append(imageBig);
            builder.append(", ");
        }
        if (imageMiddle != null) {
            builder.append("imageMiddle=");
            builder.append(imageMiddle);
            builder.append(", ");
        }
        if (imageSmall != null) {
            builder.append("imageSmall=");
            builder.append(imageSmall);
            builder.append(", ");
        }
        if (coverid != null) {
            builder.append("coverid=");
            builder.append(coverid);
            builder.append(", ");
        }
        if (audioUrl != null) {
            builder.append("audioUrl=");
            builder.append(audioUrl);
            builder.append(", ");
        }
        if (stickerUrl != null) {
            builder.append("stickerUrl=");
            builder.append(stickerUrl);
        }
        builder.append("]");
        return builder.toString();
    }

}
