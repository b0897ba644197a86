/*
 * Decides whether a registered service component matches a requested runtime component id,
 * configuration type id and category. matches reads the three values from the component through
 * ServiceComponentsTools and tries rules in a fixed order: an exact id match, the "*" id, each
 * entry of a comma-separated component id, a pattern in the requested id, and finally a pattern in
 * the component's id. Every rule also requires the type id and category to agree through
 * isSameOrWildcard, which compares case-insensitively and lets "*" on either side stand for
 * anything.
 */
package com.zallador.platform.management.configuration.impl;

import com.zallador.platform.management.common.StringTools;
import com.zallador.platform.management.common.component.Matcher;
import com.zallador.platform.management.common.component.ServiceComponent;

import java.util.StringTokenizer;

public abstract class AbstractConfigurationComponentMatcher<T> implements Matcher<T>
{

    private final String runtimeComponentId;

    private final String configurationTypeId;

    private final String category;

    private static final String DELIMITER = ",";

    public AbstractConfigurationComponentMatcher(String runtimeComponentId, String configurationTypeId, String category)
    {
        if (runtimeComponentId == null || configurationTypeId == null || category == null)
        {
            throw new IllegalArgumentException("Null arguments are not allowed");
        }
        this.runtimeComponentId = runtimeComponentId;
        this.configurationTypeId = configurationTypeId;
        this.category = category;
    }

    protected String getCategory()
    {
        return category;
    }

    @Override
    public boolean matches(ServiceComponent<T> serviceComponent)
    {
        String serviceComponentConfigurationTypeId =
            ServiceComponentsTools.getConfigurationTypeId(serviceComponent);
        String serviceComponentRuntimeComponentId =
            ServiceComponentsTools.getRuntimeComponentId(serviceComponent);
        String serviceComponentCategory =
            ServiceComponentsTools.getProperty(serviceComponent, "category");

        if (isExactMatch(serviceComponentRuntimeComponentId, serviceComponentConfigurationTypeId,
            serviceComponentCategory))
        {
            return true;
        }

        // A requested id of "*" accepts any component id, so only type and category decide.
        if ("*".equals(runtimeComponentId))
        {
            return isSameConfigurationTypeIdAndCategory(serviceComponentConfigurationTypeId,
                serviceComponentCategory);
        }

        // The substring test is only a quick filter, and the real test is token equality.
        // Requested "node1" against component "node1,node2" splits into "node1" and "node2" and
        // matches on the first token. "node10,node2" passes the filter, but no token equals
        // "node1", so it falls through to the wildcard checks.
        if (serviceComponentRuntimeComponentId.contains(runtimeComponentId)
            && serviceComponentRuntimeComponentId.contains(DELIMITER))
        {
            StringTokenizer st = new StringTokenizer(serviceComponentRuntimeComponentId, DELIMITER);
            while (st.hasMoreTokens())
            {
                if (isExactMatch(st.nextToken(), serviceComponentConfigurationTypeId,
                    serviceComponentCategory))
                {
                    return true;
                }
            }
        }

        // When StringTools.isWildcard reports the requested id as a pattern, the component id must
        // match it, and the method returns here whatever the outcome.
        if (StringTools.isWildcard(runtimeComponentId))
        {
            return StringTools.matches(runtimeComponentId, serviceComponentRuntimeComponentId)
                && isSameConfigurationTypeIdAndCategory(serviceComponentConfigurationTypeId,
                    serviceComponentCategory);
        }

        // The second call swaps the arguments so that a pattern held as the component's own id can
        // match the requested id.
        return isWildcardMatch(runtimeComponentId, serviceComponentRuntimeComponentId,
            serviceComponentCategory, serviceComponentConfigurationTypeId)
            || isWildcardMatch(serviceComponentRuntimeComponentId, runtimeComponentId,
                serviceComponentCategory, serviceComponentConfigurationTypeId);
    }

    private boolean isExactMatch(String serviceComponentRuntimeComponentId,
        String configurationType, String serviceComponentCategory)
    {
        // The id comparison is case-sensitive, unlike the type and category comparisons.
        return runtimeComponentId.equals(serviceComponentRuntimeComponentId)
            && isSameConfigurationTypeIdAndCategory(configurationType, serviceComponentCategory);
    }

    private boolean isSameConfigurationTypeIdAndCategory(String configurationType,
        String serviceComponentCategory)
    {
        return isSameConfigurationTypeId(configurationType)
            && isSameCategory(serviceComponentCategory);
    }

    private boolean isWildcardMatch(String leftArgument, String rightArgument,
        String runtimeComponentCategory, String configurationType)
    {
        if (StringTools.isWildcard(leftArgument))
        {
            return StringTools.matches(leftArgument, rightArgument)
                && isSameCategory(runtimeComponentCategory)
                && isSameConfigurationTypeId(configurationType);
        }
        return false;
    }

    private boolean isSameConfigurationTypeId(String configurationType)
    {
        return isSameOrWildcard(configurationTypeId, configurationType);
    }

    protected boolean isSameCategory(String serviceComponentCategory)
    {
        return isSameOrWildcard(category, serviceComponentCategory);
    }

    private boolean isSameOrWildcard(String leftArgument, String rightArgument)
    {
        // A null value from the component never matches, even against "*", so a component without
        // a category property fails every rule. Example: requested category "*" with component
        // category "Web" gives true, and requested "web" with "WEB" also gives true.
        if (rightArgument != null)
        {
            return leftArgument.equalsIgnoreCase(rightArgument)
                || "*".equals(leftArgument)
                || "*".equals(rightArgument);
        }
        return false;
    }

}
