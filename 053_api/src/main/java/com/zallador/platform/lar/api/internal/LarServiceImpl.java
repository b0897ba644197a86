/*
 * OSGi component that hands out Lar builders typed to either AcdlCompositeAsset or Properties,
 * each sharing the injected LarServicesManager. The three mandatory references keep the component
 * from activating until the manager and both factory services are bound. The two factory setters
 * only log, because the factories themselves are fetched later through the manager.
 */
package com.zallador.platform.lar.api.internal;

import com.zallador.platform.lar.api.Lar;
import com.zallador.platform.lar.api.LarService;
import com.zallador.platform.registry.osgi.RegistryServiceFactory;
import com.zallador.platform.repository.osgi.RepositoryServiceFactory;
import com.webmethods.deployer.common.acdl.AcdlCompositeAsset;

import java.util.Properties;

import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Reference;
import org.osgi.service.component.annotations.ReferenceCardinality;
import org.osgi.service.component.annotations.ReferencePolicy;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** LAR service implementation. */
@Component(service = LarService.class)
public class LarServiceImpl implements LarService {
  private static final Logger LOG = LoggerFactory.getLogger(LarServiceImpl.class);

  private LarServicesManager larServicesManager;

  /** {@inheritDoc} */
  public Lar<AcdlCompositeAsset> createAcdlLarBuilder() {
    // Each call creates a new Lar and passes AcdlCompositeAsset.class, so the builder is typed to
    // that asset class.
    return new Lar<>(larServicesManager, AcdlCompositeAsset.class);
  }

  /** {@inheritDoc} */
  public Lar<Properties> createPropertiesLarBuilder() {
    return new Lar<>(larServicesManager, Properties.class);
  }

  /**
   * The dynamic policy lets a new manager be set while this component stays active.
   */
  @Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.DYNAMIC)
  public void setLarServicesManager(LarServicesManager larServicesManager) {
    this.larServicesManager = larServicesManager;
  }

  @Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.DYNAMIC)
  public void setRegistryServiceFactory(RegistryServiceFactory registryServiceFactory) {
    LOG.debug("RegistryServiceFactory is available");
  }

  @Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.DYNAMIC)
  public void setRepositoryServiceFactory(RepositoryServiceFactory repositoryServiceFactory) {
    LOG.debug("RepositoryServiceFactory is available");
  }
}
