/*
 * Holds message-catalog keys that the instance factory passes to Resources.getMessage when it logs
 * errors and warnings.
 */
package com.zallador.platform.lar.instance.factory.impl;

public final class Messages {

    public static final String ERROR_DELETING_COMPONENT_CONFIGURATION = "OGILARE0029";

    public static final String ERROR_INTERRUPTED_COMPONENT_CONSUMMATION = "OGILARE0028";

    public static final String WARNING_NO_CONFIGURATION_FILTERS_FOUND = "OGILARW0004";

    // Prevent instantiation
    private Messages() {
    }
}
