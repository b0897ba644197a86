// Stand-in for com.zallador.install.osgi.profiles.IOSGiProfilesFactory of the installer's tooling.
package com.zallador.install.osgi.profiles;

/**
 * Gives the profile tooling of the installation.
 */
public interface IOSGiProfilesFactory {

    IOSGiUtils getOSGiUtils();
}
