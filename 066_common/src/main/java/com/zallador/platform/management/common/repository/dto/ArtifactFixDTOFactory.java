/*
 * Builds an ArtifactFixDTO from an Artifact with the same sixteen-property copy as
 * ArtifactDTOFactory, so the result also answers getFixDisplayName and getFixID.
 */
package com.zallador.platform.management.common.repository.dto;

import com.zallador.platform.management.common.repository.Artifact;

public final class ArtifactFixDTOFactory {
	
	/**
	 * The setter list mirrors ArtifactDTOFactory.create; a property added to one must be added to
	 * the other for both DTO kinds to carry it. A null artifact throws NullPointerException.
	 */
	public static ArtifactFixDTO create(Artifact artifact) {
		ArtifactFixDTO art = new ArtifactFixDTO();
		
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
