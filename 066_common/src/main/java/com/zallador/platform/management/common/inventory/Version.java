package com.zallador.platform.management.common.inventory;

/**
 * Represents versions of components.
 * 
 */
public interface Version {

    public String getString();

}
