package com.zallador.platform.management.nirvana.channelsandqueues;

/**
 * Constants for Channels Configuration resource
 *
 */
public interface ChannelsConstants
{
	/**
	 * Configuration Type Identifier for Channels. 
	 */
	public static final String CHANNELS_CONFIG_TYPE_ID = "UM-CHANNELS";
	
	/**
	 * Configuration Display name of Channels.
	 */
	public static final String CHANNELS_DISPLAY_NAME = "Channels";
	
	/**
	 * To specify the category of Channels
	 */
	public static final String CHANNELS_CATEGORY_NAME = "Universal Messaging Channels Configuration";

}
