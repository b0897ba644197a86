/*
 * Starts a JMX RMI connector for the platform MBean server from one configuration and stops it
 * again on deactivation. activate reads values through string and chars, builds a JmxEndpoint for
 * the ports and a JmxSinAuthenticator for login, creates an SSL context when secure, then creates
 * the RMI registry, starts the connector server and binds its stub as jmxrmi. The endpoint and
 * authenticator kept by activate back the getters, and deactivate stops the server and releases
 * the registry, so the getters and deactivate need a successful activate first.
 */
package com.zallador.platform.jmx.internal;

import com.zallador.platform.jmx.JmxConnector;
import com.zallador.security.authz.AuthorizationService;

import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.RMIClientSocketFactory;
import java.rmi.server.RMIServerSocketFactory;
import java.rmi.server.UnicastRemoteObject;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.Map;

import javax.management.remote.JMXConnectorServer;
import javax.management.remote.JMXServiceURL;
import javax.management.remote.rmi.RMIConnectorServer;
import javax.management.remote.rmi.RMIJRMPServerImpl;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.rmi.ssl.SslRMIClientSocketFactory;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.ConfigurationPolicy;
import org.osgi.service.component.annotations.Deactivate;
import org.osgi.service.component.annotations.Reference;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * JMX RMI connector of one com.zallador.jmx.connector.pid-&lt;alias&gt; configuration: an RMI registry
 * on the port and the platform MBean server's connector, on the same port or, when secure, over SSL
 * on internalPort (an ephemeral port if none). Clients log in to the JAAS realm through
 * {@link JmxSinAuthenticator}; permission defaults to "*" (no check). With a truststore, clients of
 * the secure connector must show a certificate it trusts.
 */
@Component(immediate = true, configurationPid = "com.zallador.jmx.connector.pid", configurationPolicy = ConfigurationPolicy.REQUIRE)
public class JmxConnectorImpl implements JmxConnector {

    private static final Logger LOG = LoggerFactory.getLogger(JmxConnectorImpl.class);

    /**
     * Passed to the authenticator, which the tests show logging users in and checking the
     * permission through it.
     */
    @Reference
    private AuthorizationService authz;

    private JmxEndpoint endpoint;
    private JmxSinAuthenticator authenticator;
    private Registry registry;
    private JMXConnectorServer server;

    @Activate
    public void activate(Map<String, Object> config) throws IOException {
        // A missing or empty internal port becomes 0, which the endpoint turns into a free port
        // when secure; PORT has no default, so Integer.parseInt(null) throws NumberFormatException
        // when it is absent.
        String internalPort = string(config, INTERNAL_PORT);
        endpoint = new JmxEndpoint(string(config, HOST), Integer.parseInt(string(config, PORT)),
                Strings.isEmpty(internalPort) ? 0 : Integer.parseInt(internalPort), Boolean.parseBoolean(string(config, SECURE)));
        String permission = string(config, PERMISSION);
        // string trims values, so a blank permission also counts as empty and becomes "*".
        authenticator = new JmxSinAuthenticator(authz, string(config, JAAS_REALM), Strings.isEmpty(permission) ? "*" : permission);

        // One factory instance for the registry and a plain connector lets both share the port.
        InetAddress bindAddress = InetAddress.getByName(endpoint.getHost());
        RMIServerSocketFactory serverSockets = port -> new ServerSocket(port, 0, bindAddress);
        // The SSL context is built before the registry takes the port, so a missing keystore
        // throws here without leaving a socket bound.
        SSLContext ssl = endpoint.isSecure() ? createSslContext(config) : null;
        // The registry always listens on plain sockets from the first factory, even when the
        // connector is secure.
        registry = LocateRegistry.createRegistry(endpoint.getNamingPort(), null, serverSockets);
        RMIClientSocketFactory clientSockets = null;
        if (endpoint.isSecure()) {
            // A client certificate is demanded only when a truststore location is set; otherwise
            // TLS clients connect without one and only log in.
            boolean clientAuth = !Strings.isEmpty(string(config, TRUSTSTORE_LOCATION));
            // Reassigning the factory after the registry exists leaves the registry plain while
            // the connector gets SSL sockets bound to the same address.
            serverSockets = port -> {
                SSLServerSocket socket = (SSLServerSocket) ssl.getServerSocketFactory().createServerSocket(port, 0, bindAddress);
                socket.setNeedClientAuth(clientAuth);
                return socket;
            };
            // Clients receive this factory inside the stub, so they open TLS sockets with their
            // JVM's default SSL context.
            clientSockets = new SslRMIClientSocketFactory();
        }

        // The connector's stub is bound in the registry directly, not through JNDI, whose initial
        // context factory another part of the platform may set.
        Map<String, Object> env = Map.of(JMXConnectorServer.AUTHENTICATOR, authenticator);
        // The RMI port comes from the endpoint: the naming port when plain, the internal or
        // ephemeral port when secure, as the URLs in JmxEndpointTest show.
        RMIJRMPServerImpl rmiServer = new RMIJRMPServerImpl(endpoint.getRmiPort(), clientSockets, serverSockets, env);
        JMXServiceURL url = endpoint.getUrl();
        // The path is dropped from the endpoint URL so the connector server does no lookup or
        // binding of its own; getUrl still reports the full URL.
        server = new RMIConnectorServer(new JMXServiceURL(url.getProtocol(), url.getHost(), url.getPort()), env, rmiServer,
                ManagementFactory.getPlatformMBeanServer());
        // The authenticator hears connection events, which the tests show it uses to log a user
        // out on close; it is added before start so no connection is missed.
        server.addNotificationListener(authenticator, null, null);
        try {
            // start exports rmiServer, which toStub needs, so the rebind must come after it.
            server.start();
            registry.rebind("jmxrmi", rmiServer.toStub());
        } catch (IOException | RuntimeException e) {
            // On failure both the connector and the registry are released so their ports are free
            // again, then the original exception propagates.
            server.stop();
            UnicastRemoteObject.unexportObject(registry, true);
            throw e;
        }
        LOG.info("JMX connector started at {}", endpoint.getUrl());
    }

