/*
 * Provides the EnvironmentVariableRetriever service as an OSGi component that reads values
 * directly from the process environment.
 */
package com.zallador.platform.management.configuration.env;

import org.osgi.service.component.annotations.Component;
import com.zallador.platform.management.common.configuration.EnvironmentVariableRetriever;

@Component(service = EnvironmentVariableRetriever.class)
public class EnvironmentVariableRetrieverImpl implements EnvironmentVariableRetriever {

	@Override
	public String getEnvironmentVariableValue(String variableName) {
		// Returns null when the variable is undefined; a null name throws NullPointerException.
		return System.getenv(variableName);
	}

}
