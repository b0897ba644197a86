package com.zallador.platform.management.remote.core.tools;

import com.zallador.platform.management.remote.core.providers.JSONJAXBContextResolver;
import com.zallador.platform.management.remote.json.JSONJAXBContext;
import com.zallador.platform.management.remote.json.JSONMarshaller;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.xml.bind.JAXBException;

/**
 * Tools used to transform JAXB DTOs of an JSON representations.
 */
public final class JsonSerializerTools {
	private JsonSerializerTools() {
	}

	/**
	 * Unmarshal the entity of type instance from the given JSON source.
	 *
	 * @param type
	 *            class type of the expected object type to deserialize
	 * @param entityInputStream
	 *            stream containing entity of class type serialized as JSON format
	 * @return unmarshalled entity from the inputStream
	 * @throws JAXBException
	 *             if an error occurs on a JAXB level
	 */
	public static Object unmarshalEntityFromJson(Class<?> type, InputStream entityInputStream) throws JAXBException {
		final JSONJAXBContextResolver jsonjaxbContextResolver = new JSONJAXBContextResolver();
		// A new resolver is created on each call. The context it returns must be a
		// JSONJAXBContext, or the cast fails.
		final JSONJAXBContext context = (JSONJAXBContext) jsonjaxbContextResolver.getContext(type);
		// Unlike marshalling, a JAXBException propagates here unwrapped.
		return context.createJSONUnmarshaller().unmarshalFromJSON(entityInputStream, type);
	}

	/**
	 * Serialize the entity in JSON format and write serialized representation to the given OutputStream.
	 *
	 * @param entity
	 *            entity to store. The entity class must object type to serialize
	 * @param entityOutputStream
	 *            stream to write serialized entity in JSON format
	 * @throws IOException
	 *             if marshaling fails
	 */
	public static void marshalEntityToJson(Object entity, OutputStream entityOutputStream) throws IOException {
		final JSONJAXBContextResolver jsonjaxbContextResolver = new JSONJAXBContextResolver();
		// entity must not be null, since its runtime class selects the context.
		final JSONJAXBContext context = (JSONJAXBContext) jsonjaxbContextResolver.getContext(entity.getClass());
		try {
			final JSONMarshaller createJsonMarshaller = context.createJSONMarshaller();
			// Asks the marshaller for indented output.
			createJsonMarshaller.setProperty(JSONMarshaller.FORMATTED, Boolean.TRUE);
			createJsonMarshaller.marshallToJSON(entity, entityOutputStream);
		} catch (JAXBException e) {
			throw new IOException(e);
		}
	}

}
