/*
 * Repository support for a remote fix repository, reported as MASTER type. getHandler builds the
 * handler once from the remote fix descriptor. It requires the fix service, then either attaches
 * trusted credentials for the repository location or sets the user id and password, preferring the
 * password manager's entry under the repository name. The cached descriptor is returned for every
 * later platform. export starts a FixExportJob with that handler through the job service.
 * removeRepository removes a password manager entry when the stored password equals the repository
 * name.
 */
package com.zallador.platform.management.repository.impl;

import com.zallador.fixinstall.spm.api.IFixService;
import com.zallador.fixinstall.spm.api.repo.FixRepoDesc;
import com.zallador.fixinstall.spm.api.repo.FixRepoDescRemote;
import com.zallador.platform.management.common.exceptions.PlatformManagerException;
import com.zallador.platform.management.common.jobs.Job;
import com.zallador.platform.management.common.repository.Artifact;
import com.zallador.platform.management.common.repository.RepositoryFilter;
import com.zallador.platform.management.common.repository.RepositoryType;
import com.zallador.platform.management.common.repository.dto.RepositoryDTO;
import com.zallador.platform.management.jobmanager.JobCallable;
import com.zallador.platform.management.jobmanager.JobManagerExService;
import com.zallador.platform.management.repository.spi.RepositoryServiceEx;
import com.zallador.platform.management.util.LoggerFactory;
import com.zallador.plm.sd.security.UserCredentials;
import com.webmethods.sc.WmSecureString;
import com.webmethods.sc.security.passman.PasswordManager;

import java.net.MalformedURLException;
import java.net.ProxySelector;
import java.net.URISyntaxException;
import java.util.Collection;

import org.slf4j.Logger;

public class RemoteFixRepoSupprt extends BaseFixRepositorySupport {
    private static final String NO_FIX_SERVICE_AVAILABLE = "SPMREPE0101";
    private static final String PASSMAN_CLEANUP_FAILURE = "[SPMREPW0102]";
    private static final String LOGIN_FAILURE = "SPMREPE0098";
    
    /**
     * The remote descriptor given at construction; getHandler fills in its credentials and then
     * caches it as the handler.
     */
    private FixRepoDescRemote repoDesc;
    private static Logger logger = LoggerFactory.getSlf4jLogger(RemoteRepoSupport.class);
    
    public RemoteFixRepoSupprt(RepositoryDTO repo, FixRepoDescRemote desc, RepositoryServiceEx svc) {
        this.repo = repo;
        this.repoDesc = desc;
        this.repoSvc = svc;
    }
    
    @Override
    public RepositoryType getRepositoryType() {
        return RepositoryType.MASTER;
    }
    
    @Override
    public FixRepoDesc getHandler(String platform) throws PlatformManagerException {
        // The handler is built only once; later calls return the cached descriptor whatever
        // platform is passed.
        if (this.handler == null) {
            IFixService fs = this.repoSvc.getFixService();
            // If no fix service is available, the handler is not built and an error is raised.
            if (fs == null) {
                throw new PlatformManagerException(NO_FIX_SERVICE_AVAILABLE, this);
            }

            if (this.repo.useTrustedAuth()) {
                UserCredentials userCredentials;
                try {
                    // Trusted credentials carry no user or password, only the repository location
                    // as a URI; a location that cannot convert to a URL or back to a URI raises an
                    // exception, which is wrapped.
                    userCredentials = new UserCredentials(null, null, 
                       this.repo.getLocation().toURL().toURI(), UserCredentials.AuthType.TRUSTED);
                } catch (MalformedURLException | URISyntaxException e) {
                    throw new PlatformManagerException(e);
                }
                this.repoDesc.setUserCredentials(userCredentials);
            } else {
                // A non-trusted repository without a stored password cannot log in, so the load
                // fails with an error naming the repository.
                if (this.repo.getPassword() == null) {
                    throw new PlatformManagerException(LOGIN_FAILURE, new Object[] { this.repo.getName() }, this);
                }
                this.repoDesc.setEmpowerUserId(this.repo.getUser());
                // The stored password is only a fallback; decrypt prefers the password manager's
                // entry for the repository name.
                String pw = decrypt(this.repo.getPassword());
                this.repoDesc.setEmpowerPassword(pw.toCharArray());
            }
            this.handler = this.repoDesc;
        }
        return (FixRepoDesc) this.handler;
    }
    
    /**
     * Looks up the password manager entry keyed by the repository name. With no manager, or no
     * entry, the given string is returned unchanged, e.g. a manager without an entry for "repoA"
     * yields the stored value as is.
     */
    private String decrypt(String string) {
        PasswordManager passman = this.repoSvc.getPassman();
        String password;
        if (passman != null) {
            WmSecureString pwd = passman.retrievePassword(this.repo.getName());
            if (pwd != null) {
                password = pwd.toString();
            } else {
                password = string;
            }
        } else {
            password = string;
        }
        return password;
    }
    
    @Override
    public void removeRepository(boolean delete) {
        if (this.handler == null)
            return; /* Repository was never loaded so nothing to do here. */

        String pwd = this.repo.getPassword();
        // Only when the stored password equals the repository name is the password manager entry
        // under that name removed; a failed removal is only logged as a warning.
        if (pwd != null && pwd.equals(this.repo.getName())) {
            PasswordManager passman = this.repoSvc.getPassman();

            if (!(passman.removePassword(pwd))) {
                logger.warn(PASSMAN_CLEANUP_FAILURE, this.repo.getName());
            }
        }

    }
    
    @Override
    public Job<?> export(final String location, final Collection<Artifact> artifacts, final RepositoryFilter filter,
            final boolean deps, final ProxySelector proxySelector) throws PlatformManagerException {
        // The filter's platforms are passed to getHandler as one string, which has no effect once
        // the handler is cached; the handler, repository, filter, service and proxy selector all
        // go to the export job.
        JobCallable<Void> job = new FixExportJob(location, artifacts, this.getHandler(filter.getPlatformsAsString()), this.repo, filter, this.repoSvc, proxySelector);
        JobManagerExService jm = this.repoSvc.getJobSvc();
        return jm.start(job);
    }
}
