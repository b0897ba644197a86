package com.zallador.platform.management.util;

import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Static utility class to handle variable values insertion in a string.
 * <p>
 * Variables follow the format '${...}' where '...' is the content.
 */
public final class Eval {

  public static final String VARIABLE_FORMAT = "${%s}";
  /**
   * The lazy match stops at the first '}', so "${a}${b}" yields two matches, not one.
   */
  public static final String VARIABLE_REGEX = "\\$\\{.*?\\}";
  
  /**
   * Matches a variable with text directly before it. Groups 1 and 2 keep that text when the regex
   * is replaced.
   */
  private static final String LEADING_NON_WHITE_SPACE_VARIABLE_REGEX_FORMAT = "(\\S+)\\$\\{%s\\}(\\S*)";
  /**
   * Matches a variable with text directly after it and possibly none before.
   */
  private static final String TRAILING_NON_WHITE_SPACE_VARIABLE_REGEX_FORMAT = "(\\S*)\\$\\{%s\\}(\\S+)";
  private static final String BACKTRACKED_REPLACEMENT_FORMAT = "$1%s$2";
  /**
   * The lazy match stops at the first ']', so brackets cannot nest.
   */
  private static final String OPTIONAL_ENTRY_REGEX = "\\[.*?\\]";
  private static final String DEFAULT_VALUE_OPERATOR = "=";
  /**
   * Skips the leading "${".
   */
  private static final int VAR_NAME_START_INDEX = 2;
  /**
   * Skips the leading "[".
   */
  private static final int OPTIONAL_VAR_START_INDEX = 1;

  // Avoid instantiation
  private Eval() {
  }

  /**
   * Evaluates properties variables in a string.
   * <p>
   * Will throw a <code>StrictEvaluationException</code> if any variable is left unresolved
   * 
   * @see #loose(String, Properties)
   * @param source
   *          the string to process.
   * @param name
   *          the name of the property to insert in the string.
   * @param value
   *          the value of the property to insert in the string.
   * @return the result of the interpolation of the properties in the supplied string.
   * @throws StrictEvaluationException
   */
  public static String strict(String source, String name, String value) throws StrictEvaluationException {
    Properties properties = new Properties();
    properties.setProperty(name, value);
    return strict(source, properties);
  }

  /**
   * Evaluates properties variables in a string.
   * <p>
   * Will throw a <code>StrictEvaluationException</code> if any variable is left unresolved
   * 
   * @see #loose(String, Properties)
   * @param source
   *          the string to process.
   * @param properties
   *          the properties to insert in the command.
   * @return the result of the interpolation of the properties in the supplied string.
   * @throws StrictEvaluationException
   *           if at least a variable value could not be found in the supplied properties.
   */
  public static String strict(String source, Properties properties) throws StrictEvaluationException {
    // Unresolved variables are checked only after substitution, so only the variables still
    // present are reported.
    String result = loose(source, properties);
    checkForMissingProperties(result);
    return result;
  }

  public static String strictWithoutOptionals(String source, Properties properties) throws StrictEvaluationException {
    String result = looseWithoutOptionals(source, properties);
    checkForMissingProperties(result);
    return result;
  }

  private static void checkForMissingProperties(String source) throws StrictEvaluationException {
    // Collect the variables left unresolved in the source to build the error message
    StringBuilder missingProperties = new StringBuilder();
    Matcher matcher = getVarMatcher(source);
    while (matcher.find()) {
      missingProperties.append(' ');
      missingProperties.append(matcher.group());
    }
    if (missingProperties.length() > 0) {
      throw new StrictEvaluationException(String.format("No values provided for the following required properties: %s", missingProperties.toString()));
    }
  }

  /**
   * Evaluates properties variables in a string.
   *
   * @param source
   *          the source string to process.
   * @param properties
   *          the properties to insert in the command.
   * @return a copy of the source string to which the supplied properties have been applied.
   */
  public static String loose(String source, Properties properties) {
    // Optional entries go first, so their variables are resolved or dropped before plain
    // substitution.
    String localSource = optional(source, properties);
    return looseWithoutOptionals(localSource, properties);
  }

  public static String looseWithoutOptionals(String source, Properties properties) {
    String localSource = source;
    for (String key : properties.stringPropertyNames()) {
      final String value = properties.getProperty(key);
      final String var = String.format(VARIABLE_FORMAT, key);

      // For a quoted value, quotes around the variable in the source are removed so they are not
      // doubled. A variable joined to other text gets the value without its quotes. Example: value
      // "'a b'" turns "x=${k}" into "x=a b".
      if (propertyValueHasQuotes(value)) {
        localSource = removeQuotesAroundVars(localSource, var);
        localSource = replaceNestedVarsWithStrippedValues(localSource, key, value);
      }
      // Using "replace" and not "replaceAll" to avoid unnecessary regex compatibility
      // issues
      localSource = localSource.replace(var, value);
    }

    return localSource;

  }

