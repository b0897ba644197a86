/*
 * Contract for reading an object of a requested class from a stream and writing objects to a
 * stream.
 */
package com.zallador.platform.management.common.util.json;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.xml.bind.JAXBException;

public interface JsonSerializer
{
    /**
     * Callers must cast the returned Object to the requested class themselves.
     */
    Object unmarshal(Class<?> type, InputStream stream) throws IOException, JAXBException;

    void marshal(Object object, OutputStream stream) throws IOException, JAXBException;
}
