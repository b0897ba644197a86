/*
 * Starts an uninstall job for fixes or products and, for fixes, resolves what such an uninstall
 * would cover. Requested ids are parsed into inventory DTOs, matched against the installed
 * inventory of the same type, and sent to the provisioning service; no ids means every installed
 * artifact of that type. The resulting job comes back as a one-element SimpleJobs with links built
 * from uriInfo.
 */
package com.zallador.platform.management.provisioning.rest;

import com.zallador.platform.management.common.exceptions.PlatformManagerException;
import com.zallador.platform.management.common.inventory.Fix;
import com.zallador.platform.management.common.inventory.InventoryArtifact;
import com.zallador.platform.management.common.jobs.Job;
import com.zallador.platform.management.common.jobs.dto.SimpleJobs;
import com.zallador.platform.management.common.repository.Artifact;
import com.zallador.platform.management.inventory.spi.InventoryExService;
import com.zallador.platform.management.provision.ProvisioningService;
import com.zallador.platform.management.remote.core.hypermedia.Links;

import java.io.IOException;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import javax.ws.rs.core.UriInfo;

public class UninstallMethodCaller extends MethodCaller<SimpleJobs> {

  private String ids;
  private String type;
  private InventoryExService inventoryService;
  private UriInfo uriInfo;

  public UninstallMethodCaller(ProvisioningService service, InventoryExService inventorySvc, String ids, String type,
      UriInfo uriInfo) {
    super(service);
    
    this.ids = ids;
    this.type = type;
    this.inventoryService = inventorySvc;
    this.uriInfo = uriInfo;
  }

  @Override
  protected SimpleJobs call() throws PlatformManagerException, IOException {
    Set<InventoryArtifact> artifacts = ArgumentParser.toInventoryArtifactCollection(ids, type);
   
    // The inventory is loaded even when ids are given, because each requested artifact is swapped
    // for its installed counterpart below.
    final Set<InventoryArtifact> inventoryArtifacts = getAllFromInventory();

    if(artifacts.isEmpty()){
    	artifacts = inventoryArtifacts;
    } else {
    	 // Example: ids "abc" with an installed fix whose id is "ABC" sends the inventory object;
    	 // an id with no installed match is sent as the bare parsed DTO carrying only its id.
    	 artifacts = artifacts.stream()
    			.map(a -> checkFromInventory(a, inventoryArtifacts))
    			.collect(Collectors.toSet());
    }
    
    Job<?> job = psvc.uninstall(artifacts);

    SimpleJobs jobs = new SimpleJobs();
    jobs.setJobs(
        Collections.singleton(Links.createJobDtoWithLinks(job, uriInfo, false)));

    return jobs;
  }
  
  private InventoryArtifact checkFromInventory(InventoryArtifact targetArtifact, 
		  final Collection<InventoryArtifact> inventoryArtifacts) {
	
	  // Linear scan with a case-insensitive id comparison; the first match wins if several entries
	  // differ only in case.
	  Optional<InventoryArtifact> inventoryPresenceOptional = inventoryArtifacts
      		.stream()
      		.filter(inventoryArtifact -> inventoryArtifact.getId().equalsIgnoreCase(targetArtifact.getId()))
      		.findFirst();
    	
	   if (inventoryPresenceOptional.isPresent()) {
	      return inventoryPresenceOptional.get();
	   }
	   
	  return targetArtifact;
  }
  
  /**
   * Resolves the fixes to uninstall; all installed fixes when none are given.
   */
  public Collection<Artifact> resolveFixesForUninstallation() throws PlatformManagerException {
	// Only used for fixes
    Set<InventoryArtifact> artifacts = ArgumentParser.toInventoryArtifactCollection(ids, type);
    // Explicit ids are resolved by the provisioning service rather than read from the inventory.
    if (!artifacts.isEmpty()) {
      return psvc.getUninstallArtifacts(artifacts);
    }

    // No fixes specified; get all installed and their info
    Collection<Artifact> resolvedArtifacts = new HashSet<>();
    Set<InventoryArtifact> installedArtifacts = getAllFromInventory();
    for (InventoryArtifact inventoryArtifact : installedArtifacts) {
      // The cast expects fix entries; FixesResource builds this caller with type "fix" for this
      // method.
      Fix fix = (Fix) inventoryArtifact;
      Artifact artifact = new Artifact(fix.getId(), fix.getVersion());
      artifact.setDisplayName(fix.getDisplayName());
      resolvedArtifacts.add(artifact);
    }

    return resolvedArtifacts;
  }

  private Set<InventoryArtifact> getAllFromInventory() throws PlatformManagerException {
    // Returns a new HashSet copy of the installed list, so callers may use or replace it freely;
    // an unknown type throws IllegalArgumentException.
    Set<InventoryArtifact> artifacts = new HashSet<>();

    if ("fix".equals(type)) {
      artifacts.addAll(inventoryService.getInstalledFixes());
    } else if ("product".equals(type)) {
      artifacts.addAll(inventoryService.getInstalledProducts());
    } else {
      throw new IllegalArgumentException("Invalid artifact type, " + type);
    }

    return artifacts;
  }

}
