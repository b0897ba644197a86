/*
 * Checks that cplm.xml files are parsed and validated against the lifecycle schema. parse writes
 * the given XML to a temporary cplm.xml and reads it back through an activated InventoryUtil. The
 * shipped metadata is read by a path relative to the module folder, and documents that break the
 * schema must fail with IOException.
 */
package com.zallador.platform.management.osgi.inventory;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.zallador.platform.management.osgi.lifecycle.metadata.Configuration;
import com.zallador.platform.management.osgi.lifecycle.metadata.Configurations;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** cplm.xml read against cplm-v1.0.xsd: the profile's id and its lifecycle actions. */
class CplmMetadataTest {

    @TempDir
    Path dir;

    private Configurations parse(String xml) throws Exception {
        InventoryUtil util = new InventoryUtil();
        // activate is called on each fresh util before getConfiguration.
        util.activate();
        File file = dir.resolve("cplm.xml").toFile();
        Files.writeString(file.toPath(), xml);
        return util.getConfiguration(file);
    }

    @Test
    void theShippedMetadataNamesTheActions() throws Exception {
        Configurations configurations = parse(Files.readString(
                Path.of("../distribution/src/main/platform/configuration/PlatformManager/cplm.xml")));
        // The shipped file carries no component id attribute.
        assertNull(configurations.getComponentID());
        Configuration configuration = configurations.getConfigurations().get(0);
        assertEquals("1.0", configuration.getVersion());
        // restart's first executed task references the stop action.
        assertEquals("stop", configuration.getAction("restart").getExecuteTasks().get(0).getActionReference());
        // getAction returns null for a name that is not among the shipped actions.
        assertNull(configuration.getAction("startInDebugMode"));
    }

    @Test
    void metadataOutsideTheSchemaIsRefused() {
        // The first document leaves out configuration's required version attribute.
        assertThrows(IOException.class, () -> parse("<configurations xmlns=\"com.zallador.platform.spm.lifecycle\">"
                + "<configuration><action name=\"start\"/></configuration></configurations>"));
        // The second has the version and a component id, but its start action holds an empty
        // execute element, which the schema must reject.
        assertThrows(IOException.class, () -> parse("<configurations xmlns=\"com.zallador.platform.spm.lifecycle\" runtimeComponentID=\"X\">"
                + "<configuration version=\"1.0\"><action name=\"start\"><execute/></action></configuration></configurations>"));
    }
}
