/*
 * Expands a template's request for all fixes into concrete fix items. The command acts only when
 * the template metadata carries a patches option and the FIXES model is non-empty.
 * fixesToArtifacts drops each fix whose id is the all-fixes marker. When nothing remains, the
 * repository is queried for the latest applicable fixes for the template's products and their
 * installed dependencies on the current platform. The FIXES model content is then replaced with
 * those results. When concrete fixes remain, the model is left as it is.
 */
package com.zallador.platform.management.template.impl.commands;

import com.zallador.platform.management.common.exceptions.PlatformManagerException;
import com.zallador.platform.management.common.inventory.Fix;
import com.zallador.platform.management.common.inventory.Product;
import com.zallador.platform.management.common.inventory.Version;
import com.zallador.platform.management.common.inventory.dto.FixDTO;
import com.zallador.platform.management.common.repository.Artifact;
import com.zallador.platform.management.common.repository.ArtifactType;
import com.zallador.platform.management.common.repository.LocalInstallationRepositoryService;
import com.zallador.platform.management.common.repository.RepositoryFilter;
import com.zallador.platform.management.common.repository.RepositoryFilterFactory;
import com.zallador.platform.management.common.template.InventoryOption;
import com.zallador.platform.management.common.template.TemplateItemModel;
import com.zallador.platform.management.common.template.Types;
import com.zallador.platform.management.inventory.spi.InventoryExService;
import com.zallador.platform.management.repository.spi.RepositoryServiceEx;
import com.zallador.platform.management.util.LoggerFactory;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.slf4j.Logger;

public class ResolveAllFixesCommand extends BaseTemplateCommand {

    private static final Logger logger = LoggerFactory.getSlf4jLogger(ResolveAllFixesCommand.class);

    /**
     * Fix id that stands for every available fix. createArtifact maps it to null so that
     * fixesToArtifacts filters it out.
     */
    public static final String ALL_AVAILABLE_FIXES_ARTIFACT_ID = "spro:all";

    private RepositoryServiceEx repositoryService;
    private LocalInstallationRepositoryService localInstallationRepoService;
    private InventoryExService inventoryService;

    public ResolveAllFixesCommand(RepositoryServiceEx repositoryService, LocalInstallationRepositoryService localInstallationRepoService,
            InventoryExService inventoryService) {
        this.repositoryService = repositoryService;
        this.inventoryService = inventoryService;
        this.localInstallationRepoService = localInstallationRepoService;
    }

    @Override
    public void execute(final TemplateCommandContext commandContext) throws PlatformManagerException, IOException {
        // A null patches option means fixes are resolved against the installation elsewhere, so
        // this command does nothing.
        InventoryOption patchesOption = commandContext.getTemplate().getTemplateMetadata().getPatches();
        if (patchesOption == null) {
            logger.info("Fixes will be resolved against installation.");
            return;
        }
        TemplateItemModel<Fix> fixesModel = commandContext.getTemplate().getModel(Types.FIXES);
        Collection<Fix> fixes = fixesModel.getItems();
        if (fixes == null || fixes.isEmpty()) {
            logger.warn("The template does not contain any fixes");
            return;
        }
        logger.info("Fixes will be resolved against template products.");

        // For example, fixes [spro:all] give an empty list and trigger full resolution. Fixes
        // [spro:all, X 1.0] give one artifact, and the model is left untouched.
        Collection<Artifact> fixArtifacts = fixesToArtifacts(fixes);
        if (fixArtifacts.isEmpty()) {
            Collection<Artifact> resolvedFixes = resolveAllFixesForTemplateProducts(commandContext);
            logger.info("\"ALL\" resolved to the following fixes: {}", toCommaSeparatedList(resolvedFixes));
            addToFixesModel(commandContext, resolvedFixes);
            return;
        }
    }

    /**
     * Returns a List of artifacts without the marker entries. A fix with no version is given the
     * version .LATEST.
     */
    public static Collection<Artifact> fixesToArtifacts(Collection<Fix> fixes) throws IOException {
        return fixes.stream().map(ResolveAllFixesCommand::createArtifact).filter(fix -> fix != null).collect(Collectors.toList());
    }

