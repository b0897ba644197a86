/*
 * Tests the platform's JAAS realms, JMX login, password manager MBean, secure configuration values
 * and audit log. start() waits for the console prompt, writes a users file with hex SHA-256
 * password hashes, picks a free port and drops a realm and a JMX connector configuration into the
 * configuration loader folder. It then retries a JMX login as admin until the realm and connector
 * work, which every test relies on. Each test opens its own connections through connect(), and
 * stop() expects exit code 0.
 */
package com.zallador.platform.it;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.HexFormat;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.management.MBeanServerConnection;
import javax.management.ObjectName;
import javax.management.remote.JMXConnector;
import javax.management.remote.JMXConnectorFactory;
import javax.management.remote.JMXServiceURL;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The password store, the JAAS realms and the audit log of the running platform: a realm, its users
 * and a JMX connector logging in to it are given as configuration files, and a JMX client logs in
 * and calls the password manager MBean.
 */
class SecurityIT {

    /**
     * ObjectName's constructor throws a checked exception, so the static constant is built through
     * object().
     */
    private static final ObjectName PASSMAN = object("com.zallador:type=passman,version=1.0");
    private static Platform platform;
    private static Path configs;
    private static int port;

    @BeforeAll
    static void start() throws Exception {
        platform = new Platform("security");
        // The console prompt must appear before the configuration files below are written.
        platform.await("osgi>", 120);
        Path users = platform.home().resolve("configuration/users.properties");
        // Hex SHA-256 of secret, the same hash for all three users, so a user's rights differ only
        // by their permissions and roles.
        String hash = HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest("secret".getBytes(StandardCharsets.UTF_8)));
        // admin gets jmx:* and a role, operator only the connect permission, guest no permission,
        // which the audit test uses for an authenticated but unauthorized login.
        Files.writeString(users, "admin.password=" + hash + "\nadmin.roles=Administrators\nadmin.permissions=jmx:*\n"
                + "operator.password=" + hash + "\noperator.permissions=jmx:com.zallador:connect\n"
                + "guest.password=" + hash + "\n");
        // Binding port 0 and closing the socket yields a port number for the connector to use.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        configs = Files.createDirectories(platform.home().resolve("configuration/com.zallador.platform.config.propsloader"));
        // The realm PlatformIT has one required module, InternalLoginModule, reading users from
        // the file written above.
        Files.writeString(configs.resolve("com.zallador.jaas.realm.pid-it.properties"), "realm=PlatformIT\n"
                + "1.module=com.zallador.security.jaas.login.internal.InternalLoginModule\n1.flag=required\n"
                + "1.option.internalRepository=" + users + "\n");
        // The connector listens on localhost at the chosen port, checks logins against PlatformIT
        // and requires the connect permission.
        Files.writeString(configs.resolve("com.zallador.jmx.connector.pid-it.properties"),
                "host=localhost\nport=" + port + "\njaasRealm=PlatformIT\npermission=jmx:com.zallador:connect\n");
        // The realm and connector appear after the files are read, so the login is retried each
        // second for up to 120 seconds, and the failure carries the platform log.
        long end = System.nanoTime() + 120_000_000_000L;
        while (true) {
            try (JMXConnector connector = connect("admin", "secret")) {
                return;
            } catch (Exception e) {
                if (System.nanoTime() > end) {
                    throw new AssertionError("No JMX login to the realm PlatformIT\n" + platform.log(), e);
                }
                Thread.sleep(1000);
            }
        }
    }

    @AfterAll
    static void stop() throws Exception {
        // stop() returns the platform's exit code, which must be 0.
        assertEquals(0, platform.stop());
        platform.close();
    }

    @Test
    void realmConfigurationBecomesLoginRealmUsingPublishedLoginModule() throws Exception {
        // The realm configuration must show up as a LoginRealm service with property
        // realm=PlatformIT.
        platform.command("($.context) getServiceReferences com.zallador.platform.jaas.LoginRealm \"(realm=PlatformIT)\"",
                "\\{com.zallador.platform.jaas.LoginRealm\\}=\\{.*realm=PlatformIT");
        platform.command("($.context) getServiceReferences com.zallador.platform.jaas.LoginModuleFactory null",
                "\\{com.zallador.platform.jaas.LoginModuleFactory\\}=\\{.*module=com.zallador.security.jaas.login.internal.InternalLoginModule");
        connect("admin", "secret").close();
        // A wrong password fails the JMX connect with a SecurityException whose message contains
        // Bad credentials.
        SecurityException bad = assertThrows(SecurityException.class, () -> connect("admin", "wrong"));
        assertTrue(bad.getMessage().contains("Bad credentials"), bad.getMessage());
    }

    @Test
    void passwordManagerMBeanAnswersBehindItsPermissionCheck() throws Exception {
        platform.command("($.context) getServiceReferences com.webmethods.sc.security.passman.PasswordManager null",
                "\\{com.webmethods.sc.security.passman.PasswordManager\\}=");
        platform.command("($.context) getServiceReferences com.webmethods.sc.security.passman.PasswordAdministrator null",
                "\\{com.webmethods.sc.security.passman.PasswordAdministrator\\}=");
        try (JMXConnector admin = connect("admin", "secret"); JMXConnector operator = connect("operator", "secret")) {
            MBeanServerConnection mbeans = admin.getMBeanServerConnection();
            // The configuration id must be non-empty and the same on two reads.
            String id = (String) mbeans.getAttribute(PASSMAN, "ConfigurationId");
            assertFalse(id.isEmpty());
            assertEquals(id, mbeans.getAttribute(PASSMAN, "ConfigurationId"));
            // An unknown handle yields null rather than an exception.
            assertNull(retrieve(mbeans, "no.such.handle"));
            // operator may connect but lacks permission for the MBean, so the read fails with
            // Access denied in its cause.
            Exception denied = assertThrows(Exception.class, () -> operator.getMBeanServerConnection().getAttribute(PASSMAN, "ConfigurationId"));
            assertTrue(String.valueOf(denied.getCause()).contains("Access denied"), String.valueOf(denied.getCause()));
        }
    }

    @Test
    void securePasswordOfAConfigurationIsKeptInThePasswordStore() throws Exception {
        Path file = configs.resolve("com.zallador.it.secure.properties");
        // The value is written in plain text; the platform is expected to replace it with a handle
        // in the file.
        Files.writeString(file, "@secure.password=s3cret\n");
        // Matches the handle after @secure: in the rewritten file; the optional backslash covers a
        // colon escaped in properties format.
        Pattern handle = Pattern.compile("@secure\\\\?:(\\S+)");
        long end = System.nanoTime() + 60_000_000_000L;
        Matcher m = handle.matcher(Files.readString(file));
        // Rereads the file every 500 ms for up to 60 seconds until the handle appears.
        while (!m.find() && System.nanoTime() < end) {
            Thread.sleep(500);
            m = handle.matcher(Files.readString(file));
        }
        // find(0) resets the matcher and searches again, so group(1) below holds the handle; on
        // timeout the message shows the file.
        assertTrue(m.find(0), Files.readString(file));
        try (JMXConnector admin = connect("admin", "secret")) {
            // Retrieving the handle through the MBean gives back the original value s3cret.
            assertEquals("s3cret", new String(retrieve(admin.getMBeanServerConnection(), m.group(1))));
        }
    }

    @Test
    void loginsAreWrittenToTheAuditLog() throws Exception {
        assertThrows(SecurityException.class, () -> connect("admin", "wrong"));
        // guest passes the password check but has no connect permission, so the error says
        // unauthorized.
        SecurityException unauthorized = assertThrows(SecurityException.class, () -> connect("guest", "secret"));
        assertTrue(unauthorized.getMessage().contains("unauthorized"), unauthorized.getMessage());
        // The audit log also holds the admin logins of start() and the other tests, so the
        // patterns only need one matching entry each.
        String audit = Files.readString(platform.home().resolve("logs/audit/sag-audit.log"));
        assertTrue(audit.matches("(?s).*SUCCESS - .*User:\\[admin\\].*Action:\\[AUTH\\].*User permissions:\\[jmx:\\*\\].*Roles: Administrators.*"), audit);
        assertTrue(audit.matches("(?s).*FAILURE - .*User:\\[admin\\].*Action:\\[AUTH\\].*Invalid user name or password.*"), audit);
        // The guest session that was refused is logged as a successful LOGOUT on one line.
        assertTrue(audit.matches("(?s).*SUCCESS - [^\\n]*User:\\[guest\\][^\\n]*Action:\\[LOGOUT\\] Component:\\[OSGi Platform\\].*"), audit);
        assertFalse(platform.output().contains("Unexpected audit"), platform.output());
    }

    private static JMXConnector connect(String user, String password) throws Exception {
        // Standard JMX RMI address: the RMI registry at the chosen port, entry jmxrmi.
        JMXServiceURL url = new JMXServiceURL("service:jmx:rmi:///jndi/rmi://localhost:" + port + "/jmxrmi");
        // Credentials go as a user and password String array under JMXConnector.CREDENTIALS.
        return JMXConnectorFactory.connect(url, Map.of(JMXConnector.CREDENTIALS, new String[] { user, password }));
    }

    private static char[] retrieve(MBeanServerConnection mbeans, String handle) throws Exception {
        // retrievePassword is invoked by its String signature and returns a char array, or null
        // for an unknown handle.
        return (char[]) mbeans.invoke(PASSMAN, "retrievePassword", new Object[] { handle }, new String[] { String.class.getName() });
    }

    private static ObjectName object(String name) {
        try {
            return new ObjectName(name);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
