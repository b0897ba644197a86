package com.zallador.platform.management.remote.core.providers;

import com.zallador.platform.management.util.converters.Converters;
import com.zallador.platform.management.util.converters.DelimiterConverter;

import javax.ws.rs.Produces;
import javax.ws.rs.ext.Provider;

/**
 * This provider provides the configured property values for the specified
 * property names from the given {@link FixListDTO} object in CSV format.
 */
@Provider
@Produces("text/csv")
public class FixListCsvProvider extends FixListProvider {

    /**
     * {@inheritDoc}
     */
    @Override
    protected DelimiterConverter getConverter() {
        // The shared CSV converter. The text/csv @Produces value is what routes CSV requests to
        // this subclass rather than the TSV one.
        return Converters.CSV_CONVERTER;
    }
}
