/*
 * Publishes the product administration tree under /administration/product, and each request gets
 * an AdministrationResource built on the service bound with entity=product. The binding lives in a
 * static field shared by every instance of the class.
 */
package com.zallador.platform.management.administration.rest;

import com.zallador.platform.management.common.administration.AdministrationService;

import java.util.concurrent.atomic.AtomicReference;

import javax.ws.rs.Path;

import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Reference;

// Fills the static service reference with the product administration service.
@Component(service = {})
@Path("/administration/product")
public class ProductAdministrationResource
{
    private static AtomicReference<AdministrationService> administrationService = new AtomicReference<AdministrationService>();

    @Reference(unbind = "unsetAdministrationService", target = "(entity=product)")
    public void setAdministrationService(AdministrationService service)
    {
        administrationService.set(service);
    }

    public void unsetAdministrationService(AdministrationService service)
    {
        // Clears the field only if it still holds the departing service, so a replacement bound
        // before this unbind survives.
        administrationService.compareAndSet(service, null);
    }

    @Path("/")
    public AdministrationResource createSubResource()
    {
        // If no service is bound at that moment, the resource is built with null.
        return new AdministrationResource(administrationService.get(), "product");
    }
}
