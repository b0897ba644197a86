package com.zallador.platform.management.util.net;

import java.util.function.Predicate;

public class LinuxSsSupport extends NetstatSupport {

    private static final int LOCAL_ADDRESS_PORT_COLUMN = 3;
    private static final int COLUMNS_LENGTH = 5;

    /**
     * Create an object for 'ss' command on Linux.
     * @param ipAddr the IP address to look for
     * @param port the port number to look for
     */
    public LinuxSsSupport(String ipAddr, int port) {
        super(ipAddr, port);
    }

    @Override
    public String[] getCommandLine() {
        // LANG=POSIX keeps the ss output unlocalized. The -l option restricts it to listening
        // sockets.
        return new String[] {ENV, LANG_POSIX, "ss", "-ntl"};
    }

    @Override
    public Predicate<String> getNetstatLineMatcher() {
        return line -> {
            String[] columns = line.split("\\s+");
            // There is no prefix filter. Any line with exactly five columns is tested, with the
            // local address:port in the fourth.
            return COLUMNS_LENGTH == columns.length && matchSocketLocalAddr(columns[LOCAL_ADDRESS_PORT_COLUMN], ':');
        };
    }
}
