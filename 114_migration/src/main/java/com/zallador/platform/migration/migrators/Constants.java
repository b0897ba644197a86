/*
 * Collects shared constants for the platform migrators: version strings, profile folder names,
 * property keys, and regular expressions with their compiled Patterns for recognising component
 * configuration files and their ".original" backups. Each Pattern is built once during class
 * initialization and, being immutable, can be reused from any thread. Several key names are
 * derived by concatenation, so editing a base constant also changes every value built from it.
 */
package com.zallador.platform.migration.migrators;

import java.util.regex.Pattern;

/**
 * Defines constants used in platform migrators code
 */
public class Constants {

    /**
     * Only the key of a JVM system property is defined here.
     */
    public static final String MIGRATION_DESTINATION_DIR_SYSTEM_PROPERTY = "migration.destination";

    /**
     * Each version constant is a full three-part string, and the patch part does not always follow
     * the name: VERSION_8_2 is "8.2.2" and VERSION_9_0 is "9.0.1".
     */
    public static final String VERSION_8_2 = "8.2.2";
    public static final String VERSION_9_0 = "9.0.1";
    public static final String VERSION_9_5 = "9.5.1";
    public static final String VERSION_9_6 = "9.6.0";
    public static final String VERSION_9_9 = "9.9.0";
    public static final String VERSION_9_10 = "9.10.0";
    public static final String VERSION_10_0 = "10.0.0";
    public static final String VERSION_10_1 = "10.1.0";
    public static final String VERSION_10_2 = "10.2.0";
    public static final String VERSION_10_3 = "10.3.0";
    public static final String VERSION_10_4 = "10.4.0";
    /**
     * Holds whatever VERSION_9_6 holds, currently "9.6.0", so changing VERSION_9_6 changes this
     * value too.
     */
    public static final String VERSION_LATEST = VERSION_9_6;

    /**
     * The leading slash lets it be appended to a directory path string; new File(dir,
     * "/configuration") also resolves it as a child of dir.
     */
    public static final String PROFILE_CONFIG_FOLDER = "/configuration";
    public static final String PROFILES_FOLDER = "profiles";

    /**
     * Expands to "/configuration/com.zallador.platform.config.propsloader/", trailing slash
     * included, so a file name can be appended directly.
     */
    public static final String DYNAMIC_CONFIGURATION_PROFILE_PATH = PROFILE_CONFIG_FOLDER + "/com.zallador.platform.config.propsloader/";

    public final static String CONFIG_INI_FILENAME = "config.ini";
    public static final String SECURE_TOKEN = "@secure";
    public static final String PATH_TOKEN = "@path";

    public static final String INSTALLATION_ROOT_FOLDER_PROPERTY = "com.zallador.install.root";
    public static final String ENABLED_PROPERTY = "enabled";
    /**
     * A fixed six-asterisk mask, the same length whatever the real value is.
     */
    public static final String PASSWORD_REPLACE_TEMPLATE = "******";

    // jmx
    public static final String JMX_CONFIGURATION_FILE_NAME_PATTERN = "com\\.zallador\\.jmx\\.connector.pid-(?:\\d+|default).properties";
    /**
     * Regex for the primary pattern plus a ".original" suffix; the alternation accepts only pid-
     * followed by digits or pid-default, e.g.
     * "com.zallador.jmx.connector.pid-9044.properties.original".
     */
    public static final String JMX_CONFIGURATION_FILE_NAME_PATTERN_BACKUP = "com\\.zallador\\.jmx" +
            ".connector\\.pid-(?:\\d+|default).properties.original";
    /**
     * Unlike the patterns above, this is a plain path fragment with a fixed pid and a leading
     * slash so it can be appended to a directory path string.
     */
    public static final String JMX_CONFIGURATION_960_FILE_NAME_BACKUP = "/com.zallador.jmx.connector.pid-9044.properties";
    /**
     * The lazy ".*?" accepts any text between "pid" and ".properties", so "pid-1" and
     * "pid-default" both match.
     */
    public final static String JMX_CONFIGURATION_FILE_NAME_PATTERN_FOR_ALIS_AND_PORT = "com\\.zallador\\.jmx\\.connector\\.pid.*?\\.properties";
    /**
     * With Matcher.matches the whole name must end in ".properties", so a name ending in
     * ".original" is rejected; find() would still locate the prefix inside it.
     */
    public static final Pattern JMX_PATTERN = Pattern.compile(JMX_CONFIGURATION_FILE_NAME_PATTERN_FOR_ALIS_AND_PORT);
    public static final String JMX_PORT_PROPERTY = "port";
    /**
     * A string, not a number, so it is compared or written as text.
     */
    public static final String JMX_CONFIG_INI_PORT_PROPERTY_DISABLED_VALUE = "-1";
    public static final String JMX_CONFIG_INI_PORT_PROPERTY = "com.zallador.platform.startup.jmx.rmi.agent.port";

