/*
 * Publishes OSGi services as MBeans in the platform MBean server. The component starts immediately
 * and offers no service itself; on activation it opens a ServiceTracker over services carrying
 * com.zallador.jmx.objectname. It registers each one under that name, re-registers it when its
 * properties change and unregisters it when it goes away. The tracked object for each service is
 * an AtomicReference to its ObjectName.
 */
package com.zallador.platform.jmx.internal;

import java.lang.management.ManagementFactory;
import java.util.concurrent.atomic.AtomicReference;

import javax.management.MBeanServer;
import javax.management.ObjectName;

import org.osgi.framework.BundleContext;
import org.osgi.framework.Filter;
import org.osgi.framework.InvalidSyntaxException;
import org.osgi.framework.ServiceReference;
import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;
import org.osgi.util.tracker.ServiceTracker;
import org.osgi.util.tracker.ServiceTrackerCustomizer;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Component(immediate = true, service = {})
public class MBeanTracker implements ServiceTrackerCustomizer<Object, Object> {

    private static final Logger     LOG = LoggerFactory.getLogger(MBeanTracker.class);

    private BundleContext           bc;
    private MBeanServer             server;
    private ServiceTracker<Object, Object> mbeans;


    @Activate
    public void activate(BundleContext bc) {
        this.bc      = bc;
        this.server  = ManagementFactory.getPlatformMBeanServer();

        // Every service carrying com.zallador.jmx.objectname is registered in the platform MBean
        // server under that name.
        this.mbeans = new ServiceTracker<Object, Object>(bc, createFilter(bc, "(com.zallador.jmx.objectname=*)"), this);
        this.mbeans.open();
    }

    @Deactivate
    public void deactivate() {
        // Closing the tracker calls removedService for each tracked service, which unregisters the
        // MBeans and releases the services.
        this.mbeans.close();
    }

    @Override
    public Object addingService(ServiceReference<Object> ref) {
        // The service object is fetched before the name is parsed, so every failure path below
        // must release it again.
        Object mbean = bc.getService(ref);

        String nameProp = (String) ref.getProperty("com.zallador.jmx.objectname");
        try {
            ObjectName name = new ObjectName(nameProp);
            // Fails, for example, if the name is malformed or already registered, or the object is
            // not a compliant MBean.
            server.registerMBean(mbean, name);

            LOG.debug("Registered MBean {}", name);
            // The ObjectName, in a holder that modifiedService updates, becomes the tracked object
            // that removedService receives.
            return new AtomicReference<>(name);
        } catch (Exception e) {
            LOG.debug("Failed to register MBean {}", nameProp, e);
            bc.ungetService(ref);
            // Returning null tells the tracker not to track this service, so removedService is
            // never called for it.
            return null;
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public void removedService(ServiceReference<Object> ref, Object ctx) {
        ObjectName name = ((AtomicReference<ObjectName>) ctx).get();
        try {
            server.unregisterMBean(name);

            LOG.debug("Unregistered MBean {}", name);
        } catch (Exception e) {
            LOG.debug("Failed to unregister MBean {}", name, e);
        }
        // Released even when unregistering failed, matching the getService in addingService.
        bc.ungetService(ref);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void modifiedService(ServiceReference<Object> ref, Object ctx) {
        // Unregisters under the stored name, then registers again using the current property
        // value, which is stored for the next change or the removal.
        removedService(ref, ctx);
        // addingService gets the service again and returns a fresh holder; its name is copied into
        // the ctx the tracker keeps, or null is stored if registration failed.
        Object added = addingService(ref);
        ((AtomicReference<ObjectName>) ctx).set(added == null ? null : ((AtomicReference<ObjectName>) added).get());
    }

    private static Filter createFilter(BundleContext bc, String filter) {
        try {
            return bc.createFilter(filter);
        } catch (InvalidSyntaxException e) {
            throw new RuntimeException("Invalid filter \"" + filter + "\"", e);
        }
    }
}
