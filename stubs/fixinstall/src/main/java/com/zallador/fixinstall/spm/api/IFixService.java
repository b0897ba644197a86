package com.zallador.fixinstall.spm.api;

import java.io.File;
import java.util.Collection;

/** Stand-in for com.zallador.fixinstall.spm.api.IFixService: the fixes of one installation. */
public interface IFixService {

    /** The fixes installed into the installation; NoManagerException when it has no update manager. */
    Collection<IFixUnit> getInstalledFixUnits() throws FixServiceException;

    /** The update manager's folder. */
    File getSUMHomeDir();
}
