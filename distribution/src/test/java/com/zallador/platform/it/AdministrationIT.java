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
 * Administration (062, 063, 072) and installation proxies (076, 077) through /spm of the running
 * platform, whose installation holds a database configurator script.
 */
class AdministrationIT {

    private static final HttpClient HTTP = HttpClient.newHttpClient();
    private static Platform platform;
    private static int port;

    @BeforeAll
    static void start() throws Exception {
        Path home = Platform.copy("administration");
        // the installation's database configurator (under the installation root): prints its options
        Path script = Files.createDirectories(home.resolve("../../common/db/bin").normalize()).resolve("dbConfigurator.sh");
        Files.writeString(script, "#!/bin/sh\nfor a in \"$@\"; do echo \"$a\"; done\n");
        script.toFile().setExecutable(true);
        platform = new Platform(home);
        platform.await("osgi>", 120);
        String hash = HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest("secret".getBytes(StandardCharsets.UTF_8)));
        Path users = home.resolve("configuration/spm-users.properties");
        Files.writeString(users, "admin.password=" + hash + "\nadmin.permissions=canread,canwrite,canexecute\n");
        Path configs = Files.createDirectories(home.resolve("configuration/com.zallador.platform.config.propsloader"));
        Files.writeString(configs.resolve("com.zallador.jaas.realm.pid-spm.properties"), "realm=platform\n"
                + "1.module=com.zallador.security.jaas.login.internal.InternalLoginModule\n1.flag=required\n"
                + "1.option.internalRepository=" + users + "\n");
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        Files.writeString(configs.resolve("com.zallador.catalina.connector.http.pid-spm.properties"), "port=" + port + "\naddress=localhost\n");
        long end = System.nanoTime() + 120_000_000_000L;
        while (true) {
            try {
                if (get("/spm/administration/product/SPM").statusCode() == 200) {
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
    void databaseConfiguratorOfThePlatformProductRunsWithTheArgumentsAsOptions() throws Exception {
        String namespaces = get("/spm/administration/product/SPM").body();
        assertTrue(namespaces.contains("/spm/administration/product/SPM/database") && namespaces.contains("/SPM/migration"), namespaces);
        String methods = get("/spm/administration/product/SPM/database").body();
        assertTrue(methods.contains("/SPM/database/dbtypes") && methods.contains("/SPM/database/create"), methods);

        HttpResponse<String> dbtypes = get("/spm/administration/product/SPM/database/dbtypes?db.type=oracle");
        assertEquals(200, dbtypes.statusCode(), dbtypes.body());
        assertTrue(dbtypes.body().contains("-d\noracle\n") && dbtypes.body().contains("-pd"), dbtypes.body());
        assertEquals(404, get("/spm/administration/product/SPM/database/nothing").statusCode());
        assertEquals(404, get("/spm/administration/product/SPM/nothing").statusCode());
    }

    @Test
    void theRestMigrationJobLinksTheEngineLogWithItsLines() throws Exception {
        String id = get("/spm/administration/product/SPM/migration/migrate?srcDir=" + platform.home().resolve("no-source"))
                .headers().firstValue("X-PlatformManagement-JobId").orElseThrow();
        String job = "";
        for (int i = 0; i < 60 && !job.contains("<ended>"); i++) {
            Thread.sleep(1000);
            job = get("/spm/jobmanager/jobs/" + id).body();
        }
        Matcher link = Pattern.compile("href=\"http://[^/]*(/spm/diagnostics/logs/OSGI-SPM-ENGINE/default\\.log/full[^\"]*)\"").matcher(job);
        assertTrue(link.find(), job);
        HttpResponse<String> log = get(link.group(1));
        assertEquals(200, log.statusCode(), log.body());
        assertTrue(log.body().contains("Executing CMD: ") && log.body().contains("migration/migrate.sh"), log.body());
    }

    @Test
    void installationProxiesAreListedAndAnUnknownProxiedProductIsNotFound() throws Exception {
        // the proxy service comes up after the metering service it needs, some seconds after /spm
        HttpResponse<String> proxies = get("/spm/installation/proxy/proxies");
        for (int i = 0; i < 60 && proxies.statusCode() != 200; i++) {
            Thread.sleep(1000);
            proxies = get("/spm/installation/proxy/proxies");
        }
        assertEquals(200, proxies.statusCode(), proxies.body());
        assertEquals(404, get("/spm/installation/proxy/platform/NOPRODUCT/nowhere").statusCode());
    }

    private static HttpResponse<String> get(String path) throws IOException, InterruptedException {
        HttpRequest request = HttpRequest.newBuilder(URI.create("http://localhost:" + port + path))
                .header("Authorization", "Basic " + Base64.getEncoder().encodeToString("admin:secret".getBytes(StandardCharsets.UTF_8)))
                .header("Accept", "application/xml,text/plain").build();
        return HTTP.send(request, HttpResponse.BodyHandlers.ofString());
    }
}
