/*
 * Holds shared string constants for JNDI configuration: factory and destination type names,
 * configuration type IDs and display names, and the name pattern the validator applies.
 */
package com.zallador.platform.management.nirvana.configuration.custom.jndi;

public interface JNDIConstants {
	/**
	 * Interface fields are implicitly public static final, and these four values are the only
	 * factory types the validator accepts.
	 */
	public final String JNDI_CF =     "ConnectionFactory";
	public final String JNDI_TOPIC_CF = "TopicConnectionFactory";
	public final String JNDI_QUEUE_CF = "QueueConnectionFactory";
	public final String JNDI_XA_CF = "XAConnectionFactory";
	public final String JNDI_TOPIC = "Topic";
	public final String JNDI_QUEUE = "Queue";
	public final String JNDI_CF_CONFIG_TYPE_ID = "UM-JNDI-CF";
	public final String JNDI_CF_DISPLAY_NAME = "JNDI Connection Factories";
    public final String JNDI_CF_CAT_NAME = "JNDI Connection Factories";
    public final String JNDI_DEST_CONFIG_TYPE_ID = "UM-JNDI-DEST";
	public final String JNDI_DEST_DISPLAY_NAME = "JNDI Destinations";
    public final String JNDI_DEST_CAT_NAME = "JNDI Queue and Topic";
    
	public final String URI_FRIENDLY_PATTERN = "^\\w+[\\w\\-\\.\\~\\_]*$";
	
    public final String NAMESPACE_CHARS_COLONS = "::";
	public final String NAMESPACE_CHARS_FORWARD_SLASH = "/";
	public final String NAMESPACE_REPALCEMENT_CHARS = "--";
	/**
	 * Written as a regular-expression escape that matches a literal dot.
	 */
	public final String STORE_NAME_DOT_CHAR = "\\.";
}
