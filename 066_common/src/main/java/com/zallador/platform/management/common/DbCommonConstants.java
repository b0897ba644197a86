/*
 * Names the property keys for database connection settings, admin credentials and tablespace
 * locations; the class holds only these keys and cannot be instantiated.
 */
package com.zallador.platform.management.common;

public final class DbCommonConstants {

    public static final String PROP_DB_URL = "db.url"; //$NLS-NON$
    public static final String PROP_DB_TYPE = "db.type"; //$NLS-NON$
    public static final String PROP_DB_USERNAME = "db.username"; //$NLS-NON$
    public static final String PROP_DB_PASSWORD = "db.password"; //$NLS-NON$
    public static final String PROP_DB_NAME = "db.name"; //$NLS-NON$
    /**
     * The admin pair is separate from db.username and db.password, so a second account's
     * credentials can be supplied alongside the regular ones.
     */
    public static final String PROP_DB_ADMIN_USERNAME = "db.admin.username"; //$NLS-NON$
    public static final String PROP_DB_ADMIN_PASSWORD = "db.admin.password"; //$NLS-NON$
    public static final String PROP_DB_TABLESPACE_DIR = "db.tablespace.dir"; //$NLS-NON$
    public static final String PROP_DB_TABLESPACE_DATA = "db.tablespace.data"; //$NLS-NON$
    public static final String PROP_DB_TABLESPACE_INDEX = "db.tablespace.index"; //$NLS-NON$
    public static final String PROP_DB_TABLESPACE_BLOB = "db.tablespace.blob"; //$NLS-NON$

    private DbCommonConstants(){
    }
}
