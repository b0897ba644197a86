/*
 * Shared file name constants and a helper that builds a file name for a configuration instance
 * from its runtime component id and its id.
 */
package com.zallador.platform.management.template.common.tools;

import com.zallador.platform.management.common.configuration.ConfigurationInstance;

public final class TemplateFileHelper
{
    public static final String CONFIGURATION_ORDER_METADATA_FILENAME = "configurationOrder.xml"; //$NON-NLS-1$
    public static final String PATCHES_FILENAME = "patches.xml"; //$NON-NLS-1$

    private TemplateFileHelper()
    {
    }

    public static String createConfigurationInstanceFileName(ConfigurationInstance configurationInstance, String extension)
    {
        String componentID = configurationInstance.getRuntimeComponentId();
        // Each run of characters other than letters, digits and underscore becomes a single
        // underscore. For example, "web-app.1" becomes "web_app_1", and with id 7 and extension
        // ".xml" the result is "web_app_1_7.xml". A null component id throws NullPointerException
        // here.
        componentID = componentID.replaceAll("\\W+", "_"); //$NON-NLS-1$ //$NON-NLS-2$
        return componentID + "_" + configurationInstance.getId() + extension; //$NON-NLS-1$
    }

}
