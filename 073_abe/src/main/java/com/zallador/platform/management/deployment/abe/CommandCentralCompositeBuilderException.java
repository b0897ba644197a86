/*
 * Checked exception reporting invalid input or output directories or a failed asset build.
 */
package com.zallador.platform.management.deployment.abe;

public class CommandCentralCompositeBuilderException extends Exception {

    private static final long serialVersionUID = 1L;

    /**
     * Keeps the underlying failure as the cause when the build's entry point wraps an error.
     */
    public CommandCentralCompositeBuilderException(String message, Throwable cause) {
        super(message, cause);
    }

    public CommandCentralCompositeBuilderException(String message) {
        super(message);
    }

}
