/*
 * Manages LDAP server settings for a runtime component, each stored as its own properties file
 * named from an alias in the component's configuration folder, and keeps a JAAS login
 * configuration file in step with those files. Listing scans the folder for matching files and
 * turns each into a configuration instance whose id is a fixed prefix plus the alias. Loading
 * reads a file into an LDAPSettings object and encrypts its passwords. Creating or updating writes
 * the settings back and adds or adjusts an LDAP login module in each JAAS login context, and
 * deleting removes the file and that module. Both file names come from component properties read
 * in activate, and password encryption needs a JMX connector service bound through a dynamic
 * reference.
 */
package com.zallador.platform.management.configuration.spi;

import com.zallador.platform.management.common.configuration.ConfigurationInstance;
import com.zallador.platform.management.common.configuration.ConfigurationSecurityContext;
import com.zallador.platform.management.common.configuration.ConfigurationStatus;
import com.zallador.platform.management.common.configuration.ConfigurationType;
import com.zallador.platform.management.common.exceptions.PlatformManagerException;
import com.zallador.platform.management.common.inventory.RuntimeComponent;
import com.zallador.platform.management.configuration.common.types.ConfigurationTypesFactory;
import com.zallador.platform.management.configuration.common.types.ldapsettings.Keystore;
import com.zallador.platform.management.configuration.common.types.ldapsettings.LDAPSettings;
import com.zallador.platform.management.configuration.tools.SecureTokenHelper;
import com.zallador.platform.management.core.jmx.JmxConnectorFactoryService;
import com.zallador.platform.management.inventory.spi.RuntimeComponentEx;
import com.zallador.platform.management.util.CharacterTools;
import com.zallador.platform.management.util.jaxb.PropertiesToJAXBTools;
import com.zallador.security.sin.jaas.util.JaasConfigUtil;
import com.zallador.security.sin.jaas.util.SAGLoginContextEntry;
import com.zallador.security.sin.jaas.util.SAGLoginModuleEntry;
import com.zallador.security.sin.jaas.util.SAGLoginModuleOption;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicReference;
import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.ConfigurationPolicy;
import org.osgi.service.component.annotations.Reference;
import org.osgi.service.component.annotations.ReferencePolicy;

/**
 * Registered under both manager interfaces; with ConfigurationPolicy.REQUIRE the component
 * activates only once a configuration exists for it, and that configuration supplies the two file
 * names read in activate.
 */
@Component(service = { ConfigurationManager.class, SecureConfigurationManager.class }, configurationPolicy = ConfigurationPolicy.REQUIRE)
public class CommonLDAPConfigurationManager extends BaseCommonConfigurationManager implements SecureConfigurationManager
{
    private static final String PROPERTIES_SUFFIX = ".properties";
    // Prefix of every instance id this class builds; the alias follows it, so "COMMON-LDAP-corp"
    // carries the alias "corp".
    public static final String INSTANCE_ID_TEMPLATE = "COMMON-LDAP-";
    private static final String FILE_NAME_TEMPLATE = "com.zallador.security.ldap.server.pid-";
    // The alias replaces %s, giving the per-alias properties file name that the listing filter and
    // getAliasFromFileName undo.
    public static final String FILE_NAME_FORMAT = FILE_NAME_TEMPLATE + "%s" + PROPERTIES_SUFFIX;
    private static final String KEY_JAAS_CONFIG = "jaasConfig";
    private static final String SIN_LDAP_LOGIN_MODULE_NAME = "com.zallador.security.sin.is.ldap.lm.LDAPLoginModule";
    private static final String INTERNAL_LOGIN_MODULE = "com.zallador.security.jaas.login.internal.InternalLoginModule";
    private static final String JAAS_PROP_ALIAS = "alias";
    private static final String JAAS_PROP_DOMAIN = "domain";

    // Held atomically because the dynamic reference can bind or unbind the service on another
    // thread while manager methods run.
    private AtomicReference<JmxConnectorFactoryService> jmxConnectorService = 
            new AtomicReference<JmxConnectorFactoryService>();
    // Set in activate and passed to the inherited resolve when the JAAS file is rewritten; it is
    // null before activation.
    private String jaasConfigFileName = null;
    
