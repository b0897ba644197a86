package com.zallador.platform.management.util.net;

import java.util.function.Predicate;

public class WindowsNetstatSupport extends NetstatSupport {

    /**
     * Create an object for 'netstat' command on Windows.
     * @param ipAddr the IP address to look for
     * @param port the port number to look for
     */
    public WindowsNetstatSupport(String ipAddr, int port) {
        super(ipAddr, port);
    }

    @Override
    public String[] getCommandLine() {
        // Unlike the Unix variants, no env prefix is used here, because the command is run
        // directly.
        return new String[] {"netstat", "-na"};
    }

    @Override
    public Predicate<String> getNetstatLineMatcher() {
        return line -> {
            if (line.trim().startsWith("TCP") == false) {
                return false;
            } else {
                String[] columns = line.trim().split("\\s+");
                // Four columns are expected: protocol, local, foreign, state. A foreign address
                // ending in ":0" marks a listening socket without relying on the state text.
                return 4 == columns.length && columns[2].endsWith(":0") && matchSocketLocalAddr(columns[1], ':');
            }
        };
    }
}
