/*
 * OSGi service factory that the tracker registers for one LoginModule class; it holds that class
 * and hands out LoginModuleFactoryImpl objects built from it.
 */
package com.zallador.platform.jaas.extender.internal;

import com.zallador.platform.util.factories.AbstractServiceFactory;

import javax.security.auth.spi.LoginModule;

import org.osgi.framework.Bundle;
import org.osgi.framework.ServiceRegistration;

/**
 * OSGi service factory for LoginModuleFactory service.
 */
public class LoginModuleFactoryServiceFactory extends AbstractServiceFactory<LoginModuleFactoryImpl>
{
	private final Class<? extends LoginModule> type;

	/**
	 * @param type Class of the login module
	 */
	public LoginModuleFactoryServiceFactory(Class<? extends LoginModule> type)
	{
		this.type = type;
	}

	/* (non-Javadoc)
	 * @see com.zallador.platform.util.factories.AbstractServiceFactory#getService(org.osgi.framework.Bundle, org.osgi.framework.ServiceRegistration)
	 */
	@Override
	public LoginModuleFactoryImpl getService(Bundle bundle, ServiceRegistration<LoginModuleFactoryImpl> ref)
	{
		// Each call builds a new factory; only the LoginModule class is shared between them.
		return new LoginModuleFactoryImpl(type);
	}

}
