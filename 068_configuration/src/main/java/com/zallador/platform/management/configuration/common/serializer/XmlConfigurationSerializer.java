package com.zallador.platform.management.configuration.common.serializer;

import com.zallador.platform.management.common.configuration.ConfigurationContentType;
import com.zallador.platform.management.common.configuration.ConfigurationSerializer;
import com.zallador.platform.management.common.configuration.ConfigurationSource;
import com.zallador.platform.management.common.exceptions.PlatformManagerException;
import com.zallador.platform.management.configuration.common.serializer.resources.ClassPathEntityResolver;
import com.zallador.platform.management.configuration.common.serializer.resources.ClasspathLsResourceResolver;
import com.zallador.platform.management.util.LoggerFactory;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;

import javax.xml.XMLConstants;
import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.PropertyException;
import javax.xml.bind.Unmarshaller;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.transform.sax.SAXSource;
import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;

import org.slf4j.Logger;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;
import org.xml.sax.XMLReader;

/**
 * <p>
 * A configuration serializer that uses JAXB for conversion
 * between a Java object and an XML representation and vice versa.
 * </p>
 * <p>
 * Subclasses may provide a validating schema, a schema location or
 * an XML declaration for the exported XML configuration.
 * </p>
 * 
 */
public class XmlConfigurationSerializer implements ConfigurationSerializer {

    private static final Logger logger = LoggerFactory.getSlf4jLogger(XmlConfigurationSerializer.class);
    private Class<?> jaxbClass;

    private JAXBContext jaxbContext;
    
    private final EntityResolver entityResolver = new ClassPathEntityResolver();
    
    private SchemaFactory schemaFactory;
    
