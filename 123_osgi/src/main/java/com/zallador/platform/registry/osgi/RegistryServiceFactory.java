package com.zallador.platform.registry.osgi;

import com.zallador.platform.registry.Registry;
import com.zallador.platform.registry.RegistryException;
import com.zallador.platform.repository.RepositoryException;

import java.util.Properties;

/**
 * Service for instantiating and registering {@link Registry registries} in an
 * OSGi environment.
 *
 */
public interface RegistryServiceFactory {

    /**
     * Returns the registry registered with the provided name, or null if no OSGi service with the specified name has been found.
     *
     * @param name
     *                 The name of the registry
     * @return registry instance.
     */
    <R> Registry<R> getInstance(String name);

    /**
     * Removes the registry identified by the provided name.
     *
     * @param name
     *                Determines the name of the instance to remove
     * @return true if the instance associated with the name exists and has been removed from the registry service
     * @throws RegistryException
     *                               if registry cannot be removed
     */
    boolean removeInstance(String name) throws RegistryException;

    /**
     * Creates, registers and returns a registry for the provided asset type. If a repository with the name provided in the
     * configuration does not exist in the OSGi container it will instantiate and register
     * one as child instance of this registry
     *
     * @param assetType
     *                          Asset type
     * @param registryConf
     *                          Registry configuration
     * @param repositoryConf
     *                          Repository configuration
     * @return registry instance.
     * @throws NullPointerException
     *                                  if assetType, registryConf or repositoryConf is null
     * @throws RegistryException
     *                                  if registry cannot be instantiated
     * @throws RepositoryException
     *                                  if repository type not be instantiated
     */
    <R> Registry<R> createInstance(Class<R> assetType, Properties registryConf, Properties repositoryConf)
        throws RegistryException,
                RepositoryException;

    /**
     * Creates, registers and returns a registry for the provided asset type. If a repository with the name provided in the
     * configuration does not exist in the OSGi container, or a binary repository with the name provided in the
     * configuration is not null and does not exist in the OSGi container, it will instantiate and register
     * it as child instance of this registry
     *
     * @param assetType
     *                               Asset type
     * @param registryConf
     *                               Registry configuration
     * @param repositoryConf
     *                               Repository configuration
     * @param binaryRepositoryConf
     *                               Binary repository configuration. May be null or empty
     * @return registry instance.
     * @throws NullPointerException
     *                                  if assetType, registryConf or repositoryConf is null
     * @throws RegistryException
     *                                  if registry cannot be instantiated
     * @throws RepositoryException
     *                                  if repository type not be instantiated
     */
    <R> Registry<R> createInstance(Class<R> assetType, Properties registryConf, Properties repositoryConf, Properties binaryRepositoryConf) throws RegistryException, RepositoryException;
}
