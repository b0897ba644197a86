/*
 * Returns the value upper-cased with the default locale, ignoring the property name, files and
 * directories.
 */
package com.zallador.platform.migration.transform;

import java.io.File;

public class UppercaseDummyTransformer implements PropertyTransformer {
    @Override
    public String transform(String property, String propertyValueToTransform, File sourceFile, File destinationFile, String sourceDirectory, String destinationDirectory) {
        return propertyValueToTransform.toUpperCase();
    }
}
