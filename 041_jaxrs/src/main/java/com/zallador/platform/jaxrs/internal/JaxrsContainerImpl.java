/*
 * Serves one application through one frontend, both chosen by a configuration from
 * JaxrsContainerFactory whose target properties bind the two references. On activation it
 * publishes the bare application at its base path, then tracks whiteboard resource and extension
 * services. On each tracked arrival or departure it rebuilds a Jersey ResourceConfig from the
 * application plus the components that pass selection and whose selectors are satisfied, then asks
 * the frontend to reload it. Tracker callbacks and reloadContainer share the instance lock, which
 * guards the component list, the active map and the cached extension instances.
 */
package com.zallador.platform.jaxrs.internal;

import com.zallador.platform.jaxrs.JaxrsContainer;
import com.zallador.platform.jaxrs.JaxrsFrontend;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.ws.rs.core.Application;

import org.glassfish.jersey.server.ResourceConfig;
import org.glassfish.jersey.server.model.Resource;
import org.osgi.framework.BundleContext;
import org.osgi.framework.Filter;
import org.osgi.framework.InvalidSyntaxException;
import org.osgi.framework.ServiceObjects;
import org.osgi.framework.ServiceReference;
import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.ConfigurationPolicy;
import org.osgi.service.component.annotations.Deactivate;
import org.osgi.service.component.annotations.Reference;
import org.osgi.service.jaxrs.whiteboard.JaxrsWhiteboardConstants;
import org.osgi.util.tracker.ServiceTracker;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * An implementation of the JaxrsContainer. Publishes an Application service
 * through a JaxrsFrontend into the HTTP handler. This is an internal class intended to be
 * used as a bridge between the HTTP handler and a Application service.
 *
 */
@Component(
        immediate = true,
        configurationPolicy = ConfigurationPolicy.REQUIRE,
        configurationPid = JaxrsContainer.JAX_RS_CONTAINER_PID)
public class JaxrsContainerImpl implements JaxrsContainer {

    private static final Logger LOG = LoggerFactory.getLogger(JaxrsContainerImpl.class);

    public static final String JAX_RS_CONTAINER_PID = "com.zallador.jersey.container.pid";
    public static final String JAX_RS_CONTAINER_APP = "application";
    public static final String JAX_RS_CONTAINER_APP_ID = "application.id";
    public static final String JAX_RS_CONTAINER_APP_TARGET = "application.target";
    public static final String JAX_RS_CONTAINER_FRONTEND = "frontend";
    public static final String JAX_RS_CONTAINER_FRONTEND_ID = "frontend.id";
    public static final String JAX_RS_CONTAINER_FRONTEND_TARGET = "frontend.target";

    private Application app;
    /**
     * Bound before activate. These service properties supply the base path, name and extension
     * selectors that later methods read.
     */
    private Map<String, Object> appProps;
    private JaxrsFrontend frontend;
    /**
     * Used only as the target of each component's whiteboard target filter.
     */
    private Map<String, Object> frontendProps;

    private BundleContext bc;
    /**
     * Tracks services flagged as resource or extension, keeping each one's ServiceObjects as its
     * customized object.
     */
    private ServiceTracker<Object, ServiceObjects<Object>> componentTracker;
    /**
     * Holds every tracked component that passed componentMatches, in arrival order. Selectors are
     * evaluated against this list.
     */
    private List<ServiceObjects<Object>> allComponents;
    /**
     * Maps component class to service for the last published configuration. It is empty until the
     * first reload and is compared to skip unchanged reloads.
     */
    private Map<Class<?>, ServiceObjects<Object>> activeComponents;
    /**
     * Holds one instance per extension service, taken at first registration and reused across
     * reloads until the service leaves.
     */
    private Map<ServiceObjects<Object>, Object> extensionInstances;

    /**
     * Together with the factory's application.target property, this reference binds only the
     * application with the configured service id.
     */
    @Reference(name = JAX_RS_CONTAINER_APP)
    public void setApplication(Application app, Map<String, Object> props) {
        this.app = app;
        appProps = props;
    }

    @Reference(name = JAX_RS_CONTAINER_FRONTEND)
    public void setFrontend(JaxrsFrontend fe, Map<String, Object> props) {
        this.frontend = fe;
        this.frontendProps = props;
    }

