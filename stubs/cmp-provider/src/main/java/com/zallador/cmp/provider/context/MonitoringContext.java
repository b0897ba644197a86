/* Stand-in for com.zallador.cmp.provider.context.MonitoringContext of the monitoring provider library (com.zallador.cmp.*, not served anywhere): the connection a provider reads attributes through. */
package com.zallador.cmp.provider.context;

public class MonitoringContext {
    private final Object input;

    public MonitoringContext(Object input) { this.input = input; }

    public Object getInputToContext() { return input; }
}
