/*
 * Drives the template and instance services of /spm on one platform started for all tests, whose
 * admin user holds every permission. start writes the users file, a realm over it and an enabled
 * connector on a free port, then waits up to three minutes until both services answer 200. All
 * requests go through request and send, which always add admin's Basic credentials and a
 * correlation id taken from a shared counter, so log lines can be traced back to one request.
 * Operations that run as jobs answer 202 with a Location: awaitJob polls it until the status is
 * final, and defaultLog follows the job's log link. The main test creates, exports, deletes,
 * imports and applies a template in that order, each step using what the step before left, and
 * ends with the drop-in folder.
 */
package com.zallador.platform.it;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HexFormat;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Templates (104, 109) and product instances (079) through /spm of the running platform: a template of
 * the platform's configuration is created, exported, deleted, imported, applied, and applied again from
 * the drop-in folder.
 */
class TemplateIT {

    /**
     * Computed once; every request carries these admin credentials.
     */
    private static final String ADMIN = "Basic " + Base64.getEncoder().encodeToString("admin:secret".getBytes(StandardCharsets.UTF_8));
    private static final HttpClient HTTP = HttpClient.newHttpClient();
    /**
     * Starts at 0, so the first correlation id is "it1"; incrementAndGet keeps ids unique even
     * across threads.
     */
    private static final AtomicInteger IDS = new AtomicInteger();
    private static Platform platform;
    private static int port;

