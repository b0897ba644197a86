package com.zallador.platform.migration.transform;

import java.io.File;

/**
 * One transformation strategy per property. The transformers here return null when a value cannot
 * be migrated and the unchanged value when nothing needs changing.
 */
public interface PropertyTransformer
{

    /**
     * Transform a configuration property from the source version to the
     * destination version.
     * 
     * @param property
     *            - name of property in config
     * @param propertyValueToTransform
     *            - value in config
     * @param sourceFile
     *            - couple file
     * @param destinationFile
     *            - couple file
     * @param sourceDirectory
     *            - base installation directory for source
     * @param destinationDirectory
     *            - base installation directory for destination
     * @return - the transformed value
     */
    String transform(String property, String propertyValueToTransform, File sourceFile, File destinationFile,
        String sourceDirectory, String destinationDirectory);
}
