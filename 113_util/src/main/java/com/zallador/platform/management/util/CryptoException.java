package com.zallador.platform.management.util;

/**
 * Base exception class for cryptographic operations.
 *
 */
public class CryptoException extends Exception {

    /**
     * Checked exception, so every encrypt and decrypt call in this package declares it.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Constructor.
     *
     * @param msg
     */
    public CryptoException(String msg) {
        super(msg);
    }

    /**
     * Constructor.
     *
     * @param throwable
     */
    public CryptoException(Throwable throwable) {
        // The message becomes the cause's toString().
        super(throwable);
    }

    /**
     * Constructor.
     *
     * @param msg
     * @param throwable
     */
    public CryptoException(String msg, Throwable throwable) {
        super(msg, throwable);
    }

}
