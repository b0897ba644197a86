package com.zallador.platform.embeddedosgi.facade;

import java.util.List;

/**
 * Service lookup into the platform for a program that embeds it in its own JVM.
 */
public interface OSGiFacade {

    <T> T lookupService(Class<T> serviceType, String serviceFilter, long timeout) throws InterruptedException;

    <T> List<T> getServices(Class<T> serviceType, String serviceFilter);

    BundleState getSystemBundleState();
}
