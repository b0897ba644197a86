/*
 * Holds a parsed shell line and the cursor's place in it. The program is a list of statements,
 * each statement a pipe of commands, and each command a list of token strings. The four indices
 * pick the statement, the command, the token and the character under the cursor. The list is
 * stored as passed, not copied.
 */
package com.zallador.platform.console.internal.completion;

import com.zallador.platform.console.completion.CommandLine;

import java.util.List;

public class CommandLineImpl implements CommandLine {
  private final List<List<List<String>>> program;
  private final int programCursor;
  private final int pipeCursor;
  private final int commandCursor;
  private final int valueCursor;

  public CommandLineImpl(List<List<List<String>>> program, int programCursor,
      int pipeCursor, int commandCursor, int valueCursor) {
    this.program = program;
    this.programCursor = programCursor;
    this.pipeCursor = pipeCursor;
    this.commandCursor = commandCursor;
    this.valueCursor = valueCursor;
  }

  @Override
  public List<List<List<String>>> program() {
    return program;
  }

  @Override
  public int programCursor() {
    return programCursor;
  }

  @Override
  public int pipeCursor() {
    return pipeCursor;
  }

  @Override
  public int commandCursor() {
    return commandCursor;
  }

  @Override
  public int valueCursor() {
    return valueCursor;
  }

  @Override
  public String currentValue() {
    // Returns the trimmed token under the cursor, or an empty string when the program is empty or
    // the token index is past the last token.
    if (program.isEmpty()) {
      // Return empty value
      return "";
    }
    List<List<String>> pipe = program.get(programCursor);
    List<String> command = pipe.get(pipeCursor);
    if (commandCursor >= command.size()) {
      return "";
    }
    return command.get(commandCursor).trim();
  }

}
