/*
 * Installs products and language packs from a repository whose content type is "product", then
 * runs post provision operations. `call` queries the repository and adds any matching language
 * packs. It drops unsupported entries and splits the rest into products and language packs. Each
 * group is selected with dependency resolution, and the operations are then applied. The names of
 * products and reported dependencies are collected for logging, and progress descriptions are
 * updated at each stage. Post operations use the session's internal session. A restart signal from
 * a post operation ends the job before the final 100 percent progress is set.
 */
package com.zallador.platform.management.provision.impl;

import com.zallador.platform.management.common.JobDataMappings;
import com.zallador.platform.management.common.exceptions.MissingDependencyException;
import com.zallador.platform.management.common.exceptions.PlatformManagerException;
import com.zallador.platform.management.common.exceptions.ProvisioningException;
import com.zallador.platform.management.common.inventory.Product;
import com.zallador.platform.management.common.repository.Artifact;
import com.zallador.platform.management.common.repository.Language;
import com.zallador.platform.management.common.repository.Repository;
import com.zallador.platform.management.inventory.spi.InventoryExService;
import com.zallador.platform.management.jobmanager.JobContextEx;
import com.zallador.platform.management.provision.ext.PostProductProvisionOperation;
import com.zallador.platform.management.provision.ext.ProvisioningOperationSessionContext;
import com.zallador.platform.management.repository.JobContextAwareProgressMonitor;
import com.zallador.platform.management.repository.LoggingProgressMonitor;
import com.zallador.platform.management.repository.RepositoryProvisioningSession;
import com.zallador.platform.management.repository.RepositoryProvisioningSessionFactory;
import com.zallador.platform.management.repository.spi.RepositoryServiceEx;
import com.zallador.platform.management.util.LoggerFactory;
import com.zallador.plm.sd.provision.api.ProductLPSelection;
import com.zallador.plm.sd.provision.api.ProductSelection;
import com.zallador.plm.sd.provision.api.ProvisioningService;
import com.zallador.plm.sd.provision.api.ProvisioningStatus;
import com.zallador.plm.sd.repository.RepositoryException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collector;
import java.util.stream.Collectors;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.equinox.p2.core.ProvisionException;
import org.slf4j.Logger;

/**
 * Installs products and language packs from a product repository using a provisioning session,
 * which also resolves their dependencies. Post provision operations are applied afterwards.
 */
public class ProductProvisionJob extends AbstractProductJob {

    /**
     * Message key for the error raised when the repository's content is not "product".
     */
    private final static String BADREPO = "SPMPROE0051";
    private final Collection<Artifact> artifacts;
    /**
     * Requested languages; null or empty means no language packs are looked for.
     */
    private Collection<Language> languages;
    private final Repository repo;
    private final RepositoryServiceEx repoSvc;
    private final IProgressMonitor progressMonitor = new LoggingProgressMonitor();
    private final Logger logger = LoggerFactory.getSlf4jLogger(ProductProvisionJob.class);
    private final List<PostProductProvisionOperation> postProductProvisionOperation = new ArrayList<PostProductProvisionOperation>();
    private final ProvisioningService sdProvisioningService;
    private final InventoryExService inventoryService;

    public ProductProvisionJob(Collection<Artifact> artifacts, Collection<Language> languages, Repository repo,
                               List<PostProductProvisionOperation> postProductProvisionOperations, RepositoryServiceEx repoSvc,
                               ProvisioningService sdProvisioningService, InventoryExService inventoryService) throws PlatformManagerException {

        this.artifacts = artifacts;
        this.languages = languages;
        this.repo = repo;
        this.postProductProvisionOperation.addAll(postProductProvisionOperations);
        this.repoSvc = repoSvc;
        this.sdProvisioningService = sdProvisioningService;
        this.inventoryService = inventoryService;

        // The repository content must equal "product" exactly; otherwise construction fails with
        // `BADREPO` and the repository name as the message argument.
        if (!"product".equals(repo.getContent())) {
            throw new PlatformManagerException(BADREPO, new Object[]{repo.getName()}, this);
        }
    }

