package com.zallador.platform.management.common.template;

/**
 * Option indicating migration data is saved in template.
 */
public class MigrationOption implements Option {

    /**
     * Carries no data; only its type marks migration as saved.
     */
    @Override
    public Types getType() {
        return Types.MIGRATION;
    }
}
