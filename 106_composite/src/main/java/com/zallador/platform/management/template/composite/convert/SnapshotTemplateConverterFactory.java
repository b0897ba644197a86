/*
 * Builds a snapshot template converter whose metadata task carries the given alias and
 * description. The apply job then sets configurations on the converter and calls convert to get
 * the archive bytes.
 */
package com.zallador.platform.management.template.composite.convert;

import com.zallador.platform.management.template.composite.common.convert.SnapshotTemplateConfigMetadataConvertTask;
import com.zallador.platform.management.template.composite.common.convert.SnapshotTemplateConverter;

public final class SnapshotTemplateConverterFactory {

	private SnapshotTemplateConverterFactory() {
	}

	public static SnapshotTemplateConverter create(String alias, String description) {
		// A new task is made for each converter, so converters never share metadata.
		SnapshotTemplateConfigMetadataConvertTask snapshotTemplateMetadataConvertTask = new SnapshotTemplateConfigMetadataConvertTask(
				alias, description);
		return new SnapshotTemplateConverter(snapshotTemplateMetadataConvertTask);
	}

}
