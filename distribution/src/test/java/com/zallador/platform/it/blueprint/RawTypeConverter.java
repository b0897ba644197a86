package com.zallador.platform.it.blueprint;

import org.osgi.service.blueprint.container.Converter;
import org.osgi.service.blueprint.container.ReifiedType;

/**
 * Part of the Blueprint example (src/test/resources/blueprint-example): Aries Blueprint does not pass
 * a raw ServiceTracker bean to a constructor parameter declared as ServiceTracker&lt;A, B&gt;
 * (012's TokenFilter); this type converter lets any instance of the parameter's class through.
 */
public class RawTypeConverter implements Converter {

    @Override
    public boolean canConvert(Object from, ReifiedType to) {
        return to.getRawClass().isInstance(from);
    }

    @Override
    public Object convert(Object from, ReifiedType to) {
        return from;
    }
}
