/*
 * Turns a collection of patch strings into a single FixListDTO for the PATCHES template type,
 * through the aggregated inventory base class. Each string becomes a FixDTO with an id and a
 * version. The aggregated result is tied to one fixed location, PATCHES_XML_LOCATION, rather than
 * one location per item.
 */
package com.zallador.platform.management.template.composite.common.convert;

import com.zallador.platform.management.common.inventory.dto.FixDTO;
import com.zallador.platform.management.common.inventory.dto.FixListDTO;
import com.zallador.platform.management.common.repository.Artifact;
import com.zallador.platform.management.common.template.Types;
import com.zallador.platform.management.template.common.Data;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;

public class SnapshotTemplatePatchesConvertTask extends SnapshotTemplateAggregatedInventoryConvertTask<FixListDTO> {
	/**
	 * Joins "patches", File.separator and "patches.xml", giving "patches/patches.xml" on a system
	 * whose separator is '/'.
	 */
	public static final String PATCHES_XML_LOCATION = String.format("%s%s%s", "patches", File.separator,
			"patches.xml");

	public SnapshotTemplatePatchesConvertTask(Collection<String> patches) {
		super(patches, Types.PATCHES);
	}

	/*
	 * @see com.zallador.platform.management.template.composite.common.convert.SnapshotTemplateAggregatedInventoryConvertTask#typesToConvert()
	 */
	@Override
	protected Class[] typesToConvert() {
		return new Class[] { Data.class, FixDTO.class, FixListDTO.class };
	}

	/*
	 * @see com.zallador.platform.management.template.composite.common.convert.SnapshotTemplateAggregatedInventoryConvertTask#accept(java.util.Collection)
	 */
	@Override
	protected boolean accept(Collection<String> inventoryItems) {
		// Only a null collection is rejected. An empty one is accepted and yields a FixListDTO
		// whose fix list is empty.
		return inventoryItems != null;
	}

	/*
	 * @see com.zallador.platform.management.template.composite.common.convert.SnapshotTemplateAggregatedInventoryConvertTask#prepareDto(java.util.Collection)
	 */
	@Override
	protected FixListDTO prepareDto(Collection<String> inventoryItems) {
		FixListDTO result = new FixListDTO();
		// Sized to the item count. Each string is handed to Artifact, and its id and version are
		// copied into a FixDTO, keeping the input's iteration order.
		Collection<FixDTO> fixDtos = new ArrayList<FixDTO>(inventoryItems.size());
		for (String inventoryItem : inventoryItems) {
			Artifact artifact = new Artifact(inventoryItem);
			FixDTO dto = new FixDTO();
			dto.setId(artifact.getId());
			dto.setVersion(artifact.getVersion());
			fixDtos.add(dto);
		}
		result.setFixes(fixDtos);
		return result;
	}

	/*
	 * @see com.zallador.platform.management.template.composite.common.convert.SnapshotTemplateAggregatedInventoryConvertTask#getAggregatedItemLocation()
	 */
	@Override
	protected String getAggregatedItemLocation() {
		return PATCHES_XML_LOCATION;
	}

}
