/*
 * Static helpers for monitors: they build a runtime's server directory path, read a process id
 * from a PID file and look up the primary port in a component's current port configuration.
 */
package com.zallador.platform.management.monitoring.spi;

import com.zallador.platform.management.common.configuration.ConfigurationService;
import com.zallador.platform.management.common.configuration.ConfigurationStatus;
import com.zallador.platform.management.common.exceptions.PlatformManagerException;
import com.zallador.platform.management.configuration.common.types.portsettings.Port;
import com.zallador.platform.management.configuration.common.types.portsettings.PortSettings;
import com.zallador.platform.management.util.CharacterTools;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Scanner;

public final class RuntimeMonitorTools {

    public static String getServerDirectory(String instancePath) {
        // Appends the platform separator and "server", so "/opt/inst" becomes "/opt/inst/server"
        // on Unix; a trailing separator in instancePath is kept as it is.
        StringBuilder bldServArea = new StringBuilder(instancePath);

        bldServArea.append(File.separatorChar);
        bldServArea.append("server");

        return bldServArea.toString();
    }

    public static int readPid(File pidFile) throws FileNotFoundException {

        // Reads with the default Unicode charset; nextInt parses the first whitespace-separated
        // token, so "4711\n" yields 4711, while an empty or non-numeric file makes Scanner throw.
        Scanner scanner = new Scanner(pidFile, CharacterTools.DEFAULT_UNICODE_CHARSET_NAME);
        try {
            return scanner.nextInt();
        } finally {
            // Closing in finally releases the file even when parsing throws.
            scanner.close();
        }
    }

    public static Port getPrimaryPort(ConfigurationService configurationService, String runtimeComponentId)
            throws IOException, PlatformManagerException
    {
        PortSettings portSettings = (PortSettings) configurationService.loadConfiguration(runtimeComponentId,
                "COMMON-PORTS", ConfigurationStatus.CURRENT);
        // The first port flagged as primary wins; null is returned when no port carries the flag.
        for ( Port port : portSettings.getPort() ) {
            if (port.isPrimary()) {
                return port;
            }
        }
        return null;
    }
}
