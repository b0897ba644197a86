/*
 * Mutable holder for the two directory names behind TemplateTypeMetadata. The constructor fills
 * both, and the setters can change them afterwards.
 */
package com.zallador.platform.management.template.common.impl;

import com.zallador.platform.management.template.common.TemplateTypeMetadata;

public class TemplateTypeMetadataImpl implements TemplateTypeMetadata
{
    private String metadataDirName;
    private String dataDirName;

    @Override
    public String getMetadataDirName()
    {
        return metadataDirName;
    }

    /**
     * TemplateTypeMetadataTools keeps one shared instance per type, so changing a value through
     * these setters on such an instance is seen by every later lookup of that type.
     */
    public void setMetadataDirName(String metadataDirName)
    {
        this.metadataDirName = metadataDirName;
    }

    @Override
    public String getDataDirName()
    {
        return dataDirName;
    }

    public void setDataDirName(String dataDirName)
    {
        this.dataDirName = dataDirName;
    }

    public TemplateTypeMetadataImpl(String metadataDirName, String dataDirName)
    {
        this.metadataDirName = metadataDirName;
        this.dataDirName = dataDirName;
    }
}