    @Override
    public Void call(JobContextEx jobContext) throws PlatformManagerException {

        // Connects the monitor to this job's context so that progress from `applyOperations` can
        // reach the job.
        if (progressMonitor instanceof JobContextAwareProgressMonitor) {
            ((JobContextAwareProgressMonitor) progressMonitor).setJobContext(jobContext);
        }
        // Kept outside the try block so the failure description can name whatever products had
        // been split off when an exception occurred.
        List<ProductSelection> productsOnly = new ArrayList<>();

        jobContext.putData(JobDataMappings.LOG_ACCESS_ENTRY_PROVISIONING_LOG, JobDataMappings.getKeywordCorrelationIdPattern());
        jobContext.setProgressDescription(getInitializingDescription());
        // The session is created before the try block, so a failure here propagates without the
        // failure progress description.
        RepositoryProvisioningSessionFactory sessionFactory = new RepositoryProvisioningSessionFactory(sdProvisioningService, repoSvc);
        RepositoryProvisioningSession session = sessionFactory.create(repo);
        try {

            session.addSource(repo);

            // Whether language packs were requested; this decides which products are queried.
            final boolean hasLanguages = languages != null && !languages.isEmpty();

            jobContext.setProgressDescription(getQueryingRepositoryDescription());

            List<ProductSelection> prodsAvail = new ArrayList<>();
            // With explicit artifacts, only those are queried. With no artifacts and no languages,
            // the latest remote products are taken. With no artifacts but languages, the list
            // stays empty, so only language packs for installed products are found.
            if (artifacts != null && !artifacts.isEmpty()) {
                prodsAvail.addAll(session.findSelectedProducts(repo, artifacts));
            } else if (!hasLanguages) {
                prodsAvail.addAll(session.findLatestRemoteProducts());
            }

            if (hasLanguages) {
                // Language packs are appended to the same list, so the support filter and the
                // split below treat them together with products.
                prodsAvail.addAll(findLanguagePacksForProducts(prodsAvail, session));
            }

            Collector<ProductSelection, ?, List<ProductSelection>> toListCollector = Collectors.toList();
            jobContext.setProgressDescription(getFilteringUnsupportedProductsDescription());
            // Drops unsupported entries; each dropped one is logged as a warning by the filter.
            prodsAvail = prodsAvail.stream().filter(getSupportedProductsFilter()).collect(toListCollector);

            // Splits by the language pack flag. For example, entries A, B and a pack for A give
            // `productsOnly` [A, B] and `lpsOnly` {pack for A}. The packs go into a set, so equal
            // selections are kept once.
            productsOnly = prodsAvail.stream().filter(p -> !p.getProduct().isLanguagePack()).collect(toListCollector);
            Set<ProductSelection> lpsOnly = prodsAvail.stream().filter(p -> p.getProduct().isLanguagePack()).collect(Collectors.toSet());
            jobContext.setProgressDescription(getResolveDependenciesDescription());
            // Products are selected before language packs, and each status is checked before the
            // next step. Both checks pass `productsOnly`, so a language pack failure names the
            // products and not the packs.
            ProvisioningStatus productsStatus = session.selectProducts(productsOnly, true);
            handleBadStatus(productsStatus, jobContext, productsOnly);
            ProvisioningStatus lpsStatus = session.selectLanguagePacks(lpsOnly, true);
            handleBadStatus(lpsStatus, jobContext, productsOnly);

            // The returned notation collection is extended with the dependencies from both
            // statuses, so the completion log also covers pulled-in dependencies.
            Collection<String> products = logStartOperation(prodsAvail, logger);
            addDependencies(productsStatus, products);
            addDependencies(lpsStatus, products);

            jobContext.setProgressDescription(getOperationStartedDescription(productsOnly));
            // Nothing is installed until this call; the earlier select calls only build up the
            // session's selection.
            ProvisioningStatus status = session.applyOperations(progressMonitor);
            handleBadStatus(status, jobContext, productsOnly);

            logCompletion(products, logger);
            logLocalProductsList(session, logger);

        } catch (ProvisionException | RepositoryException | IOException e) {
            jobContext.setProgressDescription(getMessage("SPMPROI0045", getProductsListAsString(productsOnly)));
            throw new PlatformManagerException(e);
        } catch (StringIndexOutOfBoundsException e) {
            jobContext.setProgressDescription(getMessage("SPMPROI0045", getProductsListAsString(productsOnly)));
            throw e;
        }

        // Post operations run only after a successful apply and log, in list order. Failures other
        // than a restart are logged, and the loop continues.
        for (PostProductProvisionOperation postOperation : postProductProvisionOperation) {
            logger.info("Applying Post Product Provision Operation: {}", postOperation.getDescription());
            jobContext.setProgressDescription(String.format("Applying Post Product Provision Operation: %s", postOperation.getDescription()));
            try {
                postOperation.apply(new ProvisioningOperationSessionContext(session.getInternalSession(), logger));
            } catch (RestartPlatformManagerException e) {
                jobContext.setProgressDescription("Platform Manager is restarted as provisioning of self-components is detected.");
                logger.info("Post-provisioning operation will restart Platform Manager.");
                throw e;
            } catch (Exception e) {
                logger.error("Post-Provision operation threw exception!", e);
            }
        }

        // Reached only when no post operation signalled a restart.
        jobContext.setProgress(100);
        jobContext.setProgressDescription(getDoneDescription(productsOnly));

        return null;
    }

