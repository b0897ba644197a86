/*
 * Starts one platform from a copy after creating a second profile under profiles/other and giving
 * OSGI-SPM a log_config.xml from the LOG template and a COMMON-JVM-OPTIONS manager definition.
 * After the console prompt, it adds a user file, a JAAS realm and an HTTP connector on a free
 * port, then waits up to two minutes for the inventory to list OSGI-SPM. Every request goes
 * through call, which folds the status code and body into one string, "code body", or returns the
 * exception text when the connection fails. That is why the tests check prefixes such as "200" or
 * "400 ". The tests share the platform, the root folder and the port set up in start.
 */
package com.zallador.platform.it;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.HexFormat;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The installation's OSGi profiles as runtime components (092): the running platform OSGI-SPM and a
 * second profile folder, their status and configuration; metering of the platform (086, 087).
 */
class OwnProfileIT {

    private static final HttpClient HTTP = HttpClient.newHttpClient();
    private static Platform platform;
    private static Path root;
    private static int port;
    /**
     * Two %s slots: the log file path, then the root level; the root logger refers to appender F,
     * the only appender the template defines.
     */
    private static final String LOG = "<webm_journal_logging><appender name=\"F\" class=\"org.apache.log4j.FileAppender\"><param name=\"File\" value=\"%s\"/>"
            + "</appender><root><level value=\"%s\"/><appender-ref ref=\"F\"/></root></webm_journal_logging>";

