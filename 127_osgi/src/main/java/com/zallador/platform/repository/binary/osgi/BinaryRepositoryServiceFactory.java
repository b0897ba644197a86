package com.zallador.platform.repository.binary.osgi;

import com.zallador.platform.repository.BinaryRepository;
import com.zallador.platform.repository.RepositoryException;

import java.util.Properties;

/**
 * A binary repository service factory.
 */
public interface BinaryRepositoryServiceFactory {

    /**
     * Returns a binary repository service instance.
     *
     * @param   name repository name
     * @return  binary repository instance, returns {@code null} if binary repository doesn't exist
     */
    BinaryRepository getInstance(String name);


    /**
     * Creates a binary repository instance.
     *
     * @param   binaryRepositoryConf binary repository configuration that defines the repository properties, repository type, etc.
     * @return  binary repository instance
     * @throws  IllegalArgumentException if the binary repository configuration is null
     * @throws  RepositoryException if the repository creation fails
     */
    BinaryRepository createInstance(Properties binaryRepositoryConf) throws RepositoryException;

    /**
     * Removes a binary repository instance.
     *
     * @param   name repository name
     * @return  {@code true} if binary repository is removed, {@code false} otherwise
     */
    boolean removeInstance(String name) throws RepositoryException;
}
