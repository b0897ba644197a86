package com.zallador.platform.management.configuration.spi;

import com.zallador.platform.management.common.configuration.Category;
import com.zallador.platform.management.common.configuration.CommonConfigurationTypeCategories;
import com.zallador.platform.management.common.configuration.ConfigurationInstance;
import com.zallador.platform.management.common.configuration.ConfigurationType;
import com.zallador.platform.management.common.exceptions.PlatformManagerException;
import com.zallador.platform.management.common.l10n.Resources;
import com.zallador.platform.management.configuration.impl.ConfigurationInstanceImpl;
import com.zallador.platform.management.configuration.impl.ConfigurationTypeImpl;
import com.zallador.platform.management.configuration.spi.DeclarativeConfigurationInstanceFactory.METADATA_PROPERTY;
import com.zallador.platform.management.instance.PathResolver;
import com.zallador.platform.management.inventory.spi.RuntimeComponentEx;
import com.zallador.platform.management.util.CharacterTools;
import com.zallador.platform.management.util.LoggerFactory;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import org.slf4j.Logger;

/**
 * Provides different methods to create ConfigurationType and ConfigurationInstance
 * <p>
 * The <code>ConfigurationFactory</code> provides various static methods for a convenient way for
 * creating ConfigurationType and ConfigurationInstance instances.
 * This factory cannot be instantiated; member functions are available on the class.
 * </p>
 * 
 */
public final class ConfigurationFactory
{

  private final static Logger logger = LoggerFactory.getSlf4jLogger(ConfigurationFactory.class);

  /**
   * Used when configuration instances is inside <b>profile-directory</b>. Removed from the path,
   * which is then resolved against the profile directory if there is one
   */
  private static final String PROFILE_EXPR = "${profile}";

  /**
   * Used when configuration instances is inside <b>install-directory</b>. Removed from the path,
   * which is then resolved against the suite installation directory
   */
  private static final String INSTALLATION_DIR_EXPR = "${installation}";

  /**
   * Prevents instantiation of this class.
   */
  private ConfigurationFactory()
  {

  }

  /**
   * Creates a new <code>ConfigurationType</code> from the given parameters.
   * 
   * @param id
   *          the id of the <code>ConfigurationType</code>
   * @param displayName
   *          displayName of the <code>ConfigurationType</code>
   * @param description
   *          description of the <code>ConfigurationType</code>
   * @param contentType
   *          contentType of the <code>ConfigurationType</code>
   * @return the created ConfigurationType
   */
  public static ConfigurationType createConfigurationType(String id, String displayName,
                                                         String description, String contentType)
  {
    // The category is always OTHER here; use the overload taking a Category to set another one.
    return new ConfigurationTypeImpl(id, displayName, description,
                                     CommonConfigurationTypeCategories.OTHER.getCategoryDTO(),
                                     contentType);
  }

  /**
   * Creates a new <code>ConfigurationType</code> from the given parameters.
   * 
   * @param id
   *          the id of the <code>ConfigurationType</code>
   * @param displayName
   *          displayName of the <code>ConfigurationType</code>
   * @param description
   *          description of the <code>ConfigurationType</code>
   * @param category
   *          category of the <code>ConfigurationType</code>
   * @param contentType
   *          contentType of the <code>ConfigurationType</code>
   * @return the created ConfigurationType
   */
  public static ConfigurationType createConfigurationType(String id, String displayName,
                                                         String description, Category category,
                                                         String contentType)
  {
    return new ConfigurationTypeImpl(id, displayName, description, category, contentType);
  }

  /**
   * Creates a new <code>ConfigurationInstance</code> from the given parameters with null encoding.
   * 
   * @param id
   *          the id of the <code>ConfigurationInstance</code>
   * @param runtimeComponentId
   *          the runtime component id of the <code>ConfigurationInstance</code>
   * @param configurationTypeId
   *          the configuration type id of the <code>ConfigurationInstance</code>
   * @param displayName
   *          displayName of the <code>ConfigurationInstance</code>
   * @param description
   *          description of the <code>ConfigurationInstance</code>
   * @param url
   *          url of the <code>ConfigurationInstance</code>
   * @return the created ConfigurationInstance
   */
  public static ConfigurationInstance createConfigurationInstance(String id,
                                                                  String runtimeComponentId,
                                                                  String configurationTypeId,
                                                                  String displayName,
                                                                  String description, URL url)
  {
    // Delegates with a null encoding, so the same null checks and id encoding apply.
    return createConfigurationInstance(id, runtimeComponentId, configurationTypeId, displayName,
                                       description, url, null);
  }

