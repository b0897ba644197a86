/*
 * Writes selected products of a local repository, optionally with their dependencies, to an image
 * location as a runnable job. run loads the repository for the filter's platforms and resolves
 * each requested artifact to a product from the handler's content. When no artifacts are given, it
 * takes all the content instead. The list goes to the management service's image export, and the
 * repository is unloaded afterwards. Any failure is logged and rethrown as a RuntimeException
 * carrying a localized message.
 */
package com.zallador.platform.management.repository.impl;

import com.zallador.platform.management.common.exceptions.PlatformManagerException;
import com.zallador.platform.management.common.l10n.Resources;
import com.zallador.platform.management.common.repository.Artifact;
import com.zallador.platform.management.common.repository.RepositoryFilter;
import com.zallador.platform.management.util.LoggerFactory;
import com.zallador.plm.sd.repository.ProductRepository;
import com.zallador.plm.sd.repository.manager.ProductRepositoryManagementService;
import com.zallador.plm.sd.repository.units.Product;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.slf4j.Logger;

/**
 * Job for exporting products of a local repository to an image
 */
public class ProductExportJob implements Runnable {

    private static final String       EXPORT_FAILED = "SPMREPI0036";
    private static final String       EXPORT_STARTING = "[SPMREPI0035]";

    private static Logger logger = LoggerFactory.getSlf4jLogger(ProductExportJob.class);

    private String location;
    private Collection<Artifact> artifacts;
    private RepositoryFilter filter;
    private boolean includeDependencies;
    private LocalRepositorySupport rs;

    ProductExportJob(String location, Collection<Artifact> artifacts, RepositoryFilter filter, boolean deps,
            LocalRepositorySupport rs) {
        this.location = location;
        this.artifacts = artifacts;
        this.rs = rs;
        this.filter = filter;
        this.includeDependencies = deps;
    }

    @Override
    public void run() {
        String platform = filter.getPlatformsAsString();
        List<Product> products = new ArrayList<>();

        boolean rsLoaded = false;
        try {
            rsLoaded = rs.load(platform);
            // A failed load throws here and is caught below like any other error; rsLoaded stays
            // false, so no unload is tried.
            if (!rsLoaded) {
                throw new RuntimeException("Failed to load repository");
            }
            ProductRepositoryManagementService rmSvc = rs.getProdRepoSvc();

            ProductRepository repo = rs.getHandler(platform);
            Collection<Product> content = SDRepoHelper.getProducts(repo);
            // Artifacts with no matching product are skipped without error, and dependencies are
            // looked up in the same content, so those absent from this repository are skipped too.
            if (artifacts != null) {
                for (Artifact art : artifacts) {
                    Product product = SDRepoHelper.findProduct(content, art);
                    if (null != product) {
                        products.add(product);
                        // if product deps being exported, add a product for each dependency (if they exist)
                        if (includeDependencies) {
                            Collection<Artifact> dependencies = SDRepoHelper.getDependencies(art, repo);
                            for (Artifact dep : dependencies) {
                                Product dependency = SDRepoHelper.findProduct(content, dep);
                                if (null != dependency) {
                                    products.add(dependency);
                                }
                            }
                        }
                    }
                }
            } else {
                // Null artifacts means export everything, while an empty collection leaves the
                // list empty and exports no products.
                products.addAll(content);
            }
            logger.info(EXPORT_STARTING, rs.getRepository().getName(), location);
            // getHandler returns the cached handler here, the same one the products were read
            // from.
            rmSvc.exportImage(rs.getHandler(platform), products, platform, location);
        } catch (Exception e) {
            // The localized message carries the repository name, target location and cause
            // message, and the cause stays attached to the rethrown exception.
            String msg = Resources.getMessage(EXPORT_FAILED,
                    new Object[] { rs.getRepository().getName(), location, e.getMessage() },
                    ProductExportJob.class);
            logger.warn(msg);
            // Want the job status to have failed but send back exception
            throw new RuntimeException(msg, e);
        } finally {
            try {
                // Unload failures are only logged, so they never hide the export's own result or
                // exception.
                if (rsLoaded) {
                    rs.unload(platform);
                }
            } catch (PlatformManagerException e) {
                logger.error("Exception during repository unload.", e);
            }
        }
    }
}
