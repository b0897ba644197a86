/*
 * Turns annotated objects, or collections of them, into delimited text for JAX-RS responses;
 * reading bodies is not supported. writeTo first turns the entity into a collection: as it is,
 * through an element-wrapper method, or as a one-item list. getRepresentation then walks the
 * annotated getters of the first element only, recursing into nested types, and builds flat
 * property descriptors with dotted names, ids and display names. A CsvTsvHeadersCustomizer sorts
 * these and reads the request query parameters, and the converter supplied by the subclass renders
 * the rows. A String entity is written unchanged.
 */
package com.zallador.platform.management.remote.core.providers;

import com.zallador.platform.management.common.annotations.CsvTsvElementWrapper;
import com.zallador.platform.management.common.annotations.CsvTsvProperty;
import com.zallador.platform.management.common.annotations.CsvTsvRootElement;
import com.zallador.platform.management.common.exceptions.PlatformManagerException;
import com.zallador.platform.management.util.converters.DelimiterConverter;
import com.zallador.platform.management.util.converters.HeadersAndProperties;
import com.zallador.platform.management.util.converters.NoCollectionToConvertException;

import java.beans.IntrospectionException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.annotation.Annotation;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.StringTokenizer;

import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.core.UriInfo;

import org.glassfish.jersey.message.internal.AbstractMessageReaderWriterProvider;

/**
 * 
 * Base implementation for the CSV and TSV content providers
 *
 * @param <T> The type of the objects for body reader and writer.
 */
public abstract class CsvTsvBaseProvider<T>  extends AbstractMessageReaderWriterProvider<T> {

    /**
     * Used by setLastFoundDisplayName to find the last segment of a dotted display name.
     */
    private static final char DOT = '.';
    /**
     * Splits a name token from a per-token default flag, as in the name attribute "code;true".
     */
    private static final char SEMI_COLUMN_DELIMITER = ';';
    /**
     * Lets one annotation name attribute declare several columns, as in "code,label".
     */
    private static final String COMMA_DELIMITER = ",";
    /**
     * Prefixes removed from getter names when the annotation gives no name.
     */
    private static final String GET_PREFIX = "get";
    private static final String IS_PREFIX = "is";

    /**
     * Read only through getUriInfo, which passes it to the headers customizer so query parameters
     * can shape the headers.
     */
    @Context
    private UriInfo uriInfo;
    
    public CsvTsvBaseProvider(@Context UriInfo uriInfo) {
        this.uriInfo = uriInfo;
    }
    
    /** Return the converter to use for writing objects */
    protected abstract DelimiterConverter getConverter();
    
    /**
     * GetUriInfo
     * Return the uriInfo
     * @return The uriInfo
     */
    protected UriInfo getUriInfo() {
        return uriInfo;
    }

    /**
     * Always false, so the runtime never chooses this provider to read a request body.
     */
    @Override
    public boolean isReadable(Class<?> type, Type genericType, Annotation[] annotations, MediaType mediaType) {

        // not supported.
        return false;
    }

    @Override
    public abstract T readFrom(Class<T> type, Type genericType, Annotation[] annotations, MediaType mediaType,
            MultivaluedMap<String, String> httpHeaders, InputStream entityStream) throws WebApplicationException;

    @Override
    public boolean isWriteable(Class<?> type, Type genericType, Annotation[] annotations, MediaType mediaType) {

        // For a parameterized collection the first type argument decides; a wildcard or type
        // variable is not a Class, so it gives false. A raw collection falls to the else branch,
        // which checks the annotation on the collection class itself.
        if (Collection.class.isAssignableFrom(type) && genericType instanceof ParameterizedType) {
            Type elementType = ((ParameterizedType) genericType).getActualTypeArguments()[0];
            return elementType instanceof Class
                    && ((Class<?>) elementType).isAnnotationPresent(CsvTsvRootElement.class);
        } else {
            return type.isAnnotationPresent(CsvTsvRootElement.class);
        }
    }

    /**
     * A NoCollectionToConvertException becomes the response body through its message, not an
     * error; reflection and introspection failures are wrapped in IOException. The text is written
     * by the inherited writeToAsString with the given media type.
     */
    @Override
    public void writeTo(T t, Class<?> type, Type genericType, Annotation[] annotations, MediaType mediaType,
            MultivaluedMap<String, Object> httpHeaders, OutputStream entityStream) throws IOException {

        String representation;
        try {
            representation = getRepresentation(t);
        } catch (NoCollectionToConvertException e) {
            representation = e.getMessage();
        } catch (IllegalAccessException | InvocationTargetException | NoSuchMethodException | IntrospectionException
                | PlatformManagerException e) {
            throw new IOException(e);
        }
        writeToAsString(representation, entityStream, mediaType);
    }

