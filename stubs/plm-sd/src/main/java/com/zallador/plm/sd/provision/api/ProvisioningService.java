package com.zallador.plm.sd.provision.api;

import org.osgi.service.component.annotations.Component;

import com.zallador.plm.sd.repository.RepositoryException;

/**
 * Stand-in for the installer's provisioning service com.zallador.plm.sd.provision.api.ProvisioningService:
 * sessions that install products of repositories into the installation of com.zallador.install.root
 * and uninstall its products.
 */
@Component(service = ProvisioningService.class)
public class ProvisioningService {

    /** A session over image repositories (added by their location). */
    public Session createImageSession() throws RepositoryException {
        return new ProvisioningSession();
    }

    /** A session over loaded repositories. */
    public ProvisioningSession createLocalProvisioningSession() {
        return new ProvisioningSession();
    }

    /** A session over the installation alone, for uninstalling. */
    public ProvisioningSession createProvisioningSession() throws RepositoryException {
        return new ProvisioningSession();
    }
}
