/*
 * Writes beans to a stream or a writer through the mapper of the JSONJAXBContext that created it,
 * wrapping Jackson's IOException in a JAXBException. Its only setting, FORMATTED, belongs to this
 * instance and is read again on each write.
 */
package com.zallador.platform.management.remote.json;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Writer;

import javax.xml.bind.JAXBException;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.ObjectWriter;

/** Writes JAXB beans as JSON (see JSONJAXBContext). */
public class JSONMarshaller {

    /** Boolean property: indented output. */
    public static final String FORMATTED = "com.sun.jersey.api.json.JSONMarshaller.formatted";

    private final ObjectMapper mapper;
    /**
     * False until setProperty sets FORMATTED to Boolean.TRUE.
     */
    private boolean formatted;

    JSONMarshaller(final ObjectMapper mapper) {
        this.mapper = mapper;
    }

    public void setProperty(final String name, final Object value) {
        if (FORMATTED.equals(name)) {
            // Any other value, including the string "true" or null, turns indentation off.
            formatted = Boolean.TRUE.equals(value);
        } else {
            // Any name other than FORMATTED is rejected, not ignored.
            throw new IllegalArgumentException("Unknown property " + name);
        }
    }

    public void marshallToJSON(final Object jaxbElement, final OutputStream out) throws JAXBException {
        try {
            writer().writeValue(out, jaxbElement);
        } catch (IOException e) {
            throw new JAXBException(e);
        }
    }

    public void marshallToJSON(final Object jaxbElement, final Writer out) throws JAXBException {
        try {
            writer().writeValue(out, jaxbElement);
        } catch (IOException e) {
            throw new JAXBException(e);
        }
    }

    private ObjectWriter writer() {
        // A new ObjectWriter on each call. withDefaultPrettyPrinter returns a new writer, so the
        // shared mapper itself never changes.
        ObjectWriter writer = mapper.writer();
        return formatted ? writer.withDefaultPrettyPrinter() : writer;
    }
}
