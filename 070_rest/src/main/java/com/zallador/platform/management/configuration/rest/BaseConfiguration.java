/*
 * Holds the configuration service, UI binding service and serializers registry used by the
 * configuration REST resources, plus the rule for choosing a request's shared secret. The OSGi
 * declarative services runtime binds and unbinds each service through the set/unset pairs. The
 * values live in static atomic references, so a bind on any instance is seen by every instance and
 * subclass. While a service is absent, its getter throws a RuntimeException instead of returning
 * null.
 */
package com.zallador.platform.management.configuration.rest;

import com.zallador.platform.management.common.configuration.ConfigurationSerializersRegistry;
import com.zallador.platform.management.common.configuration.SecureConfigurationService;
import com.zallador.platform.management.common.configuration.uibinder.ConfigurationUiBindingService;

import java.util.concurrent.atomic.AtomicReference;
import org.osgi.service.component.annotations.Reference;
import org.osgi.service.component.annotations.ReferencePolicy;

/**
 * Base class for configuration resource class and subresources
 */
class BaseConfiguration
	{
	/**
	 * Shared secret property
	 */
	public static final String PROPERTY_SHARED_SECRET = "sharedsecret";

	/**
	 * Static and atomic, so every instance shares one value that can be swapped while requests on
	 * other threads read it.
	 */
	private static AtomicReference<SecureConfigurationService> configurationService = new AtomicReference<SecureConfigurationService> ();
	private static AtomicReference<ConfigurationUiBindingService> configurationUiBindingService = new AtomicReference<ConfigurationUiBindingService> ();
	private static AtomicReference<ConfigurationSerializersRegistry> configurationSerializersRegistry = new AtomicReference<ConfigurationSerializersRegistry> ();

	@SuppressWarnings("javadoc")
	SecureConfigurationService getConfigurationService ()
		{
		// Fails fast with an unchecked exception when no service is bound, for example between an
		// unbind and the next bind.
		if (configurationService.get () == null)
			throw new RuntimeException ("ConfgurationService is not set.");
		return configurationService.get ();
		}

	String processSharedSecret (String sharedSecretHeader, String sharedSecretProperty)
		{
		// The header wins over the query parameter: with header "a" and query "b" the result is
		// "a". The query value is used only when the header is absent, and null comes back when
		// neither is given.
		if (sharedSecretHeader != null)
			return sharedSecretHeader;
		else
			return sharedSecretProperty;
		}

	@SuppressWarnings("javadoc")
	ConfigurationUiBindingService getConfigurationUiBindingService ()
		{
		if (configurationUiBindingService.get () == null)
			throw new RuntimeException ("ConfigurationUiBindingService not set.");
		return configurationUiBindingService.get ();
		}

	@SuppressWarnings("javadoc")
	ConfigurationSerializersRegistry getConfigurationSerializersRegistry ()
		{
		if (configurationSerializersRegistry.get () == null)
			throw new RuntimeException ("ConfigurationSerializersRegistry not set.");
		return configurationSerializersRegistry.get ();
		}

	@SuppressWarnings("javadoc")
	@Reference(policy = ReferencePolicy.DYNAMIC, unbind = "unsetConfigurationService")
	public void setConfigurationService (SecureConfigurationService service)
		{
		// Plain set, because with a dynamic policy a replacement service may be bound before the
		// old one is unbound.
		configurationService.set (service);
		}

	@SuppressWarnings("javadoc")
	public void unsetConfigurationService (SecureConfigurationService service)
		{
		// compareAndSet clears the field only if the unbound service is still the current one.
		// Unbinding an old service after its replacement was bound therefore leaves the
		// replacement in place.
		configurationService.compareAndSet (service, null);
		}

	@SuppressWarnings("javadoc")
	@Reference(policy = ReferencePolicy.DYNAMIC, unbind = "unsetConfigurationUiBindingService")
	public void setConfigurationUiBindingService (ConfigurationUiBindingService service)
		{
		configurationUiBindingService.set (service);
		}

	@SuppressWarnings("javadoc")
	public void unsetConfigurationUiBindingService (ConfigurationUiBindingService service)
		{
		configurationUiBindingService.compareAndSet (service, null);
		}

	@SuppressWarnings("javadoc")
	@Reference(policy = ReferencePolicy.DYNAMIC, unbind = "unsetConfigurationSerializersRegistry")
	public void setConfigurationSerializersRegistry (ConfigurationSerializersRegistry service)
		{
		configurationSerializersRegistry.set (service);
		}

	@SuppressWarnings("javadoc")
	public void unsetConfigurationSerializersRegistry (ConfigurationSerializersRegistry service)
		{
		configurationSerializersRegistry.compareAndSet (service, null);
		}

	}
