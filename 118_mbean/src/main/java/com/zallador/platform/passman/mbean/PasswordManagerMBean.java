package com.zallador.platform.passman.mbean;

import java.io.IOException;

/**
 * MBean interface to retrieve the configuration ID and retrieve passwords from the password manager.
 * 
 */
public interface PasswordManagerMBean {

  /**
   * Parsed by the implementation, whose domain and type key form its permission strings; its
   * component property repeats this value, so change both together.
   */
  static final String OBJECTNAME = "com.zallador:type=passman,version=1.0";

  /**
   * Retrieve global unique identifier for local configuration.
   * 
   * @return global unique identifier for local configuration.
   */
  String getConfigurationId() throws IOException;

  /**
   * Retrieve password for the given text handle.
   * 
   * @param inHandle
   *            text handle
   * @return password or <code>null</code> if no password for the text handle
   * @throws IOException
   *             if an error occurs while retrieving the password.
   */
  public char[] retrievePassword(String inHandle) throws IOException;
}
