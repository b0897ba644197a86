package com.zallador.platform.repository.osgi;

import com.zallador.platform.repository.Repository;
import com.zallador.platform.repository.RepositoryException;

import java.util.Properties;

/**
 * An OSGi service factory for services of type {@link Repository}.
 *
 */
public interface RepositoryServiceFactory {

  /**
   * Get a {@link Repository} register in the OSGi framework. A repository instance is refer by a unique id.
   *
   * @param id
   *          The id of the repository
   * @return the repository with this <code>id</code> or <code>null</code> if no repository is found.
   */
  Repository getInstance(String id);

  /**
   * Create a new {@link Repository} instance in the OSGi framework.
   *
   * @param repositoryConf
   *          The configuration of the new repository
   * @return The new instance of the {@link Repository}
   *
   * @throws RepositoryException
   *           If anything went wrong during the instantiation of the repository
   */
  Repository createInstance(Properties repositoryConf) throws RepositoryException;

  /**
   * Remove a {@link Repository} from the container if it exists.
   *
   * @param id
   *          The id of the repository instance removed
   */
  boolean removeInstance(String id) throws RepositoryException;

}
