/*
 * Converts JAXB-bound objects to and from XML, either as in-memory strings or as files. Each
 * method creates a new JAXBContext and one marshaller or unmarshaller per call; nothing is cached.
 * CharacterTools.DEFAULT_UNICODE_CHARSET_NAME is used to encode string input on deserialize and as
 * the declared encoding when serializing to a file.
 */
package com.zallador.platform.management.util.xml;

import com.zallador.platform.management.util.CharacterTools;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;

/**
 * Helper class to provide basic JAXB objects serialization/deserialization.
 */
public class JaxbTools {

    /**
     * @param objectToDeserialize
     * @param type
     * @return deserialized object
     * @throws JAXBException
     * @throws UnsupportedEncodingException
     */
    public static <T> T deserialize(String objectToDeserialize, Class<T> type) throws JAXBException, UnsupportedEncodingException {
        JAXBContext jaxbContext = JAXBContext.newInstance(type);

        Unmarshaller jaxbUnmarshaller = jaxbContext.createUnmarshaller();

        // Parses bytes encoded with CharacterTools' charset name rather than parsing the string
        // directly. An unknown charset name throws UnsupportedEncodingException.
        InputStream is = new ByteArrayInputStream(objectToDeserialize.getBytes(CharacterTools.DEFAULT_UNICODE_CHARSET_NAME));

        // The cast to T is unchecked because of erasure. If the XML maps to a different bound
        // class, the mismatch shows up as a ClassCastException at the caller, not here.
        return (T) jaxbUnmarshaller.unmarshal(is);

    }

    /**
     * @param obectToSerialize
     * @param type
     * @param isFragment
     * @param isFormated
     * @return serialized XML
     * @throws JAXBException
     */
    public static String serialize(final Object obectToSerialize, final Class<?> type, final boolean isFragment, final boolean isFormated) throws JAXBException {

        StringWriter writer = new StringWriter();

        JAXBContext context = JAXBContext.newInstance(type);

        Marshaller m = context.createMarshaller();

        // Properties are set only when the flag is true; false leaves the marshaller's defaults in
        // place.
        if (isFragment) {
            m.setProperty(Marshaller.JAXB_FRAGMENT, isFragment);
        }
        if (isFormated) {
            m.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, isFormated);
        }

        m.marshal(obectToSerialize, writer);

        return writer.toString();
    }

    /**
     * @param obectToSerialize
     * @param output
     * @throws JAXBException
     */
    public static <T> void serialize(final T obectToSerialize, final File output) throws JAXBException {

        // The context is built from the object's runtime class rather than a passed type, so a
        // null object fails here with NullPointerException.
        JAXBContext context = JAXBContext.newInstance(obectToSerialize.getClass());
        Marshaller m = context.createMarshaller();
        String encoding = CharacterTools.DEFAULT_UNICODE_CHARSET_NAME;
        m.setProperty(Marshaller.JAXB_ENCODING, encoding);
        m.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, Boolean.TRUE);
        m.marshal(obectToSerialize, output);

    }

    /**
     *
     * @param type
     * @param input
     * @return deserialized object
     * @throws JAXBException
     */
    public static <T> T deserialize(Class<T> type, File input) throws JAXBException {
        JAXBContext jaxbContext = JAXBContext.newInstance(type);

        Unmarshaller jaxbUnmarshaller = jaxbContext.createUnmarshaller();

        return (T) jaxbUnmarshaller.unmarshal(input);
    }
}
