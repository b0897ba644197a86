/*
 * Ranks candidate UI binders against one queried runtime component id so the best match sorts
 * first. compare scores each binder's runtime component id and category with
 * compareServiceComponentWithCategory. It subtracts the first binder's score from the second's, so
 * higher scores come earlier. Pairs whose configuration type ids differ without a "*" on either
 * side compare as equal and keep no order.
 */
package com.zallador.platform.management.configuration.uibinding;

import com.zallador.platform.management.common.StringTools;
import com.zallador.platform.management.common.component.ServiceComponent;
import com.zallador.platform.management.common.component.ServiceComponentComparator;
import com.zallador.platform.management.configuration.impl.ServiceComponentsTools;
import com.zallador.platform.management.configuration.uibinding.spi.ConfigurationUiBinder;

public class ConfigurationUiBinderComparator extends ServiceComponentComparator<ServiceComponent<ConfigurationUiBinder>>{

  private static final long serialVersionUID = -5512341531348261613L;
  private final String query;

  public ConfigurationUiBinderComparator(String query)
  {
    this.query = query;
  }

  @Override
  public int compare(ServiceComponent<ConfigurationUiBinder> s1, ServiceComponent<ConfigurationUiBinder> s2)
  {

    String serviceComponentRuntimeCompnentId1 = ServiceComponentsTools.getRuntimeComponentId(s1);
    String serviceComponentConfigurationTypeId1 = ServiceComponentsTools.getConfigurationTypeId(s1);
    String serviceComponentCategory1 = ServiceComponentsTools.getProperty(s1, "category");
    String serviceComponentRuntimeCompnentId2 = ServiceComponentsTools.getRuntimeComponentId(s2);
    String serviceComponentConfigurationTypeId2 = ServiceComponentsTools.getConfigurationTypeId(s2);
    String serviceComponentCategory2 = ServiceComponentsTools.getProperty(s2, "category");
 
    // If the configuration type ids are not the same and they are not in the wildcard mode then do not consider
    if (!serviceComponentConfigurationTypeId1.equalsIgnoreCase(serviceComponentConfigurationTypeId2)
        && !"*".equals(serviceComponentConfigurationTypeId1) && !"*".equals(serviceComponentConfigurationTypeId2))
    {
      return 0;
    }
    // Example: query "RC1"; s1 registered as "RC1" with category "*" scores 8; s2 registered as
    // "*" with category "SERVER" scores 3. The result is 3 - 8 = -5, so s1 sorts before s2.
    return (compareServiceComponentWithCategory(serviceComponentRuntimeCompnentId2, this.query,serviceComponentCategory2)
        - compareServiceComponentWithCategory(serviceComponentRuntimeCompnentId1, this.query,serviceComponentCategory1));
  }
  
  /**
   * Scores are 8 for an exact id match, 4 for a wildcard pattern match in either direction, 2 for
   * a bare "*", and -100 for no match. A category without "*" adds 1, so the specific binder wins
   * a tie. The bare "*" test runs before the pattern test, so "*" scores 2, not 4. valueCategory
   * must be non-null; addConfigurationUIBinder fills in "*" when a binder registers without one.
   */
  private int compareServiceComponentWithCategory(String value,String queryValue,String valueCategory)
  {
    int increasedCategoryBasedPriority = 0;
    if(!valueCategory.contains("*") )
    {
      increasedCategoryBasedPriority = 1;
    }
    if (value.equals(queryValue))
    {
      return 8 + increasedCategoryBasedPriority;
    }

    if ("*".equals(value))
    {
      return 2 + increasedCategoryBasedPriority;
    }

    if (StringTools.isWildcard(value) && StringTools.matches(value, queryValue)
        || StringTools.isWildcard(queryValue) && StringTools.matches(queryValue, value))
    {
      return 4 + increasedCategoryBasedPriority;
    }

    return -100;
  }
}
