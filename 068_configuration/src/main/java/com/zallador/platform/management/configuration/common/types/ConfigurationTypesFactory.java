/*
 * Defines the string identifiers for the common configuration types, and static methods that each
 * build one ConfigurationType from an identifier. Each method pairs its identifier with a display
 * name and a description looked up from Resources by message key. It adds a category from
 * CommonConfigurationTypeCategories, a boolean flag and an XML or TEXT content type, and returns
 * them in a new ConfigurationTypeDTO. The nested enum calls most of these methods once while it
 * initializes and keeps each result, so callers can share one instance per type. Calling a create
 * method directly gives a fresh object on every call. The class also holds the attribute names and
 * status strings used with COMMON-LICLOC components.
 */
package com.zallador.platform.management.configuration.common.types;

import com.zallador.platform.management.common.configuration.CommonConfigurationTypeCategories;
import com.zallador.platform.management.common.configuration.ConfigurationContentType;
import com.zallador.platform.management.common.configuration.ConfigurationType;
import com.zallador.platform.management.common.configuration.dto.CategoryDTO;
import com.zallador.platform.management.common.configuration.dto.ConfigurationTypeDTO;
import com.zallador.platform.management.common.l10n.Resources;

/**
 * Class to create a configuration ConfigurationTypes instance. 
 */
public final class ConfigurationTypesFactory
{ 

	/**
	 * Private so the class cannot be instantiated; every member is static and is reached through
	 * the class name or through the nested enum.
	 */
	private ConfigurationTypesFactory() {}
	
	// Common types
    public static final String COMMON_PORTS      = "COMMON-PORTS";
    /**
     * Each identifier here becomes the first argument of the matching ConfigurationTypeDTO, and
     * its text is used exactly as written, hyphens and capitals included. These are static final
     * fields set from literals, so they are compile-time constants. That is why the enum's factory
     * calls can read them while the enum is still initializing.
     */
    public static final String COMMON_LOG = "COMMON-LOG";
    public static final String COMMON_LOG4J = "COMMON-LOG4J";
    public static final String COMMON_JDBC       = "COMMON-JDBC";
    public static final String COMMON_KEYSTORES  = "COMMON-KEYSTORES";
    public static final String COMMON_TRUSTSTORES  = "COMMON-TRUSTSTORES";
    public static final String COMMON_SYSPROPS  = "COMMON-SYSPROPS";
    public static final String COMMON_LICENSE  = "COMMON-LICENSE";
    public static final String COMMON_LICLOC   = "COMMON-LICLOC";
    public static final String COMMON_JAAS = "COMMON-JAAS";
    public static final String COMMON_JAAS_REALMS = "COMMON-JAAS-REALMS";
    public static final String COMMON_SMTP = "COMMON-SMTP";
    public static final String COMMON_ADMINUI = "COMMON-ADMINUI";
    public static final String COMMON_JNDI = "COMMON-JNDI";
    public static final String COMMON_CLUSTER = "COMMON-CLUSTER";
    public static final String COMMON_DBFUNCTION = "COMMON-DBFUNCTION";
    public static final String COMMON_JMS = "COMMON-JMS";
    public static final String COMMON_PROXY = "COMMON-PROXY";
    public static final String COMMON_LDAP  = "COMMON-LDAP";
    public static final String COMMON_CREDENTIALS  = "COMMON-CREDENTIALS";
    public static final String COMMON_COMPONENT_ENDPOINTS  = "COMMON-COMPONENT-ENDPOINTS";
    public static final String SPM_NODEID  = "SPM-NODEID";
    /**
     * The three SIN types built below all use TEXT content, a false flag and the GROUPS, ROLES or
     * USERS category.
     */
    public static final String SIN_INTERNAL_USERS  = "SIN-INTERNAL-USERS";
    public static final String SIN_INTERNAL_GROUPS  = "SIN-INTERNAL-GROUPS";
    public static final String SIN_INTERNAL_ROLES  = "SIN-INTERNAL-ROLES";
    
    //COMMON-LICLOC component attributes
    public static final String COMMON_LICLOC_ATTR_NAME_STATUS = "Status";
    /**
     * These are plain strings kept apart from the DTO that createCommonLicLoc builds. Nothing in
     * this class ties them to that type, so code that reads or writes these attributes has to use
     * the exact spelling.
     */
    public static final String COMMON_LICLOC_ATTR_NAME_EXPIRATION_DATE = "ExpirationDate";
    public static final String COMMON_LICLOC_ATTR_NAME_MODULE_NAME = "Module";
    //The attribute value for status attribute 
    public static final String LICENSE_STATUS_VALID = "Valid";
    /**
     * Every value starts with a capital and two contain a space, so comparisons must use the exact
     * text, for example "Not present" and not "NotPresent".
     */
    public static final String LICENSE_STATUS_INVALID = "Invalid";
    public static final String LICENSE_STATUS_EXPIRED = "Expired";
    public static final String LICENSE_STATUS_PRESENT = "Present";
    public static final String LICENSE_STATUS_UNKNOWN = "Unknown";
    public static final String LICENSE_STATUS_NOT_PRESENT = "Not present";
    public static final String LICENSE_STATUS_EXPIRING_SOON = "Expiring soon";
    //The attribute value for EXPIRATION_DATE attribute
    public static final String LICENSE_EXPIRATION_DATE_NEVER= "Never";
       
