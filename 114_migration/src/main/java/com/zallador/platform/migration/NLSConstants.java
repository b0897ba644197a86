/*
 * Holds fixed string IDs for migration messages, one constant per message, grouped loosely by
 * blank lines and one marked block. Every value has the same shape: a shared six-letter lead, one
 * letter, then a four-digit number. No two constants share that number. The values are plain
 * strings of the kind LogUtil accepts as a messageId.
 */
package com.zallador.platform.migration;

/**
 * Interface fields are implicitly public, static and final, so the modifiers repeated on each line
 * change nothing, and a class may implement this interface to use the names without qualification.
 * Each value is a compile-time constant that Java inlines into every class reading it, so changing
 * a literal here takes effect elsewhere only after those classes are recompiled.
 */
public interface NLSConstants {

    /**
     * Numbers start at 0000, but declaration order does not follow them and some, such as 0012 and
     * 0141, are not assigned. Before adding an ID, check every value in the interface to keep the
     * number unique.
     */
    public static final String SUCCESSFUL_MIGRATION = "OGIMIGI0000";
    public static final String MIGRATION_FAILED = "OGIMIGE0001";
    public static final String MISSING_FILE_IN_SOURCE = "OGIMIGE0002";
    public static final String MISSING_FILE_IN_DESTINATION = "OGIMIGE0003";
    public static final String FAILED_BACKUP_IN_DESTINATION = "OGIMIGE0004";
    public static final String FAILED_DELETING_FILE = "OGIMIGW0005";
    public static final String FAILED_OPENING_FILE = "OGIMIGE0006";
    public static final String MISSING_CONFIG_FILE_IN_DESTINATION = "OGIMIGE0007";
    public static final String FOUND_FILE_IN_SRC_MISSING_IN_DEST = "OGIMIGW0008";
    public static final String FILE_NOT_FOUND_IN_DESTINATION = "OGIMIGW0009";
    public static final String MULTIPLE_FILES_IN_DESTINATION = "OGIMIGE0010";
    public static final String PROPERTY_VALUE_NOT_TRANSFORMED = "OGIMIGW0011";
    public static final String FAILED_LOADING_SOURCE_PROPERTIES = "OGIMIGE0013";
    public static final String PRODUCTS_NOT_FOUND_IN_INSTALATION = "OGIMIGE0014";
    public static final String PRODUCT_NOT_FOUND_IN_INSTALATION = "OGIMIGE0015";
    public static final String FAILED_LOADING_MAPPING_FILE_PROPERTIES = "OGIMIGW0016";
    public static final String TRANSFORMER_CLASS_NOT_FOUND = "OGIMIGW0017";
    public static final String FAILED_STORING_PROPERTIES = "OGIMIGE0018";
    public static final String JAAS_CONFIG_NOT_FOUND = "OGIMIGE0019";
    public static final String JAAS_CONFIG_IS_NOT_FILE = "OGIMIGE0020";
    public static final String JAAS_CONFIG_NOT_FOUND_IN_DESTINATION = "OGIMIGE0021";
    public static final String JAAS_CONFIG_IS_NOT_FILE_IN_DESTINATION = "OGIMIGE0022";
    public static final String BACKUP_JAAS_CONFIG_FAILED = "OGIMIGE0023";
    public static final String FAILED_PARSING_SOURCE_JAAS_CONFIG = "OGIMIGE0024";
    public static final String FAILED_PARSING_DESTINATION_JAAS_CONFIG = "OGIMIGE0025";
    public static final String FAILED_SAVING_JAAS_CONFIG = "OGIMIGE0026";
    /**
     * This entry carries 0115 although it sits among the 0020s, beside the other JAAS
     * configuration IDs; placement follows the subject in the name rather than the number.
     */
    public static final String FAILED_FINALIZING_JAAS_CONFIG = "OGIMIGE0115";
    public static final String SOURCE_JMX_CONFIG_NOT_ENABLED = "OGIMIGW0027";
    public static final String SOURCE_SERVER_XML_NOT_FOUND = "OGIMIGE0028";
    public static final String SOURCE_SERVER_XML_NOT_FILE = "OGIMIGE0029";
    public static final String FAILED_PARSING_SERVER_XML = "OGIMIGE0030";
    public static final String FAILED_READING_SERVER_XML = "OGIMIGE0031";
    public static final String PARSER_CONFIGURATION_FAILED = "OGIMIGE0032";
    public static final String FAILED_BACKUP = "OGIMIGE0033";
    public static final String FAILED_READING_FILE = "OGIMIGE0034";
    public static final String FAILED_WRITING_FILE = "OGIMIGE0035";
    public static final String FAILED_CREATING_FILE = "OGIMIGE0036";
    /**
     * Close in name to FAILED_READING_FILE and FAILED_WRITING_FILE above, but a separate ID with
     * its own number, so the two pairs are not interchangeable.
     */
    public static final String FAILED_READ_FILE = "OGIMIGW0037";
    public static final String FAILED_WRITE_FILE = "OGIMIGW0038";
    public static final String CREATE_UPDATE_FILE = "OGIMIGI0039";
    public static final String MIGRATE_PROFILE = "OGIMIGI0040";
    public static final String SUCCESSFUL_PROFILE_MIGRATION = "OGIMIGI0041";
    public static final String CONFIGURATION_MIGRATION_FAILED = "OGIMIGE0042";
    public static final String MIGRATE_FILES = "OGIMIGI0043";
    public static final String MIGRATE_FILE = "OGIMIGI0044";
    public static final String MIGRATE_CONNECTOR = "OGIMIGI0045";
    public static final String SKIP_MIGRATING_FILE = "OGIMIGI0046";
    public static final String COPY_FILE = "OGIMIGI0047";
    public static final String BUILD_MODULES_NOT_FOUND = "OGIMIGI0048";
    public static final String FAILED_PARSING_PRODUCT_VERSION = "OGIMIGI0049";
    public static final String REPLACING_PROPERTY = "OGIMIGI0050";
    public static final String USING_DEFAULT_JKS_FILE = "OGIMIGW0051";
    /**
     * 0160 is placed beside 0051 rather than in numeric order.
     */
    public static final String EXTERNAL_JKS_FOUND = "OGIMIGW0160";
    /**
     * The run 0065 to 0072 continues here, while 0052 to 0064 appear further down in the group
     * that starts at USER_REPO_FILE_NOT_FOUND.
     */
    public static final String SSH_PORT_NOT_SET_IN_SOURCE = "OGIMIGW0065";
    public static final String MISSING_SSH_CONFIG_IN_SOURCE = "OGIMIGE0066";
    public static final String FAILED_READING_SRC_SSH_CONFIG = "OGIMIGE0067";
    public static final String MISSING_SSH_CONFIG_IN_DESTINATION = "OGIMIGE0068";
    public static final String BACKUP_SSH_CONFIG_FAILED = "OGIMIGE0069";
    public static final String SETTING_SSH_PROPERTY = "OGIMIGI0070";
    public static final String SSH_CONFIG_NOT_FOUND = "OGIMIGE0071";
    public static final String FAILED_STORING_SSH_CONFIG = "OGIMIGE0072";
    public static final String HTTPS_CONNECTOR_NOT_FOUND = "OGIMIGE0081";
    public static final String DELETE_FILE_DURING_ROLLBACK = "OGIMIGI0082";
    public static final String DELETE_FILE = "OGIMIGI0090";
    public static final String USER_TXT_NOT_FOUND = "OGIMIGW0108";
    public static final String BACKUP_FILE = "OGIMIGI0109";
    public static final String COPY_FILE_TO_DESTINATION = "OGIMIGI0110";
    public static final String FAILED_COPYING_FILE = "OGIMIGE0111";
    public static final String SCPASSMAN_CONFIG_XML_NOT_FOUND = "OGIMIGW0112";
    public static final String FAILED_MERGING_PROPERTIES = "OGIMIGE0113";
    public static final String MIGRATE_CONFIG_FILES = "OGIMIGI0114";
    public static final String ABORT_MIGRATION_ERRORS_IN_SOURCE = "OGIMIGE0116";
    public static final String ABORT_MIGRATION_ERRORS_IN_DESTINATION = "OGIMIGE0117";
    public static final String FAILED_READING_SOURCE_ROLES_TXT = "OGIMIGE0118";
    public static final String FAILED_READING_DESTINATION_ROLES_TXT = "OGIMIGE0119";
    public static final String MIGRATE_ROLES_TXT = "OGIMIGI0120";
    public static final String BACKUP_ROLES_TXT_FAILED = "OGIMIGE0121";
    public static final String MIGRATE_ROLES_TXT_FAILED = "OGIMIGE0122";
    /**
     * 0159 here and 0104 on the next line break the otherwise rising run from 0116 to 0140 around
     * them.
     */
    public static final String FAILED_CONVERTING_TO_CANONICAL_PATH = "OGIMIGE0159";
    public static final String JAAS_CONFIG_IN_CONFIG_INI_UNVALID = "OGIMIGW0104";
    public static final String CONFIG_INI_NOT_FOUND = "OGIMIGE0123";
    public static final String CONFIG_INI_PROPERTY = "OGIMIGI0124";
    public static final String SOURCE_JAAS_CONFIG = "OGIMIGI0125";
    public static final String INVALID_CONFIGURATION = "OGIMIGE0126";
    public static final String CONFIGURATION_NOT_FOUND = "OGIMIGE0127";
    public static final String CONFIGURATION_IS_NOT_FILE = "OGIMIGE0128";
    public static final String FAILED_CREATING_BACKUP = "OGIMIGE0129";
    public static final String UNVALID_DEST_BACKUP = "OGIMIGE0130";
    public static final String DEST_BACKUP_NOT_FOUND = "OGIMIGE0131";
    public static final String SSX_MODULE_FOUND = "OGIMIGW0132";
    public static final String SKIP_LOGIN_CONTEXT = "OGIMIGI0133";
    public static final String MISSING_PASSWORD_PROPERTY = "OGIMIGE0134";
    /**
     * Distinct from FAILED_BACKUP and FAILED_CREATING_BACKUP despite the similar names; each has
     * its own number.
     */
    public static final String BACKUP_FAILED = "OGIMIGE0135";
    public static final String CERTIFICATE_MIGRATION_FAILED = "OGIMIGE0136";
    public static final String INFRASTRUCTURE_COMPONENTS_NOT_FOUND = "OGIMIGE0137";
    public static final String ATTRIBUTE_HAVE_NO_MAPPING_IN_LOG4J2 = "OGIMIGW0138";
    public static final String CLASS_IN_APPENDER_NOT_SUPPORTED = "OGIMIGW0139";
    public static final String LOGGER_MIGRATION_FAILED = "OGIMIGW0140";
    /**
     * No constant uses 0141, so the numbers go from 0140 straight to 0142, followed by 0161 and
     * 0162.
     */
    public static final String INVALID_APPENDERS_FOR_LOGGER = "OGIMIGW0142";
    public static final String MISSING_CONVERSION_PATTERN = "OGIMIGW0161";
    public static final String FAILED_TO_REORDER_CONFIG_FILE = "OGIMIGW0162";

