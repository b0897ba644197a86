package com.zallador.platform.config.store.jaas.internal;

import com.zallador.platform.config.store.ConfigurationStore;

import java.util.Dictionary;
import java.util.Hashtable;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;
import org.osgi.framework.Constants;

/**
 * Entry point for OSGi
 */
public class Activator implements BundleActivator
{

    /**
     * Called when this Bundle is started so the framework can perform the 
     * bundle-specific activities necessary to start this Bundle.
     * 
     * @param bc The {@link BundleContext} to be used to start up this bundle
     */
    public void start(BundleContext bc)
    {
        ConfigurationStore jaasConfigStore = new ConfigurationStoreImpl();
        Dictionary<String, String> serviceProps = new Hashtable<String, String>();
        serviceProps.put(Constants.SERVICE_DESCRIPTION, ConfigurationStoreImpl.DESCR);
        serviceProps.put(Constants.SERVICE_PID, ConfigurationStoreImpl.PID);
        bc.registerService(ConfigurationStore.class, jaasConfigStore, serviceProps);
    }

    /**
     * Called when this Bundle is stopped so the framework can perform the
     * bundle-specific activities necessary to stop the Bundle.
     * 
     * @param bc The <code>BundleContext</code> for this stop request 
     */
    public void stop(BundleContext bc){

    }

}