    //Platform configuration types
    public static final String COMMON_WMMESSAGING  = "COMMON-WMMESSAGING";
    /**
     * Every type in this group builds its description with Resources.getExplanation on the same
     * key as its display name, instead of using a second getMessage key.
     */
    public static final String COMMON_LOGGERS  = "COMMON-LOGGERS";
    public static final String COMMON_VARS  = "COMMON-VARS";
    public static final String COMMON_LOCAL_USERS  = "COMMON-LOCAL-USERS";
    public static final String COMMON_MEMORY = "COMMON-MEMORY";
    public static final String COMMON_JVM_OPTIONS = "COMMON-JVM-OPTIONS";
    public static final String COMMON_JAVASYSPROPS = "COMMON-JAVASYSPROPS";
    public static final String COMMON_JSW = "COMMON-JSW";
    public static final String COMMON_PROXY_INSTALLATION  = "COMMON-PROXY-INSTALLATION";  
    public static final String COMMON_PROXY_INSTALLATION_PLATFORM = "COMMON-PROXY-INSTALLATION-PLATFORM";
    public static final String COMMON_CONFIGURATION_TYPE_METADATA =  "COMMON-CONFIGURATION-TYPE-METADATA";
    public static final String COMMON_LOG4J2 = "COMMON-LOG4J2";
    
    /**
     * Each constant holds one prebuilt ConfigurationType. Its argument is evaluated once, by
     * calling the outer factory method, when the enum is first initialized, and the result is kept
     * for the life of the class. Localized text is therefore read from Resources at that moment
     * and not re-read later. If any of these calls throws, the enum fails to initialize and its
     * constants cannot be used.
     */
    public static enum CommonConifgurationTypes{
    	COMMON_PORTS_TYPE(createCommonPorts()),
    	COMMON_LOG_TYPE(createCommonLog()),
        COMMON_LOG4J_TYPE(createCommonLog4j()),
        COMMON_JDBC_TYPE(createCommonJDBC()),
        COMMON_KEYSTORES_TYPE(createCommonKeystores()),
        COMMON_TRUSTSTORES_TYPE(createCommonTruststores()),
        COMMON_SYSPROPS_TYPE(createCommonSysProps()),
        COMMON_LICENSE_TYPE(createCommonLicense()),
        COMMON_LICLOC_TYPE(createCommonLicLoc()),
        COMMON_JAAS_TYPE(createCommonJAAS()),
        COMMON_JAAS_REALMS_TYPE(createCommonJAASRealms()),
        COMMON_SMTP_TYPE(createCommonSMTP()),
        COMMON_ADMINUI_TYPE(createCommonAdminUI()),
        COMMON_JNDI_TYPE(createCommonJNDI()),
        COMMON_CLUSTER_TYPE(createCommonCluster()),
        COMMON_DBFUNCTION_TYPE(createCommonDbFunction()),
        COMMON_JMS_TYPE(createCommonJMS()),
        COMMON_PROXY_TYPE(createCommonProxy()),
        COMMON_CREDENTIALS_TYPE(createCommonCredentials()),
        COMMON_COMPONENT_ENDPOINTS_TYPE(createCommonComponentEndpoints()),
        SIN_INTERNAL_USERS_TYPE(createSINUsersType()),
        SIN_INTERNAL_GROUPS_TYPE(createSINGroupsType()),
        SIN_INTERNAL_ROLES_TYPE(createSINRolesTypes()),
        COMMON_WMMESSAGING_TYPE(createCommonWMMessaging()),
	    COMMON_LOGGERS_TYPE(createCommonLogger()),
	    COMMON_VARS_TYPE(createCommonVars()),
	    COMMON_LOCAL_USERS_TYPE(createCommonLocalUsers()),
	    COMMON_MEMORY_TYPE(createCommonMemory()),
	    COMMON_JVM_OPTIONS_TYPE(createCommonJvmOptions()),
	    /**
	     * This constant and the three after it have no _TYPE suffix and share their simple names
	     * with String fields of the outer class. Outside the enum those names resolve to the
	     * Strings, so write CommonConifgurationTypes.COMMON_JSW and so on to reach the enum
	     * constant. Inside the enum body the same names mean the constants.
	     */
	    COMMON_JAVASYSPROPS(createCommonJavaSysProps()),
	    COMMON_JSW(createCommonJavaServiceWrapper()),
	    COMMON_PROXY_INSTALLATION_TYPE(createCommonProxyInstallation()),
	    COMMON_PROXY_INSTALLATION_PLATFORM_TYPE(createCommonProxyInstallationPlatform()),
	    COMMON_CONFIGURATION_TYPE_METADATA(createCommonConfigurationTypeMetadata()),
	    COMMON_LOG4J2(createCommonLog4j2());
    	/**
    	 * Set once by the constructor and handed out by the getter as the same reference, so every
    	 * caller of one constant receives the same ConfigurationType object.
    	 */
    	private ConfigurationType configurationType;
    	/**
    	 * Runs once per constant during enum initialization and receives the result of that
    	 * constant's factory call.
    	 */
    	private CommonConifgurationTypes(final ConfigurationType configurationType){
    		this.configurationType = configurationType;
    	}
		/**
		 * Returns the stored instance itself, not a new one; call the outer create method when a
		 * separate instance is needed.
		 */
		public ConfigurationType getConfigurationType() {
			return configurationType;
		}
    	
    }
    
