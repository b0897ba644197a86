package com.zallador.platform.management.configuration.common.serializer;

/**
 * Adds nothing to PlainTextConfigurationSerializer; all behavior is inherited.
 */
public class CommonAdminUIConfigurationSerializer extends PlainTextConfigurationSerializer {

}
