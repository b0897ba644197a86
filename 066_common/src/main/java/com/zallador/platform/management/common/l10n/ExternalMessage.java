package com.zallador.platform.management.common.l10n;

/**
 * Class to create messages (including explanation and message) from messageKeys. In the imported/included messageKey file are the entries for MSG, EXPL and ACTION defined.
 * 
 */
public class ExternalMessage
{
  private final Class<?> clazz;
  private final String messageKey;

  /**
   * Constructor to create the message from a given messageKey and class.
   * 
   * 
   * @param messageKey
   *          the key, from which the message is created.
   * @param clazz
   *          the class, from which the resource bundle is loaded.
   */
  public ExternalMessage(String messageKey, Class<?> clazz)
  {
    this.messageKey = messageKey;
    this.clazz = clazz;
  }

  /**
   * Return the detailed message corresponding for the messageKey for the specific locale
   * 
   * @return Value of the message.
   */
  public String getMessage()
  {
    // The message is resolved from the default bundle with no explicit locale. Unlike the
    // explanation and action getters, this passes the class itself rather than its class loader.
    return Resources.getMessage(this.messageKey, this.clazz);
  }

  /**
   * Return the detailed explanation for the messageKey for the specific locale; _EXPL is appended to the key name. Returned explanation.
   * 
   * @return Value of the message.
   */
  public String getExplanation()
  {
    // Same as getExplanation(String[]) with null substitutions. The lookup key is the message key
    // plus "_EXPL".
    return this.getExplanation(null);
  }

  /**
   * Return the detailed explanation for the messageKey for the specific locale; _EXPL is appended to the key name.
   * 
   * @param messageSubstitutions
   *          string substitutions {0} and {1} ...
   * @return Value of the message when substitutions exist.
   */
  public String getExplanation(String[] messageSubstitutions)
  {
    // clazz must be non-null, since its class loader is fetched here. The bundle is looked up
    // through that loader under the default base name.
    return Resources.getExplanation(this.messageKey, messageSubstitutions, this.clazz.getClassLoader());
  }

  /**
   * Return the detailed action for the messageKey for the specific locale; _ACTION is appended to the key name. Returned action.
   * 
   * @return string of action
   */
  public String getAction()
  {
    // Same as getAction(String[]) with null substitutions. The lookup key is the message key plus
    // "_ACTION".
    return this.getAction(null);
  }

  /**
   * Return the detailed action for the messageKey for the specific locale; _ACTION is appended to the key name.
   * 
   * @param messageSubstitutions
   *          string substitutions {0} and {1} ...
   * @return string of action
   */
  public String getAction(String[] messageSubstitutions)
  {
    return Resources.getAction(this.messageKey, messageSubstitutions, this.clazz.getClassLoader());
  }

}
