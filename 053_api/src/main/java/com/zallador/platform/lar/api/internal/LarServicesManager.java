/*
 * Tracks the registry and repository factory services through two ServiceTrackers opened in
 * activate, and returns them on demand after waiting up to five seconds for each. activate must
 * run before either getter, since it creates the trackers; deactivate closes them in the reverse
 * order of opening. A getter throws IllegalStateException when the wait is interrupted or when no
 * service appears in time, so callers never receive null.
 */
package com.zallador.platform.lar.api.internal;

import com.zallador.platform.registry.osgi.RegistryServiceFactory;
import com.zallador.platform.repository.osgi.RepositoryServiceFactory;

import java.util.Map;

import org.osgi.service.component.ComponentContext;
import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.util.tracker.ServiceTracker;

/** LAR services manager. */
@Component(service = LarServicesManager.class)
public class LarServicesManager {
  /**
   * Milliseconds, since ServiceTracker.waitForService takes its timeout in milliseconds; 5000
   * makes each getter block for at most five seconds.
   */
  private static final int SERVICE_TIMEOUT = 5000;

  private ServiceTracker<RegistryServiceFactory, RegistryServiceFactory> registryServiceFactoryTracker;
  private ServiceTracker<RepositoryServiceFactory, RepositoryServiceFactory>
      repositoryServiceFactoryTracker;

  @Activate
  public void activate(ComponentContext ctx, Map<String, Object> config) {
    // A null customizer makes each tracker hold the service objects themselves.
    this.registryServiceFactoryTracker =
        new ServiceTracker<>(ctx.getBundleContext(), RegistryServiceFactory.class, null);
    this.repositoryServiceFactoryTracker =
        new ServiceTracker<>(ctx.getBundleContext(), RepositoryServiceFactory.class, null);
    this.registryServiceFactoryTracker.open();
    this.repositoryServiceFactoryTracker.open();
  }

  public void deactivate() {
    this.repositoryServiceFactoryTracker.close();
    this.registryServiceFactoryTracker.close();
  }

  /** Gets the registry service factory. */
  public RegistryServiceFactory getRegistryServiceFactory() {
    RegistryServiceFactory registryServiceFactory;
    try {
      // Returns at once if a service is already tracked; otherwise it blocks for up to
      // SERVICE_TIMEOUT and yields null on timeout.
      registryServiceFactory =
          registryServiceFactoryTracker.waitForService(SERVICE_TIMEOUT);
    } catch (InterruptedException e) {
      throw new IllegalStateException("Interrupted registry service factory wait.");
    }
    if (registryServiceFactory == null) {
      throw new IllegalStateException(
          "Missing registry service factory. This may be caused by bundle update.");
    }
    return registryServiceFactory;
  }

  /** Gets the repository service factory. */
  public RepositoryServiceFactory getRepositoryServiceFactory() {
    RepositoryServiceFactory repositoryServiceFactory;
    try {
      repositoryServiceFactory =
          repositoryServiceFactoryTracker.waitForService(SERVICE_TIMEOUT);
    } catch (InterruptedException e) {
      throw new IllegalStateException("Interrupted repository service factory wait.");
    }
    if (repositoryServiceFactory == null) {
      throw new IllegalStateException(
          "Missing repository service factory. This may be caused by bundle update.");
    }
    return repositoryServiceFactory;
  }
}
