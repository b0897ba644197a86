package com.zallador.platform.registry;

/**
 * Thrown when a registry cannot be set up or used, e.g. a misconfigured registry folder.
 */
public class RegistryException extends Exception {

    public RegistryException(String message) {
        super(message);
    }

    public RegistryException(String message, Throwable cause) {
        super(message, cause);
    }
}
