/*
 * Serves read-only REST queries under /installation/proxy about installation proxies, their
 * installations and a proxy installation's platform, each answered as XML or JSON. Each GET method
 * calls the shared InstallationProxyService, turns the result into a DTO through a factory, and
 * sends it with status OK through RemoteTools. OSGi bind and unbind callbacks keep the service in
 * a static field, so the service must be bound before any request can succeed.
 */
package com.zallador.platform.management.installation.proxy.rest;

import com.zallador.platform.management.common.exceptions.PlatformManagerException;
import com.zallador.platform.management.common.installation.proxy.InstallationProxy;
import com.zallador.platform.management.common.installation.proxy.InstallationProxyService;
import com.zallador.platform.management.common.installation.proxy.ProxyInstallation;
import com.zallador.platform.management.common.inventory.ProxyInstallationPlatform;
import com.zallador.platform.management.common.installation.proxy.dto.InstallationProxyListDTOFactory;
import com.zallador.platform.management.common.installation.proxy.dto.ProxyInstallationListDTOFactory;
import com.zallador.platform.management.common.inventory.dto.ProxyInstallationPlatformDTO;
import com.zallador.platform.management.common.inventory.dto.ProxyInstallationPlatformDTOFactory;
import com.zallador.platform.management.remote.core.tools.RemoteTools;

import java.util.Collection;
import java.util.concurrent.atomic.AtomicReference;

import javax.ws.rs.GET;
import javax.ws.rs.NotFoundException;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response.Status;

import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Reference;

// Fills the static service reference that every request instance uses.
@Component(service = {})
@Path("/installation/proxy")
public class InstallationProxyResource {

    // Static so that every instance of this class reads the one service the component bound;
    // AtomicReference lets bind, unbind and request threads swap and read it without locking.
    private static AtomicReference<InstallationProxyService> installationProxyService = new AtomicReference<>();

    // Returns null while no service is bound, which the endpoints below do not check for.
    private InstallationProxyService getInstallationProxyService() {
        return installationProxyService.get();
    }

    @GET
    @Path("/platform/{productId}/{proxyInstallationName}")
    @Produces( { MediaType.APPLICATION_XML, MediaType.APPLICATION_JSON })
    public Object getProxyInstallationPlatformInfo(@PathParam("productId") String productId,
            @PathParam("proxyInstallationName") String proxyInstallationName) throws PlatformManagerException {

        // Both path segments go to the service unchanged; a product no proxy owns answers 404.
        ProxyInstallationPlatform platform = getInstallationProxyService().getProxyPlatformInfo(productId, proxyInstallationName);
        // A null platform becomes NotFoundException, which JAX-RS turns into a 404 reply instead
        // of a 200 with an empty body.
        if (platform == null) {
            throw new NotFoundException();
        }
        ProxyInstallationPlatformDTO dto = ProxyInstallationPlatformDTOFactory.create(platform);
        return RemoteTools.setStatusAndBuildResponse(Status.OK, dto);
    }

    @GET
    @Path("/proxies")
    @Produces( { MediaType.APPLICATION_XML, MediaType.APPLICATION_JSON })
    public Object getInstallationProxies() throws PlatformManagerException {
        Collection<InstallationProxy> installationProxies = getInstallationProxyService().getInstallationProxies();
        return RemoteTools.setStatusAndBuildResponse(Status.OK,
                InstallationProxyListDTOFactory.create(installationProxies));
    }

    @GET
    @Path("/installations/{installationProxyInstanceId}")
    @Produces( { MediaType.APPLICATION_XML, MediaType.APPLICATION_JSON })
    public Object getProxyInstallations(@PathParam("installationProxyInstanceId") String installationProxyInstanceId)
            throws PlatformManagerException {
        // The instance id from the path is passed as it stands; any collection the service
        // returns, including an empty one, is answered with 200.
        Collection<ProxyInstallation> proxyInstallations = getInstallationProxyService()
                .getProxyInstallations(installationProxyInstanceId);
        return RemoteTools.setStatusAndBuildResponse(Status.OK,
                ProxyInstallationListDTOFactory.create(proxyInstallations));
    }

    // The unbind attribute names the method OSGi calls when this reference goes away; set replaces
    // whatever service was held before.
    @Reference(unbind = "unsetInstallationProxyService")
    public void setInstallationProxyService(InstallationProxyService service) {
        installationProxyService.set(service);
    }

    public void unsetInstallationProxyService(InstallationProxyService service) {
        // Clears the field only if it still holds the service being unbound, so a late unbind does
        // not wipe a newer binding: bind A, bind B, unbind A leaves B in place.
        installationProxyService.compareAndSet(service, null);
    }

}
