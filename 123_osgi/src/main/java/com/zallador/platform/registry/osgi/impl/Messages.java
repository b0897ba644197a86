package com.zallador.platform.registry.osgi.impl;

/**
 * Interface definition for message codes used in registry osgi component
 *
 */
public interface Messages {

    /**
     * Message code: [OGILARE0023]
     *
     * <p>
     * If any exception happens while checking if the registry already exists
     * </p>
     *
     * <p>
     * <b>Descriiption</b>: Exception message with the cause being displayed.
     * </p>
     * <p>
     * <b>Resolution</b>: Enable DEBUG log to see the exception message.
     * </p>
     */
    static final String ERROR_FAILED_TO_CHECK_REGISTRY = "[OGILARE0023]";

    /**
     * Message code: [OGILARW0001]
     *
     * <p>
     * If any registry cannot be removed.
     * </p>
     *
     * <p>
     * <b>Descriiption</b>: Exception message with the cause being displayed.
     * </p>
     * <p>
     * <b>Resolution</b>: Enable DEBUG log to see the exception message.
     * </p>
     */
    static final String WARN_FAILED_TO_REMOVE_REGISTRY = "[OGILARW0001]";

    /**
     * MessageCode: [OGILARE0035]
     *
     * <p>
     * If a binary repository configuration does not declare a required property.
     * </p>
     *
     * <p>
     * <b>Description</b>: Message indicating failure to initialize a new binary repository.
     * </p>
     * <p>
     * <b>Cause</b>: This message declares the property that is missing from a quasi-repository declaration.
     * </p>
     */
    static final String ERROR_MISSING_PROPERTY_IN_BINARY_REPOSITORY_CONFIGURATION = "[OGILARE0035]";

    /**
     * MessageCode: [OGILARE0036]
     *
     * <p>If a repository configuration does not declare a required property.</p>
     *
     * <p>
     * <b>Description</b>: Message indicating failure to initialize a new repository.
     * </p>
     * <p>
     * <b>Cause</b>: This message declares the property that is missing from a quasi-repository declaration.
     * </p>
     */
    static final String ERROR_MISSING_PROPERTY_IN_REPOSITORY_CONFIGURATION = "[OGILARE0036]";

}
