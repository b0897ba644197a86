/*
 * Looks up, through the provisioning service, the dependencies of the given installed artifacts of
 * one type and returns them as an ArtifactListDTO.
 */
package com.zallador.platform.management.provisioning.rest;

import com.zallador.platform.management.common.exceptions.PlatformManagerException;
import com.zallador.platform.management.common.repository.Artifact;
import com.zallador.platform.management.common.repository.dto.ArtifactDTOFactory;
import com.zallador.platform.management.common.repository.dto.ArtifactListDTO;
import com.zallador.platform.management.provision.ProvisioningService;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

public class InstalledDependenciesMethodCaller extends MethodCaller<ArtifactListDTO> {

	  private String ids;
	  private String type;

	  protected InstalledDependenciesMethodCaller(ProvisioningService psvc, String ids, String type) {
	    super(psvc);

	    this.ids = ids;
	    this.type = type;
	  }

		@Override
		protected ArtifactListDTO call() throws PlatformManagerException {
			
			// Ids are parsed as plain repository artifacts, not inventory DTOs, so unlike the
			// uninstall callers no type check happens here; type goes to the service unchanged.
			Set<Artifact> artifacts = ArgumentParser.toArtifactCollection(ids);
			Collection<Artifact> depsOfInstalled = psvc.getInstalledDependencies(artifacts, type);

			ArtifactListDTO artifactListDto = new ArtifactListDTO();
			artifactListDto.setArtifactDTOs(new HashSet<>());
			// Each returned dependency is converted by ArtifactDTOFactory and added to the list's
			// set.
			depsOfInstalled.stream()
					.forEach(dependency ->
					artifactListDto.addArtifactDTO(ArtifactDTOFactory.create(dependency))
					);

			return artifactListDto;
		}


	}
