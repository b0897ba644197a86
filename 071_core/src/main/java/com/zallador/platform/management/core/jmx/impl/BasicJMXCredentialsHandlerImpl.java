/*
 * Puts the user name and password, as a two-element String array, under JMXConnector.CREDENTIALS
 * in the inherited environment map and returns that same map, so repeated calls overwrite the
 * previous credentials.
 */
package com.zallador.platform.management.core.jmx.impl;

import com.zallador.platform.management.common.security.UserCredentials;

import java.util.Map;

import javax.management.remote.JMXConnector;

/**
 * Basic implementation of the {@link com.zallador.platform.management.core.jmx.handlers.JMXCredentialsHandler}.
 * 
 */
public class BasicJMXCredentialsHandlerImpl extends BaseJMXCredentialsHandlerImpl {

    @Override
    public Map<String, Object> handleCredentials(UserCredentials credentials) {
        String[] rawCredentials = { credentials.getUserName(), credentials.getPassword() };
        jmxEnvironment.put(JMXConnector.CREDENTIALS, rawCredentials);
        return jmxEnvironment;
    }
}
