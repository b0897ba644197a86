/*
 * String constants for zones; ZoneBean takes its XML root element name from ZONE_DISPLAY_NAME, so
 * changing that value renames the element.
 */
package com.zallador.platform.management.nirvana.zones;

/**
 * Constants for zones
 */
public interface ZoneConstants {

	public static final String ZONE_CONFIG_TYPE_ID = "UM-ZONE";
	public static final String ZONE_DISPLAY_NAME = "Zone";
	public static final String ZONE_CATEGORY_NAME ="Zone";
	public static final String ZONE_TYPE_CLUSTERED ="Cluster";
	public static final String ZONE_TYPE_REALMS ="Realm";
}
