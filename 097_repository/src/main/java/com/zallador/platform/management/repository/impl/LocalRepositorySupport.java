/*
 * Backs a repository stored in a local directory, whose location must be a file URI. It uses a
 * product repository handler that is loaded from the directory or created there on first use, and
 * kept until unload. Content, language and dependency reads resolve the filter and go through that
 * handler. Imports and exports are handed to the job service as ImportJob, MirrorJob or
 * ProductExportJob runs that call back into this object. Publishing exposes the directory through
 * the web repository service and records context, URL and state on the repository record;
 * unpublishing tears that context down and clears context, realm and roles.
 */
package com.zallador.platform.management.repository.impl;

import com.zallador.platform.management.common.exceptions.PlatformManagerException;
import com.zallador.platform.management.common.jobs.Job;
import com.zallador.platform.management.common.repository.Artifact;
import com.zallador.platform.management.common.repository.Language;
import com.zallador.platform.management.common.repository.RepositoryFilter;
import com.zallador.platform.management.common.repository.RepositoryState;
import com.zallador.platform.management.common.repository.RepositoryType;
import com.zallador.platform.management.common.repository.dto.RepositoryDTO;
import com.zallador.platform.management.jobmanager.JobCallable;
import com.zallador.platform.management.jobmanager.JobManagerExService;
import com.zallador.platform.management.repository.spi.AbstractSDRepositorySupport;
import com.zallador.platform.management.repository.spi.RepositoryServiceEx;
import com.zallador.platform.management.repository.spi.RepositorySupport;
import com.zallador.platform.management.util.LoggerFactory;
import com.zallador.plm.sd.repository.ProductRepository;
import com.zallador.plm.sd.repository.ProductRepositoryDescriptor;
import com.zallador.plm.sd.repository.manager.ProductRepositoryManagementService;
import com.zallador.plm.sd.web.repository.WebRepositoryException;
import com.zallador.plm.sd.web.repository.WebRepositoryService;

import java.io.File;
import java.net.ProxySelector;
import java.net.URI;
import java.net.URL;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;

/**
 * Helper class to do specific operations on a LOCAL repo whether its image or fabrication
 */
public class LocalRepositorySupport extends AbstractSDRepositorySupport {
    /**
     * Job group under which every import started by importArtifacts runs, bounded by the default
     * mirror timeout in minutes.
     */
    public static final String    JOB_MANAGER_MIRROR_GROUP_ID = "PRODUCT-MIRROR";

    private static final String   EXPORT_FIX_NOT_SUPPORTED    = "SPMREPE0028";
    private static final String   CREATING_REPO               = "[SPMREPI0023]";
    private static final String   DELETE_FAILED               = "[SPMREPW0022]";
    private static final String   REPO_LOAD_FAILED            = "SPMREPE0021";

    private static Logger         logger                      = LoggerFactory
        .getSlf4jLogger(LocalRepositorySupport.class);

    /**
     * Package-private, so instances come from code in this package; the repository record and the
     * service facade are kept by the superclass.
     */
    LocalRepositorySupport(RepositoryDTO repo, RepositoryServiceEx repoSvc) {
        super(repo, repoSvc);
    }

    @Override
    public RepositoryType getRepositoryType() {
        return RepositoryType.MIRROR;
    }

    @Override
    public Collection<Artifact> getContent(RepositoryFilter filter) throws PlatformManagerException {
        resolveFilter(filter);
        ProductRepository sdRepo = getHandler(filter.getPlatformsAsString());
        return SDRepoHelper.getContent(sdRepo, filter);
    }

    @Override
    public Collection<Language> getLanguages(RepositoryFilter filter) throws PlatformManagerException {
        resolveFilter(filter);
        ProductRepository sdRepo = getHandler(filter.getPlatformsAsString());
        return SDRepoHelper.getLanguages(sdRepo, filter, new LanguageFactory(getInventoryService()));
    }

