package com.zallador.platform.management.template.util;

import com.zallador.platform.management.common.configuration.ConfigurationInstance;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * Comparator, which compares the configuration instances based on the order of their configuration types. First, there are applied the
 * "common" configurations and the trailing "IS specific" configurations.<BR>
 * Configuration types not contained in the order are placed after all known types.
 */
public class ConfigurationInstanceComparator implements Comparator<ConfigurationInstance>, Serializable
{

	private static final long serialVersionUID = 1935028096197406164L;

	/** Identifies the IS primary port configuration instances */
	public static final String IS_PRIMARYPORT = "IS-PRIMARYPORT";

	/**
	 * Default order: common types first, then user, group and role types, then IS-specific types.
	 * COMMON-LICLOC gets position 0; with 31 entries, any unlisted type gets 31.
	 */
	private static final List<String> CONFIGURATION_TYPE_ORDER_INTERNAL = Arrays.asList("COMMON-LICLOC", "COMMON-LICENSE",
			"COMMON-JDBC", "COMMON-DBFUNCTION", "COMMON-LOG", "COMMON-LOG4J", "COMMON-LOGGERS", "COMMON-KEYSTORES",
			"COMMON-TRUSTSTORES", "COMMON-PORTS", "COMMON-PROXY", "COMMON-JNDI", "COMMON-JMS", "COMMON-WMMESSAGING",
			"COMMON-SMTP", "COMMON-COMPONENT-ENDPOINTS", "SIN-INTERNAL-USERS", "COMMON-LOCAL-USERS", "SIN-INTERNAL-GROUPS",
			"SIN-INTERNAL-ROLES", "COMMON-JAAS", "COMMON-SYSPROPS", "COMMON-VARS", "COMMON-MEMORY", "COMMON-JVM-OPTIONS",
			"COMMON-CLUSTER", IS_PRIMARYPORT, "IS-QUIESCEPORT", "IS-DEFAULT-WMMESSAGING", "IS-PROVIDER-ENDPOINTS",
			"IS-CONSUMER-ENDPOINTS");

	private final List<String> configurationTypeOrder;

	/**
	 * @param configurationOrder the order of the configuration instance types
	 * 
	 */
	public ConfigurationInstanceComparator(final List<String> configurationOrder)
	{
		// Stored as given, so later changes to the caller's list change the ordering.
		this.configurationTypeOrder = configurationOrder;
	}

	public ConfigurationInstanceComparator()
	{
		this(CONFIGURATION_TYPE_ORDER_INTERNAL);
	}

	/**
	 * @see java.util.Comparator#compare(java.lang.Object, java.lang.Object)
	 */
	@Override
	public int compare(final ConfigurationInstance o1, final ConfigurationInstance o2)
	{
		final int firstInstancePos = getPositionInList(o1.getConfigurationTypeId(), getConfigurationTypeOrder());
		final int secondInstancePos = getPositionInList(o2.getConfigurationTypeId(), getConfigurationTypeOrder());
		// Integer.compare gives the sign without subtraction.
		return Integer.compare(firstInstancePos, secondInstancePos);
	}

	private int getPositionInList(final String searchStr, final List<String> list)
	{
		// With no order list both positions are -1, so every pair compares equal and a stable sort
		// keeps the input order.
		if (list == null)
		{
			return -1;
		}

		// Matches by equals; if a type appears twice, its first index is used.
		int position = list.indexOf(searchStr);
		if (position == -1)
		{
			// Unknown types all share the last position, so they compare equal to each other.
			position = list.size();
		}
		return position;

	}

	/**
	 * @return the order of the configuration instance types
	 */
	public List<String> getConfigurationTypeOrder()
	{
		return configurationTypeOrder;
	}

}
