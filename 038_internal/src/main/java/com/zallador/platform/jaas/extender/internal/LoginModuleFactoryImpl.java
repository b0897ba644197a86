/*
 * A LoginModuleFactory that builds a new instance of its fixed LoginModule class on each
 * createLoginModule call, using the class's no-argument constructor.
 */
package com.zallador.platform.jaas.extender.internal;

import com.zallador.platform.jaas.LoginModuleFactory;
import com.zallador.platform.util.factories.AbstractDisposable;

import javax.security.auth.spi.LoginModule;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implementation of com.zallador.platform.jaas.LoginModuleFactory service.
 */
public class LoginModuleFactoryImpl extends AbstractDisposable implements LoginModuleFactory
{
	private static final Logger LOG = LoggerFactory.getLogger(LoginModuleFactoryImpl.class);
	private final Class<? extends LoginModule> type;

	/**
	 * @param type Class of login module to return from {@link #createLoginModule()}.
	 */
	public LoginModuleFactoryImpl(Class<? extends LoginModule> type)
	{
		this.type = type;
	}

	@Override
	public LoginModule createLoginModule()
	{
		checkDisposed();
		LOG.debug("createLoginModule()");
		try
		{
			return type.newInstance();
		}
		catch (Exception e)
		{
			// Reflection failures, such as a missing or inaccessible no-argument constructor or an
			// abstract class, are rethrown unchecked with the class name.
			throw new RuntimeException("Failed to create login module " + type, e);
		}
	}

}
