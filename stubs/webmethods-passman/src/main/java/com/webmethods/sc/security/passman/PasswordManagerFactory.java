// Stand-in for com.webmethods.sc.security.passman.PasswordManagerFactory of the password manager library.
package com.webmethods.sc.security.passman;

import java.io.File;

/**
 * Creates password managers on a store described by a configuration file (scPassMan.config.xml, a
 * java.util.Properties XML file whose optional entries "store" and "key" name the store file and
 * the key file, relative to the store directory; defaults passman.store and passman.key).
 */
public class PasswordManagerFactory {

    /** System property naming the shared components' configuration root. */
    public static final String CONFIG_ROOT = "com.webmethods.sc.config.configRoot";

    private PasswordManagerFactory() {
    }

    /**
     * @param id identifies the caller's manager; managers on the same files share the same store
     */
    public static PasswordManager createPasswordManager(String id, String configFile, String storeDir) {
        return createPasswordAdministrator(id, configFile, storeDir);
    }

    public static PasswordAdministrator createPasswordAdministrator(String id, String configFile, String storeDir) {
        return new FilePasswordStore(new File(configFile), new File(storeDir));
    }

    /**
     * The managers of the shared components keep their store in the folder security/passman of
     * the configuration root that the system property {@value #CONFIG_ROOT} names.
     */
    public static PasswordManager getSharedComponentPasswordManager() {
        return getSharedComponentPasswordAdministrator();
    }

    public static PasswordAdministrator getSharedComponentPasswordAdministrator() {
        File dir = new File(System.getProperty(CONFIG_ROOT), "security/passman");
        return new FilePasswordStore(new File(dir, "scPassMan.config.xml"), dir);
    }
}
