// Stand-in for com.zallador.install.tools.ToolException of the installer's tooling.
package com.zallador.install.tools;

/**
 * A failure of the installer's tooling.
 */
public class ToolException extends Exception {

    private static final long serialVersionUID = 1L;

    public ToolException(String message, Throwable cause) {
        super(message, cause);
    }
}
