/*
 * Answers status and state queries for runtime components and serves cached monitoring states.
 * Status comes from one of two sources: a RuntimeMonitor plug-in matched by runtimeComponentId on
 * the legacy path, or the bound RuntimeStatusService otherwise. State merges KPIs from every
 * RuntimeStateMonitor whose registration matches the component's id and category. Both plug-in
 * kinds arrive through dynamic OSGi references and are kept in two ServiceRegistry instances keyed
 * by their registration properties. A BasicMonitoringStateChangeEventManager built in activate
 * holds the last-known states, refresh and configuration, so the methods that delegate to it need
 * activate to have run first.
 */
package com.zallador.platform.management.monitoring.impl;

import com.zallador.platform.management.common.component.ServiceComponent;
import com.zallador.platform.management.common.component.ServiceRegistry;
import com.zallador.platform.management.common.component.ServiceRegistryImpl;
import com.zallador.platform.management.common.component.SimpleKeyProvider;
import com.zallador.platform.management.common.configuration.ConfigurationService;
import com.zallador.platform.management.common.exceptions.PlatformManagerException;
import com.zallador.platform.management.common.exceptions.PluginStateException;
import com.zallador.platform.management.common.inventory.RuntimeComponent;
import com.zallador.platform.management.common.monitoring.BasicMonitoringService;
import com.zallador.platform.management.common.monitoring.BasicMonitoringState;
import com.zallador.platform.management.common.monitoring.BasicMonitoringStateContainer;
import com.zallador.platform.management.common.monitoring.KpiValue;
import com.zallador.platform.management.common.monitoring.RuntimeState;
import com.zallador.platform.management.common.monitoring.RuntimeStatus;
import com.zallador.platform.management.common.monitoring.RuntimeStatusService;
import com.zallador.platform.management.inventory.spi.InventoryExService;
import com.zallador.platform.management.inventory.spi.RuntimeComponentEx;
import com.zallador.platform.management.monitoring.spi.BasicMonitoringServiceEx;
import com.zallador.platform.management.monitoring.spi.RuntimeMonitor;
import com.zallador.platform.management.monitoring.spi.RuntimeStateEx;
import com.zallador.platform.management.monitoring.spi.RuntimeStateFactory;
import com.zallador.platform.management.monitoring.spi.RuntimeStateMonitor;
import com.zallador.platform.management.util.LoggerFactory;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Collectors;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;
import org.osgi.service.component.annotations.Modified;
import org.osgi.service.component.annotations.Reference;
import org.osgi.service.component.annotations.ReferenceCardinality;
import org.osgi.service.component.annotations.ReferencePolicy;
import org.osgi.service.event.EventAdmin;
import org.slf4j.Logger;

@Component(service = { BasicMonitoringService.class, BasicMonitoringServiceEx.class })
public class BasicMonitoringServiceImpl implements BasicMonitoringService, BasicMonitoringServiceEx {
    
    private static final String CATEGORY = "category";

    private InventoryExService inventoryExService;

    // RuntimeMonitor plug-ins keyed by their runtimeComponentId property; addRuntimeMonitorSpi
    // does not store registrations that lack it.
    private final ServiceRegistry<RuntimeMonitor> runtimeMonitorSpis = new ServiceRegistryImpl<RuntimeMonitor>(new SimpleKeyProvider("runtimeComponentId"));   
    // RuntimeStateMonitor plug-ins; each stored registration carries a category property, which
    // defaults to "*" when none is given.
    private final ServiceRegistry<RuntimeStateMonitor> stateMonitorSpis = new ServiceRegistryImpl<RuntimeStateMonitor>(new BasicMonitoringStateKeyProvider());

    private static final Logger logger = LoggerFactory.getSlf4jLogger(BasicMonitoringServiceImpl.class);
    
