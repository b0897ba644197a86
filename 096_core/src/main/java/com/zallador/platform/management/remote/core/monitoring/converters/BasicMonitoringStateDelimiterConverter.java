package com.zallador.platform.management.remote.core.monitoring.converters;

import com.zallador.platform.management.common.exceptions.PlatformManagerException;
import com.zallador.platform.management.common.monitoring.RuntimeStateZoneHelper;
import com.zallador.platform.management.common.monitoring.dto.KpiValueDTO;
import com.zallador.platform.management.util.LoggerFactory;
import com.zallador.platform.management.util.converters.BaseDelimiterConverter;
import com.zallador.platform.management.util.converters.DelimiterCharacterEncoder;
import com.zallador.platform.management.util.converters.HeadersAndProperties;

import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.MethodDescriptor;
import java.beans.PropertyDescriptor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.slf4j.Logger;

/**
 * <p>
 * BasicMonitoringStateDelimiterConverter is an Converter of a Collection to a
 * delimiter separated row-column format. It is configured with a specified
 * delimiter and DelimiterCharacterEncoder, and then any Collection can be
 * transformed into a e. g. CSV or TSV representation.
 * </p>
 *
 */
public class BasicMonitoringStateDelimiterConverter extends BaseDelimiterConverter {
    /**
     * Each input item becomes one row per KPI, with the item's static property columns repeated on
     * every row.
     */
    private static final Logger LOGGER = LoggerFactory.getSlf4jLogger(BasicMonitoringStateDelimiterConverter.class);

    /**
     * There are six headers: the five KPI_FIELDS plus "Zone", which getAdditionalValues appends
     * last. The order must stay aligned with KPI_FIELDS.
     */
    private static final List<String> KPI_HEADERS = Arrays.asList("Display Name",
            "Value", "Marginal Value", "Critical Value", "Max Value", "Zone");
    /**
     * These names are read as bean properties of KpiValueDTO, in this order, one column each.
     */
    private static final Collection<String> KPI_FIELDS = Arrays.asList(
            "displayName", "value", "marginalValue", "criticalValue",
            "maxValue");

    /**
     * Constructor of Delimiter to create a delimiter converter to transform
     * Objects into delimiter separated format.
     *
     * @param delimiterCharacter
     *            Delimiter for entries e. g. column separator.
     * @param delimiterEncoder
     *            character encoder
     */
    public BasicMonitoringStateDelimiterConverter(char delimiterCharacter,
                                                  DelimiterCharacterEncoder delimiterEncoder) {
        super(delimiterCharacter, delimiterEncoder);
    }

    /**
     * @param collectionToConvert
     *            The collection to be transformed, objects themselves are
     *            delimiter separated, like in a Table
     * @param headersAndProperties
     *            List of propertyqueries for headers
     * @return serialized representation
     * @throws IllegalAccessException
     *             If this Method object is enforcing Java language access
     *             control and the underlying method is inaccessible. If the
     *             underlying field is static, the class that declared the field
     *             is not initialized.
     * @throws InvocationTargetException
     *             If the underlying method throws an exception.
     * @throws IntrospectionException
     *             If there is such.
     */
    @Override
    public String convert(Collection<?> collectionToConvert,
                          HeadersAndProperties headersAndProperties) throws IllegalAccessException,
            InvocationTargetException, IntrospectionException {
        StringBuilder ssvRepresentation = new StringBuilder();
        // Add headers
        Collection<String> headers = getHeaders(headersAndProperties);
        // The base class's addHeaders writes the header line. It is reused for every value row in
        // addValues.
        addHeaders(ssvRepresentation, headers);

        // add value rows
        Collection<Collection<String>> values = getValues(collectionToConvert,
                headersAndProperties.getProperties());
        // The property queries must line up one-to-one with the static headers for the columns to
        // match.
        addValues(ssvRepresentation, values);
        return ssvRepresentation.toString();
    }

    /**
     * @param headersAndProperties headers specification
     * @return columnHeaders the static headers followed by the KPI headers, or an empty Collection if no static headers are given
     */
    public Collection<String> getHeaders(HeadersAndProperties headersAndProperties) {
        Collection<String> staticHeaders = headersAndProperties.getHeaders();
        Collection<String> additionalHeaders = getAdditionalHeaders();
        Collection<String> headers = new ArrayList<>();
        // KPI headers are only appended after non-empty static headers. With no static headers the
        // collection is empty, even though value rows still carry KPI columns.
        if (null != staticHeaders && !staticHeaders.isEmpty()) {
            headers.addAll(staticHeaders);
            if(null !=additionalHeaders && !additionalHeaders.isEmpty()){
                headers.addAll(additionalHeaders);
            }
        }
        return headers;
    }

