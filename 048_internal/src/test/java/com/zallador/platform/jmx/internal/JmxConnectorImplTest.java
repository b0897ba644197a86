/*
 * Drives JmxConnectorImpl and JmxSinAuthenticator end to end over real RMI sockets on the loopback
 * address, with an in-memory AuthorizationService in place of the platform one. Each connector
 * test activates on a port found free, connects with a standard JMX client through the /jndi/rmi
 * registry URL, checks login, logout and permission outcomes through the fake's counter, and
 * deactivates in finally so the ports are released. The secure test makes a keystore with the JDK
 * keytool and installs a trusting default SSL context for the client side.
 */
package com.zallador.platform.jmx.internal;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zallador.security.authz.AuthenticationException;
import com.zallador.security.authz.AuthenticationToken;
import com.zallador.security.authz.AuthorizationException;
import com.zallador.security.authz.AuthorizationService;

import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import javax.management.ObjectName;
import javax.management.remote.JMXConnectionNotification;
import javax.management.remote.JMXConnector;
import javax.management.remote.JMXConnectorFactory;
import javax.management.remote.JMXServiceURL;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;
import javax.security.auth.Subject;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class JmxConnectorImplTest {

    /** Knows admin/secret, who holds the permission "jmx.read"; counts logouts. */
    static class Authz implements AuthorizationService {
        /**
         * The current thread's subject: login and bind set it, logout and unbind clear it.
         */
        final ThreadLocal<Subject> bound = new ThreadLocal<>();
        /**
         * Atomic because logouts may run on an RMI thread other than the test's own.
         */
        final AtomicInteger logouts = new AtomicInteger();

        public Subject login(AuthenticationToken token) throws AuthenticationException {
            // Any user other than admin, or any password other than secret, fails login.
            if (!"admin".equals(token.getCredentials().getUserName()) || !"secret".equals(new String(token.getCredentials().getPassword()))) {
                throw new AuthenticationException("E", "bad credentials", null);
            }
            bound.set(new Subject());
            return bound.get();
        }
        public void logout() { logouts.incrementAndGet(); bound.remove(); }
        public void bind(Subject subject, String realm) { bound.set(subject); }
        public void unbind() { bound.remove(); }
        public Subject getCurrentUser() { return bound.get(); }
        public boolean hasRole(String role) { return false; }
        public void checkPermission(String permission) throws AuthorizationException {
            // Only jmx.read is granted; any other permission, such as jmx.write, is denied.
            if (!"jmx.read".equals(permission)) {
                throw new AuthorizationException("E", "denied", null);
            }
        }
    }

    private final Authz authz = new Authz();

    private JmxConnectorImpl activate(Map<String, Object> config) throws Exception {
        JmxConnectorImpl connector = new JmxConnectorImpl();
        // The reference field is private and normally filled by Declarative Services, so it is
        // injected by reflection before activate.
        Field field = JmxConnectorImpl.class.getDeclaredField("authz");
        field.setAccessible(true);
        field.set(connector, authz);
        connector.activate(config);
        return connector;
    }

    private static int freePort() throws Exception {
        // Binding port 0 lets the system choose a free port; the socket is closed again so the
        // connector can bind it.
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    private static JMXConnector connect(int port, String user, String password) throws Exception {
        // The client looks the stub up as jmxrmi in the registry on the given port, then talks to
        // the address held in the stub.
        return JMXConnectorFactory.connect(new JMXServiceURL("service:jmx:rmi:///jndi/rmi://127.0.0.1:" + port + "/jmxrmi"),
                Map.of(JMXConnector.CREDENTIALS, new String[] { user, password }));
    }

    @Test
    void clientsLogInToTheRealmAndAreLoggedOutOnClose() throws Exception {
        int port = freePort();
        JmxConnectorImpl connector = activate(new HashMap<>(Map.of("port", Integer.toString(port), "host", "127.0.0.1",
                "jaasRealm", "PlatformRealm", "permission", "jmx.read")));
        try {
            // In plain mode the naming port appears in both parts of the URL.
            assertEquals("service:jmx:rmi://127.0.0.1:" + port + "/jndi/rmi://127.0.0.1:" + port + "/jmxrmi", connector.getUrl().toString());
            try (JMXConnector client = connect(port, "admin", "secret")) {
                // Reading an attribute of the platform Runtime MBean shows the login passed and
                // that the connector serves the platform MBean server.
                assertNotNull(client.getMBeanServerConnection().getAttribute(new ObjectName("java.lang:type=Runtime"), "Name"));
            }
            // Logout follows the close asynchronously, so the test polls up to 50 times at 100 ms,
            // about 5 s, for the first logout.
            for (int i = 0; i < 50 && authz.logouts.get() == 0; i++) {
                Thread.sleep(100);
            }
            // Exactly one logout, for the one closed connection.
            assertEquals(1, authz.logouts.get());
            // A wrong password reaches the client as SecurityException.
            assertThrows(SecurityException.class, () -> connect(port, "admin", "wrong"));
        } finally {
            connector.deactivate();
        }
    }

    @Test
    void lostNotificationsKeepTheConnectionLoggedIn() {
        JmxSinAuthenticator authenticator = new JmxSinAuthenticator(authz, "PlatformRealm", "*");
        // The current thread gets a subject first, as a completed login would leave it.
        authz.bound.set(new Subject());
        authenticator.handleNotification(new JMXConnectionNotification(JMXConnectionNotification.OPENED, this, "c1", 1, null, null), null);
        // After OPENED and NOTIFS_LOST for connection c1 no logout has happened; only the CLOSED
        // event below logs out, once.
        authenticator.handleNotification(new JMXConnectionNotification(JMXConnectionNotification.NOTIFS_LOST, this, "c1", 2, null, null), null);
        assertEquals(0, authz.logouts.get());
        authenticator.handleNotification(new JMXConnectionNotification(JMXConnectionNotification.CLOSED, this, "c1", 3, null, null), null);
        assertEquals(1, authz.logouts.get());
    }

    @Test
    void missingPermissionRefusesAndLogsOut() throws Exception {
        int port = freePort();
        JmxConnectorImpl connector = activate(Map.of("port", Integer.toString(port), "host", "127.0.0.1",
                "jaasRealm", "PlatformRealm", "permission", "jmx.write"));
        try {
            // Authz grants only jmx.read, so requiring jmx.write refuses the connection despite
            // correct credentials.
            assertThrows(SecurityException.class, () -> connect(port, "admin", "secret"));
            // The login that succeeded before the permission check is undone by one logout.
            assertEquals(1, authz.logouts.get());
        } finally {
            connector.deactivate();
        }
    }

    @Test
    void configurationKeysAndDefaults() throws Exception {
        int port = freePort();
        JmxConnectorImpl connector = activate(Map.of("port", Integer.toString(port), "jaasRealm", "PlatformRealm"));
        try {
            // With no permission configured the connector reports the default "*", and with no
            // secure flag it is plain.
            assertEquals("*", connector.getPermission());
            assertEquals("PlatformRealm", connector.getJaasRealm());
            assertFalse(connector.isSecure());
        } finally {
            connector.deactivate();
        }
        // The test expects a configuration without jaasRealm to be rejected with
        // IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> activate(Map.of("port", Integer.toString(port))));
        // secure=true without a keystore location is rejected by createSslContext's
        // IllegalArgumentException.
        assertThrows(IllegalArgumentException.class,
                () -> activate(Map.of("port", Integer.toString(port), "jaasRealm", "PlatformRealm", "secure", "true")));
    }

    @Test
    void secureConnectorRunsOverSslOnTheInternalPort(@TempDir Path dir) throws Exception {
        String keystore = dir.resolve("jmx.p12").toString();
        // keytool writes a PKCS12 store with one self-signed RSA key for CN=localhost, valid two
        // days, under the password changeit; exit code 0 means it succeeded.
        Process keytool = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "keytool").toString(), "-genkeypair",
                "-keyalg", "RSA", "-alias", "jmx", "-dname", "CN=localhost", "-validity", "2", "-storetype", "PKCS12",
                "-keystore", keystore, "-storepass", "changeit").inheritIO().start();
        assertEquals(0, keytool.waitFor());
        // The same file serves as the client's trust store, so the client trusts exactly the
        // server's certificate.
        KeyStore trusted = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keystore)) {
            trusted.load(in, "changeit".toCharArray());
        }
        TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trust.init(trusted);
        SSLContext client = SSLContext.getInstance("TLS");
        client.init(null, trust.getTrustManagers(), null);
        // SslRMIClientSocketFactory uses the default SSL context, so the trusting context must
        // become the JVM default; it stays set for any later test in the same JVM.
        SSLContext.setDefault(client);

        int port = freePort(), rmiPort = freePort();
        // No truststore is configured, so the server asks for no client certificate; the password
        // given as char[] takes the char[] path of chars.
        JmxConnectorImpl connector = activate(Map.of("port", Integer.toString(port), "host", "127.0.0.1", "internalPort",
                Integer.toString(rmiPort), "jaasRealm", "PlatformRealm", "secure", "true", "keystoreFile", keystore,
                "keystoreType", "PKCS12", "keystorePass", "changeit".toCharArray()));
        try {
            assertTrue(connector.isSecure());
            // Secure mode puts the internal port in the connector part and the naming port in the
            // registry part.
            assertEquals("service:jmx:rmi://127.0.0.1:" + rmiPort + "/jndi/rmi://127.0.0.1:" + port + "/jmxrmi", connector.getUrl().toString());
            // The registry lookup stays plain, while calls on the returned stub go over TLS to
            // rmiPort.
            try (JMXConnector jmx = connect(port, "admin", "secret")) {
                assertNotNull(jmx.getMBeanServerConnection().getMBeanCount());
            }
        } finally {
            connector.deactivate();
        }
    }
}
