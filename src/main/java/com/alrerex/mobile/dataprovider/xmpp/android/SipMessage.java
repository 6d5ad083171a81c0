/*
 * Extends Message with a send time and a delay time in milliseconds, both -1 until set;
 * SipMessageParse fills them from the SIP message time.
 */
package com.alrerex.mobile.dataprovider.xmpp.android;

import com.alrerex.mobile.dataprovider.xmpp.Message;

public class SipMessage extends Message {
    private long delaytime = -1;
    private long msgSendtime = -1;

    public long getMsgSendtime() {
        return msgSendtime;
    }

    public void setMsgSendtime(long msgSendtime) {
        this.msgSendtime = msgSendtime;
    }


    public long getDelaytime() {
        return delaytime;
    }

    public void setDelaytime(long delaytime) {
        this.delaytime = delaytime;
    }

}
