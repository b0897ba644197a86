/*
 * Inventory record of a runtime component: its id, display name, product id, category and the id
 * of its runtime parent. Setters fill the values, and getters expose them. The getters are
 * annotated as JAXB elements under runtimeComponent and tagged with CsvTsvProperty ids 1 to 5.
 * equals and hashCode are not overridden, so comparison is by object identity.
 */
package com.zallador.platform.management.common.inventory.dto;

import com.zallador.platform.management.common.annotations.CsvTsvProperty;
import com.zallador.platform.management.common.annotations.CsvTsvRootElement;
import com.zallador.platform.management.common.inventory.Category;
import com.zallador.platform.management.common.inventory.RuntimeComponent;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "runtimeComponent")
@CsvTsvRootElement
public class RuntimeComponentDTO implements RuntimeComponent, Serializable {

    private static final long serialVersionUID = 1L;
    private String id;
    private String displayName;
    private String productId;
    /**
     * Uses the inventory package's Category type, which is not the configuration Category that
     * CategoryDTO implements.
     */
    private Category category;
    /**
     * Holds the parent's id as a string, not a reference to the parent object.
     */
    private String runtimeParentId;

    public void setId(String id) {
        this.id = id;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public void setCategory(Category category) {
        this.category = category;
    }

    public void setRuntimeParentId(String runtimeParentId) {
        this.runtimeParentId = runtimeParentId;
    }

    @Override
    @XmlElement
    @CsvTsvProperty(id = "1")
    public String getId() {
        return id;
    }

    @Override
    @XmlElement
    @CsvTsvProperty(id = "2")
    public String getDisplayName() {
        return displayName;
    }

    @Override
    @XmlElement
    @CsvTsvProperty(id = "3")
    public String getProductId() {
        return productId;
    }

    @Override
    @XmlElement
    @CsvTsvProperty(id = "4")
    public Category getCategory() {
        return category;
    }

    @Override
    @XmlElement
    @CsvTsvProperty(id = "5")
    public String getRuntimeParentId() {
        return runtimeParentId;
    }

    @Override
    public String toString() {
        // The category is printed through its own toString.
        return "RuntimeComponentDTO [id=" + id + ", displayName=" + displayName + ", productId=" + productId
                + ", category=" + category + ", runtimeParentId=" + runtimeParentId + "]";
    }
}
