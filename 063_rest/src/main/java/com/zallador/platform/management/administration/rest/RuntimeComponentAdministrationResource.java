/*
 * Publishes the component administration tree under /administration/component, backed by the
 * service registered with entity=component. OSGi bind and unbind calls update a static field that
 * every instance of the class reads.
 */
package com.zallador.platform.management.administration.rest;

import com.zallador.platform.management.common.administration.AdministrationService;

import java.util.concurrent.atomic.AtomicReference;

import javax.ws.rs.Path;

import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Reference;

// Fills the static service reference with the component administration service.
@Component(service = {})
@Path("/administration/component")
public class RuntimeComponentAdministrationResource
{
    private static AtomicReference<AdministrationService> administrationService =
            new AtomicReference<AdministrationService>();

    @Reference(unbind = "unsetAdministrationService", target = "(entity=component)")
    public void setAdministrationService(AdministrationService service)
    {
        administrationService.set(service);
    }

    public void unsetAdministrationService(AdministrationService service)
    {
        // The compare-and-set leaves the field alone when a different service was bound in the
        // meantime.
        administrationService.compareAndSet(service, null);
    }

    @Path("/")
    public AdministrationResource createSubResource()
    {
        // The resource receives whatever service is bound when the request arrives, which is null
        // if none is.
        return new AdministrationResource(administrationService.get(), "component");
    }

}
