/*
 * Inventory view of a composite asset: its name, runtime version and target namespace. Setters
 * fill the values, and getters expose them. The getters are annotated as JAXB elements under
 * compositeAsset and tagged with CsvTsvProperty ids 1, 2 and 3.
 */
package com.zallador.platform.management.common.inventory.dto;

import com.zallador.platform.management.common.annotations.CsvTsvProperty;
import com.zallador.platform.management.common.annotations.CsvTsvRootElement;
import com.zallador.platform.management.common.inventory.CompositeAsset;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "compositeAsset")
@CsvTsvRootElement
public class CompositeAssetDTO implements CompositeAsset {

    private String name;
    private String runtimeVersion;
    private String targetNamespace;

    public void setName(String name) {
        this.name = name;
    }

    public void setRuntimeVersion(String runtimeVersion) {
        this.runtimeVersion = runtimeVersion;
    }

    public void setTargetNamespace(String targetNamespace) {
        this.targetNamespace = targetNamespace;
    }

    /**
     * equals and hashCode are not overridden, so two DTOs with the same values are still different
     * objects to collections.
     */
    @Override
    @XmlElement
    @CsvTsvProperty(id = "1")
    public String getName() {
        return name;
    }

    @Override
    @XmlElement
    @CsvTsvProperty(id = "2")
    public String getRuntimeVersion() {
        return runtimeVersion;
    }

    @Override
    @XmlElement
    @CsvTsvProperty(id = "3")
    public String getTargetNamespace() {
        return targetNamespace;
    }
}
