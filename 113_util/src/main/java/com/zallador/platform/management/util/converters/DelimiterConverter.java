package com.zallador.platform.management.util.converters;

import java.beans.IntrospectionException;
import java.lang.reflect.InvocationTargetException;
import java.util.Collection;

/**
 * Converts a collection of object to a delimiter-separated values {@link String} (CSV, TSV, etc.).
 */
public interface DelimiterConverter {

    /**
     * Converts {@code collectonToConvert} to a {code String} that has values separated by a
     * specific {@link char}. The names of the properties of the
     * objects that will be shown are specified
     * in the {@code headersAndProperties}
     * <p>
     *     Note: assuming comma is used as a separator,
     *     if the object has a property that contains
     *     a comma, the property content will be surrounded
     *     by quotes.
     * </p>
     *
     * @param collectionToConvert the collection of objects to be converted.
     * @param headersAndProperties contains 2 collections: a collection of
     * headers (the titles of the columns) and a collection of properties
     * (this properties must be present in the objects in collection). headers
     * may be null.
     *
     * @return a {@link String}.
     * @throws IntrospectionException happens when there is a problem reading from a collection
     * @throws IllegalAccessException might happen when trying to invoke a method on a property
     * @throws InvocationTargetException might happen when trying to invoke a method on a property
     * @throws NoSuchMethodException when it tries to invoke a method that does not exist
     */
    String convert(Collection<?> collectionToConvert, HeadersAndProperties headersAndProperties) throws IntrospectionException,
            IllegalAccessException, InvocationTargetException, NoSuchMethodException;

}
