package com.zallador.platform.management.configuration.spi;

import com.zallador.platform.management.common.configuration.ConfigurationSecurityContext;
import com.zallador.platform.management.common.exceptions.ConfigurationValidationException;
import com.zallador.platform.management.common.exceptions.PlatformManagerException;
import com.zallador.platform.management.common.exceptions.Severity;
import com.zallador.platform.management.common.exceptions.ValidationMessage;
import com.zallador.platform.management.configuration.common.types.ldapsettings.Keystore;
import com.zallador.platform.management.configuration.common.types.ldapsettings.LDAPSettings;
import com.zallador.platform.management.configuration.common.types.ldapsettings.Truststore;
import com.zallador.platform.management.util.LoggerFactory;
import com.zallador.security.jaas.principals.SagGroupPrincipal;
import com.zallador.security.sin.is.ldap.lm.LDAPLoginModule;

import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import javax.security.auth.login.LoginContext;

import org.slf4j.Logger;

public class BaseLDAPTools {

    final static String SECURE_TRUSTSTORE_PASSWORD = "@secure.truststorePassword";

    final static String SECURE_KEYSTORE_PASSWORD = "@secure.keystorePassword";

    final static String MODULE_OPTION_PREFIX = "0.";

    final static String PROP_ALIAS_KEY = "alias";

    // mapping from jaas directive to jaxb field
    final static Map<String, String> LDAP_PROPS_TO_JAXB = new HashMap<String, String>();

    /**
     * Filled in as the reverse of LDAP_PROPS_TO_JAXB by the static block below. It is correct only
     * while every JAXB field name occurs once among the values, since a repeated value would
     * overwrite an earlier key.
     */
    final static Map<String, String> LDAP_JAXB_TO_PROPS =
            new HashMap<String, String>();
    static {
        LDAP_PROPS_TO_JAXB.put("url", "URL");
        LDAP_PROPS_TO_JAXB.put("domain", "Domain");
        LDAP_PROPS_TO_JAXB.put("prin", "PrincipalDn");
        LDAP_PROPS_TO_JAXB.put("@secure.cred", "Password");
        LDAP_PROPS_TO_JAXB.put("timeout", "ConnectionTimeout");
        LDAP_PROPS_TO_JAXB.put("poolmin", "PoolMinSize");
        LDAP_PROPS_TO_JAXB.put("poolmax", "PoolMaxSize");
        LDAP_PROPS_TO_JAXB.put("dnprefix", "DnPrefix"); // still needed?
        LDAP_PROPS_TO_JAXB.put("dnsuffix", "DnSuffix"); // still needed?
        LDAP_PROPS_TO_JAXB.put("uidprop", "UserIdAttribute");
        LDAP_PROPS_TO_JAXB.put("gidprop", "GroupIdAttribute");
        LDAP_PROPS_TO_JAXB.put("userrootdn", "UserRootDn");
        LDAP_PROPS_TO_JAXB.put("grouprootdn", "GroupRootDn");
        LDAP_PROPS_TO_JAXB.put("personobjclass", "UserObjectClass");
        LDAP_PROPS_TO_JAXB.put("groupobjclass", "GroupObjectClass");
        LDAP_PROPS_TO_JAXB.put("mattr", "MembershipAttribute");
        LDAP_PROPS_TO_JAXB.put("memberinfoingroups", "MembershipType");
        LDAP_PROPS_TO_JAXB.put("enabled", "Enabled");
        LDAP_PROPS_TO_JAXB.put("recursiveSearchDepth", "ResolveNestedGroups");
        LDAP_PROPS_TO_JAXB.put("dnConstructionType", "DnConstructionType");
        // Must run after all the puts above; a mapping added after this loop is missing from the
        // reverse map.
        for (Map.Entry<String, String> iter : LDAP_PROPS_TO_JAXB.entrySet()) {
            LDAP_JAXB_TO_PROPS.put(iter.getValue(), iter.getKey());
        }
    }

    public static final String SECURE_CRED = "@secure.cred";

    private static final String TRUSTSTORE_SECTION = "Truststore";

    private static final String KEYSTORE_SECTION = "Keystore";

