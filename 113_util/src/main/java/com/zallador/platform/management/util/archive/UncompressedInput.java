package com.zallador.platform.management.util.archive;

import java.io.IOException;
import java.io.InputStream;

/**
 * The content of one archive entry, opened when the archive is written.
 */
@FunctionalInterface
public interface UncompressedInput {

    InputStream open() throws IOException;
}