    /**
     * Default constructor.
     */
    public XmlConfigurationSerializer() {
    	// One schema factory per serializer, reused for every schema built; schema imports are
    	// resolved from the classpath.
    	schemaFactory = SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI);
    	schemaFactory.setResourceResolver(new ClasspathLsResourceResolver());
    	try {
			// If the parser does not know this feature, only a warning is logged and its default
			// checking stays in effect.
			schemaFactory.setFeature("http://apache.org/xml/features/validation/schema-full-checking", false);
		} catch (SAXNotRecognizedException e) {
			logger.warn(e.getMessage());
		} catch (SAXNotSupportedException e) {
			logger.warn(e.getMessage());
		}
    }

    /**
     * Creates a new instance of {@link XmlConfigurationSerializer} with the
     * {@link Class} of the JAXB objects.
     * 
     * @param jaxbClass the {@link Class} of the JAXB objects
     */
    public XmlConfigurationSerializer(Class<?> jaxbClass) {
    	// Runs the default constructor first so the schema factory is set up for this constructor
    	// as well.
    	this();
        this.jaxbClass = jaxbClass;
    }

    /**
     * Optionally sets the target configuration object.
     * 
     * @param jaxbClass the {@link Class} of the JAXB objects
     */
    @Override
    public synchronized void setConfigurationObjectClass(Class<?> jaxbClass) {
        this.jaxbClass = jaxbClass;
        this.jaxbContext = null;
    }
    
    /**
     * Returns the configuration object class to which this serializer instance
     * is bound.
     * 
     * @return the class to which this serializer instance is attached for serialization.
     */
    @Override
    public Class<?> getConfigurationObjectClass() {
        return jaxbClass;
    }

    /**
     * Returns the current configuration content type. The default
     * implementation returns the {@link ConfigurationContentType#XML} value.
     * 
     * @return the current configuration content type
     */
    @Override
    public String getContentType() {
        return ConfigurationContentType.XML.value();
    }

    /**
     * Convenience method to override the schema location.
     * 
     * @return the schema location to set on the exported file
     */
    protected String getSchemaLocation() {
        return null;
    }

    /**
     * Gets the schema file name for a configuration.
     * 
     * @return the schema file name
     */
    protected String getValidatingSchemaName() {
        return null;
    }

    /**
     * 
     * Returns the validation schema stream. Used when the file is not in the
     * classpath
     * 
     * @return the schema stream to validate against
     */
    protected InputStream getValidatingSchemaStream() {
        return null;
    }

    /**
     * Convenience method to be overridden in order to write a custom XML
     * declaration before the converted to xml Java object
     * 
     * @return the xml declaration
     */

    protected String getXmlDeclaration() {
        return null;
    }

    /**
     * <p>
     * Serializes the configuration by converting the runtime-instantiated object
     * that represents the configuration instance to an XML file.
     * </p>
     * 
     * @param configurationSource the configuration source containing the object
     * 
     * 
     * @return the XML representation of the configuration instance
     * @throws IOException in case of any error
     */
    @Override
    public synchronized String serialize(ConfigurationSource configurationSource) throws IOException {
        // Synchronized because serialize and deserialize share the lazily created JAXB context and
        // the schema factory.
        assertParams(configurationSource);
        String xmlOut = null;

        try {
            Object objectModel = configurationSource.getConfigurationObject();
            JAXBContext jc = getJAXBContext();
            Marshaller m = jc.createMarshaller();
            
            // The schema is rebuilt on every call; a null schema turns marshaller validation off.
            Schema schema = getValidatingSchema();
            m.setSchema(schema);
            
            StringWriter sw = new StringWriter();
            m.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, Boolean.TRUE);
            // check if we want to inject a declaration
            if ((getXmlDeclaration() != null)) {
                // Fragment mode stops the marshaller from writing its own declaration, so the
                // custom one is not doubled. Overrides should return the same value on each call
                // because the getter is called twice.
                m.setProperty(Marshaller.JAXB_FRAGMENT, Boolean.TRUE);
                sw.write(getXmlDeclaration());
            } else if (getSchemaLocation() != null && !getSchemaLocation().isEmpty()) {
            	// add schema loc instead.
                m.setProperty(Marshaller.JAXB_SCHEMA_LOCATION, getSchemaLocation());
            }
            
            String encoding = configurationSource.getEncoding();
            // Output goes to a String, so the encoding only affects the declaration the marshaller
            // writes, and none is written in fragment mode.
            m.setProperty(Marshaller.JAXB_ENCODING, encoding);
            
            m.marshal(objectModel, sw);
            xmlOut = sw.toString();
        } catch (PropertyException e) {
            // PropertyException is a JAXBException; every failure ends up wrapped in IOException.
            handleException(e);
        } catch (JAXBException e) {
            handleException(e);
        } catch (SAXException e) {
           handleException(e);
        }

        return xmlOut;
    }

    protected void assertParams(ConfigurationSource configurationSource) throws IOException {
        if (configurationSource == null) {
            // handleException always throws, so a null source never reaches the code below.
            handleException(new IllegalArgumentException());
        }
    }

    /**
     * Converts an already existing exported XML file to the corresponding Java object.
     * 
     * @param configurationSource the configuration source representing the input stream with the exported file and an encoding
     * 
     * @return the Java object as a {@link Object}
     * 
     * @throws IOException in case of any error
     */
    @Override
    public synchronized Object deserialize(ConfigurationSource configurationSource) throws IOException {
        assertParams(configurationSource);

        Object instance = null;
        try {
			// This method does not close the stream.
			InputStream input = configurationSource.getInputStream();
			
            JAXBContext jc = getJAXBContext();            
            Unmarshaller u = jc.createUnmarshaller();

            Schema schema = getValidatingSchema();
            u.setSchema(schema);

            // A new parser is built per call: namespace awareness is needed by JAXB, while
            // external entities and XInclude are turned off so parsing does not pull in outside
            // content.
            SAXParserFactory parserFactory = SAXParserFactory.newInstance();
            parserFactory.setNamespaceAware(true);
            parserFactory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
            parserFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            parserFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            parserFactory.setXIncludeAware(false);
            SAXParser parser = parserFactory.newSAXParser();

            XMLReader reader = parser.getXMLReader();
            
            InputSource inSrc = new InputSource(input);
            String encoding = configurationSource.getEncoding();
            inSrc.setEncoding(encoding); 
            // Entities that are still referenced are resolved through the classpath resolver.
            reader.setEntityResolver(entityResolver);

            SAXSource source = new SAXSource(reader, inSrc);
            // Unmarshalling against the declared class accepts any root element name; getValue
            // unwraps the JAXBElement.
            instance = u.unmarshal(source, getConfigurationObjectClass()).getValue();
        } catch (JAXBException | ParserConfigurationException | SAXException | PlatformManagerException e) {
            handleException(e);
        } 

        return instance;
    }

    
    /**
     * Always throws; callers still need their own return after calling it.
     */
    private void handleException(Exception e) throws IOException {
    	throw new IOException(e);
	}
    
    /**
     * Retrieves (and constructs) the schema that is to be used for the vocabulary
     * validation/importing
     * 
     * @return the built schema, or <code>null</code> if no schema is available
     * @throws SAXException if the schema cannot be parsed
     */
    public Schema getValidatingSchema() throws SAXException {
        Schema generatedSchema = null;
        // A stream supplied by a subclass takes priority over the named classpath resource.
        InputStream schemaStream = resolveValidatingSchemaStream();
        if (schemaStream != null) {
        	StreamSource schemaStreamSource = new StreamSource(schemaStream);
            generatedSchema = schemaFactory.newSchema(schemaStreamSource);
        }
        return generatedSchema;
    }

	private InputStream resolveValidatingSchemaStream() {
		InputStream schemaStream = getValidatingSchemaStream();
        if (schemaStream == null) {
        	// The leading slash makes the lookup absolute from the classpath root; a null name
        	// becomes the resource "/null".
        	String schemaResource = '/' + getValidatingSchemaName();
        	schemaStream = ClassPathEntityResolver.class.getResourceAsStream(schemaResource);
        }
		return schemaStream;
	}

	private JAXBContext getJAXBContext() throws JAXBException {
		if (null == jaxbContext) {
			// Created on first use from the current class; setConfigurationObjectClass clears it
			// so it is rebuilt for the new class.
			jaxbContext = JAXBContext.newInstance(getConfigurationObjectClass());
		}		
		return jaxbContext;
	}

}
