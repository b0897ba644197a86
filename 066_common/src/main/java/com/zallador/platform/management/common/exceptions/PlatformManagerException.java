package com.zallador.platform.management.common.exceptions;

import com.zallador.platform.management.common.l10n.Resources;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Arrays;
import java.util.MissingResourceException;
import java.util.function.Supplier;

/**
 * The base class for Platform Manager exceptions.
 *
 */
public class PlatformManagerException extends Exception
{
  private static final String EMPTY = "";
  private static final String WRAPPER_EXCEPTION_MSG_KEY_NO_SUBSTITUTION = "SPMCOME0049";
  private static final long serialVersionUID = 1L;
  private static final String WRAPPED_EXCEPTION_MSG_KEY = "SPMCOME0007";
  private static final String MISSING_RESOURCE_MESSAGE_FORMAT = "Message not found for key %s - message substitutions: %s";
  private static final String EXPLANATION_LABEL = " [EXPLANATION] ";
  private static final String ACTION_LABEL = " [ACTION] ";

  /**
   * Field defaults apply only where a constructor doesn't set them; the deprecated bundle-name
   * constructors leave messageOwner as this exception's runtime class.
   */
  private String messageKey = WRAPPER_EXCEPTION_MSG_KEY_NO_SUBSTITUTION;
  /**
   * Constructors store a clone of the caller's array, so later changes to it don't alter the
   * message; the elements themselves are not copied.
   */
  private transient Object[] messageSubstitutions = null;
  private Class<?> messageOwner = getClass();
  transient private Supplier<String> messageSupplier = null;
  /**
   * The message text and the substitutions as text, recorded when the exception is serialized.
   */
  private String serializedMessage = null;
  private String[] serializedSubstitutions = null;

  /**
   * @param key   The message's key
   * @param clazz The owner of the message used to obtain a ResourceBundle.
   */
  public PlatformManagerException(final String key, final Class<?> clazz)
  {
    messageKey = key;
    messageOwner = clazz;
    // Deferred: the bundle is read only when the message is requested, not at construction.
    messageSupplier = () -> Resources.getMessage(messageKey, messageOwner);
  }

  /**
   * @param key   The Message's key.
   * @param thrower       The owner of the message used to obtain a {@link ResourceBundle}.
   */
  public PlatformManagerException(final String key, final Object thrower)
  {
    messageKey = key;
    // A null thrower throws NullPointerException here; its runtime class, not thrower, owns the
    // bundle.
    messageOwner = thrower.getClass();
    messageSupplier = () -> Resources.getMessage(messageKey, messageOwner);
  }

  /**
   * @param key           The message's key
   * @param msgSubstitutions this is used for calling {@link MessageFormat#format(String, Object...)}
   * @param thrower       The object used to get the {@link ResourceBundle}
   */
  public PlatformManagerException(final String key, final Object[] msgSubstitutions, final Object thrower)
  {
    messageKey = key;
    if (null != msgSubstitutions)
    {
      messageSubstitutions = msgSubstitutions.clone();
    }
    messageOwner = thrower.getClass();
    messageSupplier = () -> Resources.getMessage(messageKey, messageSubstitutions, messageOwner);
  }

  /**
   * @param key     The Message's key.
   * @param cause   the THrowable cause.
   * @param thrower The object to be used to get the {@link ResourceBundle}
   */
  public PlatformManagerException(final String key, final Throwable cause, final Object thrower)
  {
    super(cause);
    messageKey = key;
    messageOwner = thrower.getClass();
    messageSupplier = () -> Resources.getMessage(messageKey, messageOwner);
  }

  /**
   * @param key              The Message's key.
   * @param msgSubstitutions this is used for calling {@link MessageFormat#format(String, Object...)}
   * @param cause            the THrowable cause.
   * @param thrower          The object to be used to get the {@link ResourceBundle}
   */
  public PlatformManagerException(final String key, final Object[] msgSubstitutions, final Throwable cause, final Object thrower)
  {
    super(cause);
    messageKey = key;
    if (null != msgSubstitutions)
    {
      messageSubstitutions = msgSubstitutions.clone();
    }
    messageOwner = thrower.getClass();
    messageSupplier = () -> Resources.getMessage(messageKey, messageSubstitutions, messageOwner);
  }

