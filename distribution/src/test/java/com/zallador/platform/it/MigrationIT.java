/*
 * Builds a 10.5 source installation with a user store, two JAAS realms, a generated TLS keystore
 * and connector settings on free ports, then runs the shipped migration script against it and
 * against a source that claims 11.0. The newer source must be refused with exit code 1, and every
 * file under the installation root must keep its modification time. The good run must end with 0
 * and no FAILED in its output. The source folder is then deleted before the platform starts, so
 * the later HTTPS, HTTP, JMX, SSH and log checks can only pass on settings that were copied into
 * the installation. The same newer folder is finally given to the REST migration, whose job log
 * must explain the refusal.
 */
package com.zallador.platform.it;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.Comparator;
import java.util.HexFormat;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.management.remote.JMXConnector;
import javax.management.remote.JMXConnectorFactory;
import javax.management.remote.JMXServiceURL;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.junit.jupiter.api.Test;

/**
 * README's migration command from a 10.5 source installation (generated under target/it, with every file the
 * migrators read) into a copy of the installation as shipped; the platform then runs with what was migrated. A source
 * newer than the installation is refused, by the command and by the REST migration, whose log link shows why.
 */
class MigrationIT {

    @Test
    void migrationOfA105InstallationEndsOkAndThePlatformRunsWithItsSettings() throws Exception {
        Path home = Platform.copy("migration");
        Path src = home.resolve("../../../migration-source").normalize();
        // Each freePort call binds port 0 and releases the port it got, so a number is only
        // likely, not certain, to be free when the platform binds it later; the numbers also
        // become part of the connector property file names.
        int http1 = freePort(), http2 = freePort(), https = freePort(), jmx = freePort(), ssh = freePort();
        // conf is the source's configuration folder, kept so its server.p12 can be read before the
        // whole source folder is deleted.
        Path conf = source(src, home, http1, http2, https, jmx, ssh);
        String tool = home.resolve("../../tools/migration/migrate.sh").normalize().toString();
        // The newer source holds only a product file that declares 11.0 and an empty common/conf,
        // so the refusal has to come from the version check alone.
        Path newer = src.resolveSibling("migration-newer");
        write(newer.resolve("install/products/OSGI.prop"), "product=platform/11.0/OSGI_11.0.0.0.0/Platform/OSGI\n");
        Files.createDirectories(newer.resolve("common/conf"));
        // Snapshot of every regular file under the installation root with its modification time,
        // taken before the refused run so that any written, touched or deleted file shows up as a
        // difference.
        String before = files(home.resolve("../.."));
        // Merging stderr into stdout lets the message check see the text whichever stream the tool
        // uses; reading all output before waitFor keeps the child from blocking on a full pipe.
        Process refused = new ProcessBuilder(tool, "-srcDir", newer.toString()).redirectErrorStream(true).start();
        String said = new String(refused.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertEquals(1, refused.waitFor());
        // The accepted range 8.2.2 to 10.7.0 in this message is why the 10.5 source passes and the
        // 11.0 one fails.
        assertTrue(said.contains("the source versions taken are 8.2.2 to 10.7.0"), said);
        assertEquals(before, files(home.resolve("../.."))); // nothing written but the tool's log

        Process migrate = new ProcessBuilder(tool, "-srcDir", src.toString()).redirectErrorStream(true).start();
        String out = new String(migrate.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        // waitFor with a timeout returns false if the tool still runs after 120 seconds, so a hang
        // fails here before exitValue is asked.
        assertTrue(migrate.waitFor(120, TimeUnit.SECONDS));
        assertEquals(0, migrate.exitValue(), out);
        assertFalse(out.contains("FAILED"), out);
        // The roles store must land byte for byte in the installation's common/conf.
        assertEquals(Files.readString(src.resolve("common/conf/roles-store.txt")), Files.readString(home.resolve("../../common/conf/roles-store.txt")));
        // The keystore is loaded now as a trust store because it lives in the source folder, which
        // is deleted next; its self-signed localhost certificate is what the migrated HTTPS
        // connector should present.
        KeyStore trusted = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(conf.resolve("server.p12").toFile())) {
            trusted.load(in, "changeit".toCharArray());
        }
        try (Stream<Path> files = Files.walk(src)) { // the old installation is gone: the platform uses what was migrated
            // Reverse path order deletes children before their folders; File::delete only returns
            // false on failure, so anything left behind goes unnoticed here.
            files.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
        }

        try (Platform platform = new Platform(home)) {
            // Trusting only the generated certificate means the HTTPS call succeeds only if the
            // connector uses the migrated keystore; the SAN dns:localhost entry lets host name
            // checking pass.
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init(trusted);
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(null, tmf.getTrustManagers(), null);
            HttpClient client = HttpClient.newBuilder().sslContext(ssl).build();
            String help = "/spm/administration/product/SPM/migration/help";
            HttpResponse<String> usage = null;
            // Polls once a second, at most 120 times, until the HTTPS connector answers 200.
            for (int i = 0; i < 120 && (usage == null || usage.statusCode() != 200); i++) {
                Thread.sleep(1000);
                try {
                    usage = get(client, "https://localhost:" + https + help, "alice:secret");
                } catch (IOException e) {
                    // the connector is not open yet
                }
            }
            // A null response maps to 0, so a platform that never answered fails with its log as
            // the message instead of a NullPointerException.
            assertEquals(200, usage == null ? 0 : usage.statusCode(), platform.log());
            assertTrue(usage.body().contains("-srcDir"), usage.body());
            // The first plain HTTP connector must authenticate against the same migrated user
            // store.
            assertEquals(200, get(client, "http://localhost:" + http1 + help, "alice:secret").statusCode());
            // The migrate call only starts a job; its id comes from the X-PlatformManagement-JobId
            // header and is appended to the job manager path.
            String job = "https://localhost:" + https + "/spm/jobmanager/jobs/" + get(client, "https://localhost:" + https
                    + "/spm/administration/product/SPM/migration/migrate?srcDir=" + newer, "alice:secret").headers().firstValue("X-PlatformManagement-JobId").orElse("");
            String ended = "";
            // Polls the job once a second for up to a minute until its JSON carries an "ended"
            // key.
            for (int i = 0; i < 60 && !ended.contains("\"ended\""); i++) {
                Thread.sleep(1000);
                ended = get(client, job, "alice:secret").body();
            }
            Matcher link = Pattern.compile("\"href\":\"([^\"]*migrationLog\\.txt[^\"]*)\"").matcher(ended);
            assertTrue(link.find(), ended);
            String log = get(client, link.group(1), "alice:secret").body();
            assertTrue(log.contains("Common Platform 11.0.0 in " + newer + " cannot be migrated"), log);
            // The second HTTP connector, with alias reports, must refuse a wrong password with
            // 401.
            assertEquals(401, get(client, "http://localhost:" + http2 + help, "alice:wrong").statusCode());
            // JMX uses jaasRealm=reports, so this login can only succeed if reports-users.txt was
            // migrated.
            try (JMXConnector connector = JMXConnectorFactory.connect(new JMXServiceURL("service:jmx:rmi:///jndi/rmi://localhost:" + jmx + "/jmxrmi"),
                    Map.of(JMXConnector.CREDENTIALS, new String[] { "bob", "secret" }))) {
                assertTrue(connector.getMBeanServerConnection().getMBeanCount() > 0);
            }
            try (Socket socket = new Socket("localhost", ssh)) {
                // An SSH server sends its identification line first; the timeout stops a silent
                // port from blocking the read for more than 10 seconds.
                socket.setSoTimeout(10000);
                assertTrue(new String(socket.getInputStream().readNBytes(7), StandardCharsets.US_ASCII).startsWith("SSH-"));
            }
            // The MIGRATED prefix only exists in the log4j2 pattern written into the source, so
            // finding it proves the logging configuration was carried over.
            assertTrue(platform.log().contains("MIGRATED "), platform.log());
            // stop answers the platform's exit code, which must be 0 for a clean shutdown.
            assertEquals(0, platform.stop());
        }
    }

    /** The source installation; answers its platform's configuration folder. */
    private static Path source(Path src, Path home, int http1, int http2, int https, int jmx, int ssh) throws Exception {
        // Folder layout of the source profile; the migrators read from here.
        Path conf = src.resolve("profiles/SPM/configuration");
        Path props = Files.createDirectories(conf.resolve("com.zallador.platform.config.propsloader"));
        Files.createDirectories(src.resolve("reports"));
        // SHA-256 of the password in lower-case hex; the same hash serves both the platform
        // realm's user and the reports realm's user.
        String hash = HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest("secret".getBytes(StandardCharsets.UTF_8)));
        // Version 10.5 lies inside the range the tool accepts.
        write(src.resolve("install/products/OSGI.prop"), "product=platform/10.5/OSGI_10.5.0.0.0/Platform/OSGI\n");
        write(src.resolve("install/products/CustomInstall.prop"), "platform=LNXAMD64\n");
        // The version header and permission list match the user file format that the platform
        // realm reads.
        write(src.resolve("common/conf/users.txt"), "version: 2.0\nalice.password=" + hash + "\nalice.permissions=canread,canwrite,canexecute\n");
        write(src.resolve("common/conf/groups.txt"), "Operators=alice\n");
        write(src.resolve("common/conf/roles.txt"), "Administrators=Operators\n");
        // Compared verbatim with the installation's copy after migration.
        write(src.resolve("common/conf/roles-store.txt"), "[users]\nalice=Administrators\n");
        write(conf.resolve("reports-users.txt"), "bob.password=" + hash + "\n");
        // Both paths point into the source folder, which no longer exists when the platform
        // starts.
        write(conf.resolve("config.ini"), "com.zallador.install.root=" + src + "\njava.security.auth.login.config=" + conf.resolve("jaas.config") + "\n");
        // Two realms: platform reads users.txt plus the roles store, and reports reads
        // reports-users.txt; the SSH and JMX settings below refer to them by name.
        write(conf.resolve("jaas.config"), "platform {\n  com.zallador.security.jaas.login.internal.InternalLoginModule required internalRepository=\""
                + src.resolve("common/conf/users.txt") + "\" storage_location=\"" + src.resolve("common/conf/roles-store.txt") + "\";\n};\nreports {\n  com.zallador.security.jaas.login.internal.InternalLoginModule required"
                + " internalRepository=\"" + conf.resolve("reports-users.txt") + "\";\n};\n");
        // A minimal Tomcat server.xml with shutdown port -1 and an empty Catalina service.
        write(conf.resolve("tomcat/conf/server.xml"), "<Server port=\"-1\"><Service name=\"Catalina\"/></Server>\n");
        write(conf.resolve("custom_wrapper.conf"), "wrapper.java.additional.101=-Dreports.dir=" + src.resolve("reports") + "\n");
        // Audit settings are taken unchanged from the shipped installation.
        write(conf.resolve("audit/audit_config.properties"), Files.readString(home.resolve("configuration/audit/audit_config.properties")));
        // The (?m) flag makes ^ and $ match per line, and $1 keeps the key and equals sign while
        // the value becomes the MIGRATED pattern.
        write(conf.resolve("logging/log4j2.properties"), Files.readString(home.resolve("configuration/logging/log4j2.properties"))
                .replaceAll("(?m)^(appender\\.file\\.layout\\.pattern *=).*$", "$1 MIGRATED %p %c %m%n"));
        // A keystore left from an earlier run is deleted, so keytool starts from an empty file
        // rather than meeting the server alias again.
        Files.deleteIfExists(conf.resolve("server.p12"));
        // keytool comes from the JDK running the test; inheritIO shows its output in the build
        // log.
        Process keytool = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "keytool").toString(), "-genkeypair",
                "-keystore", conf.resolve("server.p12").toString(), "-storetype", "PKCS12", "-storepass", "changeit", "-alias", "server",
                "-keyalg", "RSA", "-dname", "CN=localhost", "-ext", "SAN=dns:localhost").inheritIO().start();
        assertEquals(0, keytool.waitFor());
        // Shared prefix of every connector file; each file appends its own port and alias.
        String connector = "address=localhost\nenabled=true\nport=";
        // The port number is part of the file name after pid-, so each connector gets its own
        // file.
        write(props.resolve("com.zallador.catalina.connector.http.pid-" + http1 + ".properties"), connector + http1 + "\nalias=defaultHttp\n");
        write(props.resolve("com.zallador.catalina.connector.http.pid-" + http2 + ".properties"), connector + http2 + "\nalias=reports\nmaxThreads=50\n");
        // The HTTPS connector points at the keystore generated above, with its type, password and
        // alias.
        write(props.resolve("com.zallador.catalina.connector.https.pid-" + https + ".properties"), connector + https + "\nalias=secure\n"
                + "SSLEnabled=true\nscheme=https\nsecure=true\nkeystoreFile=" + conf.resolve("server.p12") + "\nkeystoreType=PKCS12\n"
                + "keystorePass=changeit\nkeyAlias=server\n");
        // JMX listens on its own port and authenticates against the reports realm.
        write(props.resolve("com.zallador.jmx.connector.pid-default.properties"), "enabled=true\nhost=localhost\nport=" + jmx + "\njaasRealm=reports\n");
        // SSH authenticates against the platform realm and uses an RSA key of 2048 bits.
        write(props.resolve("com.zallador.sshd.pid.properties"), "enabled=true\nport=" + ssh + "\njaasRealm=platform\nkeyAlgorithm=RSA\nkeySize=2048\n");
        // Debug and proxy settings are migrated too but are not checked afterwards.
        write(props.resolve("com.zallador.platform.debug.pid.properties"), "enabled=false\nport=8000\nsuspend=false\n");
        write(props.resolve("com.zallador.proxy.http.pid.properties"), "type=http\nhost=proxy.example.com\nport=3128\nnonProxyHosts=localhost|127.*\n");
        return conf;
    }

    /** The files of the folder with their times, but the migration tool's log. */
    private static String files(Path dir) throws IOException {
        // normalize removes the ".." segments, so the path strings in the snapshot stay the same
        // from one call to the next.
        try (Stream<Path> files = Files.walk(dir.normalize())) {
            // Sorting makes the result independent of walk order; one line per file, "path time",
            // joined with newlines.
            return files.filter(f -> Files.isRegularFile(f) && !f.endsWith("migrationLog.txt"))
                    .map(f -> f + " " + f.toFile().lastModified()).sorted().collect(Collectors.joining("\n"));
        }
    }

    private static void write(Path file, String text) throws IOException {
        // Missing parent folders are created first, since Files.writeString does not create them.
        Files.createDirectories(file.getParent());
        Files.writeString(file, text);
    }

    private static int freePort() throws IOException {
        // Port 0 lets the OS pick a free ephemeral port; the socket is closed before the number is
        // used.
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    private static HttpResponse<String> get(HttpClient client, String url, String user) throws IOException, InterruptedException {
        // Basic authentication from a "user:password" string encoded as UTF-8 and then Base64.
        return client.send(HttpRequest.newBuilder(URI.create(url)).header("Accept", "application/json, text/plain").header("Authorization", "Basic "
                + Base64.getEncoder().encodeToString(user.getBytes(StandardCharsets.UTF_8))).build(), HttpResponse.BodyHandlers.ofString());
    }
}
