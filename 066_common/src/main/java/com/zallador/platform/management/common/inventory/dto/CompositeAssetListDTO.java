/*
 * Wraps a collection of composite asset DTOs so JAXB and the CSV/TSV writer can emit them under
 * one root. In XML the root is "inventory", and each item is a compositeAsset element inside a
 * compositeAssets wrapper.
 */
package com.zallador.platform.management.common.inventory.dto;

import com.zallador.platform.management.common.annotations.CsvTsvElementWrapper;
import com.zallador.platform.management.common.annotations.CsvTsvRootElement;

import java.util.Collection;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "inventory")
@CsvTsvRootElement
public class CompositeAssetListDTO
{
    /**
     * Stays null until setCompositeAssets is called, and the getter returns null until then.
     */
    private Collection<CompositeAssetDTO> compositeAssets;

    @XmlElementWrapper(name = "compositeAssets")
    @XmlElement(name = "compositeAsset")
    @CsvTsvElementWrapper
    public Collection<CompositeAssetDTO> getCompositeAssets()
    {
        return this.compositeAssets;
    }

    public void setCompositeAssets(Collection<CompositeAssetDTO> compositeAssets)
    {
        this.compositeAssets = compositeAssets;
    }
}
