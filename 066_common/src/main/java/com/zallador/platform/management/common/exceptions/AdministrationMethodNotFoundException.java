package com.zallador.platform.management.common.exceptions;

/**
 * {@link PlatformManagerException} generated getting the method from a platform administration method cannot be found (but a registered administration for a class not found generates an {@link AdministrationNotFound}).
 *
 */
public class AdministrationMethodNotFoundException extends PlatformManagerException
{
  private static final long serialVersionUID = 1L;

  /**
   * Creates a constructor.
   *
   * @param thrower     The object to be used to get the {@link ResourceBundle}, used as well to check which overridden class will be validated in {@link Resources#getExplanation(String, Object[], java.lang.ClassLoader)} and {@link Resources#getAction(String, Object[], java.lang.ClassLoader)} to see if there is a value to display to the user.
   * @param msgSubstitutions The message's substitutions
   */
  public AdministrationMethodNotFoundException(final Object thrower, final String... msgSubstitutions)
  {
    // Same key SPMADME0002 as the constructor below; the two differ only in whether a cause is
    // recorded.
    super("SPMADME0002", msgSubstitutions, thrower);
  }

  /**
   * Creates a constructor;
   *
   * @param thrower          The object to be used to get the {@link ResourceBundle}, used as well to check which overridden class will be validated in {@link Resources#getExplanation(String, Object[], java.lang.ClassLoader)} and {@link Resources#getAction(String, Object[], java.lang.ClassLoader)} to see if there is a value to display to the user.
   * @param e                A {@link NoSuchMethodError} or the specific {@link Throwable}.
   * @param msgSubstitutions The message's substitutions
   */
  public AdministrationMethodNotFoundException(final Object thrower, final Throwable e, final String... msgSubstitutions)
  {
    // The cause is typed Throwable, so errors other than NoSuchMethodError can be passed, and it
    // becomes the exception cause.
    super("SPMADME0002", msgSubstitutions, e, thrower);
  }
}
