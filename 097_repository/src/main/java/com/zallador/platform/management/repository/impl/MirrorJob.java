/*
 * Copies installable units from a remote source repository into a destination repository as a job
 * run. call loads both repositories for the filter's platforms. When no concrete artifacts were
 * asked for, it mirrors the whole source. Otherwise it lists the source units, keeps those whose
 * ids match the requested artifacts, and mirrors just those. Progress goes to one logging monitor,
 * and matched artifact ids are written to the job context. A mirror call that reports status code
 * 403 is retried once with a newly fetched source handler. Whatever loaded is unloaded at the end,
 * whether or not the copy worked.
 */
package com.zallador.platform.management.repository.impl;

import com.zallador.platform.management.common.JobDataMappings;
import com.zallador.platform.management.common.exceptions.PlatformManagerException;
import com.zallador.platform.management.common.repository.Artifact;
import com.zallador.platform.management.common.repository.RepositoryFilter;
import com.zallador.platform.management.jobmanager.JobCallable;
import com.zallador.platform.management.jobmanager.JobContextEx;
import com.zallador.platform.management.repository.JobContextAwareProgressMonitor;
import com.zallador.platform.management.repository.LoggingProgressMonitor;
import com.zallador.platform.management.repository.spi.RepositoryServiceEx;
import com.zallador.platform.management.repository.spi.RepositorySupport;
import com.zallador.platform.management.util.LoggerFactory;
import com.zallador.plm.sd.repository.ProductRepository;
import com.zallador.plm.sd.repository.RepositoryException;
import com.zallador.plm.sd.repository.manager.ProductRepositoryManagementService;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.equinox.p2.metadata.IInstallableUnit;
import org.eclipse.equinox.p2.query.IQueryResult;
import org.slf4j.Logger;

/**
 * The job used to mirror product artifacts.
 */
public class MirrorJob implements JobCallable<Void> {
    private static final String       IMPORT_SUCCESS = "[SPMREPI0034]";
    private static final String       IMPORT_PRODUCT_ID = "[SPMREPI0033]";
    private static final String       IMPORTING_SUBSET = "[SPMREPI0032]";
    private static final String       IMPORT_ALL = "[SPMREPI0031]";
    private static final String       IMPORT_FAILED = "[SPMREPI0030]";
    private static final String       NO_MATCHES     = "[SPMREPI0029]";
    /**
     * Artifact id that asks for the whole source; it counts only when every requested id equals
     * it, ignoring case.
     */
    private static final String       ALL = "ALL";

    private static Logger             logger         = LoggerFactory.getSlf4jLogger(MirrorJob.class);

    private Collection<Artifact>      products;
    private RemoteRepoSupport         srcRepo;
    private RepositorySupport         destRepo;
    /**
     * Replaced by the filter's platforms at the start of call; only its first element picks
     * handlers.
     */
    private Collection<String>             platforms = new ArrayList<>();
    private RepositoryServiceEx       repoSvc;
    private RepositoryFilter filter;
    /**
     * One monitor for the whole job, shared by every mirror call including retries.
     */
    private final IProgressMonitor progressMonitor = new LoggingProgressMonitor();

    MirrorJob(RemoteRepoSupport srcRepo, RepositorySupport destRepo, RepositoryServiceEx repoSvc,
            Collection<Artifact> products, RepositoryFilter filter) {
        this.srcRepo = srcRepo;
        this.destRepo = destRepo;
        this.products = products;
        this.repoSvc = repoSvc;
        this.filter = filter;
    }

    public String getDescription() {
        return "Import Artifacts into local or remote repository";
    }

