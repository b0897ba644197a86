/*
 * Manages one registry component for each configuration under the pid com.zallador.registry.pid,
 * which the component runtime requires before it activates this component. Once the mandatory
 * repository, the optional binary repository and the component factory are bound, activate checks
 * whether a Registry service with the configured name already exists. If none exists, it copies
 * the configuration, adds the repository instances under their reference names, creates the
 * registry through the component factory and keeps the returned instance. bindInstance lets a
 * caller supply that instance instead, and disposeInstance or deactivate disposes the kept
 * instance.
 */
package com.zallador.platform.registry.osgi.impl;

import com.zallador.platform.lar.instance.factory.ServiceInstanceFactory;
import com.zallador.platform.lar.instance.manager.ServiceLifecycleManager;
import com.zallador.platform.registry.Registry;
import com.zallador.platform.repository.BinaryRepository;
import com.zallador.platform.repository.Repository;
import com.zallador.platform.slf4j.LoggerFactory;

import java.util.Collection;
import java.util.Dictionary;
import java.util.Hashtable;
import java.util.Map;

import org.osgi.framework.InvalidSyntaxException;
import org.osgi.framework.ServiceReference;
import org.osgi.service.component.ComponentContext;
import org.osgi.service.component.ComponentFactory;
import org.osgi.service.component.ComponentInstance;
import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.ConfigurationPolicy;
import org.osgi.service.component.annotations.Deactivate;
import org.osgi.service.component.annotations.Reference;
import org.osgi.service.component.annotations.ReferenceCardinality;
import org.osgi.service.component.annotations.ReferencePolicy;
import org.osgi.service.component.annotations.ReferencePolicyOption;
import org.slf4j.Logger;

@Component(service = ServiceLifecycleManager.class, configurationPid = "com.zallador.registry.pid", configurationPolicy = ConfigurationPolicy.REQUIRE)
public class RegistryServiceLifecycleManager implements ServiceLifecycleManager {
    private static final Logger LOG = LoggerFactory.getLogger(RegistryServiceLifecycleManager.class);

    private ComponentFactory componentFactory;
    private ComponentInstance componentInstance;
    private String registryName;
    private Repository repository;
    private BinaryRepository binaryRepository;

    @Activate
    public void activate(ComponentContext ctx, Map<String, Object> config) {
        registryName = (String) config.get("name");

        // Throwing here makes the runtime fail activation, so no registry is created for a
        // configuration without a usable name.
        if (registryName == null || registryName.trim().isEmpty()) {
            throw new IllegalArgumentException(
                    String.format("Property '%s' identifying the registry name must not be null or empty",
                            "name"));
        }

        LOG.debug(
            "Activating bind component for registry '{}', repository '{}', binary repository '{}'",
            registryName, repository.getName(),
            binaryRepository != null ? binaryRepository.getName() : "none");
        try {
            // check if a registry instance with the provided name does not exist yet. If it does, there is nothing to do
            Collection<ServiceReference<Registry>> registryRef =
                    ctx.getBundleContext().getServiceReferences(Registry.class,
                            String.format("(%s=%s)", "name", registryName));
            // When a registry with this name already exists, componentInstance stays null, so
            // deactivate does not dispose a registry this manager did not create unless one is
            // later handed to bindInstance.
            if (registryRef != null && !registryRef.isEmpty()) {
                LOG.debug("Registry '{}' already exists, skipping creation.", registryName);
                return;
            }
        } catch (InvalidSyntaxException e) {
            // A filter that does not parse, for instance because the name contains LDAP filter
            // special characters, also ends activation without creating a registry.
            LOG.error(String.format(Messages.ERROR_FAILED_TO_CHECK_REGISTRY, registryName), e);
            return;
        }
        // Copied into a Hashtable because newInstance takes a Dictionary, which also leaves the
        // runtime's config map unmodified.
        final Map<String, Object> props = new Hashtable<String, Object>(config);

        // provide the repository instances to the registry component
        props.put(ServiceInstanceFactory.toInstanceKey("repository"), repository);
        if (binaryRepository != null) {
            props.put(ServiceInstanceFactory.toInstanceKey("binary.repository"), binaryRepository);
        }

        LOG.debug("Creating registry '{}'", registryName);
        // The instance is kept so that deactivate and disposeInstance can dispose it later.
        componentInstance = componentFactory.newInstance((Dictionary) props);        
    }

    @Override
    public String getComponentName() {
        return registryName;
    }
    
    @Override
    public void bindInstance(ComponentInstance component) {
        // Accepts the first instance offered when none is held, and treats the same instance
        // offered again as a no-op. A different one, e.g. B after activate created A, throws, and
        // A stays bound.
        if (componentInstance == null) {
            componentInstance = component;
        }

        if (componentInstance != component) {
            throw new IllegalStateException(
                String.format(
                    "Trying to change the old component instance '%s' with a new component instance '%s'."
                            + "The bind component will lose ownership of the original instance",
                    componentInstance, component));

        }
    }
    
    @Override
    public void disposeInstance() {        
        // Disposal needs an instance obtained from activate or bindInstance; otherwise this throws
        // IllegalStateException.
        if (componentInstance == null) {
            throw new IllegalStateException("Component instance is not bound.");
        }
        LOG.debug("Disposing registry '{}'", registryName);
        
        componentInstance.dispose();    
    }

    @Deactivate
    public void deactivate() {
        LOG.debug(
            "Deactivating bind component for registry '{}', repository '{}', binary repository '{}'",
            registryName, repository.getName(),
            binaryRepository != null ? binaryRepository.getName() : "none");
        
        // The guard lets a manager that skipped creation, or never received an instance,
        // deactivate without the exception disposeInstance would throw.
        if (componentInstance != null) {
            disposeInstance();
        }
    }

    /**
     * Dynamic, so a replacement factory is swapped in without deactivation, and activate uses
     * whichever factory is bound at that moment. The reference name matches the target key
     * RegistryServiceFactoryImpl puts in the registry configuration.
     */
    @Reference(name = "registry.factory", policy = ReferencePolicy.DYNAMIC)
    public void addComponentFactory(ComponentFactory componentFactory) {
        this.componentFactory = componentFactory;
    }

    /**
     * Mandatory static reference named "repository", matching the instance and target keys
     * RegistryServiceFactoryImpl sets. With the static policy, the runtime deactivates the
     * component before this reference is unbound.
     */
    @Reference(name = "repository")
    public void addRepository(Repository repository) {
        this.repository = repository;
    }

    public void removeRepository(Repository repository) {
        LOG.debug("Repository removed: " + repository + " name " + repository.getName());
        this.repository = null;
    }

    /**
     * Optional, so activation goes ahead without a binary repository, and activate then leaves out
     * its instance key; the greedy option lets the runtime reactivate the component to pick up a
     * binary repository that appears later.
     */
    @Reference(name = "binary.repository",
            cardinality = ReferenceCardinality.OPTIONAL,
            policyOption = ReferencePolicyOption.GREEDY)
    public void addBinaryRepository(BinaryRepository repository) {
        this.binaryRepository = repository;
    }

    public void removeBinaryRepository(BinaryRepository repository) {
        this.binaryRepository = null;
    }

    @Override
    public ComponentType getComponentType() {
        return ServiceLifecycleManager.ComponentType.REGISTRY;
    }
}