    @BeforeAll
    static void start() throws Exception {
        platform = new Platform("template");
        platform.await("osgi>", 120);
        String hash = HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest("secret".getBytes(StandardCharsets.UTF_8)));
        // writeString returns the path, which the realm configuration then names as its
        // repository.
        Path users = Files.writeString(platform.home().resolve("configuration/spm-users.properties"), "admin.password=" + hash + "\nadmin.permissions=*\n");
        Path configs = Files.createDirectories(platform.home().resolve("configuration/com.zallador.platform.config.propsloader"));
        Files.writeString(configs.resolve("com.zallador.jaas.realm.pid-spm.properties"), "realm=platform\n"
                + "1.module=com.zallador.security.jaas.login.internal.InternalLoginModule\n1.flag=required\n1.option.internalRepository=" + users + "\n");
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        Files.writeString(configs.resolve("com.zallador.catalina.connector.http.pid-spm.properties"), "port=" + port + "\naddress=localhost\nalias=spm\nenabled=true\n");
        // 180_000_000_000 nanoseconds is a three-minute deadline.
        long end = System.nanoTime() + 180_000_000_000L;
        while (true) {
            try {
                // Both services must be up before any test runs; null type and body send a GET
                // without a body.
                if (send("GET", "/spm/templates", null, null).statusCode() == 200
                        && send("GET", "/spm/instances/supportedproducts", null, null).statusCode() == 200) {
                    return;
                }
            } catch (IOException e) {
                // not listening yet
            }
            if (System.nanoTime() > end) {
                throw new AssertionError(platform.log());
            }
            Thread.sleep(500);
        }
    }

    @AfterAll
    static void stop() throws Exception {
        assertEquals(0, platform.stop());
        platform.close();
    }

    @Test
    void templateIsCreatedExportedImportedAndApplied() throws Exception {
        // The empty configurationOption and filesOption elements are part of the request; the same
        // body is sent again to apply the template.
        String metadata = "<templateMetadata><alias>conf</alias><description>platform</description><configurationOption/><filesOption/></templateMetadata>";
        HttpResponse<String> created = send("POST", "/spm/templates", "application/xml", metadata.getBytes(StandardCharsets.UTF_8));
        // awaitJob asserts the 202 itself before it polls.
        assertEquals("DONE", awaitJob(created));
        assertTrue(send("GET", "/spm/templates", null, null).body().contains("<alias>conf</alias>"));

        HttpResponse<byte[]> export = HTTP.send(request("GET", "/spm/templates/export/conf", null, null).build(),
                HttpResponse.BodyHandlers.ofByteArray());
        assertEquals(200, export.statusCode());
        // the exported template, its audit configuration changed
        String audit = "configuration/data/OSGI_SPM_audit_config.properties.txt";
        ByteArrayOutputStream changed = new ByteArrayOutputStream();
        List<String> entries = new ArrayList<>();
        // Copies the export entry by entry into a new zip, unchanged except for the audit file,
        // which gets a marker line appended; finding that marker in the live audit configuration
        // later proves that apply wrote the imported content.
        try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(export.body()));
                ZipOutputStream out = new ZipOutputStream(changed)) {
            for (ZipEntry entry; (entry = zip.getNextEntry()) != null;) {
                entries.add(entry.getName());
                // On a ZipInputStream, readAllBytes reads only the current entry's data.
                byte[] data = zip.readAllBytes();
                out.putNextEntry(new ZipEntry(entry.getName()));
                out.write(entry.getName().equals(audit) ? (new String(data, StandardCharsets.UTF_8) + "\n# applied by a template\n").getBytes(StandardCharsets.UTF_8) : data);
            }
        }
        assertTrue(entries.contains("template.xml"), entries.toString());
        assertTrue(entries.contains(audit) && entries.contains("configuration/OSGI_SPM_COMMON-PORTS-defaultJmx.xml"), entries.toString());
        assertFalse(platform.log().contains("has no alias"), platform.log());

        // The template is deleted first, so only the import can make it appear in the list again.
        assertEquals(200, send("DELETE", "/spm/templates/conf", null, null).statusCode());
        assertFalse(send("GET", "/spm/templates", null, null).body().contains("<alias>conf</alias>"));
        // The changed zip is imported, not the original export.
        assertEquals(204, send("POST", "/spm/templates/import", "application/octet-stream", changed.toByteArray()).statusCode());
        assertTrue(send("GET", "/spm/templates", null, null).body().contains("<alias>conf</alias>"));

        HttpResponse<String> applied = send("POST", "/spm/templates/apply/conf", "application/xml", metadata.getBytes(StandardCharsets.UTF_8));
        assertEquals("DONE", awaitJob(applied));
        // each job's default.log link shows its own lines (the request's correlation id), not the other's
        String log = defaultLog(created);
        assertTrue(log.contains("Template Operation CREATE") && !log.contains("Template Operation APPLY"), log);
        assertTrue(defaultLog(applied).contains("Template Operation APPLY"));
        // a line logged outside a request carries no #
        assertTrue(platform.log().contains("org.apache.catalina.core.StandardEngine - Starting Servlet engine"));
        assertTrue(Files.readString(platform.home().resolve("configuration/audit/audit_config.properties")).contains("# applied by a template"));
        // README's connector (enabled=true) is written back open
        assertTrue(Files.readString(platform.home().resolve("configuration/com.zallador.platform.config.propsloader/com.zallador.catalina.connector.http.pid-spm-"
                + port + ".properties")).contains("enabled=true"));

        // The second delete leaves the alias free for the drop-in folder to import the unchanged
        // export again.
        assertEquals(200, send("DELETE", "/spm/templates/conf", null, null).statusCode());
        Path inbound = platform.home().resolve("templates/inbound");
        Files.write(Files.createDirectories(inbound).resolve("conf.zip"), export.body());
        Path processed = platform.home().resolve("templates/processed/conf.zip");
        // Waits up to 240 × 500 ms = two minutes for the file to be moved to templates/processed.
        for (int i = 0; i < 240 && !Files.exists(processed); i++) {
            Thread.sleep(500);
        }
        assertTrue(Files.exists(processed), platform.log());
        assertEquals(200, send("GET", "/spm/templates", null, null).statusCode());
    }

    @Test
    void formValuesArriveAsSentAndJerseyDoesNotWarnOfTheConsumedBody() throws Exception {
        // The description goes percent-encoded as UTF-8 and must be listed decoded, with its
        // non-ASCII letters intact.
        byte[] form = ("alias=form&description=" + URLEncoder.encode("Grüße ñ", StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8);
        assertEquals("DONE", awaitJob(send("POST", "/spm/templates", "application/x-www-form-urlencoded", form)));
        assertTrue(send("GET", "/spm/templates", null, null).body().contains("<description>Grüße ñ</description>"));
        // Any line mentioning WebComponent fails the test.
        assertFalse(platform.log().contains("WebComponent"), platform.log());
    }

    @Test
    void instanceServiceListsTheProductsItSupports() throws Exception {
        HttpResponse<String> products = send("GET", "/spm/instances/supportedproducts", null, null);
        assertEquals(200, products.statusCode(), products.body());
    }

    /** Follows the job a 202 answer names until it ends; its status. */
    private static String awaitJob(HttpResponse<String> accepted) throws Exception {
        // A start that failed shows its body as the failure message.
        assertEquals(202, accepted.statusCode(), accepted.body());
        // orElseThrow fails the test when the answer names no job.
        String job = accepted.headers().firstValue("Location").orElseThrow();
        Pattern status = Pattern.compile("<status>(\\w+)</status>");
        // Polls at most 600 × 500 ms = five minutes.
        for (int i = 0; i < 600; i++) {
            // Location holds an absolute URL; only its path is used, because send adds the host
            // and port itself.
            String body = send("GET", URI.create(job).getPath(), null, null).body();
            Matcher matcher = status.matcher(body);
            // Only the first status element counts; a body without one, or with SCHEDULED or
            // RUNNING, keeps the loop polling.
            if (matcher.find() && !matcher.group(1).equals("SCHEDULED") && !matcher.group(1).equals("RUNNING")) {
                return matcher.group(1);
            }
            Thread.sleep(500);
        }
        throw new AssertionError("job " + job + " did not end");
    }

    /** The lines that the OSGI-SPM/default.log link of the job a 202 answer names answers with. */
    private static String defaultLog(HttpResponse<String> accepted) throws Exception {
        // Fetches the job once more and keeps only the path and query of its default.log link,
        // dropping scheme and host.
        String job = send("GET", URI.create(accepted.headers().firstValue("Location").orElseThrow()).getPath(), null, null).body();
        Matcher link = Pattern.compile("href=\"http://[^/]*(/spm/diagnostics/logs/OSGI-SPM/default\\.log/full[^\"]*)\"").matcher(job);
        assertTrue(link.find(), job);
        HttpResponse<String> log = send("GET", link.group(1), null, null);
        assertEquals(200, log.statusCode(), log.body());
        return log.body();
    }

    /**
     * A null type adds no Content-Type header, and a null body sends none.
     */
    private static HttpRequest.Builder request(String method, String path, String type, byte[] body) {
        HttpRequest.Builder request = HttpRequest.newBuilder(URI.create("http://localhost:" + port + path))
                .header("Authorization", ADMIN).header("Accept", "application/xml, application/octet-stream")
                .header("X-PlatformManagement-CorrelationId", "it" + IDS.incrementAndGet());
        if (type != null) {
            request.header("Content-Type", type);
        }
        return request.method(method, body == null ? HttpRequest.BodyPublishers.noBody() : HttpRequest.BodyPublishers.ofByteArray(body));
    }

    private static HttpResponse<String> send(String method, String path, String type, byte[] body) throws Exception {
        return HTTP.send(request(method, path, type, body).build(), HttpResponse.BodyHandlers.ofString());
    }
}
