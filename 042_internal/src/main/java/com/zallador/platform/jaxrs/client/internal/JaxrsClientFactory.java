/*
 * Acts as an OSGi prototype service factory: each getService call builds a new ClientBuilder
 * through ClientBuilder.newBuilder().
 */
package com.zallador.platform.jaxrs.client.internal;

import javax.ws.rs.client.ClientBuilder;

import org.osgi.framework.Bundle;
import org.osgi.framework.PrototypeServiceFactory;
import org.osgi.framework.ServiceRegistration;

public class JaxrsClientFactory implements PrototypeServiceFactory<ClientBuilder> {

	@Override
	public ClientBuilder getService(Bundle bundle, ServiceRegistration<ClientBuilder> reg) {
		return ClientBuilder.newBuilder();
	}

	/**
	 * The factory keeps no state per builder, so releasing one needs no cleanup.
	 */
	@Override
	public void ungetService(Bundle bundle, ServiceRegistration<ClientBuilder> reg, ClientBuilder service) {
	}

}
