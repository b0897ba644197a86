/*
 * Integration tests drive the platform's management REST API over HTTP with Basic authentication.
 * Setup writes an admin user with a SHA-256 password hash, a JAAS realm and an HTTP connector on a
 * free port into the platform's configuration, then waits until the inventory answers. Tests add
 * repositories (a folder, a zip, a URL served by an in-test HttpServer), start install and
 * uninstall jobs, and poll files under the installation's install/products, the inventory or the
 * job resources through await, which allows two minutes. A job's id is cut from its POST answer by
 * regex, and its provisioning log is followed through the link it lists. The platform, root and
 * port are static and shared by all tests.
 */
package com.zallador.platform.it;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.net.InetSocketAddress;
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
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.sun.net.httpserver.BasicAuthenticator;
import com.sun.net.httpserver.HttpServer;

/**
 * Product repositories (097, 098) and provisioning (094, 095) of the running platform: its engine
 * OSGI-SPM-ENGINE (the shipped p2 profile SPM) holds the repositories, a repository folder made here
 * is added, listed and read, and a product of it is installed into the installation (with the product
 * it needs) and uninstalled, the inventory following; an installer script installs a product through the
 * installer's command line (install/jars/DistMan.jar); a fix id that the fix repository does not hold
 * fails its install job, a fix is installed and uninstalled; the jobs' provisioning log links show their
 * lines; a remote repository behind HTTP Basic is read once its password is corrected.
 */
class ProvisioningIT {

    /**
     * One client for every request of all tests.
     */
    private static final HttpClient HTTP = HttpClient.newHttpClient();
    private static Platform platform;
    private static Path root;
    private static int port;
    /**
     * Gives each request a distinct correlation id: it1, it2 and so on.
     */
    private static final AtomicInteger IDS = new AtomicInteger();

