/*
 * Resolves the UI binding object for a runtime component and configuration type.
 * loadConfigurationUiBinding fetches the component from the inventory service and the type from
 * the configuration service. It then selects a binder through getConfigurationUiBinder and asks
 * that binder to build the binding. Binders arrive and leave through a dynamic multiple reference
 * that keeps them, with their properties, in a registry. The two single services sit in
 * AtomicReferences that the bind and unbind callbacks swap. Both services must be bound before a
 * load call, because their get() results are dereferenced without a null check.
 */
package com.zallador.platform.management.configuration.uibinding;

import com.zallador.platform.management.common.component.ServiceRegistry;
import com.zallador.platform.management.common.component.ServiceRegistryImpl;
import com.zallador.platform.management.common.component.SimpleKeyProvider;
import com.zallador.platform.management.common.configuration.ConfigurationService;
import com.zallador.platform.management.common.configuration.ConfigurationType;
import com.zallador.platform.management.common.configuration.uibinder.ConfigurationUiBindingService;
import com.zallador.platform.management.common.exceptions.PlatformManagerException;
import com.zallador.platform.management.common.l10n.Resources;
import com.zallador.platform.management.configuration.impl.ConfigurationServiceImpl;
import com.zallador.platform.management.configuration.uibinding.spi.ConfigurationUiBinder;
import com.zallador.platform.management.inventory.spi.InventoryExService;
import com.zallador.platform.management.inventory.spi.RuntimeComponentEx;

import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;
import org.osgi.service.component.annotations.Reference;
import org.osgi.service.component.annotations.ReferenceCardinality;
import org.osgi.service.component.annotations.ReferencePolicy;

/**
 * Implementation of the {@link com.zallador.platform.management.common.configuration.uibinder.ConfigurationUiBindingService} interface.
 * <p>
 * Uses an internal service registry for matching the requested runtime component/configuration type to a registered {@link com.zallador.platform.management.configuration.uibinding.spi.ConfigurationUiBinder}.
 * <p>
 * This implementation supports registration of more than one {@link com.zallador.platform.management.configuration.uibinding.spi.ConfigurationUiBinder} agents per runtime component/configuration type/category (including 'wildcard'
 * registrations).
 * 
 */
@Component(service = ConfigurationUiBindingService.class)
public class ConfigurationUiBindingServiceImpl implements ConfigurationUiBindingService
{
  /**
   * compareAndSet in unsetInventoryService clears this only if it still holds the service being
   * unbound. A late unbind of a replaced service therefore leaves the new one in place.
   */
  private AtomicReference<InventoryExService> inventoryService = new AtomicReference<InventoryExService>();

  private AtomicReference<ConfigurationService> configurationService = new AtomicReference<ConfigurationService>();

  /**
   * The registry is built with a SimpleKeyProvider on the "runtimeComponentId" property, the same
   * property the matcher and comparator query.
   */
  private ServiceRegistry<ConfigurationUiBinder> configurationUiBinders = new ServiceRegistryImpl<ConfigurationUiBinder>(
      new SimpleKeyProvider("runtimeComponentId"));

  @Override
  public Object loadConfigurationUiBinding(String runtimeComponentId, String configurationTypeId)
      throws PlatformManagerException, IOException
  {
    // A null type id is rejected here, before any service lookup runs.
    if (configurationTypeId == null)
    {
      String exceptionMsg = Resources.getMessage("SPMCFGE0000", ConfigurationUiBindingServiceImpl.class);
      throw new IllegalArgumentException(exceptionMsg);
    }

    RuntimeComponentEx runtimeComponent = getRuntimeComponent(runtimeComponentId);
    ConfigurationType configurationType = configurationService.get().getConfigurationType(runtimeComponentId, configurationTypeId);
    // The binder category requested is the name of the runtime component's category enum constant.
    // The matcher compares it ignoring case.
    ConfigurationUiBinder configurationUiBinder = getConfigurationUiBinder(runtimeComponent, configurationTypeId,
        runtimeComponent.getCategory().name());

    // A missing binder and a binder that returns null both end in the same IllegalStateException,
    // naming the component and type ids.
    Object configurationUIBinding = configurationUiBinder == null ? null : configurationUiBinder.createConfigurationUiBinding(runtimeComponent,
        configurationType);
    if (configurationUIBinding == null)
    {
      String exceptionMsg = Resources.getMessage("SPMCFGE0150", new String[] { runtimeComponentId, configurationTypeId },
          ConfigurationServiceImpl.class);
      throw new IllegalStateException(exceptionMsg);
    }

    return configurationUIBinding;

  }

