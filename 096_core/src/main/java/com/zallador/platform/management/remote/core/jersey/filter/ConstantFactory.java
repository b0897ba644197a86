package com.zallador.platform.management.remote.core.jersey.filter;

/**
 * A correlation id factory generating a constant value.
 */
public class ConstantFactory implements CorrelationIdFactory {

    /**
     * Constant request ID for SPM requests.
     */
    private static final String CONSTANT_ID = "00000";

    /**
     * Every request gets the same id, so ids are not unique.
     */
    @Override public String generate() {
        return CONSTANT_ID;
    }
}
