/*
 * Creates, looks up and removes Repository services by delegating to a ServiceInstanceFactory.
 * createInstance copies the given configuration and derives a factory name and service PID from
 * its 'type' property. It then asks the instance factory for a new Repository, and when that fails
 * it rethrows a RepositoryException found in the cause. removeInstance delegates removal with a
 * filter limited to git and local-folder factory PIDs. A dynamic, multiple reference keeps a
 * name-to-repository map current as Repository services come and go, and getInstance reads from
 * that map.
 */
package com.zallador.platform.repository.osgi.impl;

import com.zallador.platform.lar.instance.factory.ServiceInstanceFactory;
import com.zallador.platform.lar.instance.factory.ServiceInstanceFactoryException;
import com.zallador.platform.repository.Repository;
import com.zallador.platform.repository.RepositoryException;
import com.zallador.platform.repository.osgi.RepositoryServiceFactory;

import java.lang.reflect.InvocationTargetException;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Reference;
import org.osgi.service.component.annotations.ReferenceCardinality;
import org.osgi.service.component.annotations.ReferencePolicy;

/**
 * immediate = true activates the component as soon as its references are satisfied instead of on
 * first use.
 */
@Component(service = RepositoryServiceFactory.class, immediate = true)
public class RepositoryServiceFactoryImpl implements RepositoryServiceFactory {


  /**
   * Together with the git prefix below, limits removeInstance to these two repository kinds.
   */
  private static final String LOCAL_REPO_SERVICE_FACTORY_PID_FILTER = "com.zallador.repository.localfolder.*";

  private static final String GIT_REPO_SERVICE_FACTORY_PID_FILTER = "com.zallador.repository.git.*";

  private ServiceInstanceFactory serviceInstanceFactory;
  /**
   * Keyed by the 'name' service property; written by addRepository and removeRepository while
   * getInstance may read at the same time.
   */
  private final ConcurrentHashMap<String, Repository> repositories = new ConcurrentHashMap<>();

  @Override
  public Repository getInstance(String id) {
    // Returns null for an unknown id; a null id makes ConcurrentHashMap throw
    // NullPointerException.
    return repositories.get(id);
  }

  @Override
  public Repository createInstance(Properties repositoryConf) throws RepositoryException {

    if (repositoryConf == null) {
      throw new IllegalArgumentException("Repository configuration must not be null");
    }

    // Working on a copy keeps the caller's Properties unchanged when service.pid is added below.
    Properties repositoryConfCopy = new Properties();
    repositoryConfCopy.putAll(repositoryConf);

    String repoType = repositoryConfCopy.getProperty("type");
    // The name is read only for the error message and is not checked here.
    String repoName = repositoryConfCopy.getProperty("name");

    if (repoType == null || repoType.trim().length() == 0) {
      throw new RepositoryException(String.format("Cannot create repository '%s', repository '%s' property is missing or empty.", repoName, "type"));
    }

    // For type "git" the factory name is "git.factory" and the pid is
    // "com.zallador.repository.git.pid".
    String repoFactoryType = getRepositoryFactoryName(repoType);
    // For type "localfolder" the factory name is "localfolder.factory" and service.pid becomes
    // "com.zallador.repository.localfolder.pid".
    repositoryConfCopy.put("service.pid", computeRepositoryPid(repoType));

    try {
      return serviceInstanceFactory.createInstance(Repository.class, repoFactoryType, repositoryConfCopy);
    } catch (ServiceInstanceFactoryException e) {
      String errorMessage = e.getMessage();
      Throwable cause = e.getCause();
      // A cause wrapped in InvocationTargetException is unwrapped one level to reach the exception
      // it carries.
      if (cause instanceof InvocationTargetException) {
        cause = ((InvocationTargetException) cause).getTargetException();
      }

      // A RepositoryException cause is rethrown unchanged so callers keep its message; any other
      // failure is wrapped with the factory exception's message and that exception as cause.
      if (cause instanceof RepositoryException) {
        throw (RepositoryException) cause;
      }
      throw new RepositoryException(errorMessage, e);
    }
  }

  @Override
  public boolean removeInstance(String id) throws RepositoryException {
    // This yields
    // "(|(service.factoryPid=com.zallador.repository.git.*)(service.factoryPid=com.zallador.repository.localfolder.*))",
    // where "*" matches any factory PID with that prefix.
    String repoLifecycleManagerFilter = String.format(
      "(|(%s=%s)(%s=%s))",
      "service.factoryPid", GIT_REPO_SERVICE_FACTORY_PID_FILTER,
      "service.factoryPid", LOCAL_REPO_SERVICE_FACTORY_PID_FILTER);
    try {
      // The boolean is whatever the instance factory reports; its ServiceInstanceFactoryException
      // is wrapped as RepositoryException.
      return serviceInstanceFactory.removeInstance(Repository.class, id, repoLifecycleManagerFilter);
    } catch (ServiceInstanceFactoryException e) {
      throw new RepositoryException(e);
    }
  }

  private static String getRepositoryFactoryName(String repoType) {
    return repoType + ".factory";
  }

  private static String computeRepositoryPid(String repoType) {
    return "com.zallador.repository." + repoType + ".pid";
  }

  @org.osgi.service.component.annotations.Reference
  public void setServiceInstanceFactory(ServiceInstanceFactory serviceInstanceFactory) {
    this.serviceInstanceFactory = serviceInstanceFactory;
  }

  @org.osgi.service.component.annotations.Reference(
      name = "repository",
      policy = ReferencePolicy.DYNAMIC,
      cardinality = ReferenceCardinality.MULTIPLE)
  public void addRepository(Repository repository, Map<String, Object> props) {
    // A second Repository with the same name replaces the earlier entry; a missing 'name' gives a
    // null key, which ConcurrentHashMap rejects with NullPointerException.
    repositories.put((String) props.get("name"), repository);
  }

  /**
   * Called when a Repository service goes away; a newer service registered under the same name
   * keeps its entry.
   */
  public void removeRepository(Repository repository, Map<String, Object> props) {
    // Removes the entry under this name only while it still maps to this repository object.
    repositories.remove(props.get("name"), repository);
  }
}
