/*
 * Starts one platform for the whole class and gives it a users file, a JAAS realm config and an
 * HTTP connector on a free port. It then waits until a Basic-authenticated POST to
 * /spm/authentication answers with success. The tests call /spm through call, which always sends
 * admin:secret; the users file stores the SHA-256 hex of that same secret. One test drops a bundle
 * into hotdeploy/ and polls until its binding is listed; the other posts multipart uploads to the
 * transfer endpoint. until polls a path until a 200 response's body contains the expected text.
 */
package com.zallador.platform.it;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.io.OutputStream;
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
import java.util.jar.Attributes;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;
import java.util.zip.ZipEntry;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The UI bindings (110-112) and their REST calls under /spm (111) in the running platform, logged in with
 * Basic credentials of the JAAS realm "platform".
 */
class UiBindingIT {

    /**
     * One client serves all requests. A client built by newHttpClient keeps no cookies, so each
     * call is authenticated by its own header alone.
     */
    private static final HttpClient HTTP = HttpClient.newHttpClient();
    private static Platform platform;
    /**
     * Chosen in start and used to build every request URL.
     */
    private static int port;

    @BeforeAll
    static void start() throws Exception {
        platform = new Platform("uibinding");
        // Configuration files are written only after the osgi> prompt has been seen.
        platform.await("osgi>", 120);
        // Hex of the SHA-256 digest of secret. call sends the plain secret in its Basic header.
        String hash = HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest("secret".getBytes(StandardCharsets.UTF_8)));
        Path users = platform.home().resolve("configuration/spm-users.properties");
        // Grants admin the permissions canread, canwrite and canexecute.
        Files.writeString(users, "admin.password=" + hash + "\nadmin.permissions=canread,canwrite,canexecute\n");
        Path configs = Files.createDirectories(platform.home().resolve("configuration/com.zallador.platform.config.propsloader"));
        // The realm config points its single required login module at the users file, using the
        // absolute path through internalRepository.
        Files.writeString(configs.resolve("com.zallador.jaas.realm.pid-spm.properties"), "realm=platform\n"
                + "1.module=com.zallador.security.jaas.login.internal.InternalLoginModule\n1.flag=required\n"
                + "1.option.internalRepository=" + users + "\n");
        // Port 0 lets the operating system pick an unused port. The socket is closed before the
        // connector binds the port, so the port is only known to be free at that moment.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        Files.writeString(configs.resolve("com.zallador.catalina.connector.http.pid-spm.properties"), "port=" + port + "\naddress=localhost\n");
        // Blocks until the realm and the connector answer. until also swallows connection errors
        // while the port is not open yet.
        until("/spm/authentication", "success", "POST");
    }

    @AfterAll
    static void stop() throws Exception {
        // stop must return 0, and close runs only after that check passes.
        assertEquals(0, platform.stop());
        platform.close();
    }

    @Test
    void aProductsBinderServesItsBindingToTheMatchingRequest() throws Exception {
        // a product bundle with its UiBinder component and binding XML, dropped into hotdeploy/
        Manifest mf = new Manifest();
        Attributes main = mf.getMainAttributes();
        main.put(Attributes.Name.MANIFEST_VERSION, "1.0");
        main.putValue("Bundle-ManifestVersion", "2");
        main.putValue("Bundle-SymbolicName", "it.uibinder");
        // The bundle imports the two uibinding packages that its class needs. Service-Component
        // names binder.xml, which is added to the jar below.
        main.putValue("Import-Package", "com.zallador.platform.management.uibinding.spi,com.zallador.platform.management.common.uibinding");
        main.putValue("Service-Component", "OSGI-INF/binder.xml");
        // Writing the jar into hotdeploy/ installs the bundle without a console command.
        // JarOutputStream writes the manifest first, and try-with-resources closes the jar stream
        // before the file stream.
        try (OutputStream out = Files.newOutputStream(platform.home().resolve("hotdeploy/it.uibinder.jar")); JarOutputStream jar = new JarOutputStream(out, mf)) {
            for (String entry : new String[] {"OSGI-INF/binder.xml", "uibinding/administration.xml", "com/zallador/platform/it/uibinding/ItUiBinder.class"}) {
                jar.putNextEntry(new ZipEntry(entry));
                // Class files come from target/test-classes and the XML files from
                // src/test/resources/uibinding-example, both relative to the working directory and
                // under the same entry name.
                jar.write(Files.readAllBytes(Path.of(entry.endsWith(".class") ? "target/test-classes" : "src/test/resources/uibinding-example", entry)));
            }
        }
        // Polls for up to 120 s until the instance list for productId SPM mentions namespace,
        // which shows the hot-deployed binder is active.
        String instances = until("/spm/uibinding/administration/instances?productId=SPM", "namespace", "GET");
        assertTrue(instances.contains("/spm/uibinding/administration/data?"), instances);

        HttpResponse<String> binding = call("GET", "/spm/uibinding/administration/data?namespace=it&productId=SPM", null, null);
        assertEquals(200, binding.statusCode(), binding.body());
        assertTrue(binding.body().contains("name=\"main\""), binding.body());
        // A namespace with no binding must produce a body that contains SPMSUCE0002. Only the body
        // is checked, not the status.
        HttpResponse<String> none = call("GET", "/spm/uibinding/administration/data?namespace=other&productId=SPM", null, null);
        assertTrue(none.body().contains("SPMSUCE0002"), none.body());
    }

    @Test
    void transferStoresTheUploadUnderTheInstallationAndRefusesAPathLeavingIt() throws Exception {
        // The installation root is two levels above the platform home, and upload locations are
        // resolved against it.
        Path root = platform.home().getParent().getParent();
        HttpResponse<String> stored = upload("common/upload/it.txt");
        assertEquals(200, stored.statusCode(), stored.body());
        assertEquals("uploaded", Files.readString(root.resolve("common/upload/it.txt")));

        // A location that climbs two levels above the root must get 500 and leave no file there.
        assertEquals(500, upload("../../it-escaped.txt").statusCode());
        assertFalse(Files.exists(root.resolve("../../it-escaped.txt")));
    }

    private static HttpResponse<String> upload(String location) throws IOException, InterruptedException {
        // Builds a multipart body by hand with the boundary itboundary. It has a form field
        // serverFileLocation holding the target path and a file part fileInput named it.txt whose
        // content is uploaded. The CRLF line ends and the closing --itboundary-- follow the
        // multipart format.
        String b = "itboundary";
        String body = "--" + b + "\r\nContent-Disposition: form-data; name=\"serverFileLocation\"\r\n\r\n" + location + "\r\n"
                + "--" + b + "\r\nContent-Disposition: form-data; name=\"fileInput\"; filename=\"it.txt\"\r\n"
                + "Content-Type: application/octet-stream\r\n\r\nuploaded\r\n--" + b + "--\r\n";
        return call("POST", "/spm/uibinding/transfer", "multipart/form-data; boundary=" + b, body);
    }

    private static String until(String path, String expected, String method) throws Exception {
        // The 120 s deadline is measured with nanoTime. Any non-200 status, or a body without
        // expected, is retried every 500 ms.
        long end = System.nanoTime() + 120_000_000_000L;
        while (true) {
            try {
                HttpResponse<String> response = call(method, path, null, null);
                if (response.statusCode() == 200 && response.body().contains(expected)) {
                    return response.body();
                }
            } catch (IOException e) {
                // the connector is not open yet
            }
            if (System.nanoTime() > end) {
                // On timeout the platform log becomes the failure message.
                throw new AssertionError(platform.log());
            }
            Thread.sleep(500);
        }
    }

    private static HttpResponse<String> call(String method, String path, String contentType, String body) throws IOException, InterruptedException {
        // A null body means no body is sent, even for POST. Every request carries the Basic
        // credentials admin:secret.
        HttpRequest.Builder request = HttpRequest.newBuilder(URI.create("http://localhost:" + port + path))
                .method(method, body == null ? HttpRequest.BodyPublishers.noBody() : HttpRequest.BodyPublishers.ofString(body))
                .header("Authorization", "Basic " + Base64.getEncoder().encodeToString("admin:secret".getBytes(StandardCharsets.UTF_8)));
        if (contentType != null) {
            request.header("Content-Type", contentType);
        }
        return HTTP.send(request.build(), HttpResponse.BodyHandlers.ofString());
    }
}
