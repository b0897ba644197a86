package com.zallador.platform.management.core.jmx.impl;

import com.zallador.platform.management.core.jmx.handlers.JMXCredentialsHandler;

import java.util.HashMap;
import java.util.Map;

/**
 * Base implementation of the {@link JMXCredentialsHandler}.
 * 
 */
public abstract class BaseJMXCredentialsHandlerImpl implements JMXCredentialsHandler {

    /**
     * The Constructor.
     */
    protected BaseJMXCredentialsHandlerImpl() {
    }

    /** The jmx environment. */
    protected Map<String, Object> jmxEnvironment = new HashMap<String, Object>();

}
