/*
 * Checks whether a process id is alive: getQueryCommand builds a tasklist (Windows) or ps command
 * for the pid, and isRunning scans that command's captured output for the pid.
 */
package com.zallador.platform.management.util;

import static com.zallador.platform.management.util.PlatformTools.isWindows;

import org.slf4j.Logger;

final class ProcessQuery
{
  private static final Logger logger = LoggerFactory.getSlf4jLogger(ProcessQuery.class);
  
  private static final String WIN_PID_QUERY_FORMAT = "tasklist /FI \"PID eq %d\" /FO TABLE /NH";
  private static final String UNIX_PID_QUERY_FORMAT = "ps -p %d";
  private static final String WHITE_SPACE_DELIMITER = "\\s";
  
  private int pid = -1;

  ProcessQuery(int pid)
  {
    this.pid = pid;
  }

  boolean isRunning(ProcessExecutionResult result)
  {
    String command = getQueryCommand();
    // Only a positive exit code is treated as failure; zero or a negative code falls through to
    // the output scan.
    if (result.getExitCode() > 0)
    {
      logger.warn("[SPMUTLW0009]", command, result.getStandardOut()); //$NON-NLS-1$
      return false;
    }
    String stdout = result.getStandardOut();

    // Each cell must equal the pid exactly, so output containing 123 does not match pid 12.
    String[] cells = stdout.split(WHITE_SPACE_DELIMITER);
    for (String cell : cells)
    {
      if (cell.equals(String.valueOf(pid)))
      {
        return true;
      }
    }
    return false;
  }
  
  String getQueryCommand()
  {
    String format;
    if (isWindows())
    {
      format = WIN_PID_QUERY_FORMAT;
    }
    else
    {
      format = UNIX_PID_QUERY_FORMAT;
    }
    return String.format(format, pid);
  }
}
