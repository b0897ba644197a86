/*
 * Holds, for one JKS migration, the property keys and names for a trust store and a key store,
 * plus a map of backup files and an open map of extra properties. Every value is fixed at
 * construction except the extra-properties map, which callers can fill through its getter because
 * that getter returns the map itself. The copy constructor passes each getter result of the source
 * through the main constructor, then copies the source's extra properties into this instance's own
 * new map.
 */
package com.zallador.platform.migration.util;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Config class which contains the property keys required for JKS migration.
 *
 */
public class JKSMigrationConfig {
    private final String TRUST_STORE_STORE_TYPE;
    private final String TRUST_STORE_ALIAS_KEY;
    private final String TRUST_STORE_LOCATION_KEY;
    private final String TRUST_STORE_PASSWORD_KEY;
    private final String TRUST_STORE_SECURED_PASSWORD_KEY;
    private final String TRUST_STORE_NAME;

    private final String KEY_STORE_STORE_TYPE;
    private final String KEY_STORE_ALIAS_KEY;
    private final String KEY_STORE_ALIAS_PASSWORD;
    private final String KEY_STORE_LOCATION_KEY;
    private final String KEY_STORE_PASSWORD_KEY;
    private final String KEY_STORE_SECURED_PASSWORD_KEY;
    private final String KEY_STORE_NAME;

    /**
     * Stored by reference as given. A copy made with the copy constructor therefore shares this
     * same map with its source, so a change through either is seen by both. It holds null if the
     * caller passed null.
     */
    private final Map<File, String> BACKUP_FILE_RECORD;

    /**
     * The only field created here rather than passed in, so each instance starts with its own
     * empty map, which the copy constructor fills and callers can change through
     * getAdditionalProperties.
     */
    private final Map<String, String> ADDITIONAL_PROPERTIES = new HashMap<String, String>();

    /**
     * A null argument fails with NullPointerException at the first getter call, before any field
     * is set.
     */
    public JKSMigrationConfig(JKSMigrationConfig configToCopy) {
        this(configToCopy.getTrustStoreLocationKey(),
                configToCopy.getTrustStorePasswordKey(),
                configToCopy.getSecuredTrustStorePasswordKey(),
                configToCopy.getTrustStoreType(),
                configToCopy.getTrustStoreAliasKey(),
                configToCopy.getTrustStoreName(),
                configToCopy.getKeyStoreLocationKey(),
                configToCopy.getKeyStorePasswordKey(),
                configToCopy.getSecuredKeyStorePasswordKey(),
                configToCopy.getKeyStoreType(),
                configToCopy.getKeyStoreAliasKey(),
                configToCopy.getKeyStoreAliasPassword(),
                configToCopy.getKeyStoreName(),
                configToCopy.getBackupFileRecord());
        // Runs after the delegated constructor has finished, so this instance's map already
        // exists. Entries are copied across, so later puts on either instance do not reach the
        // other, unlike the shared backup record.
        ADDITIONAL_PROPERTIES.putAll(configToCopy.getAdditionalProperties());
    }

    /**
     * Parameter order differs from field declaration order: for each store, the location, password
     * and secured password keys come before type, alias and name, and callers passing positional
     * strings must follow it. No value is checked, so nulls are stored as given.
     */
    public JKSMigrationConfig(final String trust_store_location_key,
                              final String trust_store_password_key,
                              final String trust_store_secured_password_key,
                              final String trust_store_store_type,
                              final String trust_store_alias_key,
                              final String trust_store_name,
                              final String key_store_location_key,
                              final String key_store_password_key,
                              final String key_store_secured_password_key,
                              final String key_store_store_type,
                              final String key_store_alias_key,
                              final String key_store_alias_password,
                              final String key_store_name,
                              final Map<File, String> backup_file_record){
        this.TRUST_STORE_LOCATION_KEY = trust_store_location_key;
        this.TRUST_STORE_PASSWORD_KEY = trust_store_password_key;
        this.TRUST_STORE_SECURED_PASSWORD_KEY =  trust_store_secured_password_key;
        this.TRUST_STORE_STORE_TYPE = trust_store_store_type;
        this.TRUST_STORE_ALIAS_KEY = trust_store_alias_key;
        this.TRUST_STORE_NAME = trust_store_name;
        this.KEY_STORE_LOCATION_KEY = key_store_location_key;
        this.KEY_STORE_PASSWORD_KEY = key_store_password_key;
        this.KEY_STORE_SECURED_PASSWORD_KEY =  key_store_secured_password_key;
        this.KEY_STORE_ALIAS_KEY = key_store_alias_key;
        this.KEY_STORE_STORE_TYPE = key_store_store_type;
        this.KEY_STORE_ALIAS_PASSWORD = key_store_alias_password;
        this.KEY_STORE_NAME = key_store_name;
        this.BACKUP_FILE_RECORD = backup_file_record;
    }

    public String getTrustStoreType(){
        return TRUST_STORE_STORE_TYPE;
    }

    public String getTrustStoreLocationKey(){
        return TRUST_STORE_LOCATION_KEY;
    }

    public String getTrustStorePasswordKey(){
        return TRUST_STORE_PASSWORD_KEY;
    }

    public String getTrustStoreAliasKey(){
        return TRUST_STORE_ALIAS_KEY;
    }

    public String getKeyStoreType(){
        return KEY_STORE_STORE_TYPE;
    }

    public String getKeyStoreAliasKey(){
        return KEY_STORE_ALIAS_KEY;
    }

    public String getKeyStoreAliasPassword(){
        return KEY_STORE_ALIAS_PASSWORD;
    }

    public String getKeyStoreLocationKey(){
        return KEY_STORE_LOCATION_KEY;
    }

    public String getKeyStorePasswordKey(){
        return KEY_STORE_PASSWORD_KEY;
    }

    public String getSecuredTrustStorePasswordKey(){
        return TRUST_STORE_SECURED_PASSWORD_KEY;
    }

    public String getSecuredKeyStorePasswordKey(){
        return KEY_STORE_SECURED_PASSWORD_KEY;
    }

    public String getTrustStoreName(){
        return TRUST_STORE_NAME;
    }

    public String getKeyStoreName(){
        return KEY_STORE_NAME;
    }

    /**
     * Returns the stored map itself, so a caller that modifies it changes this config and every
     * copy that shares it.
     */
    public Map<File, String> getBackupFileRecord(){
        return BACKUP_FILE_RECORD;
    }

    /**
     * Returns the live map, so entries put through it become part of this config and are carried
     * into later copies.
     */
    public Map<String, String> getAdditionalProperties(){
        return ADDITIONAL_PROPERTIES;
    }

}
