// Stands in for AcdlConstants of the ACDL descriptor model library, which is not served anywhere.
package com.webmethods.deployer.common.acdl;

public final class AcdlConstants {

    /** Prefix of every application target namespace; the registry strips it to get namespace folder names. */
    public static final String NS_PREFIX = "http://namespaces.zallador.com/webMethods/";

    /** Application target namespaces; the constant name is the short form, e.g. IS. OSGI holds the
     *  OSGi bundles published by the build tools' ACDL generator. */
    public enum SAGApplicationNs {
        IS, UM, CC, OSGI;

        public String getFullNs() {
            return NS_PREFIX + name();
        }
    }

    private AcdlConstants() {
    }
}