    /**
     * This group fills 0052 to 0064, the numbers skipped between USING_DEFAULT_JKS_FILE and the
     * SSH IDs above, and ends with 0163.
     */
    public static final String USER_REPO_FILE_NOT_FOUND = "OGIMIGE0052";
    public static final String FAILED_READING_USER_REPO_FILE = "OGIMIGE0053";
    public static final String FAILED_RETRIEVE_USER_REPO_FILE_VERSION = "OGIMIGE0054";
    public static final String USER_REPO_VERSION_NOT_COMPATIBLE = "OGIMIGE0055";
    public static final String FAILED_RETRIEVE_USER_REPO_VERSION = "OGIMIGE0056";
    public static final String USER_REPO_VERSION_IS_COMPATIBLE = "OGIMIGI0057";
    public static final String SRC_USER_REPO_FILE_NOT_FOUND = "OGIMIGE0058";
    public static final String DEST_USER_REPO_FILE_NOT_FOUND = "OGIMIGE0059";
    public static final String FAILED_COPY_SRC_USER_REPO_FILE = "OGIMIGE0060";
    public static final String NORMALIZED_SRC_DIR = "OGIMIGI0061";
    public static final String NORMALIZED_DEST_DIR = "OGIMIGI0062";
    public static final String START_BACKUP_USER_REPO_FILE = "OGIMIGI0063";
    public static final String FINISH_BACKUP_USER_REPO_FILE = "OGIMIGI0064";
    public static final String CONFIGURED_PROXY_FOUND_IN_DEST = "OGIMIGW0163";