	/**
	 * Create ConfigurationType instance for type COMMON-PORTS.
	 * 
	 * @return The returned ConfigurationType.
	 */
	public static ConfigurationType createCommonPorts() {
		// PORTS category, true flag and XML content. The display name and the description come
		// from two different message keys, both looked up against this class.
		return  new ConfigurationTypeDTO(COMMON_PORTS, Resources.getMessage("SPMCFCI0000", ConfigurationTypesFactory.class),
										Resources.getMessage("SPMCFCI0001", ConfigurationTypesFactory.class),
										CommonConfigurationTypeCategories.PORTS.getCategoryDTO(), 
										true, ConfigurationContentType.XML.value());
	}

	/**
	 * Create ConfigurationType instance for type COMMON-LOG.
	 * 
	 * @return The returned ConfigurationType.
	 */
	public static ConfigurationType createCommonLog() {
		// Passes the LOGGING category returned by getCategoryDTO directly and sets the flag to
		// false, unlike createCommonLog4j; both use XML content.
		return  new ConfigurationTypeDTO(COMMON_LOG, Resources.getMessage("SPMCFCI0002", ConfigurationTypesFactory.class),
										 Resources.getMessage("SPMCFCI0004", ConfigurationTypesFactory.class),
										 CommonConfigurationTypeCategories.LOGGING.getCategoryDTO(), 
										 false, ConfigurationContentType.XML.value());
	}

	/**
	 * Create ConfigurationType instance for type COMMON-LOG4J.
	 * 
	 * @return The returned ConfigurationType.
	 */ 
	public static ConfigurationType createCommonLog4j() {
		// Passes a new CategoryDTO built from the LOGGING category instead of the object
		// getCategoryDTO returns, and sets the flag to true. Its category is therefore a different
		// instance from the one COMMON-LOG receives.
		return  new ConfigurationTypeDTO(COMMON_LOG4J, Resources.getMessage("SPMCFCI0003", ConfigurationTypesFactory.class),
						       	         Resources.getMessage("SPMCFCI0005", ConfigurationTypesFactory.class),
								         new CategoryDTO(CommonConfigurationTypeCategories.LOGGING.getCategoryDTO()), 
								         true, ConfigurationContentType.XML.value());
	}

	/**
	 * Create ConfigurationType instance for type COMMON-JDBC.
	 * 
	 * @return The returned ConfigurationType.
	 */
	public static ConfigurationType createCommonJDBC() {
		// Follows the same argument pattern as createCommonPorts; only the identifier, the message
		// keys and the DATABASE category differ.
		return new ConfigurationTypeDTO(COMMON_JDBC, Resources.getMessage("SPMCFCI0006", ConfigurationTypesFactory.class),
										Resources.getMessage("SPMCFCI0007", ConfigurationTypesFactory.class),
										CommonConfigurationTypeCategories.DATABASE.getCategoryDTO(), 
										true, ConfigurationContentType.XML.value());
	}
	
	/**
	 * Create ConfigurationType instance for type COMMON-CLUSTER.
	 * 
	 * @return The returned ConfigurationType.
	 */
	public static ConfigurationType createCommonCluster() {
		// Same pattern as createCommonJDBC, with the CLUSTER category and its own pair of message
		// keys.
		return new ConfigurationTypeDTO(COMMON_CLUSTER, Resources.getMessage("SPMCFCI0060", ConfigurationTypesFactory.class),
										Resources.getMessage("SPMCFCI0061", ConfigurationTypesFactory.class),
										CommonConfigurationTypeCategories.CLUSTER.getCategoryDTO(), 
										true, ConfigurationContentType.XML.value());
	}
	