    @Deactivate
    public void deactivate() throws IOException {
        // finally releases the registry and its port even if stopping the connector throws.
        try {
            server.stop();
        } finally {
            // true unexports at once, even while calls are in progress.
            UnicastRemoteObject.unexportObject(registry, true);
        }
    }

    @Override
    public JMXServiceURL getUrl() {
        try {
            // endpoint.getUrl declares IOException, which is rethrown unchecked because this
            // getUrl declares no checked exception.
            return endpoint.getUrl();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public boolean isSecure() {
        return endpoint.isSecure();
    }

    @Override
    public String getJaasRealm() {
        return authenticator.getRealm();
    }

    @Override
    public String getPermission() {
        return authenticator.getPermission();
    }

    private static SSLContext createSslContext(Map<String, Object> config) throws IOException {
        // keystore returns null when no location is set, so both stores are optional there; only
        // the keystore is then required.
        KeystoreConfig keystore = keystore(config, KEYSTORE_LOCATION, KEYSTORE_TYPE, KEYSTORE_PASSWORD);
        KeystoreConfig truststore = keystore(config, TRUSTSTORE_LOCATION, TRUSTSTORE_TYPE, TRUSTSTORE_PASSWORD);
        if (keystore == null) {
            throw new IllegalArgumentException("\"" + KEYSTORE_LOCATION + "\" is required when secure");
        }
        try {
            KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            // A separate key password is used when set; otherwise the key entries are unlocked
            // with the keystore's own password.
            char[] keyPassword = chars(config.get(KEY_PASSWORD));
            keys.init(keystore.getKeystore(), keyPassword != null ? keyPassword : keystore.getPassword());
            // With no truststore, null makes SSLContext.init use the JVM's default trust managers.
            TrustManager[] trust = null;
            if (truststore != null) {
                TrustManagerFactory trustFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                trustFactory.init(truststore.getKeystore());
                trust = trustFactory.getTrustManagers();
            }
            SSLContext ssl = SSLContext.getInstance("TLS");
            // A null SecureRandom selects the default source.
            ssl.init(keys.getKeyManagers(), trust, null);
            return ssl;
        } catch (GeneralSecurityException e) {
            // Wrapped so that crypto setup failures reach activate's caller as IOException; the
            // missing-keystore case stays IllegalArgumentException.
            throw new IOException("Failed to set up SSL of the JMX connector", e);
        }
    }

    private static KeystoreConfig keystore(Map<String, Object> config, String location, String type, String password) {
        String file = string(config, location);
        String storeType = string(config, type);
        // Without a location there is no store; a missing type falls back to
        // KeyStore.getDefaultType(), and the password may be null.
        return Strings.isEmpty(file) ? null
                : new KeystoreConfig(file, Strings.isEmpty(storeType) ? KeyStore.getDefaultType() : storeType, chars(config.get(password)));
    }

    /** Passwords may come as char[] from the password store. */
    private static String string(Map<String, Object> config, String key) {
        // Going through chars turns both char[] values and other objects into trimmed strings; an
        // absent key gives null.
        char[] val = chars(config.get(key));
        return val == null ? null : new String(val).trim();
    }

    private static char[] chars(Object val) {
        // A char[] passes through as is; anything else becomes the characters of its toString, for
        // example the Integer 9999 gives '9','9','9','9'.
        return val == null ? null : val instanceof char[] ? (char[]) val : val.toString().toCharArray();
    }
}
