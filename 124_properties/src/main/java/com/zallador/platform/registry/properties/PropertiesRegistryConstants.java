/*
 * Property keys, file extension, store header and defaults shared by the properties namespace and
 * registry.
 */
package com.zallador.platform.registry.properties;

import java.util.Arrays;
import java.util.stream.Collectors;

public interface PropertiesRegistryConstants {
    /**
     * Key of the property that names an asset and, with the extension added, its file.
     */
    String PROPERTIES_FILE_NAME = "file.name";
    String PROPERTIES_EXT = ".properties";
    String PROPERTIES_COMMENT_HEADER = "Properties Registry Asset";

    /** Comma-separated list of properties from which binary coordinates are taken. */
    String BINARY_COORDS_LIST = "binary.repository.coords";
    /**
     * Joins the five default names into one comma-separated string, the format LIST_SPLIT splits
     * at activation.
     */
    String BINARY_COORDS_LIST_DEFAULT =
            Arrays.asList("group", "artifact", "version", "packaging", "classifier").stream()
                    .collect(Collectors.joining(","));
}
