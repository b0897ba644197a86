package com.zallador.platform.management.common.configuration;

/**
 * Represent an interface which allows retrieval of environment variables from the environment.
 */
public interface EnvironmentVariableRetriever 
{
    /**
     * Retrieves the value of the environment variable named by <code>envVariableName</code>.
     * @param envVariableName the name of the environment variable
     * @return the value of the environment variable named by <code>envVariableName</code>.
     */
    public String getEnvironmentVariableValue( String envVariableName );
}