    private Collection<Artifact> resolveAllFixesForTemplateProducts(TemplateCommandContext commandContext)
            throws IOException, PlatformManagerException {
        logger.info("Resolving FIXES specified as ALL. Resolution will be done for products in the template.");
        Collection<Artifact> products = getTemplateProducts(commandContext);
        // The template's products are widened to the products and dependencies known to the local
        // installation, and the result drives the fix query.
        Collection<Artifact> productsDepsFromInstallation = localInstallationRepoService.getProductsDepsFromInstallation(products);
        // Each id is built as id_version, so product P with version 1.0 becomes P_1.0.
        List<String> productIds = productsDepsFromInstallation.stream().map(product -> product.getId() + '_' + product.getVersion())
                .collect(Collectors.toList());
        logger.info("Following products and their dependencies will be used for fix resolution: {}", String.join(",", productIds));
        RepositoryFilter selectFixesForProductsFilter = RepositoryFilterFactory.createEmptyFilter();
        // When no ids were found, setProductIds is not called, rather than being given an empty
        // list.
        if (!productIds.isEmpty()) {
            selectFixesForProductsFilter.setProductIds(productIds);
        }
        selectFixesForProductsFilter.setType(ArtifactType.FIX);
        // The query asks only for artifacts of type FIX, keeps only the latest applicable ones,
        // and restricts them to the current platform code from the inventory service.
        selectFixesForProductsFilter.setFilterLatestApplicable(true);
        selectFixesForProductsFilter.setPlatform(Collections.singleton(inventoryService.getPlatformInfo().getCode()));
        // The repository queried is the one the template metadata assigns to the FIXES type.
        String repositoryId = commandContext.getTemplateMetadata().getRepositoryId(Types.FIXES);
        return repositoryService.getContent(repositoryId, selectFixesForProductsFilter);
    }

    private Collection<Artifact> getTemplateProducts(TemplateCommandContext commandContext) throws IOException {
        TemplateItemModel<Object> productsModel = commandContext.getTemplate().getModel(Types.PRODUCTS);
        Collection<Artifact> productArtifacts = new ArrayList<>();
        Collection<Object> products = productsModel.getItems();
        for (Object item : products) {
            // The cast assumes every product item implements Product. Any other item raises
            // ClassCastException, which propagates out of execute.
            Product product = (Product) item;
            Version version = product.getVersion();
            Artifact artifact = new Artifact(product.getId(), version != null ? version.getString() : ".LATEST");
            productArtifacts.add(artifact);
        }
        return productArtifacts;
    }

    private String toCommaSeparatedList(Collection<Artifact> dependencies) {
        return dependencies.stream().map(Artifact::toString).collect(Collectors.joining(","));
    }

    private void addToFixesModel(TemplateCommandContext commandContext, Collection<Artifact> dependencies) throws IOException {
        // An empty result returns before clear, so the model keeps its existing entries, including
        // the marker.
        if (dependencies.isEmpty()) {
            logger.debug("No fixes resolved as applicable for installation for the products in the template.");
            return;
        }
        TemplateItemModel<Object> fixesModel = commandContext.getTemplate().getModel(Types.FIXES);
        // Clearing first replaces the marker entry, so the model afterwards holds only the
        // resolved fixes.
        fixesModel.clear();
        for (Object item : dependencies) {
            Artifact artifact = (Artifact) item;
            FixDTO fix = new FixDTO();
            fix.setId(artifact.getId());
            fix.setVersion(artifact.getVersion());
            // The product ids of each artifact are copied onto its FixDTO along with its id and
            // version.
            fix.setProductIds(artifact.getProducts());
            fixesModel.addItem(fix);
        }
        String deps = toCommaSeparatedList(dependencies);
        logger.debug("Following fixes and  their dependncies were set: {} ", deps);
    }

    private static Artifact createArtifact(Fix fix) {
        if (ALL_AVAILABLE_FIXES_ARTIFACT_ID.equals(fix.getId())) {
            return null;
        }

        return new Artifact(fix.getId(), fix.getVersion() == null ? ".LATEST" : fix.getVersion());
    }
}
