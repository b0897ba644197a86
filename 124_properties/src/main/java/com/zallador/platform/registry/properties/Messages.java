/*
 * Holds the message key reported when a properties asset has no file name.
 */
package com.zallador.platform.registry.properties;

public interface Messages {
    String ERROR_MISSING_ASSET_NAME = "OGILARE0008";
}
