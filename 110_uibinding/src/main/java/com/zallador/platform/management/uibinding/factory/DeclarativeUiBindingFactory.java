package com.zallador.platform.management.uibinding.factory;

import com.zallador.platform.management.common.exceptions.PlatformManagerException;
import com.zallador.platform.management.common.uibinding.UiBindingType;
import com.zallador.platform.management.configuration.common.serializer.resources.ClassPathEntityResolver;
import com.zallador.platform.management.configuration.common.serializer.resources.ClasspathLsResourceResolver;
import com.zallador.platform.management.uibinding.UiBindingRoot;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.XMLConstants;
import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Unmarshaller;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.transform.sax.SAXSource;
import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;
import org.xml.sax.XMLReader;

/**
 * To provide a means to unmarshall any of UI Binding types to a corresponding model.
 *
 */

public final class DeclarativeUiBindingFactory {

    private JAXBContext jaxbContext;

    private Class<?> jaxbContextClass;

    private DeclarativeUiBindingFactory() {
    }

    /**
     * It creates an instance of this factory
     *
     * @return a new instance of this factory
     */
    public static DeclarativeUiBindingFactory newInstance() {
        // Each instance caches its own JAXB context, so separate instances do not share the bound
        // class.
        return new DeclarativeUiBindingFactory();
    }

    /**
     * Unmarshalls the given UI binding provided using uiBindingType
     *
     * @param uiBindingXmlStream       - Stream contains UI Binding declaration
     * @param bindingType       - An enum indicating which type of the UI binding you have
     * @return an object representation of the given declaration
     * @throws IOException
     * @throws PlatformManagerException
     */
    public Object createUiBinding(final InputStream uiBindingXmlStream, final UiBindingType bindingType)
            throws IOException, PlatformManagerException {
        try {
            // The bound class is derived from the type's schema name, with the administration
            // model as the default.
            return createUiBinding(uiBindingXmlStream, UiBindingRoot.getClassToBound(bindingType), bindingType.getSchema());
        } catch (ParserConfigurationException e) {
            throw new PlatformManagerException(e);
        }
    }

    /**
     * Unmarshalls the given UI binding provided using uiBindingType
     * 
     * @param uiBindingXmlStream  -  Stream contains UI Binding declaration
     * @param classToBeBound  -Class By which UI binding will be bound
     * @param schemaName       - Schema name
     * @return an object representation of the given declaration
     * @throws IOException
     * @throws PlatformManagerException
     * @throws ParserConfigurationException
     */
    public Object createUiBinding(final InputStream uiBindingXmlStream, final Class<?> classToBeBound, final String schemaName)
        throws IOException, PlatformManagerException, ParserConfigurationException {
    return deserialize(uiBindingXmlStream, classToBeBound, schemaName);
    }

    /**
     * Unmarshalls a given stream by specific class and validates it against a given schema.
     * 
     * @param inputStream  - Stream to be unmarshalled
     * @param classToBeBound  - Class by which result object is bound
     * @param schemaName  - Schema name (e.g. ComponentTemplate.xsd) used for validation
     * @return unmarshalled object
     * @throws IOException
     * @throws PlatformManagerException
     * @throws ParserConfigurationException
     */
    private Object deserialize(final InputStream inputStream, final Class<?> classToBeBound, final String schemaName) throws IOException,
            PlatformManagerException, ParserConfigurationException {

        try {
            // Built from the call's class and reused by later calls on this instance that bind the
            // same class.
            if (jaxbContext == null || jaxbContextClass != classToBeBound) {
                jaxbContext = JAXBContext.newInstance(classToBeBound);
                jaxbContextClass = classToBeBound;
            }
            Unmarshaller unmarshaller = jaxbContext.createUnmarshaller();

            // The schema is loaded again from the classpath on every call.
            Schema validatingSchema = loadSchema(schemaName);

            SAXParserFactory parserFactory = SAXParserFactory.newInstance();
            // JAXB binding and XSD validation both match elements by namespace, so the reader must
            // report namespaces.
            parserFactory.setNamespaceAware(true);
            SAXParser saxParser = parserFactory.newSAXParser();
            XMLReader xmlReader = saxParser.getXMLReader();

            InputSource inSrc = new InputSource(inputStream);
            // External entities referenced by the document are resolved through
            // ClassPathEntityResolver.
            xmlReader.setEntityResolver(new ClassPathEntityResolver());
            SAXSource source = new SAXSource(xmlReader, inSrc);

            // With a schema set, a document that fails validation makes unmarshal throw a
            // JAXBException, which is reported as SPMSUCE0000.
            unmarshaller.setSchema(validatingSchema);
            // Unmarshalling to a declared type works even when the root element is not annotated
            // as a root; getValue unwraps the JAXBElement.
            return unmarshaller.unmarshal(source, classToBeBound).getValue();
        } catch (JAXBException e) {
            throw new PlatformManagerException("SPMSUCE0000", e, this);
        } catch (SAXException e) {
            throw new PlatformManagerException("SPMSUCE0001", e, this);
        } finally {
            // The caller's stream is closed on every path, including failures, so it cannot be
            // reused afterwards.
            inputStream.close();
        }
    }

    private Schema loadSchema(final String schemaName) throws SAXNotRecognizedException, SAXNotSupportedException, SAXException, IOException {
    	
        // The leading slash makes getResourceAsStream resolve from the classpath root, not from
        // the resolver's package.
        String schemaResource = '/' + schemaName;
        try (InputStream schemaStream = ClassPathEntityResolver.class.getResourceAsStream(schemaResource)) {
            StreamSource source = new StreamSource(schemaStream);
            SchemaFactory schemaFactory = SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI);
            // Schemas included or imported by this one are resolved through the classpath
            // resolver.
            schemaFactory.setResourceResolver(new ClasspathLsResourceResolver());
            // This is a Xerces feature. A factory implementation that does not recognise it throws
            // SAXNotRecognizedException here.
            schemaFactory.setFeature("http://apache.org/xml/features/validation/schema-full-checking", false);
            return schemaFactory.newSchema(source);
        }
    }
}