    @BeforeAll
    static void start() throws Exception {
        Path home = Platform.copy("ownprofile");
        // root is the installation folder two levels above home, which holds profiles and common.
        root = home.resolve("../..").normalize();
        // The second profile only needs its own PlatformManager folder with a copied cplm.xml.
        Path other = Files.createDirectories(root.resolve("profiles/other/configuration/PlatformManager"));
        Files.copy(home.resolve("configuration/PlatformManager/cplm.xml"), other.resolve("cplm.xml"));
        // COMMON-LOG and COMMON-JVM-OPTIONS of OSGI-SPM, as README sets them up
        Files.writeString(home.resolve("configuration/logging/log_config.xml"), LOG.formatted(home.resolve("logs/it.log"), "info"));
        // Because a properties file reads a backslash as an escape, the written "\\\\." loads as
        // "\.", so the regex becomes (wrapper\.java\.additional\.\d+)=(-X.*) and picks out the -X
        // options.
        Files.writeString(home.resolve("configuration/com.zallador.platform.config.propsloader/"
                + "com.zallador.platform.management.configuration.spi.CommonJvmOptionsConfigurationManager.properties"),
                "runtimeComponentId=OSGI-SPM\nconfigurationTypeId=COMMON-JVM-OPTIONS\nconfiguration=${profile}/configuration/wrapper.conf\n"
                + "overrideConfiguration=${profile}/configuration/custom_wrapper.conf\nadditionalPropertyRegex=(wrapper\\\\.java\\\\.additional\\\\.\\\\d+)=(-X.*)\n"
                + "ConfigurationSerializer.target=(configurationTypeId=COMMON-JVM-OPTIONS)\n");
        platform = new Platform(home);
        platform.await("osgi>", 120);
        String hash = HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest("secret".getBytes(StandardCharsets.UTF_8)));
        Path users = home.resolve("configuration/spm-users.properties");
        Files.writeString(users, "admin.password=" + hash + "\nadmin.permissions=canread,canwrite,canexecute\n");
        Path configs = Files.createDirectories(home.resolve("configuration/com.zallador.platform.config.propsloader"));
        Files.writeString(configs.resolve("com.zallador.jaas.realm.pid-spm.properties"), "realm=platform\n"
                + "1.module=com.zallador.security.jaas.login.internal.InternalLoginModule\n1.flag=required\n"
                + "1.option.internalRepository=" + users + "\n");
        // The port is chosen and released before the connector file names it.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        Files.writeString(configs.resolve("com.zallador.catalina.connector.http.pid-spm.properties"),
                "port=" + port + "\naddress=localhost\nalias=spm\nenabled=true\n");
        long end = System.nanoTime() + 120_000_000_000L;
        // Until the connector opens, call returns the exception text, which does not contain
        // OSGI-SPM, so the loop keeps polling once a second.
        while (!call("GET", "/spm/inventory/components", null).contains("OSGI-SPM")) {
            if (System.nanoTime() > end) {
                throw new AssertionError(platform.log());
            }
            Thread.sleep(1000);
        }
    }

    @AfterAll
    static void stop() throws Exception {
        // The exit code is checked before close releases the platform.
        assertEquals(0, platform.stop());
        platform.close();
    }

    @Test
    void theProfilesAreRuntimeComponentsWithTheirStatusAndConfiguration() throws Exception {
        assertTrue(call("GET", "/spm/inventory/components", null).contains("OSGI-other"));
        // Both statuses come from a poller, so assertStatus waits for them instead of reading them
        // once.
        assertStatus("OSGI-SPM", "ONLINE");
        assertStatus("OSGI-other", "STOPPED");
        String instances = call("GET", "/spm/configuration/instances/OSGI-SPM", null);
        // COMMON-PORTS-spm carries the alias of the connector set up in start.
        assertTrue(instances.contains("COMMON-PORTS-spm") && instances.contains("SAG-INSTALL-DIR"), instances);
    }

    @Test
    void aContractAssignmentIsKeptForThePlatformWhichHasNoMeteringData() throws Exception {
        // Because call prefixes the status code, this matches a 404 answer.
        assertTrue(call("GET", "/spm/metering/data/OSGI-SPM", null).contains("404"));
        // The answer to the assignment is not checked; the GET below shows whether it was kept.
        call("POST", "/spm/metering/contract/assignment/OSGI-SPM", "<ContractAssignment><Metric>CORES</Metric>"
                + "<Metering>MNO</Metering><ContractItemIdentifier>C-1</ContractItemIdentifier></ContractAssignment>");
        assertTrue(call("GET", "/spm/metering/contract/assignment/OSGI-SPM", null).contains("C-1"));
        assertTrue(call("GET", "/spm/metering/instances", null).contains("OSGI-SPM"));
        // The assignment must be stored in common/metering under the installation root.
        assertTrue(Files.exists(root.resolve("common/metering/OSGI-SPM.bin")));
    }

    @Test
    void commonLogIsValidatedAndUpdated() throws Exception {
        // The same path and template as in start, but with level debug, so only the level differs
        // from the file as started.
        String log = LOG.formatted(root.resolve("profiles/SPM/logs/it.log"), "debug");
        String answer = call("POST", "/spm/configuration/validation/OSGI-SPM/update/COMMON-LOG-log_config.xml", log);
        // Validation must accept the document before it is written.
        assertTrue(answer.startsWith("200"), answer);
        String data = "/spm/configuration/data/OSGI-SPM/COMMON-LOG-log_config.xml";
        // The answer to the XML PUT is kept to compare with the answer to the JSON PUT.
        answer = call("PUT", data, log);
        assertTrue(answer.startsWith("200"), answer);
        Path file = root.resolve("profiles/SPM/configuration/logging/log_config.xml");
        String written = Files.readString(file);
        assertTrue(written.contains("\"debug\""));
        // the JSON that a GET gives, PUT back with another level, is written as the XML is
        String json = call("GET", data, null).substring(4).replace("\"debug\"", "\"warn\"");
        // Apart from the level, the JSON PUT must answer exactly as the XML PUT did.
        assertEquals(answer.replace("debug", "warn"), call("PUT", data, json));
        assertEquals(written.replace("\"debug\"", "\"warn\""), Files.readString(file));
        // JSON that names no appender answers 400 as its XML twin does, and the file stays
        for (String bad : new String[] { json.replace("{\"ref\":\"F\"}", "{\"ref\":\"G\"}"), log.replace("ref=\"F\"", "ref=\"G\"") }) {
            assertTrue(call("PUT", data, bad).startsWith("400 "), bad);
        }
        // After both rejected writes, the file must still hold the warn version.
        assertEquals(written.replace("\"debug\"", "\"warn\""), Files.readString(file));
        assertTrue(call("GET", data, null).contains("\"warn\""));
    }

    @Test
    void jvmOptionsAreTriedWithThePlatformsJava() throws Exception {
        String path = "/spm/configuration/validation/OSGI-SPM/update/COMMON-JVM-OPTIONS";
        // A valid heap size must pass without any WARNING.
        String good = call("POST", path, "<jvmOptions><option>-Xmx300m</option></jvmOptions>");
        assertTrue(good.startsWith("200") && !good.contains("WARNING"), good);
        // An invalid option must be refused by the platform's own Java with "does not accept" in
        // the answer.
        assertTrue(call("POST", path, "<jvmOptions><option>-Xmxbogus</option></jvmOptions>").contains("does not accept"));
    }

    /** Waits up to a minute for the status poller to report the status. */
    private static void assertStatus(String component, String expected) throws InterruptedException {
        String status = "";
        // Polls once a second for up to 60 tries; the last answer is the failure message.
        for (int i = 0; i < 60 && !status.contains(expected); i++) {
            Thread.sleep(1000);
            status = call("GET", "/spm/monitoring/runtimestatus/" + component, null);
        }
        assertTrue(status.contains(expected), status);
    }

    /** The status code and the body of a call, logged in. */
    private static String call(String method, String path, String xml) throws InterruptedException {
        // Every call asks for JSON and sends the admin user's Basic credentials; a body is sent
        // only when xml is not null.
        HttpRequest.Builder request = HttpRequest.newBuilder(URI.create("http://localhost:" + port + path))
                .header("Authorization", "Basic " + Base64.getEncoder().encodeToString("admin:secret".getBytes(StandardCharsets.UTF_8)))
                .header("Accept", "application/json")
                .method(method, xml == null ? HttpRequest.BodyPublishers.noBody() : HttpRequest.BodyPublishers.ofString(xml));
        if (xml != null) {
            // The content type is chosen from the first character, so a body starting with "{"
            // goes as JSON and anything else as XML.
            request.header("Content-Type", xml.startsWith("{") ? "application/json" : "application/xml");
        }
        try {
            HttpResponse<String> response = HTTP.send(request.build(), HttpResponse.BodyHandlers.ofString());
            // For example, a 200 answer with body {} becomes "200 {}".
            return response.statusCode() + " " + response.body();
        } catch (IOException e) {
            // The exception text never starts with a status code, so the prefix checks fail on it
            // and the polling loops keep waiting.
            return e.toString(); // the connector is not open yet
        }
    }
}
