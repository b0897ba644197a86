/*
 * Round-trips JAXB beans through JSONJAXBContext and checks the JSON it reads and writes. Job
 * mixes an attribute, a list, an element in the Atom namespace and a field that is never set.
 * Under the mapped configuration the output drops the job root, writes the attribute as a plain
 * key and the list as an array, and prefixes the namespaced element with atom. followed by its
 * name. Reading ignores unknown keys. With the default configuration, idrefs in the logging bean
 * resolve to the same appender object, and both a truncated body and a reference to a missing id
 * throw UnmarshalException.
 */
package com.zallador.platform.management.remote.json;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.ByteArrayInputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.xml.bind.UnmarshalException;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import org.junit.jupiter.api.Test;

import com.zallador.platform.management.configuration.common.types.log.Logger;
import com.zallador.platform.management.configuration.common.types.log.WebmJournalLogging;

/** JAXB beans as JSON in the mapped notation: no root, lists as arrays, mapped namespaces as prefixes. */
class JSONJAXBContextTest {

    @XmlRootElement(name = "job")
    @XmlAccessorType(XmlAccessType.FIELD)
    public static class Job {
        @XmlAttribute
        String id;
        @XmlElement(name = "option")
        List<String> options;
        @XmlElement(name = "link", namespace = "http://www.w3.org/2005/Atom")
        String link;
        /**
         * Left null, so no key for it appears in the written JSON.
         */
        String unset;
    }

    @Test
    void writesAndReadsMappedJson() throws Exception {
        JSONJAXBContext context = new JSONJAXBContext(JSONConfiguration.mapped().arrays("option")
                .xml2JsonNs(Map.of("http://www.w3.org/2005/Atom", "atom")).build(), Job.class);
        Job job = new Job();
        job.id = "7";
        // A single entry, so the expected ["a"] shows the arrays("option") setting keeping it an
        // array.
        job.options = Arrays.asList("a");
        job.link = "/spm/jobmanager/jobs/7";
        StringWriter out = new StringWriter();
        context.createJSONMarshaller().marshallToJSON(job, out);
        assertEquals("{\"id\":\"7\",\"option\":[\"a\"],\"atom.link\":\"/spm/jobmanager/jobs/7\"}", out.toString());

        Job read = context.createJSONUnmarshaller().unmarshalFromJSON(
                new ByteArrayInputStream("{\"id\":\"8\",\"option\":[\"b\",\"c\"],\"other\":1}".getBytes(StandardCharsets.UTF_8)), Job.class);
        assertEquals("8", read.id);
        assertEquals(Arrays.asList("b", "c"), read.options);
    }

    @Test
    void readsAnIdrefAsTheObjectOfThatIdAsJaxbDoes() throws Exception {
        WebmJournalLogging read = new JSONJAXBContext(JSONConfiguration.DEFAULT, WebmJournalLogging.class).createJSONUnmarshaller()
                .unmarshalFromJSON(new StringReader("{\"categoryOrLogger\":[{\"logger\":{\"name\":\"a\",\"appender-ref\":[{\"ref\":\"F\"}]}}],"
                        + "\"appender\":[{\"name\":\"F\",\"class\":\"x\"}],\"root\":{\"appender-ref\":[{\"ref\":\"F\"}]}}"), WebmJournalLogging.class);
        // assertSame proves the reference points at the very appender object in the appender list,
        // not at a copy with the same name.
        assertSame(read.getAppender().get(0), read.getRoot().getAppenderRef().get(0).getRef());
        assertSame(read.getAppender().get(0), ((Logger) read.getCategoryOrLogger().get(0)).getAppenderRef().get(0).getRef());
    }

    @Test
    void anUnreadableBodyThrowsWhatTheXmlReadingThrows() throws Exception {
        JSONUnmarshaller json = new JSONJAXBContext(JSONConfiguration.DEFAULT, WebmJournalLogging.class).createJSONUnmarshaller();
        // The body stops in the middle of an object.
        assertThrows(UnmarshalException.class, () -> json.unmarshalFromJSON(new StringReader("{\"appender\":[{\"name\":"), WebmJournalLogging.class));
        // Well-formed JSON whose ref F names no appender, so the only fault is the unresolved
        // reference.
        assertThrows(UnmarshalException.class, () -> json.unmarshalFromJSON(new StringReader("{\"root\":{\"appender-ref\":[{\"ref\":\"F\"}]}}"),
                WebmJournalLogging.class));
    }
}
