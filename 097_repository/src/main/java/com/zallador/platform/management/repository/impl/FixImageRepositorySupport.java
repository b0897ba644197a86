/*
 * Supports a fix repository stored as a single local archive file, the image type. validate adds
 * checks to the base class: the location must use the file scheme, must exist, and must open as a
 * zip. getHandler builds a local repository descriptor for that file on first use and keeps it;
 * removeRepository drops the kept descriptor and can delete the stored data. repo, repoSvc and
 * handler are inherited fields shared with BaseFixRepositorySupport.
 */
package com.zallador.platform.management.repository.impl;

import com.zallador.fixinstall.spm.api.IFixService;
import com.zallador.fixinstall.spm.api.repo.FixRepoDesc;
import com.zallador.fixinstall.spm.api.repo.FixRepoDescLocal;
import com.zallador.platform.management.common.exceptions.PlatformManagerException;
import com.zallador.platform.management.common.repository.RepositoryType;
import com.zallador.platform.management.common.repository.dto.RepositoryDTO;
import com.zallador.platform.management.repository.spi.RepositoryServiceEx;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.util.zip.ZipFile;

public class FixImageRepositorySupport extends BaseFixRepositorySupport {

    private static final String REPO_NOT_FOUND = "SPMREPE0003";

    private static final String BAD_ARCHIVE = "SPMREPE0024";

    private static final String BAD_SCHEME = "SPMREPE0002";
    
    /**
     * Package-private: only code in this package creates it, and it sets the inherited fields
     * directly.
     */
    FixImageRepositorySupport(RepositoryDTO repo, RepositoryServiceEx rs) {
        this.repo = repo;
        this.repoSvc = rs;
    }

    @Override
    public void validate() throws PlatformManagerException {
        super.validate();
        URI location = repo.getLocation();
        // The checks run in order: a non-file scheme gives BAD_SCHEME, a missing path gives
        // REPO_NOT_FOUND, and an archive that cannot be opened gives BAD_ARCHIVE with the I/O
        // message. The ZipFile is opened and closed at once, only to prove it can be read.
        if ("file".equals(location.getScheme())) {
            File path = new File(location.getPath());
            if (path.exists()) {
                try {
                    ZipFile zip = new ZipFile(path);
                    zip.close();
                } catch (IOException e) {
                    throw new PlatformManagerException(BAD_ARCHIVE, new Object[] { path.getPath(), e.getMessage() }, e,
                            this);
                }
            } else {
                throw new PlatformManagerException(REPO_NOT_FOUND, new Object[] { path.getPath(), repo.getName() }, this);
            }
        } else {
            throw new PlatformManagerException(BAD_SCHEME, new Object[] { repo.getName() }, this);
        }
    }

    @Override
    public FixRepoDesc getHandler(String platform) throws PlatformManagerException {
        // The descriptor is built once and reused, and the platform argument does not affect it.
        // The fix service is only checked for presence here, not used.
        if (handler == null) {
            IFixService fs = repoSvc.getFixService();
            if (fs == null) {
                throw new PlatformManagerException("No Fix Service available", this);
            }
            handler = new FixRepoDescLocal("Fix Image", new File(repo.getLocation()));
        }
        return (FixRepoDesc) handler;
    }

    @Override
    public void removeRepository(boolean delete) {
        // Clearing the kept descriptor makes the next getHandler call build a new one.
        handler = null;
        if (delete)
            deleteData();
    }

    @Override
    public RepositoryType getRepositoryType() {
        return RepositoryType.IMAGE;
    }

}