    private EventAdmin eventAdmin;
    private BasicMonitoringStateChangeEventManager runtimeStatusChangeEventManager;
    private ConfigurationService configurationService = null;
    // Held in an AtomicReference so unbind can clear it only while it still points to the service
    // being unbound; the non-legacy status path reads it on each call.
    private AtomicReference<RuntimeStatusService> runtimeStatusServiceRef;
    {
        runtimeStatusServiceRef = new AtomicReference<>();
    }

    /*
     * Implementation of the RUNTIME_STATUS query for platform manager. RuntimeStatusService should be available in the non-legacy case
     * @see com.zallador.platform.management.common.monitoring.BasicMonitoringService#getRuntimeStatus(java.lang.String)
     */
    public RuntimeStatus getRuntimeStatus(String runtimeComponentId) throws IOException, PlatformManagerException {
        // isLegacy selects the status source; both branches resolve the component through the
        // inventory before a status is read.
        if(isLegacy()) {
            RuntimeComponentEx rcx = RuntimeTools.getRuntimeComponent(runtimeComponentId, inventoryExService);
            RuntimeMonitor rtm = findRuntimeMonitor(runtimeComponentId);
            return rtm.getRuntimeStatus(rcx);
        } else {
            // Validates that the runtime component exists
            RuntimeTools.getRuntimeComponent(runtimeComponentId, inventoryExService);
            
            // Reads whichever RuntimeStatusService is bound at call time; the reference is empty
            // while none is bound.
            return runtimeStatusServiceRef.get().getRuntimeStatus(runtimeComponentId);
        }
    }

    @Override
    public RuntimeStatus getRuntimeStatusEx(RuntimeComponent runtimeComponent) throws PlatformManagerException, IOException {
        return getRuntimeStatus(runtimeComponent.getId());
    }

    /*
     * Impl of RUNTIME_STATE plugin
     */
  public RuntimeState getRuntimeState(String runtimeComponentId) throws PlatformManagerException {
        RuntimeComponentEx rcx = RuntimeTools.getRuntimeComponent(runtimeComponentId, inventoryExService);
        RuntimeStateEx runtimeState = RuntimeStateFactory.createRuntimeState(rcx);
        // The category enum name is passed to the matcher together with the id, so category takes
        // part in choosing monitors.
        Collection<RuntimeStateMonitor> stateMonitors = findRuntimeStateMonitors(runtimeComponentId, rcx.getCategory().name());
        for (RuntimeStateMonitor stateMonitor : stateMonitors) {
            // KPIs from every matching monitor are merged into one state, and a monitor returning
            // no state or null KPIs contributes nothing.
            RuntimeState monitorState = stateMonitor.getRuntimeState(rcx);
            Collection<? extends KpiValue> kpis = monitorState == null ? null : monitorState.getKpis();
            if (kpis != null)
                for (KpiValue kpi : kpis) {
                    runtimeState.addKpi(kpi);
                }
        }

        return runtimeState;
    }

    @Override
    public RuntimeState getRuntimeStateEx(RuntimeComponent runtimeComponent) throws PlatformManagerException {
        return getRuntimeState(runtimeComponent.getId());
    }

    private Collection<RuntimeStateMonitor> findRuntimeStateMonitors(String runtimeComponentId, String category) throws PlatformManagerException {
        // A null or empty result becomes PluginStateException PLUGIN_IMPL_NOT_AVAILABLE, which
        // createBasicMonitoringState logs at debug level rather than warn.
        final Collection<RuntimeStateMonitor> findServices = stateMonitorSpis.findServices(new BasicMonitoringStateComponentMatcher(runtimeComponentId, category));
        if(findServices == null || findServices.isEmpty()) {
            throw new PluginStateException(PluginStateException.Error.PLUGIN_IMPL_NOT_AVAILABLE, runtimeComponentId);
        }
        return findServices;
    }

