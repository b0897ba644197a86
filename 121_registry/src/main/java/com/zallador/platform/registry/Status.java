package com.zallador.platform.registry;

import java.util.Set;

/**
 * The Status provides access to various status information of the registry.
 */
public interface Status {

    /**
     * Returns the list of changes between the registry and the containing asset(s)
     *
     * @return the list of changes
     */
    Set<String> getChanges();
}