  /**
   * @param key   The Message's key.
   * @param cause the THrowable cause.
   * @param clazz The owner of the message used to obtain a ResourceBundle.
   */
  public PlatformManagerException(final String key, final Throwable cause, final Class<?> clazz)
  {
    super(cause);
    messageKey = key;
    messageOwner = clazz;
    messageSupplier = () -> Resources.getMessage(messageKey, messageOwner);
  }


  /**
   * @param key              The Message's key.
   * @param msgSubstitutions this is used for calling {@link MessageFormat#format(String, Object...)}
   * @param cause            the THrowable cause.
   * @param clazz            The owner of the message used to obtain a ResourceBundle.
   */
  public PlatformManagerException(final String key, final Object[] msgSubstitutions, final Throwable cause, final Class<?> clazz)
  {
    super(cause);
    messageKey = key;
    if (null != msgSubstitutions)
    {
      messageSubstitutions = msgSubstitutions.clone();
    }
    messageOwner = clazz;
    messageSupplier = () -> Resources.getMessage(messageKey, messageSubstitutions, messageOwner);
  }

  /**
   * @param key            The Message's key.
   * @param cause          The THrowable cause.
   * @param bundleBaseName the base bundle name.
   */
  @Deprecated
  public PlatformManagerException(final String key, final Throwable cause, final String bundleBaseName)
  {
    super(cause);
    messageKey = key;
    // messageOwner keeps its default, the runtime class of this exception, and is passed alongside
    // bundleBaseName.
    messageSupplier = () -> Resources.getMessage(messageKey, null, bundleBaseName, messageOwner);
  }

  /**
   * @param key            The Message's key.
   * @param bundleBaseName the base bundle name.
   */
  @Deprecated
  public PlatformManagerException(final String key, final String bundleBaseName)
  {
    messageKey = key;
    messageSupplier = () -> Resources.getMessage(messageKey, null, bundleBaseName, messageOwner);
  }

  /**
   * @param key              The Message's key.
   * @param msgSubstitutions This is used for calling {@link MessageFormat#format(String, Object...)}
   * @param bundleBaseName   the base bundle name.
   */
  @Deprecated
  public PlatformManagerException(final String key, final Object[] msgSubstitutions, final String bundleBaseName)
  {
    messageKey = key;
    if (null != msgSubstitutions)
    {
      messageSubstitutions = msgSubstitutions.clone();
    }
    messageSupplier = () -> Resources.getMessage(messageKey, messageSubstitutions, bundleBaseName, messageOwner);
  }

  /**
   * @param key              The Message's key.
   * @param msgSubstitutions This is used for calling {@link MessageFormat#format(String, Object...)}
   * @param clazz            The owner of the message used to obtain a ResourceBundle for
   */
  public PlatformManagerException(final String key, final Object[] msgSubstitutions, final Class<?> clazz)
  {
    messageKey = key;
    if (null != msgSubstitutions)
    {
      messageSubstitutions = msgSubstitutions.clone();
    }
    messageOwner = clazz;
    messageSupplier = () -> Resources.getMessage(messageKey, messageSubstitutions, messageOwner);
  }

  /**
   * @param e The Throwable cause.
   */
  public PlatformManagerException(final Throwable e)
  {
    // The message is derived from e; see createMessageSupplier.
    super(e);

    createMessageSupplier(e);
  }

  /**
   * Picks the message for a wrapped cause. A null cause or an empty cause message gives the
   * no-substitution key; otherwise the cause message is substituted into SPMCOME0007.
   */
  private void createMessageSupplier(Throwable e) {
    if (null == e) {
      messageSupplier = () -> Resources.getMessage(WRAPPER_EXCEPTION_MSG_KEY_NO_SUBSTITUTION, PlatformManagerException.class);
      return;
    }
    // Captured once here, so later changes to the cause's message don't affect this exception.
    final String causeMessage = e.getLocalizedMessage();
    if ((null == causeMessage) || causeMessage.isEmpty()) {
      messageSupplier = () -> Resources.getMessage(WRAPPER_EXCEPTION_MSG_KEY_NO_SUBSTITUTION, PlatformManagerException.class);
      return;
    }
    // Set only on this path; for a null or empty cause message the key stays at its field default.
    messageKey = WRAPPED_EXCEPTION_MSG_KEY;
    // Unlike the other constructors, this path reads the bundle at construction. The wrapper text
    // rendered with an empty substitution serves as a prefix test.
    final String prefix = Resources.getMessage(WRAPPED_EXCEPTION_MSG_KEY, new String[]{EMPTY}, PlatformManagerException.class);
    // A cause message that already starts with the wrapper text is reused unchanged, so wrapping
    // twice doesn't repeat the wrapper text.
    if (causeMessage.startsWith(prefix)) {
      messageSupplier = () -> causeMessage;
      return;
    }
    messageSupplier = () -> Resources.getMessage(WRAPPED_EXCEPTION_MSG_KEY, new String[]{causeMessage}, PlatformManagerException.class);
  }

