package com.zallador.platform.management.common.configuration.dto;

import com.zallador.platform.management.common.configuration.Category;
import com.zallador.platform.management.common.configuration.CommonConfigurationTypeCategories;
import com.zallador.platform.management.common.configuration.ConfigurationType;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * Data Transfer Object for configuration types.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "configurationType", propOrder = { "category", "description", "displayName", "id", "restartRequired",
        "contentType" })
public class ConfigurationTypeDTO implements ConfigurationType, Serializable {

    // Keep this value fixed so serialized forms stay compatible. JAXB uses field access here, so
    // the propOrder names must match field names.
    private static final long serialVersionUID = -294727513387539146L;

    /**
     * The id of the configuration type.
     */
    private String id;

    /**
     * The human readable display name of the configuration type. This may be translated.
     */
    private String displayName;

    /**
     * The human readable description of the configuration type. This may be translated.
     */
    private String description;

    /**
     * The category of the configuration type.
     */
    private CategoryDTO category;

    /**
     * Flag indicating whether or not changes of configuration instances of this type require a restart of the runtime.
     */
    private boolean restartRequired;

    /**
     * The content type, indicating the (MIME) type of the supported object model representation.
     */
    private String contentType;

    /**
     * Default constructor. Needed by JAXB.
     */
    public ConfigurationTypeDTO() {
    }

    /**
     * Constructor.
     * 
     * @param confType
     *            the configuration type to make a DTO from.
     */
    public ConfigurationTypeDTO(ConfigurationType confType) {
        // restartRequired stays false here because ConfigurationType has no accessor for it.
        this.id = confType.getId();
        this.displayName = confType.getDisplayName();
        this.description = confType.getDescription();
        this.contentType = confType.getContentType();
        Category localCategory = confType.getCategory();
        // A type without a category is filed under OTHER, so the category is never null after this
        // constructor.
        if (null == localCategory) {
            this.category = CommonConfigurationTypeCategories.OTHER.getCategoryDTO();
        } else {
            this.category = new CategoryDTO(localCategory);
        }
    }

    // This overload always assigns the OTHER category.
    public ConfigurationTypeDTO(String configTypeId, String displayName, String description, boolean restartRequired,
            String contentType) {
        this.id = configTypeId;
        this.displayName = displayName;
        this.description = description;
        this.category = CommonConfigurationTypeCategories.OTHER.getCategoryDTO();
        this.restartRequired = restartRequired;
        this.contentType = contentType;
    }

    // The category is stored as given, null included.
    public ConfigurationTypeDTO(String configTypeId, String displayName, String description, CategoryDTO category,
            boolean restartRequired, String contentType) {
        this.id = configTypeId;
        this.displayName = displayName;
        this.description = description;
        this.category = category;
        this.restartRequired = restartRequired;
        this.contentType = contentType;
    }

    /**
     * @see com.zallador.platform.management.common.configuration.ConfigurationType#getId()
     */
    @Override
    public String getId() {
        return id;
    }

    /**
     * @see com.zallador.platform.management.common.configuration.ConfigurationType#getDisplayName()
     */
    @Override
    public String getDisplayName() {
        return displayName;
    }

    /**
     * @see com.zallador.platform.management.common.configuration.ConfigurationType#getDescription()
     */
    @Override
    public String getDescription() {
        return description;
    }

    /**
     * @see com.zallador.platform.management.common.configuration.ConfigurationType#getCategory()
     */
    @Override
    public CategoryDTO getCategory() {
        return category;
    }

    /**
     * @see com.zallador.platform.management.common.configuration.ConfigurationType#getContentType()
     */
    @Override
    public String getContentType() {
        return contentType;
    }

    /**
     * @param id
     *            The id of the configuration object type
     */
    public void setId(String id) {
        this.id = id;
    }

    /**
     * @param displayName
     *            The display name of the configuration object
     */
    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    /**
     * @param description
     *            The description of the configuration object
     */
    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * @param category
     *            The category of the configuration object
     */
    public void setCategory(Category category) {
        // Always wraps the argument in a new CategoryDTO, even when a CategoryDTO is passed in, so
        // the stored object is never the caller's instance.
        this.category = new CategoryDTO(category);
    }

    /**
     * @param restartRequired
     *            Indicates whether the runtime needs to be restarted after each change or not
     */
    public void setRestartRequired(boolean restartRequired) {
        this.restartRequired = restartRequired;
    }

    /**
     * @param contentType
     *            The content type of the requested configuration
     */
    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    @Override
    public String toString() {
        return "ConfigurationTypeDTO [id=" + id + ", displayName=" + displayName + ", description=" + description
                + ", category=" + category + ", restartRequired=" + restartRequired + ", contentType=" + contentType
                + "]";
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Only id takes part, matching equals. Two DTOs with the same id but different names are
        // equal. A null id hashes to 31 * 1 + 0 = 31.
        result = prime * result + ((id == null) ? 0 : id.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // Requires the exact class, so a subclass instance never equals a ConfigurationTypeDTO.
        if (getClass() != obj.getClass())
            return false;
        ConfigurationTypeDTO other = (ConfigurationTypeDTO)obj;
        // Two DTOs whose ids are both null are equal.
        if (id == null) {
            if (other.id != null)
                return false;
        } else if (!id.equals(other.id))
            return false;
        return true;
    }

}
