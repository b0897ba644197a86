/*
 * At start, registers a JaxrsClientFactory as the ClientBuilder service with no properties; stop
 * stays empty because the framework unregisters a stopping bundle's services.
 */
package com.zallador.platform.jaxrs.client.internal;

import javax.ws.rs.client.ClientBuilder;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

public class Activator implements BundleActivator {

	@Override
	public void start(BundleContext bc) {
		bc.registerService(ClientBuilder.class, new JaxrsClientFactory(),null);
	}

	@Override
	public void stop(BundleContext bc) {
	}

}
