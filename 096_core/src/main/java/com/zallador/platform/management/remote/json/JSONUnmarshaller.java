package com.zallador.platform.management.remote.json;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;

import javax.xml.bind.JAXBException;
import javax.xml.bind.UnmarshalException;

import com.fasterxml.jackson.databind.ObjectMapper;

/** Reads JAXB beans from JSON (see JSONJAXBContext); a body it can't read throws an UnmarshalException, as JAXB's XML reading does. */
public class JSONUnmarshaller {

    private final ObjectMapper mapper;

    JSONUnmarshaller(final ObjectMapper mapper) {
        this.mapper = mapper;
    }

    public <T> T unmarshalFromJSON(final InputStream in, final Class<T> type) throws JAXBException {
        try {
            return mapper.readValue(in, type);
        } catch (IOException e) {
            throw new UnmarshalException(e);
        }
    }

    public <T> T unmarshalFromJSON(final Reader in, final Class<T> type) throws JAXBException {
        try {
            return mapper.readValue(in, type);
        } catch (IOException e) {
            throw new UnmarshalException(e);
        }
    }
}
