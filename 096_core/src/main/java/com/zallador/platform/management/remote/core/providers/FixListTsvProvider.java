package com.zallador.platform.management.remote.core.providers;

import com.zallador.platform.management.util.converters.Converters;
import com.zallador.platform.management.util.converters.DelimiterConverter;

import javax.ws.rs.Produces;
import javax.ws.rs.ext.Provider;

/**
 * This provider provides the configured property values for the specified
 * property names from the given {@link FixListDTO} object in TSV format.
 */
@Provider
@Produces("text/tab-separated-values")
public class FixListTsvProvider extends FixListProvider {

    /**
     * {@inheritDoc}
     */
    @Override
    protected DelimiterConverter getConverter() {
        // The shared TSV converter. The tab-separated-values @Produces value is what routes TSV
        // requests to this subclass rather than the CSV one.
        return Converters.TSV_CONVERTER;
    }
}