    @Override
    public ConfigurationType getConfigurationType()
    {
        return ConfigurationTypesFactory.createCommonLDAP();
    }

    @Override
    public Object loadConfiguration(RuntimeComponentEx runtimeComponent,
            ConfigurationInstance configurationInstance, ConfigurationStatus status,
            ConfigurationSecurityContext securityContext) throws IOException, PlatformManagerException
    {
        String alias = configurationInstance.getId();
        // Ids without the prefix are rejected; the alias is then taken as everything after the
        // first INSTANCE_ID_TEMPLATE.length() characters, so "COMMON-LDAP-corp" yields "corp".
        if (!alias.contains(INSTANCE_ID_TEMPLATE))
        {
            throw new PlatformManagerException("SPMCFGE0197", CommonLDAPConfigurationManager.this);
        }
	    alias = alias.substring(INSTANCE_ID_TEMPLATE.length());
        // The alias is checked here to stay inside the configuration folder, so a bad alias
        // surfaces as an IOException.
        File configFile = resolveConfigFile(runtimeComponent, alias);
        // A missing file is reported as an error rather than returned as empty settings.
        if (!configFile.exists())
        {
            throw new PlatformManagerException("SPMCFGE0198", CommonLDAPConfigurationManager.this);
        }
        Properties ldapProps = new Properties();
        // IOExceptions from reading propagate unwrapped, while failures in conversion and special
        // handling below are wrapped in a PlatformManagerException.
        try (InputStream is = new FileInputStream(configFile))
        {
            ldapProps.load(is);
        }

        try
        {
            LDAPSettings ldapSettings = PropertiesToJAXBTools.convertProperties(ldapProps,
                    LDAP_PROPS_TO_JAXB, LDAPSettings.class);
            // The alias is not a property in the file, so it is restored from the instance id;
            // update and create later use it to find the same file.
            ldapSettings.setAlias(alias);
            processSpecialHandlingFromPropsToJAXB(ldapProps, ldapSettings, runtimeComponent, securityContext);
            return ldapSettings;
        }
        catch (Exception e)
        {
            throw new PlatformManagerException(e);
        }
    }

	@Activate
	public void activate(Map<String,Object> properties) throws PlatformManagerException
	{
		// Both the "configuration" and jaasConfig properties are required; if either is missing,
		// activate throws and the component does not activate.
		Object customConfig = properties.get("configuration");
		Object jaasConfig = properties.get(KEY_JAAS_CONFIG);
		if(null != customConfig && null != jaasConfig) {
			configFileName = this.getConfigFileName(customConfig);
			jaasConfigFileName = this.getConfigFileName(jaasConfig);
		} else {
			throw new PlatformManagerException("SPMCFGE0193", CommonLDAPConfigurationManager.class);
		}
	}
    
    // Multi-valued component properties arrive as String[], of which only the first element is
    // used; any other value, including an empty array, goes through String.valueOf.
    private String getConfigFileName(Object customConfig)
    {
        if (customConfig instanceof String[] && ((String[])customConfig).length > 0)
        {
            return ((String[])customConfig)[0];
        }
        return String.valueOf(customConfig);
    }

