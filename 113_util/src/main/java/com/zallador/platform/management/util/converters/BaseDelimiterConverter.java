/*
 * Renders a collection of beans as delimiter-separated text: an optional header row, then one row
 * per object whose cells are read through JavaBeans getters. A property path may be dotted to
 * reach nested objects. When the walk reaches a collection, one cell is produced per element, up
 * to the number of times that path appears in the property list. The delimiter and an optional
 * encoder are fixed at construction, and header and data rows are both finished by endLine.
 */
package com.zallador.platform.management.util.converters;

import com.zallador.platform.management.util.CharacterTools;
import com.zallador.platform.management.util.DsvConversionTools;
import com.zallador.platform.management.util.LoggerFactory;

import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.slf4j.Logger;

/**
 * Base class to be used for DSV (Delimiter Separated Values) converters.
 */
public class BaseDelimiterConverter implements DelimiterConverter {

    private static final Logger logger = LoggerFactory.getSlf4jLogger(BaseDelimiterConverter.class);

    private static final String BOOLEAN_READ_PREFIX = "is";

    // character that will be used as delimiter
    protected final char           delimiter;
    /**
     * May be null, in which case values are written unchanged.
     */
    private final DelimiterCharacterEncoder delimiterEncoder;

	/**
	 * Constructs the object with the specified parameters.
	 * @param delimiter a {@link char} that will delimit the values in each row.
	 * @param delimiterEncoder an object that will escape/modify the values to not affect the 
	 * 			proper functioning of the file. May be {@code null}.
	 */
    protected BaseDelimiterConverter(char delimiter, DelimiterCharacterEncoder delimiterEncoder) {
        this.delimiter = delimiter;
        this.delimiterEncoder = delimiterEncoder;
    }

    @Override
    public String convert(Collection<?> collectionToConvert, HeadersAndProperties headersAndProperties) throws IntrospectionException, IllegalAccessException,
            InvocationTargetException, NoSuchMethodException {

        checkArguments(collectionToConvert,headersAndProperties);

        StringBuilder dsvRepresentation = new StringBuilder();

        addHeaders(dsvRepresentation,headersAndProperties.getHeaders());

        Collection<String> properties = headersAndProperties.getProperties();
        // Duplicate property paths collapse into one entry with a count, and each entry yields
        // exactly that many cells, so a row has as many cells as the property list has entries;
        // for example, [name, attributes.value, attributes.value] gives {name=1,
        // attributes.value=2}.
        Map<String,Integer> map = initializeSinglePropertiesCount(properties);

		if (map != null) {
			for (Object object : collectionToConvert) {
				for (Map.Entry<String, Integer> property : map.entrySet()) {
					ArrayList<String> stringValues = getStringValues(object,property);

					addValues(stringValues,dsvRepresentation);
				}
				endLine(dsvRepresentation);
			}
		}
        return dsvRepresentation.toString();
    }

	private void addValues(Collection<String> stringValues,
			StringBuilder dsvRepresentation) {
		// An empty or null list still makes one appendValue call, with null, rather than none.
		if ((stringValues == null) || stringValues.isEmpty()) {
			DsvConversionTools.appendValue(dsvRepresentation, null, delimiter);
		} else {
			for (String value : stringValues) {
				if (delimiterEncoder != null) {
					value = delimiterEncoder.encode(value);
				}
				DsvConversionTools.appendValue(dsvRepresentation, value, delimiter);
			}
		}
	}

    private Map<String, Integer> initializeSinglePropertiesCount(
			Collection<String> properties) {
		// The LinkedHashMap keeps entries in order of first appearance in the property list.
		Map<String,Integer> map = new LinkedHashMap<>();
		for (String property : properties) {
			Integer count = 1;
			if (!map.containsKey(property)) {
				map.put(property, count);
			} else {
				Integer value = map.get(property);
				map.put(property, value+1);
			}
		}
		return map;
	}

	protected Object invokeReadMethod(Object target, String name) throws IntrospectionException, IllegalAccessException, InvocationTargetException,
            NoSuchMethodException {
        logInvokeRead(target, name);
        // A null target, such as a null intermediate object in a dotted path, yields null rather
        // than an exception.
        if (target != null) {
            Class<? extends Object> targetClass = target.getClass();
            PropertyDescriptor propertyDescriptor = findPropertyDescriptor(targetClass, name);
            if (propertyDescriptor != null) {
                Method readMethod = propertyDescriptor.getReadMethod();
                if (readMethod != null) {
                    // Allows getters that are not public to be called.
                    readMethod.setAccessible(true);
                    return readMethod.invoke(target);
                }
                // no read method found: look up the is<PropertyName>() method directly,
                // but only when the write method accepts a single Boolean parameter
                Class<?>[] parameterTypes = propertyDescriptor.getWriteMethod().getParameterTypes();
                if (parameterTypes.length == 1 && parameterTypes[0].equals(Boolean.class)) {
                    String readMethodName = BOOLEAN_READ_PREFIX + Character.toUpperCase(name.charAt(0)) + name.substring(1);
                    readMethod = targetClass.getDeclaredMethod(readMethodName);
                    readMethod.setAccessible(true);
                    return readMethod.invoke(target);
                }
            }
        }

        return null;
    }


