package com.zallador.platform.management.repository.spi;

import com.zallador.fixinstall.spm.api.IFixService;
import com.zallador.platform.management.common.exceptions.PlatformManagerException;
import com.zallador.platform.management.common.inventory.InventoryService;
import com.zallador.platform.management.common.jobs.Job;
import com.zallador.platform.management.common.repository.Artifact;
import com.zallador.platform.management.common.repository.Language;
import com.zallador.platform.management.common.repository.RepositoryFilter;
import com.zallador.platform.management.common.repository.RepositoryFilterFactory;
import com.zallador.platform.management.common.repository.RepositoryType;
import com.zallador.platform.management.common.repository.dto.RepositoryDTO;
import com.zallador.platform.management.util.FileSystemTools;
import com.zallador.platform.management.util.LoggerFactory;
import com.zallador.plm.sd.repository.manager.ProductRepositoryManagementService;

import java.io.File;
import java.io.IOException;
import java.net.ProxySelector;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.slf4j.Logger;

/**
 * An abstract type representing basic repository functionality.
 */
public abstract class RepositorySupport {

    /** the Logger. */
    private static Logger logger = LoggerFactory.getSlf4jLogger(RepositorySupport.class);

    /**
     * Message codes thrown by the default implementations below when a subclass does not support
     * the operation.
     */
    private static final String PUBLISH_NOT_SUPPORTED = "SPMREPE0006";
    private static final String DEPENDENCIES_NOT_SUPPORTED = "SPMREPE0005";
    private static final String EXPORT_NOT_SUPPORTED = "SPMREPE0004";
    private static final String IMPORT_NOT_SUPPORTED = "SPMREPE0001";
    private static final String UNPUBLISH_NOT_SUPPORTED = "SPMREPE0089";
    private static final String README_NOT_SUPPORTED = "SPMREPE0112";

    public RepositoryDTO repo;

    /**
     * Opaque at this level; only the subclass that obtains it through getHandler knows its type.
     */
    protected Object handler;

    protected RepositoryServiceEx repoSvc;

    public RepositoryDTO getRepository() {
        return repo;
    }

    /**
     * Gets the artifacts or products for a given repository based on a given filter definition.
     *
     * @param filter
     *            the product filter
     * @return a Collection of matching products
     * @throws PlatformManagerException
     * @throws IOException
     */
    public abstract Collection<Artifact> getContent(RepositoryFilter filter) throws PlatformManagerException, IOException;

    /**
     * Gets the repository type.
     *
     * @return the specific type of this repository
     */
    public abstract RepositoryType getRepositoryType();

    /**
     * Validates repository specific settings.
     *
     * @throws PlatformManagerException
     *             in case of verification failure
     */
    public void validate() throws PlatformManagerException {
        // Stamps the subclass's type onto the DTO. An override that skips this call leaves the
        // DTO's type unchanged.
        repo.setType(getRepositoryType());
    }

    /**
     * Gets the handler of the repository which is opaque at this level
     *
     * @param platform
     *            the platform for which to get the loaded handler
     * @return the handler to be used when accessing methods of the underlying repository
     * @throws PlatformManagerException
     * @throws IOException
     */
    public abstract Object getHandler(String platform) throws PlatformManagerException, IOException;

    /**
     * Removes the repository.
     *
     * @param deleteData
     *            set to true when the repository's local data should be deleted as well
     * @throws PlatformManagerException
     */
    public abstract void removeRepository(boolean deleteData) throws PlatformManagerException;

    public abstract Collection<Language> getLanguages(RepositoryFilter filter) throws PlatformManagerException, IOException;

    /**
     * These accessors delegate to repoSvc, so they need it to be set.
     */
    public ProductRepositoryManagementService getProdRepoSvc() {
        return repoSvc.getRepoMgmtSvc();
    }

    public InventoryService getInventoryService() {
        return repoSvc.getInventoryService();
    }

    public IFixService getFixService() {
        return repoSvc.getFixService();
    }

    /**
     * Imports a product from one repository (source repository) to this repository (target repository).
     *
     * @param srcRepo
     *            the repository the products are coming from
     * @param artifact
     *            the products being imported
     * @param isIncludingDependents
     *            also importing dependencies
     * @param filter
     *            filtering the source repository specifying additional dependencies of products ("what i have")
     * @param proxySelector
     *            proxy selector for accessing remote locations
     * @return the import job
     * @throws PlatformManagerException
     */
    public Job<?> importArtifacts(RepositorySupport srcRepo, Collection<Artifact> artifact,
            boolean isIncludingDependents, RepositoryFilter filter, ProxySelector proxySelector)
                    throws PlatformManagerException {
        // default implementation, can be overridden in child classes
        throw new PlatformManagerException(IMPORT_NOT_SUPPORTED, this);
    }

