/*
 * Publishes Catalina lifecycle components as OSGi services in the context of the bundle whose
 * class loader loaded this listener, and keeps each registration in step with lifecycle events. An
 * event either registers the source component once its state is available, or refreshes the
 * service properties and unregisters the component once it is no longer available. The service
 * interfaces are those the component's class hierarchy implements that are visible outside the
 * bundle. The properties are copied from the component's JMX attributes of simple types. Because
 * the registration is held in a single field, one listener instance tracks at most one
 * registration at a time.
 */
package com.zallador.platform.catalina.registrator;

import java.util.ArrayList;
import java.util.Dictionary;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Set;

import javax.management.MBeanAttributeInfo;
import javax.management.MBeanInfo;
import javax.management.MBeanServer;
import javax.management.ObjectName;

import org.apache.catalina.Lifecycle;
import org.apache.catalina.LifecycleEvent;
import org.apache.catalina.LifecycleListener;
import org.apache.catalina.util.LifecycleMBeanBase;
import org.apache.juli.logging.Log;
import org.apache.juli.logging.LogFactory;
import org.apache.tomcat.util.modeler.Registry;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.BundleReference;
import org.osgi.framework.ServiceRegistration;
import org.osgi.framework.namespace.PackageNamespace;
import org.osgi.framework.wiring.BundleCapability;
import org.osgi.framework.wiring.BundleWire;
import org.osgi.framework.wiring.BundleWiring;
import org.osgi.resource.Capability;

/**
 * Registers Tomcat components as OSGi services
 */
public class OsgiServiceRegistrator implements LifecycleListener {

    private static final Log LOG = LogFactory.getLog(OsgiServiceRegistrator.class);

    /**
     * Non-null only between a successful register and the following unregister, and it decides
     * which branch lifecycleEvent takes.
     */
    private volatile ServiceRegistration<?> reg;
    /**
     * The component last registered; update reads its properties from here rather than from the
     * event source.
     */
    private volatile Lifecycle service;

    @Override
    public void lifecycleEvent(LifecycleEvent event) {
        LOG.debug("lifecycleEvent(event: " + event.getType() + ", source: " + toStringWithType(event.getSource()) + ", data: " + event.getData() + ")");
        // This cast sits before the try, so a source that is not a Lifecycle throws
        // ClassCastException straight to the caller.
        Lifecycle service = (Lifecycle)event.getSource();
        try {
            if (reg == null) {
                if (service.getState().isAvailable()) {
                    register(service);
                }
            } else {
                // Properties are refreshed before the availability check, so a stopping
                // component's service carries its final attribute values just before removal.
                update();
                if (!service.getState().isAvailable()) {
                    unregister();
                }
            }
        } catch (Exception e) {
            // Failures are logged and not rethrown, so a registration error never interrupts the
            // component's lifecycle transition.
            LOG.error("Error handling event: event: " + event.getType() + ", source: " + toStringWithType(event.getSource()) + ", data: " + event.getData(), e);
        }
    }

    private void register(Lifecycle service) {
        if (reg != null) {
            throw new IllegalStateException(toStringWithType(service) + " already registered");
        }

        BundleContext bc = resolveHostBundleContext();
        String[] ifaces = resolvePublicInterfaces(bc.getBundle(), service);
        // Nothing is registered here and reg stays null, so the next event retries while the
        // component is still available.
        if (ifaces.length == 0) {
            LOG.warn("Failed to resulve public interfaces for " + toStringWithType(service));
            return;
        }

        Dictionary<String, Object> props = resolveServiceProperties(service);
        // Empty properties are only logged; registration still goes ahead.
        if (props.isEmpty()) {
            LOG.warn("Failed to extract service properties for " + toStringWithType(service));
        }

        reg = bc.registerService(ifaces, service, props);
        this.service = service;
        LOG.debug("Registered Catalina object: " + reg.getReference());
    }

    private void update() {
        Dictionary<String, Object> props = resolveServiceProperties(service);
        if (props.isEmpty()) {
            LOG.warn("Failed to extract service properties for " + toStringWithType(service));
        }

        reg.setProperties(props);
        LOG.debug("Updated Catalina object: " + reg.getReference());
    }

