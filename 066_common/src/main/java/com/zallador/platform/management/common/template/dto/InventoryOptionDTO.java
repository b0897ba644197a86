package com.zallador.platform.management.common.template.dto;

import com.zallador.platform.management.common.template.Types;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * Products, fixes or patches option of a template: the repository they come from and whether the
 * latest versions are used.
 */
@XmlRootElement(name = "inventoryOption")
public class InventoryOptionDTO {
    private String repositoryId;
    private Types type;
    private boolean useLatestVersion;

    public String getRepositoryId() {
        return repositoryId;
    }

    public void setRepositoryId(String repositoryId) {
        this.repositoryId = repositoryId;
    }

    public Types getType() {
        return type;
    }

    public void setType(Types type) {
        this.type = type;
    }

    public boolean getUseLatestVersion() {
        return useLatestVersion;
    }

    public void setUseLatestVersion(boolean useLatestVersion) {
        this.useLatestVersion = useLatestVersion;
    }
}
