/*
 * Declares a single callback that obtains a LoginRealm from a supplied service tracker and may
 * throw InterruptedException.
 */
package com.zallador.platform.management.configuration.spi;

import com.zallador.platform.jaas.LoginRealm;

import org.osgi.util.tracker.ServiceTracker;

/**
 * Provider for a LoginRealm.
 * 
 */
public interface LoginRealmProvider {
	
	LoginRealm provideLoginRealm(ServiceTracker loginRealmServiceTracker) throws InterruptedException;
}
