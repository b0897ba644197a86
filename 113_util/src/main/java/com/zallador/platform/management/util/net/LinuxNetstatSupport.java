package com.zallador.platform.management.util.net;

import java.util.function.Predicate;

public class LinuxNetstatSupport extends NetstatSupport {

    /**
     * Create an object for 'netstat' command on Linux.
     * @param ipAddr the IP address to look for
     * @param port the port number to look for
     */
    public LinuxNetstatSupport(String ipAddr, int port) {
        super(ipAddr, port);
    }

    @Override
    public String[] getCommandLine() {
        // The -l option lists listening sockets only, so no state check is needed. The "tcp"
        // prefix also admits tcp6 lines.
        return new String[] {ENV, LANG_POSIX, "netstat", "-ntl"};
    }

    @Override
    public Predicate<String> getNetstatLineMatcher() {
        return line -> {
            if (line.startsWith("tcp") == false) {
                return false;
            } else {
                String[] columns = line.split("\\s+");
                // Six columns are expected, with the local host:port in the fourth, separated by
                // ':'.
                return 6 == columns.length && matchSocketLocalAddr(columns[3], ':');
            }
        };
    }
}