    @Activate
    public void activate(BundleContext bc) {
        this.bc = bc;
        LOG.debug("Activating: {}", appProps);
        // Publishing comes first so the frontend already holds the base path when the opening
        // tracker triggers reloads for components that already exist.
        createContainer();
        startTrackingComponents();
    }

    @Deactivate
    public void deactivate() {
        LOG.debug("Deactivating: {}", appProps);
        // Closing the tracker calls removedService for each tracked component, which releases
        // cached extension instances before the application is unpublished.
        stopTrackingComponents();
        destroyContainer();
    }

    private void startTrackingComponents() {
        Filter filter;
        try {
            // Matches any service that declares either whiteboard flag. Selection by target and by
            // application happens in addingService.
            filter = bc.createFilter("(|(osgi.jaxrs.resource=true)(osgi.jaxrs.extension=true))");
        } catch (InvalidSyntaxException e) {
            throw new RuntimeException("Filter is valid");
        }

        allComponents = new ArrayList<>();
        activeComponents = new HashMap<>();
        extensionInstances = new HashMap<>();
        componentTracker = new ServiceTracker<Object, ServiceObjects<Object>>(bc, filter, null) {
            @Override
            public ServiceObjects<Object> addingService(ServiceReference<Object> ref) {
                // Returning null makes the tracker ignore the service, so it never reaches
                // allComponents.
                if (!componentMatches(ref)) // selection matters
                    return null;

                ServiceObjects<Object> service;
                synchronized (JaxrsContainerImpl.this) {
                    // Takes the same lock that reloadContainer synchronizes on, so the list change
                    // and the reload happen as one step.
                    service = bc.getServiceObjects(ref);
                    allComponents.add(service);
                    reloadContainer();
                }
                return service;
            }

            @Override
            public void removedService(ServiceReference<Object> ref, ServiceObjects<Object> service) {
                synchronized (JaxrsContainerImpl.this) {
                    // The service is dropped before the reload so the new configuration no longer
                    // uses it, and its extension instance is released only afterwards.
                    allComponents.remove(service);
                    reloadContainer();
                    Object ext = extensionInstances.remove(service);
                    if (ext != null)
                        service.ungetService(ext);
                }
            }
        };
        componentTracker.open();
    }

    private void stopTrackingComponents() {
        componentTracker.close();
    }

    private void createContainer() {
        // The initial configuration holds only what the application itself declares, without any
        // whiteboard components.
        ResourceConfig config = ResourceConfig.forApplication(app);
        String rootBase = (String) appProps.get(JaxrsWhiteboardConstants.JAX_RS_APPLICATION_BASE);

        frontend.publish(rootBase, config);
    }

