/*
 * Supplies JAXB contexts for JSON media, built for each requested class from a mapped JSON
 * configuration that carries the shared namespace map and marks chosen element names as arrays.
 */
package com.zallador.platform.management.remote.core.providers;

import com.zallador.platform.management.common.util.NamespacesMapper;
import com.zallador.platform.management.remote.json.JSONConfiguration;
import com.zallador.platform.management.remote.json.JSONJAXBContext;
import com.zallador.platform.management.util.LoggerFactory;

import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.ext.ContextResolver;
import javax.ws.rs.ext.Provider;
import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;

import org.slf4j.Logger;

/**
 * This provider is responsible for create the JAXBContext for JSON requests.
 *
 */
@Provider
@Produces(MediaType.APPLICATION_JSON)
public class JSONJAXBContextResolver implements ContextResolver<JAXBContext> {

    private static final Logger logger = LoggerFactory
                                                      .getSlf4jLogger(JSONJAXBContextResolver.class);

    /**
     * Creates JAXB Context using JSON format.
     * {@inheritDoc}
     */
    @Override
    public JAXBContext getContext(final Class<?> objectType) {
        // Stays null if context creation throws; the error is only logged, so the caller receives
        // null rather than an exception.
        JAXBContext context = null;
        try {
            // A new configuration and context are built on every call, and nothing is cached
            // between calls.
            JSONConfiguration.MappedBuilder mapped = JSONConfiguration.mapped();
            mapped.arrays("Property", "option", "kpi");
            JSONConfiguration build = mapped.xml2JsonNs(NamespacesMapper.getNamespacesMap()).build();
            context = new JSONJAXBContext(build, objectType);
        } catch (final JAXBException e) {
            logger.error("Cannot create JSONJAXBContext.", e);
        }
        return context;
    }
}
