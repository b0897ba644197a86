/*
 * Brings up a platform, gives it a login realm and an HTTP connector on a free port, then stores,
 * finds and removes a credential entry over REST. The realm reads a user file that holds a SHA-256
 * hash of admin's password. start polls until an authenticated GET answers 200, so the tests run
 * only once connector and realm are in place. Every request goes through send, which reads the
 * static port that start fills in.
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
 * The credentials of the management REST API (/spm/security/credentials, 099-101) in the running
 * platform: stored in the platform's password store, found by best wildcard match, removed.
 */
class CredentialsIT {

    /**
     * Basic header for admin:secret; it passes the realm only because start writes the SHA-256 of
     * the same "secret" into the user file.
     */
    private static final String ADMIN = "Basic " + Base64.getEncoder().encodeToString("admin:secret".getBytes(StandardCharsets.UTF_8));
    private static final String CREDENTIALS = "/spm/security/credentials";
    private static final HttpClient HTTP = HttpClient.newHttpClient();
    private static Platform platform;
    private static int port;

    @BeforeAll
    static void start() throws Exception {
        platform = new Platform("credentials");
        platform.await("osgi>", 120);
        // The stored password is the lowercase hex of SHA-256("secret"); HexFormat.of() writes
        // lowercase digits.
        String hash = HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest("secret".getBytes(StandardCharsets.UTF_8)));
        Path users = Files.writeString(platform.home().resolve("configuration/spm-users.properties"), "admin.password=" + hash + "\nadmin.permissions=*\n");
        Path configs = Files.createDirectories(platform.home().resolve("configuration/com.zallador.platform.config.propsloader"));
        // The realm file points at the user file by its full path; both are written after the
        // console prompt, and the polling loop below is what shows they took effect.
        Files.writeString(configs.resolve("com.zallador.jaas.realm.pid-spm.properties"), "realm=platform\n"
                + "1.module=com.zallador.security.jaas.login.internal.InternalLoginModule\n1.flag=required\n1.option.internalRepository=" + users + "\n");
        // Port 0 lets the OS choose a free port; the socket is closed at once so the connector can
        // bind that port.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        Files.writeString(configs.resolve("com.zallador.catalina.connector.http.pid-spm.properties"), "port=" + port + "\naddress=localhost\n");
        // Deadline 120 s ahead, measured on the monotonic nanoTime clock.
        long end = System.nanoTime() + 120_000_000_000L;
        while (System.nanoTime() < end) {
            try {
                // 200 needs both an open connector and accepted credentials; another status means
                // keep polling. After the deadline start returns without failing, and the tests
                // then fail on their own requests.
                if (send("GET", "?runtimeComponentId=any", null).statusCode() == 200) {
                    return;
                }
            } catch (IOException e) {
                // not listening yet
            }
            Thread.sleep(500);
        }
    }

    @AfterAll
    static void stop() throws Exception {
        // stop returns the platform's exit code, and 0 is expected.
        assertEquals(0, platform.stop());
        platform.close();
    }

    @Test
    void storeFindRemove() throws Exception {
        String body = "<userCredentials><userName>isadmin</userName><password>pw</password>"
                + "<authenticationType>BASIC</authenticationType></userCredentials>";
        HttpResponse<String> post = send("POST", "?runtimeComponentId=IS_*", body);
        assertEquals(200, post.statusCode(), post.body());

        // the stored pattern matches the component better than the seeded default; the password is not sent back
        HttpResponse<String> found = send("GET", "?runtimeComponentId=IS_1&portAlias=jmx", null);
        assertEquals(200, found.statusCode(), found.body());
        assertTrue(found.body().contains("<userName>isadmin</userName>"), found.body());
        // An empty password may be written either as an open-close pair or as a self-closing
        // element.
        assertTrue(found.body().contains("<password></password>") || found.body().contains("<password/>"), found.body());

        // Stripping every tag leaves only the text, so the check does not depend on the element
        // that wraps "Deleted".
        assertEquals("Deleted", send("DELETE", "?runtimeComponentId=IS_*", null).body().replaceAll("<[^>]*>", "").trim());
        HttpResponse<String> fallback = send("GET", "?runtimeComponentId=IS_1", null);
        // Once IS_* is gone, IS_1 falls back to the seeded default entry.
        assertTrue(fallback.body().contains("<userName>Administrator</userName>"), fallback.body());
    }

    /**
     * Adds Content-Type only when there is a body; a null xml is sent as an empty body with the
     * given method.
     */
    private static HttpResponse<String> send(String method, String query, String xml) throws Exception {
        HttpRequest.Builder request = HttpRequest.newBuilder(URI.create("http://localhost:" + port + CREDENTIALS + query))
                .header("Authorization", ADMIN).header("Accept", "application/xml");
        if (xml != null) {
            request.header("Content-Type", "application/xml");
        }
        request.method(method, xml == null ? HttpRequest.BodyPublishers.noBody() : HttpRequest.BodyPublishers.ofString(xml));
        return HTTP.send(request.build(), HttpResponse.BodyHandlers.ofString());
    }
}
