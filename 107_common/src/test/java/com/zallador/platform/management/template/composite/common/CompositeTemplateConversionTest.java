/*
 * Covers two paths into SnapshotTemplateConverter. In the first, YAML is loaded by SnakeYAML and
 * read by CommonCompositeTemplateYamlParser. The inline configuration of template "app" is
 * resolved with a parser context and passed to the converter. In the second, only a migration
 * entry is passed. In both, the archive bytes are unzipped into a map from entry name to UTF-8
 * text, with backslashes replaced by slashes so the assertions hold for either separator.
 */
package com.zallador.platform.management.template.composite.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zallador.platform.management.common.configuration.ConfigurationInstance;
import com.zallador.platform.management.template.composite.common.convert.SnapshotTemplateConfigMetadataConvertTask;
import com.zallador.platform.management.template.composite.common.convert.SnapshotTemplateConverter;
import com.zallador.platform.management.template.composite.common.convert.SnapshotTemplateMigrationEntry;
import com.zallador.platform.management.template.composite.common.yaml.CommonCompositeTemplateYamlParser;
import com.zallador.platform.management.template.composite.common.yaml.DefaultCompositeTemplateParserContext;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.yaml.snakeyaml.Yaml;

/** A composite template's inline configuration, parsed from YAML and converted into a snapshot template archive. */
class CompositeTemplateConversionTest {

    /**
     * The nesting is template, product, node, runtime component, configuration type, instance id
     * and then data. ${instance.name} is left for the parser context to fill.
     */
    private static final String YAML = String.join("\n",
            "alias: shop",
            "description: The shop",
            "nodes:",
            "  default: {}",
            "templates:",
            "  app:",
            "    products:",
            "      OSGI:",
            "        node1:",
            "          configuration:",
            "            OSGI-SPM:",
            "              COMMON-PROPERTIES:",
            "                shop-props:",
            "                  port: 8080",
            "                  name: ${instance.name}",
            "              COMMON-TEXT:",
            "                motd: hello",
            "");

    @Test
    void inlineConfigurationsBecomeInstanceAndDataEntriesOfTheArchive() throws Exception {
        // The parser takes the already-loaded map plus an empty Properties. Nodes and products are
        // the keys under "nodes" and under the template's "products".
        CommonCompositeTemplateYamlParser parser = new CommonCompositeTemplateYamlParser(new Yaml().load(YAML), new Properties());
        assertEquals("shop", parser.getAlias());
        assertEquals("[default]", parser.getNodes().toString());
        assertEquals("[OSGI]", parser.getTemplateProducts("app").toString());

        DefaultCompositeTemplateParserContext context = new DefaultCompositeTemplateParserContext();
        // This value replaces ${instance.name} in shop-props, so the expected name is node1.
        context.putProperty("instance.name", "node1");
        Map<ConfigurationInstance, Map<String, ?>> configurations = parser.getTemplateConfiguration(context, "app");
        // The configurations are re-keyed as "type/id" so that each can be looked up by its
        // configuration type and instance id.
        Map<String, Map<String, ?>> byId = new HashMap<>();
        configurations.forEach((instance, data) -> {
            assertEquals("OSGI-SPM", instance.getRuntimeComponentId());
            byId.put(instance.getConfigurationTypeId() + "/" + instance.getId(), data);
        });
        // port stays the integer 8080 because YAML reads it as a number. Only the placeholder is
        // replaced.
        assertEquals(Map.of("port", 8080, "name", "node1"), byId.get("COMMON-PROPERTIES/shop-props"));
        // A COMMON-TEXT value written as a plain string comes back as a map with the key
        // java.lang.String.
        assertEquals(Map.of(String.class.getName(), "hello"), byId.get("COMMON-TEXT/motd"));

        // The task's first argument, shop_app, is expected to appear in template.xml.
        SnapshotTemplateConverter converter = new SnapshotTemplateConverter(
                new SnapshotTemplateConfigMetadataConvertTask("shop_app", "Generated"));
        converter.setConfigurations(configurations);
        Map<String, String> entries = new HashMap<>();
        // readAllBytes on a ZipInputStream reads only the current entry, so each entry's text is
        // stored under its own name.
        try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(converter.convert()))) {
            for (ZipEntry entry; (entry = zip.getNextEntry()) != null;) {
                entries.put(entry.getName().replace('\\', '/'), new String(zip.readAllBytes(), StandardCharsets.UTF_8));
            }
        }
        assertTrue(entries.get("template.xml").contains("shop_app"), entries.get("template.xml"));
        // Entry names join the runtime component id, with "-" turned into "_", and the instance
        // id. Properties data becomes JSON and text data becomes .txt holding the raw value. The
        // JSON string must match exactly, including key order.
        assertEquals("{\"name\":\"node1\",\"port\":8080}", entries.get("configuration/data/OSGI_SPM_shop-props.json"));
        assertEquals("hello", entries.get("configuration/data/OSGI_SPM_motd.txt"));
        // The instance descriptor points to its data file by the path data/... relative to the
        // configuration folder.
        assertTrue(entries.get("configuration/OSGI_SPM_shop-props.xml").contains("data/OSGI_SPM_shop-props.json"),
                entries.get("configuration/OSGI_SPM_shop-props.xml"));
    }

    /**
     * The settings folder holds a file and a subfolder, and the file is expected in the archive
     * anyway.
     */
    @Test
    void migrationSettingsAreWrittenWhenTheSettingsDirectoryHasASubdirectory(@TempDir Path settings) throws Exception {
        Files.writeString(settings.resolve("settings.dat"), "data");
        Files.createDirectory(settings.resolve("backup"));
        SnapshotTemplateConverter converter = new SnapshotTemplateConverter(
                new SnapshotTemplateConfigMetadataConvertTask("shop_app", "Generated"));
        // The product id "OSGI" becomes the folder under migration/ in the archive.
        converter.setMigrations(List.of(new SnapshotTemplateMigrationEntry(null, "OSGI", new Properties(), settings.toFile())));
        Map<String, String> entries = new HashMap<>();
        try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(converter.convert()))) {
            for (ZipEntry entry; (entry = zip.getNextEntry()) != null;) {
                entries.put(entry.getName().replace('\\', '/'), new String(zip.readAllBytes(), StandardCharsets.UTF_8));
            }
        }
        // Only the top-level file is asserted. No entry is checked for the backup subfolder.
        assertEquals("data", entries.get("migration/OSGI/settings.dat"));
    }
}
