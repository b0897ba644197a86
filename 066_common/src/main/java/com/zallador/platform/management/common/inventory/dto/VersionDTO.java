package com.zallador.platform.management.common.inventory.dto;

import com.zallador.platform.management.common.inventory.Version;

import java.io.Serializable;

/**
 * The version of a product in transferable form; written as its plain string (VersionAdapter).
 */
public class VersionDTO implements Version, Serializable {

    private static final long serialVersionUID = 1L;
    private String version;

    public void setVersion(String version) {
        this.version = version;
    }

    @Override
    public String getString() {
        return version;
    }

    @Override
    public String toString() {
        return version;
    }
}
