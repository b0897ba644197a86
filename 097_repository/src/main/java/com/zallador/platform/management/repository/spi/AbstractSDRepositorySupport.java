/*
 * Binds the repository to one platform at a time, with a reference count. load fetches a handler
 * through getHandler for the first platform code and counts each further load of the same code,
 * compared ignoring case. A load with any other code is refused with the busy-repository error
 * while the count is above zero. unload counts down, and the last one calls the subclass's
 * unload(false) and clears the platform.
 */
package com.zallador.platform.management.repository.spi;

import com.zallador.platform.management.common.exceptions.PlatformManagerException;
import com.zallador.platform.management.common.repository.dto.RepositoryDTO;
import com.zallador.platform.management.repository.impl.BaseProductRepositorySupport;

import java.io.IOException;

public abstract class AbstractSDRepositorySupport extends BaseProductRepositorySupport {

    private static final String BUSY_REPO = "SPMREPE0106";

    private int loadCtr = 0;

    private String platform;

    protected AbstractSDRepositorySupport(final RepositoryDTO repo, final RepositoryServiceEx repoSvc) {
        super(repo, repoSvc);
    }

    @Override
    public synchronized boolean load(final String code) throws PlatformManagerException, IOException {
        if (code == null) {
            throw new PlatformManagerException(new RuntimeException("Internal error: Platform code must not be null"));
        }

        if (loadCtr == 0) {
            this.platform = code;
            handler = getHandler(code);
        } else if (!platform.equalsIgnoreCase(code)) {
            throw new PlatformManagerException(BUSY_REPO, new Object[] { getRepository().getName() }, this);
        }

        // A null handler returns false without counting, so the next load starts over and may bind
        // another code.
        if (handler != null) {
            loadCtr++;
        }

        return handler != null;
    }

    /**
     * Blank or whitespace-only codes become null; other values, null included, pass through
     * unchanged.
     */
    protected String validatePlatform(String platform) {
        if (platform != null && platform.trim().isEmpty()) {
            platform = null;
        }
        return platform;
    }

    @Override
    public synchronized void unload(final String code) throws PlatformManagerException {
        if (!this.platform.equalsIgnoreCase(code)) {
            throw new PlatformManagerException(
                    new RuntimeException("Internal error: handler not loaded for this platform (" + code + ")"));
        } else {
            if (loadCtr > 0) {
                loadCtr--;
            } else {
                throw new PlatformManagerException(new RuntimeException("Internal error: handler not loaded"));
            }
            // At zero the handler is released with deleteData false, and the platform is cleared
            // so a different code can load.
            if (loadCtr == 0) {
                unload(false);
                this.platform = null;
            }
        }
    }

    public String getPlatform() {
        return platform;
    }

    public abstract void unload(boolean deleteData) throws PlatformManagerException;

}
