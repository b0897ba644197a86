package com.zallador.platform.management.common.installation.proxy;

import com.zallador.platform.management.common.exceptions.PlatformManagerException;
import com.zallador.platform.management.common.inventory.ProxyInstallationPlatform;
import com.zallador.platform.management.common.inventory.RuntimeComponent;

import java.util.Collection;

/**
 * Provides information about installation proxies.
 * 
 */
public interface InstallationProxyService {

    /**
     * Returns the collection of all installation proxies.
     *
     * @return The collection of all installation proxies.
     *
     * @throws PlatformManagerException Indicates an error retrieving the
     *         installation proxies.
     */
    public Collection<InstallationProxy> getInstallationProxies() throws PlatformManagerException;

    /**
     * Retrieves the names of the installations handled by the given installation
     * proxy.
     *
     * @param installationProxy The installation proxy.
     *
     * @return The names of the installations handled by the given installation
     *         proxy.
     *
     * @throws PlatformManagerException Indicates an error retrieving the
     *         installations.
     */
    public Collection<ProxyInstallation> getProxyInstallations(String installationProxy) throws PlatformManagerException;

    /**
     * Retrieves the platform information of the proxied installation.
     *
     * @param installationProxy The installation proxy.
     *
     * @param installation The installation of the proxied platform.
     *
     * @return The platform information of the proxied installation.
     *
     * @throws PlatformManagerException Indicates an error retrieving the
     *         platform information.
     */
    public ProxyInstallationPlatform getProxyPlatformInfo(String installationProxy, String installation) throws PlatformManagerException;

    /**
     * Adds a proxied installation to be handled by the given installation
     * proxy.
     *
     * @param installationProxy The installation proxy to manage the proxied
     *        installation.
     *
     * @param installation      The name of the installation to be proxied by
     *                          the installation proxy.
     *
     * @throws PlatformManagerException Indicates an error adding the proxied
     *         installation.
     */
    public void addProxyInstallation(RuntimeComponent installationProxy, String installation) throws PlatformManagerException;

    /**
     * Deletes a proxied installation currently handled by the given
     * installation proxy.
     *
     * @param installationProxy The installation proxy to manage the proxied
     *        installation.
     *
     * @param installation  The name of the installation to be deleted from the
     *                      management of the given installation proxy.
     *
     * @throws PlatformManagerException Indicates an error deleting the proxied
     *         installation.
     */
    public void deleteProxyInstallation(RuntimeComponent installationProxy, String installation) throws PlatformManagerException;

    /**
     * Replaces the proxied installations currently handled by the given
     * installation proxy by the set of given installations.
     *
     * @param installationProxy The installation proxy to manage the proxied
     *        installation.
     *
     * @param installations The names of the installations to be managed by the
     *        given installation proxy.
     *
     * @throws PlatformManagerException Indicates an error setting the proxied
     *         installations.
     */
    public void setProxyInstallations(RuntimeComponent installationProxy, String[] installations) throws PlatformManagerException;

    /**
     * Retracts all the managed installations from the given installation
     * proxy.
     *
     * @param installationProxy The installation proxy for which the managed
     *        installations shall be removed.
     *
     * @throws PlatformManagerException Indicates an error deleting the proxied
     *         installation.
     */
    public void unsetProxyInstallations(RuntimeComponent installationProxy) throws PlatformManagerException;
}
