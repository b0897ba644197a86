package com.zallador.platform.management.remote.core.jersey.filter;

/**
 * Factory interface to generate correlation IDs.
 */
public interface CorrelationIdFactory {

    /**
     * Generates a new correlation ID.
     *
     * @return new correlation ID.
     */
    String generate();
}
