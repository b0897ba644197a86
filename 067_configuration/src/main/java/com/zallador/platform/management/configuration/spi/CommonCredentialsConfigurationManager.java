/*
 * Manages named credential aliases for a runtime component, storing each user-defined alias as its
 * own properties file in a folder resolved by the base class, while three built-in aliases exist
 * only in memory. Writes (create, update) convert a CommonCredentials object to properties through
 * CREDENTIALS_JAXB_TO_PROPS, decrypt the secure fields with the caller's security context and
 * store the file. Loads go the other way: they read the file, convert it back through
 * CREDENTIALS_PROPS_TO_JAXB and return a copy whose secret fields are re-encrypted for the caller,
 * or null when no context is given. Configuration instance ids have the form "<typeId>-<alias>",
 * and findAlias reverses this to find the file. activate must set the base class's configFileName
 * from the "configuration" property before folder resolution is used.
 */
package com.zallador.platform.management.configuration.spi;

import com.zallador.platform.management.common.configuration.ConfigurationInstance;
import com.zallador.platform.management.common.configuration.ConfigurationSecurityContext;
import com.zallador.platform.management.common.configuration.ConfigurationStatus;
import com.zallador.platform.management.common.configuration.ConfigurationType;
import com.zallador.platform.management.common.exceptions.PlatformManagerException;
import com.zallador.platform.management.common.l10n.Resources;
import com.zallador.platform.management.configuration.common.types.ConfigurationTypesFactory;
import com.zallador.platform.management.configuration.common.types.commoncredentials.CommonCredentials;
import com.zallador.platform.management.configuration.tools.SecureTokenHelper;
import com.zallador.platform.management.core.jmx.JmxConnectorFactoryService;
import com.zallador.platform.management.inventory.spi.RuntimeComponentEx;
import com.zallador.platform.management.util.jaxb.PropertiesToJAXBTools;
import com.zallador.platform.management.util.validators.AliasValidator;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicReference;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.osgi.framework.BundleContext;
import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.ConfigurationPolicy;
import org.osgi.service.component.annotations.Reference;
import org.osgi.service.component.annotations.ReferencePolicy;

/**
 * Implementation of {@link ConfigurationManager} for managing common credentials entities within Platform Manager.
 * Instances of this class can create, edit, delete and load common credentials aliases. Each alias is handled as a
 * {@code CommonCredentials} entity.
 * <p>
 * All common credentials aliases are stored in the configuration folder of a Platform's runtime. Details are specified
 * by the {@link BaseCommonConfigurationManager}.
 * <p>
 * This class does not have any notion of different versions of aliases. Each alias entity is modifiable directly.
 * <p>
 * The built-in aliases NONE, TRUSTED and DEFAULT_ADMINISTRATOR are always available and cannot be created or deleted.
 * <p>
 * Besides name, description, authentication type, authentication method, username and password, an alias may carry
 * private key properties (source, path, key and key password) and known hosts, used for SSH authentication.
 */
