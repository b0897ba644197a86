/*
 * Installs the template's artifacts of a fixed set of types through the provisioning service and
 * waits on the resulting job. execute gathers the model items of every configured type and applies
 * skip rules for empty input. It then turns each item into an Artifact through the subclass's
 * createArtifact. The non-null results go into one install job against the repository of the first
 * configured type. Subclasses decide only the types and how an item maps to an artifact.
 */
package com.zallador.platform.management.template.impl.commands.install;

import com.zallador.platform.management.common.exceptions.PlatformManagerException;
import com.zallador.platform.management.common.jobs.Job;
import com.zallador.platform.management.common.repository.Artifact;
import com.zallador.platform.management.common.template.InventoryOption;
import com.zallador.platform.management.common.template.TemplateItemModel;
import com.zallador.platform.management.common.template.Types;
import com.zallador.platform.management.provision.Options;
import com.zallador.platform.management.provision.ProvisioningService;
import com.zallador.platform.management.template.impl.commands.BaseTemplateCommand;
import com.zallador.platform.management.template.impl.commands.TemplateCommandContext;
import com.zallador.platform.management.util.LoggerFactory;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.EnumSet;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.stream.Collectors;

import org.slf4j.Logger;

/**
 * Command that installs all artifacts of the given types.
 * 
 */
public abstract class InstallArtifactsCommand extends BaseTemplateCommand {
    private final static Logger logger = LoggerFactory.getSlf4jLogger(InstallArtifactsCommand.class);
    /**
     * LinkedHashSet drops duplicate types but keeps their given order, and that order decides
     * which repository execute uses.
     */
    private final Set<Types> artifactTypes;
    private ProvisioningService provisioningService;

    /**
     * Create a new install command.
     * 
     * @param type the types of the artifacts.
     */
    public InstallArtifactsCommand(ProvisioningService provisioningService, Types... type) {
        this.provisioningService = provisioningService;

        this.artifactTypes = new LinkedHashSet<>(Arrays.asList(type));
    }

    /**
     * Forwards the installation request to the provisioning service and waits for the installation result.
     */
    @Override
    public void execute(TemplateCommandContext commandContext) throws PlatformManagerException, IOException {

        Collection<Object> items = new ArrayList<Object>();

        for (Types type : artifactTypes) {
            TemplateItemModel<Object> itemsModel = commandContext.getTemplate().getModel(
                    type);
            items.addAll(itemsModel.getItems());
        }

        Collection<Artifact> artifacts = new ArrayList<>();

        // Sets without FIXES stop here when no items were found. A set with FIXES passes this
        // check, so a fixes command goes on to the PATCHES check next.
        if (!artifactTypes.contains(Types.FIXES)) {
            if (items.isEmpty()) {
                logger.warn("The template does not contain any artifacts of type {}. Skipping...",
                        artifactTypes.toString());
                return;
            }
        }

        // Example: for the FIXES and PATCHES set used by InstallFixesCommand, a template with
        // neither kind of item returns here with a warning. A set with FIXES but without PATCHES
        // carries on with no items.
        if (artifactTypes.contains(Types.PATCHES)) {
            if (items.isEmpty()) {
                logger.warn("There are no fixes and patches to be installed.");
                return;
            }
        }

        for (Object item : items) {
            Artifact artifact = createArtifact(item, commandContext);
            // createArtifact may return null to leave an item out, so artifacts can end up smaller
            // than items.
            if (artifact != null) {
                artifacts.add(artifact);
            }
        }
        InventoryOption patchesOption = commandContext.getTemplate().getTemplateMetadata().getPatches();
        // When the template metadata has a patches option and nothing resolved, the install is
        // skipped. Without that option, an empty install job is still submitted.
        if (patchesOption != null && artifacts.isEmpty()) {
            logger.info("Patches option available but there are no resolved fixes for installation. Skipping fix installation");
            return;
        }

        final String repositoryId = commandContext.getTemplateMetadata().getRepositoryId(
                artifactTypes.stream().findFirst().get());
        logger.debug("Installing the following artifacts from {} repository: {}", repositoryId,
                artifacts.stream().map(Artifact::getId).collect(Collectors.joining(", ")));

        Job<?> install = provisioningService.install(artifacts, null, null, repositoryId,
                EnumSet.of(Options.AUTO_SUPPORT_PATCH_UNINSTALL));
        // Calling waitForResult before returning ties the end of execute to the install job's
        // result.
        install.waitForResult();
    }

    /**
     * Maps one model item to an artifact; returning null excludes the item from the install.
     */
    protected abstract Artifact createArtifact(Object item, TemplateCommandContext commandContext);

}
