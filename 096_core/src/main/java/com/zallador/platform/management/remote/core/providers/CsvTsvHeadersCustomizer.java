package com.zallador.platform.management.remote.core.providers;

import com.zallador.platform.management.util.converters.HeadersAndProperties;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.ws.rs.core.UriInfo;

/**
 * 
 * Class that holds the collection of the displayNames and the properties of a @CsvTSvRootElement annotated class.
 *
 */
public class CsvTsvHeadersCustomizer {

    private static final String PROPERTIES_QUERY_PARAM = "properties";
    private static final String INCLUDE_HEADERS = "includeHeaders";

    private Collection<String> properties;
    List<CsvTsvPropertyData> propertiesData;
    private Collection<String> headers;
    private UriInfo uriInfo;

    public CsvTsvHeadersCustomizer(List<CsvTsvPropertyData> properties, List<CsvTsvPropertyData> defaultProperties,
            UriInfo uriInfo) {

        // Both lists are sorted in place by id, which also reorders the caller's lists.
        CsvHeadersAndPropertiesFactory factory = new CsvHeadersAndPropertiesFactory(
                getOrderedPropertyNames(properties), getOrderedPropertyNames(defaultProperties), uriInfo);
        HeadersAndProperties headersAndProperties = factory.create();
        this.propertiesData = properties;
        this.properties = headersAndProperties.getProperties();
        this.headers = headersAndProperties.getHeaders();
        this.uriInfo = uriInfo;
    }

    /**
     * Return the collection of headers
     * @return null if there are no headers, the property names if the includeHeaders query parameter asks for
     *         properties, otherwise the headers with custom display names applied
     */
    public Collection<String> getHeaders() {
        // No headers from the factory means no header row at all.
        if (headers == null) {
            return null;
        }
        
        // "includeHeaders=properties" uses the property names as the header row. Only the first
        // value of the parameter is checked.
        if (showPropertiesInsteadOfHeaders()) {
            return getProperties();
        } else {
            ArrayList<String> result = new ArrayList<>();
            Iterator<String> propertiesIterator = properties.iterator();
            Iterator<String> headerIterator = headers.iterator();

            // Stops at the shorter sequence. A property with no matching data adds no header, so
            // the result can be shorter than the properties.
            while (propertiesIterator.hasNext() && headerIterator.hasNext()) {
                String nextProp = propertiesIterator.next();
                String nextHeader = headerIterator.next();
                
                // The first entry with the same property name decides whether its custom display
                // name replaces the factory header.
                for (CsvTsvPropertyData propData : propertiesData) {
                    if (nextProp.equals(propData.getPropertyName())) {
                        if (!propData.hasCustomDisplayName()) {
                            result.add(nextHeader);
                        } else {
                            result.add(propData.getDisplayName());
                        }
                        break;
                    }
                }
            }

            return result;
        } 
    }

    /**
     * Return the collection of properties
     * @return An unmodifiable view of the collection of properties
     */
    public Collection<String> getProperties() {
        // Callers cannot change the stored names through this view.
        return Collections.unmodifiableCollection(properties);
    }

    private boolean showPropertiesInsteadOfHeaders() {
        List<String> values = uriInfo.getQueryParameters().get(INCLUDE_HEADERS);
        if (values == null || values.isEmpty()) {
            return false;
        } else {
            return PROPERTIES_QUERY_PARAM.equals(values.get(0));
        }
    }
    
    /**
     * getOrderedPropertyNames
     * @param list The list of the property data, sorted in place
     * @return The collection of the ordered property names
     */
    private Collection<String> getOrderedPropertyNames(List<CsvTsvPropertyData> list) {
        Collections.sort(list);
        Collection<String> props = new ArrayList<>();
        for (CsvTsvPropertyData classProperty : list) {
            props.add(classProperty.getPropertyName());
        }
        return props;
    }
}
