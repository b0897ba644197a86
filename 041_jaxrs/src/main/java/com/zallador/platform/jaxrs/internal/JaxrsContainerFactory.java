/*
 * Keeps one container configuration in Configuration Admin for each pairing of a JAX-RS
 * Application service with a JaxrsFrontend service. Bind and unbind callbacks record references in
 * two sets. Once activated, each arrival creates factory configurations pairing it with every
 * counterpart, and each departure deletes the configurations that carry its service id. Every
 * configuration holds both service ids plus target filters, which JaxrsContainerImpl instances use
 * to bind exactly that application and that frontend. All callbacks and lifecycle methods
 * synchronize on the component, so the sets and the active flag change under one lock.
 */
package com.zallador.platform.jaxrs.internal;

import static com.zallador.platform.jaxrs.JaxrsContainer.JAX_RS_CONTAINER_APP_ID;
import static com.zallador.platform.jaxrs.JaxrsContainer.JAX_RS_CONTAINER_APP_TARGET;
import static com.zallador.platform.jaxrs.JaxrsContainer.JAX_RS_CONTAINER_FRONTEND_ID;
import static com.zallador.platform.jaxrs.JaxrsContainer.JAX_RS_CONTAINER_FRONTEND_TARGET;

import com.zallador.platform.jaxrs.JaxrsContainer;
import com.zallador.platform.jaxrs.JaxrsFrontend;

import java.io.IOException;
import java.util.Dictionary;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Set;

import javax.ws.rs.core.Application;

import org.osgi.framework.Constants;
import org.osgi.framework.InvalidSyntaxException;
import org.osgi.framework.ServiceReference;
import org.osgi.service.cm.Configuration;
import org.osgi.service.cm.ConfigurationAdmin;
import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;
import org.osgi.service.component.annotations.Reference;
import org.osgi.service.component.annotations.ReferenceCardinality;
import org.osgi.service.component.annotations.ReferencePolicy;
import org.osgi.service.component.annotations.ReferencePolicyOption;
import org.osgi.service.jaxrs.whiteboard.JaxrsWhiteboardConstants;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Component(immediate = true)
public class JaxrsContainerFactory {

    private static final Logger LOG = LoggerFactory.getLogger(JaxrsContainerFactory.class);

    /**
     * The reference is static and mandatory, so this is set before activation. It is used for
     * every configuration create, list and delete.
     */
    private ConfigurationAdmin ca;
    /**
     * Holds the references known so far, including those bound before activation. They are read
     * whenever the opposite kind of service arrives.
     */
    private final Set<ServiceReference<Application>> apps = new HashSet<>();
    private final Set<ServiceReference<JaxrsFrontend>> fronts = new HashSet<>();
    /**
     * Stays false until activate runs. While false, bind callbacks only record references, so no
     * configurations are created from a partial set of initial binds.
     */
    private boolean active;

    @Reference
    public void setConfigAdmin(ConfigurationAdmin ca) {
        this.ca = ca;
    }

    @Reference(
            service = Application.class,
            cardinality = ReferenceCardinality.MULTIPLE,
            policy = ReferencePolicy.DYNAMIC,
            policyOption = ReferencePolicyOption.GREEDY)
    public synchronized void addApplication(ServiceReference<Application> appRef) {
        apps.add(appRef);
        // Before activation the reference is only remembered; activate later reaches it through
        // each frontend.
        if (active)
            processApp(appRef);
    }

    public synchronized void removeApplication(ServiceReference<Application> appRef) {
        apps.remove(appRef);
        // Deleting the configurations that hold this application's id makes DS deactivate the
        // container components built from them.
        if (active)
            unprocessApp(appRef);
    }

    @Reference(
            service = JaxrsFrontend.class,
            cardinality = ReferenceCardinality.MULTIPLE,
            policy = ReferencePolicy.DYNAMIC,
            policyOption = ReferencePolicyOption.GREEDY)
    public synchronized void addFrontend(ServiceReference<JaxrsFrontend> frontendRef) {
        fronts.add(frontendRef);
        // Pairs the new frontend with every recorded application.
        if (active)
            processFrontend(frontendRef);
    }

    public synchronized void removeFrontend(ServiceReference<JaxrsFrontend> frontendRef) {
        fronts.remove(frontendRef);
        // Removes every configuration carrying this frontend's id.
        if (active)
            unprocessFrontend(frontendRef);
    }

    @Activate
    public synchronized void activate() {
        // waits until all references are satisfied
        active = true;
        // Only frontends are processed here. Each one pairs with every recorded application, so
        // processing the applications as well would only repeat the same pairs.
        fronts.stream().forEach(this::processFrontend);
    }

