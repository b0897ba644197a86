/*
 * Computes what an uninstall of fixes or products would also affect, without starting a job.
 * Requested ids become inventory DTOs of the given type; with none given, every installed artifact
 * of that type is used instead, and the service's answer is wrapped into an ArtifactListDTO.
 */
package com.zallador.platform.management.provisioning.rest;

import com.zallador.platform.management.common.exceptions.PlatformManagerException;
import com.zallador.platform.management.common.inventory.InventoryArtifact;
import com.zallador.platform.management.common.repository.Artifact;
import com.zallador.platform.management.common.repository.dto.ArtifactDTO;
import com.zallador.platform.management.common.repository.dto.ArtifactDTOFactory;
import com.zallador.platform.management.common.repository.dto.ArtifactListDTO;
import com.zallador.platform.management.inventory.spi.InventoryExService;
import com.zallador.platform.management.provision.ProvisioningService;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

public class UninstallDependenciesMethodCaller extends MethodCaller<ArtifactListDTO> {

  private String ids;
  private String type;
  private InventoryExService inventoryService;

  public UninstallDependenciesMethodCaller(ProvisioningService service, InventoryExService inventorySvc, String ids,
                                           String type) {
    super(service);
    
    this.ids = ids;
    this.type = type;
    this.inventoryService = inventorySvc;
  }
  
  @Override
  protected ArtifactListDTO call() throws PlatformManagerException {

	  // An unknown type throws IllegalArgumentException here, before the inventory is consulted.
	  Set<InventoryArtifact> artifacts = ArgumentParser.toInventoryArtifactCollection(ids, type);
	  if (artifacts.isEmpty()) {
		  // The parsed set is a fresh HashSet, so it can be filled in place; null or empty ids
		  // thus mean "all installed".
		  addFromInventory(artifacts);
	  }

	  Collection<Artifact> uninstallDependencies = psvc.getUninstallDependencies(artifacts, type);

	  // Wrap into a special DTO
	  ArtifactListDTO artList = new ArtifactListDTO();
	  artList.setArtifactDTOs(new HashSet<>());
	  for (Artifact artifact : uninstallDependencies) {
		  ArtifactDTO dto = ArtifactDTOFactory.create(artifact);
		  artList.addArtifactDTO(dto);
	  }

	  return artList;

  }
  
  /**
   * Adds installed fixes or installed products to the given set by exact type match; the set must
   * be mutable.
   */
  private void addFromInventory(Set<InventoryArtifact> artifacts) throws PlatformManagerException {
      if ("fix".equals(type)) {
          artifacts.addAll(inventoryService.getInstalledFixes());
      } else if ("product".equals(type)) {
          artifacts.addAll(inventoryService.getInstalledProducts());
      } else {
          throw new IllegalArgumentException("Invalid artifact type, " + type);
      }
  }

}