    // Fills in what the generic property mapping leaves out: encrypted passwords, the membership
    // type and the truststore and keystore objects.
    private void processSpecialHandlingFromPropsToJAXB(Properties props, LDAPSettings ldapSettings,
            RuntimeComponent runtimeComponent, ConfigurationSecurityContext securityContext) throws PlatformManagerException, IOException
    {
        // With a null security context, as from the three-argument loadConfiguration, the main
        // password is left exactly as read from the file.
        if(ldapSettings.getPassword() != null && securityContext != null)
        {
            ldapSettings.setPassword(SecureTokenHelper.encryptSecureHandlePassword(getJMXConnectorService(), 
                    runtimeComponent, ldapSettings.getPassword(), securityContext));
        }
        // convert boolean value
        if(ldapSettings.getMembershipType() != null)
        {
            // Boolean.valueOf is true only for "true" in any case, so "TRUE" becomes GROUP while
            // "yes", "GROUP" or any other text becomes USER.
            Boolean type = Boolean.valueOf(ldapSettings.getMembershipType());

            if(type == false)
            {
                ldapSettings.setMembershipType("USER");
            }
            else
            {
                ldapSettings.setMembershipType("GROUP");
            }
        }

        // Truststore
        String trustStoreURL = props.getProperty("truststoreUrl");
        // A truststore object is built only for a non-empty URL; otherwise the settings keep no
        // truststore definition from this step.
        if(trustStoreURL != null && !trustStoreURL.isEmpty()) {
            com.zallador.platform.management.configuration.common.types.ldapsettings.Truststore trustStore = new com.zallador.platform.management.configuration.common.types.ldapsettings.Truststore();
            trustStore.setLocation(trustStoreURL);

            // The truststore password is read from its "@secure."-prefixed key and encrypted
            // before being stored on the object.
            String password = props.getProperty("@secure.truststorePassword");
            String encryptedPass = SecureTokenHelper.encryptSecureHandlePassword(getJMXConnectorService(), runtimeComponent,
                    password, securityContext);
            trustStore.setPassword(encryptedPass);

            // Properties.getProperty returns null for an absent key, so the type may be null.
            trustStore.setType(props.getProperty("truststoreType"));

            ldapSettings.setTruststoreDefinition(trustStore);
        }

        // Keystore
        String keystoreURL = props.getProperty("keystoreUrl");
        // Mirrors the truststore handling with the keystore keys.
        if(keystoreURL != null && !keystoreURL.isEmpty())
        {
            Keystore keyStore = new Keystore();
            keyStore.setLocation(keystoreURL);

            String password = props.getProperty("@secure.keystorePassword");
            String encryptedPass = SecureTokenHelper.encryptSecureHandlePassword(getJMXConnectorService(), runtimeComponent,
                    password, securityContext);
            keyStore.setPassword(encryptedPass);

            keyStore.setType(props.getProperty("keystoreType"));

            ldapSettings.setKeystoreDefinition(keyStore);
        }
    }
    
    // Produces one instance per matching properties file, or an empty list when none match.
    @Override
    public Collection<ConfigurationInstance> getConfigurationInstances(RuntimeComponentEx runtimeComponent)
            throws IOException, PlatformManagerException
    {
        ArrayList<ConfigurationInstance> instances = new ArrayList<ConfigurationInstance>();
        File propsFolder = resolveConfigFile(runtimeComponent);
        // The filter uses the same prefix and suffix as FILE_NAME_FORMAT, so other files in the
        // folder are ignored.
        File[] files = propsFolder.listFiles(new FilenameFilter()
        {
            @Override
            public boolean accept(File dir, String name)
            {
                return name.startsWith(FILE_NAME_TEMPLATE) && name.endsWith(PROPERTIES_SUFFIX);
            }
        });
        // File.listFiles returns null when the folder is missing or cannot be read, which leads to
        // an empty result here.
        if (files != null)
        {
            for (File file : files)
            {
                String alias = getAliasFromFileName(file.getName());
                // The id is rebuilt with the prefix so loadConfiguration and deleteConfiguration
                // can strip it back to the alias.
                instances.add(ConfigurationFactory.createConfigurationInstance(INSTANCE_ID_TEMPLATE + alias,
                        runtimeComponent.getId(), CommonLDAPConfigurationManager.this.getConfigurationType().getId(),
                        getConfigurationType().getDisplayName(), getConfigurationType().getDescription(),
                        file.toURI().toURL(), CharacterTools.DEFAULT_UNICODE_CHARSET_NAME));
            }
        }
        return instances;
    }
    
    // "com.zallador.security.ldap.server.pid-corp.properties" loses the prefix to become
    // "corp.properties", then the 11-character suffix to become "corp"; names without both parts
    // come back unchanged.
    private String getAliasFromFileName(String fileName)
    {   
        if (fileName.startsWith(FILE_NAME_TEMPLATE) && fileName.endsWith(PROPERTIES_SUFFIX))
        {
            //chop off template from beginning
            fileName = fileName.substring(FILE_NAME_TEMPLATE.length());
            //chop off .properties from end
            fileName = fileName.substring(0,fileName.length() - PROPERTIES_SUFFIX.length());
        }
        return fileName;
    }

