/*
 * One step of snapshot template conversion. Each implementation writes its entries into the shared
 * zip stream, which the converter closes only after every task has run.
 */
package com.zallador.platform.management.template.composite.common.convert;

import com.zallador.platform.management.common.exceptions.PlatformManagerException;

import java.io.IOException;
import java.util.zip.ZipOutputStream;

public interface SnapshotTemplateConvertTask {

    public void execute(ZipOutputStream zipOutputStream) throws PlatformManagerException, IOException;
}
