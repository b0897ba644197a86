package com.zallador.platform.lar.instance.factory.spi;

import com.zallador.platform.g11n.Resources;
import com.zallador.platform.lar.instance.error.ComponentErrorsRegistry;
import com.zallador.platform.lar.instance.factory.ServiceInstanceFactory;
import com.zallador.platform.lar.instance.factory.ServiceInstanceFactoryException;
import com.zallador.platform.lar.instance.factory.util.Messages;
import com.zallador.platform.lar.instance.factory.util.ServiceInstanceFactoryUtil;
import com.zallador.platform.lar.instance.manager.ServiceLifecycleManager;
import com.zallador.platform.slf4j.LoggerFactory;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.Collection;
import java.util.Dictionary;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import org.osgi.framework.BundleContext;
import org.osgi.framework.Constants;
import org.osgi.framework.InvalidSyntaxException;
import org.osgi.framework.ServiceReference;
import org.osgi.service.cm.ConfigurationAdmin;
import org.osgi.service.component.ComponentException;
import org.osgi.service.component.ComponentFactory;
import org.osgi.service.component.ComponentInstance;
import org.slf4j.Logger;

/**
 * An abstract base implementation of a {@link ServiceInstanceFactory}. The
 * implementation comes with the necessary tooling to process component
 * lifecycle events, see {@link ServiceLifecycleManager}.
 * <p/>
 * A {@link ComponentException} is thrown by a {@link ComponentFactory} when a
 * component instance cannot be created, for example if its activate method
 * fails. The {@link ComponentErrorsRegistry} is checked in such cases for an
 * error registered for the failed component instance.
 * <p/>
 * Storing, deleting and filtering the component configuration is left to the
 * concrete implementation of this class.
 *
 * @see ServiceLifecycleManager
 * @see ComponentErrorsRegistry
 * @see ComponentException
 *
 */