  /**
   * Creates a new <code>ConfigurationInstance</code> from the given parameters.
   * 
   * @param id
   *          the id of the <code>ConfigurationInstance</code>
   * @param runtimeComponentId
   *          the runtime component id of the <code>ConfigurationInstance</code>
   * @param configurationTypeId
   *          the configuration type id of the <code>ConfigurationInstance</code>
   * @param displayName
   *          displayName of the <code>ConfigurationInstance</code>
   * @param description
   *          description of the <code>ConfigurationInstance</code>
   * @param url
   *          url of the <code>ConfigurationInstance</code>
   * @param encoding
   *          encoding of the <code>ConfigurationInstance</code>
   * @return the created ConfigurationInstance
   */
  public static ConfigurationInstance createConfigurationInstance(String id,
                                                                  String runtimeComponentId,
                                                                  String configurationTypeId,
                                                                  String displayName,
                                                                  String description, URL url,
                                                                  String encoding)
  {
    // Only id, configurationTypeId and displayName are required; runtimeComponentId, description,
    // url and encoding may be null.
    if (id == null)
    {
      String exceptionMsg = Resources.getMessage("SPMCFGE0008", ConfigurationFactory.class);
      throw new IllegalArgumentException(exceptionMsg);
    }

    if (configurationTypeId == null)
    {
      String exceptionMsg = Resources.getMessage("SPMCFGE0009", ConfigurationFactory.class);
      throw new IllegalArgumentException(exceptionMsg);
    }

    if (displayName == null)
    {
      String exceptionMsg = Resources.getMessage("SPMCFGE0010", ConfigurationFactory.class);
      throw new IllegalArgumentException(exceptionMsg);
    }

    // The stored id is the URL-encoded form of the given id, so lookups must compare against
    // encodeId(id) or decode with decodeId. A fresh, empty, mutable HashMap is passed as the
    // attributes.
    return new ConfigurationInstanceImpl(encodeId(id), runtimeComponentId, configurationTypeId,
                                         displayName, description, url, encoding,
                                         new HashMap<String, String>());
  }

  /**
   * Creates a new <code>ConfigurationInstance</code> from the given parameters.
   * 
   * @param id
   *          the id of the <code>ConfigurationInstance</code>
   * @param runtimeComponentId
   *          the runtime component id of the <code>ConfigurationInstance</code>
   * @param configurationTypeId
   *          the configuration type id of the <code>ConfigurationInstance</code>
   * @param displayName
   *          displayName of the <code>ConfigurationInstance</code>
   * @param description
   *          description of the <code>ConfigurationInstance</code>
   * @param url
   *          url of the <code>ConfigurationInstance</code>
   * @param encoding
   *          encoding of the <code>ConfigurationInstance</code>
   * @param attributes
   *          attributes of the <code>ConfigurationInstance</code>
   * @return the created ConfigurationInstance
   */
  public static ConfigurationInstance createConfigurationInstance(String id,
                                                                  String runtimeComponentId,
                                                                  String configurationTypeId,
                                                                  String displayName,
                                                                  String description, URL url,
                                                                  String encoding,
                                                                  Map<String, String> attributes)
  {
    if (id == null)
    {
      String exceptionMsg = Resources.getMessage("SPMCFGE0008", ConfigurationFactory.class);
      throw new IllegalArgumentException(exceptionMsg);
    }

    if (configurationTypeId == null)
    {
      String exceptionMsg = Resources.getMessage("SPMCFGE0009", ConfigurationFactory.class);
      throw new IllegalArgumentException(exceptionMsg);
    }

    if (displayName == null)
    {
      String exceptionMsg = Resources.getMessage("SPMCFGE0010", ConfigurationFactory.class);
      throw new IllegalArgumentException(exceptionMsg);
    }

    // Unlike the overload above, the caller's attributes map is passed on as given and is not
    // checked for null.
    return new ConfigurationInstanceImpl(encodeId(id), runtimeComponentId, configurationTypeId,
                                         displayName, description, url, encoding, attributes);
  }

