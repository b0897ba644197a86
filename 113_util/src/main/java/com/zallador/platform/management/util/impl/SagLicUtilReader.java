/*
 * Runs the saglicutilstat program from the installation's common/verifier directory and parses its
 * standard output into a CPU type and physical and logical core counts. getInstance hands out one
 * shared reader. Its getters fetch on first use and cache the result, using the getbucketinfo or
 * getcpucountinfo argument through getOutputFromSaglicUtil. The directory comes from
 * setSagLicUtilBinaryDirectoryPath or from the install-root property with its URI scheme removed.
 * A failure is logged and cached as a localized message used as the CPU type, and as zero counts,
 * until resetSagLicUtilReader clears the state.
 */
package com.zallador.platform.management.util.impl;

import com.zallador.platform.management.common.l10n.Resources;
import com.zallador.platform.management.util.LoggerFactory;
import com.zallador.platform.management.util.PlatformTools;
import com.zallador.platform.management.util.ProcessExecutionResult;
import com.zallador.platform.management.util.ProcessTools;

import java.io.File;
import java.io.IOException;
import java.util.Locale;
import java.util.Scanner;

import org.slf4j.Logger;

/**
 * Reads the cpu information.
 * </p>
 * This class is implemented as a singleton.
 * </p>
 * On the first call of {@link #getCpuType()} the cpu type will be fetched from saglicutilstat, e.g. "PC3".
 * </p>
 * In case that the SagLicUtilBinary could not be found we write error message in logs and return an error message.
 */
public class SagLicUtilReader {

  public static final String UNKNOWN_CPU_TYPE = "<unknown>";
  /**
   * Zero is the cached count after any failure. The getters refetch only while a count is
   * negative, so a failure is not retried until a reset.
   */
  public static final int    UNKNOWN_CORE_COUNT = 0;

  private static final Logger logger = LoggerFactory.getSlf4jLogger(SagLicUtilReader.class);  
  
  /**
   * SCHEME_REGEX requires at least two scheme characters, so a Windows drive letter such as "C:"
   * is not taken for a scheme and survives stripScheme.
   */
  private static final int A_MEANINGFUL_LENGTH_FOR_AN_URI_SCHEME = 2;

  /**
   * ABNF Definition of an URI scheme - derived from RFC 3986.
   * scheme = 2(ALPHA / DIGIT / "+" / "-" / ".") ":" [ "//" ]
   */
  private static final String SCHEME_REGEX = "^[a-zA-Z0-9+.\\-]{" + A_MEANINGFUL_LENGTH_FOR_AN_URI_SCHEME + ",}:(//)?";
  
  private static final String VERIFIER_DIRECTORY = "common" + PlatformTools.FILE_SEPARATOR + "verifier";
  
  private static final String WINDOWS_SAGLICUTIL_BINARY = "saglicutilstat.exe";
  /**
   * For the existence check, File resolves this name inside the binary directory. The same name
   * also starts the command line.
   */
  private static final String NOT_WINDOWS_SAGLICUTIL_BINARY = "./saglicutilstat";
    
  private static final String BUCKET_INFO_START_STRING = "The performance bucket is ";
  private static final String PHYSICAL_CPU_CORES_COUNT_INFO_START_STRING = "physical cores: ";
  private static final String LOGICAL_CPU_CORES_COUNT_INFO_START_STRING = "logical cores: ";

  /**
   * The leading space separates the argument when getSagLicUtilCommand appends it to the binary
   * name, giving for example "./saglicutilstat getbucketinfo".
   */
  private static final String PARAMETER_GETBUCKETINFO = " getbucketinfo";
  private static final String PARAMETER_GETCPUCOUNTINFO = " getcpucountinfo";
  
  private static final String CPU_TYPE_PREFIX = "PC";
  
