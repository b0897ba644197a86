package com.zallador.platform.registry;

import java.io.IOException;

/**
 * Thrown when a requested namespace does not exist in the registry.
 */
public class NamespaceNotFoundException extends IOException {

    public NamespaceNotFoundException(String message) {
        super(message);
    }
}
