package com.zallador.platform.management.configuration.env;

import com.zallador.platform.management.common.configuration.EnvironmentVariableRetriever;

public class EnvironmentVariableRetrieverImpl implements EnvironmentVariableRetriever {

	@Override
	public String getEnvironmentVariableValue(String variableName) {
		// Returns null when unset; a null name throws NullPointerException.
		return System.getenv(variableName);
	}

}
