package com.zallador.platform.management.configuration.spi;

import com.zallador.platform.management.util.EqualityTools;
import com.zallador.platform.management.util.HashTools;

/**
 * Wrapper configuration property implementation.
 */
public class WrapperProperty {
    protected final String key;
    protected final String value;

    /**
     * Constructs new {@link WrapperProperty} instance with key and value.
     * 
     * @param key key of the property
     * @param value value of the property
     */
    public WrapperProperty(String key, String value) {
        this.key = key;
        this.value = value;
    }

    /**
     * Gets the key of wrapper property.
     * 
     * @return key of the wrapper property
     */
    public String getKey() {
        return this.key;
    }

    /**
     * Gets the value of wrapper property.
     * 
     * @return value of the wrapper property
     */
    public String getValue() {
        return this.value;
    }

    /**
     * Equality check using key of properties.
     * 
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public boolean equals(Object o) {
        // Needs the same class and the same key; the value takes no part, so "a=1" equals "a=2".
        return EqualityTools.isSameClass(this, o) && (EqualityTools.isSameObject(this, o) || isLogicallyEqual((WrapperProperty) o));
    }

    private boolean isLogicallyEqual(WrapperProperty other) {
        return EqualityTools.nullAgnosticEquals(key, other.key);
    }

    @Override
    public int hashCode() {
        // Only the key is hashed, matching equals, so hashed collections treat same-key properties
        // as one entry.
        return HashTools.getHashCode(key);
    }

    /**
     * Key wrapper.debug with value TRUE gives "wrapper.debug=TRUE"; a null value is written as
     * "null".
     */
    protected String toPersistentString() {
        return String.format("%s=%s", getKey(), getValue());
    }

    @Override
    public String toString() {
        return "WrapperProperty [getKey()=" + getKey() + ", getValue()=" + getValue() + "]";
    }

}
