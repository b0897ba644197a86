/*
 * Static helpers that treat an object as a bean of simple-typed properties: extractProperties
 * reads values through getter/setter pairs found by reflection, and setProperty parses a string
 * into the parameter type of the single matching setter and invokes it. isGetter, isSetter and
 * isSimpleType decide which public instance methods count, limiting properties to primitives,
 * their boxed forms and String. Failures while reading or setting are printed and reported as null
 * or false rather than thrown.
 */
package com.zallador.platform.util.reflection;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class Reflection
{
    private Reflection()
    {
    }

    /**
     * Collects the non-null values of all properties that have both a simple-typed getter and setter.
     */
    public static Map<String, Object> extractProperties(Object obj)
    {
        Map<String, Object> store = new HashMap<String, Object>();
        // Maps each property name to a two-slot array, getter at index 0 and setter at 1; the
        // value is read as soon as both slots are filled, in whatever order getMethods lists them.
        Map<String, Method[]> props = new HashMap<String, Method[]>();
        for (Method m : obj.getClass().getMethods())
        {
            int idx = -1;
            if (isGetter(m))
            {
                idx = 0;
            }
            else if (isSetter(m))
            {
                idx = 1;
            }
            else
            {
                continue;
            }
            String name = extractPropertyName(m);
            Method[] pair = props.get(name);
            if (pair == null)
            {
                pair = new Method[2];
                props.put(name, pair);
            }
            pair[idx] = m;
            // With overloaded setters of one name this holds again on each later setter, so the
            // getter is invoked again and put overwrites the same entry.
            if (pair[0] != null && pair[1] != null)
            {
                Object val = extractPropertyValue(obj, pair[0]);
                if (val != null)
                {
                    store.put(name, val);
                }
            }
        }
        return store;
    }

    private static String extractPropertyName(Method method)
    {
        String name = method.getName();
        // Only the fourth character is lowered: getName yields name, setURL yields uRL. The length
        // checks in isGetter and isSetter guarantee that charAt(3) exists.
        return Character.toString(Character.toLowerCase(name.charAt(3))) + name.substring(4);
    }

    private static Object extractPropertyValue(Object obj, Method meth)
    {
        Object val = null;
        try
        {
            // Invoked without arguments; any exception from the getter is printed and yields null,
            // which extractProperties then skips.
            val = meth.invoke(obj);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return val;
    }

    public static boolean setProperty(Object target, String name, String val)
    {
        List<Method> setters = findSetter(target.getClass(), name);
        // No setter, or overloads such as setSize(int) and setSize(String), leave no single
        // target, so false is returned without parsing.
        if (setters.size() != 1)
        {
            return false;
        }
        try
        {
            Method setter = setters.get(0);
            // Parse errors are NumberFormatException, an IllegalArgumentException, so they end
            // in false.
            Object arg = toSimpleType(setter.getParameterTypes()[0], val);
            // For char input like "ab" toSimpleType gives null; invoking a primitive char setter
            // with null throws IllegalArgumentException, which also ends in false.
            setter.invoke(target, arg);
            return true;
        }
        catch (IllegalArgumentException e)
        {
            e.printStackTrace();
        }
        catch (IllegalAccessException e)
        {
            e.printStackTrace();
        }
        catch (InvocationTargetException e)
        {
            e.printStackTrace();
        }
        return false;
    }

    public static List<Method> findSetter(Class<?> type, String property)
    {
        String name;
        StringBuilder capitalized = new StringBuilder();
        // charAt(0) requires a non-empty property name; maxSize becomes setMaxSize.
        capitalized.append(Character.toUpperCase(property.charAt(0)));
        capitalized.append(property.substring(1));
        name = "set" + capitalized;
        List<Method> all = new ArrayList<Method>();
        // getMethods lists public methods including inherited ones, so overloads declared in a
        // superclass are collected too.
        for (Method m : type.getMethods())
        {
            if (isSetter(m) && name.equals(m.getName()))
            {
                all.add(m);
            }
        }
        return all;
    }

    public static boolean isGetter(Method method)
    {
        String name = method.getName();
        Class<?>[] params = method.getParameterTypes();
        Class<?> ret = method.getReturnType();
        int mods = method.getModifiers();
        return
            name.startsWith("get") &&
            name.length() > 3 &&
            params.length == 0 &&
            isSimpleType(ret) &&
            Modifier.isPublic(mods) &&
            !Modifier.isStatic(mods);
    }

    public static boolean isSetter(Method method)
    {
        String name = method.getName();
        Class<?>[] params = method.getParameterTypes();
        Class<?> ret = method.getReturnType();
        int mods = method.getModifiers();
        // The setter must return void, so fluent setters that return the object are not treated as
        // setters.
        return
            name.startsWith("set") &&
            name.length() > 3 &&
            params.length == 1 &&
            isSimpleType(params[0]) &&
            ret == void.class &&
            Modifier.isPublic(mods) &&
            !Modifier.isStatic(mods);
    }

    public static boolean isSimpleType(Class<?> type)
    {
        return type.isPrimitive() ||
            String.class == type ||
            Boolean.class == type ||
            Long.class == type ||
            Integer.class == type ||
            Short.class == type ||
            Byte.class == type ||
            Character.class == type ||
            Float.class == type ||
            Double.class == type;
    }

    /**
     * Converts the string to the given type; returns null for types that are not handled.
     */
    public static Object toSimpleType(Class<?> type, String val)
    {
        // Checks run in order; String passes through unchanged, and numbers parse as decimal,
        // throwing NumberFormatException on input such as "12x" for int.
        if (type == String.class)
        {
            return val;
        }
        if (type == long.class || type == Long.class)
        {
            return Long.parseLong(val);
        }
        if (type == int.class || type == Integer.class)
        {
            return Integer.parseInt(val);
        }
        if (type == short.class || type == Short.class)
        {
            return Short.parseShort(val);
        }
        if (type == byte.class || type == Byte.class)
        {
            return Byte.parseByte(val);
        }
        // A char needs exactly one character after trimming: " x " gives 'x', while "xy" skips
        // every later check and returns null.
        if ((type == char.class || type == Character.class) && val.trim().length() == 1)
        {
            return val.trim().charAt(0);
        }
        if (type == boolean.class || type == Boolean.class)
        {
            // parseBoolean never throws: only "true", ignoring case, gives true, and any other
            // text gives false.
            return Boolean.parseBoolean(val);
        }
        if (type == float.class || type == Float.class)
        {
            return Float.parseFloat(val);
        }
        if (type == double.class || type == Double.class)
        {
            return Double.parseDouble(val);
        }
        return null;
    }
}
