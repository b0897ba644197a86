package com.zallador.platform.management.configuration.spi;

import com.zallador.platform.management.common.l10n.Resources;

import java.net.URL;

/**
 * This class provides a convenience function to calculate the id for ConfigurationInstance and
 * return. id is of the form configurationType-fileName, example Auditing-auditing.Recorder.xml. This
 * class just makes it easy to follow the conventions without needing to know all the details of
 * creating urls etc, thus reducing the development invested to create a new type of configuration.
 * 
 * <p>
 * Example URL : platform/configuration/configl10n.xml Example output: configurationTypeId
 * -configl10n.xml
 * </p>
 * 
 */
public final class ConfigurationInstanceIdHelper
{

  private final static String SEPARATOR = "-";

  private final static int INCORRECT_POS_INDEX = -1;

  /**
   * Prevents instantiation of this class.
   */
  private ConfigurationInstanceIdHelper()
  {
  }

  /**
   * Util function : from the configurationTypeId and the url for the configuration, the id for
   * ConfigurationInstance will be configurationTypeId-fileName. This method will create a id of the
   * specified form.
   * 
   * <p>
   * Example URL : integrationServer/configuration/env.properties. Example output: configurationTypeId
   * -env.properties
   * <p>
   * Example : If configurationTypeId is Auditing and url we want to use is
   * integrationServer/configuration/auditing.Recorder.xml, then it should return String
   * Auditing-auditing.Recorder.xml.
   * 
   * @param configurationTypeId
   * @param url
   * 
   * @return a string with the above format which can be used as id of the configurationInstance.
   */
  public static String createId(String configurationTypeId, URL url)
  {
    // configurationTypeId must not be null; StringBuilder rejects a null String with
    // NullPointerException.
    StringBuilder idBuilder = new StringBuilder(configurationTypeId);
    // A null URL yields the type id alone, without the separator.
    if (url != null)
    {
      idBuilder.append(SEPARATOR);
      // getFile includes any query string, which therefore ends up in the id as well.
      String urlString = url.getFile();
      int resourceStartPosition = urlString.lastIndexOf('/');
      // A file part without '/' is rejected. A URL ending in '/', as File.toURI gives for an
      // existing directory, yields an id ending in the separator, e.g. Type-.
      if (resourceStartPosition != ConfigurationInstanceIdHelper.INCORRECT_POS_INDEX)
      {
        String result = urlString.substring(resourceStartPosition + 1);
        idBuilder.append(result);
      }
      else
      {
        String exceptionMsg = Resources.getMessage("SPMCFGE0010", ConfigurationFactory.class);
        throw new IllegalArgumentException(exceptionMsg);
      }
    }
    return idBuilder.toString();
  }
}
