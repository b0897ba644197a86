package com.zallador.platform.repository.localfolder.internal;

/**
 * This class defines the i18n message IDs and the corresponding message keys.
 */
public interface Messages
{

  // --- Exceptions -------------------------------------------------------------------------------

  /**
 * Message keys used for exception messages.
 */
  public static final String EXCEPTION_UNABLE_TO_READ_FILE = "[OGILARE0009]";
  public static final String EXCEPTION_UNABLE_TO_INIT_MD5 = "[OGILARE0010]";
  /**
   * This value has no brackets and matches the key passed to Resources.getMessage in
   * LocalFolderRepositoryImpl.
   */
  public static final String EXCEPTION_WHILE_TRAVERSING_FILE_TREE = "OGILARE0011";
  //--- Warnings -------------------------------------------------------------------------------

  /**
   * Message keys used for log warn messages.
   */
  public static final String WARN_RESULT_MIGHT_BE_OUTDATED = "[OGILARW0002]";
  /**
   * getRemoteStore logs this at debug level only, despite the warning name.
   */
  public static final String WARN_DOES_NOT_HAVE_A_REMOTE_STORE = "[OGILARW0003]";
  
}