    @Deactivate
    public synchronized void deactivate() {
        active = false;
        // Clears the configurations of every frontend still bound, which covers each pair created
        // while active.
        fronts.stream().forEach(this::unprocessFrontend);
    }

    // ------------------- Frontend -------------------

    private void processFrontend(ServiceReference<JaxrsFrontend> frontRef) {
        LOG.debug("Processing: {}", frontRef);
        try {
            // Deleting first makes reprocessing repeatable; otherwise a frontend processed twice
            // would get a second configuration per application.
            deleteContainers(frontRef, JAX_RS_CONTAINER_FRONTEND_ID); // cleanup

            for (ServiceReference<Application> appRef : apps) {
                createContainer(appRef, frontRef);
            }
        } catch (Exception e) {
            // Failures are logged, not thrown, so one bad reference does not stop the forEach in
            // activate or fail the bind callback.
            LOG.warn("Failed to process " + frontRef, e);
        }
    }

    private void unprocessFrontend(ServiceReference<JaxrsFrontend> frontRef) {
        LOG.debug("Unprocessing: {}", frontRef);
        try {
            deleteContainers(frontRef, JAX_RS_CONTAINER_FRONTEND_ID);
        } catch (Exception e) {
            LOG.warn("Failed to unprocess " + frontRef, e);
        }
    }

    // ------------------- Applications -------------------

    private void processApp(ServiceReference<Application> appRef) {
        LOG.debug("Processing: {}", appRef);
        try {
            // Deletes any existing configurations first, as for frontends, so a repeated process
            // creates no duplicates.
            deleteContainers(appRef, JAX_RS_CONTAINER_APP_ID); // cleanup

            for (ServiceReference<JaxrsFrontend> frontRef : fronts) {
                createContainer(appRef, frontRef);
            }
        } catch (Exception e) {
            LOG.warn("Failed to process " + appRef, e);
        }
    }

    private void unprocessApp(ServiceReference<Application> appRef) {
        LOG.debug("Unprocessing: {}", appRef);
        try {
            deleteContainers(appRef, JAX_RS_CONTAINER_APP_ID);
        } catch (Exception e) {
            LOG.warn("Failed to unprocess " + appRef, e);
        }
    }

    // ------------------- Common -------------------

    private void createContainer(ServiceReference<Application> appRef, ServiceReference<JaxrsFrontend> frontRef)
            throws IOException {

        // if this application has no base path, it doesn't make sense to create a container
        if (ServiceUtils.safeToString(appRef.getProperty(JaxrsWhiteboardConstants.JAX_RS_APPLICATION_BASE)).isEmpty()) {
            // An application whose base property is missing or blank gets no container;
            // safeToString turns null into an empty string.
            return;
        }

        // The application's whiteboard target, if set, is an LDAP filter checked against the
        // frontend's service properties. An application without one matches every frontend.
        if (!ServiceUtils.selectorMatches(appRef, JaxrsWhiteboardConstants.JAX_RS_WHITEBOARD_TARGET, false, frontRef))
            return;

        // create a container configuration
        Object appId = appRef.getProperty(Constants.SERVICE_ID);
        // For service id 42 this gives (service.id=42). In DS, a property named after a reference
        // plus .target is that reference's target filter, so the container binds only that one
        // service.
        String appTarget = String.format("(%s=%s)", Constants.SERVICE_ID, appId);
        Object frontId = frontRef.getProperty(Constants.SERVICE_ID);
        String frontTarget = String.format("(%s=%s)", Constants.SERVICE_ID, frontId);
        Dictionary<String, Object> props = new Hashtable<>();
        props.put(JAX_RS_CONTAINER_APP_ID, appId);
        props.put(JAX_RS_CONTAINER_APP_TARGET, appTarget);
        props.put(JAX_RS_CONTAINER_FRONTEND_ID, frontId);
        props.put(JAX_RS_CONTAINER_FRONTEND_TARGET, frontTarget);
        // The update call stores the properties, and only then is the configuration delivered to
        // the container component.
        Configuration conf = ca.createFactoryConfiguration(JaxrsContainer.JAX_RS_CONTAINER_PID, null);
        conf.update(props);
    }

    private void deleteContainers(ServiceReference<?> removed, String removedIdProp)
            throws IOException, InvalidSyntaxException {

        Object removedId = removed.getProperty(Constants.SERVICE_ID);
        // Filters on the stored id property, for example (application.id=42) or (frontend.id=7).
        // listConfigurations returns null rather than an empty array when nothing matches.
        Configuration[] list = ca.listConfigurations(String.format("(%s=%s)", removedIdProp, removedId));
        if (list != null) {
            for (Configuration c : list) {
                c.delete();
            }
        }
    }
}