    private RuntimeMonitor findRuntimeMonitor(String runtimeComponentId) throws PlatformManagerException {
        //get highest priority
        Map<String, String> filter = new HashMap<>();
        filter.put("runtimeComponentId", runtimeComponentId);
        // Filters registrations by an exact runtimeComponentId property; the registry's ordering
        // decides which match is used below.
        Collection<ServiceComponent<RuntimeMonitor>> runtimeStatusMonitors = runtimeMonitorSpis.findServiceComponents(filter);

        logger.trace("All Matching: {}", runtimeStatusMonitors.stream()
            .map(sc -> String.format("Match %s=%s Instance=%s", "runtimeComponentId", sc.getProperties().get("runtimeComponentId"), sc.getService().getClass().getName()))
            .collect(Collectors.joining(",")));
        
        // Takes the first component returned, which the trace log reports as the highest ranked;
        // no match raises PLUGIN_IMPL_NOT_AVAILABLE.
        ServiceComponent<RuntimeMonitor> runtimeMonitorSc = runtimeStatusMonitors.stream().findFirst().orElseThrow(() -> new PluginStateException(PluginStateException.Error.PLUGIN_IMPL_NOT_AVAILABLE, runtimeComponentId));
        
        logger.trace("Highest Ranked Match {}={} Instance={} ", "runtimeComponentId", runtimeMonitorSc.getProperties().get("runtimeComponentId"), runtimeMonitorSc.getService().getClass().getName());
        
        return runtimeMonitorSc.getService();
    }
    
    /**
     * Method to retrieve a list of current monitoring states.
     * This method is intended to be used only by internal apis, if you want to use it outside, {@link BasicMonitoringServiceImpl#getAllBasicMonitoringStates()}
     * @return container with the last known monitoring states
     */
    public BasicMonitoringStateContainer getBasicMonitoringStates() {
        BasicMonitoringStateContainerImpl container = new BasicMonitoringStateContainerImpl();
        // Copies the manager's last-known states without querying any monitor, so the result is
        // only as current as the manager's latest refresh.
        for(BasicMonitoringState state : runtimeStatusChangeEventManager.getLastKnownStates()) {
            container.addBasicMonitoringState(state);
        }
        return container;
    }
    
    @Override
    public void refreshLastKnownStates() {
        runtimeStatusChangeEventManager.refreshLastKnownStates();
    }
    
    @Override
    public void refreshLastKnownState(String runtimeComponentId, boolean includeChildren) {
        runtimeStatusChangeEventManager.refreshLastKnownState(runtimeComponentId, includeChildren);
    }

    @Override
    public Collection<BasicMonitoringState> getAllBasicMonitoringStates() {
        // Queries every inventory component live; if the inventory list cannot be read,
        // getRuntimeComponents yields an empty list and so does this.
        return gatherStates(getRuntimeComponents());
    }

    @Override
    public BasicMonitoringState getCurrentBasicMonitoringState(String runtimeComponentId) {
        BasicMonitoringState resultState = null;
        try {
            // A PlatformManagerException while resolving the id is logged, and the method returns
            // null instead of throwing.
            final RuntimeComponent rc = RuntimeTools.getRuntimeComponent(runtimeComponentId, inventoryExService);
            resultState = createBasicMonitoringState(rc);
        } catch (PlatformManagerException e) {
            // Can not find the runtime component for the given runtimeComponentId.
            logger.error("Can not retrieve current monitoring state for runtime component {}.", runtimeComponentId, e);
        }
        return resultState;
    }
    
    private Collection<RuntimeComponent> getRuntimeComponents() {
        // Empty default so a failing inventory call yields an empty collection rather than null.
        Collection<RuntimeComponent> runtimeComponents = Collections.emptyList();
        try {
            runtimeComponents = inventoryExService.getRuntimeComponents();
        } catch (PlatformManagerException e) {
            logger.error("List of runtime components that are registered on the system cannot be retrieved.", e);
        }
        return runtimeComponents;
    }
    
    private List<BasicMonitoringState> gatherStates(Collection<RuntimeComponent> components) {
        // One state per component in the inventory's iteration order, added even when its status
        // or state lookup fails.
        final List<BasicMonitoringState> currentRuntimeStatusInfos = new ArrayList<>(components.size());
        for (RuntimeComponent runtimeComponent : components) {
            currentRuntimeStatusInfos.add(createBasicMonitoringState(runtimeComponent));
        }
        return currentRuntimeStatusInfos;
    }
    
