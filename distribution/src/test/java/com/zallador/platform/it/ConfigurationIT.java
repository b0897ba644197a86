package com.zallador.platform.it;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Properties;
import java.util.jar.Attributes;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The configuration watchdog, its stores and filters, the confadmin/confstore commands and the
 * bundle watchdog, driven as a user would: files dropped into the platform's folders and console
 * commands.
 */
class ConfigurationIT {

    private static Platform platform;

    @BeforeAll
    static void start() throws Exception {
        platform = new Platform("configuration");
        platform.command("lb -s com.zallador.platform.config.watchdog.internal", "Active");
    }

    @AfterAll
    static void stop() throws Exception {
        platform.close();
    }

    /** Types the command again until what it prints matches (the stores are polled every 2 s). */
    private static void until(String command, String regex) throws Exception {
        for (int i = 0;; i++) {
            platform.type(command);
            try {
                platform.await(regex, 2);
                return;
            } catch (AssertionError e) {
                if (i == 30) {
                    throw e;
                }
            }
        }
    }

    @Test
    void propertiesFileIsMirroredIntoConfigAdminThroughTheFilters() throws Exception {
        Path file = platform.home().resolve("configuration/com.zallador.platform.config.propsloader/it.sample.properties");
        Files.writeString(file, "greeting=hello\n@env.home=HOME\nmissing=@env:NO_SUCH_VARIABLE_SET\n@path.logs=@sag.install.area:logs\n"
                + "@secure.password=s3cret\n");
        // env token (025; an unset variable leaves its key out), location token (026) and secure
        // password handed on as char[] (029)
        until("confadmin:list it.sample", "greeting:String=hello\\R+home:String=" + Pattern.quote(System.getenv("HOME"))
                + "\\R+logs:String=" + Pattern.quote(platform.home().resolve("logs").toString()) + "\\R+password:char\\[\\]=");
        // the handle may be written back after the configuration is listed (once the password store is bound): wait for it
        Properties stored = new Properties();
        for (int i = 0; i < 50 && !stored.getProperty("@secure.password", "s3cret").startsWith("@secure:"); i++) {
            Thread.sleep(i == 0 ? 0 : 200);
            try (Reader in = Files.newBufferedReader(file)) {
                stored.load(in);
            }
        }
        assertEquals("@secure:it.sample.properties-password", stored.getProperty("@secure.password"),
                "the password was moved into the password store and its handle written back");
        until("confstore:list file.property", "file\\.property\\.loader\\R-+\\R(\\t.+\\R)*\\tit\\.sample");

        Files.writeString(file, Files.readString(file).replace("greeting=hello", "greeting=bye"));
        until("confadmin:list it.sample", "greeting:String=bye");

        Files.delete(file);
        until("confstore:list file.property", "file\\.property\\.loader\\R-+\\R(\\t(?!it\\.sample).+\\R)*\\R");
    }

    @Test
    void confadminCommandsCreateSetUnsetAndDelete() throws Exception {
        platform.command("confadmin:create it.cmd [a=x b=y]", "it\\.cmd\\R-+\\Ra:String=x\\Rb:String=y");
        platform.command("confadmin:set it.cmd [a=z]", "a:String=z\\Rb:String=y");
        platform.command("confadmin:unset it.cmd b", "a:String=z\\R\\R");
        platform.command("confadmin:delete it.cmd", "it\\.cmd");
        platform.command("found = confadmin:list it.cmd ; \"found: $found end\"", "found:  end");
    }

    @Test
    void jaasLoginFileRealmsAreAStore() throws Exception {
        Path jaas = platform.home().resolve("configuration/jaas.config");
        Files.writeString(jaas, Files.readString(jaas) + "ItRealm {\n    com.zallador.security.jaas.login.internal.InternalLoginModule"
                + " required\n        @secure.bindPassword=\"topsecret\";\n};\n");
        until("confadmin:list com.zallador.jaas.realm.pid", "0\\.flag:String=required\\R0\\.module:String="
                + "com\\.zallador\\.security\\.jaas\\.login\\.internal\\.InternalLoginModule\\R0\\.option\\.bindPassword:char\\[\\]="
                + ".*realm:String=ItRealm");
        assertTrue(Files.readString(jaas).contains("@secure.bindPassword=\"@secure:jaas.config#ItRealm-0.option.bindPassword\""));
    }

