/* Stand-in for com.pcbsys.nirvana.nAdmin.nDriverStatus of the messaging realm server's admin library (com.pcbsys.*, not served anywhere): an interface entry read from adapters.nst. */
package com.pcbsys.nirvana.nAdmin;

import com.pcbsys.foundation.drivers.configuration.fDriverConfig;

public class nDriverStatus {
    private final fDriverConfig config;

    public nDriverStatus(fDriverConfig config) {
        if (config == null) {
            throw new IllegalArgumentException("no driver configuration");
        }
        this.config = config;
    }

    public fDriverConfig getConfig() { return config; }
}
