/*
 * Specialises the administration base for runtime components. SPIs must carry a runtimeComponentId
 * property, and entity ids are looked up as RuntimeComponentEx through the bound inventory
 * service.
 */
package com.zallador.platform.management.administration.impl;

import com.zallador.platform.management.common.exceptions.PlatformManagerException;
import com.zallador.platform.management.inventory.spi.RuntimeComponentEx;

import com.zallador.platform.management.common.administration.AdministrationService;

import org.osgi.service.component.annotations.Component;

// The two administration services are told apart by "entity", as the REST resources of 063 bind them.
@Component(service = AdministrationService.class, property = "entity=component")
public class RuntimeComponentAdministrationService extends AbstractAdministrationService<RuntimeComponentEx> {

    public RuntimeComponentAdministrationService() {
        super("runtimeComponentId");
    }

    @Override
    protected RuntimeComponentEx getEntity(String entityId) throws PlatformManagerException {
        // Requires the inventory service to be bound, since getInventoryService returns null
        // otherwise.
        return getInventoryService().getRuntimeComponent(entityId);
    }
}
