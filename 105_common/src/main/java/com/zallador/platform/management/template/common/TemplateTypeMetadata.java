/*
 * Pair of directory names for one template type; the data name may be null.
 */
package com.zallador.platform.management.template.common;

public interface TemplateTypeMetadata
{
    String getMetadataDirName();

    String getDataDirName();
}
