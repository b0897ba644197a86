/*
 * Adapts an OSGi Blueprint container converter to the console Converter interface by delegating
 * each string conversion to it.
 */
package com.zallador.platform.util.console.blueprint;

import com.zallador.platform.util.console.Converter;

import org.osgi.service.blueprint.container.ReifiedType;

public class BlueprintConverter implements Converter
{
    private final org.osgi.service.blueprint.container.Converter converter;

    public BlueprintConverter(org.osgi.service.blueprint.container.Converter conv)
    {
        converter = conv;
    }

    @Override
    public <T> T convert(String val, Class<T> type) throws Exception
    {
        // type.cast throws ClassCastException if the delegate returns a value of another type.
        return type.cast(converter.convert(val, new ReifiedType(type)));
    }
}
