/*
 * Praise record holding the sender, a time and a message id.
 */
package com.alrerex.mobile.dataprovider.entity;

public class MPraise {

    public String fromjid;

    public String time;

    public String messageId;

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        // The text is labelled GroupPraiseMessage rather than with the class name; fromjid and
        // time are omitted when null.
        builder.append("GroupPraiseMessage [");
        if (fromjid != null) {
            builder.append("fromjid=").append(fromjid).append(", ");
        }
        if (time != null) {
            builder.append("time=").append(time).append(", ");
        }
        builder.append("messageId=").append(messageId);
        builder.append("]");
        return builder.toString();
    }
}
