package com.zallador.platform.management.spm.diagnostics.administration.impl;

import com.zallador.platform.management.common.annotations.CsvTsvRootElement;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * The version of the management server, as the diagnostics administration answers it.
 */
@XmlRootElement(name = "version")
@CsvTsvRootElement
public class DiagnosticsVersionDTO {
    private String version;

    public String getVersion() {
        return version;
    }

    public void setVersion(final String version) {
        this.version = version;
    }
}