  private static final String BINARY_NOT_FOUND_MESSAGE = "SPMUTLE0003";
  private static final String BINARY_NOT_EXECUTABLE_MESSAGE = "SPMUTLE0006";
  private static final String CORE_TYPE_MISSING_MESSAGE = "SPMUTLE0007";
  private static final String CORE_COUNT_MISSING_MESSAGE = "SPMUTLE0008";
  
  
  private static SagLicUtilReader sagLicUtilReader = null;
  /**
   * The flag is static and is set once the binary is found missing. Later lookups then skip the
   * file check and log the not-found error only once. resetSagLicUtilReader clears it.
   */
  private static boolean sagLicUtilNotFound = false;
  /**
   * null and -1 mean not fetched yet. After a fetch, these fields hold either parsed values or the
   * failure values.
   */
  private String cpuType = null; 
  private int physicalCpuCores = -1; 
  private int logicalCpuCores = -1;  
  private String sagLicUtilBinaryDirectoryPath = null;

  protected SagLicUtilReader() {
    
  }
  
  /**
   * Synchronized, so concurrent first calls still create a single instance. The protected
   * constructor also allows subclasses, which can override getOutputFromSaglicUtil and
   * sagLicUtilBinaryFound.
   */
  public static synchronized SagLicUtilReader getInstance() {
    if (sagLicUtilReader == null) {
      sagLicUtilReader = new SagLicUtilReader();
    }
    return sagLicUtilReader;
  }
  
  public void setSagLicUtilBinaryDirectoryPath(String sagLicUtilBinaryDirectoryPath) {
    this.sagLicUtilBinaryDirectoryPath = sagLicUtilBinaryDirectoryPath; 
  }
  
  /**
   * This also clears a path set through setSagLicUtilBinaryDirectoryPath, so a custom path must be
   * set again after a reset.
   */
  public void resetSagLicUtilReader() {
    this.cpuType = null;
    this.physicalCpuCores = -1;
    this.logicalCpuCores = -1;
    this.sagLicUtilBinaryDirectoryPath = null;
    sagLicUtilNotFound = false;
  }
  
  /**
   * Returns identifier for cpu type
   * 
   * @return identifier for cpu type
   */
  public String getCpuType() {
    // A failure message is cached here just like a real type, so later calls do not run the
    // program again.
    if (this.cpuType == null) {
      this.cpuType = getCpuTypeFromSaglicUtil();
    }
    return cpuType;
  }
  
  private String getCpuTypeFromSaglicUtil() {
    if (!sagLicUtilNotFound && sagLicUtilBinaryFound()) {
      String sagLicUtilOutput = getOutputFromSaglicUtil(PARAMETER_GETBUCKETINFO);
      if (sagLicUtilOutput != null && !sagLicUtilOutput.isEmpty()) {
        int indexOfBucketInfo = sagLicUtilOutput.indexOf(BUCKET_INFO_START_STRING);
        // If the output lacks the bucket phrase, it is reported as a missing core type and logged
        // together with the raw output.
        if (indexOfBucketInfo == -1) {
          this.cpuType = getMessageText(CORE_TYPE_MISSING_MESSAGE);
          logger.error("{} {} ({})", this.cpuType, getMessageExplanation(CORE_TYPE_MISSING_MESSAGE), sagLicUtilOutput);
          return this.cpuType;
        }
        // Only the single character after the phrase is kept. For the output "The performance
        // bucket is 3." the bucket is "3" and the result is "PC3".
        String bucket = sagLicUtilOutput
            .substring(indexOfBucketInfo + BUCKET_INFO_START_STRING.length(), indexOfBucketInfo
                + BUCKET_INFO_START_STRING.length() + 1);
        return (CPU_TYPE_PREFIX + bucket);
      } else {
        // Null output and empty output are both treated as a program that could not run.
        // getOutputFromSaglicUtil returns null when starting the process fails.
        this.cpuType = getMessageText(BINARY_NOT_EXECUTABLE_MESSAGE);
        logger.error("{} {}", this.cpuType, getMessageExplanation(BINARY_NOT_EXECUTABLE_MESSAGE));
        return this.cpuType;
      }
    } else {
      if (!sagLicUtilNotFound) {
        logger.error("{} {} Path: {}", getMessageText(BINARY_NOT_FOUND_MESSAGE), getMessageExplanation(BINARY_NOT_FOUND_MESSAGE), getSagLicUtilBinaryDirectoryPath());
        sagLicUtilNotFound = true;
      }
      this.cpuType = getMessageText(BINARY_NOT_FOUND_MESSAGE);
      return this.cpuType;
    }
  }
 
