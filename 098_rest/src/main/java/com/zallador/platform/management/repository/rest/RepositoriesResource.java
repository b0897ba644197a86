/*
 * Holds the repository service and the product and fix validation services in static
 * AtomicReferences, which DS binds and unbinds dynamically. The services are exposed through
 * protected getters. Each getter returns null while its service is unbound, so code reading them
 * must allow for null. Unbinding clears a reference only if it still holds the service being
 * unbound.
 */
package com.zallador.platform.management.repository.rest;

import com.zallador.platform.management.common.repository.FixValidationService;
import com.zallador.platform.management.common.repository.ProductValidationService;
import com.zallador.platform.management.repository.spi.RepositoryServiceEx;

import java.util.concurrent.atomic.AtomicReference;

import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Reference;
import org.osgi.service.component.annotations.ReferencePolicy;

// One instance made by DS only to fill the services every repository resource shares (static fields).
@Component(service = {}, immediate = true)
public class RepositoriesResource {

    protected static final String PATH = "path";

    protected static final String TYPE = "type";

    protected static final String HOST = "host";

    private static AtomicReference<RepositoryServiceEx> repoSvc = new AtomicReference<>();

    private static AtomicReference<ProductValidationService> productValidationServiceRef = new AtomicReference<>();

    private static AtomicReference<FixValidationService> fixValidationServiceRef = new AtomicReference<>();

    protected RepositoryServiceEx getRepositoryServiceEx() {
        return repoSvc.get();
    }

    protected ProductValidationService getProductValidationService() {
        return productValidationServiceRef.get();
    }

    protected FixValidationService getFixValidationService() {
        return fixValidationServiceRef.get();
    }

    // With the DYNAMIC policy, DS can swap the bound service while the component stays active, so
    // set can run while requests read the reference. The AtomicReference makes every read see one
    // whole value.
    @Reference(unbind = "unsetRepositoryService", policy = ReferencePolicy.DYNAMIC)
    public void setRepositoryService(RepositoryServiceEx svc) {
        repoSvc.set(svc);
    }

    public void unsetRepositoryService(RepositoryServiceEx svc) {
        // compareAndSet keeps a newer service: if A is bound, then B, and then A is unbound, B
        // stays in place, where a plain set(null) would clear it.
        repoSvc.compareAndSet(svc, null);
    }

    @Reference(unbind = "unsetProductValidationService", policy = ReferencePolicy.DYNAMIC)
    public void setProductValidationService(ProductValidationService productValidationService) {
        productValidationServiceRef.set(productValidationService);
    }

    public void unsetProductValidationService(ProductValidationService productValidationService) {
        productValidationServiceRef.compareAndSet(productValidationService, null);
    }

    @Reference(unbind = "unsetFixValidationService", policy = ReferencePolicy.DYNAMIC)
    public void setFixValidationService(FixValidationService fixValidationService) {
        fixValidationServiceRef.set(fixValidationService);
    }

    public void unsetFixValidationService(FixValidationService fixValidationService) {
        fixValidationServiceRef.compareAndSet(fixValidationService, null);
    }
}
