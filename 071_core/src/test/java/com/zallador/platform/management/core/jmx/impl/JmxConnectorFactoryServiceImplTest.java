/*
 * Tests JmxConnectorFactoryServiceImpl against a real JMX connector server. Before each test, a
 * credentials service is built over a password-manager-backed store in a fresh temporary directory
 * and wired into the factory. A connector server is then started over RMI on a free local port,
 * and its authenticator accepts only Administrator with password manage. Each test asks the
 * factory for a connector to a component and compares the remote MBean count with the local
 * platform server's count, which shows that the connection reached that server. After each test,
 * the factory is deactivated, the server stopped and the registry unexported, so the next test can
 * create its own registry.
 */
package com.zallador.platform.management.core.jmx.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.File;
import java.lang.management.ManagementFactory;
import java.net.ServerSocket;
import java.nio.file.Path;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.UnicastRemoteObject;
import java.util.Arrays;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Predicate;

import javax.management.remote.JMXConnectorServer;
import javax.management.remote.JMXConnectorServerFactory;
import javax.management.remote.JMXPrincipal;
import javax.management.remote.JMXServiceURL;
import javax.security.auth.Subject;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.webmethods.sc.security.passman.PasswordAdministrator;
import com.webmethods.sc.security.passman.PasswordManagerFactory;
import com.zallador.platform.management.common.inventory.Category;
import com.zallador.platform.management.common.inventory.RuntimeComponent;
import com.zallador.platform.management.common.security.UserCredentials;
import com.zallador.platform.management.configuration.common.types.portsettings.Port;
import com.zallador.platform.management.configuration.common.types.portsettings.PortSettings;
import com.zallador.platform.management.core.cfg.ConfigurationManagerSpiRegistry;
import com.zallador.platform.management.security.common.datastore.impl.CredentialsDataStoreImpl;
import com.zallador.platform.management.security.impl.CredentialsServiceImpl;

/** A remote runtime component's JMX port, reached over RMI with the credentials the credentials service finds for it. */
class JmxConnectorFactoryServiceImplTest {

    private final JmxConnectorFactoryServiceImpl factory = new JmxConnectorFactoryServiceImpl();
    /**
     * This is a field because the first test stores per-component credentials in it after the
     * factory is already wired to it.
     */
    private final CredentialsServiceImpl credentials = new CredentialsServiceImpl();
    private Registry registry;
    private JMXConnectorServer server;
    /**
     * The port is chosen in start; the registry, the connector server URL and the tests' Port
     * objects all use it.
     */
    private int port;

    @BeforeEach
    void start(@TempDir Path dir) throws Exception {
        // The password manager's config file and storage both live under the per-test temporary
        // directory, so no stored credentials carry over from one test to the next.
        PasswordAdministrator passman = PasswordManagerFactory.createPasswordAdministrator(null,
                new File(dir.toFile(), "scPassMan.config.xml").getPath(), dir.toString());
        CredentialsDataStoreImpl store = new CredentialsDataStoreImpl();
        store.setPasswordManager(passman);
        store.setPasswordAdministrator(passman);
        store.activate();
        credentials.setCredentialsDataStore(store);
        factory.setCredentialsService(credentials);
        // The factory is activated only after its credentials service is set.
        factory.activate();

        // Binding to port 0 lets the system pick a free port; the socket is closed at once so the
        // RMI registry can bind that port.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        registry = LocateRegistry.createRegistry(port);
        // the managed runtime accepts only its administrator with the default password
        Map<String, Object> env = Map.of(JMXConnectorServer.AUTHENTICATOR, (javax.management.remote.JMXAuthenticator) c -> {
            // Any other pair, and a null value, fails Arrays.equals and is refused.
            if (!Arrays.equals((String[]) c, new String[] { "Administrator", "manage" })) {
                throw new SecurityException("wrong credentials");
            }
            return new Subject(true, java.util.Set.of(new JMXPrincipal("Administrator")), java.util.Set.of(), java.util.Set.of());
        });
        // The JNDI path points at the registry created above, and the server exports the platform
        // MBean server, so the tests can compare MBean counts with the local one.
        server = JMXConnectorServerFactory.newJMXConnectorServer(new JMXServiceURL("service:jmx:rmi:///jndi/rmi://localhost:" + port + "/jmxrmi"),
                env, ManagementFactory.getPlatformMBeanServer());
        server.start();
    }

    @AfterEach
    void stop() throws Exception {
        factory.deactivate();
        server.stop();
        UnicastRemoteObject.unexportObject(registry, true);
    }

    @Test
    void remoteConnectorUsesStoredCredentials() throws Exception {
        // Only the number is set, and the port is passed to the factory directly, so no port
        // settings have to be looked up.
        Port jmx = new Port();
        jmx.setNumber(port);
        // No credentials were stored for IS_1, so a successful connection means the factory sent
        // Administrator and manage for it.
        assertEquals(ManagementFactory.getPlatformMBeanServer().getMBeanCount(),
                factory.getJmxConnector(component("IS_1"), jmx).getMBeanServerConnection().getMBeanCount());

        // Stores a wrong password for IS_2, with * in the first and third key positions.
        credentials.setCredentials(new UserCredentials("Administrator", "wrong"), "*", "IS_2", "*");
        // the runtime refuses the password stored for this component
        assertThrows(SecurityException.class, () -> factory.getJmxConnector(component("IS_2"), jmx));
    }

    @Test
    void configuredPortIsTheEnabledJmxPortNotTheFirstListed() throws Exception {
        // COMMON-PORTS lists the component's HTTP port before its JMX port
        Port http = new Port();
        // Nothing listens on this port, so connecting to it would fail; the test passes only if
        // the factory picks the JMX entry.
        try (ServerSocket socket = new ServerSocket(0)) {
            http.setNumber(socket.getLocalPort());
        }
        http.setProtocol("HTTP");
        http.setEnabled(true);
        Port jmx = new Port();
        jmx.setNumber(port);
        jmx.setProtocol("JMX");
        jmx.setEnabled(true);
        PortSettings settings = new PortSettings();
        settings.getPort().add(http);
        settings.getPort().add(jmx);
        // The registry ignores both ids, casts the settings to the requested type, and returns the
        // mapper's result only when the predicate accepts them, or null otherwise.
        factory.setConfigurationManagerSpiRegistry(new ConfigurationManagerSpiRegistry() {
            @Override
            public <T, R> R load(String componentId, String serviceId, Class<T> type, Predicate<T> predicate, Function<T, R> mapper) {
                T loaded = type.cast(settings);
                return predicate.test(loaded) ? mapper.apply(loaded) : null;
            }
        });

        // No port is passed here, so the factory has to find it through the registry.
        assertEquals(ManagementFactory.getPlatformMBeanServer().getMBeanCount(),
                factory.getJmxConnector(component("IS_3")).getMBeanServerConnection().getMBeanCount());
    }

    /**
     * A minimal component: id and display name are both the given id, the product is IS, the
     * category is PROCESS, and there is no runtime parent.
     */
    private static RuntimeComponent component(String id) {
        return new RuntimeComponent() {
            public String getId() { return id; }
            public String getDisplayName() { return id; }
            public String getProductId() { return "IS"; }
            public Category getCategory() { return Category.PROCESS; }
            public String getRuntimeParentId() { return null; }
        };
    }
}
