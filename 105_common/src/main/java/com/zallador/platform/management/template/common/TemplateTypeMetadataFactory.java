/*
 * Static-only entry point that builds TemplateTypeMetadata from two directory names; the private
 * constructor blocks instantiation.
 */
package com.zallador.platform.management.template.common;

import com.zallador.platform.management.template.common.impl.TemplateTypeMetadataImpl;

public final class TemplateTypeMetadataFactory
{
    private TemplateTypeMetadataFactory()
    {
    }

    /**
     * Both names are passed on unchecked, so null is accepted.
     */
    public static TemplateTypeMetadata create(String metadataDirName, String dataDirName)
    {
        return new TemplateTypeMetadataImpl(metadataDirName, dataDirName);
    }
}
