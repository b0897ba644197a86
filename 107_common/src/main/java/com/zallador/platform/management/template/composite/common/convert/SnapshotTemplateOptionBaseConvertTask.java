/*
 * Base for convert tasks tied to one template Types value. The constructor stores the type and
 * looks up its TemplateTypeMetadata once. Subclasses then read the metadata through
 * getTemplateTypeMetadata, for example for the metadata directory name used as a path prefix.
 */
package com.zallador.platform.management.template.composite.common.convert;

import com.zallador.platform.management.common.template.Types;
import com.zallador.platform.management.template.common.TemplateTypeMetadata;
import com.zallador.platform.management.template.common.tools.TemplateTypeMetadataTools;

public abstract class SnapshotTemplateOptionBaseConvertTask extends SnapshotTemplateBaseConvertTask
{
	private TemplateTypeMetadata templateTypeMetadata;

	private Types type;


	
	public TemplateTypeMetadata getTemplateTypeMetadata()
	{
		return this.templateTypeMetadata;
	}
	
	/**
	 * The used type
	 * @return the type being used
	 */
	public Types getType()
	{
		return this.type;
	}

	
	public SnapshotTemplateOptionBaseConvertTask( Types type)
	{
		super();
		this.type = type;	
		// The lookup runs inside the subclass's super call, so the metadata is already set when
		// the subclass constructor body runs.
		this.templateTypeMetadata = TemplateTypeMetadataTools.getTemplateTypeMetadata(type);
	}
}
