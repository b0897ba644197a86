// Stand-in for com.zallador.security.sin.esapi.ConfigurationException of the security library.
package com.zallador.security.sin.esapi;

/**
 * The security library's sanitization and randomness services could not be set up.
 */
public class ConfigurationException extends Exception {

    private static final long serialVersionUID = 1L;

    public ConfigurationException(String message, Throwable cause) {
        super(message, cause);
    }
}
