/*
 * Registers a filter that replaces @env-tokened configuration keys and values with environment
 * variable contents as an OSGi ConfigurationFilter service when the bundle starts.
 */
package com.zallador.platform.config.filter.env.internal;

import com.zallador.platform.config.store.ConfigurationFilter;

import java.util.Dictionary;
import java.util.Hashtable;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;
import org.osgi.framework.Constants;

public class Activator implements BundleActivator
{
    public void start(BundleContext bc) throws Exception
    {
        ConfigurationFilter configFilter = new EnvironmentTokenConfiguraitonFilter();
        Dictionary<String, Object> serviceProps = new Hashtable<>();
        // A higher service ranking makes the framework prefer this filter when several
        // ConfigurationFilter services match a lookup.
        serviceProps.put(Constants.SERVICE_RANKING, 100);
        serviceProps.put(Constants.SERVICE_PID, EnvironmentTokenConfiguraitonFilter.ENVTOKEN_FILTER_PID);
        bc.registerService(ConfigurationFilter.class, configFilter, serviceProps);
    }

    /**
     * Empty because the OSGi framework unregisters services registered through bc when the bundle
     * stops.
     */
    public void stop(BundleContext bc) throws Exception
    {
    }

}
