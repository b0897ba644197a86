package com.zallador.platform.management.monitoring.impl;

import com.zallador.platform.management.common.StringTools;
import com.zallador.platform.management.common.component.Matcher;
import com.zallador.platform.management.common.component.ServiceComponent;
import com.zallador.platform.management.monitoring.spi.RuntimeStateMonitor;

import java.util.Map;
import java.util.StringTokenizer;

/**
 * Matches a {@link ServiceComponent} whose runtime component id is identical to the passed one, or where one side
 * is a wildcard runtime component Id (for example *monitor*) - but whose category matches with the passed Category
 * containing wildcards or not.
 *
 */

public class BasicMonitoringStateComponentMatcher implements Matcher<RuntimeStateMonitor> {

	private final String runtimeComponentId;
	private final String category;

	private static final String DELIMITER = ",";

	/**
	 * Create a matcher for the metadata of a component. The runtime component id matching is case
	 * sensitive, the category matching is not; wildcard arguments (* etc) are supported.
	 * 
	 * @param runtimeComponentId
	 *            the name of the component
	 * @param category
	 *            the category of the component
	 * @throws IllegalArgumentException
	 *             if any of the arguments is null
	 */
	public BasicMonitoringStateComponentMatcher(String runtimeComponentId, String category) {
		if (runtimeComponentId == null || category == null) {
			throw new IllegalArgumentException("Null arguments are not allowed");
		}

		this.runtimeComponentId = runtimeComponentId;
		this.category = category;
	}

	@Override
	public boolean matches(ServiceComponent<RuntimeStateMonitor> serviceComponent) {
		Map<String, String> serviceComponentProperties = serviceComponent.getProperties();
		String serviceComponentRuntimeComponentId = serviceComponentProperties.get("runtimeComponentId");
		String serviceComponentCategory = serviceComponentProperties.get("category");
		// A component without a category matches any category.
		if (serviceComponentCategory == null) {
			// we treat the default as wildcard (i.e. category is not defined)
			serviceComponentCategory = "*";
		}

		if (isExactMatch(serviceComponentRuntimeComponentId, serviceComponentCategory)) {
			return true;
		}

		if ("*".equals(runtimeComponentId)) {
			return isSameCategory(serviceComponentCategory);
		}

		if (serviceComponentRuntimeComponentId == null) {
			return false;
		}

		// contains() only selects candidates; a token must still equal this id exactly to match.
		if (serviceComponentRuntimeComponentId.contains(runtimeComponentId) && serviceComponentRuntimeComponentId.contains(DELIMITER)) {
			StringTokenizer st = new StringTokenizer(serviceComponentRuntimeComponentId, DELIMITER);
			while (st.hasMoreTokens()) {
				if (isExactMatch(st.nextToken(), serviceComponentCategory)) {
					return true;
				}
			}
		}

		// When this id is a wildcard it is the only pattern tried; the component id is not treated
		// as a pattern.
		if (StringTools.isWildcard(runtimeComponentId)) {
			return StringTools.matches(runtimeComponentId, serviceComponentRuntimeComponentId) && isSameCategory(serviceComponentCategory);
		}

		return isWildcardMatch(runtimeComponentId, serviceComponentRuntimeComponentId, serviceComponentCategory)
				|| isWildcardMatch(serviceComponentRuntimeComponentId, runtimeComponentId, serviceComponentCategory);
	}

	/**
	 * If the passed runtime component id equals this matcher's id and the category matches.
	 */
	private boolean isExactMatch(String serviceComponentRuntimeComponentId, String serviceComponentCategory) {
		return runtimeComponentId.equals(serviceComponentRuntimeComponentId) && isSameCategory(serviceComponentCategory);
	}

	/**
	 * The left argument needs to be a wildcard text that matches the right argument,
	 * and the category must match.
	 */
	private boolean isWildcardMatch(String leftArgument, String rightArgument, String runtimeComponentCategory) {
		if (StringTools.isWildcard(leftArgument)) {
			return StringTools.matches(leftArgument, rightArgument) && isSameCategory(runtimeComponentCategory);
		}

		return false;
	}

	/**
	 * If the strings are identical (ignoring case) or any is a wildcard.
	 * 
	 * * is defined as wildcard.
	 */
	protected boolean isSameCategory(String serviceComponentCategory) {
		return isSameOrWildcard(this.category, serviceComponentCategory);
	}

	/**
	 * If the strings are identical (ignoring case) or any is a wildcard; false if the second is null.
	 * 
	 * * is defined as wildcard.
	 */
	private boolean isSameOrWildcard(String leftArgument, String rightArgument) {
		// A null category never matches, not even against "*".
		if (rightArgument != null) {
			return leftArgument.equalsIgnoreCase(rightArgument) || "*".equals(leftArgument)
					|| "*".equals(rightArgument);
		}

		return false;
	}

}
