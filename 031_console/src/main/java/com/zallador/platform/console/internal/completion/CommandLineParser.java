package com.zallador.platform.console.internal.completion;

import com.zallador.platform.console.completion.CommandLine;

import java.util.ArrayList;
import java.util.List;

/**
 * Splits a shell line into statements (";" or new line), pipe stages ("|") and words (white
 * space), and finds where the cursor is. Quotes, brackets and backslash escapes stay inside their
 * word, which keeps its raw text. As in JLine's argument delimiter, a cursor between words belongs
 * to the next word of its command, with a value cursor of 0.
 */
public class CommandLineParser {
  private static final String OPEN = "{[(\"'";
  private static final String CLOSE = "}])\"'";

  private final String buffer;
  private final int cursor;

  public CommandLineParser(String buffer, int cursor) {
    this.buffer = buffer;
    this.cursor = cursor;
  }

  public CommandLine parse() {
    List<List<List<String>>> program = new ArrayList<>();
    List<List<String>> pipe = new ArrayList<>();
    List<String> command = new ArrayList<>();
    program.add(pipe);
    pipe.add(command);
    int[] cursors = new int[4];
    // Closing characters still expected by the word being read, innermost last
    StringBuilder closers = new StringBuilder();
    boolean escaped = false;
    int start = -1;
    for (int i = 0; i <= buffer.length(); i++) {
      if (i == cursor) {
        cursors = new int[] {program.size() - 1, pipe.size() - 1, command.size(), start < 0 ? 0 : cursor - start};
      }
      if (i == buffer.length()) {
        break;
      }
      char c = buffer.charAt(i);
      char expected = closers.length() > 0 ? closers.charAt(closers.length() - 1) : 0;
      if (escaped) {
        escaped = false;
      } else if (c == '\\' && expected != '\'') {
        escaped = true;
      } else if (expected != 0) {
        if (c == expected) {
          closers.setLength(closers.length() - 1);
        } else if (expected != '\'' && expected != '"' && OPEN.indexOf(c) >= 0) {
          closers.append(CLOSE.charAt(OPEN.indexOf(c)));
        }
        continue;
      } else if (Character.isWhitespace(c) || c == ';' || c == '|') {
        if (start >= 0) {
          command.add(buffer.substring(start, i));
          start = -1;
        }
        if (c == ';' || c == '\n') {
          pipe = new ArrayList<>();
          program.add(pipe);
        }
        if (c == ';' || c == '\n' || c == '|') {
          command = new ArrayList<>();
          pipe.add(command);
        }
        continue;
      } else if (OPEN.indexOf(c) >= 0) {
        closers.append(CLOSE.charAt(OPEN.indexOf(c)));
      }
      if (start < 0) {
        start = i;
      }
    }
    if (start >= 0) {
      command.add(buffer.substring(start));
    }
    return new CommandLineImpl(program, cursors[0], cursors[1], cursors[2], cursors[3]);
  }
}