	/**
	 * Create ConfigurationType instance for type COMMON-COMPONENT-ENDPOINTS.
	 * 
	 * @return The returned ConfigurationType.
	 */
	public static ConfigurationType createCommonComponentEndpoints() {
		// ENDPOINTS category with XML content, but false for the flag, unlike the JNDI and JMS
		// types that follow.
		return new ConfigurationTypeDTO(COMMON_COMPONENT_ENDPOINTS, Resources.getMessage("SPMCFCI0065", ConfigurationTypesFactory.class),
				   						Resources.getMessage("SPMCFCI0066", ConfigurationTypesFactory.class),
				   						CommonConfigurationTypeCategories.ENDPOINTS.getCategoryDTO(), 
				   						false, ConfigurationContentType.XML.value());
	}
		
	/**
	 * Create ConfigurationType instance for type COMMON-JNDI.
	 * 
	 * @return The returned ConfigurationType.
	 */
	public static ConfigurationType createCommonJNDI() {
		// The second argument is the display-name text and the third the description, the order
		// that createCommonCredentials spells out with named locals; JNDI category, true flag, XML
		// content.
		return new ConfigurationTypeDTO(COMMON_JNDI, Resources.getMessage("SPMCFCI0052", ConfigurationTypesFactory.class),
			       						Resources.getMessage("SPMCFCI0053", ConfigurationTypesFactory.class),
		      							CommonConfigurationTypeCategories.JNDI.getCategoryDTO(), 
		      							true, ConfigurationContentType.XML.value());
	}

	/**
	 * Create ConfigurationType instance for type COMMON-JMS.
	 * 
	 * @return The returned ConfigurationType.
	 */
	public static ConfigurationType createCommonJMS() {
		// JMS category, XML content and a true flag; each call does two fresh Resources lookups,
		// so the texts reflect whatever Resources resolves at call time.
		return new ConfigurationTypeDTO(COMMON_JMS, Resources.getMessage("SPMCFCI0054", ConfigurationTypesFactory.class),
					   					Resources.getMessage("SPMCFCI0055", ConfigurationTypesFactory.class),
					   					CommonConfigurationTypeCategories.JMS.getCategoryDTO(), 
					   					true, ConfigurationContentType.XML.value());
	}
	/**
	 * Create ConfigurationType instance for type COMMON-KEYSTORES.
	 * 
	 * @return The returned ConfigurationType.
	 */
	public static ConfigurationType createCommonKeystores() {
		// KEYSTORES category, true flag and XML. createCommonTruststores below repeats this shape,
		// so the two types differ only in identifier, message keys and category.
		return new ConfigurationTypeDTO(COMMON_KEYSTORES, Resources.getMessage("SPMCFCI0008", ConfigurationTypesFactory.class),
										Resources.getMessage("SPMCFCI0009", ConfigurationTypesFactory.class),
										CommonConfigurationTypeCategories.KEYSTORES.getCategoryDTO(), 
										true, ConfigurationContentType.XML.value());
	}

	/**
	 * Create ConfigurationType instance for type COMMON-TRUSTSTORES.
	 * 
	 * @return The returned ConfigurationType.
	 */
	public static ConfigurationType createCommonTruststores() {
		// TRUSTSTORES category; otherwise identical in form to createCommonKeystores.
		return new ConfigurationTypeDTO(COMMON_TRUSTSTORES, Resources.getMessage("SPMCFCI0013", ConfigurationTypesFactory.class),
										Resources.getMessage("SPMCFCI0014", ConfigurationTypesFactory.class),
										CommonConfigurationTypeCategories.TRUSTSTORES.getCategoryDTO(), 
										true, ConfigurationContentType.XML.value());
	}

	/**
	 * Create ConfigurationType instance for type COMMON-SYSPROPS.
	 * 
	 * @return The returned ConfigurationType.
	 */
	public static ConfigurationType createCommonSysProps() {
		// TEXT content and a false flag under the PROPERTIES category. COMMON-JAVASYSPROPS further
		// down is a separate XML type with its own category.
		return new ConfigurationTypeDTO(COMMON_SYSPROPS, Resources.getMessage("SPMCFCI0010", ConfigurationTypesFactory.class),
										Resources.getMessage("SPMCFCI0011", ConfigurationTypesFactory.class),
										CommonConfigurationTypeCategories.PROPERTIES.getCategoryDTO(), 
										false, ConfigurationContentType.TEXT.value());
	}
	
