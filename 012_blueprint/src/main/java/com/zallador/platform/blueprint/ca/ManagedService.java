package com.zallador.platform.blueprint.ca;

import com.zallador.platform.blueprint.ca.internal.AbstractManagedService;

import java.util.Dictionary;

import org.osgi.service.blueprint.container.BlueprintContainer;
import org.osgi.service.cm.ConfigurationException;

/**
 * Configuration Admin managed service that creates an instance of the referenced prototype-scoped Blueprint bean from
 * the configuration of a single PID, re-creating it on every configuration update.
 */
public class ManagedService extends AbstractManagedService implements
        org.osgi.service.cm.ManagedService {

    /**
     * open() registers this object under the ManagedService interface name with the configured
     * PID.
     */
    public ManagedService(BlueprintContainer container) {
        super(container, org.osgi.service.cm.ManagedService.class.getName());
    }

    // ==========================================================================
    // org.osgi.service.cm.ManagedService
    // ==========================================================================

    @SuppressWarnings("unchecked")
    @Override
    public void updated(@SuppressWarnings("rawtypes") Dictionary props)
            throws ConfigurationException {
        // Every update replaces the single bean kept under the service PID. A null dictionary
        // means no configuration exists yet. It still removes the previous bean.
        create(getPid(), props);
    }

}