    @Override
    public ConfigurationStatus updateConfiguration(RuntimeComponentEx runtimeComponent,
            ConfigurationInstance configurationInstance, Object configurationObject,
            ConfigurationSecurityContext securityContext) throws IOException, PlatformManagerException
    {
        // The object must be an LDAPSettings, otherwise the cast throws ClassCastException.
        LDAPSettings ldapSettings = (LDAPSettings) configurationObject;
        // The file is chosen by the alias inside the settings object, not by the instance id
        // passed in.
        File configFile = resolveConfigFile(runtimeComponent, ldapSettings.getAlias());
        if (!configFile.exists())
        {
            throw new PlatformManagerException("SPMCFGE0198", CommonLDAPConfigurationManager.this);
        }
        // Update is a full rewrite through createConfiguration, which also reconciles the JAAS
        // file; its returned instance is not used.
        createConfiguration(runtimeComponent, configurationObject, securityContext);
        return ConfigurationStatus.PENDING_SCHEDULED_RELOAD;
    }

    @Override
    public ConfigurationInstance createConfiguration(RuntimeComponentEx runtimeComponent, Object configurationObject,
            ConfigurationSecurityContext securityContext) throws IOException, PlatformManagerException
    {
        // No existence check is made here, so an existing file for the alias is overwritten.
        LDAPSettings ldapSettings = (LDAPSettings) configurationObject;
        File configFile = resolveConfigFile(runtimeComponent, ldapSettings.getAlias());
        Properties ldapProps = null;
        
        try
        {
            ldapProps = PropertiesToJAXBTools.convertJAXB(ldapSettings, LDAP_JAXB_TO_PROPS, LDAPSettings.class);
        }
        catch(Exception ex)
        {
            throw new PlatformManagerException(ex);
        }
        
        // The inherited post-processing runs before storing, so whatever it adds or changes is
        // written to the file.
        processSpecialHandlingFromJAXBToProps(ldapSettings, ldapProps, securityContext);
        
        // FileOutputStream truncates any existing file before the properties are stored.
        try(OutputStream os = new FileOutputStream(configFile))
        {
            ldapProps.store(os, null);
        }
        
        // Runs after the file is written, so a JAAS failure leaves the new properties file in
        // place.
        addJaasLDAPLoginModule(runtimeComponent, ldapSettings.getAlias(), ldapSettings.getDomain());
        return ConfigurationFactory.createConfigurationInstance(INSTANCE_ID_TEMPLATE + ldapSettings.getAlias(),
                runtimeComponent.getId(), CommonLDAPConfigurationManager.this.getConfigurationType().getId(),
                getConfigurationType().getDisplayName(), getConfigurationType().getDescription(),
                configFile.toURI().toURL(), CharacterTools.DEFAULT_UNICODE_CHARSET_NAME);
    }

