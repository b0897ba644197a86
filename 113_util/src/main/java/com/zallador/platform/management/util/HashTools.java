package com.zallador.platform.management.util;

import java.util.Arrays;

public final class HashTools {

    /**
     * Calculates hash code for given properties.
     * 
     * @param propertyObjects
     * @return a hash code computed from all given properties, see {@link Arrays#deepHashCode(Object[])}
     */
    public static int getHashCode(Object... propertyObjects) {
        // Nested arrays are hashed by content. The same values in the same order always give the
        // same hash.
        return Arrays.deepHashCode(propertyObjects);
    }

}
