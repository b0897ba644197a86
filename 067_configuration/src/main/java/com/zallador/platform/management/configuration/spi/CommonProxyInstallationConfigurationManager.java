/*
 * Keeps proxy-installation configurations as one properties file per installation, located by
 * passing the installation name to getConfigurationFile. Loading reads that file, maps its keys to
 * a CommonProxyInstallation through the property-to-JAXB name table and takes the installation
 * name from the instance id. Creating maps the object back through the reverse table and writes
 * the file. Updating requires the file to exist and then rewrites it through create. Every path
 * checks the name with checkInstallationName before it resolves a file.
 */
package com.zallador.platform.management.configuration.spi;

import com.zallador.platform.management.common.configuration.ConfigurationInstance;
import com.zallador.platform.management.common.configuration.ConfigurationSecurityContext;
import com.zallador.platform.management.common.configuration.ConfigurationStatus;
import com.zallador.platform.management.common.exceptions.PlatformManagerException;
import com.zallador.platform.management.configuration.common.types.commonproxyinstallation.CommonProxyInstallation;
import com.zallador.platform.management.configuration.impl.BaseProxyInstallationConfigurationManager;
import com.zallador.platform.management.inventory.spi.RuntimeComponentEx;
import com.zallador.platform.management.util.jaxb.PropertiesToJAXBTools;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.ConfigurationPolicy;

@Component(service = ConfigurationManager.class, configurationPolicy = ConfigurationPolicy.REQUIRE)
public class CommonProxyInstallationConfigurationManager extends BaseProxyInstallationConfigurationManager {
  
  /**
   * Property key to JAXB element name; read by convertProperties through the getter below.
   */
  private static final Map<String, String> PROXY_INSTALLATION_PROPS_TO_JAXB = new HashMap<>();
  /**
   * JAXB element name to property key, filled only by inverting the forward map in the static
   * block, so the two stay mirror images.
   */
  private static final Map<String, String> PROXY_INSTALLATION_JAXB_TO_PROPS = new HashMap<>();
  
  static {
    PROXY_INSTALLATION_PROPS_TO_JAXB.put("installationName", "InstallationName");
    PROXY_INSTALLATION_PROPS_TO_JAXB.put("installationType", "InstallationType");

    for (Map.Entry<String, String> entry : PROXY_INSTALLATION_PROPS_TO_JAXB.entrySet())
      PROXY_INSTALLATION_JAXB_TO_PROPS.put(entry.getValue(), entry.getKey());
  }

  /**
   * Both conversions go through these overridable getters, so a subclass that returns other tables
   * changes loading and saving together.
   */
  protected Map<String, String> getProxyInstallationPropsToJaxb() {
    return PROXY_INSTALLATION_PROPS_TO_JAXB;
  }

  protected Map<String, String> getProxyInstallationJaxbToProps() {
    return PROXY_INSTALLATION_JAXB_TO_PROPS;
  }

  protected CommonProxyInstallation convertProperties(Properties commonProxyInstallationProperties) throws Exception {
    return PropertiesToJAXBTools.convertProperties(commonProxyInstallationProperties, getProxyInstallationPropsToJaxb(), CommonProxyInstallation.class);
  }
  
  protected Properties convertJAXB(CommonProxyInstallation commonProxyInstallation) throws Exception {
    return PropertiesToJAXBTools.convertJAXB(commonProxyInstallation, getProxyInstallationJaxbToProps(), CommonProxyInstallation.class);
  }

  /**
   * A null name passes unchecked. Any name containing "/" or "\" fails with SPMCFGE0212, with the
   * name and the offending text as arguments; for example, "a/b" gives ["a/b", "/"]. The exact
   * names "." and ".." also fail, with the name repeated as both arguments. The name is later
   * handed to getConfigurationFile, which is why directory-like names are refused.
   */
  private static void checkInstallationName(String installationName) throws PlatformManagerException {
    if (installationName == null)
      return;
    for (String invalid : new String[]{"/", "\\"}) {
      if (installationName.contains(invalid))
        throw new PlatformManagerException("SPMCFGE0212", new String[]{installationName, invalid}, CommonProxyInstallationConfigurationManager.class);
    }
    if (installationName.equals(".") || installationName.equals(".."))
      throw new PlatformManagerException("SPMCFGE0212", new String[]{installationName, installationName}, CommonProxyInstallationConfigurationManager.class);
  }
  
