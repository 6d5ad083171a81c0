/*
 * Caps how many GBK-encoded bytes an Android text field can hold by trimming each edit: the kept
 * part of the existing text is encoded, the space left is worked out, and the incoming text is
 * accepted whole, cut, or dropped. When GBK is not available, the platform LengthFilter is used
 * instead, with half the byte limit as a character limit.
 */
package com.alrerex.mobile.util;

import android.text.InputFilter;
import android.text.Spanned;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;

public class CustomByteLengthFilter implements InputFilter {

    private int mMaxByteSize;

    public CustomByteLengthFilter(int mMaxByteSize) {
        this.mMaxByteSize = mMaxByteSize;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        CharSequence fit = null;
        if (Charset.isSupported("GBK")) {
            try {
                String destStr = dest.subSequence(0, dstart).toString() + dest.subSequence(dend, dest.length()).toString();
                String sourceStr = source.toString();
                int destByteLenth = destStr.getBytes("GBK").length;
                int sourceByteLenth = sourceStr.getBytes("GBK").length;
                // Only the part of dest that this edit keeps is measured, leaving out the range
                // dstart..dend that it replaces.
                int keepSpace = mMaxByteSize - destByteLenth;
                // Returning an empty string drops the whole insertion, while null keeps it
                // unchanged.
                if (keepSpace <= 0) fit = "";
                else if (keepSpace >= sourceByteLenth) fit = null;
                else fit = source.subSequence(start, keepSpace / 2 + start);
            } catch (UnsupportedEncodingException e) {
                LengthFilter filter = new LengthFilter(mMaxByteSize / 2);
                fit = filter.filter(source, start, end, dest, dstart, dend);
            }
        } else {
            LengthFilter filter = new LengthFilter(mMaxByteSize / 2);
            fit = filter.filter(source, start, end, dest, dstart, dend);
        }
        return fit;
    }
}