    @Override
    public Void call(JobContextEx jobContext) throws PlatformManagerException {
        // When the monitor can report into the job, it is bound to this run's context before any
        // mirror starts.
        if (progressMonitor instanceof JobContextAwareProgressMonitor) {
            ((JobContextAwareProgressMonitor) progressMonitor).setJobContext(jobContext);
        }

        final String correlationIdPattern = JobDataMappings.getKeywordCorrelationIdPattern();
        // The same correlation id pattern is stored under both log keys, so either log view can be
        // narrowed to this job.
        jobContext.putData(JobDataMappings.LOG_ACCESS_ENTRY_PROVISIONING_LOG, correlationIdPattern);
        jobContext.putData(JobDataMappings.LOG_ACCESS_DEFAULT_LOG, correlationIdPattern);

        boolean srcLoaded = false;
        boolean destLoaded = false;
        // load receives the joined platform string, while later handler lookups use only the first
        // platform from getPlatform.
        String platform = filter.getPlatformsAsString();
        platforms = filter.getPlatform();
        try {
            srcLoaded = srcRepo.load(platform);
            if (!srcLoaded) {
                // This RuntimeException is not among the caught types, so it leaves call
                // unwrapped; the finally block still runs and unloads only what was loaded.
                throw new RuntimeException("Failed to load repository");
            }
            destLoaded = destRepo.load(platform);
            if (!destLoaded) {
                throw new RuntimeException("Failed to load repository");
            }

            if (!artifactsConcrete()) {
                mirrorFull();
            } else {
                mirrorProducts(jobContext);
            }
        } catch (PlatformManagerException | IOException | RepositoryException e) {
            // Load and mirror failures are logged with both repository names and rethrown as
            // PlatformManagerException.
            logger.info(IMPORT_FAILED,
                    new Object[] { srcRepo.getRepository().getName(), destRepo.getRepository().getName(), e });
            throw new PlatformManagerException(e);
        } finally {
            // Each unload has its own try, so a failed source unload is only logged and the
            // destination is still unloaded; unload errors never replace the job's outcome.
            try {
                if (srcLoaded) {
                    srcRepo.unload(platform);
                }
            } catch (PlatformManagerException e) {
                logger.error("Exception during repository unload.", e);
            }
            try {
                if (destLoaded) {
                    destRepo.unload(platform);
                }
            } catch (PlatformManagerException e) {
                logger.error("Exception during repository unload.", e);
            }
        }
        return null;
    }

    private boolean artifactsConcrete() {
        // A null collection, an empty one (allMatch is true on no elements), or one whose ids are
        // all ALL means a full mirror; ["all"] gives false, ["ALL","abc"] gives true.
        return products != null && !products.stream().allMatch(matchStr(ALL));
    }

    private Predicate<Artifact> matchStr(String arg) {
        return artifact -> arg.equalsIgnoreCase(artifact.getId());
    }

    private void mirrorProducts(JobContextEx jobContext) throws PlatformManagerException, IOException {
        // The source is asked for all its units, and narrowing to the requested artifacts happens
        // here on the client side.
        ProductRepository srcHandler = srcRepo.getHandler(getPlatform());
        IQueryResult<IInstallableUnit> result = srcHandler.listUnits();
        Collection<IInstallableUnit> ius = new HashSet<>();
        addProducts(result, ius, jobContext);
        // When nothing matched, the job ends without error after logging, and no mirror runs at
        // all rather than a full copy.
        if (products != null && ius.isEmpty()) {
            logger.info(NO_MATCHES, srcRepo.getRepository().getName());
        } else {
            doImport(srcHandler, ius);
        }
    }

    private void mirrorFull() throws PlatformManagerException, IOException, RepositoryException {
        ProductRepositoryManagementService prmSvc = repoSvc.getRepoMgmtSvc();
        ProductRepository targetHandler = (ProductRepository) destRepo.getHandler(getPlatform());
        // Both the first attempt and the retry fetch the source handler anew through
        // getHandler(platform, true).
        IStatus status = prmSvc.mirrorFull(srcRepo.getHandler(getPlatform(), true), targetHandler, progressMonitor);
        if (!status.isOK()) {
        	// Only status code 403 gets one retry; any other failing status, or a retry that fails
        	// again, goes to handleBadStatus, which throws.
        	if (status.getCode() == 403) {
        		logger.debug(status.getMessage());
        		logger.debug("Probably  source repository session has expired.Retrying...");
        		status = prmSvc.mirrorFull(srcRepo.getHandler(getPlatform(), true), targetHandler, progressMonitor);
        	}
        	if (!status.isOK()) {
        		handleBadStatus(status);
        	}
        }
    }

