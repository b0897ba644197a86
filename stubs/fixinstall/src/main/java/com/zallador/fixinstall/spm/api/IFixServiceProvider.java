package com.zallador.fixinstall.spm.api;

import java.io.File;

/** Stand-in for com.zallador.fixinstall.spm.api.IFixServiceProvider: makes fix services of an installation. */
public interface IFixServiceProvider {

    /** The fix service of this installation (com.zallador.install.root), its update manager in SAGUpdateManager there. */
    IFixService createFixService() throws FixServiceException;

    /** The fix service of the installation installDir, its update manager in sumDir. */
    IFixService createFixService(File installDir, File sumDir) throws FixServiceException;
}
