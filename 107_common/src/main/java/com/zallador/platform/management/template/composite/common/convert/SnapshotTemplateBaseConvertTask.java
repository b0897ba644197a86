/*
 * Holds the helpers shared by the conversion tasks: a lazily created JAXB marshaller bound to the
 * subclass's typesToConvert, marshalling into a byte array, writing a single zip entry, and
 * building file: URLs. A task's execute typically calls marshallAndGetBytes and then putZipEntry
 * with the result.
 */
package com.zallador.platform.management.template.composite.common.convert;

import com.zallador.platform.management.common.exceptions.PlatformManagerException;
import com.zallador.platform.management.util.CharacterTools;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;

/**
 * Common methods and constants required for snapshot Template conversion
 */
public abstract class SnapshotTemplateBaseConvertTask implements SnapshotTemplateConvertTask {

    public static final String TXT_EXTENSION = ".txt";
    public static final String XML_EXTENSION = ".xml";
    public static final String JSON_EXTENSION = ".json";
    public static final String PROPERTIES_EXTENSION = ".properties";

    public static final String FILE_SCHEME = "file:";

    /**
     * Cached per task instance. It is created on the first getMarshaller call and reused for every
     * later marshal by that task.
     */
    private Marshaller marshaller;

    protected Marshaller getMarshaller() throws JAXBException {
        if (marshaller == null) {
            marshaller = createJaxbMarshaller();
        }
        return marshaller;
    }

    protected byte[] marshallAndGetBytes(Object object) throws IOException, PlatformManagerException {
        try (ByteArrayOutputStream baos = new ByteArrayOutputStream()) {
            try {
                // A JAXBException, whether from building the context on first use or from
                // marshalling, is rethrown wrapped in PlatformManagerException.
                getMarshaller().marshal(object, baos);
            } catch (JAXBException jaxbException) {
                throw new PlatformManagerException(jaxbException);
            }
            return baos.toByteArray();
        }
    }

    protected void putZipEntry(ZipOutputStream zos, String relativeLocation,
            byte[] data) throws IOException {
        ZipEntry entry = new ZipEntry(relativeLocation);
        // closeEntry runs in finally so the entry is closed even when write fails. The zip stream
        // itself stays open because it belongs to the caller.
        zos.putNextEntry(entry);
        try {
            zos.write(data);
        } finally {
            zos.closeEntry();
        }
    }

    protected URL getFileUrl(String path) throws MalformedURLException {
        // Resolves path against a base URL that holds only the file: scheme.
        return new URL(new URL(FILE_SCHEME), path);
    }

    private Marshaller createJaxbMarshaller() throws JAXBException {
        JAXBContext jaxbContext = JAXBContext.newInstance(typesToConvert());
        marshaller = jaxbContext.createMarshaller();
        // Output is indented, and the XML declaration and bytes use CharacterTools' default
        // Unicode charset name.
        marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, Boolean.TRUE);
        String encoding = CharacterTools.DEFAULT_UNICODE_CHARSET_NAME;
        marshaller.setProperty(Marshaller.JAXB_ENCODING, encoding);
        return marshaller;
    }

    /**
     * Every object a task marshals must be of one of these classes, or reachable from them, for
     * the JAXB context to accept it.
     */
    protected abstract Class[] typesToConvert();
}