    @Test
    void bundleWatchdogInstallsUpdatesAndUninstallsDroppedJars() throws Exception {
        // the hot-deploy folder comes from the watchdog bundle's OSGI-INF/configuration (extender store)
        Path dir = platform.home().resolve("hotdeploy");
        platform.command("confadmin:list com.zallador.bundle.watchdog.pid", "directory:String=" + Pattern.quote(dir.toString()));
        Path jar = dir.resolve("it.hot.jar");
        writeBundle(jar, "1.0.0");
        until("lb -s it.hot", "Active.*it\\.hot \\(1\\.0\\.0\\)");
        writeBundle(jar, "2.0.0");
        until("lb -s it.hot", "Active.*it\\.hot \\(2\\.0\\.0\\)");
        Files.delete(jar);
        until("lb -s it.hot", "No matching bundles found");
    }

    @Test
    void blCommandsInstallActivateAndReport() throws Exception {
        // a watchdog of its own that does not scan by itself, so that only bl:install installs what is dropped
        Files.writeString(platform.home().resolve("configuration/com.zallador.platform.config.propsloader/"
                + "com.zallador.bundle.watchdog.pid-itbl.properties"), "@path.directory=@sag.install.area:itbl\nscanInitial=false\n");
        Path jar = platform.home().resolve("itbl/it.bl.jar");
        for (int i = 0; i < 150 && !Files.isDirectory(jar.getParent()); i++) {
            Thread.sleep(200);
        }
        writeBundle(jar, "1.0.0");
        until("bl:install", "INSTALL -> .*it\\.bl\\.jar: it\\.bl");
        platform.command("bl:activate", "START -> .*it\\.bl\\.jar");
        platform.command("bl:status", "it\\.bl\\.jar: it\\.bl");
    }

    @Test
    void blueprintExampleUsesTheManagedServiceAndTokenFilterBeans() throws Exception {
        // src/test/resources/blueprint-example: a Blueprint XML naming 012's beans, dropped as a bundle
        Path dir = platform.home().resolve("hotdeploy");
        writeBundle(dir.resolve("it.blueprint.jar"), "1.0.0", "com.zallador.platform.blueprint.ca,com.zallador.platform.blueprint.ca.plugins,"
                + "org.osgi.framework,org.osgi.service.cm,org.osgi.util.tracker", "OSGI-INF/blueprint/example.xml");
        until("lb -s it.blueprint", "Active.*it\\.blueprint");
        platform.command("confadmin:create it.blueprint [enabled=true @path.deploy=@sag.install.area:hotdeploy]", "it\\.blueprint");
        until("($.context) getServiceReferences java.lang.CharSequence \"(service.pid=it.blueprint)\"",
                "deploy=" + Pattern.quote(dir.toString()));
    }

    private static void writeBundle(Path jar, String version, String... importsAndEntries) throws IOException {
        String name = jar.getFileName().toString().replace(".jar", "");
        Manifest mf = new Manifest();
        Attributes main = mf.getMainAttributes();
        main.put(Attributes.Name.MANIFEST_VERSION, "1.0");
        main.putValue("Bundle-ManifestVersion", "2");
        main.putValue("Bundle-SymbolicName", name);
        main.putValue("Bundle-Version", version);
        if (importsAndEntries.length > 0) {
            main.putValue("Import-Package", importsAndEntries[0]);
        }
        Path tmp = jar.getParent().resolveSibling(name + ".tmp");
        try (OutputStream out = Files.newOutputStream(tmp); JarOutputStream jout = new JarOutputStream(out, mf)) {
            for (int i = 1; i < importsAndEntries.length; i++) {
                jout.putNextEntry(new ZipEntry(importsAndEntries[i]));
                jout.write(Files.readAllBytes(Path.of("src/test/resources/blueprint-example", importsAndEntries[i])));
            }
        }
        Files.move(tmp, jar, StandardCopyOption.REPLACE_EXISTING);
    }
}
