package com.zallador.platform.management.common.template;

/**
 * Options which can be saved in template
 */
public interface Option {
    /**
     * Each implementation reports the Types constant that identifies what it saves.
     */
    Types getType();
}
