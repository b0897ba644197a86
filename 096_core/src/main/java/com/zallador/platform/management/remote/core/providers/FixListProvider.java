package com.zallador.platform.management.remote.core.providers;

import com.zallador.platform.management.common.inventory.dto.FixListDTO;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;

/**
 * This class provides the common functionality to provide the attibute values
 * for the specified property names of {@link FixDTO} in CSV or TSV format from
 * the given {@link FixListDTO} object.
 * 
 * Different sub classes will provide the actual converter (CSV or TSV).
 */
public abstract class FixListProvider extends BaseProvider<FixListDTO> {

    /**
     * Full set of fix properties that may be requested.
     */
    private static final List<String> PROPS = Arrays.asList("id",
                                                              "displayName",
                                                              "productIds",
                                                              "group",
                                                              "version");
    /**
     * Holds the same five names as PROPS, so by default every fix property is output.
     */
    private static final List<String> DEFAULT_PROPERTIES = Arrays.asList("id",
                                                                  "displayName",
                                                                  "productIds",
                                                                  "group",
                                                                  "version");

    /**
     * Constructor delegates to the superclass with the
     * {@link #PROPS all of the fix-relevant properties},
     * {@link #DEFAULT_PROPERTIES default subset} of the properties
     * and the {@link FixListDTO} class.
     */
    public FixListProvider() {
        super(PROPS, DEFAULT_PROPERTIES, FixListDTO.class);
    }

    @Override
    protected Collection<?> getCollectionToConvert(FixListDTO object) {
        // Only the fixes list is converted; no other field of the DTO is written.
        return object.getFixes();
    }
}
