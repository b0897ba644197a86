/*
 * Builds a JMX CompositeData of a fixed CompositeType: String-keyed values are collected through
 * EntryBuilder, starting from a HashMap, and toResult wraps the store in a CompositeDataSupport.
 */
package com.zallador.platform.util.jmx;

import com.zallador.platform.util.collections.EntryBuilder;

import java.util.HashMap;
import java.util.Map;

import javax.management.openmbean.CompositeData;
import javax.management.openmbean.CompositeDataSupport;
import javax.management.openmbean.CompositeType;
import javax.management.openmbean.OpenDataException;

public class CompositeDataBuilder extends EntryBuilder<String, Object, CompositeData>
{
    private final CompositeType type;

    public static CompositeDataBuilder data(CompositeType type)
    {
        return new CompositeDataBuilder(type);
    }

    protected CompositeDataBuilder(CompositeType type)
    {
        super(new HashMap<String, Object>());
        this.type = type;
    }

    @Override
    protected CompositeData toResult(Map<String, Object> store)
    {
        try
        {
            return new CompositeDataSupport(type, store);
        }
        catch (OpenDataException e)
        {
            //Should not happen
            e.printStackTrace();
            // OpenDataException, raised when the store's keys or values do not fit the type's
            // items, is rethrown unchecked so callers need not declare it.
            throw new RuntimeException("Unexpected", e);
        }
    }
}
