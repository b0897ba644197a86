/*
 * Starts the bundle's two registries, one for plain resources and one for environment entries.
 * Each registry gets ResourceListener services from its own ServiceTracker and gets configurations
 * by being registered as a ManagedServiceFactory under its own PID. start opens both trackers
 * before registering the factories. stop unregisters the factories, closes the registries and then
 * closes the trackers. Both trackers follow the same ResourceListener services, so each listener
 * receives both kinds of binding.
 */
package com.zallador.platform.catalina.jndi.registry.internal;

import com.zallador.platform.catalina.jndi.registry.ResourceConstants;
import com.zallador.platform.catalina.jndi.registry.ResourceListener;

import java.util.Dictionary;
import java.util.Hashtable;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;
import org.osgi.framework.Constants;
import org.osgi.framework.ServiceRegistration;
import org.osgi.service.cm.ManagedServiceFactory;
import org.osgi.util.tracker.ServiceTracker;

public class Activator implements BundleActivator {
    
    private ResourceRegistry registry;
    private EnvEntryResourceRegistry envEntryRegistry;
    
    private ServiceRegistration<?> registryReg;
    private ServiceRegistration<?> envEntryReg;
    private ServiceTracker<ResourceListener,ResourceListener> listeners;
    private ServiceTracker<ResourceListener,ResourceListener> envEntryListeners;
    
    public Activator() {
        // default constructor is needed
    }

    @Override
    public void start(BundleContext bc) throws Exception {
        registry = new ResourceRegistry(bc);
        envEntryRegistry = new EnvEntryResourceRegistry(bc);
        
        // The registry is the tracker's customizer, so each ResourceListener that appears or
        // disappears reaches its addingService or removedService.
        listeners = new ServiceTracker<>(bc, ResourceListener.class.getName(), registry);
        listeners.open();
        envEntryListeners = new ServiceTracker<>(bc, ResourceListener.class.getName(), envEntryRegistry);
        envEntryListeners.open();
        
        Dictionary<String,Object> props = new Hashtable<>();
        props.put(Constants.SERVICE_PID, ResourceConstants.PID);
        // Setting service.pid to the resource PID makes Configuration Admin call this factory's
        // updated and deleted for configurations created under that factory PID.
        registryReg = bc.registerService(ManagedServiceFactory.class.getName(), registry, props);
        Dictionary<String,Object> envEntryProps = new Hashtable<>();
        envEntryProps.put(Constants.SERVICE_PID, ResourceConstants.ENV_ENTRY_PID);
        envEntryReg = bc.registerService(ManagedServiceFactory.class.getName(), envEntryRegistry, envEntryProps);
    }

    @Override
    public void stop(BundleContext bc) throws Exception {
        if (registryReg != null) {
            registryReg.unregister();
        }
        if (envEntryReg != null) {
            envEntryReg.unregister();
        }
        
        // close runs while the trackers are still open, so each stored resource is unbound from
        // the listeners still held; when the trackers close afterwards, removedService finds no
        // stored resources left to unbind.
        registry.close();
        envEntryRegistry.close();
        
        if (listeners != null) {
            listeners.close();
        }
        if (envEntryListeners != null) {
            envEntryListeners.close();
        }
    }

}