    /**
     * Builds the candidate product list from the given selections plus local selections of every
     * installed product. It then keeps each remote language pack whose locale id equals a
     * requested language code. For example, with languages {de} and a product offering packs de
     * and fr, only the de pack is added. Codes are compared with `String.equals`, so the case must
     * match. A product both given and installed is looked up twice, and the set built in `call`
     * removes equal results. Repository failures are wrapped in `PlatformManagerException`.
     */
    private Collection<ProductLPSelection> findLanguagePacksForProducts(Collection<ProductSelection> productSeleections, RepositoryProvisioningSession session) throws PlatformManagerException {
        Collection<ProductSelection> allProductSelections = new ArrayList<ProductSelection>(productSeleections);
        try {
            Collection<Product> installedProducts = inventoryService.getInstalledProducts();
            for (Product installedProduct : installedProducts) {
                ProductSelection localProductSelection = session.findLocalProduct(null, installedProduct.getId());
                if (localProductSelection != null) {
                    allProductSelections.add(localProductSelection);
                }
            }

            Collection<ProductLPSelection> result = new ArrayList<ProductLPSelection>();
            for (ProductSelection productSelection : allProductSelections) {
                Collection<ProductLPSelection> lpSelections = session.findRemoteLanguagePacks(productSelection.getProduct());
                for (ProductLPSelection lpSelection : lpSelections) {
                    languages.stream().filter(language -> language.getCode().equals(lpSelection.getProductLP().getLocaleID()))
                            .findAny()
                            .ifPresent(language -> result.add(lpSelection));
                }
            }

            return result;

        } catch (RepositoryException e) {
            throw new PlatformManagerException(e);
        }
    }

    /**
     * Unsupported products are filtered out and logged by product name rather than failing the
     * job.
     */
    private Predicate<ProductSelection> getSupportedProductsFilter() {
        return productSelection -> {
            com.zallador.plm.sd.repository.units.Product product = productSelection.getProduct();
            if (!product.isSupported()) {
                logger.warn("Skipping unsupported product {}", product.getProductName());
                return false;
            }
            return true;
        };
    }

    /**
     * Adds the name and version of each dependency reported by the status
     * to the collection of product notations.
     */
    private void addDependencies(ProvisioningStatus status, Collection<String> products) {
        // Statuses without dependency data add nothing.
        if (status.hasDependencyData()) {
            for (ProductSelection ps : status.getDependencies()) {
                products.add(getProductNameAndVersion(ps.getProduct()));
            }
        }
    }

    private void handleBadStatus(ProvisioningStatus status, JobContextEx jobContext, List<ProductSelection> products)
            throws PlatformManagerException {
        // A status passes when it is OK or its code is 4097. Otherwise the failure description is
        // set and the status dumped. A status matching 1 raises `MissingDependencyException` with
        // the status's dependencies; any other failure raises `ProvisioningException` with the
        // status message.
        if (!status.isOK() && (status.getCode() != 4097)) {
            jobContext.setProgressDescription(getMessage("SPMPROI0045", getProductsListAsString(products)));
            dumpStatus(status);
            if (status.matches(1)) {
                throw new MissingDependencyException(getDependencies(status));
            }
            throw new ProvisioningException(status.getMessage());
        }
    }

    @Override
    public String getDescription() {
        return "Install products";
    }

    private String getInitializingDescription() {
        return getMessage("SPMPROI0035");
    }

    private String getQueryingRepositoryDescription() {
        return getMessage("SPMPROI0036");
    }

    private String getFilteringUnsupportedProductsDescription() {
        return getMessage("SPMPROI0044");
    }

    private String getResolveDependenciesDescription() {
        // The inner message is passed as the argument of the outer message.
        return getMessage("SPMPROI0037", getMessage("SPMPROI0034"));
    }

    private String getOperationStartedDescription(List<ProductSelection> products) {
        return getMessage("SPMPROI0038", getMessage("SPMPROI0039"), getMessage("SPMPROI0034"), getProductsListAsString(products));
    }

    private String getDoneDescription(List<ProductSelection> products) {
        // Uses the lower-case form of the same inner message that the start description uses in
        // its normal form.
        return getMessage("SPMPROI0041", getMessageLowerCase("SPMPROI0039"), getMessage("SPMPROI0034"),
                getProductsListAsString(products));
    }

}
