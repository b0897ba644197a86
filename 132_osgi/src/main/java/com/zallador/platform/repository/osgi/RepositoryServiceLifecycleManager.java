/*
 * Keeps one repository component alive for a configured name. activate checks the 'name' property
 * and keeps an unmodifiable copy of the properties. It then creates a new component instance
 * through the bound ComponentFactory, but only when no Repository service with that name is
 * already registered. modified compares the old and new properties without 'objectClass'; on any
 * difference it disposes the owned instance and runs the same check-and-create path again, and
 * deactivate disposes the owned instance if there is one. A factory must be supplied through
 * addComponent before creation is attempted. activate, modified, deactivate and disposeInstance
 * are synchronized on this object.
 */
package com.zallador.platform.repository.osgi;

import com.zallador.platform.lar.instance.manager.ServiceLifecycleManager;
import com.zallador.platform.repository.osgi.impl.Messages;
import com.zallador.platform.repository.util.RepositoryUtils;
import com.zallador.platform.slf4j.LoggerFactory;

import java.util.Collection;
import java.util.Collections;
import java.util.Dictionary;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import org.osgi.framework.BundleContext;
import org.osgi.framework.InvalidSyntaxException;
import org.osgi.framework.ServiceReference;
import org.osgi.service.component.ComponentConstants;
import org.osgi.service.component.ComponentContext;
import org.osgi.service.component.ComponentFactory;
import org.osgi.service.component.ComponentInstance;
import org.slf4j.Logger;

/**
 * A ServiceLifecycleManager for services of type {@link com.zallador.platform.repository.Repository}.
 */
public class RepositoryServiceLifecycleManager implements ServiceLifecycleManager {

  private static final Logger LOG = LoggerFactory.getLogger(RepositoryServiceLifecycleManager.class);

  /**
   * Set and cleared by addComponent and removeComponent; used only when no repository with the
   * configured name is registered yet.
   */
  private ComponentFactory componentFactory;
  /**
   * The instance this manager owns and disposes; null before creation, after disposal, or when
   * creation was skipped because the name was already registered.
   */
  private ComponentInstance componentInstance;
  /**
   * Snapshot of the last accepted properties, compared against incoming ones in modified.
   */
  private Map<String, Object> componentProps;
  private String repositoryName;

  @Override
  public synchronized void activate(final ComponentContext ctx, final Map<String, Object> props) {
    // Validation runs before any lookup, so a missing or blank name throws
    // IllegalArgumentException and nothing is created.
    validateAndSetProps(props);
    LOG.debug("Activating bind component for repository '{}'", repositoryName);
    createRepositoryIfNotAvailable(ctx.getBundleContext(), props);
  }

  private void validateAndSetProps(Map<String, Object> props) {
    // repositoryName is assigned before the check, so a rejected value still replaces the stored
    // name while componentProps keeps the previous map; a 'name' value that is not a String fails
    // here with ClassCastException.
    repositoryName = (String) props.get("name");
    if (repositoryName == null || repositoryName.trim().length() == 0) {
      throw new IllegalArgumentException(String.format("Property '%s' identifying the repository name must not be null or empty", "name"));
    }
    // Copying before wrapping means later changes to the caller's map do not alter the snapshot
    // that modified compares against.
    componentProps = Collections.unmodifiableMap(new HashMap<>(props));
  }

  private void createRepositoryIfNotAvailable(final BundleContext ctx, final Map<String, Object> props) {
    try {
      Class repositoryInterface = RepositoryUtils.getRepositoryClass(getComponentType());
      // For repositoryName "main" the filter is "(name=main)"; a null or empty result means no
      // matching Repository service is registered.
      Collection<ServiceReference> repoRefs = ctx.getServiceReferences(repositoryInterface, String.format("(%s=%s)", "name", repositoryName));

      if (repoRefs != null && !repoRefs.isEmpty()) {
        LOG.debug("Repository '{}' already exists, skipping creation.", repositoryName);
        return;
      }
    } catch (InvalidSyntaxException e) {
      // If the lookup fails, the method logs and returns without creating anything, so
      // componentInstance keeps its previous value.
      LOG.error(Messages.FAILED_TO_CHECK_REPOSITORY, e);
      return;
    }
    LOG.debug("Creating repository '{}'", props.get("name"));
    // The same property map becomes the new component's configuration; if no factory has been
    // added, this call throws NullPointerException.
    componentInstance = componentFactory.newInstance((Dictionary) props);
  }

