/*
 * Holds property names that the configuration list providers in this package share, so both lists
 * spell these columns the same way.
 */
package com.zallador.platform.management.remote.core.configuration.providers;

/**
 * Contains common Configuration properties.
 * 
 */
final class CommonConfigurationProperties {

	private CommonConfigurationProperties() {
	}

	static final String ID = "id";
	static final String DISPLAY_NAME = "displayName";
	static final String DESCRIPTION = "description";
}