public abstract class AbstractServiceInstanceFactory implements
	ServiceInstanceFactory {

    private static final Logger LOG = LoggerFactory
	    .getLogger(AbstractServiceInstanceFactory.class);

    // Timeout (in ms) for binding a component service reference.
    protected static final long SERVICE_REFERENCE_BIND_TIMEOUT_MS = 10000;

    // Timeout (in ms) for unregistering component services.
    protected static final long COMPONENT_SERVICE_UNREGISTER_TIMEOUT_MS = 10000;

    // Component instances waiting to be bound to their
    // ServiceLifecycleManager, keyed by component instance id.
    protected final ConcurrentHashMap<String, ComponentInstance> componentInstanceMap = new ConcurrentHashMap<>();

    // Map of known (registered) component factories, keyed by component name.
    protected final Map<String, ComponentFactory> componentFactories = new ConcurrentHashMap<>();

    // OSGi configuration admin service.
    protected ConfigurationAdmin configurationAdmin;

    // The bundle context is used to locate component services and to check
    // if a component service is available.
    protected BundleContext bundleContext;

    // Used to look up errors registered for component instances that could
    // not be created using the component factories.
    protected ComponentErrorsRegistry componentErrorsRegistry;

    /**
     * Return a new instance of the specified type created from the
     * {@code componentName} factory component. The {@link ComponentFactory}
     * for the specified component is retrieved from a {@link Map} with all
     * registered component factories and is used to instantiate the
     * requested component. After successful creation, the component
     * configuration is stored.
     *
     * @param componentType
     *            the type of the component instance that should be created.
     *            This is typically the service interface of the component.
     * @param componentName
     *            the name of the component factory. This is the component
     *            property <em>component.name</em>.
     * @param conf
     *            the component configuration. It holds the instance name
     *            (<em>name</em>) and the service PID (<em>service.pid</em>).
     * @return an instantiated component object of the specified type.
     * @throws ServiceInstanceFactoryException
     *             if the component could not be created, a component with
     *             the same name already exists, the component factory has
     *             not been found or the configuration could not be stored.
     * @throws IllegalArgumentException
     *             if the configuration is null or the instance name is not
     *             accepted.
     */
    public <T> T createInstance(Class<T> componentType, String componentName,
	    Properties conf) throws ServiceInstanceFactoryException {
	// This check must come before the Hashtable copy, which cannot be built from null.
	if (conf == null) {
	    throw new IllegalArgumentException(
		    "The component configuration must not be null");
	}

	// The copy lets the PID override and the ".instance" removal below work without touching the
	// caller's Properties.
	Map<String, Object> configuration = new Hashtable<>((Map) conf);

	String instanceName = conf.getProperty("name");
	String servicePid = conf.getProperty(Constants.SERVICE_PID);

	ServiceInstanceFactoryUtil.assertValidComponent(componentType,
		instanceName, componentName);

	/*
	 * Each component instance gets its own service PID.
	 */
	String instanceServicePid = servicePid + "-" + instanceName;
	// Only the copy is changed; the caller's Properties keep the original service.pid. Example:
	// service.pid "pool" and name "db1" give "pool-db1". An absent or non-String property reads as
	// null and ends up as the text "null" in the PID.
	configuration.put(Constants.SERVICE_PID, instanceServicePid);

	// check component name validity.
	if (ServiceInstanceFactoryUtil.containsIllegalCharacter(instanceName)) {
	    throw new IllegalArgumentException(
		    String.format(
			    "The instance name %s for component type %s contains illegal character",
			    instanceName, componentType.getName()));
	}

	// check if component already exists
	if (isComponentAvailable(componentType, instanceName)) {
	    throw new ServiceInstanceFactoryException(String.format(
		    "Component instance with type '%s' and name '%s' already exists",
		    componentType.getName(), instanceName));
	}

	// The factory must have been registered through addComponentFactories under exactly this
	// component.name.
	ComponentFactory componentFactory = componentFactories
		.get(componentName);
	if (componentFactory == null) {
	    throw new ServiceInstanceFactoryException(
		    String.format(
			    "Cannot create component '%s', no '%s' component factory found",
			    instanceName, componentName));
	}

	LOG.debug("Creating {} component '{}' with properties: {}",
		componentType.getSimpleName(), componentName, conf.entrySet()
			.stream()
			.map(e -> String.format("%s=%s", e.getKey(), e.getValue()))
			.collect(Collectors.joining(", ")));

	// Only the filtered map reaches the factory. The unfiltered configuration is what is later
	// passed to storeConfig.
	Map<String, Object> filteredConfiguration = filterConfiguration(configuration);

	ComponentInstance componentFactoryInstance;
	try {
	    // Under the hood, calls to newInstance will trigger calls to the
	    // activate method specified in
	    // the component annotation.
	    componentFactoryInstance = componentFactory
		    .newInstance((Dictionary) filteredConfiguration);
	} catch (ComponentException e) {
	    /*
	     * Activation failure is wrapped in an InvocationTargetException.
	     * Unwrap it if possible.
	     */
	    String errorMessage = Resources.getMessage(
		    Messages.class.getClassLoader(),
		    "OGILARE0032", new Object[] { instanceName });
	    LOG.debug(errorMessage, e);

	    // Errors are looked up under the per-instance PID built above, so a component must
	    // register its error under that key to have it reported here. A registered error takes
	    // precedence over the cause carried by the ComponentException, and the entry is not
	    // removed by this method.
	    Exception componentException = componentErrorsRegistry
		    .getException(instanceServicePid);
	    if (componentException != null) {
		throw new ServiceInstanceFactoryException(errorMessage,
			componentException);
	    }

	    // If the exception has no cause, the thrown exception also has a null cause.
	    Throwable cause = e.getCause();
	    if (cause instanceof InvocationTargetException) {
		cause = ((InvocationTargetException) cause).getTargetException();
	    }
	    throw new ServiceInstanceFactoryException(errorMessage, cause);
	}

	/*
	 * Remove all bundle instance information from the configuration if any.
	 * This is not needed and should not be stored
	 */
	Iterator<Map.Entry<String, Object>> iterator = configuration.entrySet()
		.iterator();
	// This runs after the factory call, so keys ending in ".instance" still pass through
	// filterConfiguration but are never handed to storeConfig.
	while (iterator.hasNext()) {
	    Map.Entry<String, Object> confEntry = iterator.next();
	    if (confEntry.getKey().endsWith(".instance")) {
		iterator.remove();
	    }
	}

	/*
	 * Component has been successfully activated. Updates the persisted
	 * configuration.
	 */
	try {
	    storeConfig(instanceName, componentFactoryInstance, configuration);
	} catch (Exception e) {
	    componentFactoryInstance.dispose();
	    throw new ServiceInstanceFactoryException(
		    String.format(
			    "Failed to store configuration for component '%s'",
			    instanceName), e);
	}

	@SuppressWarnings("unchecked")
	T instance = (T) componentFactoryInstance.getInstance();
	// A ComponentInstance returns null once it has been disposed. By this point the configuration
	// has already been stored.
	if (instance == null) {
	    LOG.error(Resources.getMessage(Messages.class.getClassLoader(),
		    "OGILARE0030", new Object[] { componentType,
		    componentName }));
	    throw new ServiceInstanceFactoryException(
		    "Component factory didn't return instance.");
	}
	return instance;
    }

    /**
     * Removes the service instance of the specified component type and name.
     * Every {@link ServiceLifecycleManager} matching the instance name and the
     * specified filter is asked to dispose its instance; if that fails, the
     * component instance is disposed directly when it is still known. The
     * component configuration is deleted afterwards.
     *
     * @param componentType
     *            the type of the service instance that should be destroyed.
     * @param instanceName
     *            the name of the instance of the service to unregister.
     * @param componentLifecycleManagerFilter
     *            the filter used to find the {@link ServiceLifecycleManager}
     *            for the specified instance. It must not be null or empty.
     * @return {@code false} if no {@link ServiceLifecycleManager} was found,
     *         otherwise the result of deleting the configuration.
     * @throws ServiceInstanceFactoryException
     *             if there is an error disposing the instance or deleting its
     *             configuration.
     * @throws IllegalArgumentException
     *             if the componentLifecycleManagerFilter is null or empty.
     */
    public boolean removeInstance(Class<?> componentType, String instanceName,
	    String componentLifecycleManagerFilter)
	    throws ServiceInstanceFactoryException {
	ServiceInstanceFactoryUtil.assertValidComponent(componentType,
		instanceName);

	if (componentLifecycleManagerFilter == null
		|| componentLifecycleManagerFilter.trim().isEmpty()) {
	    throw new IllegalArgumentException(
		    "The componentLifecycleManagerFilter must not be null");
	}

	try {
	    // The caller's filter must be a complete parenthesized LDAP expression. For example, name
	    // "db1" and filter "(type=pool)" give "(&(name=db1)(type=pool))". The instance name is
	    // inserted without escaping, and an InvalidSyntaxException is wrapped by the outer catch.
	    String lifecycleManagerFilter = String.format("(&(%s=%s)%s)",
		    "name", instanceName,
		    componentLifecycleManagerFilter);

	    // This typed lookup returns an empty collection, not null, when nothing matches.
	    Collection<ServiceReference<ServiceLifecycleManager>> serviceLifecycleManagerRefs = bundleContext
		    .getServiceReferences(ServiceLifecycleManager.class,
			    lifecycleManagerFilter);

	    if (serviceLifecycleManagerRefs.isEmpty()) {
		LOG.debug(
			"Cannot delete component of type '{}' with name '{}', no bind components found.",
			componentType.getName(), instanceName);
		return false;
	    }

	    for (ServiceReference<ServiceLifecycleManager> serviceReference : serviceLifecycleManagerRefs) {
		ServiceLifecycleManager serviceLifecycleManager = bundleContext
			.getService(serviceReference);
		// getService yields null if the service was unregistered after the references were
		// fetched.
		if (serviceLifecycleManager == null) {
		    LOG.error(
			    Resources.getMessage(
				    Messages.class.getClassLoader(),
				    "OGILARE0031",
				    new Object[] { ServiceLifecycleManager.class
					    .getSimpleName() }));
		    continue;
		}
		try {
		    // Only IllegalStateException triggers the direct-dispose fallback. Any other exception
		    // leaves the loop through the outer catch, so deleteConfig is then not called.
		    serviceLifecycleManager.disposeInstance();
		} catch (IllegalStateException e) {
		    /*
		     * Fall back to disposing the component instance directly
		     * if it is still known.
		     */
		    LOG.warn(Resources.getMessage(
			    Messages.class.getClassLoader(),
			    "OGILARW0005",
			    new Object[] { instanceName, e.getMessage() }), e);

		    // The id must be built the same way as in addBindComponent. There the manager's
		    // component name is used instead of instanceName, so the two have to match for the
		    // lookup to find the instance.
		    String serviceFactoryPid = (String) serviceReference
			    .getProperty("service.factoryPid");
		    String componentInstanceId = getComponentInstanceId(
			    serviceFactoryPid, instanceName);
		    // Removing before disposing means a given component instance is disposed at most once
		    // through this map.
		    ComponentInstance componentInstance = componentInstanceMap
			    .remove(componentInstanceId);

		    if (componentInstance != null) {
			LOG.debug(
				"Component instance '{}' found in component instance map, disposing it",
				componentInstanceId);
			componentInstance.dispose();
		    }
		} finally {
		    bundleContext.ungetService(serviceReference);
		}
	    }
	    // Configuration is deleted even when some managers could not be obtained and were skipped
	    // above.
	    return deleteConfig(serviceLifecycleManagerRefs, componentType,
		    instanceName);

	} catch (Exception e) {
	    throw new ServiceInstanceFactoryException(
		    String.format(
			    "Failed to delete component of type '%s' with name '%s'",
			    componentType.getName(), instanceName), e);
	}
    }

    /**
     * Stores the configuration of a newly created component instance.
     *
     * @param componentName
     *            the name of the component instance.
     * @param componentInstance
     *            the created component instance.
     * @param configuration
     *            the component's properties to be stored.
     * @throws IOException
     *             if the configuration could not be stored.
     * @throws ServiceInstanceFactoryException
     * @see #createInstance(Class, String, Properties)
     */
    protected abstract void storeConfig(String componentName,
	    ComponentInstance componentInstance,
	    Map<String, Object> configuration) throws IOException,
	    ServiceInstanceFactoryException;

    /**
     * Deletes the configuration of the specified component type and name.
     *
     * @param serviceLifecycleManagerRefs
     * @param componentType
     * @param instanceName
     * @return true if the delete operation is successful
     * @throws Exception
     */
    protected abstract boolean deleteConfig(
	    Collection<ServiceReference<ServiceLifecycleManager>> serviceLifecycleManagerRefs,
	    Class<?> componentType, String instanceName) throws Exception;

    /**
     * Filters the specified configuration before it is passed to the
     * component factory.
     *
     * @param configuration
     *            the component configuration.
     * @return the filtered configuration.
     */
    protected abstract Map<String, Object> filterConfiguration(
	    Map<String, Object> configuration);

    // ///////////////////////////////////////////////////////////////////////////////
    // OSGi DS binding methods
    // ///////////////////////////////////////////////////////////////////////////////

    public void activate(BundleContext bundleContext) {
	// removeInstance and the availability callables dereference this context, so it must be set
	// before they run.
	this.bundleContext = bundleContext;
    }

    public void addComponentFactories(ComponentFactory componentFactory,
	    Map<String, String> props) {
	// A factory registered later under the same component.name replaces the earlier one. A null
	// name fails with a NullPointerException because this is a ConcurrentHashMap.
	componentFactories.put(props.get("component.name"),
		componentFactory);
    }

    public void removeComponentFactories(ComponentFactory componentFactory,
	    Map<String, String> props) {
	// Two-argument remove drops the entry only if it is still mapped to this exact factory, so a
	// replacement registered under the same name is kept.
	if (!componentFactories.remove(
		props.get("component.name"), componentFactory)) {
	    LOG.warn(Resources.getMessage(Messages.class.getClassLoader(),
		    "OGILARW0006", new Object[] { componentFactory,
		    props.get("component.name") }));
	}
    }

    public void setConfigurationAdmin(ConfigurationAdmin configurationAdmin) {
	if (configurationAdmin == null) {
	    throw new IllegalArgumentException(
		    "Configuration admin must not be null");
	}
	this.configurationAdmin = configurationAdmin;
    }

    public void setComponentErrorsRegistry(
	    ComponentErrorsRegistry componentErrorsRegistry) {
	// Rejecting null here keeps the error lookup in createInstance from failing on every
	// activation failure.
	if (componentErrorsRegistry == null) {
	    throw new IllegalArgumentException(
		    "componentErrorsRegistry must not be null");
	}
	this.componentErrorsRegistry = componentErrorsRegistry;
    }

    public void addBindComponent(
	    ServiceLifecycleManager serviceLifecycleManager,
	    Map<String, String> props) {
	String serviceFactoryPid = props
		.get("service.factoryPid");
	String componentInstanceId = getComponentInstanceId(serviceFactoryPid,
		serviceLifecycleManager.getComponentName());
	LOG.debug("Processing {} for binding of component: {}",
		serviceLifecycleManager.getClass().getSimpleName(),
		componentInstanceId);

	// Removing the entry means each waiting instance is bound to at most one manager. A second
	// manager with the same id only gets the warning below.
	ComponentInstance component = componentInstanceMap
		.remove(componentInstanceId);
	if (component != null) {
	    // bind the instance and notify threads waiting on the component
	    synchronized (component) {
		serviceLifecycleManager.bindInstance(component);
		// Binding happens before notify while holding the monitor, so the woken thread sees the
		// bound instance. notify wakes only one thread, and waiters must synchronize on this same
		// component object.
		component.notify();
	    }
	} else {
	    LOG.warn(Resources.getMessage(Messages.class.getClassLoader(),
		    "OGILARW0007", new Object[] { componentInstanceId }));
	}
    }

    // ///////////////////////////////////////////////////////////////////////////////
    // Helper methods
    // ///////////////////////////////////////////////////////////////////////////////

    /**
     * Checks if a service has been registered for the specified component
     * type and instance name.
     *
     * @param componentType
     *            the type of the service interface of the component to check.
     * @param instanceName
     *            the name of the component to check.
     * @return true if a service for the specified component type exists.
     * @throws ServiceInstanceFactoryException
     */
    protected <T> boolean isComponentAvailable(Class<T> componentType,
	    String instanceName) throws ServiceInstanceFactoryException {
	try {
	    // The callable reports absence, so its result is negated. An invalid "name" filter is
	    // logged and treated as no existing component.
	    return !createComponentNotAvailableCallable(componentType,
		    instanceName).call();
	} catch (Exception e) {
	    throw new ServiceInstanceFactoryException(e);
	}
    }

    /**
     * Create a callable with the task of finding out if a component (for a
     * given service) is not available.
     *
     * @param componentType
     *            the type of the component to find
     * @param instanceName
     *            the value of the <em>name</em> service property of the
     *            component to find
     * @return a callable object that returns {@code true} if no matching
     *         component service exists
     */
    protected <T> Callable<Boolean> createComponentNotAvailableCallable(
	    Class<T> componentType, String instanceName) {
	return new Callable<Boolean>() {
	    @Override
	    public Boolean call() throws ServiceInstanceFactoryException {
		Collection<ServiceReference<T>> componentRefs = null;
		try {
		    componentRefs = bundleContext.getServiceReferences(
			    componentType, getServiceFilter());
		} catch (InvalidSyntaxException e1) {
		    LOG.debug(
			    "Failed to check if the component is already created",
			    e1);
		}
		// The collection is null only after a filter syntax error, which therefore counts as no
		// matching component.
		return componentRefs == null || componentRefs.isEmpty();
	    }

	    private String getServiceFilter() {
		// For example, name "db1" gives "(name=db1)". The name is inserted without escaping.
		return "("
			+ "name"
			+ "="
			+ instanceName
			+ ")";
	    }

	    @Override
	    public String toString() {
		// Describes the awaited condition, so a failed check or wait can be reported in readable
		// form.
		return String.format("%s service matching filter %s is missing.",
			componentType.getSimpleName(), getServiceFilter());
	    }
	};
    }

    /**
     *
     * Create a callable with the task of finding out if a service (for the
     * given service reference) is not available.
     *
     * @param <T>
     * @param serviceReference
     *            the service reference to the service to find.
     * @return a callable object that returns {@code true} if the service is
     *         not available
     */
    protected <T> Callable<Boolean> createServiceNotAvailableCallable(
	    final ServiceReference<T> serviceReference) {
	return new Callable<Boolean>() {

	    @Override
	    public Boolean call() throws Exception {
		// Returns true once the referenced service has been unregistered, because getService then
		// yields null.
		if (bundleContext.getService(serviceReference) == null) {
		    return true;
		}
		bundleContext.ungetService(serviceReference);
		return false;
	    }

	    @Override
	    public String toString() {
		return String.format("service for reference '%s' is missing.",
			serviceReference);
	    }
	};
    }

    /**
     * Creates an identifier out of a service factory pid and component
     * instance name. The identifier is used to map ComponentInstance objects
     * to ServiceLifecycleManager objects (1-1 mapping)
     *
     * @param serviceFactoryPid
     * @param componentInstanceName
     * @return an identifier of a component instance
     */
    protected static String getComponentInstanceId(String serviceFactoryPid,
	    String componentInstanceName) {
	// For example, factory PID "pool" and name "db1" give "pool-db1". A null factory PID becomes
	// the text "null".
	return serviceFactoryPid + "-" + componentInstanceName;
    }
}
