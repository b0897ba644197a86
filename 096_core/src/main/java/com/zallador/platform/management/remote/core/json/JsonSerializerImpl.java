/*
 * Offers JSON marshalling and unmarshalling as an OSGi service registered under the JsonSerializer
 * interface, with each method passing its arguments unchanged to the matching static helper in
 * JsonSerializerTools.
 */
package com.zallador.platform.management.remote.core.json;

import com.zallador.platform.management.common.util.json.JsonSerializer;
import com.zallador.platform.management.remote.core.tools.JsonSerializerTools;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.xml.bind.JAXBException;

import org.osgi.service.component.annotations.Component;

/**
 * <p>Implementation of {@link JsonSerializer}.</p>
 */
@Component(service = JsonSerializer.class)
public class JsonSerializerImpl implements JsonSerializer {

  /**
   * Uses {@link JsonSerializerTools#unmarshalEntityFromJson(Class, InputStream)}.
   */
  @Override
  public Object unmarshal(Class<?> javaType, InputStream entityInputStream) throws IOException,
          JAXBException {
    // Any IOException or JAXBException from the helper reaches the caller unchanged, and the
    // result is whatever object the helper built for javaType.
    return JsonSerializerTools.unmarshalEntityFromJson(javaType, entityInputStream);
  }

  /**
   * Uses {@link JsonSerializerTools#marshalEntityToJson(Object, OutputStream)}
   */
  @Override
  public void marshal(Object entity, OutputStream entityOutputStream) throws IOException,
          JAXBException {
    // Nothing is returned, so any failure shows up only as the IOException or JAXBException thrown
    // by the helper.
    JsonSerializerTools.marshalEntityToJson(entity, entityOutputStream);

  }

}
