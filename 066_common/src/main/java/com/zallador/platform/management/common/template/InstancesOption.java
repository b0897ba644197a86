package com.zallador.platform.management.common.template;

/**
 * Option indicating instances are saved in template.
 */
public class InstancesOption implements Option {

    /**
     * Carries no data; only its type marks instances as saved.
     */
    @Override
    public Types getType() {
        return Types.INSTANCES;
    }
}
