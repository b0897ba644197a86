package com.zallador.fixinstall.spm.api;

import java.io.File;
import java.util.List;

import org.eclipse.core.runtime.IStatus;

import com.zallador.fixinstall.spm.api.repo.FixRepoDescLocal;
import com.zallador.fixinstall.spm.api.repo.FixRepoDescRemote;
import com.zallador.fixinstall.spm.internal.FixOperations;

/** Stand-in for com.zallador.fixinstall.spm.api.IFixServiceProvider: makes fix services of an installation. */
public interface IFixServiceProvider {

    /** The fix service of this installation (com.zallador.install.root), its update manager in SAGUpdateManager there. */
    IFixService createFixService() throws FixServiceException;

    /** The fix service of the installation installDir, its update manager in sumDir. */
    IFixService createFixService(File installDir, File sumDir) throws FixServiceException;

    // members of the fix repository stand-in, see FixOperations

    /** Serves a fix mirror folder over HTTP under context. */
    default List<FixRepoDescRemote> publishWebRepository(String context, File folder) throws FixServiceException {
        return FixOperations.publish(context, folder);
    }

    default void tearDownRepository(String context) throws FixServiceException {
        FixOperations.tearDown(context);
    }

    /** Deletes a fix mirror folder. */
    default void removeRepository(FixRepoDescLocal repo) throws FixServiceException {
        FixOperations.remove(repo);
    }

    /** Checks that every fix of a mirror is readable and has the fixes it needs. */
    default IStatus validateChecksums(FixRepoDescLocal repo) throws FixServiceException, org.eclipse.equinox.p2.core.ProvisionException {
        return FixOperations.checkMirror(repo);
    }
}
