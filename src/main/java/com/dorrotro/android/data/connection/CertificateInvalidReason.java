/*
 * Lists the three reasons a certificate can be rejected and maps each one to the string resource
 * that describes it.
 */
package com.dorrotro.android.data.connection;

import com.alrerex.mobile.R;

/**
 * Reason why certificate is not available.
 *
 */
public enum CertificateInvalidReason {
    invalidChane,
    selfSigned,
    invalidTarget;

    public int getResourceId() {
        if (this == invalidChane) {
            return R.string.certificate_invalid_chane;
        } else if (this == selfSigned) {
            return R.string.certificate_self_signed;
        } else if (this == invalidTarget) {
            return R.string.certificate_invalid_target;
        } else {
            // This branch is reached only if a constant is added without its own branch above.
            throw new IllegalStateException();
        }
    }

}
