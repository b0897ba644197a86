package com.zallador.platform.jaxrs;

import org.glassfish.jersey.server.ResourceConfig;

/**
 * This service is used internally to register a Jersey application in the HTTP handler.
 */
public interface JaxrsFrontend {

    /**
     * Register the specified application to the HTTP handler.
     *
     * @param base the root URL for the application.
     * @param config the Jersery {@link ResourceConfig}
     */
    void publish(String base, ResourceConfig config);

    /**
     * Reload the specified application. This method may be used in cases of crash or core component
     * failure. The HTTP handler should reload the application from scratch. Re-registration should
     * effectively replace the old token.
     *
     * @param base the root URL for the application.
     * @param config the Jersery {@link ResourceConfig}
     */
    void reload(String base, ResourceConfig config);

    /**
     * Un-register the specified application listening on <code>base</code>. This method completely
     * removes the application from the HTTP handler. Once being unpublished, the application must
     * not react to any further requests.
     *
     * @param base the root URL for the application.
     */
    void unpublish(String base);
}
