/*
 * Builds two installation trees in a temporary directory, a source holding a user's customised
 * settings and a destination holding fresh defaults, then runs the command-line migration driver
 * over them and reads the destination back to check what was carried over. Both trees must be
 * fully written before the driver runs, because the driver reads and rewrites these files in
 * place. The helpers share no state: installation writes the product marker files, write creates
 * any parent directories and writes UTF-8 text, and props loads a file as java.util.Properties for
 * the assertions.
 */
package com.zallador.platform.migration;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.wm.app.b2b.server.migrate.cmd.CmdLineToolMigrationDriver;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The whole migration through the migration tool's command-line driver: an older (8.2.2) installation
 * as a user has it, migrated into a new (10.7.0) one.
 */
class MigrationCommandLineTest {

    /**
     * Directory of per-component .properties files, relative to an installation root; it is
     * prefixed to file names both when writing the trees and when asserting on the result.
     */
    private static final String PROPS = "profiles/SPM/configuration/com.zallador.platform.config.propsloader/";

    /**
     * JUnit supplies a fresh directory for each test and removes it afterwards, so the old and new
     * trees never see files from another run.
     */
    @TempDir
    Path dir;

    @Test
    void migratesAnOlderInstallationIntoANewOne() throws IOException {
        Path src = dir.resolve("old");
        Path dest = dir.resolve("new");
        // Gives each tree the product files that carry its version string, older in the source and
        // newer in the destination.
        installation(src, "8.2.2.0.17");
        installation(dest, "10.7.0.0.3");
        // source: settings a user made
        write(src, "profiles/SPM/configuration/config.ini",
                "com.zallador.install.root=" + src + "\n"
                        + "com.zallador.platform.startup.jmx.rmi.agent.port=9191\n"
                        + "com.zallador.platform.sshd.port=8102\n"
                        + "com.zallador.platform.sshd.auth.config=platform\n"
                        + "java.security.auth.login.config=" + src.resolve("profiles/SPM/configuration/jaas.config") + "\n");
        // Two connectors that differ by port; the test expects each to become its own properties
        // file named after its port, with the extra maxThreads of the 8075 connector kept.
        write(src, "profiles/SPM/configuration/tomcat/conf/server.xml",
                "<Server><Service name=\"Catalina\">"
                        + "<Connector port=\"8072\" protocol=\"HTTP/1.1\" description=\"Default HTTP connector\"/>"
                        + "<Connector port=\"8075\" protocol=\"HTTP/1.1\" description=\"reports\" maxThreads=\"50\"/>"
                        + "</Service></Server>");
        // The platform entry points at the source's users file by absolute path, and the reports
        // entry is a custom login module; after migration the first must point into the
        // destination and the second must still be present.
        write(src, "profiles/SPM/configuration/jaas.config",
                "platform {\n    com.zallador.security.jaas.login.internal.InternalLoginModule sufficient\n"
                        + "        internalRepository=\"" + src.resolve("common/conf/users.txt") + "\";\n};\n"
                        + "reports {\n    com.example.ReportsLoginModule required debug=\"true\";\n};\n");
        write(src, PROPS + "com.zallador.proxy.http.pid.properties", "host=proxy.example.com\nport=3128\n");
        write(src, PROPS + "com.zallador.platform.debug.pid.properties", "suspend=false\naddress=8000\n");
        // Both entries use indexes and a path inside the source tree; the assertions expect the
        // heap setting moved to index 101 and the path rewritten to the destination.
        write(src, "profiles/SPM/configuration/custom_wrapper.conf",
                "wrapper.java.additional.1=-Xmx2048m\nwrapper.java.additional.2=-Dreports.dir=" + src.resolve("reports") + "\n");
        // The directory named by the reports.dir wrapper setting exists in the source tree.
        Files.createDirectories(src.resolve("reports"));
        // Holds a second user, ops, that the destination's default users file lacks.
        write(src, "common/conf/users.txt", "version: 2.0\nadmin.password=aa11\nadmin.roles=Administrators\nops.password=bb22\n");
        write(src, "profiles/SPM/configuration/logging/log_config.xml",
                "<log4j:configuration xmlns:log4j=\"http://jakarta.apache.org/log4j/\"><root><priority value=\"INFO\"/></root></log4j:configuration>");
        write(src, "profiles/SPM/configuration/audit/audit_config.properties", "status = warn\n");
        // destination: the new installation's defaults
        write(dest, "profiles/SPM/configuration/config.ini", "com.zallador.install.root=" + dest + "\n"
                + "java.security.auth.login.config=" + dest.resolve("profiles/SPM/configuration/jaas.config") + "\n");
        write(dest, "profiles/SPM/configuration/jaas.config",
                "platform {\n    com.zallador.security.jaas.login.internal.InternalLoginModule sufficient\n"
                        + "        internalRepository=\"" + dest.resolve("common/conf/users.txt") + "\";\n};\n");
        // Destination default connector port 8075; the test expects it replaced by the source's
        // JMX RMI agent port 9191 from config.ini.
        write(dest, PROPS + "com.zallador.jmx.connector.pid-default.properties", "port=8075\nenabled=true\n");
        // Default SSH port 8101; the test expects the source's sshd.port value 8102 in its place.
        write(dest, PROPS + "com.zallador.sshd.pid.properties", "port=8101\nenabled=false\n");
        write(dest, "profiles/SPM/configuration/wrapper.conf", "wrapper.java.additional.1=-Xms256m\n");
        // The destination already uses index 101 for its own heap setting, so the source's
        // -Xmx2048m must take over that index rather than be added beside it.
        write(dest, "profiles/SPM/configuration/custom_wrapper.conf", "wrapper.java.additional.101=-Xmx1024m\n");
        write(dest, "common/conf/users.txt", "version: 2.0\nadmin.password=ff00\nadmin.roles=Administrators\n");
        write(dest, "profiles/SPM/configuration/logging/log4j2.properties", "status = warn\nrootLogger.level = info\n");
        write(dest, "profiles/SPM/configuration/audit/audit_config.properties", "status = warn\n");

        // Arguments are passed as a command line would be: the app data provider class name, then
        // source and destination directories; run reports success as a boolean.
        boolean migrated = new CmdLineToolMigrationDriver(new String[] { "-appDataProvider",
                "com.zallador.platform.migration.dataprovider.PlatformMigratorAppDataProviderImpl", "-srcDir", src.toString(),
                "-destDir", dest.toString() }).run();

        assertTrue(migrated);
        assertEquals("9191", props(dest, PROPS + "com.zallador.jmx.connector.pid-default.properties").getProperty("port"));
        Properties ssh = props(dest, PROPS + "com.zallador.sshd.pid.properties");
        assertEquals("8102", ssh.getProperty("port"));
        // The connector file name carries the port, so the 8075 connector lands in pid-8075 and
        // its maxThreads must read 50.
        assertEquals("50", props(dest, PROPS + "com.zallador.catalina.connector.http.pid-8075.properties").getProperty("maxThreads"));
        assertTrue(Files.exists(dest.resolve(PROPS + "com.zallador.catalina.connector.http.pid-8072.properties")));
        assertEquals("proxy.example.com", props(dest, PROPS + "com.zallador.proxy.http.pid.properties").getProperty("host"));
        String jaas = new String(Files.readAllBytes(dest.resolve("profiles/SPM/configuration/jaas.config")), StandardCharsets.UTF_8);
        assertTrue(jaas.contains("com.example.ReportsLoginModule"), jaas);
        // The internal login module's repository path must now name the destination's users file,
        // not the source's.
        assertTrue(jaas.contains("internalRepository=\"" + dest.resolve("common/conf/users.txt") + "\""), jaas);
        Properties wrapper = props(dest, "profiles/SPM/configuration/custom_wrapper.conf");
        assertEquals("-Xmx2048m", wrapper.getProperty("wrapper.java.additional.101"));
        // containsValue is used because the test does not fix which index the reports.dir entry
        // ends up at, only that its path now lies under the destination.
        assertTrue(wrapper.containsValue("-Dreports.dir=" + dest.resolve("reports")), wrapper.toString());
        // Users are merged: the source-only ops user must appear alongside the destination's
        // admin.
        assertTrue(props(dest, "common/conf/users.txt").containsKey("ops.password"));
    }

