package com.zallador.platform.management.core.jmx.handlers;

import com.zallador.platform.management.common.exceptions.PlatformManagerException;
import com.zallador.platform.management.common.security.UserCredentials;

import java.util.Map;

/**
 * Represents a handler of user credentials for authentication to the JMX server.
 * 
 */
public interface JMXCredentialsHandler {

    Map<String, Object> handleCredentials(UserCredentials credentials) throws PlatformManagerException;
}
