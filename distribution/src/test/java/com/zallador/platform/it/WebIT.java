/*
 * Starts one platform for all tests and records its JVM PID from the platform output. It then
 * writes a users file, a JAAS realm config and an HTTP connector config, installs and starts a
 * bundle built by testBundle, and waits until /rest/hello answers 200. Tests change behaviour by
 * writing or deleting property files in the propsloader folder through config. They then poll with
 * awaitStatus, awaitBody or awaitRefused, each of which gives up after a deadline and adds
 * platform.log() to the failure. Requests go through get, which adds an Authorization header only
 * when one is passed, and only the JMX test uses the recorded PID.
 */
package com.zallador.platform.it;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.net.ConnectException;
import java.net.ServerSocket;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.cert.X509Certificate;
import java.util.Base64;
import java.util.HexFormat;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

import javax.management.ObjectName;
import javax.management.remote.JMXConnector;
import javax.management.remote.JMXConnectorFactory;
import javax.management.remote.JMXServiceURL;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import com.sun.tools.attach.VirtualMachine;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The embedded Tomcat of the running platform: connectors, JNDI injection, the JAX-RS whiteboard
 * and the web logins, driven by configuration files and HTTP requests to localhost. A test bundle
 * (the classes of the package web, a web application at /it) brings a whiteboard resource, an
 * ExecutorJob, a JNDI resource service and static pages of a FORM login.
 */
class WebIT {

    /**
     * Basic header for admin with the password whose SHA-256 hex start writes to the users file.
     */
    private static final String ADMIN = "Basic " + Base64.getEncoder().encodeToString("admin:secret".getBytes(StandardCharsets.UTF_8));
    /**
     * Same user with another password. It is used for the 401 cases and produces the audit FAILURE
     * entry.
     */
    private static final String WRONG = "Basic " + Base64.getEncoder().encodeToString("admin:wrong".getBytes(StandardCharsets.UTF_8));
    private static final HttpClient HTTP = HttpClient.newHttpClient();
    private static Platform platform;
    /**
     * The propsloader folder. config names each file there after its first argument plus
     * .properties, and deleting a file is how a test takes that configuration away.
     */
    private static Path configs;
    private static int port;
    /**
     * The JVM PID as text, taken from the platform output during start.
     */
    private static String pid;

