package com.zallador.platform.management.common.exceptions;

/**
 * Exception generated when looking for an instance of {@link PlatformAdministration} supporting the specified {@link Class}
 *
 */
public class AdministrationNotFound extends PlatformManagerException
{
  private static final long serialVersionUID = 1L;

  /**
   * Constructor of the {@link AdministrationNotFound} {@link Exception}
   *
   * @param clazz            The {@link Class} managed by {@link PlatformAdministration} not found
   * @param msgSubstitutions The message's substitutions
   */
  public AdministrationNotFound(final Class<?> clazz, final String... msgSubstitutions)
  {
    // Binds to the Class overload of the superclass, so clazz itself owns the message, not
    // java.lang.Class.
    super("SPMADME0000", msgSubstitutions, clazz);
  }

}
