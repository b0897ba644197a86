/*
 * An OSGi component that finds, in the local installation directory, the dependencies of a given
 * set of products. getProductsDepsFromInstallation loads that directory as a temporary product
 * repository through the repository management service. It collects the products' dependencies
 * plus every always-selected product. It removes the loaded repository in a finally block. The
 * repository service is injected by setRepositoryService and cleared by unsetRepositoryService,
 * and any non-empty request needs it bound.
 */
package com.zallador.platform.management.repository.impl;

import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Reference;
import com.zallador.platform.management.common.Suite;
import com.zallador.platform.management.common.exceptions.PlatformManagerException;
import com.zallador.platform.management.common.repository.Artifact;
import com.zallador.platform.management.common.repository.LocalInstallationRepositoryService;
import com.zallador.platform.management.repository.spi.RepositoryServiceEx;
import com.zallador.platform.management.util.LoggerFactory;
import com.zallador.plm.sd.repository.ProductRepository;
import com.zallador.plm.sd.repository.ProductRepositoryDescriptor;
import com.zallador.plm.sd.repository.RepositoryException;
import com.zallador.plm.sd.repository.factories.ProductRepositoryFactory;
import com.zallador.plm.sd.repository.units.Product;

import java.io.IOException;
import java.net.URISyntaxException;
import java.nio.file.Paths;
import java.util.Collection;
import java.util.Collections;
import java.util.Set;
import java.util.stream.Collectors;

import org.slf4j.Logger;

@Component(service = LocalInstallationRepositoryService.class)
public class LocalInstallationRepositoryServiceImpl implements LocalInstallationRepositoryService {

  private final static Logger logger = LoggerFactory.getSlf4jLogger(LocalInstallationRepositoryServiceImpl.class);
  private RepositoryServiceEx repositoryService = null;
  private static final String COMMA_SEPARATOR = ",";

  public Collection<Artifact> getProductsDepsFromInstallation(Collection<Artifact> artifactsToGetDepsFor)
      throws PlatformManagerException {

    ProductRepository productRepository = null;
    try {

      if (artifactsToGetDepsFor == null || artifactsToGetDepsFor.isEmpty()) {
        // A null or empty input returns an empty list without touching the installation.
        return Collections.emptyList();
      }

      String installDirectory = Suite.getSagInstallDir();
      logger.debug("Getting dependencies for the following products {} installed under {}",
          String.join(",", artifactsToGetDepsFor.toString()), installDirectory);

      ProductRepositoryDescriptor pDesc = ProductRepositoryFactory.newProductRepositoryDescriptor(
          Paths.get(installDirectory).toUri(), "local", null, false, true);
      productRepository = repositoryService.getRepoMgmtSvc().loadRepository(pDesc);

      Collection<Artifact> dependencies =
          SDRepoHelper.getDependencies(artifactsToGetDepsFor, productRepository);
      // Always-selected products are added whatever the input, so the result can hold products
      // unrelated to the requested ones.
      Set<Product> alwaysSelectedProducts = productRepository.getAlwaysSelectedProducts();
      dependencies.addAll(SDRepoHelper.createArtifactCollection(alwaysSelectedProducts));

      logger.debug("Resolved dependencies : {}",
          dependencies.stream().map(Artifact::toString).collect(Collectors.joining(COMMA_SEPARATOR)));

      return dependencies;
    } catch (RepositoryException | IOException | URISyntaxException e) {
      // Repository, I/O and URI errors all reach the caller wrapped in PlatformManagerException.
      throw new PlatformManagerException(e);
    } finally {
      // Runs on every exit, including the early return, where the repository is still null and
      // nothing is removed.
      unloadRepository(productRepository);
    }


  }

  private void unloadRepository(ProductRepository productRepository) {
    if (productRepository != null) {
      repositoryService.getRepoMgmtSvc().remove(productRepository);
    }
  }

  /**
   * Declarative Services calls this on bind and calls unsetRepositoryService on unbind.
   */
  @Reference(unbind = "unsetRepositoryService")
  public void setRepositoryService(RepositoryServiceEx repositoryService) {
    this.repositoryService = repositoryService;
  }

  public void unsetRepositoryService(RepositoryServiceEx repositoryService) {
    this.repositoryService = null;
  }

}
