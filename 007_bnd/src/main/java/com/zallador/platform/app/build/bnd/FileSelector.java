/*
 * Files to include, paired with the root directory they are relative to.
 */
package com.zallador.platform.app.build.bnd;

import java.io.File;

public interface FileSelector extends Iterable<File> {

	File getRoot();

}
