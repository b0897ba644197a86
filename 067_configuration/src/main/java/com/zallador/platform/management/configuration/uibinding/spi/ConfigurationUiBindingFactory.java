package com.zallador.platform.management.configuration.uibinding.spi;

import com.zallador.platform.management.common.exceptions.PlatformManagerException;
import com.zallador.platform.management.configuration.common.configurationuibinding.UiBinding;
import com.zallador.platform.management.configuration.common.serializer.resources.ClassPathEntityResolver;
import com.zallador.platform.management.configuration.common.serializer.resources.ClasspathLsResourceResolver;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import javax.xml.XMLConstants;
import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Unmarshaller;
import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;

import org.xml.sax.SAXException;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;

/**
 * Factory for {@link UiBinding} instances.
 * 
 */
public final class ConfigurationUiBindingFactory
{
  /**
   * Xsd for configuration UI metadata.
   */
  private static final String CONFIGURATION_UI_METADATA_XSD = "ConfigurationUIBinding.xsd";

  /**
   * Created on the first deserialize call and reused by later calls on the same factory instance.
   */
  private JAXBContext jaxbContext;

  private ConfigurationUiBindingFactory()
  {
  }

  /**
   * Create a new instance of a configuration UI binding factory.
   * 
   * @return the new instance
   */
  public static ConfigurationUiBindingFactory newInstance()
  {
    return new ConfigurationUiBindingFactory();
  }

  /**
   * Create an configuration UI binding.
   * 
   * @param uiBindingXml
   *          the XML file describing the configuration UI binding.
   * @return created configuration UI binding
   * @throws PlatformManagerException
   *           if the binding XML cannot be loaded
   */
  public UiBinding createConfigurationUiBinding(File uiBindingXml) throws PlatformManagerException
  {
    return deserialize(uiBindingXml);
  }

  /**
   * Create an configuration UI binding.
   * 
   * @param uiBindingXmlStream
   *          the XML stream describing the configuration UI binding; it is closed afterwards.
   * @return created configuration UI binding
   * @throws IOException
   *           if unable to read XML stream
   * @throws PlatformManagerException
   *           if the binding XML cannot be loaded
   */
  public UiBinding createConfigurationUiBinding(InputStream uiBindingXmlStream) throws IOException, PlatformManagerException
  {
    return deserialize(uiBindingXmlStream);
  }

  private UiBinding deserialize(File file) throws PlatformManagerException
  {
    try
    {
      if (jaxbContext == null)
      {
        jaxbContext = JAXBContext.newInstance(UiBinding.class);
      }
      
      final Unmarshaller unmarshaller = jaxbContext.createUnmarshaller();
      
      // The schema is loaded on every call. Input that fails validation is reported through the
      // unmarshal call as an exception rather than returned.
      final Schema validatingSchema = loadSchema();
      unmarshaller.setSchema(validatingSchema);
      return (UiBinding)unmarshaller.unmarshal(file);
    }
    catch (JAXBException e)
    {
      // Both handlers always throw, so the trailing "return null" is never reached. It exists only
      // because the throw inside the handler does not count for Java's reachability rules.
      handleJAXBException(e);
    }
    catch (SAXException e)
    {
      handleSAXException(e);
    }
    return null;
  }

  private void handleJAXBException(JAXBException e) throws PlatformManagerException
  {
    throw new PlatformManagerException("SPMCFGE0151", e, this);
  }

  private UiBinding deserialize(InputStream inputStream) throws IOException, PlatformManagerException
  {
    try
    {
      if (jaxbContext == null)
      {
        jaxbContext = JAXBContext.newInstance(UiBinding.class);
      }

      final Unmarshaller unmarshaller = jaxbContext.createUnmarshaller();

      final Schema validatingSchema = loadSchema();
      unmarshaller.setSchema(validatingSchema);

      // The document root must map to UiBinding, or the cast fails.
      return (UiBinding)unmarshaller.unmarshal(inputStream);
    }
    catch (JAXBException e)
    {
      handleJAXBException(e);
    }
    catch (SAXException e)
    {
      handleSAXException(e);
    }
    finally
    {
      // Closed in every case, including failure, as the public method's contract states.
      inputStream.close();
    }
    return null;
  }

  private void handleSAXException(SAXException e) throws PlatformManagerException
  {
    throw new PlatformManagerException("SPMCFGE0152", e, this);
  }

  private Schema loadSchema() throws SAXNotRecognizedException, SAXNotSupportedException, SAXException
  {
    // The leading "/" makes the lookup absolute from the classpath root, using the class loader of
    // ClassPathEntityResolver.
    final String schemaResource = "/" + CONFIGURATION_UI_METADATA_XSD;

    final InputStream schemaStream = ClassPathEntityResolver.class.getResourceAsStream(schemaResource);
    try
    {
      final StreamSource schemaStreamSource = new StreamSource(schemaStream);
      final SchemaFactory schemaFactory = SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI);
      // Lets imports and includes inside the XSD resolve from the classpath.
      schemaFactory.setResourceResolver(new ClasspathLsResourceResolver());
      // Turns off the Xerces full schema-checking feature. A factory implementation that does not
      // recognise this feature throws SAXNotRecognizedException here.
      schemaFactory.setFeature("http://apache.org/xml/features/validation/schema-full-checking", false);

      return schemaFactory.newSchema(schemaStreamSource);
    }
    finally
    {
      closeQuietly(schemaStream);
    }
  }

  private static void closeQuietly(InputStream stream)
  {
    if (stream != null)
    {
      try
      {
        stream.close();
      }
      catch (IOException e)
      {
        // Nothing useful can be done if closing the schema stream fails.
      }
    }
  }

}