    private synchronized void reloadContainer() {
        LOG.debug("Reloading container: {}", appProps);

        // Each application selector is an LDAP filter that must match at least one tracked
        // component. An empty list counts as satisfied.
        List<String> appSelectors = ServiceUtils
                .safeToStringList(appProps.get(JaxrsWhiteboardConstants.JAX_RS_EXTENSION_SELECT));
        if (!componentSatisfied(appSelectors)) {
            LOG.debug("Application not satisfied: {}", appProps);
            // When unsatisfied, the previously published configuration stays in place and
            // activeComponents is left unchanged.
            return;
        }

        // extract all relevant components
        Map<Class<?>, ServiceObjects<Object>> newActiveComponents = new HashMap<>();
        for (ServiceObjects<Object> compService : allComponents) {
            ServiceReference<Object> compRef = compService.getServiceReference();
            List<String> compSelectors = ServiceUtils
                    .safeToStringList(compRef.getProperty(JaxrsWhiteboardConstants.JAX_RS_EXTENSION_SELECT));
            if (!componentSatisfied(compSelectors)) { // ignoring component
                LOG.debug("Component not satisfied. Ignoring: {}", compRef);
                continue;
            }

            // many service objects caan refer to the same instance or scope, hence the class
            Class<?> compClass = ServiceUtils.probeService(compService).getClass();
            newActiveComponents.put(compClass, compService);
        }

        // bail if there is no change
        if (activeComponents.equals(newActiveComponents)) {
            LOG.debug("The set of active component clases (not objects) has not changed. Ignoring reload.");
            return;
        }

        // create a container config
        ResourceConfig config = ResourceConfig.forApplication(app);
        Map<Class<?>, ServiceObjects<Object>> newActiveResources = new HashMap<>();
        for (Map.Entry<Class<?>, ServiceObjects<Object>> e : newActiveComponents.entrySet()) {
            Class<?> compClass = e.getKey();
            ServiceObjects<Object> compService = e.getValue();
            ServiceReference<Object> compRef = compService.getServiceReference();

            if (ServiceUtils.safeToBoolean(compRef.getProperty(JaxrsWhiteboardConstants.JAX_RS_EXTENSION))) {
                // resolve extension contracts
                Class<?>[] extConstracts = ServiceUtils.resolveExtensionContracts(compRef);
                if (extConstracts.length > 0) {
                    LOG.debug("Resolved extension contracts:\n\tservice: {}\n\tcontracts: {}", compRef, extConstracts);
                    // Only contracts found in objectClass are registered. The instance is taken
                    // once per tracked service and shared.
                    config.register(extensionInstances.computeIfAbsent(compService, ServiceObjects::getService),
                            extConstracts);
                } else {
                    // The component stays in newActiveComponents, so it is not looked at again
                    // until the active set changes.
                    LOG.error("Extension does not implement any supported contract: {}", compRef);
                }
            }

            if (ServiceUtils.safeToBoolean(compRef.getProperty(JaxrsWhiteboardConstants.JAX_RS_RESOURCE))) {
                // The resource model comes from the class, while instances come from the service
                // through the binder registered below.
                config.registerResources(Resource.from(compClass));
                newActiveResources.put(compClass, compService);
            }
        }

        // The binder maps each resource class to a supplier backed by its service, so Jersey
        // obtains resource objects from the registry instead of constructing them.
        config.register(new ServiceFactoriesBinder(newActiveResources));

        // rebuild the container
        String rootBase = (String) appProps.get(JaxrsWhiteboardConstants.JAX_RS_APPLICATION_BASE);
        frontend.reload(rootBase, config);

        // This is recorded only after the frontend reload returns, so an exception there leaves
        // the old map in place and the next change tries again.
        activeComponents = newActiveComponents;
    }

    private void destroyContainer() {
        String rootBase = (String) appProps.get(JaxrsWhiteboardConstants.JAX_RS_APPLICATION_BASE);
        // Uses the same base property as publish, so the frontend removes exactly the path it
        // registered.
        frontend.unpublish(rootBase);
    }

    private boolean componentSatisfied(List<String> selectors) {
        // allMatch on an empty list is true, so an application or component without selectors is
        // always satisfied.
        return selectors.stream().allMatch(this::findMatchingComponent);
    }

    private boolean findMatchingComponent(String ldap) {
        Filter filter;
        try {
            filter = bc.createFilter(ldap);
        } catch (InvalidSyntaxException e) {
            LOG.warn("Component whiteboard filter is invalid: component: {}" + ldap, e);
            // A malformed selector counts as unmatched, which makes its owner unsatisfied instead
            // of failing the reload.
            return false;
        }

        return allComponents.stream().map(ServiceObjects::getServiceReference).anyMatch(filter::match);
    }

    private boolean componentMatches(ServiceReference<?> ref) {
        // A component's whiteboard target, if present, must match this container's frontend
        // properties. A component without one matches.
        if (!ServiceUtils.selectorMatches(ref, JaxrsWhiteboardConstants.JAX_RS_WHITEBOARD_TARGET, false,
                frontendProps))
            return false;

        // if this property has its default value it means the container was created because
        // there is a Application service in the registry. At this point, we process all
        // relevant application components. Otherwise, if the values does not equal the default
        // of the container was create for explicitly provided fronted and we process only
        // components targeted to that fronted.

        boolean defaultApp = ".default".equals(appProps.get(JaxrsWhiteboardConstants.JAX_RS_NAME));
        // For the .default application the select property is optional, so components without one
        // join it. Other applications accept only components whose select filter matches their
        // properties; for example, (osgi.jaxrs.name=shop) selects the application named shop.
        return ServiceUtils.selectorMatches(ref, JaxrsWhiteboardConstants.JAX_RS_APPLICATION_SELECT, !defaultApp,
                appProps);
    }
}