    private String getPlatform() {
        // Null or empty platforms give null; otherwise the first element in iteration order, e.g.
        // [linux, win] gives linux.
        if (platforms == null || platforms.isEmpty()) {
            return null;
        } else {
            return platforms.iterator().next();
        }        
    }

    private void doImport(ProductRepository srcHandler, Collection<IInstallableUnit> ius)
            throws PlatformManagerException, IOException {
        ProductRepository destHandler = (ProductRepository) destRepo.getHandler(getPlatform());
        // empty list means all in the SD repository
        if (ius.isEmpty()) {
            // Null is what mirror receives for the all-units case, and the log records the copy as
            // a full import.
            ius = null;
            logger.info(IMPORT_ALL, srcRepo.getRepository().getName(), destRepo.getRepository().getName());
        } else {
            logger.info(IMPORTING_SUBSET, srcRepo.getRepository().getName(), destRepo.getRepository().getName());
            for (IInstallableUnit iu : ius) {
                logger.info(IMPORT_PRODUCT_ID, iu.toString());
            }
        }
        // The first attempt uses the handler the units were listed from; a retry swaps in a source
        // handler fetched again.
        IStatus status = destHandler.mirror(srcHandler, ius, progressMonitor);
		// The retry depends on code 403 alone, whatever the severity, and the retried status
		// replaces the first.
		if (status.getCode() == 403) {
			logger.debug(status.getMessage());
			logger.debug("Probably  source repository session has expired.Retrying...");
			status = destHandler.mirror(srcRepo.getHandler(getPlatform(), true), ius, progressMonitor);
		}
        if (!status.isOK()) {
            handleBadStatus(status);
        }
        // Reached only when the final status is OK, since handleBadStatus always throws.
        logger.info(IMPORT_SUCCESS, srcRepo.getRepository().getName(), destRepo.getRepository().getName());
    }

    // filter provided results to avoid having to request entire content if users requested subset
    private void addProducts(IQueryResult<IInstallableUnit> result, Collection<IInstallableUnit> ius,
            JobContextEx jobContext) {
        // Runs only when artifacts were requested; with null products, ius stays empty and
        // foundArtifacts is not written.
        if (products != null) {
            // Insertion-ordered and duplicate-free, so each matched artifact appears once, in the
            // order its first unit was listed.
            Collection<Artifact> matchingProducts = new LinkedHashSet<>();

            Iterator<IInstallableUnit> it = result.iterator();
            while (it.hasNext()) {
                IInstallableUnit iu = it.next();
                if (matches(iu, products, matchingProducts)) {
                    ius.add(iu);
                }
            }
            String matchingProductsStr = matchingProducts.stream().map(Artifact::getId)
                    .collect(Collectors.joining(","));
            // Matched ids go in as one comma-joined string, e.g. "abc,def", or an empty string
            // when nothing matched.
            jobContext.putData("foundArtifacts", matchingProductsStr);
        }
    }

    private boolean matches(IInstallableUnit iu, Collection<Artifact> products, Collection<Artifact> matchingProducts) {
        for (Artifact prod : products) {
            // Artifact id abc matches only unit id abc.prop.iu; the first matching artifact is
            // recorded and the search stops.
            if ((prod.getId() + ".prop.iu").equals(iu.getId())) {
                matchingProducts.add(prod);
                return true;
            }
        }
        return false;
    }

    private void handleBadStatus(IStatus status) throws PlatformManagerException {
        // Always throws; the status exception is kept as the cause when present, and the message
        // names the destination repository and the status message.
        Throwable cause = status.getException();
        if (cause != null) {
            throw new PlatformManagerException("SPMREPE0127",
                    new String[] { destRepo.getRepository().getName(), status.getMessage() }, cause, MirrorJob.class);
        } else {
            throw new PlatformManagerException("SPMREPE0127",
                    new String[] { destRepo.getRepository().getName(), status.getMessage() }, MirrorJob.class);
        }
    }
}
