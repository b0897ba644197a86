/*
 * Marshals each of two option DTOs to XML with one JAXB context that knows both classes, then
 * unmarshals it again. Each DTO must come back as its own class and not the other.
 */
package com.zallador.platform.management.common.template.dto;

import static org.junit.jupiter.api.Assertions.assertInstanceOf;

import java.io.StringReader;
import java.io.StringWriter;

import javax.xml.bind.JAXBContext;

import org.junit.jupiter.api.Test;

class MigrationOptionDTOTest {

    @Test
    void eachOptionReadsBackAsItself() throws Exception {
        // Both classes share one context, so the unmarshaller has to choose between them from the
        // XML alone.
        JAXBContext context = JAXBContext.newInstance(InstancesOptionDTO.class, MigrationOptionDTO.class);
        assertInstanceOf(InstancesOptionDTO.class, roundTrip(context, new InstancesOptionDTO()));
        assertInstanceOf(MigrationOptionDTO.class, roundTrip(context, new MigrationOptionDTO()));
    }

    /**
     * Uses a fresh marshaller and unmarshaller on each call, and the XML passes through a string
     * only.
     */
    private static Object roundTrip(JAXBContext context, Object option) throws Exception {
        StringWriter xml = new StringWriter();
        context.createMarshaller().marshal(option, xml);
        return context.createUnmarshaller().unmarshal(new StringReader(xml.toString()));
    }
}
