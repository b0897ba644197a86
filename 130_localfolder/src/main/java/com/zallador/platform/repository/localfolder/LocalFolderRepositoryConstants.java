package com.zallador.platform.repository.localfolder;

/**
 * This class defines the configuration constant of the localfolder repository.
 */
public final class LocalFolderRepositoryConstants {

  /**
   * The persistent identifier (pid) for the localfolder repository.
   * The pid can be used to create instances of the localfolder repository using the Configuration Admin Service OSGi service.
   *
   */
  public static final String PID = "com.zallador.repository.localfolder.pid";


  /**
   * Constant for localfolder repository type
   */
  public static final String TYPE_LOCALFOLDER = "localfolder";


  /**
   * Repository configuration parameter: scan content of a file
   */
  public static final String SCAN_CONTENT = "scanFileContent";


  // --- (Internal) Constructor -------------------------------------------------------------------


  /**
   * Class can't be instantiated.
   */
  private LocalFolderRepositoryConstants() {
    // Holds only constants, so the constructor is private and the class final. PID is the
    // configuration PID the bind component requires before it activates.
    super();
  }


}
