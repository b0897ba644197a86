// Stand-in for com.webmethods.sc.security.passman.PasswordManager of the password manager library.
package com.webmethods.sc.security.passman;

import com.webmethods.sc.WmSecureString;

/**
 * Stores passwords under text handles.
 */
public interface PasswordManager {

    /**
     * @return the unique identifier of the store this manager works on
     */
    String getConfigurationId();

    /**
     * @return false if the password could not be stored
     */
    boolean storePassword(String handle, WmSecureString password);

    /**
     * @return the password, or null if none is stored under the handle
     */
    WmSecureString retrievePassword(String handle);

    /**
     * @return false if no password was stored under the handle or it could not be removed
     */
    boolean removePassword(String handle);
}
