package com.zallador.platform.management.common.template;

/**
 * Option indicating operational configuration files are saved in template.
 */
public class FilesOption implements Option {

    /**
     * Carries no data; only its type marks files as saved.
     */
    @Override
    public Types getType() {
        return Types.FILES;
    }
}
