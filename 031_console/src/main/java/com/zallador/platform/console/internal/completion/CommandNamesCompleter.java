/*
 * Completes the command name, the first token of the command under the cursor, against the
 * collection held in the session variable .commands.
 */
package com.zallador.platform.console.internal.completion;

import com.zallador.platform.console.CurrentCommandSession;
import com.zallador.platform.console.completion.CommandLine;

import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import jline.console.completer.Completer;
import jline.console.completer.StringsCompleter;

import org.apache.felix.service.command.CommandSession;

public class CommandNamesCompleter implements Completer {
  private static final String VAR_COMMANDS = ".commands";

  @SuppressWarnings("unchecked")
  @Override
  public int complete(String buffer, int cursor, List<CharSequence> candidates) {
    CommandSession session = CurrentCommandSession.get();
    CommandLine line =
        (CommandLine) session.get(".shell.command.line");
    if (line.commandCursor() > 0) {
      // Not command name
      return -1;
    }
    String token = line.currentValue();
    Collection<String> commands = (Collection<String>) session.get(VAR_COMMANDS);
    // For a non-empty token without a colon, the unscoped part of every name is added as well, so
    // "he" can match "help" from "s:help".
    if (!token.isEmpty() && !token.contains(":")) {
      commands = addUnscopedNames(commands);
    }
    int start = new StringsCompleter(commands).complete(token, 0, candidates);
    // The token is completed from position 0, and the start offset is mapped back to the line:
    // with cursor 12, token cursor 3 and start 0, the result is 9.
    return start >= 0 ? cursor + start - line.valueCursor() : -1;
  }

  private static Collection<String> addUnscopedNames(Collection<String> commands) {
    Set<String> res = new HashSet<>();
    for (String cmd : commands) {
      // indexOf yields -1 for a name without a colon, so the whole name is kept.
      res.add(cmd.substring(cmd.indexOf(":") + 1));
      res.add(cmd);
    }
    return res;
  }
}