  /**
   * Creates a new <code>ConfigurationInstance</code> from the given parameters.
   * 
   * @param runtimeComponent
   *          the runtimeComponent of the <code>ConfigurationInstance</code>
   * @param configurationTypeId
   *          the configuration type id of the <code>ConfigurationInstance</code>
   * @param displayName
   *          displayName of the <code>ConfigurationInstance</code>
   * @param description
   *          description of the <code>ConfigurationInstance</code>
   * @param url
   *          url of the <code>ConfigurationInstance</code>
   * @return the created ConfigurationInstance
   */
  public static ConfigurationInstance createConfigurationInstance(RuntimeComponentEx runtimeComponent,
                                                                 String configurationTypeId,
                                                                 String displayName,
                                                                 String description, URL url)
  {
    return createConfigurationInstance(runtimeComponent, configurationTypeId, displayName,
                                       description, url, null);
  }

  /**
   * Creates a new <code>ConfigurationInstance</code> from the given parameters.
   * 
   * @param runtimeComponent
   *          the runtimeComponent of the <code>ConfigurationInstance</code>
   * @param configurationTypeId
   *          the configuration type id of the <code>ConfigurationInstance</code>
   * @param displayName
   *          displayName of the <code>ConfigurationInstance</code>
   * @param description
   *          description of the <code>ConfigurationInstance</code>
   * @param url
   *          url of the <code>ConfigurationInstance</code>
   * @param encoding
   *          encoding of the <code>ConfigurationInstance</code>
   * @return the created ConfigurationInstance
   */
  public static ConfigurationInstance createConfigurationInstance(RuntimeComponentEx runtimeComponent,
                                                                 String configurationTypeId,
                                                                 String displayName,
                                                                 String description, URL url,
                                                                 String encoding)
  {

    // runtimeComponent is not checked but must not be null, since its id is read below. The caller
    // gives no id here; it is derived from the type id and the URL.
    if (configurationTypeId == null)
    {
      String exceptionMsg = Resources.getMessage("SPMCFGE0009", ConfigurationFactory.class);
      throw new IllegalArgumentException(exceptionMsg);
    }

    if (displayName == null)
    {
      String exceptionMsg = Resources.getMessage("SPMCFGE0010", ConfigurationFactory.class);
      throw new IllegalArgumentException(exceptionMsg);
    }

    // For example, type Auditing with a URL ending in /auditing.Recorder.xml gives
    // Auditing-auditing.Recorder.xml. encodeId leaves this unchanged, because letters, '-' and '.'
    // are not escaped. With a null URL the id is the type id alone.
    String id = ConfigurationInstanceIdHelper.createId(configurationTypeId, url);
    return new ConfigurationInstanceImpl(ConfigurationFactory.encodeId(id),
                                         runtimeComponent.getId(), configurationTypeId,
                                         displayName, description, url, encoding);
  }

