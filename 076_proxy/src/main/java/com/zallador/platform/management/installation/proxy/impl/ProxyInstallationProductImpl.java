package com.zallador.platform.management.installation.proxy.impl;

import com.zallador.platform.management.common.inventory.Version;
import com.zallador.platform.management.inventory.impl.ProductImpl;

import java.util.Date;

/**
 * The product of a proxied installation. It is not installed here, so it has no install, profile
 * or suite directory; its group is also its parent, and it counts as installed when it is created.
 */
public class ProxyInstallationProductImpl extends ProductImpl {

    public ProxyInstallationProductImpl(String canonicalId, String id, String displayName, Version version, String group,
            String code) {
        super(canonicalId, id, group, displayName, version, group, null, null, code, null, new Date());
    }
}