    private BasicMonitoringState createBasicMonitoringState(RuntimeComponent runtimeComponent) {

        // Starts at UNKNOWN so a failed status lookup leaves UNKNOWN in the result; a missing
        // plug-in is logged at debug, any other exception at warn.
        RuntimeStatus runtimeStatus = RuntimeStatus.UNKNOWN;
        RuntimeState runtimeState = null;
        try {
            runtimeStatus = this.getRuntimeStatusEx(runtimeComponent);
        } catch (PluginStateException pse) {
            logger.debug("Runtimate Status SPI not found: {}", pse.getMessage());
        } catch (Exception e) {
            // If RuntimeStatus cannot be retrieved, set it as UNKNOWN
            logger.warn("Runtime Status cannot be retrieved. Setting it to RuntimeStatus.UNKNOWN", e);
        }

        // State KPIs are gathered only when isOnline is true; for a null status or an offline one,
        // runtimeState stays null.
        if ((runtimeStatus != null) && runtimeStatus.isOnline()) {
            try {
                runtimeState = this.getRuntimeStateEx(runtimeComponent);
            } catch (PluginStateException pse) {
                logger.debug("Runtimate State SPI not found: {}", pse.getMessage());
            } catch (Exception e) {
                // Runtime state can not be retrieved
                logger.warn("Runtime State cannot be retrieved.", e);
            }
        }

        // The result carries whatever was obtained, so a null runtimeState stands for an offline
        // status, a missing plug-in or a failed lookup alike.
        return new BasicMonitoringStateImpl(runtimeComponent.getId(), runtimeStatus, runtimeState);
    }

    @Override
    public Map<String, String> getConfiguration() {
        return runtimeStatusChangeEventManager.getConfiguration();
    }

    // OSGI framework
    @Override
    @Activate
    public void activate(Map<String, String> properties) {
        // Built from the services bound before activation and the component properties;
        // getConfiguration, refresh, deactivate, modified and the cached-state reads all use this
        // instance.
        runtimeStatusChangeEventManager = new BasicMonitoringStateChangeEventManager(this, eventAdmin, properties, configurationService, inventoryExService);
    }

    @Override
    @Deactivate
    public void deactivate() {
        // Delegates shutdown to the manager created in activate.
        runtimeStatusChangeEventManager.deactivate();
    }

    @Modified
    public void modified(Map<String, String> properties) {
        // Pushes the new properties into the existing manager instead of creating a new one.
        runtimeStatusChangeEventManager.configure(properties);
        logger.debug("{} configuration has been updated. Current configuration is: {}", BasicMonitoringService.class.getName(), properties);
    }

    @Reference
    public void setEventAdmin(EventAdmin eventAdmin) {
        this.eventAdmin = eventAdmin;
    }

    public void unsetEventAdmin(EventAdmin evntAdmin) {
        this.eventAdmin = null;
    }

    @Reference
    public void setInventoryExService(InventoryExService inventExService) {
        this.inventoryExService = inventExService;
    }

    public void unsetInventoryExService(InventoryExService inventExService) {
        this.inventoryExService = null;
    }

    @Reference
    public void setConfigurationService(ConfigurationService configurationService) {
        this.configurationService = configurationService;
    }

    public void unsetConfigurationService(ConfigurationService configService) {
        this.configurationService = null;
    }
    
    @Reference
    public void setRuntimeStatusService(RuntimeStatusService runtimeStatusService) {
        runtimeStatusServiceRef.set(runtimeStatusService);
    }
    
    public void unsetRuntimeStatusService(RuntimeStatusService runtimeStatusService) {
        runtimeStatusServiceRef.compareAndSet(runtimeStatusService, null);
    }
    
