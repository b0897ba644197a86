/*
 * Holds the message codes for warnings, which are looked up as localized text through
 * Resources.getMessage; the private constructor stops instances from being created.
 */
package com.zallador.platform.lar;

/**
 * Message codes used to retrieve localized text messages.
 */
public final class Messages {

  // Warnings
  public static final String WARNING_UNABLE_TO_BACKUP_DESTINATION_REPO = "OGILARW0016";
  public static final String WARNING_NO_PREVIOUS_COMMIT_FOR_FILE = "OGILARW0017";
  public static final String WARNING_UNABLE_TO_BACKUP_REPOSITORY = "OGILARW0018";
  public static final String WARNING_FAIL_TO_UPDATE_INDEX = "OGILARW0019";

  private Messages() {}

}
