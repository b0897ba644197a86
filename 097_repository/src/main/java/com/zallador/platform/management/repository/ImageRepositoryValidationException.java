/*
 * Signals a product image archive that lacks a required file; the archive path and a message
 * naming the missing file become the two message arguments.
 */
package com.zallador.platform.management.repository;

import com.zallador.platform.management.common.exceptions.PlatformManagerException;

import java.io.File;

public class ImageRepositoryValidationException extends PlatformManagerException {

    private static final long serialVersionUID = 1L;

    public ImageRepositoryValidationException(String msgId, File path, String missingFile) {
        super(msgId, new Object[] {path.getPath(),
                missingFile + " not found in the archive. Please provide valid Product Image Repository."
        }, ImageRepositoryValidationException.class);
    }
}