    @BeforeAll
    static void start() throws Exception {
        platform = new Platform("web");
        // group(1) is the digits captured by the pattern. The PID line is awaited before the osgi>
        // prompt.
        pid = platform.await("JVM PID from the Runtime name: (\\d+)", 120).group(1);
        platform.await("osgi>", 120);
        String hash = HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest("secret".getBytes(StandardCharsets.UTF_8)));
        Path users = platform.home().resolve("configuration/web-users.properties");
        // Grants admin the permission jmx:*.
        Files.writeString(users, "admin.password=" + hash + "\nadmin.permissions=jmx:*\n");
        configs = Files.createDirectories(platform.home().resolve("configuration/com.zallador.platform.config.propsloader"));
        config("com.zallador.jaas.realm.pid-web", "realm=platform\n1.module=com.zallador.security.jaas.login.internal.InternalLoginModule\n"
                + "1.flag=required\n1.option.internalRepository=" + users + "\n");
        // The main connector listens only on localhost, at a port found free just before.
        port = freePort();
        config("com.zallador.catalina.connector.http.pid-web", "port=" + port + "\naddress=localhost\n");
        // felix:install takes the jar's file URI, and the Bundle ID it prints is captured because
        // felix:start needs it.
        String id = platform.command("felix:install " + testBundle().toUri(), "Bundle ID: (\\d+)").group(1);
        platform.command("felix:start " + id, "osgi>");
        // Ready once the started bundle's resource answers 200, waiting up to 120 s.
        awaitStatus(200, "/rest/hello", null);
    }

    @AfterAll
    static void stop() throws Exception {
        // stop must return 0, and close runs only after that check passes.
        assertEquals(0, platform.stop());
        platform.close();
    }

    @Test
    void whiteboardResourceAnswersJsonAfterTheFilterJobsAndThroughTheClientBuilderService() throws Exception {
        // Without credentials the user in the JSON is null. The exact field order and executed=yes
        // are part of the expected body.
        HttpResponse<String> hello = get(port, "/rest/hello", null);
        assertEquals("application/json", hello.headers().firstValue("Content-Type").orElse(""));
        assertEquals("{\"executed\":\"yes\",\"message\":\"hello\",\"user\":\"null\"}", hello.body());
        // The /back path must return exactly the same body as the direct call.
        assertEquals(hello.body(), get(port, "/rest/hello/back", null).body());
        // A path that no resource serves gives 404.
        assertEquals(404, get(port, "/rest/nothing", null).statusCode());
    }

    @Test
    void connectorConfigurationOpensAPortPublishedAsServiceAndItsDeletionClosesIt() throws Exception {
        int other = freePort();
        // A second connector from its own file, with no address line and its own free port.
        Path file = config("com.zallador.catalina.connector.http.pid-other", "port=" + other + "\n");
        // awaitStatus polls the new port, not the main one. The response must then also carry the
        // expected Server header.
        awaitStatus(200, other, "/rest/hello", null);
        assertEquals("ZallaDor-Runtime", get(other, "/rest/hello", null).headers().firstValue("Server").orElse(""));
        // Console command that lists Connector service references filtered by port. It waits for a
        // line showing that port property, which proves the connector is published as a service.
        platform.command("($.context) getServiceReferences org.apache.catalina.connector.Connector \"(port=" + other + ")\"",
                "\\{org\\.apache\\.catalina\\.connector\\.Connector\\}=\\{[^\\n]*\\bport=" + other);
        // A service registered under org.apache.catalina.Service must also be present.
        platform.command("($.context) getServiceReferences org.apache.catalina.Service null", "\\{org\\.apache\\.catalina\\.Service[,}]");
        // Deleting the file must remove the connector. awaitRefused waits until connections to its
        // port are refused.
        Files.delete(file);
        awaitRefused(other);
    }

    @Test
    void httpsConnectorServesWithItsKeystoreAndOneWithABadKeystoreIsNotOpened() throws Exception {
        Path keystore = platform.home().resolve("configuration/web.p12");
        // keytool creates a PKCS12 store holding one RSA key pair for CN=localhost, with store and
        // key password changeit. inheritIO sends its output to the test's console.
        Process keytool = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "keytool").toString(), "-genkeypair",
                "-alias", "web", "-keyalg", "RSA", "-dname", "CN=localhost", "-storetype", "PKCS12", "-keystore", keystore.toString(),
                "-storepass", "changeit", "-keypass", "changeit").inheritIO().start();
        // waitFor has no timeout here, and exit code 0 means the store was written.
        assertEquals(0, keytool.waitFor());
        int secure = freePort();
        int broken = freePort();
        // Shared TLS properties. The two connectors differ only in port and keystorePass, and the
        // broken one is given a wrong password.
        String tls = "SSLEnabled=true\nscheme=https\nsecure=true\nkeystoreType=PKCS12\nkeystoreFile=" + keystore + "\n";
        config("com.zallador.catalina.connector.https.pid-web", tls + "port=" + secure + "\nkeystorePass=changeit\n");
        config("com.zallador.catalina.connector.https.pid-broken", tls + "port=" + broken + "\nkeystorePass=wrong\n");
        SSLContext trustAll = SSLContext.getInstance("TLS");
        // This trust manager accepts any chain, because the generated key pair is self-signed and
        // is not in any default trust store.
        trustAll.init(null, new TrustManager[] { new X509TrustManager() {
            public void checkClientTrusted(X509Certificate[] chain, String type) { }
            public void checkServerTrusted(X509Certificate[] chain, String type) { }
            public X509Certificate[] getAcceptedIssuers() { return new X509Certificate[0]; }
        } }, null);
        HttpClient https = HttpClient.newBuilder().sslContext(trustAll).build();
        HttpRequest hello = HttpRequest.newBuilder(URI.create("https://localhost:" + secure + "/rest/hello")).build();
        // Retries for up to 60 s while the HTTPS port is not up or the handshake fails with an
        // IOException. A failed status assertion is not an IOException and is not retried.
        long end = System.nanoTime() + 60_000_000_000L;
        while (true) {
            try {
                assertEquals(200, https.send(hello, HttpResponse.BodyHandlers.ofString()).statusCode());
                break;
            } catch (IOException e) {
                if (System.nanoTime() > end) {
                    throw new AssertionError(platform.log(), e);
                }
                Thread.sleep(500);
            }
        }
        // The connector with the wrong keystore password must not be listening at all, so a
        // connection to its port fails with ConnectException.
        assertThrows(ConnectException.class, () -> get(broken, "/rest/hello", null));
    }

    @Test
    void jndiConfigurationsReachTheWebApplicationAndItsResourceIsInvokedFromOsgi() throws Exception {
        // Before any env config exists, the servlet returns the env-entry value from web.xml.
        assertEquals("configured", get(port, "/it/env/greeting", null).body());
        // The env config for context /it sets greeting to injected, replacing web.xml's value
        // until the file is deleted.
        Path env = config("com.zallador.catalina.env.pid-web", "context=/it\n1.env-entry.name=greeting\n"
                + "1.env-entry.type=java.lang.String\n1.env-entry.value=injected\n");
        awaitBody("injected", "/it/env/greeting");
        // Resource config named echo for context /it, using factory=service and the filter
        // (name=echo).
        config("com.zallador.catalina.resource.pid-echo", "context=/it\nname=echo\n"
                + "type=com.zallador.platform.catalina.jndi.api.JNDIResourceService\nfactory=service\nfilter=(name=echo)\n");
        // Waits up to 60 s for the body to be exactly echo {q=x}.
        awaitBody("echo {q=x}", "/rest/hello/jndi/echo");
        // Deleting the env file must bring back web.xml's value, configured.
        Files.delete(env);
        awaitBody("configured", "/it/env/greeting");
    }

    @Test
    void filterLetsInGoodBasicOrFormCredentialsKeepsTheSubjectInTheSessionAndAuditsTheLogins() throws Exception {
        HttpResponse<String> none = get(port, "/secure/filter/hello", null);
        assertEquals(401, none.statusCode());
        // Without credentials the answer is 401 with a Basic challenge for realm platform.
        assertEquals("BASIC realm=\"platform\"", none.headers().firstValue("WWW-Authenticate").orElse(""));
        // This wrong-password attempt is what leaves the FAILURE audit entry checked at the end.
        assertEquals(401, get(port, "/secure/filter/hello", WRONG).statusCode());
        HttpResponse<String> good = get(port, "/secure/filter/hello", ADMIN);
        assertTrue(good.body().contains("\"user\":\"admin\""), good.body());
        // The session cookie is the part of Set-Cookie before the first semicolon. Sending it back
        // without Authorization must still give admin, which shows the subject is kept in the
        // session.
        String session = good.headers().firstValue("Set-Cookie").orElseThrow().split(";")[0];
        HttpRequest again = HttpRequest.newBuilder(URI.create("http://localhost:" + port + "/secure/filter/hello")).header("Cookie", session).build();
        assertTrue(HTTP.send(again, HttpResponse.BodyHandlers.ofString()).body().contains("\"user\":\"admin\""));
        // Credentials given as the query parameters j_username and j_password are accepted too.
        assertEquals(200, get(port, "/secure/filter/hello?j_username=admin&j_password=secret", null).statusCode());
        // The audit log is read after all requests. (?s) lets .* cross line breaks, so the SUCCESS
        // and FAILURE entries can sit anywhere in the file.
        String audit = Files.readString(platform.home().resolve("logs/audit/sag-audit.log"));
        assertTrue(audit.matches("(?s).*SUCCESS - .*User:\\[admin\\].*Action:\\[AUTH\\].*"), audit);
        assertTrue(audit.matches("(?s).*FAILURE - .*User:\\[admin\\].*Action:\\[AUTH\\].*"), audit);
    }

    @Test
    void sinRealmLetsInGoodBasicCredentialsAndRefusesBadOnes() throws Exception {
        // Good Basic credentials pass on the realm path, while wrong and missing ones both give
        // 401.
        assertTrue(get(port, "/secure/realm/hello", ADMIN).body().contains("\"user\":\"admin\""));
        assertEquals(401, get(port, "/secure/realm/hello", WRONG).statusCode());
        assertEquals(401, get(port, "/secure/realm/hello", null).statusCode());
    }

    @Test
    void samlDataGoesToTheSignInStandInAndRequestsWithoutAreSentToTheSignInServer() throws Exception {
        HttpResponse<String> none = get(port, "/saml/hello", null);
        // A request without SAML data is redirected with 302. TARGET carries the URL-encoded
        // address of the original request.
        assertEquals(302, none.statusCode());
        assertEquals("/sso/createArtifact?SAMLRequest=request&TARGET="
                + URLEncoder.encode("http://localhost:" + port + "/saml/hello", StandardCharsets.UTF_8), none.headers().firstValue("Location").orElse(""));
        // Base64 output can contain +, / and =, so it is URL-encoded before being put into the
        // query.
        String assertion = Base64.getEncoder().encodeToString("<saml:Assertion ID=\"a+b/c=\"/>".getBytes(StandardCharsets.UTF_8));
        HttpResponse<String> refused = get(port, "/saml/hello?SAMLResponse=" + URLEncoder.encode(assertion, StandardCharsets.UTF_8), null);
        // Both the SAMLResponse built here and a SAMLArt of refused must get 403.
        assertEquals(403, refused.statusCode());
        assertEquals(403, get(port, "/saml/hello?SAMLArt=refused", null).statusCode());
        // An assertion posted with type x-content/samlassertion and doNotTryNextAuth true must get
        // 401 and, unlike the request with no credentials, no WWW-Authenticate challenge.
        HttpRequest posted = HttpRequest.newBuilder(URI.create("http://localhost:" + port + "/secure/filter/hello"))
                .header("Content-Type", "x-content/samlassertion").header("doNotTryNextAuth", "true")
                .POST(HttpRequest.BodyPublishers.ofString("<saml:Assertion/>")).build();
        HttpResponse<String> filtered = HTTP.send(posted, HttpResponse.BodyHandlers.ofString());
        assertEquals(401, filtered.statusCode());
        assertTrue(filtered.headers().firstValue("WWW-Authenticate").isEmpty());
    }

    @Test
    void staticFilesAndTheLoginAndErrorPagesOfAFormLoginAreServed() throws Exception {
        // A static file at the bundle root is served with an HTML content type.
        HttpResponse<String> page = get(port, "/it/login.html", null);
        assertEquals("login page", page.body());
        assertTrue(page.headers().firstValue("Content-Type").orElse("").startsWith("text/html"));
        HttpResponse<String> login = get(port, "/it/form/hello", null);
        assertEquals("login page", login.body());
        // The POST to j_security_check carries the session cookie from the login response. With a
        // wrong password the error page comes back.
        HttpRequest wrong = HttpRequest.newBuilder(URI.create("http://localhost:" + port + "/it/j_security_check"))
                .header("Cookie", login.headers().firstValue("Set-Cookie").orElseThrow().split(";")[0])
                .header("Content-Type", "application/x-www-form-urlencoded")
                .POST(HttpRequest.BodyPublishers.ofString("j_username=admin&j_password=wrong")).build();
        assertEquals("error page", HTTP.send(wrong, HttpResponse.BodyHandlers.ofString()).body());
    }

    @Test
    void contextConfigurationMBeanOfEachWebContextIsReadableOverJmx() throws Exception {
        // Attaches to the platform JVM by the PID taken in start. startLocalManagementAgent
        // returns the address of a local JMX connector.
        VirtualMachine vm = VirtualMachine.attach(pid);
        try (JMXConnector jmx = JMXConnectorFactory.connect(new JMXServiceURL(vm.startLocalManagementAgent()))) {
            ObjectName rest = new ObjectName("com.zallador.platform.web.configuration:type=ContextConfiguration,name=rest");
            // The ContextConfiguration MBean named rest must report /rest as its relative URL and
            // the expected product name.
            assertEquals("/rest", jmx.getMBeanServerConnection().getAttribute(rest, "ContextRelativeUrl"));
            assertEquals("044_wab", jmx.getMBeanServerConnection().getAttribute(rest, "ProductFullName"));
        } finally {
            // Detaching in finally releases the attach connection even when an assertion fails.
            vm.detach();
        }
    }

    /** The test bundle: this package's web classes, a web.xml and a manifest. */
    private static Path testBundle() throws IOException {
        Manifest manifest = new Manifest();
        Attributes main = manifest.getMainAttributes();
        main.put(Attributes.Name.MANIFEST_VERSION, "1.0");
        main.putValue("Bundle-ManifestVersion", "2");
        main.putValue("Bundle-SymbolicName", "com.zallador.platform.it.web");
        main.putValue("Bundle-Activator", "com.zallador.platform.it.web.Activator");
        // Web-ContextPath /it places the web content below under the /it path.
        main.putValue("Web-ContextPath", "/it");
        // Every package the web classes load from outside the bundle must be in this import list.
        main.putValue("Import-Package", "com.zallador.platform.catalina.jndi.api,com.zallador.platform.catalina.jndi.osgi,"
                + "com.zallador.platform.executor,javax.naming,javax.servlet,javax.servlet.http,javax.ws.rs,javax.ws.rs.client,"
                + "javax.ws.rs.core,org.osgi.framework");
        Path jar = platform.home().resolve("web-it.jar");
        // The code source of WebIT is the test-classes folder, and its path is the root used for
        // entry names.
        Path classes = Paths.get(WebIT.class.getProtectionDomain().getCodeSource().getLocation().getPath());
        try (JarOutputStream out = new JarOutputStream(Files.newOutputStream(jar), manifest)) {
            // Only the direct children of the web package folder are copied, each under its path
            // relative to the classes root, so the package path becomes the entry name.
            for (Path c : Files.list(classes.resolve("com/zallador/platform/it/web")).toList()) {
                out.putNextEntry(new JarEntry(classes.relativize(c).toString()));
                out.write(Files.readAllBytes(c));
            }
            out.putNextEntry(new JarEntry("WEB-INF/web.xml"));
            out.write(("<web-app xmlns=\"http://xmlns.jcp.org/xml/ns/javaee\" version=\"3.1\" metadata-complete=\"true\">"
                    + "<servlet><servlet-name>env</servlet-name><servlet-class>com.zallador.platform.it.web.EnvServlet</servlet-class></servlet>"
                    + "<servlet-mapping><servlet-name>env</servlet-name><url-pattern>/env/*</url-pattern></servlet-mapping>"
                    + "<env-entry><env-entry-name>greeting</env-entry-name><env-entry-type>java.lang.String</env-entry-type>"
                    + "<env-entry-value>configured</env-entry-value></env-entry>"
                    + "<resource-env-ref><resource-env-ref-name>echo</resource-env-ref-name>"
                    + "<resource-env-ref-type>com.zallador.platform.catalina.jndi.api.JNDIResourceService</resource-env-ref-type>"
                    + "</resource-env-ref><security-constraint><web-resource-collection><web-resource-name>form</web-resource-name>"
                    + "<url-pattern>/form/*</url-pattern></web-resource-collection><auth-constraint><role-name>**</role-name>"
                    + "</auth-constraint></security-constraint><login-config><auth-method>FORM</auth-method><form-login-config>"
                    + "<form-login-page>/login.html</form-login-page><form-error-page>/error.html</form-error-page>"
                    + "</form-login-config></login-config></web-app>").getBytes(StandardCharsets.UTF_8));
            // Two static pages whose exact text the form test compares, plus a context.xml that
            // gives the context a SINRealm named platform.
            for (String[] entry : new String[][] { { "login.html", "login page" }, { "error.html", "error page" }, { "META-INF/context.xml",
                    "<Context><Realm className=\"com.zallador.platform.catalina.auth.SINRealm\" name=\"platform\"/></Context>" } }) {
                out.putNextEntry(new JarEntry(entry[0]));
                out.write(entry[1].getBytes(StandardCharsets.UTF_8));
            }
        }
        return jar;
    }

    private static Path config(String name, String content) throws IOException {
        // Returns the written file's path so that a test can delete it later.
        return Files.writeString(configs.resolve(name + ".properties"), content);
    }

    private static int freePort() throws IOException {
        // Port 0 gives an unused port. The socket is released on return, so the port is only known
        // to be free at that moment.
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    private static HttpResponse<String> get(int port, String path, String authorization) throws Exception {
        // Plain HTTP on localhost. No Authorization header is sent when authorization is null.
        HttpRequest.Builder request = HttpRequest.newBuilder(URI.create("http://localhost:" + port + path));
        if (authorization != null) {
            request.header("Authorization", authorization);
        }
        return HTTP.send(request.build(), HttpResponse.BodyHandlers.ofString());
    }

    private static void awaitStatus(int status, String path, String authorization) throws Exception {
        // Same as the overload below, on the main connector's port.
        awaitStatus(status, port, path, authorization);
    }

    private static void awaitStatus(int status, int port, String path, String authorization) throws Exception {
        // Polls every 500 ms for 120 s. last keeps the latest status and body, or the latest
        // exception, for the failure message.
        long end = System.nanoTime() + 120_000_000_000L;
        String last = "";
        while (System.nanoTime() < end) {
            try {
                HttpResponse<String> response = get(port, path, authorization);
                if (response.statusCode() == status) {
                    return;
                }
                last = response.statusCode() + " " + response.body();
            } catch (IOException e) {
                last = e.toString();
            }
            Thread.sleep(500);
        }
        throw new AssertionError("No " + status + " from " + path + ": " + last + "\n" + platform.log());
    }

    private static void awaitBody(String body, String path) throws Exception {
        // The deadline is 60 s, and the body must equal the expected text exactly. An IOException
        // from get is not caught here and ends the wait at once.
        long end = System.nanoTime() + 60_000_000_000L;
        String last = "";
        while (System.nanoTime() < end) {
            last = get(port, path, null).body();
            if (body.equals(last)) {
                return;
            }
            Thread.sleep(500);
        }
        throw new AssertionError("No '" + body + "' from " + path + ": " + last + "\n" + platform.log());
    }

    private static void awaitRefused(int port) throws Exception {
        long end = System.nanoTime() + 60_000_000_000L;
        // Only a ConnectException counts as closed. A completed response keeps the polling going,
        // and any other exception propagates.
        while (System.nanoTime() < end) {
            try {
                get(port, "/rest/hello", null);
            } catch (ConnectException e) {
                return;
            }
            Thread.sleep(500);
        }
        throw new AssertionError("Port " + port + " still open\n" + platform.log());
    }
}