  /**
   * Load a configuration for a given configuration Id.
   * 
   * See BaseConfigurationManager.loadConfiguration(...). This ConfigurationManager is like COMMON-CUSTOM instances, the ConfigurationInstanceId itself contains the installationName(configurationName)
   * to retrieve the CommonProxyInstallation configuration itself. The ConfigurationInstanceId is of the format:
   * 
   * {componendId}/COMMON-PROXY-INSTALLATION-{installationName}
   * 
   * @throws IOException
   * @throws PlatformManagerException
   */
  
  @Override
  public Object loadConfiguration(RuntimeComponentEx runtimeComponent, ConfigurationInstance configurationInstance, ConfigurationStatus status) 
      throws IOException, PlatformManagerException {
    // Delegates with a null security context; the four-argument form does not use the context.
    return loadConfiguration(runtimeComponent, configurationInstance, status, null);
  }

  /**
   * The instance id must contain the configuration type id followed by "-", or SPMCFGE0197 is
   * thrown before any file is touched. The installation name is then read from the id rather than
   * from the file.
   */
  @Override
  public Object loadConfiguration(RuntimeComponentEx runtimeComponent, ConfigurationInstance configurationInstance, ConfigurationStatus status, 
      ConfigurationSecurityContext securityContext) throws IOException, PlatformManagerException {
    //Example value of CommonProxyInstallation instanceId is: "COMMON-PROXY-INSTALLATION-ProxyInstallWithId1"
    if(!configurationInstance.getId().contains(configurationInstance.getConfigurationTypeId() + "-"))
      throw new PlatformManagerException("SPMCFGE0197", this);
    String installationName = findInstallationName(configurationInstance);
    checkInstallationName(installationName);
    // A missing file is reported as SPMCFGE0205, not as an empty configuration.
    File configurationFile = getConfigurationFile(runtimeComponent, installationName);
    if (!configurationFile.exists())
      throw new PlatformManagerException("SPMCFGE0205", this);
    Properties commonProxyInstallationProperties = new Properties();
    // An IOException from reading escapes unwrapped, while conversion failures below are wrapped
    // in PlatformManagerException.
    try (InputStream inputStream = new FileInputStream(configurationFile)){
      commonProxyInstallationProperties.load(inputStream);
    }

    try {
      CommonProxyInstallation commonProxyInstallation = convertProperties(commonProxyInstallationProperties);
      // The name taken from the id overrides any name the file's properties produced, so a renamed
      // file still loads under its id's name.
      commonProxyInstallation.setInstallationName(installationName);
      return createCommonProxyInstallation(commonProxyInstallation);
    }
    catch(Exception e) {
      // Any failure from conversion or from createCommonProxyInstallation ends up here as a
      // PlatformManagerException.
      throw new PlatformManagerException(e);
    }
  }

  @Override
  public ConfigurationStatus updateConfiguration(RuntimeComponentEx runtimeComponent, ConfigurationInstance configurationInstance, Object configurationObject) 
      throws IOException, PlatformManagerException {
    return updateConfiguration(runtimeComponent, configurationInstance, configurationObject, null);
  }

  @Override
  public ConfigurationStatus updateConfiguration(RuntimeComponentEx runtimeComponent, ConfigurationInstance configurationInstance, Object configurationObject, 
      ConfigurationSecurityContext securityContext) throws IOException, PlatformManagerException {
    // A configuration object of any other type fails the cast with ClassCastException.
    CommonProxyInstallation commonProxyInstallation = (CommonProxyInstallation)configurationObject;
    checkInstallationName(commonProxyInstallation.getInstallationName());
    File configurationFile = getConfigurationFile(runtimeComponent, commonProxyInstallation.getInstallationName());
    // Update only rewrites an existing installation file; create, by contrast, writes whether or
    // not the file exists.
    if (!configurationFile.exists())
      throw new PlatformManagerException("SPMCFGE0205", this);
    // The whole file is rewritten by create, and the instance create returns is discarded.
    createConfiguration(runtimeComponent, configurationObject, securityContext);
    return ConfigurationStatus.PENDING_SCHEDULED_RELOAD;
  }

