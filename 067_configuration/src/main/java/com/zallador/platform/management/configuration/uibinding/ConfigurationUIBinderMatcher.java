/*
 * Extends AbstractConfigurationComponentMatcher for ConfigurationUiBinder services and supplies
 * its category test, where a binder's registered category matches the requested one either
 * exactly, ignoring case, or through the wildcard "*".
 */
package com.zallador.platform.management.configuration.uibinding;

import com.zallador.platform.management.configuration.impl.AbstractConfigurationComponentMatcher;
import com.zallador.platform.management.configuration.uibinding.spi.ConfigurationUiBinder;

public  class ConfigurationUIBinderMatcher extends AbstractConfigurationComponentMatcher<ConfigurationUiBinder>
{

  public ConfigurationUIBinderMatcher(String runtimeComponentId, String configurationTypeId,String category)
  {
    super(runtimeComponentId, configurationTypeId,category);
  }



  @Override
  protected boolean isSameCategory(String serviceComponentCategory)
  {
    String category = getCategory();
    // A binder with no category never matches. For example, a requested "SERVER" matches binders
    // registered as "server" or "*". The requested category must be non-null, or equalsIgnoreCase
    // throws.
    if (null != serviceComponentCategory)
    {
      return category.equalsIgnoreCase(serviceComponentCategory) || "*".equals(serviceComponentCategory);
    }
    return false;
  }
}
