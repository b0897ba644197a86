/*
 * Builds an installation around a platform copy (a fix descriptor and three generated bundles
 * appended to config.ini), starts it, adds a login realm and an HTTP connector on a free port, and
 * waits until the job started by the jobs bundle shows up in the job list. The tests share that
 * platform and the installation root, and each one queries /spm with a different Accept type. The
 * metering test also validates and edits the time stamp file under root directly. stop expects the
 * platform to exit with code 0.
 */
package com.zallador.platform.it;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zallador.platform.management.validator.LicenseMeteringValidator;
import com.zallador.platform.management.validator.MeteringValidationException;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.HexFormat;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Inventory, metering time stamps and jobs of the running platform through /spm. The installation
 * holds the product SPM (its metadata) and one fix; a jobs test bundle (the classes of the package
 * jobs) starts a job, and two product plug-ins name SPM and a product that is not installed.
 */
class InventoryIT {

    private static final HttpClient HTTP = HttpClient.newHttpClient();
    private static Platform platform;
    /**
     * The installation root, two folders above the platform home; fixes and metering files live
     * under it.
     */
    private static Path root;
    private static int port;

    @BeforeAll
    static void start() throws Exception {
        Path home = Platform.copy("inventory");
        root = home.getParent().getParent();
        Path fixes = Files.createDirectories(root.resolve("SAGUpdateManager/installed"));
        Files.writeString(fixes.resolve("fix1.prop"), "fixID=SPM_1.0_Fix1\nname=Platform Fix 1\ngroup=Platform\n"
                + "internalName=SPM_1.0_Fix1_1.0.0.1\nproducts=SPM\n");
        // Each jar gets @start so the framework both installs and starts it; bundle returns the
        // reference:file: location.
        String bundles = bundle(home, "it-plugin-spm.jar", "com.zallador.platform.it.plugin.spm", "SPM") + "@start,"
                + bundle(home, "it-plugin-none.jar", "com.zallador.platform.it.plugin.none", "NONE") + "@start,"
                + bundle(home, "it-jobs.jar", "com.zallador.platform.it.jobs", null) + "@start";
        Path ini = home.resolve("configuration/config.ini");
        // (?m) anchors on the osgi.bundles line, and $0 keeps that whole line before the appended
        // bundles; only the first such line changes, and a file without one is left as it is.
        Files.writeString(ini, Files.readString(ini).replaceFirst("(?m)^osgi\\.bundles=.*$", "$0," + bundles));
        // The platform starts only after config.ini is edited, so the three bundles are in place
        // from the first launch.
        platform = new Platform(home);
        platform.await("osgi>", 120);
        String hash = HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest("secret".getBytes(StandardCharsets.UTF_8)));
        Path users = home.resolve("configuration/inventory-users.properties");
        Files.writeString(users, "admin.password=" + hash + "\nadmin.permissions=canread,canwrite,canexecute\n");
        Path configs = Files.createDirectories(home.resolve("configuration/com.zallador.platform.config.propsloader"));
        Files.writeString(configs.resolve("com.zallador.jaas.realm.pid-inventory.properties"), "realm=platform\n"
                + "1.module=com.zallador.security.jaas.login.internal.InternalLoginModule\n1.flag=required\n"
                + "1.option.internalRepository=" + users + "\n");
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        Files.writeString(configs.resolve("com.zallador.catalina.connector.http.pid-inventory.properties"), "port=" + port + "\naddress=localhost\n");
        long end = System.nanoTime() + 120_000_000_000L;
        // jobs() returns "" while the connector is closed, and a refused login gives a body
        // without the text, so both cases keep polling; after 120 s the platform log is thrown as
        // the failure.
        while (!jobs().contains("waits until cancelled")) {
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
    void productsFixesAndPlatformComeFromTheInstallation() throws Exception {
        HttpResponse<String> products = call("GET", "/spm/inventory/products", "application/xml");
        assertEquals(200, products.statusCode(), products.body());
        // The XML answer must reference the products.xsl stylesheet and list SPM.
        assertTrue(products.body().contains("products.xsl") && products.body().contains("<id>SPM</id>"), products.body());
        assertTrue(call("GET", "/spm/inventory/products/SPM", "application/json").body().contains("\"version\":\"1.0.0.0\""));
        // NONE is named only by a plug-in and is not installed, so it is unknown here.
        assertEquals(404, call("GET", "/spm/inventory/products/NONE", "application/json").statusCode());
        assertTrue(call("GET", "/spm/inventory/fixes", "text/csv").body().contains("SPM_1.0_Fix1,Platform Fix 1,SPM,Platform,1.0.0.1"));
        assertTrue(call("GET", "/spm/inventory/platform", "text/tab-separated-values").body().contains("Metering Time Stamp"));
        assertEquals(200, call("POST", "/spm/inventory/components/refresh", "application/json").statusCode());
        assertEquals(200, call("GET", "/spm/inventory/components", "application/json").statusCode());
    }

    @Test
    void timeStampsStoredThroughRestPassTheMeteringValidatorUntilChanged() throws Exception {
        HttpResponse<String> put = call("PUT", "/spm/inventory/platform/timestamp/client1/5", "application/json");
        assertEquals(200, put.statusCode(), put.body());
        // validate throws when the metering files do not pass, so returning normally is the
        // assertion.
        LicenseMeteringValidator.validate(root.toFile());

        Path file = root.resolve("common/metering/timestamps.xml");
        // Rewriting client1 as client2 changes the file behind the platform's back, and the
        // validator reports it as modified illegally.
        Files.writeString(file, Files.readString(file).replace("client1", "client2"));
        MeteringValidationException e = assertThrows(MeteringValidationException.class, () -> LicenseMeteringValidator.validate(root.toFile()));
        assertEquals(MeteringValidationException.EXCEPTION_ID_SPMMETE0003_TIMESTAMP_FILE_MODIFIED_ILLEGALLY, e.getExceptionId());
    }

    @Test
    void aJobOfAnotherServiceIsListedAndCancelled() throws Exception {
        // Takes the first id in the list, quoted or not; the job started by the jobs bundle is
        // expected to be that entry.
        Matcher job = Pattern.compile("\"id\":\"?(\\d+)\"?").matcher(jobs());
        assertTrue(job.find());
        String path = "/spm/jobmanager/jobs/" + job.group(1);
        assertTrue(call("GET", path, "application/json").body().contains("RUNNING"));

        // The cancel answer is CSV saying Canceled, while the job's own state afterwards reads
        // CANCELED.
        HttpResponse<String> cancel = call("DELETE", path, "text/csv");
        assertEquals(200, cancel.statusCode());
        assertTrue(cancel.body().contains("Canceled"), cancel.body());
        assertTrue(call("GET", path, "application/json").body().contains("CANCELED"));
        // No job with id 99999 is expected to exist, so it answers 404.
        assertEquals(404, call("GET", "/spm/jobmanager/jobs/99999", "application/json").statusCode());
    }

    @Test
    void pluginsRunOnlyWhileTheirProductIsInstalled() throws Exception {
        // Group 1 is the state column of an lb line; after it come a number column and the
        // symbolic name, which must continue with spm or none.
        String state = "(\\w+)\\s*\\|\\s*\\d+\\|com\\.zallador\\.platform\\.it\\.plugin\\.";
        platform.type("lb com.zallador.platform.it.plugin");
        assertEquals("Active", platform.await(state + "spm", 30).group(1));
        // The none plug-in was given @start like the others but stays Resolved, because its
        // product is not installed.
        assertEquals("Resolved", platform.await(state + "none", 30).group(1));
    }

    private static String jobs() throws InterruptedException {
        try {
            return call("GET", "/spm/jobmanager/jobs", "application/json").body();
        } catch (IOException e) {
            return ""; // the connector is not open yet
        }
    }

    /** A bundle of the product plug-in header (product != null) or of the jobs test classes. */
    private static String bundle(Path home, String name, String symbolicName, String product) throws IOException {
        Manifest manifest = new Manifest();
        Attributes main = manifest.getMainAttributes();
        main.put(Attributes.Name.MANIFEST_VERSION, "1.0");
        main.putValue("Bundle-ManifestVersion", "2");
        main.putValue("Bundle-SymbolicName", symbolicName);
        if (product != null) {
            main.putValue("PlatformManagementExtension-ProductId", product);
        } else {
            main.putValue("Bundle-Activator", "com.zallador.platform.it.jobs.Activator");
            main.putValue("Import-Package", "com.zallador.platform.management.jobmanager,org.osgi.framework,org.osgi.util.tracker");
        }
        Path jar = home.resolve("plugins").resolve(name);
        // The folder that holds the compiled test classes, taken from this class's code source.
        Path classes = Paths.get(InventoryIT.class.getProtectionDomain().getCodeSource().getLocation().getPath());
        try (JarOutputStream out = new JarOutputStream(Files.newOutputStream(jar), manifest)) {
            if (product == null) {
                for (Path c : Files.list(classes.resolve("com/zallador/platform/it/jobs")).toList()) {
                    out.putNextEntry(new JarEntry(classes.relativize(c).toString()));
                    out.write(Files.readAllBytes(c));
                }
            }
        }
        // The location is just the jar name, the same name the jar is written under in plugins.
        return "reference:file:" + name;
    }

    /**
     * Every call sends an empty body and admin's Basic credentials, so GET, PUT, POST and DELETE
     * all go through here.
     */
    private static HttpResponse<String> call(String method, String path, String accept) throws IOException, InterruptedException {
        HttpRequest request = HttpRequest.newBuilder(URI.create("http://localhost:" + port + path))
                .method(method, HttpRequest.BodyPublishers.noBody()).header("Accept", accept)
                .header("Authorization", "Basic " + Base64.getEncoder().encodeToString("admin:secret".getBytes(StandardCharsets.UTF_8)))
                .build();
        return HTTP.send(request, HttpResponse.BodyHandlers.ofString());
    }
}
