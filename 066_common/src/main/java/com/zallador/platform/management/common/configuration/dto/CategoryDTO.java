/*
 * Carries a configuration category's id and display name. JAXB reads and writes the fields
 * directly, with id before displayName, and Java serialization can carry it too. The copy
 * constructor takes both values from any Category, and the getters return them unchanged.
 */
package com.zallador.platform.management.common.configuration.dto;

import com.zallador.platform.management.common.configuration.Category;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * Data Transfer Object for the category of a configuration type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "category", propOrder = { "id", "displayName" })
public class CategoryDTO implements Category, Serializable {

    private static final long serialVersionUID = 1L;

    private String id;

    private String displayName;

    /**
     * Needed by JAXB.
     */
    public CategoryDTO() {
    }

    public CategoryDTO(String id, String displayName) {
        this.id = id;
        this.displayName = displayName;
    }

    /**
     * Copies id and display name of the given category.
     */
    public CategoryDTO(Category category) {
        // The category argument must not be null; a null one fails with a NullPointerException
        // before any field is set.
        this(category.getId(), category.getDisplayName());
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public String getDisplayName() {
        return displayName;
    }

    @Override
    public String toString() {
        return "CategoryDTO [id=" + id + ", displayName=" + displayName + "]";
    }
}
