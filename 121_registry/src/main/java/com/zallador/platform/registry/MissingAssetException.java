package com.zallador.platform.registry;

/**
 * Thrown when a requested asset cannot be found in the registry.
 */
public class MissingAssetException extends RegistryException {

    public MissingAssetException(String message) {
        super(message);
    }
}
