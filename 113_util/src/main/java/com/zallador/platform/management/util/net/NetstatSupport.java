package com.zallador.platform.management.util.net;

import java.util.function.Predicate;

public abstract class NetstatSupport {

    static final String ENV = "env";

    static final String LANG_POSIX = "LANG=POSIX";

    String ipAddr;

    int port;

    /**
     * Create an object for 'netstat' command support.
     * @param ipAddr the IP address to look for
     * @param port the port number to look for
     */
    public NetstatSupport(String ipAddr, int port) {
        super();
        this.ipAddr = ipAddr;
        this.port = port;
    }

    /**
     * Get the Predicate to match lines in the 'netstat' output.
     * @return The predicate to use
     */
    public abstract Predicate<String> getNetstatLineMatcher();

    boolean matchSocketLocalAddr(String localAddr, char hostPortDelim) {
        if (null == ipAddr || ipAddr.isEmpty()) {
            // No address given: match on the port only
            return localAddr.endsWith(String.valueOf(hostPortDelim) + port);
        } else if ("localhost".equalsIgnoreCase(ipAddr)) {
            return localAddr.endsWith("127.0.0.1" + hostPortDelim + port)
                    || localAddr.endsWith("0.0.0.0" + hostPortDelim + port)
                    || localAddr.endsWith("::1" + hostPortDelim + port)
                    || localAddr.endsWith("::" + hostPortDelim + port)
                    || localAddr.endsWith("[::]" + hostPortDelim + port)
                    || localAddr.endsWith("*" + hostPortDelim + port);
        } else {
            return localAddr.endsWith(ipAddr + hostPortDelim + port)
                    || localAddr.endsWith(ipAddr + "]" + hostPortDelim + port)
                    || localAddr.endsWith("0.0.0.0" + hostPortDelim + port)
                    || localAddr.endsWith("::" + hostPortDelim + port)
                    || localAddr.endsWith("*" + hostPortDelim + port);
        }
    }

    /**
     * Get the command line arguments for the 'netstat' command.
     * @return The command line arguments for 'netstat' command.
     */
    public abstract String[] getCommandLine();
}
