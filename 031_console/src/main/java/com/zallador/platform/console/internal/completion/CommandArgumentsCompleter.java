/*
 * Completes the arguments of one shell command, deriving the rules by reflection from the
 * command's method. The constructor maps each @Parameter option alias to a value completer and
 * turns each plain parameter into a positional completer chosen by type, with a trailing array
 * treated as a repeatable tail. At completion time, complete() reads the parsed line from the
 * current session and checks the tokens before the cursor with matchArgument. It then passes the
 * token under the cursor to the fitting completer and maps the start offset back to the whole
 * line.
 */
package com.zallador.platform.console.internal.completion;

import com.zallador.platform.console.CurrentCommandSession;
import com.zallador.platform.console.completion.CommandLine;

import java.io.File;
import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import jline.console.completer.Completer;
import jline.console.completer.FileNameCompleter;
import jline.console.completer.NullCompleter;
import jline.console.completer.StringsCompleter;

import org.apache.felix.service.command.CommandSession;
import org.apache.felix.service.command.Parameter;
import org.osgi.framework.Bundle;

public class CommandArgumentsCompleter implements Completer {
  /**
   * Holds both the bare and the scope-qualified method name; for scope s and method foo, this
   * holds foo and s:foo.
   */
  private final Set<String> commandName;
  private final Completer optionNames;
  /**
   * Maps each option alias to the completer for its value; a null value marks a flag that takes no
   * value.
   */
  private final Map<String, Completer> optionValues;
  /**
   * Positional completers in parameter order; when varargTail is true, the last one repeats for
   * all further arguments.
   */
  private final List<Completer> argValues;
  private final boolean varargTail;

  public CommandArgumentsCompleter(String scope, Method command) {
    commandName = new HashSet<>(Arrays.asList(command.getName(), scope + ":" + command.getName()));
    optionValues = new HashMap<>();
    argValues = new ArrayList<>();
    boolean varargs = false;
    for (int i = 0; i < command.getParameterTypes().length; i++) {
      Annotation[] meta = command.getParameterAnnotations()[i];
      Class<?> type = command.getParameterTypes()[i];
      // Ignore a leading parameter with declared type of CommandSession
      if (i == 0 && type.isInterface() && type.isAssignableFrom(CommandSession.class)) {
        continue;
      }
      Parameter option = null;
      for (Annotation m : meta) {
        if (m instanceof Parameter) {
          option = (Parameter) m;
          break;
        }
      }
      if (option != null) {
        Completer comp = null;
        // Options with a present value are flags and take no value to complete
        if (option.presentValue().equals("org.apache.felix.service.command.unspecified.parameter")) {
          comp = createCompleter(type);
        }
        for (String alias : option.names()) {
          optionValues.put(alias, comp);
        }
      } else {
        // Handle varargs syntax (array as last parameter)
        if (type.isArray() && i == command.getParameterTypes().length - 1) {
          type = type.getComponentType();
          varargs = true;
        }
        argValues.add(createCompleter(type));
      }
    }
    varargTail = varargs;
    // Built after the loop, so it holds every alias collected above, flags included.
    optionNames = new StringsCompleter(optionValues.keySet());
  }

  @Override
  public int complete(String buffer, int cursor, List<CharSequence> candidates) {
    CommandSession session = CurrentCommandSession.get();
    CommandLine line =
        (CommandLine)session.get(".shell.command.line");
    List<List<List<String>>> program = line.program();
    if (program.isEmpty()) {
      return -1;
    }
    // Selects the command under the cursor: first its statement in the program, then its stage in
    // the pipe; token 0 is the command name.
    List<String> command = program.get(line.programCursor()).get(line.pipeCursor());
    String currentArg = line.currentValue();
    int currentArgCursor = line.valueCursor();
    int currentArgIdx = line.commandCursor();

    // The cursor is on the command name itself
    if (currentArgIdx == 0) {
      return -1;
    }
    if (!commandName.contains(command.get(0))) {
      return -1;
    }
    int idx = 1;
    // Walks the option tokens before the cursor, and an unknown option ends completion. An option
    // with a value completer also consumes the next token, and if that token is the one under the
    // cursor, its value is completed.
    while (idx < currentArgIdx && command.get(idx).startsWith("-")) {
      if (!matchArgument(optionNames, command, idx)) {
        return -1;
      }
      Completer optionVal = optionValues.get(command.get(idx));
      if (optionVal != null) {
        idx++;
        if (idx == currentArgIdx) {
          return completeArgument(optionVal, currentArg, currentArgCursor, cursor, candidates);
        }
      }
      idx++;
    }
    // The loop stops with idx either at the cursor token or at a token without a dash, so this
    // fires only when the token under the cursor begins with a dash.
    if (idx < command.size() && command.get(idx).startsWith("-")) {
      return completeArgument(optionNames, currentArg, currentArgCursor, cursor, candidates);
    }
    if (argValues.isEmpty()) {
      return -1;
    }
    int argValIdx = 0;
    // Each positional token before the cursor must match its completer. The index advances per
    // token and stays on the last completer only for a vararg tail. With completers [File,
    // Boolean] and no tail, a cursor on the third positional token returns -1. A type mapped to
    // NullCompleter never matches, so no later position is completed.
    while (idx < currentArgIdx) {
      if (!matchArgument(argValues.get(argValIdx), command, idx)) {
        return -1;
      }
      if (argValIdx < argValues.size() - 1) {
        argValIdx++;
      } else if (!varargTail) {
        return -1;
      }
      idx++;
    }
    return completeArgument(argValues.get(argValIdx), currentArg, currentArgCursor, cursor, candidates);
  }

  /**
   * Completes the lone token and converts the start offset within it to one within the line: with
   * line cursor 20, token cursor 3 and a returned start of 0, the result is 17.
   */
  private static int completeArgument(Completer completer, String arg, int argCursor, int lineCursor,
      List<CharSequence> candidates) {
    int start = completer.complete(arg, argCursor, candidates);
    return start >= 0 ? lineCursor + start - argCursor : -1;
  }

  /**
   * Treats a token as valid when completing it in full yields at least one candidate; for a string
   * list, this means the token is a prefix of some entry.
   */
  private static boolean matchArgument(Completer completer, List<String> command, int index) {
    String arg = command.get(index);
    List<CharSequence> candidates = new ArrayList<>();
    int start = completer.complete(arg, arg.length(), candidates);
    return (start >= 0) && !candidates.isEmpty();
  }

  @SuppressWarnings("unchecked")
  private static Completer createCompleter(Class<?> type) {
    if ((type == Boolean.class) || (type == Boolean.TYPE)) {
      return BooleanCompleter.INSTANCE;
    }
    if (type.isEnum()) {
      return enumCompleter((Class) type);
    }
    if (type.isAssignableFrom(File.class)) {
      return new FileNameCompleter();
    }
    if (type.isAssignableFrom(Bundle.class)) {
      return BundleNamesCompleter.INSTANCE;
    }
    return NullCompleter.INSTANCE;
  }

  /**
   * Offers each constant's toString in lower case; the set drops duplicates.
   */
  private static <T extends Enum<T>> Completer enumCompleter(Class<T> type) {
    Set<String> values = new HashSet<>();
    for (T e : type.getEnumConstants()) {
      values.add(e.toString().toLowerCase());
    }
    return new StringsCompleter(values);
  }
}
