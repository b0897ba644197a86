package com.zallador.platform.management.configuration.validation.impl;

import com.zallador.platform.management.common.StringTools;
import com.zallador.platform.management.common.component.ServiceComponent;
import com.zallador.platform.management.configuration.impl.ServiceComponentsTools;

import java.io.Serializable;
import java.util.Comparator;

/**
 * Comparator that compares two ServiceComponents on the base of their runtime
 * component ID and the wildcard indicator.
 * 
 * The comparator has the following properties:
 * <ul>
 *    <li>Wildcard IDs are ordered before exact IDs.</li>
 *    <li>Among wildcard IDs, the shorter expression is ordered first.</li>
 *    <li>Exact IDs are ordered alphabetically.</li>
 * </ul>
 */
class ConfigurationValidatorsComparator<T> implements Comparator<ServiceComponent<T>>, Serializable
{
	/** The Serial version UID */
	private static final long serialVersionUID = 1L;

	@Override
	public int compare(ServiceComponent<T> firstSource, ServiceComponent<T> secondSource)
	{

		String firstComponentId = ServiceComponentsTools.getRuntimeComponentId(firstSource);
		String secondComponentId = ServiceComponentsTools.getRuntimeComponentId(secondSource);

		boolean isFirstWildcard = StringTools.isWildcard(firstComponentId);
		boolean isSecondWildcard = StringTools.isWildcard(secondComponentId);

		if (isFirstWildcard && isSecondWildcard)
		{
			// Both IDs are wildcards, so the shorter one sorts first. Lengths are non-negative, so
			// the subtraction cannot overflow. Equal lengths give 0 even for different IDs.
			return firstComponentId.length() - secondComponentId.length();
		}
		else if (isFirstWildcard)
		{
			// A wildcard always sorts before an exact ID, so exact IDs end up last.
			return -1;
		}
		else if (isSecondWildcard)
		{
			return 1;
		}

		// Exact IDs use String.compareTo, which is case-sensitive and orders by character code,
		// not by locale.
		return (firstComponentId.compareTo(secondComponentId));

	}

}
