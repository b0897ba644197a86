/*
 * Creates, looks up and removes binary repositories through a shared ServiceInstanceFactory, and
 * tracks every registered BinaryRepository service by its name property. createInstance copies the
 * configuration, derives a factory type and a pid from the "type" property, and hands creation to
 * the instance factory. removeInstance also delegates, limited to Maven and Artifactory factory
 * configurations. The name map is filled only by the dynamic reference callbacks, so a created
 * repository becomes visible to getInstance once it is registered as a service.
 */
package com.zallador.platform.repository.binary.osgi.impl;

import com.zallador.platform.lar.instance.factory.ServiceInstanceFactory;
import com.zallador.platform.lar.instance.factory.ServiceInstanceFactoryException;
import com.zallador.platform.repository.BinaryRepository;
import com.zallador.platform.repository.RepositoryException;
import com.zallador.platform.repository.binary.osgi.BinaryRepositoryServiceFactory;

import java.lang.reflect.InvocationTargetException;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

import org.osgi.service.cm.ConfigurationAdmin;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Reference;
import org.osgi.service.component.annotations.ReferenceCardinality;
import org.osgi.service.component.annotations.ReferencePolicy;
import org.osgi.service.component.annotations.ReferencePolicyOption;

/**
 * Default implementation of {@link BinaryRepositoryServiceFactory}.
 */
@Component(
        service = BinaryRepositoryServiceFactory.class,
        immediate = true)
public class BinaryRepositoryServiceFactoryImpl implements BinaryRepositoryServiceFactory {

    private ServiceInstanceFactory serviceInstanceFactory;
    /**
     * Keyed by each service's "name" property, and written only by addBinaryRepository and
     * removeBinaryRepository. ConcurrentHashMap lets the callbacks run while getInstance reads.
     */
    private final ConcurrentHashMap<String, BinaryRepository> binaryRepositories = new ConcurrentHashMap<>();

    private static final String MAVEN_REPO_SERVICE_FACTORY_PID_FILTER = "com.zallador.repository.maven.*";
    private static final String ARTIFACTORY_REPO_SERVICE_FACTORY_PID_FILTER = "com.zallador.repository.artifactory.*";

    /** {@inheritDoc} */
    @Override
    public BinaryRepository getInstance(String name) {
        // ConcurrentHashMap rejects null keys, so a null name throws NullPointerException rather
        // than returning null.
        return binaryRepositories.get(name);
    }

    @Override
    public BinaryRepository createInstance(Properties binaryRepositoryConf) throws RepositoryException {
        if(binaryRepositoryConf == null)
        {
            throw new IllegalArgumentException("Binary Repository configuration must not be null");
        }

        final Properties binaryRepositoryConfCopy = new Properties();
        // copy so the caller's configuration is left unchanged
        binaryRepositoryConfCopy.putAll(binaryRepositoryConf);

        final String repoType = binaryRepositoryConfCopy.getProperty("type");
        final String repoName = binaryRepositoryConfCopy.getProperty("name");
        // Blank types such as "  " are rejected too. The message reads "null" when the name
        // property is also absent.
        if (repoType == null || repoType.trim().length() == 0) {
            throw new RepositoryException(String.format("Cannot create binary repository '%s', binary repository '%s' property is missing or empty.", repoName, "type"));
        }
        // For example, type "maven" gives factory type "maven.factory".
        final String repoFactoryType = getRepositoryFactoryName(repoType);

        // The pid depends only on the type, so every repository of one type gets the same pid,
        // e.g. "maven" gives "com.zallador.repository.maven.pid".
        binaryRepositoryConfCopy.put("service.pid", computeRepositoryPid(repoType));

        try {
            // The copy, which now holds service.pid, is what reaches the instance factory.
            return serviceInstanceFactory.createInstance(BinaryRepository.class, repoFactoryType, binaryRepositoryConfCopy);
        } catch (ServiceInstanceFactoryException e) {
            final String errorMessage = e.getMessage();
            // Reflective creation can wrap the real failure, as in ServiceInstanceFactoryException
            // → InvocationTargetException → RepositoryException. Unwrapping one level lets the
            // original RepositoryException reach the caller unchanged.
            Throwable cause = e.getCause();
            // unwrap invocation target exception
            if (cause instanceof InvocationTargetException) {
                cause = ((InvocationTargetException) cause).getTargetException();
            }
            if (cause instanceof RepositoryException) {
                throw (RepositoryException) cause;
            } else {
                // Any other cause, including none, is wrapped with the factory exception's message
                // and the exception itself as cause.
                throw new RepositoryException(errorMessage, e);
            }
        }
    }

    /** {@inheritDoc} */

    @Override
    public boolean removeInstance(String name) throws RepositoryException {
        // Matches only Maven and Artifactory factory configurations, e.g.
        // "(|(service.factoryPid=com.zallador.repository.maven.*)(service.factoryPid=com.zallador.repository.artifactory.*))".
        String binaryRepoLifecycleManagerFilter = String.format("(|(%s=%s)(%s=%s))",
                ConfigurationAdmin.SERVICE_FACTORYPID,
                MAVEN_REPO_SERVICE_FACTORY_PID_FILTER,
                ConfigurationAdmin.SERVICE_FACTORYPID,
                ARTIFACTORY_REPO_SERVICE_FACTORY_PID_FILTER
        );
        try {
            // The result comes straight from the instance factory. The name map is not touched
            // here, because it changes when the repository service unregisters.
            return serviceInstanceFactory.removeInstance(BinaryRepository.class, name, binaryRepoLifecycleManagerFilter);
        } catch (ServiceInstanceFactoryException e) {
            throw new RepositoryException(e);
        }
    }

    /**
     * With the default static, mandatory reference, this is set before the component activates, so
     * the other methods can use the field without a null check.
     */
    @Reference
    public void setServiceInstanceFactory(ServiceInstanceFactory serviceInstanceFactory) {
        this.serviceInstanceFactory = serviceInstanceFactory;
    }

    /**
     * Registers a {@link BinaryRepository} under its {@code name} service property.
     */
    @Reference(name = "binary.repository", policy = ReferencePolicy.DYNAMIC, cardinality = ReferenceCardinality.MULTIPLE, policyOption = ReferencePolicyOption.GREEDY)
    public void addBinaryRepository(BinaryRepository binaryRepository, Map<String, Object> props) {
        // A later service with the same name overwrites the earlier entry. ConcurrentHashMap
        // throws NullPointerException if the name property is missing.
        binaryRepositories.put((String) props.get("name"), binaryRepository);
    }

    /**
     * Unregisters a {@link BinaryRepository} by its {@code name} service property.
     */
    public void removeBinaryRepository(BinaryRepository binaryRepository, Map<String, Object> props) {
        // The two-argument remove deletes the entry only while it still maps to this instance, so
        // a newer repository registered under the same name stays.
        binaryRepositories.remove(props.get("name"), binaryRepository);
    }

    private static String getRepositoryFactoryName(String repoType) {
        return repoType + ".factory";
    }

    private static String computeRepositoryPid(String repoType) {
        return "com.zallador.repository." + repoType + ".pid";
    }
}
