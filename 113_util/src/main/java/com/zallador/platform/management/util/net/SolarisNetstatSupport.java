package com.zallador.platform.management.util.net;

import java.util.function.Predicate;

public class SolarisNetstatSupport extends NetstatSupport {

    /**
     * Create an object for 'netstat' command on Solaris.
     * @param ipAddr the IP address to look for
     * @param port the port number to look for
     */
    public SolarisNetstatSupport(String ipAddr, int port) {
        super(ipAddr, port);
    }

    @Override
    public String[] getCommandLine() {
        // LANG=POSIX keeps the output unlocalized. "-P tcp" restricts the listing to TCP sockets.
        return new String[] {ENV, LANG_POSIX, "netstat", "-naP", "tcp"};
    }

    @Override
    public Predicate<String> getNetstatLineMatcher() {
        return line -> {
            if (line.endsWith("LISTEN")) {
                String[] columns = line.trim().split("\\s+");
                // LISTEN lines must have seven columns. The local address comes first, with '.'
                // before the port.
                return 7 == columns.length && matchSocketLocalAddr(columns[0], '.');
            } else {
                return false;
            }
        };
    }
}
