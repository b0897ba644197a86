/*
 * Builds an Artifact from an ArtifactDTO by passing the id and version to the constructor and then
 * copying the remaining DTO properties one by one through the matching setters.
 */
package com.zallador.platform.management.common.repository;

import com.zallador.platform.management.common.repository.dto.ArtifactDTO;

/**
 *  Creates Artifact instances from ArtifactDTO data
 */
public final class ArtifactFactory {

    /**
     * Creates a new Artifact from ArtifactDTO data
     * @param artifact the artifactDTO to create
     * @return Artifact
     */
    public static Artifact create(ArtifactDTO artifact) {
        // A null DTO version turns into Artifact.LATEST here.
        Artifact art = new Artifact(artifact.getId(), artifact.getVersion());
        // Non-null platform and product collections are copied; null ones are skipped, which
        // leaves those fields null.
        art.setPlatforms(artifact.getPlatforms());
        art.setProducts(artifact.getProducts());
        art.setDisplayName(artifact.getDisplayName());
        art.setGroup(artifact.getGroup());
        art.setLanguagePack(artifact.isLanguagePack());
        art.setSize(artifact.getSize());
        art.setPostInstallSteps(artifact.isPostInstallSteps());
        art.setPreInstallSteps(artifact.isPreInstallSteps());
        art.setSupportPatch(artifact.isSupportPatch());
        art.setSupported(artifact.isSupported());
        art.setFixId(artifact.getFixId());
        art.setFixName(artifact.getFixName());
        art.setFixFileName(artifact.getFixFileName());
        art.setReinstall(artifact.isReinstall());
        return art;
    }

}