    /**
     * With an empty collection no properties are collected, and the converter still runs with
     * empty header and property lists.
     */
    private String getRepresentation(T inputDto) throws IllegalAccessException, InvocationTargetException,
            NoSuchMethodException, IntrospectionException, PlatformManagerException {

        if (inputDto instanceof String) {
            return (String) inputDto;
        }

        List<CsvTsvPropertyData> properties = new ArrayList<>();
        List<CsvTsvPropertyData> defaultProperties = new ArrayList<>();
        Collection<?> collectionToConvert = getObjectsToConvert(inputDto);

        if (!collectionToConvert.isEmpty()) {
            Object returnObject = collectionToConvert.iterator().next();
            // The root has null name, id and display name, so appendParentPropertyData adds no
            // prefix to first-level children. hasNameProperty is false, so a root-element class is
            // expanded and not treated as a column.
            CsvTsvPropertyData root = new CsvTsvPropertyData(null, null, null, returnObject.getClass(), returnObject,
                    true, false);
            collectPropertiesInDepth(root, properties, defaultProperties);
        }

        return convert(collectionToConvert, properties, defaultProperties);
    }

    /**
     * Only methods declared on the class itself are searched, and the first annotated one that
     * getDeclaredMethods returns is invoked with no arguments, its result cast to Collection. Any
     * other object that is neither a Collection nor annotated gives an empty list.
     */
    private Collection<?> getObjectsToConvert(T inputDto)
            throws IllegalAccessException, InvocationTargetException, PlatformManagerException {
        if (Collection.class.isInstance(inputDto)) {
            return (Collection<?>) inputDto;
        }

        Class<?> clazz = inputDto.getClass();
        if (clazz.isAnnotationPresent(CsvTsvRootElement.class)) {
            for (Method method : clazz.getDeclaredMethods()) {
                if (method.isAnnotationPresent(CsvTsvElementWrapper.class)) {
                    return (Collection<?>) method.invoke(inputDto, (Object[]) null);
                }
            }
            return Arrays.asList(inputDto);
        }
        return Collections.emptyList();
    }

    private String convert(Collection<?> objectsToConvert, List<CsvTsvPropertyData> properties,
            List<CsvTsvPropertyData> defaultProperties)
            throws IntrospectionException, IllegalAccessException, InvocationTargetException, NoSuchMethodException {

        // The customizer sorts both lists in place by id before taking their names.
        CsvTsvHeadersCustomizer headersCustomizer = new CsvTsvHeadersCustomizer(properties, defaultProperties,
                getUriInfo());

        return getConverter().convert(objectsToConvert,
                new HeadersAndProperties(headersCustomizer.getHeaders(), headersCustomizer.getProperties()));
    }

    /**
     * collectPropertiesInDepth
     * Collect properties in depth
     */
    private void collectPropertiesInDepth(CsvTsvPropertyData parentCsvProperty,
            Collection<CsvTsvPropertyData> properties, Collection<CsvTsvPropertyData> defaultProperties)
            throws IllegalAccessException, InvocationTargetException {

        // retrieve the return type of the parent property
        Class<?> csvPropertyReturnType = parentCsvProperty.getReturnType();

        // Expands a root-element type unless the annotation gave an explicit name. It also expands
        // any type that Collection can be assigned to (Collection, Iterable, Object). Every other
        // type becomes one column.
        if ((csvPropertyReturnType.isAnnotationPresent(CsvTsvRootElement.class)
                && !parentCsvProperty.hasNameProperty())
                || csvPropertyReturnType.isAssignableFrom(Collection.class)) {

            Collection<CsvTsvPropertyData> subSequentProperties = getSubSubsequentProperties(parentCsvProperty);

            for (CsvTsvPropertyData subsequentProperty : subSequentProperties) {

                Object returnObject = subsequentProperty.getReturnObject();
                // An element-type lookup and the later getter calls need a single element, so a
                // non-empty collection is replaced by its first item; an empty collection stays
                // and its type is used as declared.
                if (returnObject instanceof Collection && !((Collection<?>) returnObject).isEmpty()) {
                    Object o = ((Collection<?>) returnObject).iterator().next();
                    subsequentProperty.setReturnObject(o);
                }

                // Must run before the recursive call so grandchildren receive the full prefix.
                // Example: parent name "owner", id "2", display "Owner" and child "name", id "1",
                // display "name" become "owner.name", "2.1", "Owner.name".
                appendParentPropertyData(parentCsvProperty, subsequentProperty);

                collectPropertiesInDepth(subsequentProperty, properties, defaultProperties);
            }

        } else {
            // Leaf: the display name is trimmed before the descriptor is stored, and default
            // columns are also recorded separately.
            setLastFoundDisplayName(parentCsvProperty);
            properties.add(parentCsvProperty);
            if (parentCsvProperty.isDefaultProperty()) {
                defaultProperties.add(parentCsvProperty);
            }
        }
    }

