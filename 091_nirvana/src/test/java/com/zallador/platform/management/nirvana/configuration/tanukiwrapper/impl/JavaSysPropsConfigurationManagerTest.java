/*
 * Checks that removing one system property from the loaded model and saving it deletes that
 * property from the custom wrapper file while the others stay. Both wrapper files are written to a
 * temporary bin folder and passed in as activation properties, with a path resolver that returns
 * paths unchanged. The model is loaded, edited and written back through the same configuration
 * instance.
 */
package com.zallador.platform.management.nirvana.configuration.tanukiwrapper.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.zallador.platform.management.common.configuration.ConfigurationInstance;
import com.zallador.platform.management.common.configuration.ConfigurationStatus;
import com.zallador.platform.management.nirvana.inventory.impl.NirvanaRealmServer;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The Java system properties of a realm's Server_Common.conf and Custom_Server_Common.conf. */
class JavaSysPropsConfigurationManagerTest {

    @TempDir
    Path bin;

    @Test
    void updateWithoutOnePropertyRemovesItFromTheCustomFile() throws Exception {
        Path main = Files.writeString(bin.resolve("Server_Common.conf"), "wrapper.java.additional.1=-Xmx1g\n");
        // The custom file holds the two -D properties, and the main file holds only a non -D
        // option.
        Path custom = Files.writeString(bin.resolve("Custom_Server_Common.conf"),
                "wrapper.java.additional.2=-Dfoo=1\nwrapper.java.additional.3=-Dbar=2\n");
        JavaSysPropsConfigurationManager manager = new JavaSysPropsConfigurationManager();
        manager.setPathResolver((path, runtimeComponent) -> path);
        Map<String, Object> properties = new HashMap<>();
        properties.put("configuration", main.toString());
        properties.put("overrideConfiguration", custom.toString());
        // The regex splits wrapper.java.additional.2's value -Dfoo=1 into the -D name and the
        // value 1, which reads back as property foo. -Xmx1g has no -D, so it does not match.
        properties.put("additionalPropertyRegex", "(\"?-D.*?)=(.*)");
        manager.activate(properties);
        NirvanaRealmServer realm = new NirvanaRealmServer(null, "realm1");
        // The first instance the manager gives for the realm is the one built from these two
        // files.
        ConfigurationInstance instance = manager.getConfigurationInstances(realm).iterator().next();

        Properties model = (Properties) manager.loadConfiguration(realm, instance, ConfigurationStatus.CURRENT);
        // Removing bar is the only change, and foo must survive the rewrite.
        model.remove("bar");
        manager.updateConfiguration(realm, instance, model);

        Properties reloaded = (Properties) manager.loadConfiguration(realm, instance, ConfigurationStatus.CURRENT);
        assertEquals("1", reloaded.getProperty("foo"));
        assertEquals(null, reloaded.getProperty("bar"));
    }
}