	/**
	 * Create ConfigurationType instance for type COMMON-LICENSE.
	 * 
	 * @return The returned ConfigurationType.
	 */
	public static ConfigurationType createCommonLicense() {
		// Uses the ConfigurationTypeDTO constructor that takes no category, so this method assigns
		// none, while COMMON-LICLOC uses LICENSES; content is TEXT and the flag is true.
		return new ConfigurationTypeDTO(COMMON_LICENSE, Resources.getMessage("SPMCFCI0031", ConfigurationTypesFactory.class),
										Resources.getMessage("SPMCFCI0033", ConfigurationTypesFactory.class),
										true, ConfigurationContentType.TEXT.value());
	}
	
	/**
	 * Create ConfigurationType instance for type COMMON-LICLOC.
	 * 
	 * @return The returned ConfigurationType.
	 */
	public static ConfigurationType createCommonLicLoc() {
		// XML with the LICENSES category and a true flag, whereas COMMON-LICENSE is TEXT with no
		// category passed.
		return new ConfigurationTypeDTO(COMMON_LICLOC, Resources.getMessage("SPMCFCI0032", ConfigurationTypesFactory.class),
										Resources.getMessage("SPMCFCI0034", ConfigurationTypesFactory.class),
										CommonConfigurationTypeCategories.LICENSES.getCategoryDTO(), 
										true, ConfigurationContentType.XML.value());
	}
	
	/**
	 * Create ConfigurationType instance for type COMMON-SMTP.
	 * 
	 * @return The returned ConfigurationType.
	 */
	public static ConfigurationType createCommonSMTP() {
		// EMAIL category, true flag, XML content; like every create method here, it builds a new
		// DTO on each call.
		return new ConfigurationTypeDTO(COMMON_SMTP, Resources.getMessage("SPMCFCI0044", ConfigurationTypesFactory.class),
										Resources.getMessage("SPMCFCI0045", ConfigurationTypesFactory.class),
										CommonConfigurationTypeCategories.EMAIL.getCategoryDTO(), 
										true, ConfigurationContentType.XML.value());
	}

	/**
	 * Create ConfigurationType instance for type COMMON-ADMINUI.
	 * 
	 * @return The returned ConfigurationType.
	 */
	public static ConfigurationType createCommonAdminUI() {
		// Falls under the OTHER category, which COMMON-CONFIGURATION-TYPE-METADATA also uses. This
		// type is TEXT with a false flag, while that one is XML.
		return new ConfigurationTypeDTO(COMMON_ADMINUI, Resources.getMessage("SPMCFCI0016", ConfigurationTypesFactory.class),
					   					Resources.getMessage("SPMCFCI0017", ConfigurationTypesFactory.class),
					   					CommonConfigurationTypeCategories.OTHER.getCategoryDTO(), 
					   					false, ConfigurationContentType.TEXT.value());
	}
	
	/**
	 * Create ConfigurationType instance for type COMMON-JAAS.
	 * 
	 * @return The returned ConfigurationType.
	 */
	public static ConfigurationType createCommonJAAS() {
		// TEXT content, false flag and the AUTHENTICATION category. COMMON-JAAS-REALMS below has
		// the same content type and flag but its own category.
		return new ConfigurationTypeDTO(COMMON_JAAS, Resources.getMessage("SPMCFCI0018", ConfigurationTypesFactory.class),
										Resources.getMessage("SPMCFCI0021", ConfigurationTypesFactory.class),
										CommonConfigurationTypeCategories.AUTHENTICATION.getCategoryDTO(), 
										false, ConfigurationContentType.TEXT.value());
	}

	/**
	 * Create ConfigurationType instance for type COMMON-JAAS-REALMS.
	 * 
	 * @return The returned ConfigurationType.
	 */
	public static ConfigurationType createCommonJAASRealms() {
		// JAASREALMS category; both texts come from getMessage with two separate keys, unlike the
		// explanation-based types further down.
		return new ConfigurationTypeDTO(COMMON_JAAS_REALMS, Resources.getMessage("SPMCFCI0072", ConfigurationTypesFactory.class),
										Resources.getMessage("SPMCFCI0073", ConfigurationTypesFactory.class),
										CommonConfigurationTypeCategories.JAASREALMS.getCategoryDTO(), 
										false, ConfigurationContentType.TEXT.value());
	}
	
	/**
	 * Create ConfigurationType instance for type COMMON-DBFUNCTION.
	 * 
	 * @return The returned ConfigurationType.
	 */
	public static ConfigurationType createCommonDbFunction() {
		// DBFUNCTION category with XML content and a false flag.
		return new ConfigurationTypeDTO(COMMON_DBFUNCTION, Resources.getMessage("SPMCFCI0050", ConfigurationTypesFactory.class),
									    Resources.getMessage("SPMCFCI0051", ConfigurationTypesFactory.class),
									    CommonConfigurationTypeCategories.DBFUNCTION.getCategoryDTO(), 
									    false, ConfigurationContentType.XML.value());
	}
	
