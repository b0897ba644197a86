package com.zallador.platform.console.completion;

import java.util.List;

/**
 * Provides information about the command line seen by the completer
 *
 */
public interface CommandLine {

    /**
     * Name of Felix GoGo variable storing the CommandLine instance.
     */
    static final String VAR_SHELL_COMMAND_LINE = ".shell.command.line";

    /**
     * Get the program of the command line being completed.
     *
     * @return the program. See  {@link #programCursor()},  {@link #pipeCursor()},  {@link #commandCursor()} and  {@link #valueCursor()}
     */
    List<List<List<String>>> program();

    /**
     * Get index of the pipe that the cursor resides in.
     *
     * @return the index, always <code>&gt;0</code> and <code>&lt;program().size()-1</code>
     */
    int programCursor();

    /**
     * Get index of the command that the resides in.
     *
     * @return the index, always <code>&gt;0</code> and <code>&lt;program().get( programIndex() ).size()-1</code>
     */
    int pipeCursor();

    /**
     * Get index of the command that the cursor resides in.
     *
     * @return the index, always <code>&gt;0</code> and <code>&lt;program().get( program().get( programIndex() ).get( pipeIndex() ) ).size()-1</code>
     */
    int commandCursor();

    /**
     * Get index of the token that the cursor resides in
     *
     * @return the index, always <code>&gt;0</code> and <code>&lt;program().get( program().get( program().get( programIndex() ).get( pipeIndex() ) ).get( commandIndex() ).size()-1</code>
     */
    int valueCursor();

    /**
     * The value that the cursor resides in. This is a shortcut to
     * <code>program().get( programIndex() ).get( pipeIndex() ).get( commandIndex() ).get( valueIndex() )</code>
     *
     * @return the value that the cursor resides in, or an empty string if the cursor is not inside
     */
    String currentValue();

}