    @Reference(cardinality = ReferenceCardinality.MULTIPLE, policy = ReferencePolicy.DYNAMIC)
    public void addRuntimeMonitorSpi(RuntimeMonitor runtimeMonitor, Map<String, String> properties) {
        // Copied into a HashMap so the registry stores its own map rather than the framework's.
        HashMap<String, String> copy = new HashMap<String, String>(properties);
        final String runtimeComponentId = copy.get("runtimeComponentId");
        if (null != runtimeComponentId) {
            // Registrations without runtimeComponentId are not stored; only an error naming the
            // productId property is logged.
            runtimeMonitorSpis.add(runtimeMonitor, copy);
        } else {
            logNullRuntimeComponentIdProp(copy);
        }
    }
    
    public void removeRuntimeMonitorSpi(RuntimeMonitor runtimeMonitor, Map<String, String> properties) {
        // Add stored these properties unchanged, so the raw map describes the same registration.
        runtimeMonitorSpis.remove(runtimeMonitor, properties);
    }
    
    @Reference(cardinality = ReferenceCardinality.MULTIPLE, policy = ReferencePolicy.DYNAMIC)
    public void addRuntimeStateMonitorSpi(RuntimeStateMonitor runtimeStateMonitor, Map<String, String> properties) {
        HashMap<String, String> copy = new HashMap<String, String>(properties);
        final String runtimeComponentId = copy.get("runtimeComponentId");
        if (null != runtimeComponentId) {
            // A missing category becomes the wildcard "*"; removal applies the same default so it
            // passes the same properties that were stored.
            if(null == copy.get(CATEGORY)){
                copy.put(CATEGORY, "*");
            }
            stateMonitorSpis.add(runtimeStateMonitor,copy);
        } else {
            logNullRuntimeComponentIdProp(copy);
        }
    }
    
    public void removeRuntimeStateMonitorSpi(RuntimeStateMonitor runtimeStateMonitor, Map<String, String> properties) {
        HashMap<String, String> copy = new HashMap<String, String>(properties);
        // Mirrors the default from addRuntimeStateMonitorSpi, so a registration stored with
        // category "*" is removed with a map that also holds "*".
        if(null == copy.get(CATEGORY)){
            copy.put(CATEGORY, "*");
        }
        stateMonitorSpis.remove(runtimeStateMonitor, copy);
    }
    
    private void logNullRuntimeComponentIdProp(Map<String, String> properties) {
        logger.error("runtimeComponentId for product {} is null", properties.get( "productId" ));
    }

    public BasicMonitoringState getBasicMonitoringState(String runtimeComponentId)
            throws PlatformManagerException {
        // Called only to check the id; its result is discarded.
        inventoryExService.getRuntimeComponent(runtimeComponentId);

        // Linear scan of the cached states; the first one with an equal id is returned.
        for(BasicMonitoringState state : runtimeStatusChangeEventManager.getLastKnownStates()) {
            if(state.getRuntimeComponentId().equals(runtimeComponentId)) {
                return state;
            }
        }
        // Reached when the component is known to the inventory but has no cached state yet.
        return null;
    }

    public BasicMonitoringStateContainer getBasicMonitoringStateIncludingChildren(
            String runtimeComponentId) throws PlatformManagerException {
        inventoryExService.getRuntimeComponent(runtimeComponentId);

        // List all runtime component ids that will be queried.
        Collection<String> runtimeComponentIds = new HashSet<String>();
        // Holds the component itself plus the ids that RuntimeTools reports as its children.
        runtimeComponentIds.add(runtimeComponentId);
        runtimeComponentIds.addAll(RuntimeTools.getRuntimeComponentChildrenIds(runtimeComponentId, inventoryExService));

        final BasicMonitoringStateContainerImpl container = new BasicMonitoringStateContainerImpl();
        // Filters the cached states, so ids with no cached state are simply absent from the
        // container.
        for (BasicMonitoringState state : runtimeStatusChangeEventManager.getLastKnownStates()) {
            if (runtimeComponentIds.contains(state.getRuntimeComponentId())) {
                container.addBasicMonitoringState(state);
            }
        }
        return container;
    }

}