    /**
     * appendParentPropertyData
     * append parent property data
     * @param parentProperty The parent property name
     * @param subsequentProperty The subsequent property name
     */
    private void appendParentPropertyData(CsvTsvPropertyData parentProperty, CsvTsvPropertyData subsequentProperty) {

        String parentPropertyName = parentProperty.getPropertyName();
        if (parentPropertyName != null) {
            subsequentProperty.setPropertyName(
                    String.format("%s.%s", parentPropertyName, subsequentProperty.getPropertyName()));
        }

        // Ids are joined as strings, and the customizer sorts them by String.compareTo, so "10"
        // sorts before "2".
        String parentPropertyOrder = parentProperty.getId();
        if (parentPropertyOrder != null) {
            subsequentProperty.setId(String.format("%s.%s", parentPropertyOrder, subsequentProperty.getId()));
        }

        String parentPropertyDisplayName = parentProperty.getDisplayName();
        if (parentPropertyDisplayName != null) {
            subsequentProperty
                    .setDisplayName(String.format("%s.%s", parentPropertyDisplayName, subsequentProperty.getDisplayName()));
        }

    }

    /**
     * setLastFoundDisplayName
     * Search the last set display name in the {@link CsvTsvProperty} annotation, parse the display name and set the last
     * found value.
     * 
     * @param prop The CSV TSV property data
     */
    private void setLastFoundDisplayName(CsvTsvPropertyData prop) {

        // Expects non-null property and display names. When both match, nothing changes. Example:
        // name "owner.name", display "Owner.Full Name" gives "Full Name" and marks it custom. A
        // display with no dot, or ending in a dot, is kept whole but still marked custom.
        int index = prop.getDisplayName().lastIndexOf(DOT);

        // if the display name and property name are the same or name property attribute is announced
        // do not search the display name, leave as it is.
        if (!prop.getPropertyName().equals(prop.getDisplayName()) && !prop.hasNameProperty()) {

            // if the display name has an index and display name length is larger 1 elements than the index
            if (index > -1 && prop.getDisplayName().length() > index + 1) {

                // another custom display name is defined to parse,
                // so get the index of the last dot, and set as display name the
                // substring starting at this index.
                String lastDisplayName = prop.getDisplayName().substring(index + 1);
                prop.setDisplayName(lastDisplayName);
            }

            // The headers customizer uses this flag to show the display name in place of the
            // generated header.
            prop.setHasCustomDisplayName(true);
        }
    }
    