	/**
	 * Create ConfigurationType instance for type COMMON-PROXY.
	 * 
	 * @return The returned ConfigurationType.
	 */
	public static ConfigurationType createCommonProxy() {
		// PROXY category, XML and false. The installation proxy types further down use their own
		// INSTALLATION_PROXY and PROXY_INSTALLATION_PLATFORM categories.
		return new ConfigurationTypeDTO(COMMON_PROXY, Resources.getMessage("SPMCFCI0063", ConfigurationTypesFactory.class),
										Resources.getMessage("SPMCFCI0064", ConfigurationTypesFactory.class),
										CommonConfigurationTypeCategories.PROXY.getCategoryDTO(), 
										false, ConfigurationContentType.XML.value());
	}
	
	/**
	 * Create ConfigurationType instance for type COMMON-LDAP.
	 * 
	 * @return The returned ConfigurationType.
	 */
	public static ConfigurationType createCommonLDAP() {
		// LDAP category with XML content and a false flag, built from two getMessage keys.
		return new ConfigurationTypeDTO(COMMON_LDAP, Resources.getMessage("SPMCFCI0067", ConfigurationTypesFactory.class),
										Resources.getMessage("SPMCFCI0068", ConfigurationTypesFactory.class),
										CommonConfigurationTypeCategories.LDAP.getCategoryDTO(), 
										false, ConfigurationContentType.XML.value());
	}

	/**
	 * Create ConfigurationType instance for type COMMON-CREDENTIALS.
	 * 
	 * @return The returned ConfigurationType.
	 */
	public static ConfigurationType createCommonCredentials() {
									  		// the strings to be loaded from mls resources
	    final String displayName = Resources.getMessage("SPMCFCI0070", ConfigurationTypesFactory.class);
	    // The description comes from getExplanation on the same key as the display name, with null
	    // as the second argument and this class's loader, not from a second getMessage key.
	    final String description = Resources.getExplanation("SPMCFCI0070", null, ConfigurationTypesFactory.class.getClassLoader());
		// CREDENTIALS category, false flag and XML content, passed after the two named texts.
		return new ConfigurationTypeDTO(COMMON_CREDENTIALS , displayName, description,
										CommonConfigurationTypeCategories.CREDENTIALS.getCategoryDTO(), false, ConfigurationContentType.XML.value());
	}
	
	/**
	 * Create ConfigurationType instance for type SIN-INTERNAL-GROUPS.
	 * 
	 * @return The returned ConfigurationType.
	 */
	public static ConfigurationType createSINGroupsType() {
		// GROUPS category with TEXT content and a false flag.
		return new ConfigurationTypeDTO(SIN_INTERNAL_GROUPS, Resources.getMessage("SPMCFCI0022", ConfigurationTypesFactory.class),
										Resources.getMessage("SPMCFCI0024", ConfigurationTypesFactory.class),
										CommonConfigurationTypeCategories.GROUPS.getCategoryDTO(), 
										false, ConfigurationContentType.TEXT.value());
	}
	
	/**
	 * Create ConfigurationType instance for type SIN-INTERNAL-ROLES.
	 * 
	 * @return The returned ConfigurationType.
	 */
	public static ConfigurationType createSINRolesTypes() {
		// ROLES category, TEXT content and false, matching the other two SIN types.
		return new ConfigurationTypeDTO(SIN_INTERNAL_ROLES, Resources.getMessage("SPMCFCI0025", ConfigurationTypesFactory.class),
										Resources.getMessage("SPMCFCI0027", ConfigurationTypesFactory.class),
										CommonConfigurationTypeCategories.ROLES.getCategoryDTO(), 
										false, ConfigurationContentType.TEXT.value());
	}

	/**
	 * Create ConfigurationType instance for type SIN-INTERNAL-USERS.
	 * 
	 * @return The returned ConfigurationType.
	 */
	public static ConfigurationType createSINUsersType() {
		// Passes the same USERS category as createCommonLocalUsers, but with TEXT content and a
		// false flag where that one is XML and true.
		return new ConfigurationTypeDTO(SIN_INTERNAL_USERS, Resources.getMessage("SPMCFCI0029", ConfigurationTypesFactory.class),
										Resources.getMessage("SPMCFCI0047", ConfigurationTypesFactory.class),
										CommonConfigurationTypeCategories.USERS.getCategoryDTO(), 
										false, ConfigurationContentType.TEXT.value());
	}

