package com.zallador.platform.management.configuration.impl;

import com.zallador.platform.management.common.component.ServiceComponent;

public final class ServiceComponentsTools {

	/**
	 * Hide the default constructor since this class is a utility class and no instances
	 * should be created.
	 */
	private ServiceComponentsTools() {
		// Hidden constructor
	}

	public static <T> String getRuntimeComponentId(ServiceComponent<T> serviceComponent) {
		return serviceComponent.getProperties().get("runtimeComponentId");
	}

	public static <T> String getConfigurationTypeId(ServiceComponent<T> serviceComponent) {
		return serviceComponent.getProperties().get("configurationTypeId");
	}

	/**
	 * Reads the stored value as a String, so a non-String value under this name throws
	 * ClassCastException, and a missing name yields null.
	 */
	public static <T> String getProperty(ServiceComponent<T> serviceComponent, String name) {
		return serviceComponent.getProperties().get(name);
	}

}