    /**
     * For each annotated getter of the parent's type, builds one descriptor per comma-separated
     * name. Each descriptor shares the method's id, display name, return type and value. The name
     * comes from the annotation, or else from the getter name without its prefix; an empty display
     * name falls back to that getter-derived name.
     */
    private Collection<CsvTsvPropertyData> getSubSubsequentProperties(CsvTsvPropertyData parentCsvTsvProperty)
            throws IllegalAccessException, InvocationTargetException {

        Collection<CsvTsvPropertyData> subSequentProperties = new ArrayList<>();

        Collection<Method> methods = getCsvTsvAnnotatedMethods(parentCsvTsvProperty);

        for (Method method : methods) {

            CsvTsvProperty propertyAnnotation = method.getAnnotation(CsvTsvProperty.class);
            // get the property name
            // if only the name of the method will be taken (for example: getFoo)
            // must be extracted the property name (example: foo)
            String propName = constructPropertyNameFromMethodName(method.getName());

            // if the name of the annotation property is empty,
            // then the property name will be derived from the method name,
            // else it will be taken from the annotation property.
            String name = propertyAnnotation.name().isEmpty() ? propName : propertyAnnotation.name();
            String order = propertyAnnotation.id();
            String displayName = propertyAnnotation.displayName().isEmpty() ? propName : propertyAnnotation.displayName();

            Class<?> returnType = method.getReturnType();
            Object returnObject = parentCsvTsvProperty.getReturnObject();
            if (returnObject != null) {
                // The getter is called with no arguments; if the parent has no object, the child
                // gets null but is still expanded by its declared type.
                returnObject = method.invoke(returnObject);
            }

            boolean isDefault = propertyAnnotation.isDefault();
            // A non-empty name attribute stops expansion of root-element types and skips
            // display-name trimming for every token.
            Boolean hasNameAttribute = !propertyAnnotation.name().isEmpty();

            // each subsequently property mentioned can be each identified and accessed inside only with the property name
            // accessed like parentproperty.subsequentproperty
            StringTokenizer tokenizer = new StringTokenizer(name, COMMA_DELIMITER);
            while (tokenizer.hasMoreTokens()) {
                String property = tokenizer.nextToken();

                // Only exactly two parts use the flag: "code;true" gives name "code", default
                // true. "a;b;c" keeps the whole token with the annotation's isDefault. "a;" drops
                // its empty tail, so it keeps the name "a;". Boolean.parseBoolean treats anything
                // but "true" in any case as false.
                String[] tokens = property.split(SEMI_COLUMN_DELIMITER + "");
                if (tokens.length == 2) {
                    boolean tokenDefault = Boolean.parseBoolean(tokens[1]);
                    subSequentProperties.add(new CsvTsvPropertyData(property.substring(0, property.indexOf(SEMI_COLUMN_DELIMITER)), order,
                            displayName, returnType, returnObject, tokenDefault, hasNameAttribute));
                } else {
                    subSequentProperties.add(new CsvTsvPropertyData(property, order, displayName, returnType, returnObject,
                            isDefault, hasNameAttribute));
                }

            }
        }
        return subSequentProperties;
    }

    /**
     * When the object is null, a Collection or Object type has no annotated methods, so that
     * branch produces no columns.
     */
    private Collection<Method> getCsvTsvAnnotatedMethods(CsvTsvPropertyData csvTsvPropertyData) {
        Class<?> returnType = csvTsvPropertyData.getReturnType();
        Object returnObject = csvTsvPropertyData.getReturnObject();
        // For a collection-typed or Object-typed property, the annotated methods come from the
        // runtime class of the held object when it is non-null.
        if (returnType.isAssignableFrom(Collection.class) && returnObject != null) {
            return findCsvTsvAnnotatedMethods(returnObject.getClass());
        } else {
            return findCsvTsvAnnotatedMethods(returnType);
        }
    }

    /**
     * "is" is removed before "get", so both can apply: "isActive" gives "active", "getName" gives
     * "name". A bare "is" or "get" is kept.
     */
    private String constructPropertyNameFromMethodName(String methodName) {
        if (methodName.startsWith(IS_PREFIX) && methodName.length() > IS_PREFIX.length()) {
            methodName = extractMethodBaseName(methodName, IS_PREFIX);
        }

        if (methodName.startsWith(GET_PREFIX) && methodName.length() > GET_PREFIX.length()) {
            methodName = extractMethodBaseName(methodName, GET_PREFIX);
        }

        return methodName;
    }

    private String extractMethodBaseName(String propName, String prefix) {
        propName = propName.substring(prefix.length());
        String firstChar = propName.substring(0, 1);
        String firstCharLowerCase = firstChar.toLowerCase(Locale.ENGLISH);
        // firstChar is the first character, so replaceFirst changes position 0, as in "Name" to
        // "name". It is used as a regular expression.
        return propName.replaceFirst(firstChar, firstCharLowerCase);
    }

    private Collection<Method> findCsvTsvAnnotatedMethods(Class<?> clazz) {
        Collection<Method> methods = new ArrayList<>();
        // Walks the superclass chain up to Object but not interfaces; bridge methods are skipped
        // so a covariant override is not counted as a second getter.
        for (Class<?> claz = clazz; claz != null; claz = claz.getSuperclass()) {
            for (Method method : claz.getDeclaredMethods()) {
                if (!method.isBridge() && method.isAnnotationPresent(CsvTsvProperty.class)) {
                    methods.add(method);
                }
            }
        }
        return methods;
    }

}