  private String getMessageText(String messageID) {
    return Resources.getMessage(messageID, getClass());
  }

  private String getMessageExplanation(String messageID) {
    return Resources.getExplanation(messageID, null, getClass().getClassLoader());
  }

  /**
   * Returns number of physical cpu cores
   * 
   * @return number of physical cpu cores
   */
  public int getPhysicalCpuCores() {
    // One call of getCpuCoresFromSaglicUtil sets both counts, so a following getLogicalCpuCores
    // call finds a non-negative value and does not run the program again.
    if (this.physicalCpuCores < 0) {
      getCpuCoresFromSaglicUtil();
    }
    return physicalCpuCores;
  }
  
  
  /**
   * Returns number of logical cpu cores
   * 
   * @return number of logical cpu cores
   */
  public int getLogicalCpuCores() {
    if (this.logicalCpuCores < 0) {
      getCpuCoresFromSaglicUtil();
    }
    return logicalCpuCores;
  }

  private void getCpuCoresFromSaglicUtil() {
    if (!sagLicUtilNotFound && sagLicUtilBinaryFound()) {
      String sagLicUtilOutput = getOutputFromSaglicUtil(PARAMETER_GETCPUCOUNTINFO);
      if (sagLicUtilOutput != null && !sagLicUtilOutput.isEmpty()) {
        int indexOfCoreCount = sagLicUtilOutput.indexOf(PHYSICAL_CPU_CORES_COUNT_INFO_START_STRING);
        if (indexOfCoreCount == -1) {
          logger.error("{} {} ({})", getMessageText(CORE_COUNT_MISSING_MESSAGE), getMessageExplanation(CORE_COUNT_MISSING_MESSAGE), sagLicUtilOutput);
          this.physicalCpuCores = UNKNOWN_CORE_COUNT;
          this.logicalCpuCores = UNKNOWN_CORE_COUNT;
          return;
        }
        
        // Take the output "physical cores: 4, logical cores: 8". The text after the phrase is "4,
        // logical cores: 8", and with runs of non-digits as delimiters nextInt reads 4. The
        // logical search below reads 8 the same way.
        try (Scanner scanner = new Scanner(sagLicUtilOutput.substring(indexOfCoreCount + PHYSICAL_CPU_CORES_COUNT_INFO_START_STRING.length()))) {
          // the delimiter \D+ skips non-digit characters
          this.physicalCpuCores = scanner.useDelimiter("\\D+").nextInt();
        }
        indexOfCoreCount = sagLicUtilOutput.indexOf(LOGICAL_CPU_CORES_COUNT_INFO_START_STRING);
        // A missing logical phrase discards the physical count just parsed, so both counts end up
        // set together to zero.
        if (indexOfCoreCount == -1) {
          logger.error("{} {} ({})", getMessageText(CORE_COUNT_MISSING_MESSAGE), getMessageExplanation(CORE_COUNT_MISSING_MESSAGE), sagLicUtilOutput);
          this.physicalCpuCores = UNKNOWN_CORE_COUNT;
          this.logicalCpuCores = UNKNOWN_CORE_COUNT;
          return;
        }
        
        try (Scanner scanner = new Scanner(sagLicUtilOutput.substring(indexOfCoreCount + LOGICAL_CPU_CORES_COUNT_INFO_START_STRING.length()))) {
          // the delimiter \D+ skips non-digit characters
          logicalCpuCores = scanner.useDelimiter("\\D+").nextInt();
        }
      } else {
        logger.error("{} {}", getMessageText(BINARY_NOT_EXECUTABLE_MESSAGE), getMessageExplanation(BINARY_NOT_EXECUTABLE_MESSAGE));
        this.physicalCpuCores = UNKNOWN_CORE_COUNT;
        this.logicalCpuCores = UNKNOWN_CORE_COUNT;
      }
    } else {
      // Same log-once handling as in getCpuTypeFromSaglicUtil, shared through the static flag.
      if (!sagLicUtilNotFound) {
        logger.error("{} {} Path: {}", getMessageText(BINARY_NOT_FOUND_MESSAGE), getMessageExplanation(BINARY_NOT_FOUND_MESSAGE), getSagLicUtilBinaryDirectoryPath());
        sagLicUtilNotFound = true;
      }
      this.physicalCpuCores = UNKNOWN_CORE_COUNT;
      this.logicalCpuCores = UNKNOWN_CORE_COUNT; 
    }
  }

  
  /**
   * Returns the output of the saglicutilstat executable
   * 
   * @return output of the saglicutilstat executable
   */
  protected String getOutputFromSaglicUtil(String parameters) {
    //Construct the command
    String sagLicUtilBinaryCommand = getSagLicUtilCommand(getSagLicUtilBinaryName(), parameters);
    try {
      // The binary directory is passed along with the command. Only standard output is used here,
      // and the exit status is not examined.
      ProcessExecutionResult processExecutionResult = ProcessTools
          .startProcessAndReturnExecutionResult(sagLicUtilBinaryCommand,
              new File(getSagLicUtilBinaryDirectoryPath()), null);
      return processExecutionResult.getStandardOut();
    } catch (InterruptedException e) {
      // restore interrupted status
      Thread.currentThread().interrupt();
      logger.error("[SPMUTLE0002]", e);
    } catch (IOException e) {
      logger.error("[SPMUTLE0002]", e);
    }
    // Callers treat this null the same way as empty output.
    return null;
  }
  
