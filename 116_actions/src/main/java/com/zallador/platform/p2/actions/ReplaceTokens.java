/*
 * Replaces {{key}} tokens in a file's text with values taken from an optional properties file or,
 * failing that, from the action's parameters. Each value is expanded through Converter and
 * inserted literally. Tokens with no value are left as they are.
 */
package com.zallador.platform.p2.actions;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ReplaceTokens extends FileFilteringAction {
  /**
   * A key may contain letters, digits, '_', '-' and '.'; braces around any other text are not
   * treated as a token.
   */
  private static final Pattern TOKEN = Pattern.compile("\\{\\{([a-zA-Z0-9_\\-.]+)\\}\\}", Pattern.MULTILINE);

  @Override
  protected String filter(StringBuilder content) {
    Properties settings = readSettings();
    int replacements = 0;
    StringBuffer res = new StringBuffer();
    Matcher matcher = TOKEN.matcher(content);
    while (matcher.find()) {
      String key = matcher.group(1);
      String val = resolveReplacement(key, settings);
      if (val == null) {
        // Skipping appendReplacement leaves the token in place, since the next append or
        // appendTail copies it over unchanged.
        continue;
      }
      String item = Converter.evaluate(val);
      // Quoting keeps '$' and '\' in the value literal. For example, home=javaPath(x) turns
      // "{{home}}" into x's absolute path.
      matcher.appendReplacement(res, Matcher.quoteReplacement(item));
      replacements++;
    }
    matcher.appendTail(res);
    content.replace(0, content.length(), res.toString());

    return "Performed " + replacements + " token replacements";
  }

  private String resolveReplacement(String key, Properties settings) {
    String val = settings.getProperty(key);
    // A non-blank file value wins and is trimmed. A blank value falls through to the parameter of
    // the same name.
    if (val != null && !val.trim().isEmpty()) {
      return val.trim();
    }
    val = getParameter(String.class, key, "");
    if (!val.isEmpty()) {
      return val;
    }
    return null;
  }

  private Properties readSettings() {
    Properties settings = new Properties();
    String settingsFile = getParameter(String.class, ParamNames.PARAM_REPLACE_VALUES, "");
    if (!settingsFile.isEmpty()) {
      // If reading fails, the error is printed and the method continues with the entries loaded so
      // far, which are none if the file could not be opened.
      try (Reader in = new BufferedReader(new FileReader(settingsFile))) {
        settings.load(in);
      } catch (IOException e) {
        System.out.printf("%s> Warning: Error reading %s at %s: %s\n", name, ParamNames.PARAM_REPLACE_VALUES, settingsFile,
            e.getMessage());
      }
    }
    return settings;
  }
}
