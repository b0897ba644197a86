package com.zallador.platform.it;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

import javax.management.MBeanServerConnection;
import javax.management.ObjectName;
import javax.management.remote.JMXConnector;
import javax.management.remote.JMXConnectorFactory;
import javax.management.remote.JMXServiceURL;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * JMX connector, SSH console, proxies, the HTTP client of a Maven repository and JDBC data sources of
 * the running platform, each set up by a configuration file as a user would write it, and used
 * through a JMX client, the ssh command and the console, against local servers.
 */
class ServicesIT {

    private static final ObjectName PASSMAN = object("com.zallador:type=passman,version=1.0");
    private static Platform platform;
    private static Path configs;

    @BeforeAll
    static void start() throws Exception {
        platform = new Platform("services");
        platform.await("osgi>", 120);
        Path users = platform.home().resolve("configuration/users.properties");
        String hash = HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest("secret".getBytes(StandardCharsets.UTF_8)));
        Files.writeString(users, "admin.password=" + hash + "\nadmin.roles=Administrators\n");
        configs = Files.createDirectories(platform.home().resolve("configuration/com.zallador.platform.config.propsloader"));
        // the realm "platform" and its user as README.md gives them
        config("com.zallador.jaas.realm.pid-platform", "realm=platform\n1.module=com.zallador.security.jaas.login.internal.InternalLoginModule\n"
                + "1.flag=required\n1.option.internalRepository=@path:osgi.configuration.area/users.properties\n");
    }

    @AfterAll
    static void stop() throws Exception {
        assertEquals(0, platform.stop());
        platform.close();
    }

    @Test
    void secureJmxConnectorServesTrackedMBeansToItsRealm() throws Exception {
        Path keystore = platform.home().resolve("configuration/jmx.p12");
        Process keytool = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "keytool").toString(), "-genkeypair",
                "-alias", "jmx", "-keyalg", "RSA", "-dname", "CN=localhost", "-storetype", "PKCS12", "-keystore", keystore.toString(),
                "-storepass", "changeit").inheritIO().start();
        assertEquals(0, keytool.waitFor());
        KeyStore trusted = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(keystore)) {
            trusted.load(in, "changeit".toCharArray());
        }
        TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trust.init(trusted);
        SSLContext client = SSLContext.getInstance("TLS");
        client.init(null, trust.getTrustManagers(), null);
        // the connector's RMI client socket factory takes the JVM's default SSL context
        SSLContext.setDefault(client);

        int port = freePort();
        config("com.zallador.jmx.connector.pid-secure", "host=localhost\nport=" + port + "\nsecure=true\njaasRealm=platform\n"
                + "keystoreFile=" + keystore + "\nkeystoreType=PKCS12\nkeystorePass=changeit\n");
        try (JMXConnector jmx = connect(port, "admin", "secret")) {
            MBeanServerConnection mbeans = jmx.getMBeanServerConnection();
            assertTrue(mbeans.isRegistered(PASSMAN));
            // the MBean leaves and comes back with its service
            String bundle = "($.context getBundle " + platform.command("lb 118_mbean", "(\\d+)\\|Active").group(1) + ")";
            platform.type(bundle + " stop");
            assertTrue(eventually(() -> !mbeans.isRegistered(PASSMAN)));
            platform.type(bundle + " start");
            assertTrue(eventually(() -> mbeans.isRegistered(PASSMAN)));
        }
        SecurityException bad = assertThrows(SecurityException.class, () -> connect(port, "admin", "wrong"));
        assertTrue(bad.getMessage().contains("Bad credentials"), bad.getMessage());
    }

    @Test
    void sshGivesTheConsoleToRealmUsersWithAHostKeyKeptInItsFile() throws Exception {
        int port = freePort();
        // README.md's configuration: an RSA host key, which current OpenSSH takes as rsa-sha2-256/512 only
        String sshd = "jaasRealm=platform\nport=" + port + "\nkeyAlgorithm=RSA\nkeySize=3072\n";
        config("com.zallador.sshd.pid-it-" + port, sshd);
        Path knownHosts = platform.home().resolve("temp/known_hosts");
        String out = "";
        for (long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(60); !out.contains("134_internal") && System.nanoTime() < end;) {
            out = ssh(port, knownHosts, "admin", "secret", "accept-new");
        }
        assertTrue(out.contains("|Active") && out.contains("134_internal"), out);

        String refused = ssh(port, knownHosts, "admin", "wrong", "yes");
        assertTrue(refused.contains("Permission denied"), refused);
        String audit = Files.readString(platform.home().resolve("logs/audit/sag-audit.log"));
        assertTrue(audit.matches("(?s).*SUCCESS - .*User:\\[admin\\].*Action:\\[AUTH\\].*"), audit);
        assertTrue(audit.matches("(?s).*FAILURE - .*User:\\[admin\\].*Action:\\[AUTH\\].*"), audit);

        // a new server from a new configuration shows the same host key: ssh checks it strictly
        Files.delete(configs.resolve("com.zallador.sshd.pid-it-" + port + ".properties"));
        assertTrue(eventually(() -> !ssh(port, knownHosts, "admin", "secret", "yes").contains("134_internal")));
        config("com.zallador.sshd.pid-again-" + port, sshd);
        assertTrue(eventually(() -> ssh(port, knownHosts, "admin", "secret", "yes").contains("134_internal")));
        assertTrue(Files.exists(platform.home().resolve("configuration/sshd.key")));
    }

    @Test
    void urlsOutsideNonProxyHostsGoThroughTheConfiguredProxyWithItsCredentials() throws Exception {
        String credentials = "Basic " + Base64.getEncoder().encodeToString("proxyuser:proxypass".getBytes(StandardCharsets.UTF_8));
        List<String> proxied = new CopyOnWriteArrayList<>(), direct = new CopyOnWriteArrayList<>();
        HttpServer proxy = server(exchange -> {
            if (!credentials.equals(exchange.getRequestHeaders().getFirst("Proxy-Authorization"))) {
                exchange.getResponseHeaders().add("Proxy-Authenticate", "Basic realm=\"proxy\"");
                exchange.sendResponseHeaders(407, -1);
                exchange.close();
            } else {
                answer(exchange, proxied, bundle("proxied"));
            }
        });
        HttpServer local = server(exchange -> answer(exchange, direct, bundle("direct")));
        try {
            config("com.zallador.proxy.http.pid", "type=http\nhost=localhost\nport=" + proxy.getAddress().getPort()
                    + "\nuser=proxyuser\npassword=proxypass\nnonProxyHosts=localhost|*.local\n");
            // the framework downloads a bundle installed from a URL
            assertTrue(eventually(() -> {
                platform.type("felix:install http://www.example.org/proxied.jar");
                return platform.await("Bundle ID: \\d+|Exception", 10).group().startsWith("Bundle ID");
            }));
            platform.command("felix:install http://localhost:" + local.getAddress().getPort() + "/direct.jar", "Bundle ID: \\d+");
            assertEquals(List.of("http://www.example.org/proxied.jar"), proxied);
            assertEquals(List.of("/direct.jar"), direct);
        } finally {
            proxy.stop(0);
            local.stop(0);
        }
    }

    @Test
    void mavenRepositoryDownloadsThroughTheHttpClient() throws Exception {
        List<String> requests = new CopyOnWriteArrayList<>();
        HttpServer maven = server(exchange -> {
            requests.add(exchange.getRequestHeaders().getFirst("Authorization"));
            answer(exchange, requests, bundle("maven"));
        });
        try {
            config("com.zallador.repository.maven.pid-central", "name=central\nremoteStore=http://localhost:" + maven.getAddress().getPort()
                    + "\nremoteStoreRepository=releases\nusername=deployer\npassword=s3cret\n");
            assertTrue(eventually(() -> {
                platform.type("felix:install maven://central/org/acme/app/1.0/app-1.0.jar");
                return platform.await("Bundle ID: \\d+|Exception", 10).group().startsWith("Bundle ID");
            }));
            String basic = "Basic " + Base64.getEncoder().encodeToString("deployer:s3cret".getBytes(StandardCharsets.UTF_8));
            assertEquals(List.of(basic, "/releases/org/acme/app/1.0/app-1.0.jar"), requests);
        } finally {
            maven.stop(0);
        }
    }

    @Test
    void jdbcConfigurationGivesAPooledXaDataSourceUntilDeleted() throws Exception {
        Path driver = Paths.get(org.h2.Driver.class.getProtectionDomain().getCodeSource().getLocation().toURI());
        String id = platform.command("felix:install " + driver.toUri(), "Bundle ID: (\\d+)").group(1);
        platform.type("($.context getBundle " + id + ") start");
        config("com.zallador.jdbc.pid-it", "url=jdbc:h2:mem:it;DB_CLOSE_DELAY=-1\ndriverClassName=org.h2.Driver\nusername=sa\npassword=\nxa=true\n");
        assertTrue(eventually(ServicesIT::dataSourceRegistered));

        // (the console prints what a line ends with: the data source's text, not all its properties)
        platform.command("ds = $.context getService ($.context getServiceReference javax.sql.DataSource) ; $ds toString",
                "org.apache.tomcat.jdbc.pool.XADataSource@");
        platform.type("rs = (($ds getConnection) createStatement) executeQuery 'SELECT 40 + 2'");
        platform.command("$rs next", "(?m)> true\\s*$");
        platform.command("$rs getInt 1", "(?m)> 42\\s*$");
        platform.command("$ds getNumActive", "(?m)> 1\\s*$");

        Files.delete(configs.resolve("com.zallador.jdbc.pid-it.properties"));
        assertTrue(eventually(() -> !dataSourceRegistered()));
    }

    /** Whether the console lists a DataSource service with the configured url, before the marker it prints next. */
    private static boolean dataSourceRegistered() throws Exception {
        platform.type("($.context) getServiceReferences javax.sql.DataSource null");
        return platform.command("($.context) getProperty osgi.os", "(.*?)linux").group(1).contains("url=jdbc:h2:mem:it");
    }

    private interface Check {
        boolean ok() throws Exception;
    }

    /** Retries the check for up to a minute, for what the platform does after polling its configuration files. */
    private static boolean eventually(Check check) throws Exception {
        for (long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(60); System.nanoTime() < end; Thread.sleep(1000)) {
            try {
                if (check.ok()) {
                    return true;
                }
            } catch (Exception | AssertionError e) {
                // not yet
            }
        }
        return false;
    }

    private static void config(String pid, String content) throws Exception {
        Files.writeString(configs.resolve(pid + ".properties"), content);
    }

    private static JMXConnector connect(int port, String user, String password) throws Exception {
        JMXServiceURL url = new JMXServiceURL("service:jmx:rmi:///jndi/rmi://localhost:" + port + "/jmxrmi");
        Map<String, ?> env = Map.of(JMXConnector.CREDENTIALS, new String[] { user, password });
        for (long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(60);; Thread.sleep(1000)) {
            try {
                return JMXConnectorFactory.connect(url, env);
            } catch (IOException e) {
                if (System.nanoTime() > end) {
                    throw new AssertionError(platform.log(), e);
                }
            }
        }
    }

    /** Runs the ssh command: types "lb" and Ctrl-D into the console, with the password given through SSH_ASKPASS. */
    private static String ssh(int port, Path knownHosts, String user, String password, String strict) throws Exception {
        Path askpass = platform.home().resolve("temp/askpass-" + password + ".sh");
        Files.writeString(askpass, "#!/bin/sh\necho " + password + "\n");
        askpass.toFile().setExecutable(true);
        ProcessBuilder pb = new ProcessBuilder("ssh", "-tt", "-p", Integer.toString(port), "-o", "StrictHostKeyChecking=" + strict,
                "-o", "UserKnownHostsFile=" + knownHosts, "-o", "PubkeyAuthentication=no", "-o", "NumberOfPasswordPrompts=1",
                "-o", "PreferredAuthentications=password", user + "@localhost").redirectErrorStream(true);
        pb.environment().putAll(Map.of("SSH_ASKPASS", askpass.toString(), "SSH_ASKPASS_REQUIRE", "force"));
        Process ssh = pb.start();
        try (OutputStream in = ssh.getOutputStream()) {
            in.write("lb 134\n\u0004".getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            // ssh ended before reading its input (the server is not up yet): its output tells
        }
        if (!ssh.waitFor(30, TimeUnit.SECONDS)) {
            ssh.destroyForcibly();
        }
        return new String(ssh.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    private static HttpServer server(HttpHandler handler) throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/", handler);
        server.start();
        return server;
    }

    private static void answer(HttpExchange exchange, List<String> requests, byte[] body) throws IOException {
        requests.add(exchange.getRequestURI().toString());
        exchange.sendResponseHeaders(200, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    /** A bundle jar of a manifest alone. */
    private static byte[] bundle(String name) throws IOException {
        Manifest manifest = new Manifest();
        manifest.getMainAttributes().putValue("Manifest-Version", "1.0");
        manifest.getMainAttributes().putValue("Bundle-ManifestVersion", "2");
        manifest.getMainAttributes().putValue("Bundle-SymbolicName", name);
        ByteArrayOutputStream jar = new ByteArrayOutputStream();
        new JarOutputStream(jar, manifest).close();
        return jar.toByteArray();
    }

    private static int freePort() throws Exception {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    private static ObjectName object(String name) {
        try {
            return new ObjectName(name);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
