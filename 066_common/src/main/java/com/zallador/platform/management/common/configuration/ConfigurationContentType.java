/*
 * Content types for configuration data, each constant mapped to the MIME type string returned by
 * value().
 */
package com.zallador.platform.management.common.configuration;

public enum ConfigurationContentType {
    XML("application/xml"), TEXT("text/plain"), JSON("application/json");

    private String contentType;

    private ConfigurationContentType(String contentType) {
        this.contentType = contentType;
    }

    public String value() {
        return contentType;
    }
}
