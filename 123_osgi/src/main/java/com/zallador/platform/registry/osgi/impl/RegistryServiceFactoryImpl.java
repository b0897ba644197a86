/*
 * Builds registries on demand and keeps track of the repositories, binary repositories and
 * registries already published as OSGi services. Dynamic references keep three name-keyed maps
 * current. createInstance looks in these maps, reuses an existing repository or binary repository,
 * and creates only a missing one through its service factory. It then writes the repository
 * objects, name filters, a fixed service.pid and a component-factory target into a copy of the
 * registry configuration and passes it to the service instance factory. If the registry step
 * fails, only the repositories created during that call are removed before the error is rethrown.
 */
package com.zallador.platform.registry.osgi.impl;

import com.zallador.platform.g11n.Resources;
import com.zallador.platform.lar.instance.factory.ServiceInstanceFactory;
import com.zallador.platform.lar.instance.factory.ServiceInstanceFactoryException;
import com.zallador.platform.registry.Registry;
import com.zallador.platform.registry.RegistryException;
import com.zallador.platform.registry.osgi.RegistryServiceFactory;
import com.zallador.platform.repository.BinaryRepository;
import com.zallador.platform.repository.Repository;
import com.zallador.platform.repository.RepositoryException;
import com.zallador.platform.repository.binary.osgi.BinaryRepositoryServiceFactory;
import com.zallador.platform.repository.osgi.RepositoryServiceFactory;
import com.zallador.platform.slf4j.LoggerFactory;

import java.lang.reflect.InvocationTargetException;
import java.util.Map;
import java.util.Objects;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Reference;
import org.osgi.service.component.annotations.ReferenceCardinality;
import org.osgi.service.component.annotations.ReferencePolicy;
import org.slf4j.Logger;

/**
 * Manage registry reference by name and factory registry with a specific repository. When the registry is registered in the
 * registry manager, it will be available for clients.
 *
 */
@SuppressWarnings({"rawtypes", "unchecked"})
@Component(service = RegistryServiceFactory.class, immediate = true)
public class RegistryServiceFactoryImpl implements RegistryServiceFactory {

    private static final Logger LOG = LoggerFactory.getLogger(RegistryServiceFactoryImpl.class);

    // Repositories bound through addRepository, keyed by their own name; initRepository looks here
    // before deciding to create one.
    private final ConcurrentHashMap<String, Repository> repositories = new ConcurrentHashMap<>();

    // Registries keyed by their "name" service property rather than by anything read from the
    // registry object; getInstance reads only this map.
    private final ConcurrentHashMap<String, Registry> registries = new ConcurrentHashMap<>();

    // Binary repositories keyed by name, consulted by initBinaryRepository the same way
    // repositories are.
    private final ConcurrentHashMap<String, BinaryRepository> binaryRepositories = new ConcurrentHashMap<>();

    // These three are static mandatory references, so the component runtime binds them before
    // createInstance or removeInstance can be called.
    private ServiceInstanceFactory serviceInstanceFactory;
    private RepositoryServiceFactory repositoryServiceFactory;
    private BinaryRepositoryServiceFactory binaryRepositoryServiceFactory;

    // Dynamic and multiple, so this runs for every Repository service that appears while the
    // component is active; a later service with the same name replaces the stored entry.
    @Reference(policy = ReferencePolicy.DYNAMIC, cardinality = ReferenceCardinality.MULTIPLE)
    public void addRepository(Repository repository) {
        repositories.put(repository.getName(), repository);
    }

    // Drops whatever entry is stored under this repository's name.
    public void removeRepository(Repository repository) {
        repositories.remove(repository.getName());
    }

    @Reference(policy = ReferencePolicy.DYNAMIC, cardinality = ReferenceCardinality.MULTIPLE)
    public void addRegistry(Registry<?> registry, Map<String, Object> props) {
        // The key comes from the service properties; ConcurrentHashMap rejects a null key, so a
        // registry published without a "name" property makes this bind throw NullPointerException.
        registries.put((String)props.get("name"), registry);
    }

    public void removeRegistry(Registry<?> registry, Map<String, Object> props) {
        // Two-argument remove deletes the entry only while it still maps to this exact registry,
        // so a newer registry bound under the same name outlives the older one's unbind; in that
        // case only a warning is logged.
        if(!registries.remove(props.get("name"), registry)) {
            LOG.warn(Messages.WARN_FAILED_TO_REMOVE_REGISTRY, registry, props.get("name"));
        }
    }

    @Reference(policy = ReferencePolicy.DYNAMIC, cardinality = ReferenceCardinality.MULTIPLE)
    public void addBinaryRepository(BinaryRepository repository) {
        // Keyed by name like the plain repositories; a later binary repository with the same name
        // replaces the entry.
        binaryRepositories.put(repository.getName(), repository);
    }

