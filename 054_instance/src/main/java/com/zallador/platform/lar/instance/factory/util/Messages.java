package com.zallador.platform.lar.instance.factory.util;

/**
 * Messages is a place where you put all message codes used in the project. The goal is to keep all
 * the message codes in one place. Message codes are constants that reference the message resources
 * through the message codes properties files.
 */
public final class Messages {

  /**
   * Each value must match a key in the message properties files.
   */
  public static final String ERROR_NOT_RETURNED_INSTANCE = "OGILARE0030";
  public static final String ERROR_FAILED_TO_FIND_SERVICE = "OGILARE0031";
  public static final String ERROR_FAILED_TO_CREATE_COMPONENT = "OGILARE0032";
  /**
   * Logged by waitCondition when the timeout runs out before the predicate returns true; that
   * method then returns normally rather than throwing.
   */
  public static final String ERROR_CONDITION_NOT_FULFILL = "OGILARE0033";

  public static final String WARNING_FAILED_DISPOSING_COMPONENT_INSTANCE = "OGILARW0005";
  public static final String WARNING_FAILED_REMOVING_COMPONENT_FACTORY = "OGILARW0006";
  public static final String WARNING_COMPONENT_NOT_FOUND_IN_INSTANCE_MAP = "OGILARW0007";

  private Messages() {}

}