  private String getSagLicUtilCommand(String sagLicUtilBinaryName, String parameters) {    
    StringBuilder sagLicUtilCommand = new StringBuilder();
    sagLicUtilCommand.append(sagLicUtilBinaryName);
    sagLicUtilCommand.append(parameters);
    return sagLicUtilCommand.toString();
  }

  /**
   * Returns the path to the directory of the saglicutilstat binary.
   * This is SAGInstallDir/common/verifier 
   * 
   * @return Path to saglicutilstat binary
   */
  private String getSagLicUtilBinaryDirectoryPath() {
    // The derived path is cached, so a later change to the install-root property has no effect
    // until a reset or a call to setSagLicUtilBinaryDirectoryPath.
    if (this.sagLicUtilBinaryDirectoryPath == null) {
      this.sagLicUtilBinaryDirectoryPath = getSagInstallDir() + PlatformTools.FILE_SEPARATOR + VERIFIER_DIRECTORY;      
    }
    return this.sagLicUtilBinaryDirectoryPath;
  }
  
  private String getSagInstallDir() { 
    // Get SAG install dir system property
    String sagInstallDir  = System.getProperty("com.zallador.install.root");
    return stripScheme(sagInstallDir);
  }
  
  /**
   * Remove the built in scheme information.
   * 
   * @param uri
   *          The uri to be processed
   * @return the stripped uri or the original if no stripping was necessary.
   */
  private String stripScheme(String uri) {

    if (null == uri) {
      return null;
    }

    String stripped = uri.replaceFirst(SCHEME_REGEX, "");

    if (isWindows()) {
      if (stripped.startsWith(String.valueOf('/'))) {
        stripped = stripped.substring(1);
      }
    }
    return stripped;
  }  
  
  private boolean isWindows() {
    String osName  = System.getProperty("os.name");
    return osName.toLowerCase(Locale.ENGLISH).contains("windows");
  }
  
  /**
   * Returns name for the saglicutilstat executable
   * 
   * @return name for the saglicutilstat executable
   */
  private String getSagLicUtilBinaryName() {
    return PlatformTools.isWindows() ? WINDOWS_SAGLICUTIL_BINARY : NOT_WINDOWS_SAGLICUTIL_BINARY;
  }

  protected boolean sagLicUtilBinaryFound() {
    // Only existence is checked. If the file exists but yields no output, the not-executable
    // message reports it instead.
    File sagLicUtilBinary = new File(getSagLicUtilBinaryDirectoryPath(), getSagLicUtilBinaryName());
    return sagLicUtilBinary.exists();
  }

}
