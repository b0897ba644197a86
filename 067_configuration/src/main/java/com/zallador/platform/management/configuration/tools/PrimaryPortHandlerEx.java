/*
 * Supplies PrimaryPortHandler with the port settings and child components of a runtime component,
 * using dynamically bound inventory and configuration services. getComponentPortSettings loads the
 * CURRENT configuration of every COMMON-PORTS instance a component reports, and
 * getComponentChildren filters all inventory components by parent id. Both services are volatile
 * fields that the bind and unbind callbacks can replace at any time.
 */
package com.zallador.platform.management.configuration.tools;

import com.zallador.platform.management.common.configuration.ConfigurationInstance;
import com.zallador.platform.management.common.configuration.ConfigurationService;
import com.zallador.platform.management.common.configuration.ConfigurationStatus;
import com.zallador.platform.management.common.exceptions.PlatformManagerException;
import com.zallador.platform.management.common.inventory.InventoryService;
import com.zallador.platform.management.common.inventory.RuntimeComponent;
import com.zallador.platform.management.configuration.common.tools.PrimaryPortHandler;
import com.zallador.platform.management.configuration.common.types.portsettings.PortSettings;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Reference;
import org.osgi.service.component.annotations.ReferencePolicy;

@Component(service = PrimaryPortHandler.class)
public class PrimaryPortHandlerEx extends PrimaryPortHandler {

    private volatile InventoryService inventoryService;
    private volatile ConfigurationService configurationService;

    @Override
    protected List<PortSettings> getComponentPortSettings(String runtimeComponentId) throws IOException, PlatformManagerException {
        List<PortSettings> componentPortSettings = new ArrayList<>();
        // Reads the volatile field once so the null check and the later calls use the same service
        // even if it is unbound meanwhile.
        ConfigurationService service = configurationService;
        // With no configuration service, or when the component has no COMMON-PORTS type, an empty
        // list is returned rather than an error.
        if (service != null && isCommonPortsReported(runtimeComponentId)) {
            Collection<ConfigurationInstance> instances = service.getConfigurationInstances(runtimeComponentId);
            for (ConfigurationInstance instance : instances) {
                // Only instances of the COMMON-PORTS type are loaded, and each loaded object is
                // cast to PortSettings.
                if ("COMMON-PORTS".equals(instance.getConfigurationTypeId())) { //$NON-NLS-1$
                    PortSettings portSettings = (PortSettings) service.loadConfiguration(runtimeComponentId, instance.getId(), ConfigurationStatus.CURRENT);
                    componentPortSettings.add(portSettings);
                }
            }
        }
        return componentPortSettings;
    }

    @Override
    protected List<RuntimeComponent> getComponentChildren(String processRuntimeComopnentId) throws PlatformManagerException {
        ArrayList<RuntimeComponent> children = new ArrayList<RuntimeComponent>();

        // Scans every known component; a component is a child when its runtime parent id equals
        // the given id, so a null parent id never matches.
        Collection<RuntimeComponent> components = inventoryService.getRuntimeComponents();
        for (RuntimeComponent component : components) {
            if (processRuntimeComopnentId.equals(component.getRuntimeParentId())) {
                children.add(component);
            }
        }

        return children;
    }

    /**
     * Uses getConfigurationType as a probe: any exception, including one for an unknown type,
     * counts as not reported.
     */
    private boolean isCommonPortsReported(String runtimeComponentId) {
        try {
            configurationService.getConfigurationType(runtimeComponentId, "COMMON-PORTS"); //$NON-NLS-1$
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    @Reference(policy = ReferencePolicy.DYNAMIC, unbind = "unsetInventory")
    public void setInventory(InventoryService service) {
        inventoryService = service;
    }

    /**
     * Clears only when the passed service is the one currently bound.
     */
    public void unsetInventory(InventoryService service) {
        // Identity comparison keeps a newer service that was bound before the old one's unbind
        // call arrived.
        if (inventoryService == service) {
            inventoryService = null;
        }
    }
    
    @Reference(policy = ReferencePolicy.DYNAMIC, unbind = "unsetConfigurationService")
    public void setConfigurationService(ConfigurationService service) {
        configurationService = service;
    }

    public void unsetConfigurationService(ConfigurationService service) {
        if (configurationService == service) {
            configurationService = null;
        }
    }
}