    // jaas
    public static final String JAAS_CONFIG_PROPERTY = "com.zallador.platform.startup.jaas.login.config";
    public static final String JAAS_CONFIG_PROPERTY_CTP = "java.security.auth.login.config";
    public static final String JAAS_CONFIG_PROPERTY_SPM = "@url.java.security.auth.login.config";
    /**
     * Both JAAS names start with a slash so they can be appended to a directory path string.
     */
    public static final String JAAS_CONFIG_FILE = "/jaas.config";
    public static final String JAAS_BACKUP_FILE = "/jaas.config.original";

    // ssh
    public final static String SSH_CONFIGURATION_FILE_NAME = "com\\.zallador\\.sshd\\.pid.*?\\.properties";
    /**
     * A literal name rather than a regex; it lacks the "-<id>" part that the default name below
     * carries.
     */
    public final static String SSH_CONFIGURATION_FILE_NAME_OLD = "com.zallador.sshd.pid.properties";
    public final static String SSH_CONFIGURATION_FILE_NAME_DEFAULT = "com.zallador.sshd.pid-default.properties";
    public final static String SSH_CONFIGURATION_FILE_NAME_BACKUP = "com\\.zallador\\.sshd\\.pid.*?\\.properties\\.original";
    /**
     * Compiled from the non-backup regex, so under matches() a name such as
     * "com.zallador.sshd.pid-1.properties.original" is rejected while
     * "com.zallador.sshd.pid-1.properties" is accepted.
     */
    public static final Pattern SSH_PATTERN = Pattern.compile(SSH_CONFIGURATION_FILE_NAME);
    public static final String SSH_PORT_PROPERTY = "port";
    public static final String SSH_KEY_PROPERTY = "keyFile";
    public static final String SSH_AUTH_PROPERTY = "jaasRealm";
    public static final String SSH_CONFIG_INI_PORT_PROPERTY = "com.zallador.platform.sshd.port";
    public static final String SSH_CONFIG_INI_KEY_PROPERTY = "com.zallador.platform.sshd.key";
    public static final String SSH_CONFIG_INI_AUTH_PROPERTY = "com.zallador.platform.sshd.auth.config";

    // debug
    public final static String DEBUG_CONFIGURATION_FILE_NAME = "com\\.zallador\\.platform\\.debug.*?\\.properties";
    /**
     * The dots before "original" and "properties" are unescaped and match any character, which
     * includes a literal dot.
     */
    public final static String DEBUG_CONFIGURATION_FILE_NAME_BACKUP = "com\\.zallador\\.platform\\.debug.*?\\.properties.original";
    public static final Pattern DEBUG_PATTERN = Pattern.compile(DEBUG_CONFIGURATION_FILE_NAME);

    // ldap
    public static final String SECURITY_LDAP_CONFIGURATION_FILE_NAME = "com.zallador.security.ldap.pid.properties";
    public static final String SECURITY_LDAP_CONFIGURATION_FILE_NAME_BACKUP = "com.zallador.security.ldap.pid.properties.original";
    /**
     * Compiled from a plain file name whose unescaped dots match any character, so the exact name
     * still matches.
     */
    public final static Pattern SECURITY_LDAP_PATTERN = Pattern.compile(SECURITY_LDAP_CONFIGURATION_FILE_NAME);

    // authz
    public final static String SECURITY_AUTHZ_CONFIGURATION_FILE_NAME = "com.zallador.security.authz.pid.properties";
    public final static String SECURITY_AUTHZ_CONFIGURATION_FILE_NAME_BACKUP = "com.zallador.security.authz.pid.properties.original";
    public static final Pattern SECURITY_AUTHZ_PATTERN = Pattern.compile(SECURITY_AUTHZ_CONFIGURATION_FILE_NAME);

    /**
     * SSO names follow the same file, backup and Pattern triple as the sections above.
     */
    public static final String SSO_CONFIGURATION_FILE_NAME = "com.zallador.sso.pid.properties";
    public static final String SSO_CONFIGURATION_FILE_NAME_BACKUP = "com.zallador.sso.pid.properties.original";
    public static final Pattern SSO_PATTERN = Pattern.compile(SSO_CONFIGURATION_FILE_NAME);
    public static final String SSO_TRUST_STORE_ALIAS_KEY = "com.zallador.security.idp.truststore.keyalias";
    public static final String SSO_TRUST_STORE_LOCATION_KEY = "com.zallador.security.idp.truststore.location";
    public static final String SSO_TRUST_STORE_PASSWORD_KEY = "com.zallador.security.idp.truststore.password";
    public static final String SSO_KEY_STORE_ALIAS_KEY = "com.zallador.security.idp.keystore.keyalias";
    public static final String SSO_KEY_STORE_LOCATION_KEY = "com.zallador.security.idp.keystore.location";
    public static final String SSO_KEY_STORE_PASSWORD_KEY = "com.zallador.security.idp.keystore.password";
    public static final String SSO_TRUST_STORE_SECURED_PASSWORD_KEY = SECURE_TOKEN + "." + SSO_TRUST_STORE_PASSWORD_KEY;
    public static final String SSO_KEY_STORE_SECURED_PASSWORD_KEY = SECURE_TOKEN + "." + SSO_KEY_STORE_PASSWORD_KEY;
    public static final String SSO_KEY_STORE_TYPE = "com.zallador.security.idp.keystore.type";
    public static final String SSO_TRUST_STORE_TYPE = "com.zallador.security.idp.truststore.type";

