package com.zallador.platform.console;

/**
 * Names of conventional automatic variables that the JLine plugin implements and uses.
 */
public interface Constants {

    /**
     * Name of POSIX variable holding current logged in user username
     */
    static final String VAR_USER = "USER";

    /**
     * Variable holding name of the terminal type
     */
    static final String VAR_TERM = "TERM";

    /**
     * POSIX variable holding defaut encoding to use with STDIN/STDOUT
     */
    static final String VAR_LC_CTYPE = "LC_CTYPE";

    /**
     * Name of POSIX variable holding number of columns of the terminal. This variable is a command function.
     */
    static final String VAR_COLUMNS = "COLUMNS";

    /**
     * Name of POSIX variable holding number of rows of the terminal. This variable is a command function.
     */
    static final String VAR_LINES = "LINES";

    /**
     * POSIX variable holding prompt string.
     */
    static final String VAR_PROMPT = "PROMPT";

    /**
     * URL of shell initialization script that should run in a session.
     * If not set the bundled default shell.rc.
     */
    static final String VAR_SHELL_INIT_SCRIPT = ".shell.init.script";

    /**
     * jline {@link jline.console.history.History history} instance of the current session.
     * This is automatically set by the shell implementation.
     */
    static final String VAR_SHELL_JLINE_HISTORY = ".shell.jline.history";

    /**
     * Current jline {@link jline.console.ConsoleReader reader} instance.
     * This is automatically set by the shell implementation.
     */
    static final String VAR_SHELL_JLINE_READER = ".shell.jline.reader";

    /**
     * Current jline {@link jline.Terminal} instance.
     * This is automatically set by the shell implementation.
     */
    static final String VAR_SHELL_JLINE_TERMINAL = ".shell.jline.terminal";

    /**
     * {@link java.lang.Runnable Runnable} instance to run when the interactive shell closes.
     */
    static final String VAR_SHELL_ONCLOSE = ".shell.onclose";

    /**
     * A {@link java.lang.Boolean} instance. When <code>true</code> the session should be closed, but not data or error streams.
     */
    static final String VAR_SHELL_SOFTCLOSE = ".shell.softclose";

    /**
     * A {@link java.lang.Object} instance. Result of the last command.
     */
    static final String VAR_SHELL_LAST_RESULT = "shell.last.result";

    /**
     * A {@link java.lang.Throwable} instance. Error of the last command.
     * If the last command didn't throw error, this variable remains unchanged.
     */
    static final String VAR_SHELL_LAST_ERROR = "shell.last.error";

    /**
     * A {@link java.lang.Boolean} value. When <code>true</code> the prints the results of each command that returned a value.
     * By default this is set to <code>true</code>.
     */
    static final String VAR_SHELL_LAST_RESULT_FORMAT = "shell.last.result.format";

}
