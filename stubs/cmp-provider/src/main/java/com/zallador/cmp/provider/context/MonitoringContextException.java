/* Stand-in for com.zallador.cmp.provider.context.MonitoringContextException of the monitoring provider library (com.zallador.cmp.*, not served anywhere): a failure to make, use or release a monitoring context. */
package com.zallador.cmp.provider.context;

public class MonitoringContextException extends Exception {
    private static final long serialVersionUID = 1L;

    public MonitoringContextException(String message) { super(message); }

    public MonitoringContextException(String message, Throwable cause) { super(message, cause); }
}
