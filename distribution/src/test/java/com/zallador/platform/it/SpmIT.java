/*
 * Starts one platform for all tests and gives it a users file, a realm "platform" over that file
 * and an HTTP connector on a free port, then polls the login endpoint until it answers 200. Each
 * test sends its requests through call, which adds Basic credentials only when some are given. The
 * users differ in permissions, admin holding several and reader only canread, so the same request
 * can be tried against both. The stored-password test writes an https connector configuration,
 * waits for the platform to rewrite it, and reads the password back with and without a shared
 * secret.
 */
package com.zallador.platform.it;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zallador.platform.management.util.PBECryptoTools;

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
 * The management REST API at /spm (096) of the running platform, logged in with Basic credentials
 * of the JAAS realm "platform".
 */
class SpmIT {

    /**
     * One client, built once, sends every request of every test.
     */
    private static final HttpClient HTTP = HttpClient.newHttpClient();
    private static Platform platform;
    private static int port;

    @BeforeAll
    static void start() throws Exception {
        platform = new Platform("spm");
        platform.await("osgi>", 120);
        // The users file keeps the hex SHA-256 digest of the password, so both users log in with
        // "secret".
        String hash = HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest("secret".getBytes(StandardCharsets.UTF_8)));
        Path users = platform.home().resolve("configuration/spm-users.properties");
        // reader gets canread alone, which the permission test counts on for a 403.
        Files.writeString(users, "admin.password=" + hash + "\nadmin.permissions=jmx:*,canread,canwrite,canexecute\n"
                + "reader.password=" + hash + "\nreader.permissions=canread\n");
        Path configs = Files.createDirectories(platform.home().resolve("configuration/com.zallador.platform.config.propsloader"));
        Files.writeString(configs.resolve("com.zallador.jaas.realm.pid-spm.properties"), "realm=platform\n"
                + "1.module=com.zallador.security.jaas.login.internal.InternalLoginModule\n1.flag=required\n"
                + "1.option.internalRepository=" + users + "\n");
        // Binding port 0 picks a free port; the socket closes again before the connector
        // configuration names that port.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        Files.writeString(configs.resolve("com.zallador.catalina.connector.http.pid-spm.properties"), "port=" + port + "\naddress=localhost\n");
        // 120_000_000_000 nanoseconds is a two-minute deadline for the connector and the realm to
        // be ready.
        long end = System.nanoTime() + 120_000_000_000L;
        while (true) {
            try {
                // An IOException here means the connection was refused because the connector is
                // not listening yet; any other status keeps the loop polling.
                if (call("POST", "/spm/authentication", "admin:secret").statusCode() == 200) {
                    break;
                }
            } catch (IOException e) {
                // the connector is not open yet
            }
            if (System.nanoTime() > end) {
                // On timeout the platform's log becomes the failure message.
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
    void authenticationAnswersSuccessForAUserOfTheRealmAnd401ForBadCredentials() throws Exception {
        HttpResponse<String> ok = call("POST", "/spm/authentication", "admin:secret");
        assertEquals("success", ok.body());
        assertEquals(401, call("POST", "/spm/authentication", "admin:wrong").statusCode());
        // With null credentials no Authorization header is sent at all.
        assertEquals(401, call("POST", "/spm/authentication", null).statusCode());
    }

    @Test
    void sessionInvalidateIsAccepted() throws Exception {
        assertEquals(202, call("POST", "/spm/session/invalidate", "admin:secret").statusCode());
    }

    @Test
    void permissionsOfTheUserDecideWhichMethodsReachTheApi() throws Exception {
        // Both users hit the same unknown path: reader is stopped with 403 by its permissions,
        // while admin gets through and only then meets 404.
        assertEquals(403, call("DELETE", "/spm/nothing", "reader:secret").statusCode());
        assertEquals(404, call("DELETE", "/spm/nothing", "admin:secret").statusCode());
    }

    @Test
    void stylesheetsNamedByXmlAnswersAreServed() throws Exception {
        HttpResponse<String> xsl = call("GET", "/spm/resources/xsl/jobs.xsl", "reader:secret");
        assertEquals(200, xsl.statusCode());
        assertTrue(xsl.body().contains("common.xsl"), xsl.body());
    }

    @Test
    void aStoredPasswordIsAnsweredEncryptedWithTheSharedSecretAndBlankWithout() throws Exception {
        Path file = platform.home().resolve("configuration/com.zallador.platform.config.propsloader/com.zallador.catalina.connector.https.pid-stored.properties");
        try (ServerSocket socket = new ServerSocket(0)) {
            // The "@secure." prefix on the key hands the value to the password store.
            Files.writeString(file, "port=" + socket.getLocalPort() + "\nscheme=https\nalias=stored\nkeystoreType=PKCS12\n@secure.keystorePass=changeit\n");
        }
        // Waits up to 60 × 500 ms = 30 s for the rewritten file to show the escaped key
        // "@secure\:".
        for (int i = 0; i < 60 && !Files.readString(file).contains("@secure\\:"); i++) {
            Thread.sleep(500); // the password goes into the password store
        }
        HttpRequest.Builder get = HttpRequest.newBuilder(URI.create("http://localhost:" + port + "/spm/configuration/data/OSGI-SPM/COMMON-PORTS-stored"))
                .header("Accept", "application/xml").header("Authorization", "Basic " + Base64.getEncoder().encodeToString("admin:secret".getBytes(StandardCharsets.UTF_8)));
        // copy() keeps the sharedsecret header off the builder, so the second request is sent
        // without it.
        String encrypted = HTTP.send(get.copy().header("sharedsecret", "S3cret").build(), HttpResponse.BodyHandlers.ofString()).body();
        assertTrue(encrypted.contains("<Password>{AES/CBC/PKCS5Padding}"), encrypted);
        // The regex keeps everything between the Password tags, its algorithm prefix included, and
        // decrypting that with the same shared secret must give back "changeit".
        assertEquals("changeit", PBECryptoTools.decrypt(encrypted.replaceAll("(?s).*<Password>(.*)</Password>.*", "$1"), "S3cret"));
        assertTrue(HTTP.send(get.build(), HttpResponse.BodyHandlers.ofString()).body().contains("<Password></Password>"));
    }

    /**
     * Every method is sent with an empty body.
     */
    private static HttpResponse<String> call(String method, String path, String credentials) throws IOException, InterruptedException {
        HttpRequest.Builder request = HttpRequest.newBuilder(URI.create("http://localhost:" + port + path))
                .method(method, HttpRequest.BodyPublishers.noBody());
        if (credentials != null) {
            request.header("Authorization", "Basic " + Base64.getEncoder().encodeToString(credentials.getBytes(StandardCharsets.UTF_8)));
        }
        return HTTP.send(request.build(), HttpResponse.BodyHandlers.ofString());
    }
}