  @Override
  public ConfigurationInstance createConfiguration(RuntimeComponentEx runtimeComponent, Object configurationObject) 
      throws IOException, PlatformManagerException {
    return createConfiguration(runtimeComponent, configurationObject, null);
  }

  
  @Override
  public ConfigurationInstance createConfiguration(RuntimeComponentEx runtimeComponent, Object configurationObject, ConfigurationSecurityContext securityContext) 
      throws IOException, PlatformManagerException {
    CommonProxyInstallation commonProxyInstallation = (CommonProxyInstallation)configurationObject;
    String installationName = commonProxyInstallation.getInstallationName();
    // An interior "--" is refused outright with SPMCFGE0212.
    if(installationName.contains("--"))
      throw new PlatformManagerException("SPMCFGE0212", new String[]{installationName,"--"}, CommonProxyInstallationConfigurationManager.class);
    String installationNameWithSeparator = "--" + installationName;
    // After prefixing, indexOf is always 0, so the sum is lastIndexOf. That is above 0 only when
    // another "--" follows the prefix, which after the check above means the name starts with "-".
    // For example, "-x" becomes "---x": 0 + 1 = 1, so it is rejected, while "abc" becomes "--abc":
    // 0 + 0 = 0, so it passes.
    if (installationNameWithSeparator.indexOf("--") + installationNameWithSeparator.lastIndexOf("--") > 0)
      throw new PlatformManagerException("SPMCFGE0212", new String[]{installationName,"--"}, CommonProxyInstallationConfigurationManager.class);
    checkInstallationName(installationName);
    // No existence check here: FileOutputStream below creates the file or truncates an existing
    // one.
    File configurationFile = getConfigurationFile(runtimeComponent, installationName);
    
    Properties commonProxyInstallationProperties = null;
    try {
      commonProxyInstallationProperties = convertJAXB(commonProxyInstallation);
    } 
    catch(Exception exception) {
      // A conversion failure is wrapped, and nothing is written to disk.
      throw new PlatformManagerException(exception);
    }
    // The name is stored directly under "installationName", whatever the conversion produced for
    // that key.
    commonProxyInstallationProperties.setProperty("installationName", commonProxyInstallation.getInstallationName());
    try (OutputStream outputStream = new FileOutputStream(configurationFile)) {
      commonProxyInstallationProperties.store(outputStream, null);
    }
    // The returned instance is built from the name alone by the inherited
    // createConfigurationInstance.
    return createConfigurationInstance(runtimeComponent, installationName);
  }

  @Override
  public ConfigurationStatus deleteConfiguration(RuntimeComponentEx runtimeComponent, ConfigurationInstance configurationInstance) throws IOException, PlatformManagerException {
    String installationName = findInstallationName(configurationInstance);
    checkInstallationName(installationName);
    File configurationFile = getConfigurationFile(runtimeComponent, installationName);
    // File.delete returns false both when the file is absent and when it cannot be removed, and
    // either case becomes SPMCFGE0199 with the instance id.
    if(configurationFile.delete())
      return ConfigurationStatus.DELETED;
    else
      throw new PlatformManagerException("SPMCFGE0199", new String[]{configurationInstance.getId()}, this);
  }
  
  @Override
  public Collection<ConfigurationInstance> getConfigurationInstances(RuntimeComponentEx runtimeComponent) throws IOException, PlatformManagerException {
    List<ConfigurationInstance> configurationInstances = new ArrayList<>();
    // The inherited custom-instance lookup supplies every entry; they are copied into a new list.
    configurationInstances.addAll(this.getCustomConfigurationInstances(runtimeComponent));
    return configurationInstances;
  }
}