    /**
     * @return additional static headers
     */
    private Collection<String> getAdditionalHeaders() {
        // Returning a read-only view stops callers from altering the shared constant list.
        return Collections.unmodifiableCollection(KPI_HEADERS);
    }

    protected void addValues(StringBuilder csvRepresentation,
                             Collection<Collection<String>> values) {
        // Null values append nothing; only the header part is written.
        if (values != null) {
            for (Collection<String> line : values) {
                addHeaders(csvRepresentation, line);
            }
        }
    }

    /**
     * @param collection Collection to be transformed into delimiter separated values
     * @param propertyQueries the property queries
     * @return Values
     * @throws IllegalAccessException
     *             If this Method object is enforcing Java language access
     *             control and the underlying method is inaccessible. If the
     *             underlying field is static, the class that declared the field
     *             is not initialized.
     * @throws InvocationTargetException
     *             If the underlying method throws an exception.
     * @throws IntrospectionException
     *             If there is such.
     */
    private Collection<Collection<String>> getValues(Collection<?> collection, Collection<String> propertyQueries)
            throws IllegalAccessException, InvocationTargetException, IntrospectionException {
        // The capacity is a lower bound only. An item with several KPIs adds several rows.
        Collection<Collection<String>> result = new ArrayList<>(collection.size());
        for (Object item : collection) {
            // get all kpi values (a single line of empty values if no kpis given for monitoring state)
            Collection<Collection<String>> additionalValues = getAdditionalValues(item);
            // for every kpi of this state
            for (Collection<String> kpiValues : additionalValues) {
                ArrayList<String> valuesArrayList = new ArrayList<>();
                // always add the static values
                valuesArrayList.addAll(getStaticValues(item, propertyQueries));
                // then add the set of additional values for a single kpi (or empty values for a state with no kpis)
                if(!kpiValues.isEmpty()) {
                    valuesArrayList.addAll(kpiValues);
                }
                result.add(valuesArrayList);
            }

        }
        return result;
    }

    /**
     * @param item bean to be transformed into delimiter separated values
     * @param propertyQueries to retrieve values
     * @return Collection of static values
     * @throws IllegalAccessException
     *             If this Method object is enforcing Java language access
     *             control and the underlying method is inaccessible. If the
     *             underlying field is static, the class that declared the field
     *             is not initialized.
     * @throws InvocationTargetException
     *             If the underlying method throws an exception.
     * @throws IntrospectionException
     *             If there is such.
     */
    private Collection<String> getStaticValues(Object item, Collection<String> propertyQueries) throws IllegalAccessException, InvocationTargetException, IntrospectionException {
        Collection<String> result = new ArrayList<>();
        // A null propertyQueries throws NullPointerException. Each query may be a dotted path
        // handled by getObjectValue.
        for (String query : propertyQueries) {
            result.add(getStringValue(item, query));
        }
        return result;
    }

    /**
     * @param item to add kpi information for
     * @return Collection of kpi infos
     * @throws IntrospectionException
     *             If there is such.
     * @throws IllegalAccessException
     *             If this Method object is enforcing Java language access
     *             control and the underlying method is inaccessible. If the
     *             underlying field is static, the class that declared the field
     *             is not initialized.
     * @throws InvocationTargetException
     *             If the underlying method throws an exception.
     */
    private Collection<Collection<String>> getAdditionalValues(Object item)
            throws IntrospectionException, IllegalAccessException,
            InvocationTargetException {
        ArrayList<Collection<String>> result = new ArrayList<>();
        // The path reads property runtimeState, then calls getKpis() on it. A null anywhere yields
        // null and so a single empty KPI row. Elements that are not KpiValueDTO fail with
        // ClassCastException in the loop.
        Collection<KpiValueDTO> kpis = (Collection<KpiValueDTO>) getObjectValue(item, "runtimeState.getKpis()");
        if (null != kpis && !kpis.isEmpty()) {
            for (KpiValueDTO kpiValueDTO : kpis) {
                result.add(new ArrayList<String>());
                for (String propertyName : KPI_FIELDS) {
                    // Values are appended to the row created just above for this KPI.
                    result.get(result.size() - 1).add(
                            getStringValue(kpiValueDTO, propertyName));
                }
                String zoneName;
                try{
                    // A failed zone calculation gives an empty cell and is only logged at debug
                    // level. The row still has six KPI columns.
                    zoneName = RuntimeStateZoneHelper.calculateZone(kpiValueDTO).toString();
                }catch(PlatformManagerException pmex){
                    zoneName  = "";
                    LOGGER.debug("Unable to calculate Zone for {}.", kpiValueDTO, pmex);
                }
                result.get(result.size() - 1).add(zoneName);
            }
        } else {
            // need to add a line with empty kpi values
            result.add(new ArrayList<String>());
            // KPI_FIELDS.size() + 1 = 6 empty cells, matching the five fields plus Zone in
            // KPI_HEADERS.
            for (int i = 0; i < KPI_FIELDS.size() + 1; i++) {
                result.get(result.size() - 1).add("");
            }
        }
        return result;
    }

