/*
 * Collects the configurator's argument names and two argument values as shared string constants,
 * so code refers to one definition instead of repeating literals.
 */
package com.zallador.platform.management.dbc.administration.util;

/**
 * Being final with a private constructor, the class only serves as a constant holder and cannot be
 * instantiated or extended.
 */
public final class DBConfiguratorConstants {
    private DBConfiguratorConstants() {
        //can't be instantiated
    }
    public static final String ARGUMENT_DB_TYPE = "db.type";
    /**
     * These five keys are one- or two-letter codes, unlike the dotted db.* and plain-word keys
     * that follow.
     */
    public static final String ARGUMENT_DB_ACTION_SCRIPT = "a";
    public static final String ARGUMENT_DB_LIST_ACTIONS = "pa";
    public static final String ARGUMENT_DB_LIST_DBTYPES = "pd";
    public static final String ARGUMENT_DB_LIST_PRODUCTS = "pp";
    public static final String ARGUMENT_DB_LIST_COMPONENTS = "pc";
    public static final String ARGUMENT_DB_LIST_KEY_VERSION = "version";
    public static final String ARGUMENT_DB_LIST_PRODUCT = "product";
    public static final String ARGUMENT_DB_LIST_CATALOG = "catalog";
    public static final String ARGUMENT_DB_LIST_DB_URL = "db.url";
    public static final String ARGUMENT_DB_LIST_DB_USERNAME = "db.username";
    public static final String ARGUMENT_DB_LIST_DB_PASS = "db.password";
    public static final String ARGUMENT_DB_LIST_DB_NAME = "db.name";
    public static final String ARGUMENT_DB_LIST_DB_ADMIN_USERNAME = "db.admin.username";
    public static final String ARGUMENT_DB_LIST_DB_ADMIN_PASS = "db.admin.password";
    public static final String ARGUMENT_DB_LIST_DB_TABLESPACE_DIR = "db.tablespace.dir";
    public static final String ARGUMENT_DB_LIST_DB_TABLESPACE_DATA = "db.tablespace.data";
    public static final String ARGUMENT_DB_LIST_DB_TABLESPACE_INDEX = "db.tablespace.index";
    public static final String ARGUMENT_DB_LIST_DB_TABLESPACE_BLOB = "db.tablespace.blob";
    /**
     * Each literal keeps its own casing, fromversion all lower case but srcVersion camel case, so
     * editing a value changes the exact key string.
     */
    public static final String ARGUMENT_DB_LIST_FROM_VERSION = "fromversion";
    public static final String ARGUMENT_DB_LIST_SRC_VERSION = "srcVersion";
    public static final String ARGUMENT_DB_LIST_COMPONENT = "component";
    public static final String ARGUMENT_DB_LIST_SCRIPT = "script";
    /**
     * These three literals include a leading dash in the constant itself, unlike every other key
     * here.
     */
    public static final String ARGUMENT_DB_LIST_CORRELATION_ID = "-correlationid";
    public static final String ARGUMENT_DB_LIST_CATALOG_FORMAT = "-format";
    public static final String ARGUMENT_DB_STRICT = "-strict";
    /**
     * These two are values, not keys: text and json for the -format argument.
     */
    public static final String ARGUMENT_VALUE_DB_CATALOG_FORMAT_TEXT = "text";
    public static final String ARGUMENT_VALUE_DB_CATALOG_FORMAT_JSON = "json";
}