  /**
   * The matcher filters registered binders by component id, configuration type and category. The
   * comparator ranks them by how closely their component id fits this component. The first element
   * of the returned collection is used, and null means nothing matched.
   */
  ConfigurationUiBinder getConfigurationUiBinder(RuntimeComponentEx runtimeComponent, String configurationTypeId, String uiBindingCategory)
  {
    assertArguments(runtimeComponent.getId(), configurationTypeId);

    ConfigurationUIBinderMatcher matcher = new ConfigurationUIBinderMatcher(runtimeComponent.getId(), configurationTypeId, uiBindingCategory);

    ConfigurationUiBinderComparator comparator = new ConfigurationUiBinderComparator(runtimeComponent.getId());
    Collection<ConfigurationUiBinder> uiBinders = configurationUiBinders.findServices(matcher, comparator);
    return uiBinders.isEmpty() ? null : uiBinders.iterator().next();
  }

  private void assertArguments(String runtimeComponentId, String configurationTypeId)
  {
    // Both ids are required, because the matcher and comparator compare against them.
    if (runtimeComponentId == null || configurationTypeId == null)
    {
      String exceptionMsg = Resources.getMessage("SPMCFGE0006", ConfigurationUiBindingServiceImpl.class);
      throw new IllegalArgumentException(exceptionMsg);
    }
  }

  private RuntimeComponentEx getRuntimeComponent(String runtimeComponentId) throws PlatformManagerException
  {
    return inventoryService.get().getRuntimeComponent(runtimeComponentId);
  }

  @Activate
  public void activate()
  {
  }

  @Deactivate
  public void deactivate()
  {
  }

  @Reference(policy = ReferencePolicy.DYNAMIC, unbind = "unsetInventoryService")
  public void setInventoryService(InventoryExService inventoryService)
  {
    this.inventoryService.set(inventoryService);
  }

  public void unsetInventoryService(InventoryExService service)
  {
    // This uses the same conditional clearing as unsetConfigurationService, so only the service
    // currently held is dropped.
    inventoryService.compareAndSet(service, null);
  }

  @Reference(cardinality = ReferenceCardinality.MULTIPLE, policy = ReferencePolicy.DYNAMIC, unbind = "removeConfigurationUIBinder")
  public void addConfigurationUIBinder(ConfigurationUiBinder configurationUiBinder, Map<String, String> properties)
  {
    // The binder's properties are copied so the registry holds its own map. A missing category is
    // stored as "*", which matches every requested category and keeps the comparator's category
    // check from seeing null.
    Map<String, String> copy = new HashMap<String, String>(properties);
    if (copy.get("category") == null)
    {
      copy.put("category", "*");
    }
    configurationUiBinders.add(configurationUiBinder, copy);
  }

  public void removeConfigurationUIBinder(ConfigurationUiBinder configurationUiBinder, Map<String, String> properties)
  {
    configurationUiBinders.remove(configurationUiBinder, new HashMap<String, String>(properties));
  }

  @Reference(policy = ReferencePolicy.DYNAMIC, unbind = "unsetConfigurationService")
  public void setConfigurationService(ConfigurationService service)
  {
    configurationService.set(service);
  }

  public void unsetConfigurationService(ConfigurationService service)
  {
    configurationService.compareAndSet(service, null);
  }
}
