/*
 * Expands values of the form name(arg) through a named converter and returns any other value
 * unchanged.
 */
package com.zallador.platform.p2.actions;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class Converter {
  /**
   * The function name must start with a letter and be at least two characters long. The greedy
   * group takes everything up to the final closing parenthesis.
   */
  private static final Pattern FUNCTION = Pattern.compile("([a-zA-Z][a-zA-Z0-9_]+)\\((.*)\\)");

  private Converter() {}

  public static String evaluate(String val) {
    Matcher match = FUNCTION.matcher(val);

    if (!match.matches()) {
      return val;
    }
    String func = match.group(1);
    String arg = match.group(2);
    // For example, "javaPath(lib)" gives the absolute path of lib, resolved against the working
    // directory, with backslashes turned into forward slashes.
    if ("javaPath".equals(func)) {
      return new File(arg).getAbsolutePath().replace('\\', '/');
    }

    throw new UnsupportedOperationException("No converter with name '" + func + "' available");
  }
}
