/*
 * Holds shared identifiers, property keys and regular expressions for the platform manager; every
 * member is a static final constant, and the private constructor keeps the class from being
 * instantiated.
 */
package com.zallador.platform.management.common;

import java.util.regex.Pattern;

/**
 * A collection of String constants for global usage throughout the Platform Manager feature
 */
public final class Constants {
    public static final String THIS_PRODUCT_ID = "SPM";
    public static final String OSGI_SPM_ENGINE = "OSGI-SPM-ENGINE";
    public static final String PLATFORM_MANAGER_OSGI_RUNTIME_COMPONENT_ID = "OSGI-SPM";
    public static final String SPM_CONNECTION_COMPONENT_ID = "SPM-CONNECTION";
    public static final String PRODUCT_ID_PROPERTY = "productId";
    public static final String RUNTIME_COMPONENT_ID_PROPERTY = "runtimeComponentId";
    public static final String UIBINDING_TYPE_PROPERTY = "uiBindingType";
    public static final String NAMESPACE_PROPERTY = "namespace";
    public static final String DEBUG_MODE_PROPERTY = "debugMode";
    public static final String NAMESPACE_DISPLAY_PROPERTY = "namespaceDisplay";
    public static final String CONFIGURATION_TYPE_ID_PROPERTY = "configurationTypeId";
    public static final String USERNAME_PROPERTY = "userName";
    public static final String PORT_ALIAS_PROPERTY = "portAlias";
    public static final String ASTERISK = "*";
    public static final String JERSEY_SPI_DEVENV_PACKAGE = "com.zallador.platform.management.remote.jersey.spi.devenv.package";

    @Deprecated
    public static final String RUNTIME_COMPONENT_ID_PATTERN_PROPERTY = "com.zallador.platform.management.inventory.componentid.pattern";

    /**
     * The first character must be a letter, digit or underscore, followed by any of those or a
     * hyphen, dot or tilde; for example "is-01.a~b" matches while "-abc" and "a b" do not.
     */
    public static final String RUNTIME_COMPONENT_ID_PATTERN = "^\\w+[\\w\\-\\.\\~\\_]*$";
    /**
     * Compiled once when the class loads, so callers reuse it instead of recompiling.
     */
    public static final Pattern URI_FRIENDLY_PATTERN = Pattern.compile(RUNTIME_COMPONENT_ID_PATTERN);
    /**
     * StringTools.matches puts this in place of each asterisk, so "a*" matches "a.b-1" but not
     * "a/b"; the run may be empty, so "a*" also matches "a".
     */
    public static final String SPI_LOOKUP_REGEX = "[\\.\\d\\w\\-_]*";
    public static final String CC_CORRELATION_ID_KEY = "X-PlatformManagement-CorrelationId";
    public static final String CC_CORRELATION_ID_INTEGER_MAX_VALUE = "com.zallador.platform.management.diagnostics.correlationid.max";

    public static final String UI_BINDING_CATEGORY = "category";
    public static final String SPI_PROXY_INSTALLATION_NAME_SEPARATOR = "--";

    private Constants() {
    }

}
