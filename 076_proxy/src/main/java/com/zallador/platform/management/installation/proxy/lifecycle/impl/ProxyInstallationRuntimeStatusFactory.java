/*
 * Creates runtime-status objects through one static method, so callers outside this package get
 * the implementation even though its constructor is package-private.
 */
package com.zallador.platform.management.installation.proxy.lifecycle.impl;

import com.zallador.platform.management.installation.proxy.lifecycle.ProxyInstallationRuntimeStatus;

public final class ProxyInstallationRuntimeStatusFactory {

    private ProxyInstallationRuntimeStatusFactory() {
    }

    /**
     * Construct and return a new ProxyInstallationRuntimeStatusImpl instance.
     *
     * @return Created instance
     */
    public static ProxyInstallationRuntimeStatus createProxyInstallationRuntimeStatus() {
        // Each call returns a new object, but all of them share one static map of states.
        return new ProxyInstallationRuntimeStatusImpl();
    }

}
