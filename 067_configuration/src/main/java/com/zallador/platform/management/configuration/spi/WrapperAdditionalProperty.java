package com.zallador.platform.management.configuration.spi;

/**
 * A wrapper key value pair. It is like an ordinary key/value pair, but has an additional index. The index is relevant
 * when writing the properties or loading them again.
 * 
 */
public class WrapperAdditionalProperty extends WrapperProperty {

	/** the index of the property for persistence */
	private final int index;
	
	/**
	 * Creates a new wrapper property.
	 * 
	 * @param key the key of the property.
	 * @param value the value of the property.
	 * @param index the index of the property.
	 */
	public WrapperAdditionalProperty(String key, String value, int index) {
		super(key, value);
		this.index = index;
	}

	/**
	 * Get the index.
	 *
	 * @return the index
	 */
	public int getIndex() {
		return this.index;
	}

	@Override
	public String toPersistentString() {
		// Example: key "-Dfoo", value "bar", index 3 gives "wrapper.java.additional.3=-Dfoo=bar".
		return String.format("%s.%s=%s", "wrapper.java.additional", String.valueOf(getIndex()),
				toValueString());
	}

	/**
	 * A null or empty value drops the "=" and yields just the key, e.g. "-Dfoo".
	 */
	public String toValueString() {
		if ((getValue() != null) && (!getValue().isEmpty())) {
			return String.format("%s=%s", getKey(), getValue());
		}
		return String.format("%s", getKey());
	}

	@Override
	public String toString() {
		return "WrapperAdditionalProperty [getIndex()=" + this.getIndex() + ", getKey()=" + this.getKey()
				+ ", getValue()=" + this.getValue() + "]";
	}
}