    @Override
    public Job< ? > importArtifacts(RepositorySupport srcRepo, Collection<Artifact> products, boolean includeDeps,
            RepositoryFilter filter, ProxySelector proxySelector) throws PlatformManagerException {

        JobCallable<Void> job;
        resolveFilter(filter);
        // mirroring is same for image/fab. depending on whether src is image or remote use it right job maker
        if (srcRepo instanceof ImageRepositorySupport) {
            job = new ImportJob(srcRepo, this, repoSvc, products, filter);
        } else {
            job = new MirrorJob((RemoteRepoSupport) srcRepo, this, repoSvc, products, filter);
        }
        JobManagerExService jm = repoSvc.getJobSvc();

        // The timeout constant is a string parsed as minutes, so a non-numeric value makes
        // Long.parseLong throw NumberFormatException before any job starts.
        return jm.start(JOB_MANAGER_MIRROR_GROUP_ID, job, Long.parseLong(RepositoryConstants.DEFAULT_MIRROR_TIMEOUT),
                TimeUnit.MINUTES);
    }

    @Override
    public ProductRepository getHandler(String platform) throws PlatformManagerException {
        // The handler is built once and cached in the inherited handler field, so the platform
        // only counts on the first call; later calls return the cached handler whatever platform
        // they pass, until unload clears it.
        if (handler == null) {
            ProductRepositoryManagementService prodRepoSvc = repoSvc.getRepoMgmtSvc();
            final URI uri = repo.getLocation();
            // new File(URI) accepts only absolute file URIs and runs outside the try, so a bad
            // location surfaces as IllegalArgumentException rather than the wrapped load failure;
            // validate checks the scheme.
            final File path = new File(uri);
            try {
                platform = validatePlatform(platform);
                ProductRepositoryDescriptor pDesc = repoSvc.getProductRepositoryService()
                        .createDescriptor(repo.getName(), repo.getLocation(), platform, null);
                // File.list returns null when the path is missing or is not a readable directory,
                // so such a path takes the create branch.
                String[] pathList = path.list();
                // load an existing repository only if the directory has any content
                if (path.exists() && pathList != null && pathList.length > 0) {
                    handler = prodRepoSvc.loadRepository(pDesc);
                } else {
                    // delete the path if it just exists as an empty directory, then create the repository
                    if (path.exists() && !path.delete()) {
                        logger.warn(DELETE_FAILED, path.getPath());
                    }
                    logger.info(CREATING_REPO, pDesc.getLocation().toString());
                    handler = prodRepoSvc.create(pDesc);
                }
            } catch (Exception e) {
                // Any failure from platform validation, descriptor creation, loading or creating
                // is wrapped with the directory path.
                throw new PlatformManagerException(REPO_LOAD_FAILED, new Object[] { path.getPath() }, e, this);
            }
        }
        return (ProductRepository) handler;
    }

    @Override
    public void validate() throws PlatformManagerException {
        super.validate();
        final URI location = repo.getLocation();
        if (!"file".equals(location.getScheme())) {
            throw new PlatformManagerException("SPMREPE0026", new Object[] { repo.getName(), repo.getLocation() },
                    this);
        }
        // A record that already carries a context is published again on validation, which also
        // re-checks the context format.
        if (repo.getContext() != null) {
            publish(repo.getContext());
        }
    }

    @Override
    public void removeRepository(boolean delete) throws PlatformManagerException {
        // fetch the handler to ensure there is one to remove
        getHandler(null);
        // Because getHandler creates a repository when the directory is empty or missing, unload
        // always has a handler here; the delete flag is passed through to the management service.
        unload(delete);
    }

    @Override
    public Job< ? > export(String location, Collection<Artifact> artifacts, RepositoryFilter filter, boolean deps,
            ProxySelector proxySelector) throws PlatformManagerException {
        resolveFilter(filter);
        // exporting fix repositories is not supported
        if ("fix".equals(repo.getContent())) {
            throw new PlatformManagerException(EXPORT_FIX_NOT_SUPPORTED, this);
        }
        // Unlike imports, the export job starts without a group or timeout, and ProductExportJob
        // loads and unloads this repository around the export.
        Runnable job = new ProductExportJob(location, artifacts, filter, deps, this);
        JobManagerExService jm = repoSvc.getJobSvc();
        return jm.start(job);
    }