  private static boolean propertyValueHasQuotes(String value) {
    if (null == value || value.length() < 2) {
      return false;
    }

    char firstChar = value.charAt(0);
    char lastChar = value.charAt(value.length() - 1);
    return ('"' == firstChar && '"' == lastChar) || ('\'' == firstChar && '\'' == lastChar);
  }

  private static String removeQuotesAroundVars(String source, String var) {
    String localSource = source;
    String quotedVar;

    quotedVar = '"' + var + '"';
    localSource = localSource.replace(quotedVar, var);
    quotedVar = '\'' + var + '\'';
    localSource = localSource.replace(quotedVar, var);

    return localSource;
  }

  private static String replaceNestedVarsWithStrippedValues(String source, String key, String value) {
    String localSource = source;
    String patternQuotedKey = Pattern.quote(key);
    final String leadingNonWhiteSpaceVarRegex = String.format(LEADING_NON_WHITE_SPACE_VARIABLE_REGEX_FORMAT,
            patternQuotedKey);
    final String trailingNonWhiteSpaceVarRegex = String.format(TRAILING_NON_WHITE_SPACE_VARIABLE_REGEX_FORMAT,
            patternQuotedKey);

    final String strippedValue = stripValueQuotes(value);

    // The leading pass runs first. The trailing pass then handles only variables with text after
    // them and none before.
    localSource = localSource.replaceAll(leadingNonWhiteSpaceVarRegex, strippedValue);
    localSource = localSource.replaceAll(trailingNonWhiteSpaceVarRegex, strippedValue);

    return localSource;
  }

  private static String stripValueQuotes(String value) {
    // quoteReplacement keeps '$' and '\' in the value literal inside the "$1...$2" replacement.
    String localValue = Matcher.quoteReplacement(value.substring(1, value.length() - 1));
    return String.format(BACKTRACKED_REPLACEMENT_FORMAT, localValue);
  }

  public static boolean hasMissingProperties(String source) {
    Matcher matcher = getVarMatcher(source);
    return matcher.find();
  }

  public static int getNumberOfMissingProperties(String source) {
    int result = 0;
    Matcher matcher = getVarMatcher(source);
    // The search resumes one character after each match start, so a match that begins inside an
    // earlier match is also counted.
    for(int startIndex = 0; matcher.find(startIndex); startIndex = matcher.start()+1) {
      ++result;
    }
    return result;
  }

  /**
   * An entry "[...]" containing a variable becomes its inner text, using the value or else the
   * default. Without either, or with no variable, the whole entry is removed. Only the first
   * variable in an entry is substituted. Example: with p unset, "run [--port=${p=80}]" gives "run
   * --port=80".
   */
  public static String optional(String source, Properties properties) {
    String localSource = source;
    Pattern pattern = Pattern.compile(OPTIONAL_ENTRY_REGEX);
    Matcher matcher = pattern.matcher(localSource);

    String value;
    String var;
    String varName;
    String defaultValue;
    String optionalEntry;
    String replacementEntry;
    while (matcher.find()) {
      replacementEntry = "";
      optionalEntry = matcher.group();
      var = captureFirst(VARIABLE_REGEX, optionalEntry);
      if (null != var) {
        varName = extractVarName(var);
        value = properties.getProperty(varName);
        defaultValue = extractDefaultValue(var);
        if (null != value) {
          replacementEntry = optionalEntry.replace(var, value);
          replacementEntry = stripOptionalNotation(replacementEntry);
        } else if (null != defaultValue) {
          replacementEntry = optionalEntry.replace(var, defaultValue);
          replacementEntry = stripOptionalNotation(replacementEntry);
        }
      }
      // The matcher scans the original source, so replacements do not shift its positions. replace
      // also rewrites every identical copy of the entry.
      localSource = localSource.replace(optionalEntry, replacementEntry);
    }

    return localSource;
  }

  private static String captureFirst(String pattern, String source) {
    Matcher matcher = Pattern.compile(pattern).matcher(source);
    return matcher.find() ? matcher.group() : null;
  }

  private static String extractVarName(String source) {
    String stripped = stripVarNotation(source);
    // "p=80" gives the name "p", and "p" alone gives "p".
    return stripped.split(DEFAULT_VALUE_OPERATOR)[0];
  }

  private static String extractDefaultValue(String source) {
    String stripped = stripVarNotation(source);
    String[] defaultValueSplit = stripped.split(DEFAULT_VALUE_OPERATOR);
    // The default is the text between the first and second '='. An empty default such as "p="
    // gives null.
    return (defaultValueSplit.length > 1 && !defaultValueSplit[1].isEmpty()) ? defaultValueSplit[1] : null;
  }

  private static String stripVarNotation(String source) {
    // "${name}" gives "name".
    return source.substring(VAR_NAME_START_INDEX, source.length() - 1);
  }

  private static String stripOptionalNotation(String source) {
    return source.substring(OPTIONAL_VAR_START_INDEX, source.length() - 1);
  }

  private static Matcher getVarMatcher(String command) {
    // Build the pattern
    Pattern pattern = Pattern.compile(VARIABLE_REGEX);

    // Apply on the command string
    return pattern.matcher(command);
  }
}
