/*
 * Checks the configuration serializers by reading text into configuration objects and writing them
 * back. The XML types covered are ports, licence location and log4j, along with properties and
 * plain text. Each round trip goes through ConfigurationSourceFactory with UTF-8, reading from
 * bytes and writing from the object, so both directions of each serializer are exercised. Further
 * tests expect IOException for XML that breaks its schema and for writing a non-Properties object,
 * and check the display name and description of every common configuration type.
 */
package com.zallador.platform.management.configuration.common.serializer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zallador.platform.management.common.configuration.ConfigurationSerializer;
import com.zallador.platform.management.configuration.common.types.ConfigurationTypesFactory.CommonConifgurationTypes;
import com.zallador.platform.management.configuration.common.types.licenselocation.LicenseLocation;
import com.zallador.platform.management.configuration.common.types.log4j.Configuration;
import com.zallador.platform.management.configuration.common.types.portsettings.PortSettings;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

import org.junit.jupiter.api.Test;

class SerializerRoundTripTest {

    /**
     * Encodes the text as UTF-8 bytes and declares UTF-8 to the source, so characters outside
     * ASCII read back unchanged.
     */
    private static Object read(ConfigurationSerializer serializer, String text) throws IOException {
        return serializer.deserialize(ConfigurationSourceFactory.createConfigurationSource(
                new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8)), "UTF-8"));
    }

    /**
     * Serializes an object source with UTF-8 and returns the resulting text.
     */
    private static String write(ConfigurationSerializer serializer, Object configuration) throws IOException {
        return serializer.serialize(ConfigurationSourceFactory.createConfigurationSource(configuration, "UTF-8"));
    }

    @Test
    void xmlTypesRoundTripAgainstTheirSchemas() throws IOException {
        ConfigurationSerializer ports = new CommonPortsConfigurationSerializer();
        PortSettings settings = (PortSettings) read(ports,
                "<PortSettings><Port alias=\"http\"><Number>8092</Number><Protocol>HTTP</Protocol></Port></PortSettings>");
        // Reads the written XML again, so serialize and deserialize are both checked against the
        // same values: number 8092 and alias http.
        PortSettings again = (PortSettings) read(ports, write(ports, settings));
        assertEquals(8092, again.getPort().get(0).getNumber());
        assertEquals("http", again.getPort().get(0).getAlias());

        ConfigurationSerializer licloc = new CommonLicLocConfigurationSerializer();
        LicenseLocation location = (LicenseLocation) read(licloc,
                "<LicenseLocation><Location>common/conf/license.xml</Location><Type>SAGLIC</Type></LicenseLocation>");
        // In the licence location round trip, the location path must survive.
        assertEquals("common/conf/license.xml", ((LicenseLocation) read(licloc, write(licloc, location))).getLocation());

        // COMMON-LOG4J: the generic serializer given its JAXB class (as the Blueprint registration does), log4j.dtd from the classpath
        ConfigurationSerializer log4j = new XmlConfigurationSerializer();
        log4j.setConfigurationObjectClass(Configuration.class);
        // The namespaced root and the single appender's name are what must survive the round trip.
        Configuration configuration = (Configuration) read(log4j, "<!DOCTYPE log4j:configuration SYSTEM \"log4j.dtd\">"
                + "<log4j:configuration xmlns:log4j=\"http://jakarta.apache.org/log4j/\"><appender name=\"file\" class=\"F\"/></log4j:configuration>");
        assertEquals("file", ((Configuration) read(log4j, write(log4j, configuration))).getAppender().get(0).getName());
    }

    @Test
    void xmlAgainstTheSchemaIsRefused() {
        // no Number, and a licence type outside the schema's enumeration
        assertThrows(IOException.class, () -> read(new CommonPortsConfigurationSerializer(),
                "<PortSettings><Port><Protocol>HTTP</Protocol></Port></PortSettings>"));
        // Both refusals must surface as IOException and not as an unchecked exception.
        assertThrows(IOException.class, () -> read(new CommonLicLocConfigurationSerializer(),
                "<LicenseLocation><Location>x</Location><Type>FREE</Type></LicenseLocation>"));
    }

    @Test
    void propertiesAndTextRoundTrip() throws IOException {
        ConfigurationSerializer properties = new PropertiesConfigurationSerializer();
        // Properties parsing drops the spaces around =, so b reads as "two words".
        Properties read = (Properties) read(properties, "a=1\nb = two words\n");
        // Properties equality compares every key and value, so the written and reread sets must
        // match exactly.
        assertEquals(read, read(properties, write(properties, read)));
        // Writing a String through the properties serializer is refused with IOException.
        assertThrows(IOException.class, () -> write(properties, "not properties"));

        ConfigurationSerializer text = new CommonAdminUIConfigurationSerializer();
        // Text passes through unchanged, including the line breaks and a non-ASCII character,
        // which shows that UTF-8 is used on both sides.
        assertEquals("line 1\nline \u00e4\n", write(text, read(text, "line 1\nline \u00e4\n")));
    }

    @Test
    void typesHaveTheirNames() {
        // The ports type's display name must be Ports.
        assertEquals("Ports", CommonConifgurationTypes.COMMON_PORTS_TYPE.getConfigurationType().getDisplayName());
        for (CommonConifgurationTypes type : CommonConifgurationTypes.values()) {
            // No type's display name or description may start with "!", and the type's enum name
            // is the failure message.
            assertTrue(!type.getConfigurationType().getDisplayName().startsWith("!"), type.name());
            assertTrue(!type.getConfigurationType().getDescription().startsWith("!"), type.name());
        }
    }
}
