package com.zallador.platform.management.util;

import static com.zallador.platform.management.util.PlatformTools.LINE_SEPARATOR;
import static com.zallador.platform.management.util.PlatformTools.isAix;
import static com.zallador.platform.management.util.PlatformTools.isLinux;
import static com.zallador.platform.management.util.PlatformTools.isSolaris;
import static com.zallador.platform.management.util.PlatformTools.isWindows;
import static com.zallador.platform.management.util.PlatformTools.posixExecutableExists;

import com.zallador.platform.management.util.net.AixNetstatSupport;
import com.zallador.platform.management.util.net.LinuxNetstatSupport;
import com.zallador.platform.management.util.net.LinuxSsSupport;
import com.zallador.platform.management.util.net.NetstatSupport;
import com.zallador.platform.management.util.net.SolarisNetstatSupport;
import com.zallador.platform.management.util.net.WindowsNetstatSupport;

import java.io.IOException;
import java.util.Arrays;
import java.util.function.Predicate;
import java.util.stream.Stream;

import org.slf4j.Logger;

/**
 * Answers whether a TCP port has a listener by running a platform tool and matching its output
 * line by line.
 */
public final class NetworkingTools
{
  private static final Logger logger = LoggerFactory.getSlf4jLogger(NetworkingTools.class);
  
  /**
   * Should not be instantiated by any external class.
   */
  private NetworkingTools() {}
  
  /**
   * Verify a TCP socket with the specified port is already taken by another
   * application with a listening state listening.
   * 
   * @param  port valid port number
   * @return true if the socket is already bound (listener found), else false
   * @throws IOException 
   * @throws InterruptedException 
   */
  public static boolean isTcpSocketListening(int port) throws IOException, InterruptedException
  {
    // Delegates with a null address, so only the port is handed to the platform-specific
    // NetstatSupport.
    return isTcpSocketListening(null, port);
  }
  
  /**
   * Verify a TCP socket with the specified port is already taken by another
   * application with a listening state listening.
   * 
   * @param ipAddress network address
   * @param port valid port number
   * @return true if the socket is already bound (listener found), else false
   * @throws IOException 
   * @throws InterruptedException 
   */
  public static boolean isTcpSocketListening(String ipAddress, int port) throws IOException, InterruptedException
  {
    NetstatSupport netstatSupport;
    // The OS checks are substring tests on os.name, tried in this order, and the first hit wins.
    if (isWindows())
    {  
      netstatSupport = new WindowsNetstatSupport(ipAddress, port);  
    }
    else if (isLinux())
    {
      // On Linux, ss is preferred whenever `which ss` succeeds, which starts one extra process per
      // call.
      if (posixExecutableExists("ss"))
      {
        netstatSupport = new LinuxSsSupport(ipAddress, port);
      }
      else
      {
        netstatSupport = new LinuxNetstatSupport(ipAddress, port);
      }
    }
    else if (isSolaris())
    {
      netstatSupport = new SolarisNetstatSupport(ipAddress, port);
    }
    else if (isAix())
    {
      netstatSupport = new AixNetstatSupport(ipAddress, port);
    }
    else
    {
      // Any other OS, macOS included, is rejected here.
      throw new UnsupportedOperationException("Native netstat output is not supported on this operating system!");
    }

    return isTcpSocketListening(netstatSupport);
  }
  
  private static boolean isTcpSocketListening(NetstatSupport netstatSupport) throws IOException, InterruptedException
  {
    String[] commandLine = netstatSupport.getCommandLine();
    SimpleProcessExecutor spe = new SimpleProcessExecutor(commandLine);
    ProcessExecutionResult executionResult = spe.execute();
    
    int exitCode = executionResult.getExitCode();
    // A non-zero exit is an error, so false is only ever returned from the output of a successful
    // run.
    if (0 != exitCode) 
    {
      throw new IOException(String.format("%s returned exit code %d", Arrays.toString(commandLine), exitCode));
    }
    
    String stdout = executionResult.getStandardOut();
    logger.trace(Arrays.toString(commandLine));
    logger.trace(stdout);

    return checkListening(stdout, netstatSupport.getNetstatLineMatcher());
  }
  
  private static boolean checkListening(String netstatStdOut, Predicate<String> netstatLineMatcher)
  {
    // Splits on the JVM line separator. The result is true as soon as one line matches, and false
    // for empty output.
    Stream<String> lines = Stream.of(netstatStdOut.split(LINE_SEPARATOR));
    return lines.anyMatch(netstatLineMatcher);
  }
}
