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
 * The configuration REST API of /spm (067, 070) on the platform's own runtime component OSGI-SPM,
 * whose local users are the users file of the realm "platform" the calls log in with.
 */
class ConfigurationServiceIT {

    private static final HttpClient HTTP = HttpClient.newHttpClient();
    private static Platform platform;
    private static int port;

    @BeforeAll
    static void start() throws Exception {
        platform = new Platform("configurationservice");
        platform.await("osgi>", 120);
        Files.writeString(platform.home().resolve("configuration/users.properties"),
                "admin.password=" + sha256("secret") + "\nadmin.permissions=*\n");
        Path configs = Files.createDirectories(platform.home().resolve("configuration/com.zallador.platform.config.propsloader"));
        Files.writeString(configs.resolve("com.zallador.jaas.realm.pid-platform.properties"), "realm=platform\n"
                + "1.module=com.zallador.security.jaas.login.internal.InternalLoginModule\n1.flag=required\n"
                + "1.option.internalRepository=@path:osgi.configuration.area/users.properties\n");
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        Files.writeString(configs.resolve("com.zallador.catalina.connector.http.pid-cfg.properties"), "port=" + port + "\naddress=localhost\n");
        long end = System.nanoTime() + 120_000_000_000L;
        while (true) {
            try {
                if (call("GET", "/spm/configuration/types/OSGI-SPM", "admin:secret", null, null).statusCode() == 200) {
                    break;
                }
            } catch (IOException e) {
                // the connector is not open yet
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
    void typesAndInstancesOfThePlatformsOwnComponent() throws Exception {
        String types = call("GET", "/spm/configuration/types/OSGI-SPM", "admin:secret", null, null).body();
        assertTrue(types.contains("<id>COMMON-LOCAL-USERS</id>") && types.contains("<id>SPM-CONFIGURATION-FILES</id>"), types);
        String instances = call("GET", "/spm/configuration/instances/OSGI-SPM", "admin:secret", null, null).body();
        assertTrue(instances.contains("<id>COMMON-LOCAL-USERS-admin</id>") && instances.contains("<id>log4j2.properties</id>"), instances);
        HttpResponse<String> file = HTTP.send(HttpRequest.newBuilder(URI.create("http://localhost:" + port + "/spm/configuration/data/OSGI-SPM/log4j2.properties"))
                .header("Accept", "text/plain").header("Authorization", basic("admin:secret")).build(), HttpResponse.BodyHandlers.ofString());
        assertTrue(file.body().contains("rootLogger.level"), file.body());
    }

    @Test
    void aUserIsCreatedChangedAndDeletedInTheUsersFileOfTheRealm() throws Exception {
        String users = "/spm/configuration/data/OSGI-SPM/";
        assertEquals(200, call("POST", users + "COMMON-LOCAL-USERS", "admin:secret", "application/xml", "<User id=\"carol\"><Password>one</Password></User>").statusCode());
        assertEquals(200, call("POST", "/spm/authentication", "carol:one", null, null).statusCode());
        HttpResponse<String> changed = call("PUT", users + "COMMON-LOCAL-USERS-carol", "admin:secret", "application/xml", "<User id=\"carol\"><Password>two</Password></User>");
        assertTrue(changed.body().contains("<updated><key>Password</key>"), changed.body());
        assertEquals(200, call("POST", "/spm/authentication", "carol:two", null, null).statusCode());
        assertEquals("DELETED", call("DELETE", users + "COMMON-LOCAL-USERS-carol", "admin:secret", null, null).body());
        assertEquals(401, call("POST", "/spm/authentication", "carol:two", null, null).statusCode());
    }

    @Test
    void validationAnswersTheErrorsOfAProposedUser() throws Exception {
        HttpResponse<String> invalid = call("POST", "/spm/configuration/validation/OSGI-SPM/create/COMMON-LOCAL-USERS", "admin:secret",
                "application/xml", "<User id=\"a=b\"><Password></Password></User>");
        assertTrue(invalid.body().contains("The user id is not valid.") && invalid.body().contains("The password is required."), invalid.body());
        HttpResponse<String> renamed = call("POST", "/spm/configuration/validation/OSGI-SPM/update/COMMON-LOCAL-USERS-admin", "admin:secret",
                "application/xml", "<User id=\"root\"><Password>x</Password></User>");
        assertTrue(renamed.body().contains("The id of an existing user cannot be changed."), renamed.body());
    }

    @Test
    void uiBindingOfTheLocalUsers() throws Exception {
        String binding = call("GET", "/spm/configuration/uibinding/OSGI-SPM/COMMON-LOCAL-USERS", "admin:secret", null, null).body();
        assertTrue(binding.contains("<configurationDataView name=\"user\""), binding);
    }

    private static String sha256(String text) throws Exception {
        return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8)));
    }

    private static HttpResponse<String> call(String method, String path, String credentials, String type, String body)
            throws IOException, InterruptedException {
        HttpRequest.Builder request = HttpRequest.newBuilder(URI.create("http://localhost:" + port + path)).header("Accept", "application/xml")
                .method(method, body == null ? HttpRequest.BodyPublishers.noBody() : HttpRequest.BodyPublishers.ofString(body));
        if (type != null) {
            request.header("Content-Type", type);
        }
        request.header("Authorization", basic(credentials));
        return HTTP.send(request.build(), HttpResponse.BodyHandlers.ofString());
    }

    private static String basic(String credentials) {
        return "Basic " + Base64.getEncoder().encodeToString(credentials.getBytes(StandardCharsets.UTF_8));
    }
}
