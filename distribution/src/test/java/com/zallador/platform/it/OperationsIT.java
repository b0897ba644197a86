/*
 * Starts one platform for all tests and creates the sibling profile folder other, whose
 * shutdown.sh only touches a marker file. After the OSGi console prompt appears, it writes a
 * SHA-256 user file, a JAAS realm and an HTTP connector on a free port into the propsloader
 * folder. It then waits up to two minutes for OSGI-SPM to report ONLINE. The tests share the
 * static client, port and platform; lifecycle operations run as jobs that are polled through the
 * job manager, and the monitoring and log tests also check the CSV format and the 404 answers.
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
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Lifecycle, monitoring and logs of the runtime components OSGI-SPM (the running platform) and
 * OSGI-other (a second profile made for the run) through the /spm REST API (075, 085, 089 over 074,
 * 084, 088).
 */
class OperationsIT {

    private static final HttpClient HTTP = HttpClient.newHttpClient();
    /**
     * Shared by every test; set only in start and stopped in stop.
     */
    private static Platform platform;
    private static int port;
    /**
     * Folder of the second profile; the lifecycle test looks for the marker its script writes.
     */
    private static Path other;

    @BeforeAll
    static void start() throws Exception {
        Path home = Platform.copy("operations");
        // other is a sibling of home, not a folder inside it.
        other = home.resolve("../other").normalize();
        Files.createDirectories(other.resolve("configuration/PlatformManager"));
        // The copied cplm.xml gives the second profile the same PlatformManager configuration as
        // the running one.
        Files.copy(home.resolve("configuration/PlatformManager/cplm.xml"), other.resolve("configuration/PlatformManager/cplm.xml"));
        // The script touches stopped relative to its working directory, and the test looks for
        // bin/stopped, so the marker only appears there if the script runs from bin.
        Path shutdown = Files.createDirectories(other.resolve("bin")).resolve("shutdown.sh");
        Files.writeString(shutdown, "#!/bin/sh\ntouch stopped\n");
        shutdown.toFile().setExecutable(true);
        platform = new Platform(home);
        // The user, realm and connector files are written only after the console prompt appears.
        platform.await("osgi>", 120);
        String hash = HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest("secret".getBytes(StandardCharsets.UTF_8)));
        Path users = platform.home().resolve("configuration/spm-users.properties");
        Files.writeString(users, "admin.password=" + hash + "\nadmin.permissions=canread,canwrite,canexecute\n");
        Path configs = Files.createDirectories(platform.home().resolve("configuration/com.zallador.platform.config.propsloader"));
        Files.writeString(configs.resolve("com.zallador.jaas.realm.pid-spm.properties"), "realm=platform\n"
                + "1.module=com.zallador.security.jaas.login.internal.InternalLoginModule\n1.flag=required\n"
                + "1.option.internalRepository=" + users + "\n");
        // The port is released before the connector file names it, so the platform can bind it.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        Files.writeString(configs.resolve("com.zallador.catalina.connector.http.pid-spm.properties"), "port=" + port + "\naddress=localhost\nalias=spm\nenabled=true\n");
        // A deadline of 120 seconds on the monotonic nanoTime clock, checked every 500 ms; on
        // timeout the platform log becomes the failure message.
        long end = System.nanoTime() + 120_000_000_000L;
        while (!isUp()) {
            if (System.nanoTime() > end) {
                throw new AssertionError(platform.log());
            }
            Thread.sleep(500);
        }
    }

    private static boolean isUp() throws InterruptedException {
        try {
            // An IOException means the connection was refused, which is answered as not up.
            return call("GET", "/spm/monitoring/runtimestatus/OSGI-SPM").body().contains("ONLINE");
        } catch (IOException e) {
            return false; // the connector is not open yet
        }
    }

    @AfterAll
    static void stop() throws Exception {
        // The exit code is checked before close releases the platform.
        assertEquals(0, platform.stop());
        platform.close();
    }

    @Test
    void lifecycleOperationsRunAsJobsThroughTheComponentsSpi() throws Exception {
        // An unknown operation answers 404.
        assertEquals(404, call("POST", "/spm/lifecycle/components/OSGI-other/jump").statusCode());
        // The stop job must end DONE and must have run shutdown.sh.
        assertTrue(job("stop").contains("<status>DONE</status>"));
        assertTrue(Files.exists(other.resolve("bin/stopped")));
        // a profile has no advanced lifecycle SPI
        assertTrue(job("pause").contains("<status>ERROR</status>"));
    }

    /** Runs the operation on OSGI-other and waits for its job to end. */
    private static String job(String operation) throws Exception {
        HttpResponse<String> started = call("POST", "/spm/lifecycle/components/OSGI-other/" + operation);
        // The job id is read from the first <id>digits</id> in the XML answer.
        Matcher id = Pattern.compile("<id>(\\d+)</id>").matcher(started.body());
        assertTrue(id.find(), started.body());
        String job = "";
        // Polls up to 100 times at 200 ms, about 20 seconds, until the job reports DONE or ERROR;
        // (?s) lets .* span line breaks. The last body is returned even if neither status
        // appeared, so the caller's check fails on it.
        for (int i = 0; i < 100 && !job.matches("(?s).*<status>(DONE|ERROR)</status>.*"); i++, Thread.sleep(200)) {
            job = call("GET", "/spm/jobmanager/jobs/" + id.group(1)).body();
        }
        return job;
    }

    @Test
    void monitoringAnswersStatusKpisAndPrometheusLines() throws Exception {
        assertTrue(call("GET", "/spm/monitoring/runtimestate/OSGI-SPM").body().contains("memory"));
        // Asking for text/csv must give a CSV whose header row starts with these columns.
        HttpResponse<String> csv = call("GET", "/spm/monitoring/runtimestate/OSGI-SPM", "text/csv");
        assertTrue(csv.body().startsWith("ID,Display Name,Value,Unit,"), csv.body());
        // refresh=true asks for freshly gathered states of all components.
        HttpResponse<String> states = call("GET", "/spm/monitoring/state?refresh=true");
        assertTrue(states.body().contains("OSGI-SPM"), states.body());
        assertTrue(call("GET", "/spm/monitoring/prometheus/OSGI-SPM").body().contains("OSGI-SPM"));
    }

    @Test
    void logsOfTheComponentAreListedAndRead() throws Exception {
        HttpResponse<String> logs = call("GET", "/spm/diagnostics/logs/OSGI-SPM");
        assertTrue(logs.body().contains("default.log"), logs.body());
        // lines=3 must return exactly three lines from the end of the log.
        HttpResponse<String> tail = call("GET", "/spm/diagnostics/logs/OSGI-SPM/default.log/tail?lines=3");
        assertEquals(3, tail.body().lines().count(), tail.body());
        // The result is lower-cased before the check, so the search term may appear in any case.
        assertTrue(call("GET", "/spm/diagnostics/logs/OSGI-SPM/default.log/full?search=equinox").body().toLowerCase().contains("equinox"));
        assertEquals(404, call("GET", "/spm/diagnostics/logs/OSGI-SPM/nothing.log").statusCode());
    }

    private static HttpResponse<String> call(String method, String path) throws IOException, InterruptedException {
        // Without an explicit Accept value, XML is preferred and plain text is the fallback.
        return call(method, path, "application/xml, text/plain");
    }

    private static HttpResponse<String> call(String method, String path, String accept) throws IOException, InterruptedException {
        // Every call sends no body and the admin user's Basic credentials to the connector on the
        // port chosen in start.
        return HTTP.send(HttpRequest.newBuilder(URI.create("http://localhost:" + port + path))
                .method(method, HttpRequest.BodyPublishers.noBody()).header("Accept", accept)
                .header("Authorization", "Basic " + Base64.getEncoder().encodeToString("admin:secret".getBytes(StandardCharsets.UTF_8)))
                .build(), HttpResponse.BodyHandlers.ofString());
    }
}
