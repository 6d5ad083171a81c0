/*
 * Holds two input streams named for output and error; close cancels the linked ExecUnit when one
 * is set.
 */
package com.obdaren.system;

import java.io.InputStream;

public class ExecOuputStreams {

    public InputStream outputStream;
    public InputStream errStream;

    ExecUnit    mExecUnit;

    public void close() {
        if (mExecUnit != null) {
            mExecUnit.cancel();
        }
    }

}
