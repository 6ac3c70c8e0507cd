package com.dorrotro.android.data.connection;

import com.dorrotro.androiddev.R;

public enum CertificateInvalidReason {

    /**
     * Certificate chane is invalid.
     */
    invalidChane,
    /**
     * Certificate is self signed.
     */
    selfSigned,
    /**
     * Certificate is invalid for target.
     */
    invalidTarget;

    /**
     * @return Resource identifier for this status description.
     */
    public int getResourceId() {
        // Each constant maps to one string resource; a constant added without its own branch here
        // falls through to the exception.
        if (this == invalidChane) {
            return R.string.certificate_invalid_chane;
        } else if (this == selfSigned) {
            return R.string.certificate_self_signed;
        } else if (this == invalidTarget) {
            return R.string.certificate_invalid_target;
        } else {
            throw new IllegalStateException();
        }
    }

}
