package com.zallador.platform.management.common.exceptions;

/**
 * Exception generated when a public platform administration method cannot be accessed due to {@link IllegalAccessException}, {@link InvocationTargetException}, {@link ExceptionInInitializerError} or any other error.
 *
 */
public class AdministrationInvocationException extends PlatformManagerException
{
  private static final long serialVersionUID = 1L;

  /**
   * Wraps cause under key SPMADME0001; the thrower's runtime class owns the message bundle and
   * msgSubstitutions fill the message.
   */
  public AdministrationInvocationException(final Object thrower, final Throwable cause, final String... msgSubstitutions)
  {
    super("SPMADME0001", msgSubstitutions, cause, thrower);
  }
}
