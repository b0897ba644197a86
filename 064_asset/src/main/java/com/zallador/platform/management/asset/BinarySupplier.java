package com.zallador.platform.management.asset;

import com.zallador.platform.management.common.exceptions.PlatformManagerException;

import java.io.IOException;

/**
 * Functional interface for supplying asset binary in an InputStream
 */
@FunctionalInterface
public interface BinarySupplier<T> {

    /**
     * Retrieve the binary of the asset.
     *
     * @return {@link InputStream} of the asset
     * @throws PlatformManagerException some arbitrary errors
     * @throws IOException thrown by binary streams
     */
    T getBinaryInputStream()  throws PlatformManagerException, IOException;
}
