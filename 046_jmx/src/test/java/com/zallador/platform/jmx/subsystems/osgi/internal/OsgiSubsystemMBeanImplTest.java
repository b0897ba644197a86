/*
 * Checks the subsystem MBean through a real MBean server: its object name, the state it derives
 * from its bundles, the start and stop operations, state-change notifications and the bundle
 * listing. Each bundle is a dynamic proxy whose state lives in a one-element array that the test
 * can also change directly, so a state set behind the MBean's back shows up in the State
 * attribute.
 */
package com.zallador.platform.jmx.subsystems.osgi.internal;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import javax.management.MBeanServer;
import javax.management.MBeanServerFactory;
import javax.management.Notification;
import javax.management.ObjectName;
import javax.management.openmbean.CompositeData;
import javax.management.openmbean.TabularData;

import org.junit.jupiter.api.Test;
import org.osgi.framework.Bundle;
import org.osgi.framework.Constants;
import org.osgi.framework.Version;

/** The subsystem MBean as a JMX client sees it: name, attributes, operations and state events. */
class OsgiSubsystemMBeanImplTest {

    @Test
    void startAndStopDriveTheBundlesAndEmitTheNewState() throws Exception {
        // One-element arrays hold each bundle's state, so the test and the proxy read and change
        // the same value.
        int[] a = { Bundle.RESOLVED };
        int[] b = { Bundle.RESOLVED };
        int[] fragment = { Bundle.RESOLVED };
        // LinkedHashSet keeps the bundles in insertion order; bundle 3 carries a Fragment-Host
        // header, which makes it the fragment.
        Set<Bundle> content = new LinkedHashSet<>(List.of(bundle(1, "a", a, false), bundle(2, "b", b, false),
                bundle(3, "f", fragment, true)));
        OsgiSubsystemMBeanImpl mbean = new OsgiSubsystemMBeanImpl("sub", "1.0.0", "Sub", "s1", "P1", content);
        MBeanServer server = MBeanServerFactory.newMBeanServer();
        // ObjectName equality ignores key order, so only the keys and values must match; the
        // product id P1 is not part of the name.
        ObjectName name = new ObjectName("com.zallador:type=subsystem,symbolicName=sub,version=1.0.0,name=Sub,subsystemId=s1");
        assertEquals(name, mbean.getObjectName());
        server.registerMBean(mbean, name);
        List<Notification> events = new ArrayList<>();
        // Collects every notification the MBean sends after registration; the final assertion
        // shows that only start and stop produce them.
        server.addNotificationListener(name, (n, h) -> events.add(n), null, null);

        assertEquals("RESOLVED", server.getAttribute(name, "State"));
        assertEquals("P1", server.getAttribute(name, "ProductId"));
        server.invoke(name, "start", null, null);
        // the fragment stays RESOLVED and still counts as active
        assertEquals("ACTIVE", server.getAttribute(name, "State"));
        assertEquals(Bundle.RESOLVED, fragment[0]);
        // Changing b's state behind the MBean makes the whole subsystem report INSTALLED, and this
        // change raises no notification.
        b[0] = Bundle.INSTALLED;
        assertEquals("INSTALLED", server.getAttribute(name, "State"));
        // stop sets each proxy back to RESOLVED, so the subsystem reads RESOLVED again.
        server.invoke(name, "stop", null, null);
        assertEquals("RESOLVED", server.getAttribute(name, "State"));

        // Only the two operations emitted events, each carrying a CompositeData whose State item
        // is the new state.
        assertEquals(List.of("ACTIVE", "RESOLVED"), events.stream()
                .map(n -> ((CompositeData) n.getUserData()).get("State")).toList());
        assertEquals("SubsystemEvent", events.get(0).getType());
        TabularData bundles = (TabularData) server.invoke(name, "listBundles", null, null);
        // listBundles is keyed by bundle id as a Long, so 2L finds bundle b; the fragment is
        // listed too, which makes three rows.
        assertEquals("b", bundles.get(new Object[] { 2L }).get("SymbolicName"));
        assertEquals(3, bundles.size());
    }

    @Test
    void emptySubsystemIsInconsistent() throws Exception {
        // With no bundles at all the MBean reports INCONSISTENT rather than any bundle state.
        assertEquals("INCONSISTENT", new OsgiSubsystemMBeanImpl("s", "1", "n", "i", "p", Set.of()).getState());
    }

    /** A bundle whose start and stop move its state between RESOLVED and ACTIVE. */
    private static Bundle bundle(long id, String name, int[] state, boolean fragment) {
        // Only fragments get a header, which the MBean reads through getHeaders.
        Hashtable<String, String> headers = new Hashtable<>();
        if (fragment) {
            headers.put(Constants.FRAGMENT_HOST, "a");
        }
        // The proxy answers only the Bundle methods the MBean calls and returns null for the rest;
        // hashCode and equals are given so the proxies work as LinkedHashSet elements.
        return (Bundle) Proxy.newProxyInstance(Bundle.class.getClassLoader(), new Class<?>[] { Bundle.class },
                (proxy, method, args) -> {
                    switch (method.getName()) {
                    case "start": state[0] = Bundle.ACTIVE; return null;
                    case "stop": state[0] = Bundle.RESOLVED; return null;
                    case "getState": return state[0];
                    case "getHeaders": return headers;
                    case "getBundleId": return id;
                    case "getSymbolicName": return name;
                    case "getVersion": return Version.emptyVersion;
                    case "hashCode": return (int) id;
                    case "equals": return proxy == args[0];
                    default: return null;
                    }
                });
    }
}
