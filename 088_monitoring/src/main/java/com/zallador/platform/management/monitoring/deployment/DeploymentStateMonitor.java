/*
 * Adds deployment flags to a runtime component's state. It asks the bound DeploymentStateService
 * for the component's flag map and turns each of two known flags into a boolean KPI on a freshly
 * created state. The OSGi bind and unbind methods fill and clear the service in a static
 * AtomicReference, so a state query relies on a service having been bound first.
 */
package com.zallador.platform.management.monitoring.deployment;

import com.zallador.platform.management.common.monitoring.KpiValue;
import com.zallador.platform.management.core.deployment.DeploymentStateService;
import com.zallador.platform.management.inventory.spi.RuntimeComponentEx;
import com.zallador.platform.management.monitoring.spi.RuntimeStateEx;
import com.zallador.platform.management.monitoring.spi.RuntimeStateFactory;
import com.zallador.platform.management.monitoring.spi.RuntimeStateMonitor;

import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Reference;

/**
 * Implementation of the {@link RuntimeStateMonitor} SPI
 * to support deployment state flags.
 */
@Component(service = RuntimeStateMonitor.class, property = "runtimeComponentId=*")
public class DeploymentStateMonitor implements RuntimeStateMonitor {
    /**
     * Static, so every instance of this component reads and writes the same reference; bind sets
     * it, and unbind clears it only while it still holds the service being unbound.
     */
    private static AtomicReference<DeploymentStateService> deploymentServiceReference = new AtomicReference<>();

    /**
     * {@inheritDoc}
     */
    @Override
    public RuntimeStateEx getRuntimeState(RuntimeComponentEx runtimeComponent) {
        RuntimeStateEx rtm = RuntimeStateFactory.createRuntimeState(runtimeComponent);
        DeploymentStateService deploymentStateService = deploymentServiceReference.get();
        Map<String, Boolean> flags = deploymentStateService.getDeploymentFlags(runtimeComponent.getId());
        // A null map means no flags are known for this component, and the state is returned with
        // no KPIs added here.
        if(flags != null) {
            addDeploymentFlagToRuntimeState(rtm, flags, "restartRequired", "Restart Required");
            addDeploymentFlagToRuntimeState(rtm, flags, "deploymentTinted", "Deployment Tinted");
        }

        return rtm;
    }

    /**
     * Adds a KPI only when the map holds a value for flagId. For example, {restartRequired=true}
     * yields a KPI with id restartRequired, name Restart Required, value "true" and type
     * "boolean", while a missing deploymentTinted key adds nothing.
     */
    private void addDeploymentFlagToRuntimeState(RuntimeStateEx rtm, Map<String, Boolean> flags, String flagId, String flagName){
        Boolean deploymentFlagValue = flags.get(flagId);
        if(deploymentFlagValue != null) {
            KpiValue deploymentFlagKpi = RuntimeStateFactory.createKpi(flagId ,
                        flagName,
                        String.valueOf(deploymentFlagValue),
                        "boolean",
                        "",
                        "",
                        "");
            rtm.addKpi(deploymentFlagKpi);
        }
    }

    @Reference
    public void setDeploymentStateService(DeploymentStateService deploymentService) {
        deploymentServiceReference.set(deploymentService);

    }

    public void unsetDeploymentStateService(DeploymentStateService deploymentService) {
        // compareAndSet leaves a different service in place if one was bound after this one.
        deploymentServiceReference.compareAndSet(deploymentService, null);
    }
}
