package com.zallador.platform.management.common.uibinding.dto;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * The answer of a data transfer: where the uploaded file was stored on the server.
 */
@XmlRootElement(name = "transferDataResult")
public class TransferDataResult {

    private String remotePath;

    @XmlElement
    public String getRemotePath() {
        return remotePath;
    }

    public void setRemotePath(String remotePath) {
        this.remotePath = remotePath;
    }
}