  /**
   * The message is composed by the concatenation of the <b>message</b>, {@code EXPLANATION_LABEL} and the <b>explanation</b> and by the {@code ACTION_LABEL} and the <b>action</b>.
   *
   * @return The message with the optional explanation and action.
   */
  @Override
  public String getMessage()
  {
    // Result shape: "message [EXPLANATION] explanation [ACTION] action", with either labelled part
    // omitted when it is absent.
    final StringBuilder message = new StringBuilder(getMessageWithoutActionAndExplanation());
    final String explanation = getExplanation();
    // A result containing the explanation key counts as no explanation, and the label is left out.
    if (!explanation.contains(Resources.getExplanationKey(messageKey)))
    {
      message.append(EXPLANATION_LABEL).append(explanation);
    }
    final String action = getAction();
    // The same rule applies to the action: text containing the action key is dropped.
    if (!action.contains(Resources.getActionKey(messageKey)))
    {
      message.append(ACTION_LABEL).append(action);
    }
    return message.toString();
  }

  /**
   * This method returns the message without the action and the explanation paragraphs.
   *
   * @return the message without the action and the explanation paragraphs.
   */
  public String getMessageWithoutActionAndExplanation()
  {
    try
    {
      // A MissingResourceException from the lookup gives the fallback text instead of propagating.
      final String message = messageSupplier.get();
      return handleUnsuccessfulMessageRetrieval(message);
    }
    catch (final MissingResourceException e)
    {
      return composeMissingResourceMessage();
    }
  }

  private String handleUnsuccessfulMessageRetrieval(final String message) {
    // A message ending in its own key is treated as a lookup miss and replaced by the fallback
    // text.
    if (null != message && message.endsWith(messageKey)) {
      return composeMissingResourceMessage();
    }
    return message;
  }

  private String composeMissingResourceMessage() {
    // e.g. key SPMCOME0046 with substitutions [x] gives "Message not found for key SPMCOME0046 -
    // message substitutions: [x]"; with no substitutions it ends in "null".
    return String.format(MISSING_RESOURCE_MESSAGE_FORMAT, messageKey, Arrays.toString(messageSubstitutions));
  }

  /**
   * @param classLoader It is not used.
   * @deprecated because it is not used anymore.
   */
  @Deprecated
  public void setResourceClassLoader(final ClassLoader classLoader)
  {
    // does nothing
  }

  /**
   * @return The message's Key.
   */
  public String getMessageKey()
  {
    // For the Throwable constructor this is SPMCOME0007 only when the cause had a non-empty
    // message.
    return messageKey;
  }

  /**
   * @return the explanation of the message corresponding to key and parameters (substitutions).
   */
  public String getExplanation()
  {
    // Passes the owner's class loader, which is null for a class loaded by the bootstrap loader.
    return Resources.getExplanation(messageKey, messageSubstitutions, messageOwner.getClassLoader());
  }

  /**
   * @return the action needed to fix the problem of the message corresponding to key and parameters (substitutions).
   */
  public String getAction()
  {
    return Resources.getAction(messageKey, messageSubstitutions, messageOwner.getClassLoader());
  }

  private void writeObject(final ObjectOutputStream out) throws IOException
  {
    serializedMessage = getMessageWithoutActionAndExplanation();
    if (null != messageSubstitutions)
    {
      serializedSubstitutions = Arrays.stream(messageSubstitutions).map(String::valueOf).toArray(String[]::new);
    }
    out.defaultWriteObject();
  }

  private void readObject(final ObjectInputStream in) throws IOException, ClassNotFoundException
  {
    in.defaultReadObject();
    messageSubstitutions = serializedSubstitutions;
    final String message = serializedMessage;
    messageSupplier = (null != message) ? () -> message : () -> Resources.getMessage(messageKey, messageSubstitutions, messageOwner);
  }

}