    /**
     * Stands alone as 0084, a number the path transformer block skips even though that block uses
     * 0083 and 0085.
     */
    public static final String MISSING_INSTALLER_METADATA_IN_INSTALLATION_DIRECTORY = "OGIMIGE0084";

    /**
     * Numbers 0143 to 0151 follow one another in declaration order within this group.
     */
    public static final String KEYSTORES_NOT_FOUND = "OGIMIGE0143";
    public static final String COPY_CERTIFICATE_FAILED = "OGIMIGE0144";
    public static final String FAILED_PATH_TRANSFORM_FOR_TRUSTSTORELOCATION = "OGIMIGE0145";
    public static final String FAILED_PATH_TRANSFORM_FOR_KEYSTORELOCATION = "OGIMIGE0146";
    public static final String PROFILE_NOT_FOUND = "OGIMIGE0147";
    public static final String KEYSTORE_NOT_FOUND = "OGIMIGE0148";
    public static final String TRANSFORM_TOMCAT_PATH_FAILED = "OGIMIGE0149";
    public static final String FAILED_FINDING_LOCATION = "OGIMIGE0150";
    public static final String FAILED_OPENING_KEYSTORE = "OGIMIGE0151";
    

    /**
     * In this group 0158 is declared before 0157, while the other members run from 0152 to 0156.
     */
    public static final String FAILED_MIGRATING_CONFIGURATIONS = "OGIMIGE0152";
    public static final String FAILED_CLEANING_DIR = "OGIMIGE0153";
    public static final String FAILED_CREATING_FILE_WITH_CONFIG = "OGIMIGW0154";
    public static final String SKIP_CONFIG_FILE_MIGRATION = "OGIMIGW0155";
    public static final String FAILED_CREATING_DEST_FILE = "OGIMIGE0156";
    public static final String FAILED_TO_COPY_CONFIG = "OGIMIGE0158";
    public static final String FAILED_GETTING_PASSWORD_FROM_PASSMAN = "OGIMIGW0157";
    
    
    /**
     * 0073 and 0107 sit just outside the numbers used by the path transformer block below.
     */
    public static final String SRC_PRODUCT_DIRECTORY_NOT_FOUND = "OGIMIGE0073";
    public static final String SOURCE_AND_DESTINATION_PLATFORMS_DIFFER = "OGIMIGE0107";

