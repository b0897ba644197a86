/*
 * Names shared by the key store and trust store managers: the keys each store's properties file
 * holds, and the PID prefixes that start each store's file name.
 */
package com.zallador.platform.management.osgi.configuration.keystoretruststore;

/** 
 *  This interface contains constants related to key stores and trust stores. 
 * 
 */
interface IKeystoreTruststoreConstants {
    String KEYSTORE_COMPONENT_ID         ="COMMON-KEYSTORES";
    String TRUSTSTORE_COMPONENT_ID       ="COMMON-TRUSTSTORES";
    String KEYSTORE_PREFIX               ="COMMON-KEYSTORES_";
    String TRUSTSTORE_PREFIX             ="COMMON-TRUSTSTORES_";
    /**
     * The code that reads a store's file and the code that writes it both use these keys, so
     * renaming one stops values written under the old name from being found.
     */
    String STORE_ALIAS                   ="alias";
    String STORE_URL                     ="url";
    String STORE_PASS                    ="password";
    String STORE_TYPE                    ="type";
    String STORE_DESCR                   ="description";
    String STORE_KEY_ALIAS               ="keyAlias";
    String STORE_KEY_PASS                ="keyPassword";
    /**
     * Each store file is named with this prefix, then the store alias, then ".properties".
     */
    String KEY_STORE_PID                 = "com.zallador.security.key.store.configuration.pid-";
    String TRUST_STORE_PID               = "com.zallador.security.trust.store.configuration.pid-";
}