    private static final Logger logger = LoggerFactory
			.getSlf4jLogger(BaseLDAPTools.class);

    /**
     * Changes props in place. The alias is set first, then the credential is decrypted, the
     * membership flag is normalised, and truststore and keystore entries are added. Without a
     * security context, stored passwords are copied unchanged.
     */
    protected void processSpecialHandlingFromJAXBToProps(
            LDAPSettings ldapSettings, Properties props,
            ConfigurationSecurityContext securityContext)
            throws PlatformManagerException {

        // explicitly handle alias
        props.setProperty(PROP_ALIAS_KEY, ldapSettings.getAlias());
        // explicitly decrypt password
        String pass = props.getProperty(SECURE_CRED);
        if (pass != null) {
            if (securityContext != null) {
                pass = securityContext.decrypt(pass);
                props.setProperty(SECURE_CRED, pass);
            }
        }
        // explicitly handle boolean
        memberInfoGroupsProp(props);
        // special handling of truststore section and keystore section
        trustStoreProp(ldapSettings, props, securityContext);
        keystoreProp(ldapSettings, props, securityContext);

    }

    protected void keystoreProp(LDAPSettings ldapSettings, Properties props,
            ConfigurationSecurityContext securityContext)
            throws PlatformManagerException {
        Keystore keystore = ldapSettings.getKeystoreDefinition();
        // Keystore entries are written only for a non-empty location. An invalid URL aborts with
        // ConfigurationValidationException before any keystore property is set, and getType() must
        // not return null here.
        if (keystore != null && keystore.getLocation() != null
                && !keystore.getLocation().isEmpty()) {
            verifyThatURLisValid(keystore.getLocation(), KEYSTORE_SECTION);
            props.setProperty("keystoreUrl",
                    keystore.getLocation());
            String password = keystore.getPassword();
            if (password != null) {
                if (securityContext != null) {
                    password = securityContext.decrypt(password);
                }
                props.setProperty(SECURE_KEYSTORE_PASSWORD, password);
            }
            props.setProperty("keystoreType", keystore.getType());
        }
    }

    protected void trustStoreProp(LDAPSettings ldapSettings,
            Properties props, ConfigurationSecurityContext securityContext)
            throws PlatformManagerException {
        Truststore truststore = ldapSettings.getTruststoreDefinition();
        // Same rules as the keystore: a non-empty location is required, the URL is validated
        // first, and a null type is rejected by Properties.
        if (truststore != null && truststore.getLocation() != null
                && !truststore.getLocation().isEmpty()) {
            verifyThatURLisValid(truststore.getLocation(), TRUSTSTORE_SECTION);
            props.setProperty("truststoreUrl",
                    truststore.getLocation());
            String password = truststore.getPassword();
            if (password != null) {
                if (securityContext != null) {
                    password = securityContext.decrypt(password);
                }
                props.setProperty(SECURE_TRUSTSTORE_PASSWORD, password);
            }
            props.setProperty("truststoreType",
                    truststore.getType());
        }
    }

    /**
     * @param url
     *            the location to check
     * @param ldapSection
     *            the name of the section the location belongs to
     * @throws ConfigurationValidationException
     *             if the location is not a valid URL
     */
    private void verifyThatURLisValid(String url, String ldapSection)
            throws ConfigurationValidationException {
        try {
            // Both URL parsing and URI conversion must succeed. For example, "file:/a b" parses as
            // a URL but fails toURI because of the space.
            new URL(url).toURI();
        } catch (MalformedURLException | URISyntaxException e) {
            String message = String.format(
                    "The data inside the location field in the %s section is an invalid URL",
                    ldapSection);
            logger.error(message, e);
            throw new ConfigurationValidationException(
                    Collections.singletonList(ValidationMessage.Factory.create(
                            Severity.ERROR,
                            e.getMessage(),
                            message)));
        }
    }

    protected void memberInfoGroupsProp(Properties props) {
        String mInfo = props.getProperty("memberinfoingroups");
        if (mInfo != null) {
            // Only the exact value "GROUP" maps to "true"; any other value, including "group",
            // becomes "false". An absent key stays absent.
            if ("GROUP".equals(mInfo)) {
                props.setProperty("memberinfoingroups",
                        Boolean.TRUE.toString());
            } else {
                props.setProperty("memberinfoingroups",
                        Boolean.FALSE.toString());
            }
        }
    }

