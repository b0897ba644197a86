// Stand-in for com.webmethods.sc.security.passman.PasswordAdministrator of the password manager library.
package com.webmethods.sc.security.passman;

/**
 * A password manager that can also list the handles it holds.
 */
public interface PasswordAdministrator extends PasswordManager {

    String[] listHandles();
}