    public void removeBinaryRepository(BinaryRepository repository) {
        binaryRepositories.remove(repository.getName());
    }

    @Reference
    public void setServiceInstanceFactory(ServiceInstanceFactory serviceInstanceFactory) {
        this.serviceInstanceFactory = serviceInstanceFactory;
    }

    @Reference
    public void setRepositoryServiceFactory(RepositoryServiceFactory repositoryServiceFactory) {
        this.repositoryServiceFactory = repositoryServiceFactory;
    }

    @Reference
    public void setBinaryRepositoryServiceFactory(BinaryRepositoryServiceFactory binaryRepositoryServiceFactory) {
        this.binaryRepositoryServiceFactory = binaryRepositoryServiceFactory;
    }

    @Override
    public <R> Registry<R> getInstance(String name) {
        // Answers only from the tracked map, so a registry returned by createInstance appears here
        // only after it has been bound through addRegistry; unknown names give null.
        return registries.get(name);
    }

    @Override
    public boolean removeInstance(String name) throws RegistryException {
        // Gives "(service.factoryPid=com.zallador.registry.pid)", which selects instances made
        // under the same pid that createInstance writes into registryConf.
        String registryLifecycleManagerFilter =
                String.format("(%s=%s)", "service.factoryPid", "com.zallador.registry.pid");
        try {
            // Its checked exception is rewrapped as a RegistryException that keeps the message and
            // the underlying cause but drops the wrapper itself.
            return serviceInstanceFactory.removeInstance(Registry.class, name, registryLifecycleManagerFilter);
        } catch (ServiceInstanceFactoryException e) {
            throw new RegistryException(e.getMessage(), e.getCause());
        }
    }

    @Override
    public <R> Registry<R> createInstance(Class<R> assetType, Properties registryConf, Properties repositoryConf)
        throws RegistryException,
                RepositoryException {
        // Passing null is allowed because copy turns it into an empty Properties, which makes
        // createInstance skip binary repository handling.
        return createInstance(assetType, registryConf, repositoryConf, null);
    }

    @Override
    public <R> Registry<R> createInstance(Class<R> assetType, Properties registryConf, Properties repoConf, Properties binaryRepoConf)
        throws RegistryException,
                RepositoryException {
        Objects.requireNonNull(assetType, "Asset type must not be null");
        Objects.requireNonNull(registryConf, "Registry configuration must not be null");
        Objects.requireNonNull(repoConf, "Repository configuration must not be null");

        // The copies keep the keys added below out of the caller's Properties; they are shallow,
        // so the values themselves are shared.
        registryConf = copy(registryConf);
        repoConf = copy(repoConf);
        binaryRepoConf = copy(binaryRepoConf);
        // This pid is the configurationPid of RegistryServiceLifecycleManager. The target entry is
        // keyed by the reference name "registry.factory", the name of that manager's
        // component-factory reference, and holds a filter built from the asset type's class name,
        // e.g. "(component.name=com.example.Foo)".
        registryConf.put("service.pid", "com.zallador.registry.pid");
        registryConf.put(ServiceInstanceFactory.toTargetKey("registry.factory"),
            "(component.name=" + assetType.getName() + ")");
        // The main repository is resolved first because initRepository may already supply the
        // binary repository instance when the main repository doubles as one.
        boolean repoCreated = initRepository("repository", repoConf, registryConf);
        boolean binRepoCreated = false;
        // Binary handling runs only with a non-empty binary configuration and no binary instance
        // already set. Example: registryConf carries a "binary.repository" target of
        // "(name=main)", repoConf names "main", and that repository is a BinaryRepository;
        // initRepository stores it as the binary instance, so this branch is skipped even though
        // binaryRepoConf is given.
        if(!binaryRepoConf.isEmpty() &&
           registryConf.get(ServiceInstanceFactory.toInstanceKey("binary.repository")) == null) {
            try {
                binRepoCreated = initBinaryRepository("binary.repository", binaryRepoConf, registryConf);
            } catch(RepositoryException e) {
                // The main repository is rolled back only if this call created it, so a repository
                // that existed before is left in place.
                if(repoCreated) {
                    destroyRepository(repoConf);
                }
                throw e;
            }
        }
        try {
            return serviceInstanceFactory.createInstance(Registry.class, assetType.getName(), registryConf);
        } catch (ServiceInstanceFactoryException e) {
                String errorMessage = e.getMessage();
            LOG.debug(errorMessage, e);

            /*
             * If the registry cannot be created, the repositories created for it have to be removed again.
             */
            if(repoCreated) {
                destroyRepository(repoConf);
            }
            // The binary repository is removed by the name in its configuration, which
            // initBinaryRepository has already checked is present.
            if(binRepoCreated) {
                binaryRepositoryServiceFactory.removeInstance(binaryRepoConf.getProperty("name"));
            }

            // The instance factory may wrap the real failure in an InvocationTargetException.
            // Unwrapping it lets a RepositoryException or RegistryException raised during
            // construction reach the caller with its own type; any other cause is wrapped in a
            // RegistryException carrying the factory's message.
            Throwable cause = e.getCause();
            if(cause instanceof InvocationTargetException) {
                cause = ((InvocationTargetException)cause).getTargetException();
            }
            if(cause instanceof RepositoryException) {
                throw (RepositoryException) cause;
            } else if(cause instanceof RegistryException) {
                throw (RegistryException) cause;
            }
            throw new RegistryException(errorMessage, cause);
        }
    }

