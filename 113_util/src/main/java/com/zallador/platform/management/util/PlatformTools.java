package com.zallador.platform.management.util;

import java.io.IOException;
import java.util.Locale;

/**
 * Utility class that provide some useful tools for operating system and platform specific tasks.
 */
public final class PlatformTools
{
  public static final String UNIX_SHELL_INTERPRETER            = "sh";
  public static final String UNIX_SHELL_CMD_OPT                = "-c";
  public static final String UNIX_NULL_DESTINATION             = "/dev/null";
  
  public static final String WIN_CMD_INTERPRETER               = "cmd.exe";
  public static final String WIN_CMD_INTERPRETER_TERMINATE_SWITCH = "/c";
  public static final String WIN_NULL_DESTINATION              = "NUL";
  
  public static final char   STREAM_REDIRECT_OPERATOR          = '>';
  public static final String STDERR_TO_STDOUT_RDR_OPERATOR     = "2>&1";
  
  /**
   * Read once at class load, whereas lineSeparator() below re-reads the property on every call.
   */
  public static final String LINE_SEPARATOR                    = System.getProperty("line.separator");
  public static final String FILE_SEPARATOR                    = System.getProperty("file.separator");
  /**
   * Taken from the environment, and null when TEMP is unset, as is common outside Windows.
   */
  public static final String TEMP_DIRECTORY                    = System.getenv("TEMP");
  
  public static final String WIN_EXECUTABLES_GLOB              = "{.bat,.exe}"; 
  /**
   * The empty alternative after the comma lets files without an extension match as well.
   */
  public static final String UNIX_EXECUTABLES_GLOB             = "{.sh,}";
  
  private static final String UNIT_TEST_MODE_PROP_NAME         = "cc.unit.test.mode";
  private static final String ENV                              = "env";
  /**
   * Run through env so that `which` sees a POSIX locale.
   */
  private static final String LANG_POSIX                       = "LANG=POSIX";

  /**
   * Should not be instantiated by any external class.
   */
  private PlatformTools() {}

  /**
   * Converts a windows path into a POSIX path.
   *
   * @param path
   *          a path conforming to windows' naming conventions
   * @return A POSIX path.
   */
  public static String convertToPosixPath(final String path)
  {
    if (null == path)
    {
      // Null is passed through unchanged.
      return path;
    }

    return path.replace("\\", "/");
  }
  
  /**
   * Check whether the platform and OS pair is Win-based.
   * 
   * @return true if the pair is Win-based, else false
   */
  public static boolean isWindows()
  {
    return checkOsName("windows");
  }
  
  /**
   * Check whether the OS is Linux-based.
   * 
   * @return true if the OS is Linux-based, else false
   */
  public static boolean isLinux()
  {
    return checkOsName("linux");
  }
  
  public static boolean isSolaris()
  {
    return checkOsName("solaris") || checkOsName("sunos");
  }
  
  public static boolean isAix()
  {
    return checkOsName("aix");
  }
  
  public static boolean isOsx()
  {
    return checkOsName("mac");
  }
  
  private static boolean checkOsName(String osName)
  {
    String osNamePropValue = System.getProperty("os.name");
    // Locale.ENGLISH keeps lowercasing stable under locales such as Turkish. contains() lets
    // values like "SunOS" or "Mac OS X" match.
    return osNamePropValue.toLowerCase(Locale.ENGLISH).contains(osName);
  }
  
  public static String lineSeparator()
  {
    return System.getProperty("line.separator");
  }
  
  public static String getPlatformSpecificExecutablesGlob()
  {
    if (isWindows())
    {
      return WIN_EXECUTABLES_GLOB;
    }
    return UNIX_EXECUTABLES_GLOB;
  }
  
  public static boolean isUnitTestMode()
  {
    // True only when the property equals "true", ignoring case. An unset property means false.
    return Boolean.getBoolean(UNIT_TEST_MODE_PROP_NAME);
  }

  public static void setUnitTestMode()
  {
    System.setProperty(UNIT_TEST_MODE_PROP_NAME, Boolean.TRUE.toString());
  }

  public static void unsetUnitTestMode()
  {
    System.clearProperty(UNIT_TEST_MODE_PROP_NAME);
  }
  
  public static boolean posixExecutableExists(String executable) throws IOException, InterruptedException
  {
    String[] commandLine = {ENV, LANG_POSIX, "which", executable};
    SimpleProcessExecutor spe = new SimpleProcessExecutor(commandLine);
    ProcessExecutionResult executionResult = spe.execute();
    
    int exitCode = executionResult.getExitCode();
    // Only the exit code of `which` counts, and its output is discarded.
    return exitCode == 0;
  }
}