    @Override
    public List<URL> publish(String context, String realm, Collection<String> roles) throws PlatformManagerException {
        // realm and role awareness not supported yet
        if (repo.getContext() != null) {
            // An already published repository is rejected; otherwise realm and roles are ignored
            // and only the context is used.
            throw new PlatformManagerException("SPMREPE0092", new Object[] { repo.getName(), context }, this);
        }
        return publish(context);
    }

    @Override
    protected Collection<Artifact> getGeneralDependencies(Collection<Artifact> artifacts, RepositoryFilter filter)
            throws PlatformManagerException {
        // Dependencies are read from the handler picked by the filter's platform string, which
        // after the first call is the cached handler.
        return SDRepoHelper.getDependencies(artifacts, getHandler(filter.getPlatformsAsString()));
    }

    private List<URL> publish(String context) throws PlatformManagerException {
        // The context is checked before the service is fetched, so a bad context fails even when
        // web publishing is unavailable.
        validateContext(context);
        WebRepositoryService webPubSvc = getWebPubSvc();
        File path = new File(repo.getLocation().getPath());
        try {
            List<URL> url = webPubSvc.publishWebRepository(context, path);
            // The record is updated only after publishing succeeds; a WebRepositoryException
            // leaves context, URL and state unchanged.
            repo.setContext(context);
            repo.setPublishedURL(url.toString());
            repo.setState(RepositoryState.CREATED);
            logger.info("Published repository at {} with context, {}. URL is {}", path, context, url);
            return url;
        } catch (WebRepositoryException e) {
            throw new PlatformManagerException("SPMREPE0091", new Object[] { e.toString() }, e, this);
        }
    }

    private WebRepositoryService getWebPubSvc() throws PlatformManagerException {
        WebRepositoryService webPubSvc = repoSvc.getWebPublishService();
        // The facade may return no web publishing service; that case becomes a
        // PlatformManagerException instead of a null dereference.
        if (webPubSvc == null) {
            throw new PlatformManagerException("SPMREPE0093", this);
        }
        return webPubSvc;
    }

    @Override
    public void unpublish() throws PlatformManagerException {
        // Unpublishing needs a recorded context, because that context is the key the web context
        // is torn down by.
        if (repo.getContext() == null) {
            throw new PlatformManagerException("SPMREPE0096", new Object[] { repo.getName() }, this);
        }
        WebRepositoryService webPubSvc = getWebPubSvc();
        try {
            webPubSvc.tearDownWebContext(repo.getContext());
            // Context, realm and roles are cleared only after teardown succeeds.
            repo.setContext(null);
            repo.setRealm(null);
            repo.setRoles(null);
        } catch (WebRepositoryException e) {
            throw new PlatformManagerException("SPMREPE0097", new Object[] { e.toString() }, e, this);
        }
    }

    private void validateContext(String context) throws PlatformManagerException {
        // A context must be a non-empty string starting with a slash: "/repo" passes, while null,
        // "" and "repo" are rejected.
        if (context == null || context.isEmpty() || context.charAt(0) != '/') {
            throw new PlatformManagerException("SPMREPE0094", new Object[] { context }, this);
        }
    }

    @Override
    public void unload(boolean delete) throws PlatformManagerException {
        // Nothing to do when no handler was built or it was already unloaded, so repeated calls
        // are harmless.
        if (handler == null) {
            return;
        }

        ProductRepositoryManagementService mgrSvc = repoSvc.getRepoMgmtSvc();
        // With no management service the handler is kept, so a later unload can still remove it.
        if (mgrSvc != null) {
            mgrSvc.remove((ProductRepository) handler, delete);
            handler = null;
        }
    }
}