  @Override
  public synchronized void modified(final BundleContext ctx, final Map<String, Object> props) {
    LOG.debug("Modified bind component for repository '{}'", repositoryName);
    // only compare the configured properties, leaving out 'objectClass'
    Map<String, Object> currentProps = filterMap(componentProps, entry -> !entry.getKey().equals("objectClass"));
    Map<String, Object> newProps = filterMap(props, entry -> !entry.getKey().equals("objectClass"));
    // Map equality ignores entry order, so only an added, removed or changed key or value leads to
    // recreation.
    if (!currentProps.equals(newProps)) {
      LOG.debug("Bind component properties for repository {} modified, recreating repository (current properties: {}, new properties: {})", repositoryName, currentProps, newProps);
      if (componentInstance != null) {
        // The old instance is disposed before the new properties are validated, so if validation
        // then throws, the manager is left with no instance.
        disposeInstance();
      }
      validateAndSetProps(props);
      createRepositoryIfNotAvailable(ctx, props);
    }
  }

  /**
   * Dispose the service immediately.
   */
  public synchronized void disposeInstance() {
    // Callers that may have nothing bound, such as deactivate and modified, check for null first
    // to avoid this exception.
    if (componentInstance == null) {
      throw new IllegalStateException("Component instance is not bound.");
    }
    LOG.debug("Disposing of repository '{}'", repositoryName);
    componentInstance.dispose();
    // Clearing the field lets a later activate, modified or bindInstance take ownership of a new
    // instance.
    componentInstance = null;
  }

  @Override
  public synchronized void deactivate(final int deactivateReason) {
    LOG.debug("Deactivating bind component for repository '{}', reason: {}", repositoryName, getDeactivateReason(deactivateReason));
    if (componentInstance != null) {
      disposeInstance();
    }
  }

  /**
   * Add the component factory responsible for the creation a the new repositories.
   *
   * @param componentFactory The component factory
   */
  public void addComponent(final ComponentFactory componentFactory) {
    this.componentFactory = componentFactory;
  }

  /**
   * Remove the component factory responsible for creations of a the new repositories.
   *
   * @param componentFactory The component factory
   */
  public void removeComponent(final ComponentFactory componentFactory) {
    // Comparison is by identity, so removing a factory that addComponent has already replaced
    // leaves the newer one in place.
    if (this.componentFactory == componentFactory) {
      this.componentFactory = null;
    }
  }

  /**
   * Bind a new service instance with this ServiceLifecycleManager.
   *
   * @param componentInstance The new service instance bound with this {@link RepositoryServiceLifecycleManager}
   */
  public void bindInstance(final ComponentInstance componentInstance) {
    // The first bound instance is kept; binding the same object again passes the check below,
    // while a different object throws IllegalStateException and the original stays owned.
    if (this.componentInstance == null) {

      this.componentInstance = componentInstance;
    }

    if (this.componentInstance != componentInstance) {
      throw new IllegalStateException(String.format("Trying to change the old component instance '%s' with a new component instance '%s'.The bind component will lose ownership of the original instance", this.componentInstance, componentInstance));
    }
  }

  @Override
  public String getComponentName() {
    return repositoryName;
  }

  @Override
  public ComponentType getComponentType() {
    return ComponentType.REPOSITORY;
  }

  /**
   * Turns Declarative Services deactivation codes into log text; an unlisted code such as 99
   * yields "Unknown: 99".
   */
  private static String getDeactivateReason(int deactivateReason) {
    switch (deactivateReason) {
      case ComponentConstants.DEACTIVATION_REASON_BUNDLE_STOPPED:
        return "Bundle stopped";
      case ComponentConstants.DEACTIVATION_REASON_DISABLED:
        return "Component disabled";
      case ComponentConstants.DEACTIVATION_REASON_DISPOSED:
        return "Component disposed";
      case ComponentConstants.DEACTIVATION_REASON_CONFIGURATION_DELETED:
        return "Configuration deleted";
      case ComponentConstants.DEACTIVATION_REASON_CONFIGURATION_MODIFIED:
        return "Configuration modified";
      case ComponentConstants.DEACTIVATION_REASON_REFERENCE:
        return "Reference became unsatisfied";
      case ComponentConstants.DEACTIVATION_REASON_UNSPECIFIED:
        return "Unspecified";
      default:
        return "Unknown: " + deactivateReason;
    }
  }

  /**
   * Collectors.toMap throws NullPointerException if any kept entry has a null value.
   */
  private Map<String, Object> filterMap(Map<String, Object> map, Predicate<Map.Entry> filter) {
    return map.entrySet().stream().filter(filter)
            .collect(Collectors.toMap(entry -> entry.getKey(), entry -> entry.getValue()));
  }
}