    /**
     * @param target to retrieve property from
     * @param propertyName to be retrieved
     * @return String text value
     * @throws IntrospectionException
     *             If there is such.
     * @throws IllegalAccessException
     *             If this Method object is enforcing Java language access
     *             control and the underlying method is inaccessible. If the
     *             underlying field is static, the class that declared the field
     *             is not initialized.
     * @throws InvocationTargetException
     *             If the underlying method throws an exception.
     */
    private String getStringValue(Object target, String propertyName)
            throws IntrospectionException, IllegalAccessException,
            InvocationTargetException {
        // A null or unreadable property becomes the text "null" in the output, not an empty cell.
        return String.valueOf(getObjectValue(target, propertyName));
    }


    /**
     * @param target from which to retrieve value
     * @param propertyName the name of the property who´s value will be retrieved
     * @return property Object value
     * @throws IntrospectionException
     *             If there is such.
     * @throws IllegalAccessException
     *             If this Method object is enforcing Java language access
     *             control and the underlying method is inaccessible. If the
     *             underlying field is static, the class that declared the field
     *             is not initialized.
     * @throws InvocationTargetException
     *             If the underlying method throws an exception.
     */
    private Object getObjectValue(Object target, String propertyName)
            throws IntrospectionException, IllegalAccessException,
            InvocationTargetException {
        Object object = target;
        // Each dot-separated segment is applied to the previous result. For example,
        // "runtimeState.getKpis()" takes two steps.
        String[] properties = propertyName.split("\\.");
        for (String property : properties) {
            object = invokeReadMethod(object, property);
        }
        return object;
    }

    /**
     * Retrieve the result of getting property value from the object supplied as
     * parameter.
     *
     * @param target
     *            Object containing the info
     * @param name propertyName
     * @return property value, retrieved through the property's read method or the named method
     * @throws IntrospectionException
     *             If there is such.
     * @throws IllegalAccessException
     *             If this Method object is enforcing Java language access
     *             control and the underlying method is inaccessible. If the
     *             underlying field is static, the class that declared the field
     *             is not initialized.
     * @throws InvocationTargetException
     *             If the underlying method throws an exception.
     */
    protected Object invokeReadMethod(Object target, String name)
            throws IntrospectionException, IllegalAccessException,
            InvocationTargetException {
        Object result = null;
        // A null target returns null, so a null at any step of a path makes the whole path null.
        if (null != target) {
            Method method = null;
            // A segment containing '(' after its first character is treated as a call by name.
            // Anything between the parentheses is ignored, and the method is invoked with no
            // arguments.
            if (name.indexOf('(') > 0) {
                String methodName = name.substring(0, name.indexOf('('));
                MethodDescriptor methodDescriptor = findMethodDescriptor(
                        target.getClass(), methodName);
                if (null != methodDescriptor) {
                    method = methodDescriptor.getMethod();
                }
            } else {
                // An unknown property, or one without a read method, gives null rather than an
                // exception.
                PropertyDescriptor propDescriptor = findPropertyDescriptor(
                        target.getClass(), name);
                if (propDescriptor != null) {
                    method = propDescriptor.getReadMethod();
                }
            }
            if (null != method) {
                // A method that needs arguments fails here with IllegalArgumentException.
                result = method.invoke(target, (Object[]) null);
            }
        }
        return result;
    }



    /**
     * Method locate a MethodDescriptor in the BeanInfo to a supplied method.
     *
     * @param type
     *            The Class of the target.
     * @param name
     *            The name of the method as given in PropertyQuery
     * @return The needed MethodDescriptor or null if none has been found.
     * @throws IntrospectionException
     *             If there is such.
     */
    protected MethodDescriptor findMethodDescriptor(Class<?> type, String name)
            throws IntrospectionException {
        MethodDescriptor result = null;
        // The BeanInfo covers public methods inherited from superclasses as well.
        BeanInfo beanInf = Introspector.getBeanInfo(type);
        MethodDescriptor[] methodDescriptors = beanInf.getMethodDescriptors();
        for (MethodDescriptor descriptor : methodDescriptors) {
            // The first descriptor with a matching name wins. Overloads are not told apart, so the
            // one picked depends on descriptor order.
            if (name.equals(descriptor.getName())) {
                result = descriptor;
                break;
            }
        }
        return result;
    }

}
