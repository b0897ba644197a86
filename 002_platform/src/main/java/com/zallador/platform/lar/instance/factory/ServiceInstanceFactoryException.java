package com.zallador.platform.lar.instance.factory;

/**
 * Thrown when a service instance cannot be created or removed.
 */
public class ServiceInstanceFactoryException extends Exception {

    private static final long serialVersionUID = 1L;

    public ServiceInstanceFactoryException(String message) {
        super(message);
    }

    public ServiceInstanceFactoryException(Throwable cause) {
        super(cause);
    }

    public ServiceInstanceFactoryException(String message, Throwable cause) {
        super(message, cause);
    }
}