	/**
	 * Create ConfigurationType instance for type COMMON-WMMESSAGING.
	 * 
	 * @return The returned ConfigurationType.
	 */
	public static ConfigurationType createCommonWMMessaging() {
		// The display name and description share one key, read once through getMessage and once
		// through getExplanation; MESSAGING category, XML content, true flag.
		return new ConfigurationTypeDTO(COMMON_WMMESSAGING, Resources.getMessage("SPMCFCI0056", ConfigurationTypesFactory.class),
							Resources.getExplanation("SPMCFCI0056", null, ConfigurationTypesFactory.class.getClassLoader()),
							CommonConfigurationTypeCategories.MESSAGING.getCategoryDTO(), 
							true, ConfigurationContentType.XML.value());
	}
	
	/**
	 * Create ConfigurationType instance for type COMMON-LOGGERS.
	 * 
	 * @return The returned ConfigurationType.
	 */
	public static ConfigurationType createCommonLogger() {
		// LOGGERS category, which is separate from the LOGGING category used by COMMON-LOG and the
		// Log4j types.
		return new ConfigurationTypeDTO(COMMON_LOGGERS, Resources.getMessage("SPMCFCI0057", ConfigurationTypesFactory.class),
					    Resources.getExplanation("SPMCFCI0057", null, ConfigurationTypesFactory.class.getClassLoader()),
					    CommonConfigurationTypeCategories.LOGGERS.getCategoryDTO(), 
					    true, ConfigurationContentType.XML.value());
	}
	
	/**
	 * Create ConfigurationType instance for type COMMON-VARS.
	 * 
	 * @return The returned ConfigurationType.
	 */
	public static ConfigurationType createCommonVars() {
		// VARS category with XML content and a true flag, following the single-key pattern of this
		// group.
		return new ConfigurationTypeDTO(COMMON_VARS, Resources.getMessage("SPMCFCI0058", ConfigurationTypesFactory.class), 
					    Resources.getExplanation("SPMCFCI0058", null, ConfigurationTypesFactory.class.getClassLoader()),
					    CommonConfigurationTypeCategories.VARS.getCategoryDTO(), 
					    true, ConfigurationContentType.XML.value());
	}
	
	/**
	 * Create ConfigurationType instance for type COMMON-LOCAL-USERS.
	 * 
	 * @return The returned ConfigurationType.
	 */
	public static ConfigurationType createCommonLocalUsers() {
									

	    // the strings to be loaded from mls resources
	    final String displayName = Resources.getMessage("SPMCFCI0059", ConfigurationTypesFactory.class);
	    // Like every getExplanation call in this class, this passes the class loader, whereas
	    // getMessage receives the class object.
	    final String description = Resources.getExplanation("SPMCFCI0059", null, ConfigurationTypesFactory.class.getClassLoader());

		// USERS category, the same one SIN-INTERNAL-USERS uses, but with XML content and a true
		// flag.
		return new ConfigurationTypeDTO(COMMON_LOCAL_USERS, displayName, description,
				CommonConfigurationTypeCategories.USERS.getCategoryDTO(), true, ConfigurationContentType.XML.value());
		
	}
	
	/**
	 * Create ConfigurationType instance for type COMMON-MEMORY.
	 * 
	 * @return The returned ConfigurationType.
	 */
	public static ConfigurationType createCommonMemory() {
									

	    // the strings to be loaded from mls resources
	    final String displayName = Resources.getMessage("SPMCFCI0062", ConfigurationTypesFactory.class);
	    final String description = Resources.getExplanation("SPMCFCI0062", null, ConfigurationTypesFactory.class.getClassLoader());

		// MEMORY category with XML content and a true flag.
		return new ConfigurationTypeDTO(COMMON_MEMORY, displayName, description,
				CommonConfigurationTypeCategories.MEMORY.getCategoryDTO(), true, ConfigurationContentType.XML.value());
		
	}


	/**
	 * Create ConfigurationType instance for type COMMON-JVM-OPTIONS.
	 * 
	 * @return The returned ConfigurationType.
	 */
	public static ConfigurationType createCommonJvmOptions() {

		final String displayName = Resources.getMessage("SPMCFCI0069", ConfigurationTypesFactory.class); 
		final String description = Resources.getExplanation("SPMCFCI0069", null, ConfigurationTypesFactory.class.getClassLoader()); 

		// JVM_OPTIONS category with XML content and a true flag.
		return new ConfigurationTypeDTO(COMMON_JVM_OPTIONS, displayName, description,
				CommonConfigurationTypeCategories.JVM_OPTIONS.getCategoryDTO(), true, ConfigurationContentType.XML.value());

	}
	
	
	/**
	 * Create ConfigurationType instance for type COMMON-JAVASYSPROPS.
	 * 
	 * @return The returned ConfigurationType.
	 */
	public static ConfigurationType createCommonJavaSysProps() {

		final String displayName = Resources.getMessage("SPMCFCI0071", ConfigurationTypesFactory.class); 
		final String description = Resources.getExplanation("SPMCFCI0071", null, ConfigurationTypesFactory.class.getClassLoader()); 

		// JAVA_SYSTEM_PROPERTIES category with XML content. COMMON-SYSPROPS is a different type,
		// TEXT under PROPERTIES.
		return new ConfigurationTypeDTO(COMMON_JAVASYSPROPS, displayName, description,
				CommonConfigurationTypeCategories.JAVA_SYSTEM_PROPERTIES.getCategoryDTO(), true, ConfigurationContentType.XML.value());

	}

