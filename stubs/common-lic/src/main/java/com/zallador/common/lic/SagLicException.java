// Stand-in for com.zallador.common.lic.SagLicException of the licence library.
package com.zallador.common.lic;

/**
 * A licence that fails a check.
 */
public class SagLicException extends Exception {

    private static final long serialVersionUID = 1L;

    public SagLicException(String message) {
        super(message);
    }
}