    //HTTPS
    public static final String HTTPS_CONFIGURATION_FILE_NAME_PATTERN = "com\\.zallador\\.catalina\\.connector\\.https.pid-(?:\\d+|default).properties";
    public static final String HTTPS_CONFIGURATION_FILE_NAME_PATTERN_BACKUP =
            "com\\.zallador\\.catalina\\.connector\\.https.pid-(?:\\d+|default).properties.original";
    /**
     * Under matches(), HTTPS_PATTERN rejects
     * "com.zallador.catalina.connector.https.pid-1.properties.original" because the name must end
     * at "properties", whereas HTTPS_PATTERN_BACKUP accepts it.
     */
    public static final Pattern HTTPS_PATTERN = Pattern.compile(HTTPS_CONFIGURATION_FILE_NAME_PATTERN);
    public static final Pattern HTTPS_PATTERN_BACKUP = Pattern.compile(HTTPS_CONFIGURATION_FILE_NAME_PATTERN_BACKUP);

    /**
     * These three name/value pairs are strings, so "true" is compared as text rather than as a
     * boolean.
     */
    public static final String HTTPS_CONF_SSL_ENABLED_PROP = "SSLEnabled";
    public static final String HTTPS_CONF_SSL_ENABLED_VAL = "true";

    public static final String HTTPS_CONF_SCHEME_PROP = "scheme";
    public static final String HTTPS_CONF_SCHEME_VAL = "https";

    public static final String HTTPS_CONF_SECURE_PROP = "secure";
    public static final String HTTPS_CONF_SECURE_VAL = "true";

    /**
     * Connector attribute names used as property keys in the HTTPS configuration files.
     */
    public static final String HTTPS_TRUST_STORE_LOCATION_KEY = "truststoreFile";
    public static final String HTTPS_TRUST_STORE_PASSWORD_KEY = "truststorePass";
    public static final String HTTPS_TRUST_STORE_STORE_TYPE = "truststoreType";
    public static final String HTTPS_KEY_STORE_ALIAS_KEY = "keyAlias";
    public static final String HTTPS_KEY_STORE_ALIAS_PASSWORD = "keyPass";
    public static final String HTTPS_KEY_STORE_LOCATION_KEY = "keystoreFile";
    public static final String HTTPS_KEY_STORE_PASSWORD_KEY = "keystorePass";
    public static final String HTTPS_KEY_STORE_STORE_TYPE = "keystoreType";
    public static final String HTTPS_TRUST_STORE_SECURED_PASSWORD_KEY = SECURE_TOKEN + "." + HTTPS_TRUST_STORE_PASSWORD_KEY;
    public static final String HTTPS_KEY_STORE_SECURED_PASSWORD_KEY = SECURE_TOKEN + "." + HTTPS_KEY_STORE_PASSWORD_KEY;

    // watchdog
    public static final String WATCHDOG_CONFIGURATION_FILE_NAME = "com.zallador.config.watchdog.pid.properties";
    public static final String WATCHDOG_CONFIGURATION_FILE_NAME_BACKUP = "com.zallador.config.watchdog.pid.properties.original";
    public final static Pattern WATCHDOG_PATTERN = Pattern.compile(WATCHDOG_CONFIGURATION_FILE_NAME);

    // mapping files
    public static final String MAPPING_SETTINGS = "settings";
    /**
     * Names of the mapping operations, alongside MAPPING_SETTINGS.
     */
    public static final String MAPPING_ADD = "add";
    public static final String MAPPING_RENAME = "rename";
    public static final String MAPPING_REMOVE = "remove";
    public static final String MAPPING_TRANSFORM = "transform";

    /**
     * Read once at class initialization from the JVM, e.g. "/" on Unix and "\" on Windows; later
     * changes to the system property do not affect it.
     */
    public static final String FILE_SEPARATOR = System.getProperty("file.separator");

    /**
     * Parameter names under which the source and destination platform profile names are passed.
     */
    public static final String MIGRATOR_SRC_PLATFORM_PROFILE_NAME_PARAM = "srcPlatformProfile";
    public static final String MIGRATOR_DEST_PLATFORM_PROFILE_NAME_PARAM = "destPlatformProfile";

    /**
     * Command-line flag form, leading hyphen included.
     */
    public static final String MIGRATOR_SKIP_PLATFORM_COMPAT_CHECK_ARG = "-skipPlatformCompatCheck";
}
