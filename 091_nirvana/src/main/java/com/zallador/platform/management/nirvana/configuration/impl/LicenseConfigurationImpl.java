/*
 * Read-only configuration manager for the license location of a NirvanaRealmServer component.
 * getConfigurationInstances describes the one license with its status, expiration date and module
 * name. loadConfiguration returns a LicenseLocation whose path comes from CommonUtil. Update,
 * create and delete throw UnsupportedOperationException. The overloads without a security context
 * delegate with null, so both forms of each method behave the same.
 */
package com.zallador.platform.management.nirvana.configuration.impl;

import org.osgi.service.component.annotations.Component;
import com.zallador.platform.management.configuration.spi.ConfigurationManager;

import com.zallador.platform.management.common.configuration.ConfigurationInstance;
import com.zallador.platform.management.common.configuration.ConfigurationSecurityContext;
import com.zallador.platform.management.common.configuration.ConfigurationStatus;
import com.zallador.platform.management.common.configuration.ConfigurationType;
import com.zallador.platform.management.common.exceptions.PlatformManagerException;
import com.zallador.platform.management.configuration.common.types.ConfigurationTypesFactory;
import com.zallador.platform.management.configuration.common.types.licenselocation.LicType;
import com.zallador.platform.management.configuration.common.types.licenselocation.LicenseLocation;
import com.zallador.platform.management.configuration.spi.CommonLicenseTools;
import com.zallador.platform.management.configuration.spi.ConfigurationFactory;
import com.zallador.platform.management.configuration.spi.SecureConfigurationManager;
import com.zallador.platform.management.inventory.spi.RuntimeComponentEx;
import com.zallador.platform.management.nirvana.exception.NirvanaSPMException;
import com.zallador.platform.management.nirvana.inventory.impl.NirvanaRealmServer;
import com.zallador.platform.management.nirvana.util.CommonUtil;

