package com.zallador.platform.management.util.jaxb;

import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.math.BigInteger;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 *
 * A set of tools for converting generic 'Properties' objects into JAXB objects and back.
 */
public class PropertiesToJAXBTools {

    /**
     * Converts properties into a JAXB object.
     * <p>
     * The properties keys, after applying the properties to jaxb properties name mapping must match the jaxb object
     * 'setXXX' methods names.
     *
     * @param props
     *            the properties object to be converted.
     * @param propsToJaxbPropertiesMap
     *            the mapping between properties keys and setting methods names within the JAXB object, excluding the
     *            'set' prefix.
     * @param jaxbClass
     *            JAXB class to be created.
     * @return the populated JAXB object.
     * @throws Exception
     *             in case the property cannot be mapped to a setting method.
     */
    public static <T> T convertProperties(Properties props, Map<String, String> propsToJaxbPropertiesMap,
            Class<T> jaxbClass) throws Exception {
        // newInstance requires an accessible no-argument constructor; any exception it raises
        // propagates to the caller.
        Object jaxbObject = jaxbClass.newInstance();
        HashMap<String, Method> methodsMap = new HashMap<String, Method>();
        Method[] methods = jaxbClass.getMethods();

        // Only public methods, inherited ones included, are indexed by name. For an overloaded
        // name, whichever one getMethods returns last is kept.
        for (Method method : methods) {
            methodsMap.put(method.getName(), method);
        }

        // stringPropertyNames also includes keys from the defaults and skips non-String keys or
        // values. Keys that are absent from the mapping are ignored.
        for (String propertyKey : props.stringPropertyNames()) {
            //Map the property so that is has the same name as the corresponding jaxb method (call it jaxb property)
            String jaxbPropertyName = propsToJaxbPropertiesMap.get(propertyKey);
            if (jaxbPropertyName != null) {
                //True: the property has a corresponding method within the jaxb object.

                //Get the property object
                Object propValue = props.getProperty(propertyKey);

                //Get the corresponding setting method within the jaxb object and invoke it
                String methodName = "set" + jaxbPropertyName;
                Method method = methodsMap.get(methodName);

                //The setting method must take a parameter.
                Type[] types = method.getGenericParameterTypes();
                // Only the first parameter's type decides how the text is converted. A setter
                // without parameters is rejected here.
                if (types.length < 1) {
                    throw new IllegalArgumentException("unexpected number of parameters for " + methodName);
                }
                Type type = types[0];

                // Types are compared exactly. A primitive boolean or long parameter, or any other
                // type, matches no branch, and the property is skipped without error.
                if (type.equals(String.class)) {
                    method.invoke(jaxbObject, propValue.toString());
                } else if (type.equals(Boolean.class)) {
                    // Any text other than "true" in any case gives false, e.g. "TRUE" gives true
                    // and "yes" gives false.
                    Boolean value = Boolean.valueOf(propValue.toString());
                    method.invoke(jaxbObject, value);
                } else if (type.equals(BigInteger.class)) {
                    // The value is parsed through long, so "42" becomes BigInteger 42. Non-numeric
                    // text or values outside the long range throw NumberFormatException.
                    Long value = Long.valueOf(propValue.toString());
                    BigInteger bigIntValue = BigInteger.valueOf(value);
                    method.invoke(jaxbObject, bigIntValue);
                }
            }
        }

        return (T) jaxbObject;
    }

    /**
     * Converts a JAXB object into a properties one.
     *
     * @param jaxbObject
     *            the object to convert.
     * @param propertiesToJaxbMap
     *            the mapping between properties names and JAXB getting methods names, excluding the 'get' and 'is'
     *            prefixes.
     * @param jaxbClass
     *            JAXB class to be converted.
     * @return the populated properties object.
     * @throws Exception
     *             in case the getting method of the mapped property does not exist within the JAXB object.
     */
    public static Properties convertJAXB(Object jaxbObject, Map<String, String> propertiesToJaxbMap,
            Class<?> jaxbClass) throws Exception {
        Properties props = new Properties();

        // Here the entry key is taken as the JAXB name and the value as the property key, the
        // reverse of the direction used by convertProperties.
        for (Map.Entry<String, String> entry : propertiesToJaxbMap.entrySet()) {
            String jaxbPropertyName = entry.getKey();
            String propertyKey = entry.getValue();

            //Map the property so that is has the same name as the corresponding jaxb method (call it jaxb property)
            String methodName = "get" + jaxbPropertyName;

            //Some getters use the 'isXXX' form instead of 'getXXX'
            Method method = null;
            // getMethod sees public methods only. If neither getX nor isX exists, the
            // NoSuchMethodException from the second lookup propagates.
            try {
                method = jaxbClass.getMethod(methodName);
            } catch (NoSuchMethodException ex) {
                methodName = "is" + jaxbPropertyName;
                method = jaxbClass.getMethod(methodName);
            }

            //Get the corresponding getting method within the jaxb object and invoke it
            Object result = method.invoke(jaxbObject);
            // Null results and values with an empty toString are left out. For example, BigInteger
            // 8080 is stored as "8080", but "" is not stored at all.
            if (result != null) {
                String resultStr = result.toString();
                if (!resultStr.isEmpty()) {
                    props.put(propertyKey, resultStr);
                }
            }
        }

        return props;
    }
}
