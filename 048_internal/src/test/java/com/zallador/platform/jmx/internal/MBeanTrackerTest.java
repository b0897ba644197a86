/*
 * Starts an embedded OSGi framework and checks that MBeanTracker keeps the platform MBean server
 * in step with services that carry a com.zallador.jmx.objectname property. Registering such a
 * service registers its object under that name, changing the property moves the MBean to the new
 * name, and unregistering the service removes it.
 */
package com.zallador.platform.jmx.internal;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.management.ManagementFactory;
import java.nio.file.Path;
import java.util.Hashtable;
import java.util.Map;
import java.util.ServiceLoader;

import javax.management.MBeanServer;
import javax.management.ObjectName;
import javax.management.StandardMBean;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceRegistration;
import org.osgi.framework.launch.Framework;
import org.osgi.framework.launch.FrameworkFactory;

class MBeanTrackerTest {

    public interface CounterMBean {
        int getCount();
    }

    @Test
    void servicesWithObjectNameFollowTheirService(@TempDir Path storage) throws Exception {
        // The first FrameworkFactory found on the class path is used, with its storage in a temp
        // directory so each run starts empty.
        Framework framework = ServiceLoader.load(FrameworkFactory.class).iterator().next()
                .newFramework(Map.of("org.osgi.framework.storage", storage.toString()));
        framework.start();
        try {
            BundleContext bc = framework.getBundleContext();
            // The tracker gets the system bundle's context, the same one that registers the
            // service below.
            new MBeanTracker().activate(bc);
            MBeanServer server = ManagementFactory.getPlatformMBeanServer();
            ObjectName a = new ObjectName("test:type=A"), b = new ObjectName("test:type=B");

            Hashtable<String, Object> props = new Hashtable<>(Map.of("com.zallador.jmx.objectname", a.toString()));
            // StandardMBean wraps a lambda as CounterMBean, whose Count attribute is always 1; the
            // service is registered under the Object class name.
            ServiceRegistration<?> reg = bc.registerService(Object.class.getName(), new StandardMBean(() -> 1, CounterMBean.class), props);
            // The check runs right after registration, so the tracker is expected to register the
            // MBean during the service event itself.
            assertTrue(server.isRegistered(a));

            props.put("com.zallador.jmx.objectname", b.toString());
            reg.setProperties(props);
            // After the property change the old name is gone and the new one is registered.
            assertFalse(server.isRegistered(a));
            assertTrue(server.isRegistered(b));

            reg.unregister();
            assertFalse(server.isRegistered(b));
        } finally {
            framework.stop();
            // Waits up to 10 s for the framework to finish stopping.
            framework.waitForStop(10000);
        }
    }
}
