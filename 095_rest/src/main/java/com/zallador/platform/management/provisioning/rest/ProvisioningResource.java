/*
 * Base for the provisioning REST resources, supplying parameter names, the two shared service
 * lookups and conversion of a request body into a script file. Services arrive through dynamic
 * declarative-services references and can change or vanish at runtime, so the getters may return
 * null while a service is unbound.
 */
package com.zallador.platform.management.provisioning.rest;

import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Reference;
import org.osgi.service.component.annotations.ReferencePolicy;
import com.zallador.platform.management.common.exceptions.PlatformManagerException;
import com.zallador.platform.management.common.provision.Script;
import com.zallador.platform.management.common.repository.dto.PropertyUtils;
import com.zallador.platform.management.inventory.spi.InventoryExService;
import com.zallador.platform.management.inventory.spi.RuntimeComponentEx;
import com.zallador.platform.management.provision.ProvisioningService;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicReference;

import javax.ws.rs.core.Context;
import javax.ws.rs.core.UriInfo;

/**
 * Base of the provisioning resources. It holds the shared parameter names, access to the services
 * and script deserialization.
 */
// One instance made by DS only to fill the services every provisioning resource shares (static fields).
@Component(service = {}, immediate = true)
public class ProvisioningResource {

    protected static final String PATH = "path";
    protected static final String ARTIFACTS = "artifacts";
    protected static final String LANGUAGES = "languages";
    protected static final String REPOID    = "repoId";

    // AtomicReference lets bind and unbind run on other threads than request handling without
    // locking.
    private static AtomicReference<ProvisioningService> provisioningSvc = new AtomicReference<>();
    private static AtomicReference<InventoryExService> inventorySvc = new AtomicReference<>();

    // Injected by JAX-RS and passed to the method callers to build job links.
    @Context
    protected UriInfo uriInfo;

    protected ProvisioningService getProvisioningService() {
        return provisioningSvc.get();
    }

    protected InventoryExService getInventoryExService() {
        return inventorySvc.get();
    }

    protected String deserialize(InputStream propsStream) throws IOException, PlatformManagerException {
        final Properties props = new Properties();

        // The stream is read as a Java properties file, which Properties.load decodes as ISO
        // 8859-1 for an InputStream; the stream is not closed here.
        props.load(propsStream);

        // The script location depends on the runtime component with this fixed id, so the
        // inventory service must be bound before a script request.
        RuntimeComponentEx comp = inventorySvc.get().getRuntimeComponent("OSGI-SPM-ENGINE");

        File workarea = new File(comp.getProduct().getSuiteInstallDirectory(), "profiles/SPM");
        File script = new Script(workarea).getPath();

        // The script callers receive this file's path, not the properties themselves.
        PropertyUtils.writeConfiguration(script.toURI().toURL(), props);

        return script.getPath();
    }

    @Reference(unbind = "unsetProvisioningService", policy = ReferencePolicy.DYNAMIC)
    public void setProvisioningService(final ProvisioningService svc) {
        provisioningSvc.set(svc);
    }

    public void unsetProvisioningService(final ProvisioningService svc) {
        // compareAndSet clears the field only if it still holds this service, so an unbind of an
        // old service arriving after a new one was bound does not erase the new one.
        provisioningSvc.compareAndSet(svc, null);
    }

    @Reference(unbind = "unsetInventoryService", policy = ReferencePolicy.DYNAMIC)
    public void setInventoryService(final InventoryExService svc) {
        inventorySvc.set(svc);
    }

    public void unsetInventoryService(final InventoryExService svc) {
        inventorySvc.compareAndSet(svc, null);
    }

}