    /**
     * Create appropriate jaas configuration to feed osgi jaas modules as
     * LDAPLoginModule. Note that the realm name is in this instance defined as
     * the alias of a configuration.
     *
     * @param settings
     *            properties that would be stored, inside the jaas config.
     * @param realmName
     *            name of the jaas realm (or alias principal descriptor) to
     *            append
     * @return the jaas configurations keyed by realm name
     */
    protected Map<String, Map<String, String>> createJaasConfigs(
            Properties settings, String realmName) {
        // main jaas config
        Map<String, Map<String, String>> jaasConfigs =
                new HashMap<String, Map<String, String>>();

        // specific realm jaas config
        Map<String, String> moduleOptions = new HashMap<String, String>();
        moduleOptions.put("realm", realmName);
        // complete name of configuration is now in the realm name
        moduleOptions.put(MODULE_OPTION_PREFIX + "realm", realmName);
        moduleOptions.put(MODULE_OPTION_PREFIX + "module",
                LDAPLoginModule.class.getName());

        // Always required !
        moduleOptions.put(MODULE_OPTION_PREFIX + "flag", "required");

        // Adding rest of options here, all prefixed with 0.option.

        Enumeration<?> propNames = settings.propertyNames();
        // Each setting key, including keys from defaults of settings, becomes "0.option.<key>".
        // Any "alias" key among them is then overwritten with realmName.
        while (propNames.hasMoreElements()) {
            String prop = propNames.nextElement().toString();
            moduleOptions.put(MODULE_OPTION_PREFIX + "option." + prop,
                    settings.getProperty(prop));
        }
        // FIXME this configures a module and an alias in a principal, I'm not
        // sure allowing the same name for both is a good solution
        moduleOptions.put(MODULE_OPTION_PREFIX + "option." + PROP_ALIAS_KEY,
                realmName);
        // Put this config in main jaas config with appropriate realm name !
        jaasConfigs.put(realmName, moduleOptions);
        return jaasConfigs;
    }

    private static final String CN_PART = "cn=";

    /**
     * Extract a user name from a dn. If the dn is invalid, it is returned as it
     * is. If not, if the domain is not null, a domain\\user notation is
     * returned else the plain user name is returned.
     *
     * @param dn
     *            the distinguished name
     * @param domain
     *            the domain to prefix, may be <code>null</code>
     * @return the extracted user name
     */
    protected String findUserNameFromDN(String dn, String domain) {
        String result = dn;
        // TODO get this right, we may not use lowercase stuff for majuscule
        // values
        dn = dn.toLowerCase(Locale.getDefault());

        int cnIndex = dn.indexOf(CN_PART);
        // Without "cn=" the original dn is returned unchanged, not lowercased. Otherwise the name
        // runs from the first "cn=" to the next comma or the end.
        if (cnIndex > -1) {
            dn = dn.substring(cnIndex + CN_PART.length());
            int commaIndex = dn.indexOf(',');
            if (commaIndex > -1) {
                dn = dn.substring(0, commaIndex);
            }
            result = dn;
        }
        // we found the user name, do something about the domain if applicable
        if (domain != null) {
            StringBuilder sb = new StringBuilder();
            sb.append(domain).append('\\').append(result);
            result = sb.toString();
        }
        return result;
    }

    /**
     * Retrieve the all group principal from a login context.
     *
     * @param ctx
     *            the login context
     * @return the group principal names, each followed by ';' and a line
     *         separator
     */
    protected String getInfoFromPrincipal(LoginContext ctx) {
        Set<SagGroupPrincipal> groupPs =
                ctx.getSubject().getPrincipals(SagGroupPrincipal.class);
        StringBuilder sb = new StringBuilder();
        for (SagGroupPrincipal principal : groupPs) {
            // Every name ends with ';' and the platform line separator, so an empty string means
            // the subject holds no group principals.
            sb.append(principal.getName()).append(';')
                    .append(System.lineSeparator());
        }
        return sb.toString();
    }

}
