package com.zallador.platform.lar.instance.error.impl;

import com.zallador.platform.lar.instance.error.ComponentErrorsRegistry;
import com.zallador.platform.slf4j.LoggerFactory;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.osgi.service.component.annotations.Component;
import org.slf4j.Logger;

/**
 * This is a default implementation of the {@link ComponentErrorsRegistry}. An
 * existing {@link ComponentErrorsRegistry} implementation is registered as an
 * OSGi service using the <a
 * href="https://osgi.org/specification/osgi.cmpn/7.0.0/service.component.html">OSGi
 * Declarative Services</a> and Declarative Service annotations for Java are used to
 * register the implementation as OSGi service.
 * <p/>
 * Because the methods of this class might be invoked by concurrent threads, a
 * thread safe {@link Map} implementation is used internally to store the
 * component configuration errors.
 *
 */
@Component(service = ComponentErrorsRegistry.class, immediate = true)
public class ComponentErrorsRegistryImpl implements ComponentErrorsRegistry {

    private static final Logger LOG = LoggerFactory
	    .getLogger(ComponentErrorsRegistryImpl.class);

    /**
     * ConcurrentHashMap rejects null keys and values, so a null PID or exception fails with a
     * NullPointerException. Each PID holds one exception, and a later add replaces the earlier
     * one.
     */
    private Map<String, Exception> servicePidToExceptionMap = new ConcurrentHashMap<>();

    public void addException(String servicePid, Exception e) {
	LOG.debug("Registered an error for component instance with PID: "
		+ servicePid, e);
	servicePidToExceptionMap.put(servicePid, e);
    }

    @Override
    public Exception getException(String servicePid) {
	// The containsKey and get calls are separate reads, so under concurrent changes the logged
	// flag can differ from the returned value.
	LOG.debug(
		"Checking for an error for component instance with PID: {}; error exists: {}",
		servicePid, servicePidToExceptionMap.containsKey(servicePid));
	return servicePidToExceptionMap.get(servicePid);
    }

    public boolean removeException(String servicePid) {
	LOG.debug(
		"Unregistered an error for component instance with PID: {}",
		servicePid);
	// Returns true only if an entry existed for the PID.
	return servicePidToExceptionMap.remove(servicePid) != null;
    }
}
