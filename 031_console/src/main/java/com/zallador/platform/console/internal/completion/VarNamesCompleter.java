/*
 * Completes variable names for a token that begins with $, drawing them from the session variable
 * .variables.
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

public class VarNamesCompleter implements Completer {
  private static final String VAR_VARIABLES = ".variables";

  @SuppressWarnings("unchecked")
  @Override
  public int complete(String buffer, int cursor, List<CharSequence> candidates) {
    CommandSession session = CurrentCommandSession.get();
    CommandLine line =
        (CommandLine) session.get(".shell.command.line");
    String token = line.currentValue();
    if (!token.startsWith("$")) {
      return -1;
    }

    Collection<String> vars = (Collection<String>) session.get(VAR_VARIABLES);
    Set<String> cleanedVars = new HashSet<>();
    // Names starting with a dot are skipped, and a leading # is stripped before the name is
    // offered.
    for (String var : vars) {
      if (var.startsWith(".")) {
        continue;
      }
      if (var.startsWith("#")) {
        var = var.substring(1);
      }
      cleanedVars.add(var);
    }
    // The $ is cut off before matching, so the + 1 moves the start past it: with cursor 10, token
    // cursor 4 and start 0, the result is 7, just after the $.
    int start =
        new StringsCompleter(cleanedVars).complete(token.substring(1), 0, candidates);
    return start >= 0 ? cursor + start - line.valueCursor() + 1 : -1;
  }
}
