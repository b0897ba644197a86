package com.zallador.plm.sd.provision.api;

import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Reference;
import org.osgi.service.component.annotations.ReferenceCardinality;
import org.osgi.service.component.annotations.ReferencePolicy;

import com.zallador.plm.sd.introspect.InstallerService;
import com.zallador.plm.sd.repository.RepositoryException;

/**
 * Stand-in for the installer's provisioning service com.zallador.plm.sd.provision.api.ProvisioningService:
 * sessions that install products of repositories into the installation of com.zallador.install.root
 * and uninstall its products. After a session changed the installation, the installer service reads
 * the installation's product metadata again.
 */
@Component(service = ProvisioningService.class)
public class ProvisioningService {

    private volatile InstallerService installer;

    /** A session over image repositories (added by their location). */
    public Session createImageSession() throws RepositoryException {
        return new ProvisioningSession(this::installationChanged);
    }

    /** A session over loaded repositories. */
    public ProvisioningSession createLocalProvisioningSession() {
        return new ProvisioningSession(this::installationChanged);
    }

    /** A session over the installation alone, for uninstalling. */
    public ProvisioningSession createProvisioningSession() throws RepositoryException {
        return new ProvisioningSession(this::installationChanged);
    }

    private void installationChanged() {
        InstallerService i = installer;
        if (i != null) {
            try {
                i.getInstallerAccess().reloadProducts();
            } catch (IllegalAccessException e) {
                // the installer keeps what it read before
            }
        }
    }

    @Reference(cardinality = ReferenceCardinality.OPTIONAL, policy = ReferencePolicy.DYNAMIC, unbind = "unsetInstallerService")
    void setInstallerService(InstallerService installer) {
        this.installer = installer;
    }

    void unsetInstallerService(InstallerService installer) {
        if (this.installer == installer) {
            this.installer = null;
        }
    }
}