  /**
   * Creates a new <code>ConfigurationInstance</code> from the given metaData and metadata is for a
   * particular configurationType and runtime component ,using declarative instance tooling
   * 
   * @param metaData
   * @param configurationTypeId
   * @param runtimeComponent
   * @param pathResolver
   *          - path resolver to use to decouple the category from path resolving. Can be null, in
   *          which case the default resolving will be applied. When non-null. it will be called
   *          with a parameter that is a substring of the <i>metaData</i> input param
   * @return ConfigurationInstance
   */
  public static ConfigurationInstance createConfigurationInstance(String metaData,
                                                                 String configurationTypeId,
                                                                 RuntimeComponentEx runtimeComponent,
                                                                 PathResolver pathResolver)
          throws PlatformManagerException
  {
    // Keys missing from the metadata leave these null. checkReturnValues then supplies the display
    // name, description and id defaults.
    URL configurationUrl = null;
    String encoding = null;
    String displayName = null;
    String description = null;
    File configurationPath = null;
    String configurationInstanceId = null;
    String updateStatus = null;

    // metadata is a list of key=value pairs separated by ';'
    StringTokenizer st = new StringTokenizer(metaData, "=;");
    // Both '=' and ';' are delimiters, so tokens are read strictly as key, value pairs. Keys and
    // values must be non-empty and contain neither character, because adjacent delimiters collapse
    // and would shift the pairing. An odd number of tokens makes the second nextToken throw
    // NoSuchElementException.
    while (st.hasMoreTokens())
    {
      String key = st.nextToken();
      String value = st.nextToken();
      // Keys match case-insensitively, and unknown keys give null. validateKey must run before the
      // switch: switching on a null enum throws NullPointerException instead of the descriptive
      // IllegalArgumentException.
      METADATA_PROPERTY fromPropertyKey = METADATA_PROPERTY.fromPropertyKey(key);
      validateKey(metaData, configurationTypeId, runtimeComponent, key, fromPropertyKey);
      // A repeated key overwrites the earlier value. PATH and DESCRIPTION both set description, so
      // whichever comes later in the metadata wins.
      switch (fromPropertyKey)
      {
        case PATH:
          // Without a resolver, the ${profile} and ${installation} markers are handled here and
          // the description becomes the path with the markers removed. A resolver receives the raw
          // value, which is also kept as the description.
          if (pathResolver == null)
          {
            Map.Entry<File, String> e = getConfigurationPathAndDescription(value, runtimeComponent);
            configurationPath = e.getKey();
            description = e.getValue();
          }
          else
          {
            String resolve = pathResolver.resolve(value, runtimeComponent);
            configurationPath = new File(resolve);
            description = value;
          }
          // The file or directory must already exist when the instance is created. The error names
          // the raw metadata value, not the resolved path.
          if (configurationPath == null || !configurationPath.exists())
          {
            throw new PlatformManagerException("SPMCFGE0065",
                                               new Object[] { value },
                                               ConfigurationFactory.class);
          }
          try
          {
            // toURI gives an absolute file: URI with special characters escaped, so the URL does
            // not depend on the working directory.
            configurationUrl = configurationPath.toURI().toURL();
          }
          catch (MalformedURLException e)
          {
            logger.warn("[SPMCFGE0066]", configurationPath, e);
            throw new PlatformManagerException(e);
          }
          break;
        case ENCODING:
          encoding = value;
          break;
        case DISPLAY_NAME:
          displayName = value;
          break;
        case DESCRIPTION:
          description = value;
          break;
        case CONFIGURATION_INSTANCE_ID: //optional
          configurationInstanceId = value;
          break;
        case UPDATE_STATUS: //optional
          updateStatus = value;
          break;
        // Not reached while every enum constant has a case above and unknown keys are rejected by
        // validateKey. A constant added to METADATA_PROPERTY without a case lands here.
        default:
          throw new PlatformManagerException(new IllegalArgumentException(Resources.getMessage("SPMCFGE0067",
                                                                                              new Object[] { key },
                                                                                              ConfigurationFactory.class)));
      }
    }
    // An entry with neither displayName nor path ends in IllegalArgumentException here, because
    // the display name stays null.
    ConfigurationInstance configurationInstance = checkReturnValues(displayName,
                                                                    configurationPath,
                                                                    description,
                                                                    runtimeComponent,
                                                                    configurationTypeId,
                                                                    configurationInstanceId,
                                                                    configurationUrl, encoding);
    // The updateStatus attribute is always put, with a null value when the metadata has none.
    configurationInstance.getAttributes().put(METADATA_PROPERTY.UPDATE_STATUS.getPropertyKey(),
                                              updateStatus);
    return configurationInstance;
  }

  /**
   * Validate metadata key given as argument
   * 
   * @param metaData
   *          all metadata passed in activates
   * @param configurationTypeId
   * @param runtimeComponent
   * @param key
   *          current key being processed
   * @param fromPropertyKey
   *          converted from String to enum. Can be null if not supported
   * @throws IllegalArgumentException if not supported
   */
  private static void validateKey(String metaData, String configurationTypeId,
                                  RuntimeComponentEx runtimeComponent, String key,
                                  METADATA_PROPERTY fromPropertyKey)
  {
    // The message lists every supported key and the full metadata. runtimeComponent must be
    // non-null, since its id is included.
    if (fromPropertyKey == null)
    {
      METADATA_PROPERTY[] values = METADATA_PROPERTY.values();
      List<String> keys = new ArrayList<String>();
      for (METADATA_PROPERTY metadata_PROPERTY : values)
      {
        keys.add(metadata_PROPERTY.getPropertyKey());
      }
      throw new IllegalArgumentException(String.format("Property \"%s\" is not supported. Supported properties are \"%s\". Complete declarative instance metadata is \"%s\". Configuration Type id is \"%s\". Runtime component id is \"%s\".",
                                                       key,
                                                       Arrays.toString(keys.toArray()),
                                                       metaData,
                                                       configurationTypeId,
                                                       runtimeComponent.getId()));
    }
  }