    // Path transformer messages begin
    public static final String PATH_TRANSFORM_SEARCHING_PATH = "OGIMIGI0074"; 
    /**
     * Inside the marked block, names carry the PATH_TRANSFORM_ prefix and numbers rise from 0074.
     * They skip the ones assigned elsewhere (0081 to 0084, 0090, 0104 and 0105) and finish with
     * 0106 and then 0083.
     */
    public static final String PATH_TRANSFORM_NO_PROFILES_FOLDER = "OGIMIGW0075";
    public static final String PATH_TRANSFORM_SEARCHING_PROFILE = "OGIMIGI0076";
    public static final String PATH_TRANSFORM_NOT_A_FOLDER = "OGIMIGW0077"; 
    public static final String PATH_TRANSFORM_NOT_A_FILE = "OGIMIGW0078"; 
    public static final String PATH_TRANSFORM_NO_SUCH_PROPERTY = "OGIMIGW0079"; 
    public static final String PATH_TRANSFORM_NOT_AN_ABSOLUTE_PATH = "OGIMIGW0080";
    public static final String PATH_TRANSFORM_ROOT_FOLDER_FOUND = "OGIMIGI0085"; 
    public static final String PATH_TRANSFORM_CANNOT_READ_FILE = "OGIMIGE0086"; 
    public static final String PATH_TRANSFORM_CANNOT_CLOSE_FILE = "OGIMIGE0087"; 
    public static final String PATH_TRANSFORM_TRANSFORMING_PROPERTY = "OGIMIGI0088"; 
    public static final String PATH_TRANSFORM_NULL_OR_EMPTY = "OGIMIGE0089";
    public static final String PATH_TRANSFORM_PROPERTY_TRANSFORMED = "OGIMIGI0091";
    public static final String PATH_TRANSFORM_PATH_IN_SOURCE_DIRECTORY_INVALID = "OGIMIGE0092"; 
    public static final String PATH_TRANSFORM_ABSOLUTE_PATH_NO_TRANSFORMATION = "OGIMIGI0093";
    public static final String PATH_TRANSFORM_ABSOLUTE_PATH_NO_TRANSFORM_ZIPPED = "OGIMIGW0094"; 
    public static final String PATH_TRANSFORM_PATH_OUTSIDE_SOURCE_DIRECTORY_INVALID = "OGIMIGE0095"; 
    public static final String PATH_TRANSFORM_RELATIVE_PATH = "OGIMIGW0096"; 
    public static final String PATH_TRANSFORM_ORIGINAL_SOURCE_ROOT_NOT_FOUND = "OGIMIGE0097"; 
    public static final String PATH_TRANSFORM_ORIGINAL_SOURCE_DIR_VALIDATION_FAIL = "OGIMIGE0098"; 
    public static final String PATH_TRANSFORM_TARGET_DIR_VALIDATION_FAIL = "OGIMIGE0099"; 
    public static final String PATH_TRANSFORM_FILE_EXISTS_IN_TARGET = "OGIMIGI0100";
    public static final String PATH_TRANSFORM_FILE_COPIED = "OGIMIGI0101"; 
    public static final String PATH_TRANSFORM_FILE_COPY_FAILED = "OGIMIGE0102"; 
    public static final String PATH_TRANSFORM_URL_NULL_OR_EMPTY = "OGIMIGE0103"; 
    public static final String PATH_TRANSFORM_NOT_A_URI = "OGIMIGE0106";
    /**
     * Declared inside the marked block and numbered 0083, yet named without the PATH_TRANSFORM_
     * prefix, so a search by that prefix will miss it.
     */
    public static final String DESTINATION_FILE_IS_NULL_OR_DOES_NOT_EXIST = "OGIMIGE0083";
    // Messages end

    public static final String CHECK_UPGRADE_GUIDE_FINAL_MESSAGE = "OGIMIGI0105";
}
