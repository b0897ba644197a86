/*
 * Holds the property names shared by the artifact providers; they are the names accepted in the
 * properties query value and, once humanized, become column headers, so fixID turns into Fix ID.
 */
package com.zallador.platform.management.remote.core.providers;

/**
 * The commonly used ArtifactDTO's properties to be exported to CSV and TSV.
 */
final class ArtifactProperties {
	static final String ID = "id";
	static final String VERSION = "version";
	static final String DISPLAY_NAME = "displayName";
	static final String PRODUCTS = "products";
	static final String GROUP = "group";
	static final String SIZE = "size";
	static final String FIX_DISPLAY_NAME = "fixDisplayName";
	static final String FIX_NAME = "fixName";
	static final String FIX_FILE_NAME = "fixFileName";
	static final String FIX_ID = "fixID";

	private ArtifactProperties() {
		super();
	}
}
