/*
 * Serves two formats behind one JAXBContext. A Jackson ObjectMapper is configured once in the
 * constructor and shared by every JSON marshaller and unmarshaller this context creates. A real
 * JAXB context for XML is created from the same classes on first use. The mapper reads JAXB
 * annotations through NamespaceIntrospector first and Jackson's own annotations second, so JSON
 * names follow the XML element names, with the configured prefix for mapped namespaces.
 * IdRefDeserializer handles XmlIDREF properties of type Object.
 */
package com.zallador.platform.management.remote.json;

import java.io.IOException;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;
import javax.xml.bind.annotation.XmlIDREF;

import com.fasterxml.jackson.annotation.SimpleObjectIdResolver;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.AnnotationIntrospector;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.PropertyName;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.databind.deser.UnresolvedForwardReference;
import com.fasterxml.jackson.databind.deser.impl.ObjectIdReader;
import com.fasterxml.jackson.databind.deser.impl.PropertyBasedObjectIdGenerator;
import com.fasterxml.jackson.databind.deser.impl.ReadableObjectId;
import com.fasterxml.jackson.databind.deser.std.StringDeserializer;
import com.fasterxml.jackson.databind.introspect.Annotated;
import com.fasterxml.jackson.databind.introspect.JacksonAnnotationIntrospector;
import com.fasterxml.jackson.databind.type.TypeFactory;
import com.fasterxml.jackson.module.jaxb.JaxbAnnotationIntrospector;
import com.fasterxml.jackson.annotation.JsonInclude;

/**
 * A JAXB context for the given classes that also reads and writes them as JSON (JSONConfiguration),
 * through Jackson reading the JAXB annotations. XML goes to the JAXB implementation.
 */
public class JSONJAXBContext extends JAXBContext {

    /**
     * Kept only so that xml() can build the XML context later.
     */
    private final Class<?>[] classes;
    private final ObjectMapper mapper;
    /**
     * Null until xml() first runs; read and written only inside that synchronized method.
     */
    private JAXBContext xml;

    public JSONJAXBContext(final JSONConfiguration configuration, final Class<?>... classes) throws JAXBException {
        this.classes = classes;
        this.mapper = new ObjectMapper();
        TypeFactory types = mapper.getTypeFactory();
        // pair gives the first introspector precedence; the Jackson introspector answers only what
        // the JAXB one leaves unanswered.
        mapper.setAnnotationIntrospector(AnnotationIntrospector.pair(new NamespaceIntrospector(types, configuration),
                new JacksonAnnotationIntrospector()));
        // Null properties are left out of the JSON instead of being written as null.
        mapper.setSerializationInclusion(JsonInclude.Include.NON_NULL);
        // A bean with no properties is written as {} instead of causing an error.
        mapper.disable(SerializationFeature.FAIL_ON_EMPTY_BEANS);
        // like JAXB, elements the classes do not know are skipped
        mapper.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
    }

    /**
     * Every marshaller shares this mapper, but its formatted flag belongs to that marshaller
     * alone.
     */
    public JSONMarshaller createJSONMarshaller() {
        return new JSONMarshaller(mapper);
    }

    public JSONUnmarshaller createJSONUnmarshaller() {
        return new JSONUnmarshaller(mapper);
    }

    @Override
    public Marshaller createMarshaller() throws JAXBException {
        // XML marshalling does not use Jackson at all.
        return xml().createMarshaller();
    }

    @Override
    public Unmarshaller createUnmarshaller() throws JAXBException {
        return xml().createUnmarshaller();
    }

    @Override
    @SuppressWarnings("deprecation")
    public javax.xml.bind.Validator createValidator() throws JAXBException {
        return xml().createValidator();
    }

    /**
     * Synchronized so that concurrent first calls build only one context. If newInstance throws,
     * xml stays null and the next call tries again.
     */
    private synchronized JAXBContext xml() throws JAXBException {
        if (xml == null) {
            xml = JAXBContext.newInstance(classes);
        }
        return xml;
    }

    /** JAXB names, with the prefix of a mapped namespace. */
    private static final class NamespaceIntrospector extends JaxbAnnotationIntrospector {
        private static final long serialVersionUID = 1L;
        private final transient JSONConfiguration configuration;

        NamespaceIntrospector(final TypeFactory types, final JSONConfiguration configuration) {
            super(types);
            this.configuration = configuration;
        }

        /**
         * Only names that carry a namespace are rebuilt. With namespace "ns1" mapped to "a",
         * element item becomes "a.item". With an unmapped namespace, it stays item, now without a
         * namespace.
         */
        private PropertyName prefixed(final PropertyName name) {
            if (name == null || !name.hasNamespace()) {
                return name;
            }
            return new PropertyName(configuration.jsonName(name.getNamespace(), name.getSimpleName()));
        }

        @Override
        public PropertyName findNameForSerialization(final Annotated a) {
            // Write, read and wrapper names all go through prefixed, so JSON written with a mapped
            // prefix is read back under the same name.
            return prefixed(super.findNameForSerialization(a));
        }

        @Override
        public PropertyName findNameForDeserialization(final Annotated a) {
            return prefixed(super.findNameForDeserialization(a));
        }

        @Override
        public PropertyName findWrapperName(final Annotated a) {
            return prefixed(super.findWrapperName(a));
        }

        @Override
        public Object findDeserializer(final Annotated a) {
            // Only XmlIDREF properties declared as Object get IdRefDeserializer; every other
            // property keeps the JAXB introspector's choice.
            return a.hasAnnotation(XmlIDREF.class) && a.getRawType() == Object.class ? IdRefDeserializer.class : super.findDeserializer(a);
        }
    }

    /**
     * An XmlIDREF of type Object read as JAXB reads it: the object whose XmlID is the text (in the id
     * scope that JaxbAnnotationIntrospector gives an XmlID), as Jackson reads an id of a typed reference;
     * its object id reader lets Jackson set a reference to an object that comes later once it is read.
     */
    static final class IdRefDeserializer extends JsonDeserializer<Object> {
        /**
         * One reader shared by all uses: ids are read as strings, resolved through a
         * SimpleObjectIdResolver, and matched against objects of any type.
         */
        private static final ObjectIdReader IDS = ObjectIdReader.construct(TypeFactory.unknownType(), PropertyName.NO_NAME,
                new PropertyBasedObjectIdGenerator(Object.class), StringDeserializer.instance, null, new SimpleObjectIdResolver());

        @Override
        public ObjectIdReader getObjectIdReader() {
            return IDS;
        }

        @Override
        public Object deserialize(final JsonParser p, final DeserializationContext ctxt) throws IOException {
            // Reads the id text of the reference from the current token.
            Object key = IDS.readObjectReference(p, ctxt);
            // Finds the id in the context's object-id table for this generator and resolver,
            // registering it if it has not been seen yet.
            ReadableObjectId id = ctxt.findObjectId(key, IDS.generator, IDS.resolver);
            Object item = id.resolve();
            // Null means no object with this id has been read so far. The exception carries the
            // id, so Jackson can fill the reference in once that object appears.
            if (item == null) {
                throw new UnresolvedForwardReference(p, "Could not resolve IDREF [" + key + "]", p.getCurrentLocation(), id);
            }
            return item;
        }
    }
}
