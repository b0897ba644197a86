package com.zallador.platform.app.build.bnd.resolver;

import aQute.bnd.osgi.resource.CapReqBuilder;
import aQute.bnd.osgi.resource.ResourceUtils;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.osgi.resource.Resource;
import org.osgi.resource.Wire;
import org.osgi.service.repository.ContentNamespace;
import org.osgi.service.repository.Repository;

public final class RepositoryUtils {

  private RepositoryUtils() {
  }

  /**
   * Every resource of the repository: the providers of an unfiltered osgi.content requirement.
   */
  public static Set<Resource> getRepoContent(Repository repository) {
    return new HashSet<Resource>(ResourceUtils.getResources(repository
        .findProviders(Collections.singleton(new CapReqBuilder(ContentNamespace.CONTENT_NAMESPACE).buildSyntheticRequirement()))
        .values().iterator().next()));
  }

  /**
   * Drops from the wiring every wire whose provider is a resource of the repository.
   */
  public static void removeWiresToRepo(Map<Resource, List<Wire>> wiring, Repository repository) {
    Set<Resource> content = getRepoContent(repository);
    for (List<Wire> wires : wiring.values()) {
      wires.removeIf(wire -> content.contains(wire.getProvider()));
    }
  }

}
