/*
 * Describes one validation finding as a severity, a message and details. Factory.create returns an
 * anonymous implementation that keeps the three values in captured final parameters and never
 * changes them.
 */
package com.zallador.platform.management.common.exceptions;

/**
 * One finding of a configuration validation: its severity, a message and optional details.
 */
public interface ValidationMessage {

    Severity getSeverity();

    String getMessage();

    String getDetails();

    /**
     * Creates validation messages.
     */
    final class Factory {

        /**
         * The private constructor means no Factory instance exists; create is used statically.
         */
        private Factory() {
        }

        public static ValidationMessage create(final Severity severity, final String message, final String details) {
            return new ValidationMessage() {
                @Override
                public Severity getSeverity() {
                    return severity;
                }

                @Override
                public String getMessage() {
                    return message;
                }

                @Override
                public String getDetails() {
                    return details;
                }

                @Override
                public String toString() {
                    // A null details value gives "severity: message" with no trailing space.
                    // Otherwise a single space and the details follow the message.
                    return severity + ": " + message + (details == null ? "" : " " + details);
                }
            };
        }
    }
}
