/*
 * String keys for composite template YAML maps, property names and path patterns with one %s slot,
 * all shared as static constants; the variable tools read the environments, default, actions and
 * configuration keys from here.
 */
package com.zallador.platform.management.template.composite.tools;

public class CommonCompositeTemplateConstants {

	/**
	 * Protected, so outside its package the class can only be subclassed to inherit the constants,
	 * not created directly.
	 */
	protected CommonCompositeTemplateConstants() {
	}

	/**
	 * The keys for the various top level items on the template.
	 */
	public static final String KEY_GENERIC_DEFAULT = "default"; //$NON-NLS-1$
	public static final String KEY_ALIAS = "alias"; //$NON-NLS-1$
	public static final String KEY_DESCRIPTION = "description"; //$NON-NLS-1$

	public static final String KEY_DSL_VERSION = "dslVersion"; //$NON-NLS-1$
	public static final String INSTALL_ALL_FIXES_VALUE = "ALL";
	public static final String KEY_RUNTIME_COMPONENT_ID = "runtimeComponentId"; //$NON-NLS-1$

	public static final String KEY_NODES = "nodes"; //$NON-NLS-1$
	public static final String KEY_TEMPLATE_CONFIG = "configuration"; //$NON-NLS-1$
	/**
	 * The instance evaluator binds this name to the key of each map entry whose value holds a
	 * configuration map, so variables in that subtree resolve to that key.
	 */
	public static final String VAR_INSTANCE_NAME = "instance.name"; //$NON-NLS-1$
	public static final String KEY_ENVIRONMENTS = "environments"; //$NON-NLS-1$
	public static final String KEY_UI_METADATA = "uimetadata"; //$NON-NLS-1$
	public static final String KEY_UI_METADATA_PREFIX = "prefix"; //$NON-NLS-1$
	public static final String KEY_UI_METADATA_PROPS = "properties"; //$NON-NLS-1$
	public static final String KEY_UI_METADATA_DISPLAY_NAME = "displayName"; //$NON-NLS-1$
	public static final String KEY_UI_METADATA_TYPE = "data_type"; //$NON-NLS-1$
	public static final String KEY_UI_METADATA_FORMAT = "format"; //$NON-NLS-1$
	public static final String KEY_UI_METADATA_SECURE = "isSecure"; //$NON-NLS-1$

	public static final String KEY_DEFAULT_ENV = "default"; //$NON-NLS-1$
	/**
	 * Environment entries under this key, in any letter case, are not turned into properties.
	 */
	public static final String KEY_ACTIONS = "actions"; //$NON-NLS-1$
	/**
	 * Read from the caller's properties to pick which environment, besides the default one,
	 * supplies values.
	 */
	public static final String PROPERTY_ENVIRONMENT_TYPE = "environment.type"; //$NON-NLS-1$

	public static final String QUERY_FORMAT_TEMPLATE = "templates/%s"; //$NON-NLS-1$
	public static final String QUERY_FORMAT_TEMPLATE_PRODUCTS = "templates/%s/products"; //$NON-NLS-1$
	public static final String KEY_TEMPLATE_PRODUCTS = "products"; //$NON-NLS-1$
	public static final String QUERY_FORMAT_PROVISION = "provision/%s"; //$NON-NLS-1$

	public static final String QUERY_FORMAT_LAYER = "layers/%s"; //$NON-NLS-1$
	public static final String QUERY_FORMAT_LAYER_TEMPLATES = "layers/%s/templates"; //$NON-NLS-1$

}