    /**
     * Exports products of a repository into the file system.
     *
     * @param location
     *            the target location in the filesystem
     * @param products
     *            the products being exported
     * @param filter
     *            filtering the source repository specifying additional dependencies of products ("below")
     * @param isIncludingDependents
     *            also exporting dependencies
     * @param proxySelector
     *            proxy selector for accessing remote locations
     * @return the export job
     */
    public Job<?> export(String location, Collection<Artifact> products, RepositoryFilter filter,
            boolean isIncludingDependents, ProxySelector proxySelector) throws PlatformManagerException {
        // default implementation, can be overridden in child classes
        throw new PlatformManagerException(EXPORT_NOT_SUPPORTED, this);
    }

    /**
     * By default dependency lookup is refused for single products and for collections alike.
     */
    public Collection<Artifact> getDependencies(Artifact product, RepositoryFilter xtraProds)
            throws PlatformManagerException, IOException {
        // default implementation, can be overridden in child classes
        throw new PlatformManagerException(DEPENDENCIES_NOT_SUPPORTED, this);
    }

    public Collection<Artifact> getDependencies(Collection<Artifact> product, RepositoryFilter xtraProds)
            throws PlatformManagerException, IOException {
        // default implementation, can be overridden in child classes
        throw new PlatformManagerException(DEPENDENCIES_NOT_SUPPORTED, this);
    }

    public List<URL> publish(String context, String realm, Collection<String> roles) throws PlatformManagerException {
        // default implementation, can be overridden in child classes
        throw new PlatformManagerException(PUBLISH_NOT_SUPPORTED, this);
    }

    public void unpublish() throws PlatformManagerException {
        // default implementation, can be overridden in child classes
        throw new PlatformManagerException(UNPUBLISH_NOT_SUPPORTED, this);
    }

    /**
     * By default every platform loads successfully and no state is kept. Unload only traces, so
     * subclasses that hold a handler override both methods.
     */
    public synchronized boolean load(String platform) throws PlatformManagerException, IOException {
        logger.trace("Loading {}", platform);
        return true;
    }

    public synchronized void unload(String platform) throws PlatformManagerException {
        logger.trace("Unloading {}", platform);
    }

    public String getReadme(Artifact p) throws PlatformManagerException, IOException {
        throw new PlatformManagerException(README_NOT_SUPPORTED, this);
    }

    /**
     * Gets the products for which need the product filter 'fill' needs to be called. By default the filter object does not contain products. The
     * product filter is computed based on several criteria and needs to be retrieved by this class depending on the type of repository.
     *
     * @param filter
     *            the product filter
     * @throws PlatformManagerException
     */
    protected void resolveFilter(RepositoryFilter filter) throws PlatformManagerException {
        // Only a non-null filter has its product ids resolved. A null filter is logged as an empty
        // one, and the caller's reference stays null.
        if (filter == null) {
            filter = RepositoryFilterFactory.createEmptyFilter();
        } else {
            resolveProducts(filter);
        }

        logger.debug("Using filter < {} >", filter.toString());
    }

    protected void resolveProducts(RepositoryFilter filter) throws PlatformManagerException {
        // A null id list is left untouched. Otherwise the filter is changed in place.
        Collection<String> pids = filter.getProductIds();
        if (pids != null) {
            Collection<String> newpids = new ArrayList<>();
            for (String pid : pids) {
                // "INSTALLED" expands to the ids of the installed products; other ids keep their
                // order. For example, [A, INSTALLED, D] with B and C installed becomes [A, B, C,
                // D]. Duplicates are not removed.
                if ("INSTALLED".equals(pid)) { // resolving products
                    // The installed-product filter is fetched once for each "INSTALLED" entry.
                    newpids.addAll(repoSvc.getProductFilter().getProductIds());
                } else {
                    newpids.add(pid);
                }

            }
            filter.setProductIds(newpids);
        }

    }

    protected void deleteData() {
        URI uri = repo.getLocation();
        // Locations that are not file-scheme have no local data to delete.
        if (uri.getScheme() == null || !uri.getScheme().startsWith("file")) {
            return;
        }
        File repositoryData = new File(uri);
        // A location that does not exist means there is nothing to delete.
        if (!repositoryData.exists()) {
            return;
        }
        // Only file-scheme locations are deleted. A failed delete is logged and never thrown, so
        // the caller's removal goes ahead.
        try {
            if (uri.getScheme().startsWith("file")) {
                if (!FileSystemTools.recursiveDelete(repositoryData)) {
                    logger.info("Failed to delete repository at {}", uri);
                }
            }
        } catch (Exception e) {
            logger.warn("Failed to delete repository at {}.", uri, e);
        }
    }
}
