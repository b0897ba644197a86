package com.zallador.platform.management.common.l10n;

import com.webmethods.sc.LocalizedMessage;

import java.util.Locale;
import java.util.MissingResourceException;

/**
 * Resource reader to read locale specific messages, with support for explanation and action.
 * <p>
 * The messages are taken from the message file within the project.
 * <p>
 * Uses MessageFormat to produce the resulting string. There can be symbols like {n}, referring to the parameterized message details.
 * 
 */
public class Resources
{

  /**
   * Default base name of the messages bundle.
   */
  public static final String        BUNDLE_BASE_NAME_LOC_DEFAULT_VALUE = "OSGI-INF/l10n/messages";                             ;
  /**
   * The system property is read once, when the class loads, to fix DEFAULT_BUNDLE_BASE_NAME.
   * Changing it later has no effect in a running JVM.
   */
  private static final String       BUNDLE_BASE_NAME_LOC_PROP          = "default.cc.bundle.base.localization.name";
  // If the system property BUNDLE_BASE_NAME_LOC_PROP is not defined, then use the default value
  public static final String        DEFAULT_BUNDLE_BASE_NAME           = System.getProperty(BUNDLE_BASE_NAME_LOC_PROP, BUNDLE_BASE_NAME_LOC_DEFAULT_VALUE);
  public static final String        NOT_FOUND_KEY_MESSSAGE             = "Message not found for messageKey";
  private static final String       EXPLANATION_SUFFIX                 = "_EXPL";
  private static final String       ACTION_SUFFIX                      = "_ACTION";

  /**
   * Returns a message occurring at the passed messageKey without any variable substitutions
   * 
   * @param messagekey
   *          Key for locating the message.
   * @param clazz
   *          the creating clazz from which the resource bundle is loaded
   * @return The message fitting for the passed messageKey.
   */
  public static String getMessage(String messagekey, Class<?> clazz)
  {
    // Passes null substitutions and, further down, a null locale.
    return Resources.getMessage(messagekey, null, clazz);
  }

  /**
   * Returns a message occurring at the passed messageKey with variable substitutions
   * 
   * @param messagekey
   *          Key for locating the message.
   * @param stringSubstitutions
   *          Objects being inserted at the variable substitution positions.
   * @param clazz
   *          the creating clazz from which the resource bundle is loaded
   * @return The message fitting for the passed messageKey.
   */
  public static String getMessage(String messagekey, Object[] stringSubstitutions, Class<?> clazz)
  {
    // The locale stays null here. The bundle is loaded through the given class's loader.
    return Resources.getMessage(messagekey, stringSubstitutions, clazz.getClassLoader(), null);
  }

  /**
   * Returns a message occurring at the passed messageKey with variable substitutions
   * 
   * @param clazz
   *          the creating clazz from which the resource bundle is loaded
   * @param messagekey
   *          Key for locating the message.
   * @param substitutions
   *          Objects being inserted at the variable substitution positions.
   * @return The message fitting for the passed messageKey.
   */
  public static String getMessage(Class<?> clazz, String messagekey, Object... substitutions)
  {
    // The class comes first so this varargs form cannot clash with the (String, Object[], Class)
    // overload. Calling it with no substitutions passes an empty array, not null.
    return Resources.getMessage(messagekey, substitutions, clazz.getClassLoader(), null);
  }

  /**
   * Returns a message occurring at the passed messageKey with variable substitutions
   * 
   * @param messagekey
   *          Key for locating the message.
   * @param stringSubstitutions
   *          Objects being inserted at the variables positions.
   * @param locale
   *          The locale for which the stringresource is loaded.
   * @param clazz
   *          the creating clazz from which the resource bundle is loaded
   * @return The message fitting for the passed messageKey.
   */
  @Deprecated
  public static String getMessage(String messagekey, Object[] stringSubstitutions, Locale locale, Class<?> clazz)
  {
    // This gives the same result as the non-deprecated overload that takes the class before the
    // locale.
    return Resources.getMessage(messagekey, stringSubstitutions, clazz.getClassLoader(), locale);
  }