	/**
	 * Linear search over the class's bean descriptors by exact name; it returns null when there is
	 * no such property, which makes invokeReadMethod return null.
	 */
	protected PropertyDescriptor findPropertyDescriptor(Class<?> type,
			String name) throws IntrospectionException {
		for (PropertyDescriptor descriptor : Introspector.getBeanInfo(type).getPropertyDescriptors()) {
		    if (name.equals(descriptor.getName())) {
		        return descriptor;
		    }
		}
		return null;
	}

    private void logInvokeRead(Object target, String name) {
        logger.trace("Invoking read method on {} for property {}", target, name);
    }

	protected ArrayList<String> getStringValues(Object target,
			Map.Entry<String, Integer> property) throws IntrospectionException,
			IllegalAccessException, InvocationTargetException,
			NoSuchMethodException {
		Object object = target;
		ArrayList<String> stringValues = new ArrayList<>();
		// A path like attributes.value is walked one segment at a time, each result becoming the
		// target of the next read.
		String[] properties = getMethodNames(property.getKey());

		for (int i = 0; i < properties.length; i++) {
			object = invokeReadMethod(object,properties[i]);

			// if its a collection of objects, each of these obejcts might have the requested field
			if (object instanceof Collection) {
				Collection<String> collectionValues = handleCollection(property, object, properties, i);
				stringValues.addAll(collectionValues);
				// The remaining segments are applied to each element inside handleCollection, so
				// the outer walk stops here; if the last segment itself returns a collection, each
				// element is written with String.valueOf.
				break;
			}
		}
		// A collection result has already been converted element by element; any other result,
		// including null, goes through getObjectValue as a single cell.
		if (!(object instanceof Collection)) {
			stringValues.add(DsvConversionTools.getObjectValue(object));
		}
		// Missing values become empty cells so that every counted column is filled.
		while (stringValues.size() < property.getValue()) {
			stringValues.add("");
		}
		return stringValues;
	}

	protected Collection<String> handleCollection(Map.Entry<String, Integer> property,
			Object object, String[] properties, int i) throws IntrospectionException,
			IllegalAccessException, InvocationTargetException,
			NoSuchMethodException {
		ArrayList<String> stringValues = new ArrayList<>();

		Iterator<?> iter = ((Collection<?>)object).iterator();
		int propertyValue = property.getValue();
		// At most the counted number of elements is read, e.g. count 2 with three elements emits
		// the first two; a shorter collection gives fewer cells here, and the caller pads the row.
		for (int j=0; j<propertyValue;j++){
			if (iter.hasNext()) {
				Object o = iter.next();
				// The element is passed with index i, so only the path segments after the
				// collection are read from it.
				String collectionValue = getCollectionValues(properties,i,o);
				stringValues.add(collectionValue);
			}
		}
		return stringValues;
	}

	/**
	 * Splits on literal dots, so attributes.value gives [attributes, value]; a path without dots
	 * becomes a one-element array.
	 */
	protected String[] getMethodNames(String prop) {
		//in case the method is called on an object, e.g. attribute.value
		if (prop.contains(".")){
			return prop.split("\\.");
		} else {
			return new String[]{prop};
		}
	}

	private String getCollectionValues(String[] properties,
			int i, Object o) throws IntrospectionException,
			IllegalAccessException, InvocationTargetException,
			NoSuchMethodException {
		for (int j=i+1; j<properties.length; j++) {
			// A null element or intermediate value stays null through invokeReadMethod, and
			// String.valueOf then writes the text null.
			o = invokeReadMethod(o, properties[j]);
		}
		return String.valueOf(o);
	}

	protected void addHeaders(StringBuilder dsvRepresentation, Collection<String> headers) {

        // Null headers mean no header row at all, so the text starts with the data rows.
        if (headers != null) {
            for (String alias : headers) {
                DsvConversionTools.appendValue(dsvRepresentation, alias, delimiter);
            }
            endLine(dsvRepresentation);
        }

    }

	protected void endLine(StringBuilder dsvRepresentation) {
		// Cells are appended together with the delimiter, and removeTrailingDelimiter runs before
		// CharacterTools.WIN_LINE_SEPARATOR is added, for header and data rows alike.
		DsvConversionTools.removeTrailingDelimiter(dsvRepresentation);
		dsvRepresentation.append(CharacterTools.WIN_LINE_SEPARATOR);
	}

	protected void checkArguments(Collection<?> collectionToConvert,
			HeadersAndProperties headersAndProperties) {
        // Rejecting null or empty input here means an empty collection never produces a
        // header-only result.
        if ((collectionToConvert==null) || collectionToConvert.isEmpty() || (headersAndProperties==null)) {
            throw new NoCollectionToConvertException();
        }
		Collection<String> headers = headersAndProperties.getHeaders();
		Collection<String> properties = headersAndProperties.getProperties();
		// The size check runs only when both collections are present; a null properties collection
		// passes this check.
		if ((headers!=null) && (properties != null) && (headers.size() != properties.size())) {
			throw new IllegalArgumentException("Headers count and properties count must be equal");
		}
	}

}
