package com.zallador.platform.catalina.jndi.registry;

import java.util.Map;

/**
 * Reacts on resources to bind and unbind them
 *
 */
public interface ResourceListener {

    /**
     * Gets one resource as a string map; unbind receives the matching map.
     */
    void bind(Map<String, String> resource);

    void unbind(Map<String, String> resource);
}
