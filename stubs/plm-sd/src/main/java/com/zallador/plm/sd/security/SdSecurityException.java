package com.zallador.plm.sd.security;

/** Stand-in for com.zallador.plm.sd.security.SdSecurityException. */
public class SdSecurityException extends Exception {

    private static final long serialVersionUID = 1L;

    public SdSecurityException(String message) {
        super(message);
    }
}