  /**
   * Returns a message occurring at the passed messageKey with variable substitutions
   * 
   * @param messagekey
   *          Key for locating the message.
   * @param stringSubstitutions
   *          Objects being inserted at the variable substitution positions.
   * @param clazz
   *          the creating clazz from which the resource bundle is loaded
   * @param locale
   *          The locale for which the message will be translated
   * @return The message fitting for the passed messageKey.
   */
  public static String getMessage(String messagekey, Object[] stringSubstitutions, Class<?> clazz, Locale locale)
  {
    return Resources.getMessage(messagekey, stringSubstitutions, clazz.getClassLoader(), locale);
  }

  /**
   * All class-based overloads funnel through here and use DEFAULT_BUNDLE_BASE_NAME.
   */
  private static String getMessage(String messagekey, Object[] stringSubstitutions, ClassLoader loader, Locale locale)
  {
    return Resources.getMessage(messagekey, stringSubstitutions, DEFAULT_BUNDLE_BASE_NAME, loader, locale);
  }

  /**
   * This is the only public entry that takes a custom bundle base name. The locale is always null.
   */
  public static String getMessage(String messagekey, Object[] stringSubstitutions, String bundleBaseName, Class<?> clazz)
  {
    return Resources.getMessage(messagekey, stringSubstitutions, bundleBaseName, clazz.getClassLoader(), null);
  }

  /**
   * Both creating the LocalizedMessage and formatting it sit inside the try. A missing bundle or
   * key therefore never escapes as MissingResourceException, but other exceptions do.
   */
  private static String getMessage(String messagekey, Object[] stringSubstitutions, String bundleBaseName, ClassLoader loader, Locale locale)
  {
    try
    {
      LocalizedMessage message = new LocalizedMessage(messagekey, stringSubstitutions, bundleBaseName, loader);
      return message.getMessage(locale);
    }
    catch (MissingResourceException e)
    {
      // A missing key yields the key wrapped in exclamation marks instead of an exception, so
      // callers always get a string.
      return Resources.buildMissingKeyString(messagekey);
    }
  }

  /**
   * Returns a message explanation occurring at the passed messageKey with variable substitutions. _EXPL is appended to the messageKey
   * 
   * @param messagekey
   *          Key for locating the explanation.
   * @param stringSubstitutions
   *          Objects being inserted at the variable substitution positions.
   * @param loader
   *          The classloader from which the resource bundle is loaded
   * @return The message explanation fitting for the passed messageKey.
   */
  public static String getExplanation(String messagekey, Object[] stringSubstitutions, ClassLoader loader)
  {
    // For example, "ABC" becomes "ABC_EXPL". The explanation is formatted with a null locale.
    String explanationkey = Resources.getExplanationKey(messagekey);
    return Resources.getMessage(explanationkey, stringSubstitutions, loader, null);
  }

  public static String getExplanationKey(String baseKey)
  {
    // String concatenation turns a null base key into "null_EXPL" rather than throwing.
    return baseKey + "_EXPL";
  }

  /**
   * Returns a message action occurring at the passed messageKey with variable substitutions. _ACTION is appended to the messageKey
   * 
   * @param messagekey
   *          Key for locating the action.
   * @param stringSubstitutions
   *          Objects being inserted at the variable substitution positions.
   * @param loader
   *          The classloader from which the resource bundle is loaded
   * @return The message action fitting for the passed messageKey.
   */
  public static String getAction(String messagekey, Object[] stringSubstitutions, ClassLoader loader)
  {
    // For example, "ABC" becomes "ABC_ACTION". The action is formatted with a null locale.
    String actionKey = Resources.getActionKey(messagekey);
    return Resources.getMessage(actionKey, stringSubstitutions, loader, null);
  }

  public static String getActionKey(String baseKey)
  {
    // String concatenation turns a null base key into "null_ACTION" rather than throwing.
    return baseKey + "_ACTION";
  }

  /** Builds the string, when the key is not found in the properties-content */
  private static String buildMissingKeyString(String messagekey)
  {
    // For example, the key "ABC" becomes "!ABC!".
    StringBuilder sb = new StringBuilder();
    sb.append('!');
    sb.append(messagekey);
    sb.append('!');
    return sb.toString();
  }
}