@Component(service = { ConfigurationManager.class, SecureConfigurationManager.class }, configurationPolicy = ConfigurationPolicy.REQUIRE)
public class CommonCredentialsConfigurationManager extends BaseCommonConfigurationManager implements
    SecureConfigurationManager {

  // Prefix shared by every alias file; getCustomConfigurationInstances selects folder entries with
  // startsWith on this value.
  private static final String FILE_NAME_TEMPLATE = "com.zallador.security.authentication.credentials.pid-";

  // Full file name for an alias, e.g. alias "db1" gives
  // "com.zallador.security.authentication.credentials.pid-db1.properties".
  public static final String FILE_NAME_FORMAT = FILE_NAME_TEMPLATE + "%s.properties";
  // Regex form of FILE_NAME_TEMPLATE with the dots escaped, kept as capturing group 1 so
  // findAliasInFileName can take the alias from group 2.
  private static final String FILE_NAME_START_PATTERN =
      "(com\\.zallador\\.security\\.authentication\\.credentials\\.pid-)";
  private static final String FILE_NAME_END_PATTERN = "(\\.properties)";

  // Authentication type and method values; the built-in aliases are created with these, and BASIC
  // decides when the PASSWORD method is implied.
  private static final String COMMON_CREDENTIALS_AUTHENTICATION_TYPE_NONE = "NONE";
  private static final String COMMON_CREDENTIALS_AUTHENTICATION_TYPE_BASIC = "BASIC";
  private static final String COMMON_CREDENTIALS_AUTHENTICATION_TYPE_SSH = "SSH";
  private static final String COMMON_CREDENTIALS_AUTHENTICATION_TYPE_TRUSTED = "TRUSTED";
  private static final String COMMON_CREDENTIALS_AUTHENTICATION_TYPE_DELEGATED = "DELEGATED";
  private static final String COMMON_CREDENTIALS_AUTHENTICATION_METHOD_PASSWORD = "PASSWORD";

  private static final String COMMON_CREDENTIALS_NONE_ALIAS = "NONE";
  private static final String COMMON_CREDENTIALS_NONE_DESCRIPTION = "No authentication";

  // Built-in aliases are never written to disk: loadConfiguration returns them without reading a
  // file, and create and delete refuse their names.
  private static final CommonCredentials COMMON_CREDENTIALS_NONE = createCommonCredentials(
      COMMON_CREDENTIALS_NONE_ALIAS, COMMON_CREDENTIALS_NONE_DESCRIPTION,
      COMMON_CREDENTIALS_AUTHENTICATION_TYPE_NONE, null, null, null, null, null, null, null, null);

  private static final String COMMON_CREDENTIALS_TRUSTED_ALIAS = "TRUSTED";
  private static final String COMMON_CREDENTIALS_TRUSTED_DESCRIPTION =
      "Trusted authentication with a SAG DBP runtime";

  private static final CommonCredentials COMMON_CREDENTIALS_TRUSTED = createCommonCredentials(
      COMMON_CREDENTIALS_TRUSTED_ALIAS, COMMON_CREDENTIALS_TRUSTED_DESCRIPTION,
      COMMON_CREDENTIALS_AUTHENTICATION_TYPE_TRUSTED, null, null, null, null, null, null, null, null);

  private static final String COMMON_CREDENTIALS_DEFAULT_ADMINISTRATOR_ALIAS = "DEFAULT_ADMINISTRATOR";
  private static final String COMMON_CREDENTIALS_DEFAULT_ADMINISTRATOR_DESCRIPTION =
      "Default Administrator password";

  private static final String COMMON_CREDENTIALS_DEFAULT_ADMINISTRATOR_USER_NAME = "Administrator";
  private static final String COMMON_CREDENTIALS_DEFAULT_ADMINISTRATOR_PASSWORD = "manage";

  // BASIC with an explicit PASSWORD method; the default-method rule in createCommonCredentials
  // would give the same result if the method were null.
  private static final CommonCredentials COMMON_CREDENTIALS_DEFAULT_ADMINISTRATOR = createCommonCredentials(
      COMMON_CREDENTIALS_DEFAULT_ADMINISTRATOR_ALIAS,
      COMMON_CREDENTIALS_DEFAULT_ADMINISTRATOR_DESCRIPTION,
      COMMON_CREDENTIALS_AUTHENTICATION_TYPE_BASIC, COMMON_CREDENTIALS_AUTHENTICATION_METHOD_PASSWORD,
      COMMON_CREDENTIALS_DEFAULT_ADMINISTRATOR_USER_NAME,
      COMMON_CREDENTIALS_DEFAULT_ADMINISTRATOR_PASSWORD, null, null, null, null, null);

  // Order here is the order in which the built-ins head the list returned by
  // getConfigurationInstances; membership is always tested by alias equality.
  private static final List<CommonCredentials> COMMON_CREDENTIALS_DEFAULT_VALUES = new ArrayList<CommonCredentials>(
      Arrays.asList(CommonCredentialsConfigurationManager.COMMON_CREDENTIALS_NONE,
          CommonCredentialsConfigurationManager.COMMON_CREDENTIALS_TRUSTED,
          CommonCredentialsConfigurationManager.COMMON_CREDENTIALS_DEFAULT_ADMINISTRATOR));

  // Marks property keys whose values are secrets; decryptPasswords handles exactly the three keys
  // built from it before a file is written.
  public static final String SECURE_TOKEN_PREFIX = "@secure.";
  private static final String SECURE_PASSWORD = SECURE_TOKEN_PREFIX + "password";
  private static final String SECURE_PRIVATE_KEY_PASSWORD = SECURE_TOKEN_PREFIX + "privatekeypassword";
  private static final String SECURE_PRIVATE_KEY = SECURE_TOKEN_PREFIX + "privatekey";

  // Maps property keys in an alias file to CommonCredentials JAXB property names for loading.
  // "alias" is not mapped, so it is written separately on create and taken from the instance id on
  // load.
  private static final Map<String, String> CREDENTIALS_PROPS_TO_JAXB =
      new HashMap<String, String>();
  static {
    CREDENTIALS_PROPS_TO_JAXB.put("description", "Description");
    CREDENTIALS_PROPS_TO_JAXB.put("authenticationtype", "AuthenticationType");
    CREDENTIALS_PROPS_TO_JAXB.put("authenticationmethod", "AuthenticationMethod");
    CREDENTIALS_PROPS_TO_JAXB.put("username", "UserName");
    CREDENTIALS_PROPS_TO_JAXB.put(SECURE_PASSWORD, "Password");
    CREDENTIALS_PROPS_TO_JAXB.put("privatekeypath", "PrivateKeyPath");
    CREDENTIALS_PROPS_TO_JAXB.put("privatekeysource", "PrivateKeySource");
    CREDENTIALS_PROPS_TO_JAXB.put(SECURE_PRIVATE_KEY, "PrivateKey");
    CREDENTIALS_PROPS_TO_JAXB.put(SECURE_PRIVATE_KEY_PASSWORD, "PrivateKeyPassword");
    CREDENTIALS_PROPS_TO_JAXB.put("knownhosts", "KnownHosts");
  }

  // Inverse of CREDENTIALS_PROPS_TO_JAXB, used when writing; all ten values of the forward map are
  // distinct, so inverting it loses no entry. This block runs after the forward map is filled
  // because it is declared later.
  private static final Map<String, String> CREDENTIALS_JAXB_TO_PROPS =
      new HashMap<String, String>();
  static {
    for (Map.Entry<String, String> entry : CREDENTIALS_PROPS_TO_JAXB.entrySet()) {
      CREDENTIALS_JAXB_TO_PROPS.put(entry.getValue(), entry.getKey());
    }
  }

  // Always returns a new object. createResultCredentials relies on this to hand out a copy with
  // replaced secrets without changing the object it read.
  private static CommonCredentials createCommonCredentials(String alias, String description,
      String authenticationType, String authenticationMethod, String userName, String password,
      String privateKeySource, String privateKeyPath, String privateKey,
      String privateKeyPassword, String knownHosts) {
    CommonCredentials commonCredentials = new CommonCredentials();
    commonCredentials.setAlias(alias);
    commonCredentials.setDescription(description);
    commonCredentials.setAuthenticationType(authenticationType);
    commonCredentials.setAuthenticationMethod(authenticationMethod);
    // implicit set of default authentication method 'PASSWORD'
    if (shouldSetDefaultAuthMethod(authenticationType, authenticationMethod)) {
      commonCredentials.setAuthenticationMethod(COMMON_CREDENTIALS_AUTHENTICATION_METHOD_PASSWORD);
    }
    commonCredentials.setUserName(userName);
    commonCredentials.setPassword(password);
    commonCredentials.setPrivateKeyPath(privateKeyPath);
    commonCredentials.setPrivateKeySource(privateKeySource);
    commonCredentials.setPrivateKey(privateKey);
    commonCredentials.setPrivateKeyPassword(privateKeyPassword);
    commonCredentials.setKnownHosts(knownHosts);
    return commonCredentials;
  }

  /* BASIC credentials without an authentication method default to password authentication */
  private static boolean shouldSetDefaultAuthMethod(String authenticationType,
      String authenticationMethod) {
    // Comparing from the constant keeps a null authenticationType from throwing; it simply yields
    // false.
    return COMMON_CREDENTIALS_AUTHENTICATION_TYPE_BASIC.equals(authenticationType)
        && null == authenticationMethod;
  }

  // Builds each built-in's instance through createConfigurationInstance, so it also gets a file
  // URL even though no such file is created.
  private List<ConfigurationInstance> getDefaultConfigurationInstances(
      RuntimeComponentEx runtimeComponent) throws MalformedURLException, PlatformManagerException,
      IOException {

    List<ConfigurationInstance> configurationInstances = new ArrayList<ConfigurationInstance>();

    for (CommonCredentials commonCredentials : COMMON_CREDENTIALS_DEFAULT_VALUES) {
      configurationInstances.add(createConfigurationInstance(runtimeComponent,
          commonCredentials.getAlias()));
    }

    return configurationInstances;
  }

  @Override
  public ConfigurationType getConfigurationType() {
    return ConfigurationTypesFactory.createCommonCredentials();
  }

  // The "configuration" property may arrive as a multi-valued String[] or as a single value; only
  // the first array element is used, and any other object goes through String.valueOf.
  private void activateConfiguration(Map<String, Object> properties) throws PlatformManagerException {
      Object customConfig = properties.get("configuration");
      if (null == customConfig) {
        throw new PlatformManagerException("SPMCFGE0193",
                CommonCredentialsConfigurationManager.class);
      }
      if (customConfig instanceof String[] && ((String[])customConfig).length > 0) {
          super.configFileName = ((String[])customConfig)[0];
      } else {
          super.configFileName = String.valueOf(customConfig);
      }    
  }

  // Delegates to the base class's resolveConfigFile; every alias file lives directly inside the
  // returned folder.
  private File getConfigurationFolder(RuntimeComponentEx runtimeComponent)
      throws PlatformManagerException, IOException {

    return resolveConfigFile(runtimeComponent);
  }

  // Does not check that the file exists; callers decide whether a missing file is an error.
  private File getConfigurationFile(RuntimeComponentEx runtimeComponent, String alias)
      throws PlatformManagerException, IOException {

    File configurationFolderFromRuntimeComponent =
        getConfigurationFolder(runtimeComponent);

    String fileName = String.format(FILE_NAME_FORMAT, alias);
    // Rejects '/', '\\' and the platform separator whatever the platform, so an alias such as
    // "a/b" raises SPMCFGE0214 instead of pointing outside the folder.
    if (fileName.indexOf('/') >= 0 || fileName.indexOf('\\') >= 0
        || fileName.indexOf(File.separatorChar) >= 0) {
      throw new PlatformManagerException("SPMCFGE0214", this);
    }
    return new File(configurationFolderFromRuntimeComponent, fileName);
  }

  // The URL becomes the location of the configuration instance built in
  // createConfigurationInstance.
  private URL getConfigurationUrl(RuntimeComponentEx runtimeComponent, String alias)
      throws MalformedURLException, PlatformManagerException, IOException {
    return getConfigurationFile(runtimeComponent, alias).toURI().toURL();
  }

  // replaceAll treats "<typeId>-" as a regex and removes every occurrence, e.g. id "T-db1" with
  // type id "T" gives "db1".
  private String findAlias(ConfigurationInstance configurationInstance) {
    return configurationInstance.getId().replaceAll(
        configurationInstance.getConfigurationTypeId() + "-", "");
  }

  private String findAliasInFileName(String fileName) {
    // Group 1 is the prefix, group 2 the alias, group 3 the suffix. E.g.
    // "com.zallador.security.authentication.credentials.pid-db1.properties" gives "db1". The
    // greedy ".+" means "pid-a.properties.properties" gives "a.properties".
    Pattern pattern = Pattern.compile(FILE_NAME_START_PATTERN + "(.+)" + FILE_NAME_END_PATTERN);
    Matcher matcher = pattern.matcher(fileName);

    // The pattern always has three groups, so the outcome depends on find(); a name without
    // ".properties" after the prefix, such as "...pid-x.bak", gives null.
    if (matcher.find() && matcher.groupCount() >= 2) {
      return matcher.group(2);
    }

    return null;
  }

  @Override
  public Object loadConfiguration(RuntimeComponentEx runtimeComponent,
      ConfigurationInstance configurationInstance, ConfigurationStatus status,
      ConfigurationSecurityContext securityContext) throws IOException, PlatformManagerException {

    // Precondition: the id must contain "<typeId>-", or no alias can be derived; otherwise
    // SPMCFGE0197.
    if (!configurationInstance.getId().contains(
        configurationInstance.getConfigurationTypeId() + "-")) {
      throw new PlatformManagerException("SPMCFGE0197", this);
    }

    String alias = findAlias(configurationInstance);

    // Built-ins are checked before the disk, so a file named for a built-in alias is never read
    // here; false makes their secrets go straight through securityContext.encrypt.
    for (CommonCredentials commonCredentials : COMMON_CREDENTIALS_DEFAULT_VALUES) {
      if (commonCredentials.getAlias().equals(alias)) {
        return createResultCredentials(runtimeComponent, commonCredentials, securityContext, false);
      }
    }

    // A user alias without a file is reported as SPMCFGE0205.
    File configurationFile = getConfigurationFile(runtimeComponent, alias);
    if (!configurationFile.exists()) {
      throw new PlatformManagerException("SPMCFGE0205", this);
    }

    Properties commonCredentialsProperties = new Properties();
    // Properties.load(InputStream) reads the file as ISO-8859-1; try-with-resources closes the
    // stream even when loading fails.
    try (final InputStream inputStream = new FileInputStream(configurationFile)) {
      commonCredentialsProperties.load(inputStream);
    }

    // Any conversion failure, checked or not, is wrapped in PlatformManagerException.
    try {
      CommonCredentials commonCredentials =
          PropertiesToJAXBTools.convertProperties(commonCredentialsProperties,
              CREDENTIALS_PROPS_TO_JAXB, CommonCredentials.class);
      // The alias is not among the mapped keys, so it is restored from the instance id.
      commonCredentials.setAlias(alias);
      // true routes the secrets through SecureTokenHelper, which needs the JMX connector service;
      // when none is bound, getJMXConnectorService throws a RuntimeException.
      return createResultCredentials(runtimeComponent, commonCredentials, securityContext, true);
    } catch (final Exception exception) {
      throw new PlatformManagerException(exception);
    }
  }

  // Copies every non-secret field unchanged and replaces password, private key and private key
  // password with the output of encrypt. With a null security context all three come back null, so
  // such callers never receive secret values.
  private Object createResultCredentials(RuntimeComponentEx runtimeComponent,
      CommonCredentials commonCredentials, ConfigurationSecurityContext securityContext,
      boolean decryptFromSecureToken) throws IOException, PlatformManagerException {
    String password =
        encrypt(commonCredentials.getPassword(), runtimeComponent, securityContext, decryptFromSecureToken);
    String privateKeyPassword =
        encrypt(commonCredentials.getPrivateKeyPassword(), runtimeComponent,
            securityContext, decryptFromSecureToken);
    String privateKey =
        encrypt(commonCredentials.getPrivateKey(), runtimeComponent, securityContext, decryptFromSecureToken);
    return createCommonCredentials(commonCredentials.getAlias(),
        commonCredentials.getDescription(), commonCredentials.getAuthenticationType(),
        commonCredentials.getAuthenticationMethod(), commonCredentials.getUserName(), password,
        commonCredentials.getPrivateKeySource(), commonCredentials.getPrivateKeyPath(),
        privateKey, privateKeyPassword, commonCredentials.getKnownHosts());
  }

  // Returns null when either the value or the context is null. File-backed values go through
  // SecureTokenHelper with the JMX service, and built-in values are encrypted by the context
  // alone.
  private String encrypt(String password, RuntimeComponentEx runtimeComponent,
      ConfigurationSecurityContext securityContext, boolean decryptFromSecureToken) throws IOException, PlatformManagerException {
    if (password != null && securityContext != null) {
      if (decryptFromSecureToken) {
        return SecureTokenHelper.encryptSecureHandlePassword(getJMXConnectorService(),
            runtimeComponent, password, securityContext);
      } else {
        return securityContext.encrypt(password);
      }
    }
    return null;
  }

  // With a null context, the returned credentials always have null secret fields.
  @Override
  public Object loadConfiguration(RuntimeComponentEx runtimeComponent,
      ConfigurationInstance configurationInstance, ConfigurationStatus status)
      throws IOException, PlatformManagerException {
    return loadConfiguration(runtimeComponent, configurationInstance, status, null);
  }

  @Override
  public ConfigurationStatus updateConfiguration(RuntimeComponentEx runtimeComponent,
      ConfigurationInstance configurationInstance, Object configurationObject,
      ConfigurationSecurityContext securityContext) throws IOException, PlatformManagerException {
    // The alias comes from the object, not from configurationInstance; an object of another type
    // raises ClassCastException.
    CommonCredentials commonCredentials = (CommonCredentials) configurationObject;

    File configurationFile =
        getConfigurationFile(runtimeComponent, commonCredentials.getAlias());

    // Update only replaces an existing file. Built-ins have no file, so they fail here with
    // SPMCFGE0205 before createConfiguration could refuse them.
    if (!configurationFile.exists()) {
      throw new PlatformManagerException("SPMCFGE0205", this);
    }

    // Reuses the create path, which validates the alias again and overwrites the file because it
    // does no existence check.
    createConfiguration(runtimeComponent, configurationObject, securityContext);

    // Signals that the change is picked up by a later reload rather than at once.
    return ConfigurationStatus.PENDING_SCHEDULED_RELOAD;
  }

  @Override
  public ConfigurationStatus updateConfiguration(RuntimeComponentEx runtimeComponent,
      ConfigurationInstance configurationInstance, Object configurationObject) throws IOException,
      PlatformManagerException {
    return updateConfiguration(runtimeComponent, configurationInstance, configurationObject, null);
  }

  @Override
  public ConfigurationInstance createConfiguration(RuntimeComponentEx runtimeComponent,
      Object configurationObject, ConfigurationSecurityContext securityContext) throws IOException,
      PlatformManagerException {
    CommonCredentials commonCredentials = (CommonCredentials) configurationObject;

    String alias = commonCredentials.getAlias();

    // Runs before the separator check in getConfigurationFile; both failures report SPMCFGE0214.
    if (!AliasValidator.isValid(alias)) {
      throw new PlatformManagerException("SPMCFGE0214", this);
    }

    // Built-in names are reserved; creating one raises SPMCFGE0206.
    for (CommonCredentials defaultCredentials : COMMON_CREDENTIALS_DEFAULT_VALUES) {
      if (defaultCredentials.getAlias().equals(alias)) {
        throw new PlatformManagerException("SPMCFGE0206", this);
      }
    }

    // No existence check here, so creating an alias that already has a file overwrites it;
    // updateConfiguration depends on this.
    File configurationFile = getConfigurationFile(runtimeComponent, alias);

    Properties commonCredentialsProperties = null;
    try {
      commonCredentialsProperties =
          PropertiesToJAXBTools.convertJAXB(commonCredentials, CREDENTIALS_JAXB_TO_PROPS,
              CommonCredentials.class);
    } catch (final Exception exception) {
      throw new PlatformManagerException(exception);
    }

    // Stored under the plain key "alias", which neither mapping contains.
    commonCredentialsProperties.setProperty("alias", commonCredentials.getAlias());

    // Secure fields arrive encrypted by the caller's context and are replaced by
    // securityContext.decrypt output before storing; with a null context they are stored as given.
    decryptPasswords(commonCredentialsProperties, securityContext);

    // FileOutputStream truncates an existing file, and Properties.store writes a date comment line
    // before the entries.
    try (final OutputStream outputStream = new FileOutputStream(configurationFile)) {
      commonCredentialsProperties.store(outputStream, null);
    }

    return createConfigurationInstance(runtimeComponent, alias);
  }

  // Handles the three secure keys independently; a key missing from the properties is left absent.
  private void decryptPasswords(Properties commonCredentialsProperties, ConfigurationSecurityContext securityContext) throws PlatformManagerException {
    processDecrypt(commonCredentialsProperties.getProperty(SECURE_PASSWORD), securityContext,
            commonCredentialsProperties, SECURE_PASSWORD);
    processDecrypt(commonCredentialsProperties.getProperty(SECURE_PRIVATE_KEY_PASSWORD), securityContext,
            commonCredentialsProperties, SECURE_PRIVATE_KEY_PASSWORD);
    processDecrypt(commonCredentialsProperties.getProperty(SECURE_PRIVATE_KEY), securityContext,
            commonCredentialsProperties, SECURE_PRIVATE_KEY);
  }

  // The value is read again from the properties by propertyKey, and the property is rewritten only
  // when both the value and the context are non-null.
  private void processDecrypt(String encryptedPassword, ConfigurationSecurityContext securityContext, Properties commonCredentialsProperties, String propertyKey) throws PlatformManagerException {
    encryptedPassword = commonCredentialsProperties.getProperty(propertyKey);
    if (encryptedPassword != null && securityContext != null) {
      encryptedPassword = securityContext.decrypt(encryptedPassword);
      commonCredentialsProperties.setProperty(propertyKey, encryptedPassword);
    }
  }

  @Override
  public ConfigurationInstance createConfiguration(RuntimeComponentEx runtimeComponent,
      Object configurationObject) throws IOException, PlatformManagerException {
    return createConfiguration(runtimeComponent, configurationObject, null);
  }

  @Override
  public ConfigurationStatus deleteConfiguration(RuntimeComponentEx runtimeComponent,
      ConfigurationInstance configurationInstance) throws IOException, PlatformManagerException {
    // Deletion needs only the alias from the id; built-ins are refused with SPMCFGE0206 before any
    // file is touched.
    String alias = findAlias(configurationInstance);

    for (CommonCredentials defaultCredentials : COMMON_CREDENTIALS_DEFAULT_VALUES) {
      if (defaultCredentials.getAlias().equals(alias)) {
        throw new PlatformManagerException("SPMCFGE0206", this);
      }
    }

    File configurationFile = getConfigurationFile(runtimeComponent, alias);

    // File.delete returns false both for a missing file and for a failed deletion; both cases
    // raise SPMCFGE0199 with the instance id.
    if (configurationFile.delete()) {
      return ConfigurationStatus.DELETED;
    }

    throw new PlatformManagerException("SPMCFGE0199",
        new String[] {configurationInstance.getId()}, this);
  }

  @Override
  public Collection<ConfigurationInstance> getConfigurationInstances(
      RuntimeComponentEx runtimeComponent) throws IOException, PlatformManagerException {
    // Built-ins always come first, followed by one instance per alias file found on disk.
    List<ConfigurationInstance> configurationInstances = new ArrayList<ConfigurationInstance>();
    configurationInstances.addAll(getDefaultConfigurationInstances(runtimeComponent));
    configurationInstances.addAll(getCustomConfigurationInstances(runtimeComponent));

    return configurationInstances;
  }

  private List<ConfigurationInstance> getCustomConfigurationInstances(
      RuntimeComponentEx runtimeComponent) throws MalformedURLException, PlatformManagerException,
      IOException {
    List<ConfigurationInstance> configurationInstances = new ArrayList<ConfigurationInstance>();

    File configurationFolder = getConfigurationFolder(runtimeComponent);

    // Filters on the prefix only; the ".properties" suffix is checked by the regex in
    // findAliasInFileName.
    File[] configurationFiles = configurationFolder.listFiles(new FilenameFilter() {
      @Override
      public boolean accept(File dir, String name) {
        return name.startsWith(FILE_NAME_TEMPLATE);
      }
    });

    // File.listFiles returns null when the folder is not a directory or cannot be read, which
    // yields an empty list here instead of an error.
    if (configurationFiles == null) {
      return configurationInstances;
    }

    for (File configurationFile : configurationFiles) {
      String alias = findAliasInFileName(configurationFile.getName());

      // Names that match the prefix but not the full pattern give a null alias and are skipped.
      if (alias == null || alias.isEmpty()) {
        continue;
      }

      configurationInstances.add(createConfigurationInstance(runtimeComponent, alias));
    }

    return configurationInstances;
  }

  // Builds the id "<typeId>-<alias>", which findAlias reverses, and the display name "<alias>
  // <type display name>"; the description is a localized message built from the runtime id and the
  // type id.
  private ConfigurationInstance createConfigurationInstance(RuntimeComponentEx runtimeComponent,
      String alias) throws MalformedURLException, PlatformManagerException, IOException {
    URL configurationUrl = getConfigurationUrl(runtimeComponent, alias);
    String description =
        Resources.getMessage("SPMCFGI0064", new Object[] {runtimeComponent.getId(),
            this.getConfigurationType().getId()}, ConfigurationFactory.class);

    final String newConfigurationInstanceId =
        String.format("%s-%s", getConfigurationType().getId(), alias);
    final String displayName = String.format("%s %s", alias, getConfigurationType().getDisplayName());

    return ConfigurationFactory.createConfigurationInstance(newConfigurationInstanceId,
        runtimeComponent.getId(), getConfigurationType().getId(), displayName, description, configurationUrl);
  }

  // Held in an AtomicReference because the DYNAMIC reference can be bound and unbound on other
  // threads while methods run.
  private AtomicReference<JmxConnectorFactoryService> jmxConnectorService = new AtomicReference<JmxConnectorFactoryService>();

  // Only loads of file-backed aliases with a non-null security context reach this call.
  private JmxConnectorFactoryService getJMXConnectorService() {
    JmxConnectorFactoryService service = jmxConnectorService.get();
    // Throws when no service is bound, e.g. after unsetJMXConnectorService.
    if (service == null) {
      throw new RuntimeException("JmxConnectorFactoryService not set.");
    }

    return service;
  }

  // DYNAMIC policy lets the service be replaced without reactivating this component.
  @Reference(policy = ReferencePolicy.DYNAMIC, unbind = "unsetJMXConnectorService")
  public void setJMXConnectorService(JmxConnectorFactoryService service) {
    jmxConnectorService.set(service);
  }

  public void unsetJMXConnectorService(JmxConnectorFactoryService service) {
    // compareAndSet clears the field only if the unbound service is still the current one, so an
    // unbind that arrives after a newer bind does not remove the replacement.
    jmxConnectorService.compareAndSet(service, null);
  }


  /**
   * This method activates the configuration manager. A custom configuration must be provided in the properties
   * with key : {@code configuration}. If no custom configuration is provided, a
   * {@link PlatformManagerException} is thrown.
   * 
   * @param bundleContext - The bundle context of the bundle, which is registering the configuration manager.
   * 
   * @param properties The properties used to activate this instance.
   * @throws PlatformManagerException if no custom configuration is provided.
   */
  @Activate
  public void activate(BundleContext bundleContext, Map<String, Object> properties)
          throws PlatformManagerException {
      // With ConfigurationPolicy.REQUIRE, Declarative Services activates the component only once a
      // configuration exists, and this sets configFileName in the base class for later folder
      // resolution.
      activateConfiguration(properties);
  }


}