import java.io.IOException;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The configuration manager for {@link LicenseLocation} objects of the {@link LicType#SAGLIC} type.
 *
 */
@Component(service = { ConfigurationManager.class, SecureConfigurationManager.class }, property = { "runtimeComponentId=Universal-Messaging-*", "configurationTypeId=COMMON-LICLOC", "category=PROCESS" })
public class LicenseConfigurationImpl implements SecureConfigurationManager
{
	// Computed once when the class loads; the instance id then becomes this id followed by
	// "-Universal-Messaging".
	private static final String CFG_INSTANCE_ID = ConfigurationTypesFactory.createCommonLicLoc().getId();
	private static final Logger _logger = LoggerFactory.getLogger(LicenseConfigurationImpl.class);

	@Override
	public Collection <ConfigurationInstance> getConfigurationInstances(RuntimeComponentEx runtimeComponent) throws IOException, PlatformManagerException {
		// getId() is called on the component before any type check, so a null component throws
		// NullPointerException here.
		_logger.debug("LicenseConfigurationImpl.getConfigurationInstances() method called for runtimeComponent "+runtimeComponent.getId());

		ConfigurationInstance instance = null;
		NirvanaRealmServer process = null;
		// For any other component type, instance stays null and the method returns a list holding
		// one null element, not an empty list.
		if (runtimeComponent instanceof NirvanaRealmServer) {
			process = (NirvanaRealmServer)runtimeComponent;

			HashMap<String,String> props = new HashMap<String, String> ();
			// The status and the expiration date each resolve the license path separately. An
			// exception from either one propagates, and then no instance is returned.
			props.put("Status", getLicenseStatus(process));
			props.put("ExpirationDate", getExpirationDate(process));
			props.put("Module", "Universal Messaging");

			// Only one instance: the license of the current installation
			instance = ConfigurationFactory.createConfigurationInstance(CFG_INSTANCE_ID +"-"+"Universal-Messaging", runtimeComponent.getId(), getConfigurationType().getId(), "Universal Messaging License Location", "License location for Universal Messaging", null, null,props);
		}
		// The instance's type id comes from getConfigurationType, which builds a new common
		// license-location type on each call. The returned list cannot be modified.
		return Collections.singletonList(instance);
	}

	@Override
	public ConfigurationType getConfigurationType() throws IOException {
		_logger.debug("LicenseConfigurationImpl.getConfigurationType() method called.");
		return ConfigurationTypesFactory.createCommonLicLoc();
	}

	@Override
	public Object loadConfiguration(RuntimeComponentEx runtimeComponent, ConfigurationInstance configurationInstance, ConfigurationStatus status, ConfigurationSecurityContext securityContext) throws IOException, PlatformManagerException {
		_logger.debug("LicenseConfigurationImpl.loadConfiguration() method called for runtimeComponent "+runtimeComponent.getId());
		// For a component that is not a NirvanaRealmServer, the returned LicenseLocation has
		// neither a location nor a type set. The status and securityContext arguments are not
		// read.
		LicenseLocation licLoc = new LicenseLocation();
		if (runtimeComponent instanceof NirvanaRealmServer) {
			licLoc.setLocation(CommonUtil.getLicensePath((NirvanaRealmServer) runtimeComponent));
			licLoc.setType(LicType.SAGLIC);
		}
		return licLoc;
	}

	@Override
	public ConfigurationStatus updateConfiguration(
		RuntimeComponentEx brokerServerProcess, ConfigurationInstance instance, Object configObj, ConfigurationSecurityContext securityContext
	) throws IOException, PlatformManagerException
	{
		// The license location can only be read through this manager; changing it always fails
		// here.
		throw new UnsupportedOperationException();
	}

	@Override
	public ConfigurationInstance createConfiguration(
		RuntimeComponentEx runtimeComponent, Object configurationObject, ConfigurationSecurityContext securityContext
	) throws IOException, PlatformManagerException
	{
		throw new UnsupportedOperationException();
	}

	@Override
	public ConfigurationStatus deleteConfiguration(
		RuntimeComponentEx runtimeComponent, ConfigurationInstance configurationInstance
	) throws IOException, PlatformManagerException
	{
		throw new UnsupportedOperationException();
	}

	/**
	 * Returns the license status for UM Server component
	 *
	 * @param  process   runtime component instance of UM Server
	 * @return the license status
	 * @throws NirvanaSPMException If any error occurs in retrieving the license path
	 * @throws IOException If an I/O error occurs
	 */
	private String getLicenseStatus(NirvanaRealmServer process) throws NirvanaSPMException, IOException {
		// The status is computed from the license path, the fixed component name "Universal
		// Messaging" and the server's product version string.
		return CommonLicenseTools.getLicenseStatusForComponent(CommonUtil.getLicensePath((NirvanaRealmServer)process), "Universal Messaging", process.getProduct().getVersion().getString());
	}

	/**
	 * Returns the expiry date of UM server license
	 *
	 * @param  process   runtime component instance of UM Server
	 * @return The expiration date of the Common License attached to the UM Server, formatted for display.
	 * @throws IOException If an I/O error occurs
	 */
	private String getExpirationDate(NirvanaRealmServer process) throws IOException {
		// Reads the same license path as getLicenseStatus and returns the expiry date formatted
		// for display.
		return CommonLicenseTools.getExpirationDateForDisplay(CommonUtil.getLicensePath((NirvanaRealmServer)process));
	}

	@Override
	public Object loadConfiguration(
		RuntimeComponentEx runtimeComponent, ConfigurationInstance configurationInstance, ConfigurationStatus status
	) throws IOException, PlatformManagerException
	{
		// Passes a null security context, which the four-argument version does not read.
		return loadConfiguration(runtimeComponent, configurationInstance, status, null) ;
	}

	@Override
	public ConfigurationStatus updateConfiguration(
		RuntimeComponentEx brokerServerProcess, ConfigurationInstance instance, Object configObj
	) throws IOException, PlatformManagerException
	{
		// Delegates to the four-argument version, so this overload also always throws
		// UnsupportedOperationException.
		return updateConfiguration(brokerServerProcess, instance, configObj, null) ;
	}

	@Override
	public ConfigurationInstance createConfiguration(
		RuntimeComponentEx runtimeComponent, Object configurationObject
	) throws IOException, PlatformManagerException
	{
		// Delegates to the three-argument version, so creation always throws
		// UnsupportedOperationException.
		return createConfiguration(runtimeComponent, configurationObject, null) ;
	}
}