	/**
	 * Create ConfigurationType instance for type COMMON-JSW.
	 * 
	 * @return The returned ConfigurationType.
	 */
	public static ConfigurationType createCommonJavaServiceWrapper() {

		final String displayName = Resources.getMessage("SPMCFCI0077", ConfigurationTypesFactory.class); 
		final String description = Resources.getExplanation("SPMCFCI0077", null, ConfigurationTypesFactory.class.getClassLoader()); 

		// JAVA_SERVICE_WRAPPER category, XML content and true; its enum constant is COMMON_JSW,
		// without a _TYPE suffix.
		return new ConfigurationTypeDTO(COMMON_JSW, displayName, description,
				CommonConfigurationTypeCategories.JAVA_SERVICE_WRAPPER.getCategoryDTO(), true, ConfigurationContentType.XML.value());

	}
	
	/**
	 * Create ConfigurationType instance for type COMMON-PROXY-INSTALLATION.
	 * 
	 * @return The returned ConfigurationType.
	 */
	public static ConfigurationType createCommonProxyInstallation() {
									
	    final String displayName = Resources.getMessage("SPMCFCI0078", ConfigurationTypesFactory.class); 
	    final String description = Resources.getExplanation("SPMCFCI0078", null, ConfigurationTypesFactory.class.getClassLoader()); 

		// INSTALLATION_PROXY category with a false flag. The platform variant below uses
		// PROXY_INSTALLATION_PLATFORM, so the two types do not share a category.
		return new ConfigurationTypeDTO(COMMON_PROXY_INSTALLATION, displayName, description,
				CommonConfigurationTypeCategories.INSTALLATION_PROXY.getCategoryDTO(), false, ConfigurationContentType.XML.value());
		
	}
	
	/**
	 * Create ConfigurationType instance for type COMMON-PROXY-INSTALLATION-PLATFORM.
	 * 
	 * @return The returned ConfigurationType.
	 */
	public static ConfigurationType createCommonProxyInstallationPlatform() {
									
	    final String displayName = Resources.getMessage("SPMCFCI0079", ConfigurationTypesFactory.class); 
	    final String description = Resources.getExplanation("SPMCFCI0079", null, ConfigurationTypesFactory.class.getClassLoader()); 

		// PROXY_INSTALLATION_PLATFORM category, XML content and a false flag.
		return new ConfigurationTypeDTO(COMMON_PROXY_INSTALLATION_PLATFORM, displayName, description,
				CommonConfigurationTypeCategories.PROXY_INSTALLATION_PLATFORM.getCategoryDTO(), false, ConfigurationContentType.XML.value());
		
	}
	
	/**
	 * Create ConfigurationType instance for type COMMON-CONFIGURATION-TYPE-METADATA.
	 * 
	 * @return The returned ConfigurationType.
	 */
	public static ConfigurationType createCommonConfigurationTypeMetadata() {
									
	    final String displayName = Resources.getMessage("SPMCFCI0080", ConfigurationTypesFactory.class); 
	    final String description = Resources.getExplanation("SPMCFCI0080", null, ConfigurationTypesFactory.class.getClassLoader()); 

		// Shares the OTHER category with COMMON-ADMINUI but is XML with a false flag.
		return new ConfigurationTypeDTO(COMMON_CONFIGURATION_TYPE_METADATA, displayName, description,
				CommonConfigurationTypeCategories.OTHER.getCategoryDTO(), false, ConfigurationContentType.XML.value());
		
	}
	/**
	 * Create ConfigurationType instance for type COMMON-LOG4J2.
	 * 
	 * @return The returned ConfigurationType.
	 */ 
	public static ConfigurationType createCommonLog4j2() {
	    final String displayName = Resources.getMessage("SPMCFCI0081", ConfigurationTypesFactory.class);
	    final String description = Resources.getExplanation("SPMCFCI0081", null, ConfigurationTypesFactory.class.getClassLoader());
		// Passes the LOGGING category directly, as createCommonLog does, with XML content and
		// false. createCommonLog4j instead wraps the category in a new CategoryDTO and passes
		// true.
		return  new ConfigurationTypeDTO(COMMON_LOG4J2, displayName, description,
						       	          CommonConfigurationTypeCategories.LOGGING.getCategoryDTO(), 
								          false, ConfigurationContentType.XML.value());
	}
	
}
