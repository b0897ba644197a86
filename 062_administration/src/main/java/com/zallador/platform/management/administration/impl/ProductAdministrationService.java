package com.zallador.platform.management.administration.impl;

import com.zallador.platform.management.common.exceptions.PlatformManagerException;
import com.zallador.platform.management.inventory.spi.ProductEx;

import com.zallador.platform.management.common.administration.AdministrationService;

import org.osgi.service.component.annotations.Component;

// The two administration services are told apart by "entity", as the REST resources of 063 bind them.
@Component(service = AdministrationService.class, property = "entity=product")
public class ProductAdministrationService extends AbstractAdministrationService<ProductEx> {

    public ProductAdministrationService() {
        // SPIs for products must carry a productId property, and lookups filter on it.
        super("productId");
    }

    @Override
    protected ProductEx getEntity(String entityId) throws PlatformManagerException {
        // Needs an inventory service to be bound before any administration call.
        return getInventoryService().getInstalledProduct(entityId);
    }

}
