/*
 * On bundle start, logs the version of the bundle that owns this activator, labelled by the first
 * OsgiTools check it passes; stopping does nothing.
 */
package com.zallador.platform.management.util.startup;

import com.zallador.platform.management.util.LoggerFactory;
import com.zallador.platform.management.util.OsgiTools;

import org.osgi.framework.Bundle;
import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;
import org.slf4j.Logger;

/**
 * Log the version of common components at startup.
 */
public class VersionLogActivator implements BundleActivator {

    private static final Logger logger = LoggerFactory.getSlf4jLogger(VersionLogActivator.class);

    /** {@inheritDoc} */
    public void start(BundleContext bundleContext) {
        // The context's own bundle is the one this activator was started for, so the version
        // logged is that bundle's.
        Bundle thisBundle = bundleContext.getBundle();
        // The checks run in this order, so a bundle passing several gets the first matching label;
        // one passing none falls to the last branch.
        if (OsgiTools.isCceBundle(thisBundle)) {
            logger.info("Command Central version: {}", thisBundle.getVersion());
        } else if (OsgiTools.isSpmBundle(thisBundle)) {
            logger.info("Platform Manager version: {}", thisBundle.getVersion());
        } else if (OsgiTools.isSharedBundle(thisBundle)) {
            logger.info("Shared version: {}", thisBundle.getVersion());
        } else {
            logger.info("Non-CommandCentral bundle version: {}", thisBundle.getVersion());
        }
    }

    /** {@inheritDoc} */
    public void stop(BundleContext bundleContext) {
    }
}
