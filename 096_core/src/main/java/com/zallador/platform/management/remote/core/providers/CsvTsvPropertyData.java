package com.zallador.platform.management.remote.core.providers;

import com.zallador.platform.management.util.EqualityTools;
import com.zallador.platform.management.util.HashTools;

/**
 * Data class representing the data of a property used during csv/tsv generation.
 */
public class CsvTsvPropertyData implements Comparable<CsvTsvPropertyData> {
    /**
     * Mutable: the provider rewrites the name, id and display name as it prefixes nested entries.
     */
    private String propertyName;
    /**
     * Exposed as the id and used for sorting.
     */
    private String order;
    private String displayName;
    private Class<?> returnType;
    private Object returnObject;
    private boolean defaultProperty;
    private boolean hasNameProperty;
    /**
     * Stays false until the provider sets it for a leaf.
     */
    private boolean hasCustomDisplayName;

    /**
     * @param propertyName The name of the property
     * @param order The order of the property
     * @param displayName The display name of the property
     * @param returnType The return type of the property
     * @param returnObject The return object of the property
     * @param defaultProperty Whether the property is default
     * @param hasNameProperty Whether the property has a name property
     */
    public CsvTsvPropertyData(String propertyName, String order, String displayName, Class<?> returnType,
            Object returnObject, boolean defaultProperty, boolean hasNameProperty) {
        this.propertyName = propertyName;
        this.order = order;
        this.displayName = displayName;
        this.returnType = returnType;
        this.returnObject = returnObject;
        this.defaultProperty = defaultProperty;
        this.hasNameProperty = hasNameProperty;
    }

    /**
     * Whether the property has a custom display name
     * @return true if has otherwise false
     */
    public boolean hasCustomDisplayName() {
        return hasCustomDisplayName;
    }
    
    /**
     * setHasCustomDisplayName
     * Set whether the property has a custom display name
     * @param hasCustomDisplayName Whether the property has a custom display name
     */
    public void setHasCustomDisplayName(boolean hasCustomDisplayName) {
        this.hasCustomDisplayName = hasCustomDisplayName;
    }

    /**
     * Get the name of the property
     * @return The name of the property
     */
    public String getPropertyName() {
        return propertyName;
    }

    /**
     * Get the return type of the property
     * @return the return type of the property
     */
    public Class<?> getReturnType() {
        return returnType;
    }

    /**
     * Set the return type of the property
     * @param returnType The return type to set of the property
     */
    public void setReturnType(Class<?> returnType) {
        this.returnType = returnType;
    }

    /**
     * Get the return object of the property
     * @return The return object of the property
     */
    public Object getReturnObject() {
        return returnObject;
    }

    /**
     * Set the return object of the property
     * @param propertyOwner The property owner to set on the property
     */
    public void setReturnObject(Object propertyOwner) {
        this.returnObject = propertyOwner;
    }

    /**
     * Whether the property is default
     * @return true if yes, otherwise false
     */
    public boolean isDefaultProperty() {
        return defaultProperty;
    }

    /**
     * Set the property name
     * @param propertyName The property name to set
     */
    public void setPropertyName(String propertyName) {
        this.propertyName = propertyName;
    }

    /**
     * Retrieve the Id of the property
     * @return Retrieve the Id of the property
     */
    public String getId() {
        return order;
    }

    /**
     * Retrieve the display name of the property
     * @return The display name of the property 
     */
    public String getDisplayName() {
        return displayName;
    }

    /**
     * Set the Id of the property
     * @param id The Id to set
     */
    public void setId(String id) {
        this.order = id;
    }

    /**
     * Set the display name of the property
     * @param displayName The display name to set
     */
    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    @Override
    public int compareTo(CsvTsvPropertyData o) {
        // Plain string comparison of ids, so "10" sorts before "9" and "1.2" sorts after "1". Ids
        // must be non-null when sorting.
        return getId().compareTo(o.getId());
    }

    /**
     * Whether the property has name property
     * @return true if has otherwise false
     */
    public boolean hasNameProperty() {
        return hasNameProperty;
    }

    /**
     * Set the hasNameProperty to indicate whether the property has name property.
     * @param hasNameProperty Indicates that the property has a name property.
     */
    public void setHasNameProperty(boolean hasNameProperty) {
        this.hasNameProperty = hasNameProperty;
    }

    public void setDefaultProperty(boolean defaultProperty) {
        this.defaultProperty =defaultProperty;
    }
    
    @Override
    public int hashCode() {
        // Hash and equality use only the display name and property name. Ordering uses the id, so
        // two entries can compare as equal without being equal.
        return HashTools.getHashCode(new Object[] { displayName, propertyName });
    }
    
    @Override
    public boolean equals(Object obj) {
        // The class check runs first so the cast cannot fail. It also makes a null argument
        // unequal.
        return EqualityTools.isSameClass(this, obj) && (EqualityTools.isSameObject(this, obj) || isLogicallyEqual((CsvTsvPropertyData)obj));
    }

    private boolean isLogicallyEqual(CsvTsvPropertyData other) {
        return EqualityTools.nullAgnosticEquals(displayName, other.displayName) && EqualityTools.nullAgnosticEquals(propertyName, other.propertyName);
    }
}