  /**
   * Retrieve the File for the configuration path passed given as argument
   * 
   * @param value
   *          file or directory path during activate metadata is processed
   * @param runtimeComponent
   * @return Entry where key is the file resolved against the profile or installation directory,
   *         and value is the calculated description
   */
  private static Map.Entry<File, String> getConfigurationPathAndDescription(String value,
                                                                       RuntimeComponentEx runtimeComponent)
  {
    File parentDirectory = null;
    String newValue = value;
    // ${profile} only marks the default case and is stripped. The base is the product's profile
    // directory when it has one, otherwise the suite installation directory. A value with no
    // marker is resolved the same way.
    if (newValue.contains(PROFILE_EXPR))
    {
      newValue = newValue.replace(PROFILE_EXPR, "");
    }
    if (runtimeComponent.getProduct().getProfileDir() != null)
    {
      parentDirectory = runtimeComponent.getProduct().getProfileDir();
      
    }
    else
    {
      parentDirectory = runtimeComponent.getProduct().getSuiteInstallDirectory();
    }

    // ${installation} sets the base to the suite installation directory even when a profile
    // directory exists, and wins over ${profile} if both appear.
    if (newValue.contains(INSTALLATION_DIR_EXPR))
    {
      parentDirectory = runtimeComponent.getProduct().getSuiteInstallDirectory();
      newValue = newValue.replace(INSTALLATION_DIR_EXPR, "");      
    }
    // new File(parent, child) resolves a child starting with '/' under parent. With profile
    // directory P, "${profile}/config/a.xml" gives P/config/a.xml and the description
    // "/config/a.xml".
    return new AbstractMap.SimpleImmutableEntry<File, String>(new File(parentDirectory, newValue), newValue);
  }

  /**
   * Check return variables displayName and description, if they are null then assign
   * corresponding values, and create the instance with the given configurationInstanceId if any
   * 
   * @param displayName
   * @param configurationPath
   * @param description
   * @param runtimeComponent
   * @param configurationTypeId
   * @param configurationInstanceId
   * @param configurationUrl
   * @param encoding
   * @return ConfigurationInstance
   */
  private static ConfigurationInstance checkReturnValues(String displayName, File configurationPath,
                                                         String description,
                                                         RuntimeComponentEx runtimeComponent,
                                                         String configurationTypeId,
                                                         String configurationInstanceId,
                                                         URL configurationUrl, String encoding)
  {

    // The default display name is the last path element, e.g. a.xml for P/config/a.xml. With no
    // path it stays null, and the creation call below rejects it.
    if (displayName == null && null != configurationPath)
    {
      displayName = configurationPath.getName();
    }
    // The default description is a localized message built from the component id and the type id.
    if (description == null)
    {
      description = Resources.getMessage("SPMCFGI0064", new Object[] { runtimeComponent.getId(),
                                                                     configurationTypeId },
                                         ConfigurationFactory.class);
    }
    // An explicit configurationInstanceId becomes the id after URL encoding. Otherwise the id is
    // derived from the type id and the file name of the URL.
    if (configurationInstanceId != null)
    {
      return createConfigurationInstance(configurationInstanceId, runtimeComponent.getId(),
                                         configurationTypeId, displayName, description,
                                         configurationUrl, encoding);
    }
    else
    {
      return createConfigurationInstance(runtimeComponent, configurationTypeId, displayName,
                                         description, configurationUrl, encoding);
    }
  }

  /**
   * Encodes the given string
   * 
   * @param id
   *          the string
   * @return encoded string
   */
  public static String encodeId(String id)
  {
    try
    {
      // Form encoding keeps letters, digits, '-', '.', '_' and '*', and turns a space into '+'.
      // Null maps to null. If the charset is not supported, the id is returned unencoded.
      return (id == null) ? null : URLEncoder.encode(id,
                                                     CharacterTools.DEFAULT_UNICODE_CHARSET_NAME);
    }
    catch (UnsupportedEncodingException e)
    {
      return id;
    }
  }

  /**
   * Decodes the given string
   * 
   * @param id
   *          the string
   * @return decoded string
   */
  public static String decodeId(String id)
  {
    try
    {
      // Inverse of encodeId: one decode undoes one encode. A raw '+' decodes to a space. A
      // malformed '%' sequence makes URLDecoder throw IllegalArgumentException instead of
      // returning the input.
      return (id == null) ? null : URLDecoder.decode(id,
                                                     CharacterTools.DEFAULT_UNICODE_CHARSET_NAME);
    }
    catch (UnsupportedEncodingException e)
    {
      return id;
    }
  }

}
