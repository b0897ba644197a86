/*
 * Checks how AuditLoggerFactory picks the logger for a component. It is a no-op logger when no
 * configuration is found. Otherwise it is the class named by audit.implementation in
 * audit_config.properties, read from the OSGi install area or from the class path. The factory
 * keeps its configuration in static state, so each test starts and ends by clearing the system
 * properties and that state.
 */
package com.zallador.platform.audit;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.zallador.platform.audit.internal.NoOpAuditLogger;

import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class AuditLoggerFactoryTest {

    /** The implementation named by audit.implementation: keeps the configuration it is given. */
    public static class ConfiguredLogger extends NoOpAuditLogger {
        /**
         * Holds the properties the factory passed in, so the test can check audit.properties.uri.
         */
        final Properties config;

        public ConfiguredLogger(String component, Properties config) {
            super(component);
            this.config = config;
        }
    }

    @TempDir
    Path installArea;

    @BeforeEach
    @AfterEach
    void clear() throws Exception {
        System.clearProperty("audit.configuration");
        System.clearProperty("osgi.install.area");
        // clearAuditConfProps is private, so it is called by reflection, with a null target as for
        // a static method.
        Method clear = AuditLoggerFactory.class.getDeclaredMethod("clearAuditConfProps");
        clear.setAccessible(true);
        clear.invoke(null);
    }

    @Test
    void withoutConfigurationEveryComponentGetsItsCachedNoOpLogger() {
        AuditLogger logger = AuditLoggerFactory.getAuditLogger("without");
        assertInstanceOf(NoOpAuditLogger.class, logger);
        // The same instance is expected for the same component name.
        assertSame(logger, AuditLoggerFactory.getAuditLogger("without"));
    }

    @Test
    void configurationInTheInstallAreaSelectsTheImplementation() throws Exception {
        Path config = Files.createDirectories(installArea.resolve("configuration/audit")).resolve("audit_config.properties");
        Files.writeString(config, "audit.implementation=" + ConfiguredLogger.class.getName() + "\n");
        // The install area is given as a URI string.
        System.setProperty("osgi.install.area", installArea.toUri().toString());

        ConfiguredLogger logger = assertInstanceOf(ConfiguredLogger.class, AuditLoggerFactory.getAuditLogger("with"));
        // The factory is expected to add the location of the file it read as audit.properties.uri.
        assertEquals(config.toFile().toURI().toString(), logger.config.getProperty("audit.properties.uri"));
    }

    @Test
    void configurationInAJarOnTheClasspathSelectsTheImplementation() throws Exception {
        Path jar = installArea.resolve("audit.jar");
        try (JarOutputStream out = new JarOutputStream(Files.newOutputStream(jar))) {
            out.putNextEntry(new JarEntry("audit_config.properties"));
            out.write(("audit.implementation=" + ConfiguredLogger.class.getName() + "\n").getBytes("UTF-8"));
        }
        // A separate loader whose parent is the platform loader loads a second copy of the
        // factory, with its own static state, and sees the jar's audit_config.properties as a
        // class path resource.
        try (URLClassLoader loader = new URLClassLoader(new URL[] { jar.toUri().toURL(),
                AuditLoggerFactory.class.getProtectionDomain().getCodeSource().getLocation(),
                ConfiguredLogger.class.getProtectionDomain().getCodeSource().getLocation() }, ClassLoader.getPlatformClassLoader())) {
            Object logger = loader.loadClass(AuditLoggerFactory.class.getName()).getMethod("getAuditLogger", String.class).invoke(null, "jar");
            // Classes are compared by name because the logger's class comes from the separate
            // loader and is not the test's own ConfiguredLogger class.
            assertEquals(ConfiguredLogger.class.getName(), logger.getClass().getName());
        }
    }
}
