package com.zallador.fixinstall.spm.api;

import java.io.File;
import java.util.Collection;
import java.util.Set;

import org.eclipse.core.runtime.IStatus;

import com.zallador.fixinstall.spm.api.repo.FixRepoDesc;
import com.zallador.fixinstall.spm.api.repo.FixRepoDescLocal;
import com.zallador.fixinstall.spm.api.repo.FixRepoDescRemote;
import com.zallador.fixinstall.spm.internal.FixOperations;
import com.zallador.fixinstall.spm.statistics.api.IPrivacyResponse;

/** Stand-in for com.zallador.fixinstall.spm.api.IFixService: the fixes of one installation. */
public interface IFixService {

    /** The fixes installed into the installation; NoManagerException when it has no update manager. */
    Collection<IFixUnit> getInstalledFixUnits() throws FixServiceException;

    /** The update manager's folder. */
    File getSUMHomeDir();

    // members of the fix repository and provisioning stand-in, see FixOperations

    /** A session installing fixes of the repository into the installation. */
    default IFixProvisionSession createInstallSession(FixRepoDesc repo, ProvisionOptions options) throws FixServiceException {
        return FixOperations.installSession(this, repo, options);
    }

    /** A session over the fixes of a repository that writes the resolved ones as the zip image image. */
    default IFixProvisionSession createImageSession(FixRepoDesc repo, FixRepoDescLocal image, ProvisionOptions options)
            throws FixServiceException {
        return FixOperations.imageSession(this, repo, image, options);
    }

    /** A session uninstalling installed fixes. */
    default IFixProvisionSession createUnInstallSession(ProvisionOptions options) throws FixServiceException {
        return FixOperations.uninstallSession(this, options);
    }

    /** A session copying fixes between repositories. */
    default IFixRepositorySession createRepositorySession(ProvisionOptions options) throws FixServiceException {
        return FixOperations.repositorySession(options);
    }

    /** The password encoded for the update manager's script files. */
    default String encryptPassword(byte[] password) {
        return FixOperations.encode(password);
    }

    default IPrivacyResponse getPrivacyResponse(FixRepoDescRemote repo) {
        return FixOperations.privacyResponse(repo);
    }

    /** Logs in to a fix server: its install.prop is read with the repository's credentials. */
    default IStatus loginRepo(FixRepoDescRemote repo, ProvisionOptions options) {
        return FixOperations.login(repo);
    }

    /** Checks that the repository holds the fixes and the fixes they need. */
    default OperationStatus<IFixDependencyResult> validateRepositoryFixes(FixRepoDesc repo, Set<String> fixIds, ProvisionOptions options)
            throws FixServiceException {
        return FixOperations.validate(this, repo, fixIds);
    }
}
