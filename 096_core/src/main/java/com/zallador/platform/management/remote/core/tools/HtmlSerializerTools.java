package com.zallador.platform.management.remote.core.tools;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.xml.bind.JAXBException;

/**
 * Tools used to transform JAXB DTOs of an HTML representations.
 */
public final class HtmlSerializerTools {
	/**
	 * Static helpers only.
	 */
	private HtmlSerializerTools() {
	}

	/**
	 * Unmarshal the entity of type instance from the given HTML source.
	 *
	 * @param type
	 *            class type of the expected object type to deserialize
	 * @param entityInputStream
	 *            stream containing entity of class type serialized as HTML format
	 * @return unmarshalled entity from the inputStream
	 * @throws IOException
	 *             If an error occurs on a JAXB level. JAXBException is just embedded into an IO exception.
	 */
	public static Object unmarshalEntityFromHtml(Class<?> type, InputStream entityInputStream) throws IOException {
		try {
			// HTML entities are read with the JSON unmarshaller, so the body must be JSON. A
			// JAXBException is wrapped in an IOException.
			return JsonSerializerTools.unmarshalEntityFromJson(type, entityInputStream);
		} catch (JAXBException e) {
			throw new IOException(e);
		}
	}

	/**
	 * Serialize the entity in HTML format and write serialized representation to the given OutputStream.
	 *
	 * @param entity
	 *            entity to store
	 * @param entityOutputStream
	 *            stream to write serialized entity in HTML format
	 * @throws IOException
	 *             if marshaling fails
	 */
	public static void marshalEntityToHtml(Object entity, OutputStream entityOutputStream) throws IOException {
		// Writes the same formatted JSON as marshalEntityToJson.
		JsonSerializerTools.marshalEntityToJson(entity, entityOutputStream);
	}
}