    private void unregister() {
        if (reg == null) {
            return;
        }

        try {
            LOG.debug("Unregistering Catalina object: " + reg.getReference());
            reg.unregister();
        } catch (IllegalStateException e) {
            // The service has already unregistered
        } finally {
            // Cleared even when the service had already been unregistered, so a later available
            // event can register the component again.
            reg = null;
        }
    }

    private BundleContext resolveHostBundleContext() {
        // Requires the loader to implement BundleReference; any other loader throws
        // ClassCastException.
        Bundle catalinaBundle = ((BundleReference)getClass().getClassLoader()).getBundle();
        BundleContext catalinaBc = catalinaBundle.getBundleContext();
        if (catalinaBc == null) {
            // The bundle is not active
            throw new IllegalStateException("The bundle " + catalinaBundle + " is not active");
        }
        return catalinaBc;
    }

    private static String[] resolvePublicInterfaces(Bundle bundle, Object service) {
        // Look for all exported packages
        BundleWiring wiring = bundle.adapt(BundleWiring.class);
        Set<String> publicPackages = new HashSet<String>();
        for (Capability cap : wiring.getCapabilities(PackageNamespace.PACKAGE_NAMESPACE)) {
            publicPackages.add(cap.getAttributes().get(PackageNamespace.PACKAGE_NAMESPACE).toString());
        }

        // Plus imported packages
        for (BundleWire wire : wiring.getRequiredWires(PackageNamespace.PACKAGE_NAMESPACE)) {
            BundleCapability cap = wire.getCapability();
            publicPackages.add(cap.getAttributes().get(PackageNamespace.PACKAGE_NAMESPACE).toString());
        }

        // Find all implemented interfaces that are visible outside the bundle
        List<String> publicIfaces = new ArrayList<String>();
        // Walks from the concrete class up to Object, taking only the interfaces each class
        // declares directly, so superinterfaces are not added and an interface declared by several
        // classes appears more than once.
        for (Class<?> target = service.getClass(); target != null; target = target.getSuperclass()) {
            for (Class<?> iface : target.getInterfaces()) {
                // Interfaces loaded by the bootstrap or system loader count as visible whatever
                // their package; any other interface is kept only if its package is exported or
                // imported by the bundle.
                if (iface.getClassLoader() == null ||
                    iface.getClassLoader() == ClassLoader.getSystemClassLoader() ||
                    publicPackages.contains(iface.getPackage().getName())) {
                    publicIfaces.add(iface.getName());
                }
            }
        }

        return publicIfaces.toArray(new String[publicIfaces.size()]);
    }

    private static Dictionary<String, Object> resolveServiceProperties(Object service) {
        Dictionary<String, Object> props = new Hashtable<String, Object>();

        if (!(service instanceof LifecycleMBeanBase)) {
            return props;
        }

        try {
            ObjectName on = ((LifecycleMBeanBase)service).getObjectName();
            MBeanServer server = Registry.getRegistry(null, null).getMBeanServer();
            MBeanInfo mbeanInfo = server.getMBeanInfo(on);
            for (MBeanAttributeInfo attrMeta : mbeanInfo.getAttributes()) {
                String name = attrMeta.getName();
                Object val = server.getAttribute(on, name);
                // Only non-null wrapper or String values are stored, converted to strings; for
                // example an Integer attribute holding 8080 becomes "8080", while an array value
                // is skipped.
                if (val != null && simpleType(val.getClass())) {
                    props.put(name, val.toString());
                }
            }
        } catch (Exception e) {
            // Properties gathered before the failure are still returned, so a partial dictionary
            // can reach registerService or setProperties.
            LOG.warn("Failed to obtain MBean properties");
        }
        return props;
    }

    private static String toStringWithType(Object service) {
        return service + "(" + service.getClass() + ")";
    }

    private static boolean simpleType(Class<?> type) {
        return (type.isPrimitive() && type != void.class) ||
                type == Double.class || type == Float.class ||
                type == Long.class || type == Integer.class ||
                type == Short.class || type == Character.class ||
                type == Byte.class || type == Boolean.class ||
                type == String.class;
    }

}
