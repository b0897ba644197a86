/*
 * Supplies the artifact-fix columns to the shared delimited-text writer: the property names a
 * client may select, the subset used by default, and the collection inside an ArtifactFixListDTO
 * that gets converted. CSV and TSV subclasses add only the delimiter.
 */
package com.zallador.platform.management.remote.core.providers;

import static com.zallador.platform.management.remote.core.providers.ArtifactProperties.DISPLAY_NAME;
import static com.zallador.platform.management.remote.core.providers.ArtifactProperties.FIX_DISPLAY_NAME;
import static com.zallador.platform.management.remote.core.providers.ArtifactProperties.FIX_FILE_NAME;
import static com.zallador.platform.management.remote.core.providers.ArtifactProperties.FIX_ID;
import static com.zallador.platform.management.remote.core.providers.ArtifactProperties.FIX_NAME;
import static com.zallador.platform.management.remote.core.providers.ArtifactProperties.GROUP;
import static com.zallador.platform.management.remote.core.providers.ArtifactProperties.ID;
import static com.zallador.platform.management.remote.core.providers.ArtifactProperties.PRODUCTS;
import static com.zallador.platform.management.remote.core.providers.ArtifactProperties.SIZE;
import static com.zallador.platform.management.remote.core.providers.ArtifactProperties.VERSION;

import com.zallador.platform.management.common.repository.dto.ArtifactFixListDTO;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;

/**
 * Artifact Fix based provider
 */
public abstract class ArtifactFixDTOListProvider extends BaseProvider<ArtifactFixListDTO> {
	/**
	 * Names a properties query value may contain; a value naming anything else is rejected with
	 * IllegalArgumentException, and properties=* selects all ten.
	 */
	private static final List<String> PROPS = Arrays.asList(ID, GROUP, DISPLAY_NAME, FIX_DISPLAY_NAME, FIX_ID,
			VERSION, PRODUCTS, SIZE, FIX_NAME, FIX_FILE_NAME);
	/**
	 * Columns used when properties is absent; the humanized headers read ID, Fix Display Name, Fix
	 * ID, Version, Size.
	 */
	private static final List<String> DEFAULT_PROPERTIES = Arrays.asList(ID, FIX_DISPLAY_NAME,
			FIX_ID, VERSION, SIZE);
	
	protected ArtifactFixDTOListProvider() {
		// Passing the exact class means isWriteable accepts ArtifactFixListDTO itself but not a
		// subclass of it.
		super(PROPS, DEFAULT_PROPERTIES, ArtifactFixListDTO.class);
	}
	
	@Override
	protected Collection<?> getCollectionToConvert(ArtifactFixListDTO object) {
		return object.getArtifactFixDTOs();
	}
}
