/*
 * Maps each template type to the names of its metadata directory and, where it has one, its data
 * directory. The map is filled once in a static initializer, and getTemplateTypeMetadata only
 * reads it, handing out the same TemplateTypeMetadata object on every call. CONFIGURATION, FILES
 * and INSTANCES share the "data" directory name. FIXES, PATCHES, PRODUCTS and MIGRATION have a
 * null data name, so callers must check for null before using it.
 */
package com.zallador.platform.management.template.common.tools;

import com.zallador.platform.management.common.template.Types;
import com.zallador.platform.management.template.common.TemplateTypeMetadata;
import com.zallador.platform.management.template.common.TemplateTypeMetadataFactory;

import java.util.EnumMap;

public final class TemplateTypeMetadataTools
{
    public static final String DEFAULT_TEMPLATE_FILE_EXTERNALS_DIR = "files";//$NON-NLS-1$

    private static final String DEFAULT_TEMPLATE_FILE_FIXES_DIR = "fixes";//$NON-NLS-1$

    private static final String DEFAULT_TEMPLATE_FILE_PATCHES_DIR = "patches";//$NON-NLS-1$

    public static final String DEFAULT_TEMPLATE_FILE_PREFIX = "template";//$NON-NLS-1$

    public static final String DEFAULT_TEMPLATE_FILE_CONFIGURATION_META_DATA_DIR = "configuration";//$NON-NLS-1$

    public static final String DEFAULT_TEMPLATE_FILE_DATA_DIR = "data";//$NON-NLS-1$

    private static final String DEFAULT_TEMPLATE_FILE_PRODUCTS_DIR = "products";//$NON-NLS-1$

    private static final String DEFAULT_TEMPLATE_FILE_INSTANCES_DIR = "instances";//$NON-NLS-1$

    private static final String DEFAULT_TEMPLATE_FILE_MIGRATION_DIR = "migration";//$NON-NLS-1$

    /**
     * Keyed by the Types enum, so entries are held in the enum's declaration order. The map is
     * filled only by the static block below and is never changed afterwards by this class.
     */
    private static EnumMap<Types, TemplateTypeMetadata> mapping = new EnumMap<Types, TemplateTypeMetadata>(Types.class);

    /**
     * Runs once when the class loads, before any lookup, and puts exactly seven entries. Each put
     * builds a new metadata object through the factory.
     */
    static
    {
        mapping.put(Types.CONFIGURATION,
                TemplateTypeMetadataFactory.create(DEFAULT_TEMPLATE_FILE_CONFIGURATION_META_DATA_DIR, DEFAULT_TEMPLATE_FILE_DATA_DIR));
        mapping.put(Types.FILES,
                TemplateTypeMetadataFactory.create(DEFAULT_TEMPLATE_FILE_EXTERNALS_DIR, DEFAULT_TEMPLATE_FILE_DATA_DIR));
        // The null data directory name marks types that keep no data directory.
        mapping.put(Types.FIXES, TemplateTypeMetadataFactory.create(DEFAULT_TEMPLATE_FILE_FIXES_DIR, null));
        mapping.put(Types.PATCHES, TemplateTypeMetadataFactory.create(DEFAULT_TEMPLATE_FILE_PATCHES_DIR, null));
        mapping.put(Types.INSTANCES,
                TemplateTypeMetadataFactory.create(DEFAULT_TEMPLATE_FILE_INSTANCES_DIR, DEFAULT_TEMPLATE_FILE_DATA_DIR));
        mapping.put(Types.PRODUCTS, TemplateTypeMetadataFactory.create(DEFAULT_TEMPLATE_FILE_PRODUCTS_DIR, null));
        mapping.put(Types.MIGRATION, TemplateTypeMetadataFactory.create(DEFAULT_TEMPLATE_FILE_MIGRATION_DIR, null));
    }

    private TemplateTypeMetadataTools()
    {
    }

    /**
     * A type with no entry, or a null argument, returns null rather than throwing, because
     * EnumMap.get returns null for a missing or null key.
     */
    public static TemplateTypeMetadata getTemplateTypeMetadata(Types type)
    {
        return mapping.get(type);
    }
}
