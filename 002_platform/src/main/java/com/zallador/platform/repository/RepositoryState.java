package com.zallador.platform.repository;

import java.io.Serializable;

/**
 * Must be Serializable because RepositoryUtils writes states to a file with Java serialization and
 * reads them back.
 */
public interface RepositoryState extends Serializable {

    /**
     * Get the repository state identifier.
     *
     * @return the repository state identifier
     */
    String getId();

}