    // For each login context: when no LDAP module carries this alias, a new required one is
    // inserted just after the internal module, which is made optional; when one exists, only its
    // existing domain option is updated.
    private void addJaasLDAPLoginModule(RuntimeComponentEx runtimeComponent, String alias, String domain) throws IOException, PlatformManagerException 
    {   
        // The JAAS file name comes from activate, so this fails if activate has not run.
        File jaasConfigFile = resolve(jaasConfigFileName, runtimeComponent);
        try
        {        
            LinkedHashSet<SAGLoginContextEntry> jaasEntries = JaasConfigUtil.getSAGLoginContextEntrys(jaasConfigFile);
            boolean changesMade = false;
            for (SAGLoginContextEntry entry: jaasEntries)
            {
                List<SAGLoginModuleEntry> modules = entry.getModules();
                // The alias-aware search lets each alias have its own LDAP module in the same
                // context.
                int moduleEntryPosition = findLoginModuleEntry(SIN_LDAP_LOGIN_MODULE_NAME, modules, alias);
                if (moduleEntryPosition < 0)
                {
                    // With no internal module the position stays -1, so the new module is inserted
                    // at index 0.
                    moduleEntryPosition = findLoginModuleEntry(INTERNAL_LOGIN_MODULE, modules, null);
                    if (moduleEntryPosition >= 0)
                    {
                        // Under standard JAAS control-flag rules, a failure of an optional module
                        // does not by itself fail the login context.
                        entry.getModule(moduleEntryPosition).setControlFlag("optional");
                    }                    
                    SAGLoginModuleEntry newEntry = new SAGLoginModuleEntry(SIN_LDAP_LOGIN_MODULE_NAME, "required");
                    SAGLoginModuleOption aliasOption = new SAGLoginModuleOption(JAAS_PROP_ALIAS,alias);
                    newEntry.addOption(aliasOption);
                    
                    if (domain != null && !domain.isEmpty())
                    {
                        SAGLoginModuleOption domainOption = new SAGLoginModuleOption(JAAS_PROP_DOMAIN,domain);
                        newEntry.addOption(domainOption);
                    }
                    // With modules [Internal, X], the internal module is at 0 and the new one goes
                    // to 1, giving [Internal(optional), LDAP, X].
                    entry.addModule(moduleEntryPosition + 1, newEntry);
                    changesMade = true;
                }
                else
                {
                    // Check for domain update
                    SAGLoginModuleEntry ldapEntry = entry.getModule(moduleEntryPosition);
                    // Only an existing domain option is changed; an entry without one never gains
                    // it here, and a null domain leaves it as is.
                    SAGLoginModuleOption domainOption = ldapEntry.getOptionsMap().get(JAAS_PROP_DOMAIN);
                    if(domainOption != null && domain != null)
                    {
                        ldapEntry.changeOptionValue(domainOption, domain);
                        changesMade = true;
                    }
                }
            }
            // The JAAS file is rewritten only when at least one context was changed.
            if (changesMade)
            {
                JaasConfigUtil.storeSAGLoginContextEntries(jaasEntries,jaasConfigFile.getAbsolutePath());
            }
        }
        catch (Exception ex)
        {
            // Every failure, including I/O errors, is wrapped in a single
            // PlatformManagerException.
            throw new PlatformManagerException("SPMCFGE0201", ex, CommonLDAPConfigurationManager.this);
        }
    }
    
    // Returns the index of the first module with this name, additionally requiring an alias option
    // equal to alias when alias is non-null; returns -1 for a null list or no match.
    private int findLoginModuleEntry(String name, List<SAGLoginModuleEntry> entries, String alias) {
        if (entries!= null) {
            for (int i = 0; i< entries.size(); i++)
            {
                SAGLoginModuleEntry entry = entries.get(i);
                if (entry.getName().equals(name))
                {
                    if (alias != null)
                    {
                        
                        LinkedHashMap<String, SAGLoginModuleOption> options =  entry.getOptionsMap();
                        SAGLoginModuleOption aliasValue = options.get(JAAS_PROP_ALIAS);
                        if (aliasValue == null || ! alias.equals(aliasValue.getValue()))
                        {
                            continue;
                        }
                    }
                    return i;
                }
            }            
        }
        return -1;
    }
    
    // Builds the per-alias file and requires its canonical parent to equal the canonical
    // configuration folder; an alias such as "a/b" puts the file in a subfolder and is rejected
    // with an IOException.
    private File resolveConfigFile(RuntimeComponentEx runtimeComponent, String alias) throws IOException, PlatformManagerException
    {
        File propsFolder = resolveConfigFile(runtimeComponent);
        // For alias "corp" this gives "com.zallador.security.ldap.server.pid-corp.properties".
        String fileName = String.format(FILE_NAME_FORMAT, alias);
        File configFile = new File(propsFolder, fileName);
        // Both sides are canonicalized, resolving ".." and symbolic links, so only a real match
        // counts.
        File canonicalParent = configFile.getCanonicalFile().getParentFile();
        if (canonicalParent == null || !canonicalParent.equals(propsFolder.getCanonicalFile()))
        {
            throw new IOException("Invalid LDAP configuration alias: " + alias);
        }
        return configFile;
    }
    
    @Override
    public Object loadConfiguration(RuntimeComponentEx runtimeComponent,
            ConfigurationInstance configurationInstance, ConfigurationStatus status) throws IOException,
            PlatformManagerException
    {
        // A null security context means the main password is not encrypted on this path.
        return loadConfiguration(runtimeComponent, configurationInstance, status, null);
    }

    @Override
    public ConfigurationStatus updateConfiguration(RuntimeComponentEx runtimeComponent,
            ConfigurationInstance configurationInstance, Object configurationObject) throws IOException,
            PlatformManagerException
    {
        // Delegates with a null security context.
        return updateConfiguration(runtimeComponent, configurationInstance, configurationObject, null);
    }