    // Creates the named repository through repositoryServiceFactory only when no bound repository
    // has that name, and returns true only in that case; the caller's rollback depends on this. A
    // missing "name" always fails, while a blank or missing "type" fails only when a new
    // repository must be created, because an existing one is reused as it is.
    private boolean initRepository(String repoReference, Properties repoConf, Properties registryConf) {
        final String repoName = repoConf.getProperty("name");
        if (repoName == null) {
            LOG.error(Resources.getMessage(Messages.class.getClassLoader(),
                    Messages.ERROR_MISSING_PROPERTY_IN_REPOSITORY_CONFIGURATION, new Object[]{"name"}));
            throw new RepositoryException("Repository name not found");
        }
        Repository repo = repositories.get(repoName);
        boolean created = false;
        if (repo == null) {
            LOG.debug(String.format("Repository '%s' not found", repoName));
            final String repoType = repoConf.getProperty("type");
            if (repoType == null || repoType.trim().isEmpty()) {
                throw new RepositoryException(
                    String.format("Cannot create repository '%s', repository '%s' property is missing or empty.",
                        repoName, "type"));
            }
            repo = repositoryServiceFactory.createInstance(repoConf);
            created = true;
        }
        // Both the instance and a name filter are stored under the reference name, e.g.
        // "repository" mapped to the object and its target mapped to "(name=main)".
        registryConf.put(ServiceInstanceFactory.toInstanceKey(repoReference), repo);
        registryConf.put(ServiceInstanceFactory.toTargetKey(repoReference),
            String.format("(%s=%s)", "name", repoName));

        String binaryRepoName = registryConf.getProperty(ServiceInstanceFactory.toTargetKey("binary.repository"));
        if (binaryRepoName != null) {
            // expected binary repository's name has filter syntax, hence it has to be cleaned to match the actual repository's name
            binaryRepoName = ServiceInstanceFactory.fromTargetValue(binaryRepoName);
            if (repoName.equals(binaryRepoName) && repo instanceof BinaryRepository) {
                // if the repository implements binary repository, the binary repository instance is also provided to the registry
                registryConf.put(ServiceInstanceFactory.toInstanceKey("binary.repository"), repo);
            }
        }
        return created;
    }

    // Works like initRepository for binary repositories, without the shared-instance check, and
    // returns true only when it created the repository.
    private boolean initBinaryRepository(String binaryRepoReference, Properties binaryRepoConf, Properties registryConf) {
        final String binaryRepoName = binaryRepoConf.getProperty("name");
        if (binaryRepoName == null) {
            LOG.error(Resources.getMessage(Messages.class.getClassLoader(),
                    Messages.ERROR_MISSING_PROPERTY_IN_BINARY_REPOSITORY_CONFIGURATION, new Object[]{"name"}));
            throw new RepositoryException("Binary repository name not found");
        }
        BinaryRepository repo = binaryRepositories.get(binaryRepoName);
        boolean created = false;
        if (repo == null) {
            LOG.debug(String.format("Binary repository '%s' not found", binaryRepoName));
            final String repoType = binaryRepoConf.getProperty("type");
            if (repoType == null || repoType.trim().isEmpty()) {
                throw new RepositoryException(
                    String.format("Cannot create binary repository '%s', binary repository '%s' property is missing or empty.",
                            binaryRepoName, "type"));
            }
            repo = binaryRepositoryServiceFactory.createInstance(binaryRepoConf);
            created = true;
        }
        registryConf.put(ServiceInstanceFactory.toInstanceKey(binaryRepoReference), repo);
        registryConf.put(ServiceInstanceFactory.toTargetKey(binaryRepoReference),
                String.format("(%s=%s)", "name", binaryRepoName));
        return created;
    }

    // Removes by configured name and does nothing when the name is absent; createInstance reaches
    // this only after initRepository has confirmed a name.
    private void destroyRepository(Properties repoConf) {
        final String repoName = repoConf.getProperty("name");
        if(repoName != null) {
            repositoryServiceFactory.removeInstance(repoName);
        }
    }

    // Never returns null: a null input yields an empty Properties, which createInstance relies on
    // for its isEmpty check.
    private static Properties copy(Properties props) {
        Properties copy = new Properties();
        if(props != null) {
            copy.putAll(props);
        }
        return copy;
    }
}
