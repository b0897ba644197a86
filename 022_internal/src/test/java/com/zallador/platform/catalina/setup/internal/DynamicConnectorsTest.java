/*
 * Tests connectors that are created and removed from configuration inside a running embedded
 * Catalina server. Each test instance builds and starts its own server with one service, and the
 * after-each method stops and destroys it. The fake bundle context records the properties of each
 * registered service in a list, and a registration's unregister removes them again. That list
 * therefore shows what is published at any moment.
 */
package com.zallador.platform.catalina.setup.internal;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Dictionary;
import java.util.Hashtable;
import java.util.List;

import org.apache.catalina.connector.Connector;
import org.apache.catalina.core.StandardServer;
import org.apache.catalina.core.StandardService;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceRegistration;
import org.osgi.service.cm.ConfigurationException;

class DynamicConnectorsTest {

    /** The properties of the services registered and not yet unregistered. */
    private final List<Dictionary<?, ?>> services = new ArrayList<>();
    private final StandardServer server = new StandardServer();
    private final StandardService catalina = new StandardService();

    /**
     * JUnit creates a new instance for each test method, so each test runs against a server
     * started here.
     */
    DynamicConnectorsTest() throws Exception {
        server.addService(catalina);
        server.start();
    }

    /**
     * Stopping and destroying the server closes connectors that a test leaves open.
     */
    @AfterEach
    void stop() throws Exception {
        server.stop();
        server.destroy();
    }

    @Test
    void configurationOpensAConnectorPublishedWithLowerCasedPropertiesAndDeletionClosesIt() throws Exception {
        DynamicConnectors dynamic = new DynamicConnectors(context(), catalina);
        // Port 0 lets the operating system choose a free port, so the connector can start without
        // colliding with another.
        dynamic.updated("p1", config("port", "0", "address", "localhost", "connectionTimeout", "5000"));
        Connector con = catalina.findConnectors()[0];
        assertTrue(con.getState().isAvailable());
        // The server header is set although the configuration did not give one.
        assertEquals("ZallaDor-Runtime", con.getProperty("server"));
        // Published property keys are lower-cased: connectionTimeout is found as
        // connectiontimeout.
        assertEquals("5000", services.get(0).get("connectiontimeout"));
        assertEquals("localhost", services.get(0).get("address"));
        assertTrue(dynamic.isDynamicConnector(con));

        // The static side is given the dynamic connectors so it can skip connectors that they own.
        StaticConnectors statics = new StaticConnectors(context(), catalina, dynamic);
        statics.open();
        assertEquals(1, services.size(), "a dynamic connector is not published again as static");

        // Deleting the pid removes the connector from the service, unregisters its service and
        // drops it from the dynamic set.
        dynamic.deleted("p1");
        assertEquals(0, catalina.findConnectors().length);
        assertTrue(services.isEmpty());
        assertFalse(dynamic.isDynamicConnector(con));
    }

    @Test
    void connectorWhoseSslCannotBeSetUpIsNeitherLeftInCatalinaNorPublished() throws Exception {
        DynamicConnectors dynamic = new DynamicConnectors(context(), catalina);
        // The keystore file does not exist, so SSL setup fails; the password is passed as a char
        // array, which is why config takes Object values.
        assertThrows(ConfigurationException.class, () -> dynamic.updated("p1", config("port", "0", "SSLEnabled", "true",
                "keystoreFile", "/no/such/keystore", "keystorePass", "changeit".toCharArray())));
        // The failed connector is removed again rather than left stopped in the service.
        assertEquals(0, catalina.findConnectors().length);
        assertTrue(services.isEmpty());
    }

    private static Hashtable<String, Object> config(Object... keyValues) {
        Hashtable<String, Object> config = new Hashtable<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            config.put((String) keyValues[i], keyValues[i + 1]);
        }
        return config;
    }

    private BundleContext context() {
        return (BundleContext) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { BundleContext.class },
                (proxy, method, args) -> {
                    // Only registerService is recorded; every other context call answers null.
                    if (!method.getName().equals("registerService")) {
                        return null;
                    }
                    // The third argument of registerService is the properties dictionary.
                    Dictionary<?, ?> props = (Dictionary<?, ?>) args[2];
                    services.add(props);
                    // Unregistering removes that dictionary from the list, so services shrinks
                    // back as connectors close.
                    return Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { ServiceRegistration.class },
                            (reg, m, a) -> m.getName().equals("unregister") ? services.remove(props) : null);
                });
    }
}