    private static void installation(Path root, String version) throws IOException {
        // The product segment is the version up to its first dot, so "8.2.2.0.17" gives
        // "platform/8/OSGI_8.2.2.0.17/Platform/OSGI" and "10.7.0.0.3" gives "10"; a version
        // without a dot makes indexOf return -1 and substring throw.
        write(root, "install/products/OSGI.prop", "product=platform/" + version.substring(0, version.indexOf('.')) + "/OSGI_" + version + "/Platform/OSGI\n");
        write(root, "install/products/CustomInstall.prop", "platform=LNXAMD64\n");
    }

    private static void write(Path root, String file, String content) throws IOException {
        Path path = root.resolve(file);
        // Creates the nested configuration directories on demand; it does nothing when they
        // already exist.
        Files.createDirectories(path.getParent());
        // With no open options Files.write creates or truncates, so writing the same path twice
        // keeps only the last content.
        Files.write(path, content.getBytes(StandardCharsets.UTF_8));
    }

    private static Properties props(Path root, String file) throws IOException {
        Properties props = new Properties();
        // Properties.load on a stream reads ISO-8859-1, which matches here because every value
        // written is ASCII; a line like "version: 2.0" loads as key "version" since a colon also
        // separates key and value.
        try (InputStream in = new FileInputStream(root.resolve(file).toFile())) {
            props.load(in);
        }
        return props;
    }
}
