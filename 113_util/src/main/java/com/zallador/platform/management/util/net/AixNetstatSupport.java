package com.zallador.platform.management.util.net;

import java.util.function.Predicate;

public class AixNetstatSupport extends NetstatSupport {

    /**
     * Create an object for 'netstat' command on AIX.
     * @param ipAddr the IP address to look for
     * @param port the port number to look for
     */
    public AixNetstatSupport(String ipAddr, int port) {
        super(ipAddr, port);
    }

    @Override
    public String[] getCommandLine() {
        // Running through env with LANG=POSIX keeps the output unlocalized, so the LISTEN text and
        // column layout stay fixed.
        return new String[] {ENV, LANG_POSIX, "netstat", "-na"};
    }

    @Override
    public Predicate<String> getNetstatLineMatcher() {
        return line -> {
            // Only TCP lines in LISTEN state with exactly six columns count. The local address is
            // the fourth column, with '.' before the port, e.g. *.8080.
            if (line.startsWith("tcp") && line.endsWith("LISTEN")) {
                String[] columns = line.trim().split("\\s+");
                return 6 == columns.length && matchSocketLocalAddr(columns[3], '.');
            } else {
                return false;
            }
        };
    }
}
