/*
 * Maps the fix entries of a template's FIXES and PATCHES models to provisioning artifacts, using
 * either each fix's own version or the .LATEST marker.
 */
package com.zallador.platform.management.template.impl.commands.install;

import com.zallador.platform.management.common.inventory.Fix;
import com.zallador.platform.management.common.repository.Artifact;
import com.zallador.platform.management.common.template.InventoryOption;
import com.zallador.platform.management.common.template.Types;
import com.zallador.platform.management.provision.ProvisioningService;
import com.zallador.platform.management.template.impl.commands.TemplateCommandContext;

public class InstallFixesCommand extends InstallArtifactsCommand {
    /**
     * A fix with this id yields no artifact, so it is left out of the install.
     */
    public final static String ALL_AVAILABLE_FIXES_ARTIFACT_ID = "spro:all";

    public InstallFixesCommand(ProvisioningService provisioningService) {
        super(provisioningService, Types.FIXES, Types.PATCHES);
    }

    @Override
    protected Artifact createArtifact(Object item, TemplateCommandContext commandContext) {
        Class<? extends Object> clazz = item.getClass();

        if (!Fix.class.isAssignableFrom(clazz)) {
            // Any item that is not a Fix makes the whole command fail with
            // IllegalArgumentException.
            throw new IllegalArgumentException(String.format("Cannot handle items of class %s", clazz));
        }
        
        Fix fix = (Fix) item;
        
        if (ALL_AVAILABLE_FIXES_ARTIFACT_ID.equals(fix.getId())) {
            return null;
        }
        boolean useLatestVersion = false;
        InventoryOption fixesOption = commandContext.getTemplateMetadata().getFixes();
        if (fixesOption != null) {
            useLatestVersion = commandContext.getTemplateMetadata().getFixes().useLatestVersion();
        }
        // A fix that has a version keeps it while useLatestVersion is false. A null version, or
        // useLatestVersion true, gives .LATEST. With no fixes option, useLatestVersion stays
        // false.
        return new Artifact(fix.getId(), !useLatestVersion && fix.getVersion() != null ? fix.getVersion() : ".LATEST");
    }
}
