package com.zallador.platform.management.util.converters;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

/**
 * Holds 2 collections: a collection headers (titles) and a collection of properties (attributes in the object, corresponding headers).
 * This is used for validating each attribute in the converters {@link DelimiterConverter}.
 */
public final class HeadersAndProperties {

    /**
     * Either field stays null when the constructor got null, and the getter then returns null.
     */
    private Collection<String> headers;
    private Collection<String> properties;

	/**
	 * Constructs ths object with the specified parameters.
	 * @param headers the headers to be shown in the first row
	 * corresponding to the properties of the class.
	 * @param properties a collection of properties (attributes) of the class.
	 *
	 * Note: the length of {@code headers} and {@code properties} must be equal.
	 * The values of the headers correspond to the values of the properties.
	 */
	public HeadersAndProperties(Collection<String> headers, Collection<String> properties) {
		// Copies keep later changes to the caller's collections out of this object. Sizes are not
		// checked here; BaseDelimiterConverter.checkArguments enforces equal counts.
		if (null != headers) {
			this.headers = new ArrayList<>(headers);
		}
		if (null != properties) {
			this.properties = new ArrayList<>(properties);
		}

	}

	/**
	 * Returns an unmodifiable list of headers.
	 * @return a (unmodifiable) collection of {@link String}.
	 */
	public Collection<String> getHeaders() {
		if (null != headers) {
			// Read-only view of the internal copy, which is never modified after construction.
			return Collections.unmodifiableCollection(headers);
		}
		return null;
	}

	/**
	 * Returns an unmodifiable collection of properties.
	 *
	 * @return a (@link Collection) of {@link String}.
	 */
	public Collection<String> getProperties() {
		if (null != properties) {
			return Collections.unmodifiableCollection(properties);
		}
		return null;
	}


	
	
}