    @BeforeAll
    static void start() throws Exception {
        platform = new Platform("provisioning");
        platform.await("osgi>", 120);
        // home is profiles/SPM, so two parents up is the copied installation root, where
        // install/products and the test repositories are placed.
        root = platform.home().getParent().getParent();
        // Lowercase hex SHA-256 of "secret", the password that call sends for admin.
        String hash = HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest("secret".getBytes(StandardCharsets.UTF_8)));
        Path users = platform.home().resolve("configuration/spm-users.properties");
        Files.writeString(users, "admin.password=" + hash + "\nadmin.permissions=canread,canwrite,canexecute\n");
        Path configs = Files.createDirectories(platform.home().resolve("configuration/com.zallador.platform.config.propsloader"));
        // The realm's login module reads users and permissions from the file just written.
        Files.writeString(configs.resolve("com.zallador.jaas.realm.pid-spm.properties"), "realm=platform\n"
                + "1.module=com.zallador.security.jaas.login.internal.InternalLoginModule\n1.flag=required\n"
                + "1.option.internalRepository=" + users + "\n");
        // The free port is taken from a throwaway socket and released, so the connector can bind
        // it.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        Files.writeString(configs.resolve("com.zallador.catalina.connector.http.pid-spm.properties"), "port=" + port + "\naddress=localhost\n");
        // Any I/O error counts as not ready, so the wait spans the connector coming up.
        await(() -> {
            try {
                return call("GET", "/spm/inventory/components").body().contains("OSGI-SPM-ENGINE");
            } catch (IOException | InterruptedException e) {
                return false; // the connector or the inventory is not there yet
            }
        });
    }

    @AfterAll
    static void stop() throws Exception {
        // The shutdown script must exit with 0; close then destroys whatever is left.
        assertEquals(0, platform.stop());
        platform.close();
    }

    @Test
    void aProductOfARepositoryFolderIsInstalledAndUninstalled() throws Exception {
        Path repo = Files.createDirectories(root.resolve("demo-repo"));
        // DEMO requires DEMOLIB, so installing DEMO alone brings both.
        Files.writeString(repo.resolve("install.prop"), "release=1.0\nproducts=DEMO,DEMOLIB\n"
                + "DEMO.version=1.0.0.0\nDEMO.displayName=Demo\nDEMO.requires=DEMOLIB\nDEMOLIB.version=1.0.0.0\n");

        assertEquals(201, call("POST", "/spm/repository/products?path=" + repo).statusCode());
        // Adding a folder repository writes its configuration as REPOSITORY- followed by the
        // folder name.
        assertTrue(Files.exists(platform.home().resolve("configuration/provisioning/REPOSITORY-demo-repo.properties")));
        assertTrue(call("GET", "/spm/repository/products").body().contains("REPOSITORY-demo-repo"));
        assertTrue(call("GET", "/spm/repository/products/REPOSITORY-demo-repo").body().contains("DEMOLIB"));

        HttpResponse<String> install = call("POST", "/spm/provisioning/products/REPOSITORY-demo-repo/install?artifacts=DEMO");
        // Any 2xx answer is accepted; its body is the job description used for the log below.
        assertTrue(install.statusCode() < 300, install.body());
        Path products = root.resolve("install/products");
        await(() -> Files.exists(products.resolve("DEMO.prop")) && Files.exists(products.resolve("DEMOLIB.prop")));
        // "DEMO" is matched with quotes because DEMOLIB contains DEMO as a substring.
        await(() -> inventory().contains("DEMOLIB") && inventory().contains("\"DEMO\""));
        assertTrue(log(install.body(), "sd-provisioning.log").contains("Installation complete. Installed products: DEMO_1.0.0.0"));

        HttpResponse<String> uninstall = call("POST", "/spm/provisioning/products/uninstall?artifacts=DEMO");
        assertTrue(uninstall.statusCode() < 300, uninstall.body());
        await(() -> !Files.exists(products.resolve("DEMO.prop")));
        // Uninstalling DEMO leaves the library it required installed.
        assertTrue(Files.exists(products.resolve("DEMOLIB.prop")));
        await(() -> !inventory().contains("\"DEMO\"") && inventory().contains("DEMOLIB"));
    }

    @Test
    void aProductScriptIsCarriedOutByTheInstallersCommandLine() throws Exception {
        Path repo = Files.createDirectories(root.resolve("script-repo"));
        Files.writeString(repo.resolve("install.prop"), "products=SCRIPTED\nSCRIPTED.version=1.0.0.0\n");
        // A text body makes call send text/plain, taken as a script; imageFile names the
        // repository folder.
        HttpResponse<String> run = call("POST", "/spm/provisioning/products/runscript",
                "LicenseAgree=Accept\nproducts=SCRIPTED\nimageFile=" + repo + "\n");
        assertTrue(run.statusCode() < 300, run.body());
        await(() -> Files.exists(root.resolve("install/products/SCRIPTED.prop")));
    }

    @Test
    void aFixIsInstalledAndUninstalledAndAnUnknownFixIdFailsTheInstallJobNamingIt() throws Exception {
        // A fix repository as a zip holding only install.prop with one fix, FIX1 version 1.
        Path zip = root.resolve("fixes.zip");
        try (ZipOutputStream out = new ZipOutputStream(Files.newOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("install.prop"));
            out.write("fixes=FIX1\nFIX1.version=1\n".getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(201, call("POST", "/spm/repository/fixes?path=" + zip).statusCode());
        // NOFIX_1 is not in the repository, so the job starts and then fails.
        String job = call("POST", "/spm/provisioning/fixes/REPOSITORY-fixes.zip/install?artifacts=NOFIX_1").body();
        // Cuts the first "id" number from the JSON answer: {"id":17,...} gives
        // /spm/jobmanager/jobs/17.
        String path = "/spm/jobmanager/jobs/" + job.replaceAll("(?s).*?\"id\":(\\d+).*", "$1");
        await(() -> get(path).contains("\"status\":\"ERROR\""));
        // The failed job's status text must name the unknown id.
        assertTrue(get(path).matches("(?s).*\"statusAsString\":\"[^\"]*NOFIX_1.*"), get(path));
        String installed = log(call("POST", "/spm/provisioning/fixes/REPOSITORY-fixes.zip/install?artifacts=FIX1_1").body(), "sum-provisioning.log");
        // The successful job's log names FIX1_1 and not the id of the earlier failed job.
        assertTrue(installed.contains(" : FIX1_1") && !installed.contains("NOFIX_1"), installed);
        String uninstalled = log(call("POST", "/spm/provisioning/fixes/uninstall?artifacts=FIX1").body(), "sum-provisioning.log");
        assertTrue(uninstalled.contains("Fixes uninstalled: FIX1_1") && !uninstalled.contains("to install"), uninstalled);
    }

    @Test
    void aCorrectedRepositoryPasswordListsTheContentWithoutARestart() throws Exception {
        // Port 0 lets the system pick a free port; only user u with password right passes its
        // Basic check.
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/repo", exchange -> {
            // Every request under /repo gets the same install.prop text.
            byte[] body = "products=WEBAPP\nWEBAPP.version=1.0.0.0\n".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        }).setAuthenticator(new BasicAuthenticator("repo") {
            @Override
            public boolean checkCredentials(String user, String password) {
                return "u".equals(user) && "right".equals(password);
            }
        });
        server.start();
        try {
            int p = server.getAddress().getPort();
            assertEquals(201, call("POST", "/spm/repository/products?path=http://localhost:" + p + "/repo").statusCode());
            // The repository name is derived from host, port and path: port 40123 gives
            // REPOSITORY-localhost-40123-repo.
            String name = "REPOSITORY-localhost-" + p + "-repo";
            assertEquals(200, call("PUT", "/spm/configuration/data/OSGI-SPM-ENGINE/" + name, "user=u\npassword=wrong\n").statusCode());
            // With the wrong stored password the remote read fails with 500.
            assertEquals(500, call("GET", "/spm/repository/products/" + name).statusCode());
            assertEquals(200, call("PUT", "/spm/configuration/data/OSGI-SPM-ENGINE/" + name, "user=u\npassword=right\n").statusCode());
            // After the stored password is corrected, the next read lists the content without
            // restarting the platform.
            assertTrue(get("/spm/repository/products/" + name).contains("WEBAPP"));
        } finally {
            server.stop(0);
        }
    }

    private static String inventory() {
        return get("/spm/inventory/products");
    }

    /**
     * Checked exceptions are wrapped so the method can be used inside BooleanSupplier lambdas.
     */
    private static String get(String path) {
        try {
            return call("GET", path).body();
        } catch (IOException | InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Follows the log link titled alias of a job (the answer of its POST) once the job has ended: 200, its lines. */
    private static String log(String job, String alias) throws Exception {
        // Same id extraction as in the fix test, taken from the job's POST answer.
        String path = "/spm/jobmanager/jobs/" + job.replaceAll("(?s).*?\"id\":(\\d+).*", "$1");
        // The job has ended once its status is DONE or ERROR.
        await(() -> get(path).matches("(?s).*\"status\":\"(DONE|ERROR)\".*"));
        // Takes the path of the href ending in /alias/full, dropping scheme and host so the
        // request goes to this test's localhost port.
        HttpResponse<String> log = call("GET", get(path).replaceAll("(?s).*\"href\":\"http://[^/]*(/[^\"]*/" + alias + "/full[^\"]*)\".*", "$1"));
        assertEquals(200, log.statusCode(), log.body());
        return log.body();
    }

    private static void await(BooleanSupplier condition) throws Exception {
        // Polls every 500 ms for up to two minutes; on timeout the platform's log becomes the
        // failure message.
        long end = System.nanoTime() + 120_000_000_000L;
        while (!condition.getAsBoolean()) {
            if (System.nanoTime() > end) {
                throw new AssertionError(platform.log());
            }
            Thread.sleep(500);
        }
    }

    private static HttpResponse<String> call(String method, String path) throws IOException, InterruptedException {
        return call(method, path, null);
    }

    /** With a text body (a script), else an empty form: a POST without content type would be taken for an image upload. */
    private static HttpResponse<String> call(String method, String path, String text) throws IOException, InterruptedException {
        // Every request asks for JSON, carries its own correlation id and authenticates as
        // admin:secret.
        HttpRequest request = HttpRequest.newBuilder(URI.create("http://localhost:" + port + path))
                .method(method, text == null ? HttpRequest.BodyPublishers.noBody() : HttpRequest.BodyPublishers.ofString(text))
                .header("Accept", "application/json")
                .header("X-PlatformManagement-CorrelationId", "it" + IDS.incrementAndGet())
                .header("Content-Type", text == null ? "application/x-www-form-urlencoded" : "text/plain")
                .header("Authorization", "Basic " + Base64.getEncoder().encodeToString("admin:secret".getBytes(StandardCharsets.UTF_8)))
                .build();
        return HTTP.send(request, HttpResponse.BodyHandlers.ofString());
    }
}