    @Override
    public ConfigurationInstance createConfiguration(RuntimeComponentEx runtimeComponent, Object configurationObject)
            throws IOException, PlatformManagerException
    {
        // Delegates with a null security context, passed on to the JAXB-to-properties step.
        return createConfiguration(runtimeComponent, configurationObject, null);
    }

    @Override
    public ConfigurationStatus deleteConfiguration(RuntimeComponentEx runtimeComponent,
            ConfigurationInstance configurationInstance)
            throws IOException, PlatformManagerException
    {
        // The alias is the id minus its first twelve characters, the prefix length, and the id is
        // not checked for the prefix first.
        String alias = configurationInstance.getId().substring(INSTANCE_ID_TEMPLATE.length());
        File configFile = resolveConfigFile(runtimeComponent, alias);
        // JAAS cleanup happens only after a successful delete; if File.delete returns false, the
        // JAAS file is left untouched and an exception is thrown.
        if (configFile.delete())
        {
            removeLDAPLoginModule(runtimeComponent, alias);
            return ConfigurationStatus.DELETED;
        }
        throw new PlatformManagerException("SPMCFGE0199", new String[]
        { configurationInstance.getId() }, CommonLDAPConfigurationManager.this);

    }


    // Removes this alias's LDAP module from each login context and makes the internal module
    // required again when no LDAP module remains.
    private void removeLDAPLoginModule(RuntimeComponentEx runtimeComponent, String alias) throws PlatformManagerException, IOException
    {
        File jaasConfigFile = resolve(jaasConfigFileName, runtimeComponent);
        try
        {
            LinkedHashSet<SAGLoginContextEntry> jaasEntries = JaasConfigUtil.getSAGLoginContextEntrys(jaasConfigFile);
            boolean changesMade = false;
            for (SAGLoginContextEntry entry: jaasEntries)
            {
               List<SAGLoginModuleEntry> modules = entry.getModules();
               int moduleEntryPos = findLoginModuleEntry(SIN_LDAP_LOGIN_MODULE_NAME, modules, alias);
               if (moduleEntryPos >= 0 )
               {
                   entry.removeModule(moduleEntryPos);
                   // if a matching Internal Login Module is found and no LDAP module is left, set its control flag back to required
                   int internalLoginModulePos = findLoginModuleEntry(INTERNAL_LOGIN_MODULE, modules, null);
                   // Passing null as the alias makes this search match the LDAP module whatever
                   // its alias option.
                   if (internalLoginModulePos >= 0 && findLoginModuleEntry(SIN_LDAP_LOGIN_MODULE_NAME, modules, null) < 0)
                   {
                       entry.getModule(internalLoginModulePos).setControlFlag("required");
                   }
                   changesMade = true;
               }
            }
            // The JAAS file is rewritten only when a module was removed.
            if (changesMade)
            {
                JaasConfigUtil.storeSAGLoginContextEntries(jaasEntries,jaasConfigFile.getAbsolutePath());
            }
        }
        catch (Exception ex)
        {
            throw new PlatformManagerException("SPMCFGE0201", ex, CommonLDAPConfigurationManager.this);
        }        
    }
    
    // Throws an unchecked RuntimeException while no service is bound; it is called only where a
    // password is encrypted.
    private JmxConnectorFactoryService getJMXConnectorService() 
    {
        JmxConnectorFactoryService service = jmxConnectorService.get();
        if(service == null)
        {
            throw new RuntimeException("JmxConnectorFactoryService not set.");
        }
        return service;
    }
    
    // A dynamic reference lets the service be swapped without deactivating this component;
    // unbinding goes through the named method.
    @Reference(policy = ReferencePolicy.DYNAMIC, unbind = "unsetJMXConnectorService")
    public void setJMXConnectorService(JmxConnectorFactoryService service) 
    {
        jmxConnectorService.set(service);
    }
    
    public void unsetJMXConnectorService(JmxConnectorFactoryService service) 
    {
        // The reference is cleared only if it still holds this service, so a late unbind does not
        // wipe a replacement that was already bound.
        jmxConnectorService.compareAndSet(service, null);
    }
}
