package com.zallador.platform.app.build.bnd.resolver;

import aQute.bnd.header.Parameters;
import aQute.bnd.osgi.repository.ResourcesRepository;
import aQute.bnd.osgi.resource.ResourceBuilder;
import aQute.bnd.osgi.resource.ResourceUtils;
import com.zallador.platform.app.build.bnd.FileSelector;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.apache.felix.resolver.Logger;
import org.apache.felix.resolver.ResolverImpl;
import org.osgi.framework.namespace.PackageNamespace;
import org.osgi.namespace.service.ServiceNamespace;
import org.osgi.resource.Capability;
import org.osgi.resource.Namespace;
import org.osgi.resource.Requirement;
import org.osgi.resource.Resource;
import org.osgi.resource.Wire;
import org.osgi.resource.Wiring;
import org.osgi.service.repository.Repository;
import org.osgi.service.resolver.HostedCapability;
import org.osgi.service.resolver.ResolutionException;
import org.osgi.service.resolver.ResolveContext;

/**
 * Resolves resources against the files of the repositories added to it. The resolver config is a
 * properties file whose Export-Package and Provide-Capability entries (bnd header syntax) tell what
 * the framework itself provides, e.g. the osgi.ee capability and the JDK packages; wires to the
 * framework are left out of the result. A repository added with stage=true is first copied into
 * stagingDir/&lt;name&gt;, so its resources point at the staged copies.
 */
public class DependencyResolver implements AutoCloseable {

  private final File staging;
  private final Resource framework;
  private final List<ResourcesRepository> repositories = new ArrayList<ResourcesRepository>();

  public DependencyResolver(File config, File staging) throws Exception {
    this.staging = staging;
    Properties headers = new Properties();
    if (config != null) {
      try (InputStream in = Files.newInputStream(config.toPath())) {
        headers.load(in);
      }
    }
    ResourceBuilder builder = new ResourceBuilder();
    builder.addExportPackages(new Parameters(headers.getProperty("Export-Package")));
    builder.addProvideCapabilities(headers.getProperty("Provide-Capability"));
    framework = builder.build();
  }

  public Repository addRepository(String name, FileSelector files, boolean stage) throws Exception {
    ResourcesRepository repository = new ResourcesRepository();
    for (File file : files) {
      if (stage) {
        File staged = new File(staging, name + File.separator + file.getName());
        Files.createDirectories(staged.getParentFile().toPath());
        file = Files.copy(file.toPath(), staged.toPath(), StandardCopyOption.REPLACE_EXISTING).toFile();
      }
      ResourceBuilder builder = new ResourceBuilder();
      // Files without an OSGi identity (plain jars, other files) are no resources to resolve.
      if (builder.addFile(file, file.toURI())) {
        repository.add(builder.build());
      }
    }
    repositories.add(repository);
    return repository;
  }

  /**
   * The wires of each target; fails with ResolutionException when a mandatory requirement has no
   * provider.
   */
  public Map<Resource, List<Wire>> resolve(final Set<Resource> targets) throws ResolutionException {
    Map<Resource, List<Wire>> all = new ResolverImpl(new Logger(Logger.LOG_WARNING)).resolve(new ResolveContext() {

      @Override
      public Collection<Resource> getMandatoryResources() {
        return targets;
      }

      @Override
      public List<Capability> findProviders(Requirement requirement) {
        List<Capability> providers = new ArrayList<Capability>();
        for (Capability capability : framework.getCapabilities(requirement.getNamespace())) {
          if (ResourceUtils.matches(requirement, capability)) {
            providers.add(capability);
          }
        }
        for (ResourcesRepository repository : repositories) {
          providers.addAll(repository.findProvider(requirement));
        }
        return providers;
      }

      @Override
      public int insertHostedCapability(List<Capability> capabilities, HostedCapability hostedCapability) {
        capabilities.add(hostedCapability);
        return capabilities.size() - 1;
      }

      @Override
      public boolean isEffective(Requirement requirement) {
        String effective = requirement.getDirectives().get(Namespace.REQUIREMENT_EFFECTIVE_DIRECTIVE);
        // Service requirements are checked by the running framework, not at resolve time.
        return (effective == null || Namespace.EFFECTIVE_RESOLVE.equals(effective))
            && !ServiceNamespace.SERVICE_NAMESPACE.equals(requirement.getNamespace());
      }

      @Override
      public Map<Resource, Wiring> getWirings() {
        return Collections.emptyMap();
      }
    });

    Map<Resource, List<Wire>> wiring = new HashMap<Resource, List<Wire>>();
    for (Resource target : targets) {
      List<Wire> wires = new ArrayList<Wire>();
      for (Wire wire : all.getOrDefault(target, Collections.<Wire> emptyList())) {
        if (wire.getProvider() != framework) {
          wires.add(wire);
        }
      }
      wiring.put(target, wires);
    }
    return wiring;
  }

  @Override
  public void close() {
    repositories.clear();
  }

}
