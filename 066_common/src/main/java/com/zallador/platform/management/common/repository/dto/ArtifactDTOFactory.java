/*
 * Builds an ArtifactDTO from an Artifact by copying each of its sixteen properties one setter at a
 * time.
 */
package com.zallador.platform.management.common.repository.dto;

import com.zallador.platform.management.common.repository.Artifact;

public final class ArtifactDTOFactory {

	/**
	 * A null artifact throws NullPointerException at the first getter; platform and product
	 * collections are handed over by reference, so the DTO holds whatever collection the artifact
	 * returns.
	 */
	public static ArtifactDTO create(Artifact artifact) {
		ArtifactDTO art = new ArtifactDTO();
		art.setId(artifact.getId());
		art.setVersion(artifact.getVersion());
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
