/*
 * Carries the messages from a failed model validation, either given directly or taken from an
 * earlier validation exception that is rewrapped with the instance and operation that failed.
 * Messages are kept in a private copy and can be filtered by severity.
 */
package com.zallador.platform.management.common.exceptions;

import com.zallador.platform.management.common.configuration.ConfigurationInstance;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Optional;
import java.util.function.Predicate;
import java.util.stream.Collectors;

/**
 * Exception indicating the build in model validation check has failed.
 */
public class ConfigurationValidationException extends PlatformManagerException {
  private static final long serialVersionUID = 7182920741826202663L;

  private final transient Collection<ValidationMessage> errors;

  public ConfigurationValidationException(final Collection<ValidationMessage> errors) {
    super("SPMCOME0017", ConfigurationValidationException.class);
    // Copies the given messages; a null collection becomes an empty list.
    this.errors = new ArrayList<>(Optional.ofNullable(errors).orElse(Collections.emptyList()));
  }

  public ConfigurationValidationException(final ConfigurationInstance instance, final String operation, final ConfigurationValidationException cause) {
    // The joined text is built before the superclass constructor runs, so a cause with no messages
    // throws IllegalArgumentException here; messages A with details x and B with details y become
    // the fifth substitution "A x;B y".
    super("SPMCOME0067", new Object[]{instance.getId(), instance.getRuntimeComponentId(),
            instance.getConfigurationTypeId(), operation, getValidationMessagesAsString(cause.getErrors())},
        cause, ConfigurationValidationException.class);
    this.errors = new ArrayList<>(Optional.ofNullable(cause.getErrors()).orElse(Collections.emptyList()));
  }

  public boolean hasErrors() {
    return (errors != null) && !errors.isEmpty();
  }

  public boolean hasErrors(final Severity severity) {
    return errors.stream().anyMatch(ofSeverity(severity));
  }

  public Collection<ValidationMessage> getErrors() {
    return Collections.unmodifiableCollection(errors);
  }

  /**
   * Returns a new list, unlike getErrors(), which gives a read-only view.
   */
  public Collection<ValidationMessage> getErrors(final Severity severity) {
    return errors.stream().filter(ofSeverity(severity)).collect(Collectors.toList());
  }

  private static Predicate<? super ValidationMessage> ofSeverity(final Severity severity) {
    return vm -> vm.getSeverity() == severity;
  }

  /**
   * Returns the full message, with the explanation and action included when present.
   */
  @Override
  public String getLocalizedMessage() {
    return getMessage();
  }

  private static String getValidationMessagesAsString(final Collection<ValidationMessage> errors) {
    if (null == errors || errors.isEmpty()) {
      throw new IllegalArgumentException("No validation errors are reported.");
    }
    return errors.stream().map(vm -> String.format("%s %s", vm.getMessage(), vm.getDetails()))
        .collect(Collectors.joining(";"));
  }

}
